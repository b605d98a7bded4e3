// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): the result of a successful sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public final class AuthResult {
    AuthResult() {
    }
}
