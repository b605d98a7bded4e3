// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): the signed-in user; the app only checks that there is one.
package com.google.firebase.auth;

public final class FirebaseUser {
    FirebaseUser() {
    }
}
