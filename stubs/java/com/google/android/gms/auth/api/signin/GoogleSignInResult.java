// Stand-in for Google Sign-In's GoogleSignInResult (what LoginActivity reads).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {

    private static final int SUCCESS = 0;
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        // Every failure is "sign-in required" here. Play services also reports cancellations.
        return new Status(account != null ? SUCCESS : SIGN_IN_REQUIRED);
    }
}
