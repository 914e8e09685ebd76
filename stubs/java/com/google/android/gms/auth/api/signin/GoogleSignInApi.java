// Stand-in for Google Sign-In's GoogleSignInApi: not signed in unless a test sets an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static GoogleSignInAccount signedInAccount;

    /** Test hook: the Google account the sign-in screen answers with; null means none. */
    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(signedInAccount);
    }
}
