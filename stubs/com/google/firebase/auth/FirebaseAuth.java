// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): one per process; e-mails registered here are remembered.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Set<String> registeredEmails = new HashSet<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Any non-empty ID token is accepted without checking it with Firebase's backend.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return Task.forException(new Exception("The supplied auth credential has no id token."));
        }
        return signedIn();
    }

    /**
     * The password is ignored and the address format is unchecked, unlike Firebase, which rejects
     * passwords under six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!registeredEmails.add(email)) {
            return Task.forException(new Exception("The email address is already in use by another account."));
        }
        return signedIn();
    }

    private Task<AuthResult> signedIn() {
        currentUser = new FirebaseUser();
        return Task.forResult(new AuthResult());
    }
}
