// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): turns a Google id token into a credential.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /**
     * The access token is dropped here; Firebase keeps both tokens.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
