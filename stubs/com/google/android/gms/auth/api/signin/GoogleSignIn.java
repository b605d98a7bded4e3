// Stand-in for Google Sign-In (a sign-in service, not rebuilt here): the account picker is whoever answers ACTION_SIGN_IN with these extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.EXTRA_DISPLAY_NAME";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.EXTRA_ID_TOKEN";

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /**
     * Context and options are ignored here, so requested scopes or ID-token settings have no
     * effect, unlike the real client.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            return Task.forException(new ApiException("12500: Google sign-in returned no account"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), idToken);
        return Task.forResult(lastAccount);
    }

    /**
     * Ignores the context and returns only the account from this process's last successful result,
     * whereas the real call also finds a sign-in stored earlier.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
