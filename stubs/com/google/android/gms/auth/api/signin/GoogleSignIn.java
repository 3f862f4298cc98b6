// Stand-in for Google sign-in (not rebuilt): the sign-in screen's result Intent carries the account id in EXTRA_ACCOUNT_ID.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_CALLING_PACKAGE = "calling_package";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    /** Extra of the result Intent: the signed-in account's id. */
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    /** Status code of a sign-in that returned no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getPackageName(), options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountId = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        // Any result without an account id fails with the cancelled code here, whereas Google's
        // reads the failure status that the sign-in screen put in the Intent.
        if (TextUtils.isEmpty(accountId)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "the sign-in result carries no account"));
        }
        return Tasks.forResult(new GoogleSignInAccount(accountId));
    }
}
