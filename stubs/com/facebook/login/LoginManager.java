// Stand-in for the Facebook SDK's login manager (not rebuilt): starts the login for result with the Login request code; the result Intent carries EXTRA_ACCESS_TOKEN and EXTRA_USER_ID.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extras of the login's result Intent. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * A callback manager that is not a CallbackManagerImpl fails here with a ClassCastException,
     * unlike the Facebook SDK, which throws a FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                            return true;
                        }
                        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                            callback.onError(new FacebookException("Login result carries no access token"));
                            return true;
                        }
                        // The expiry is always now plus 60 days here, unlike the Facebook SDK,
                        // which takes the expiry that comes back with the token.
                        AccessToken accessToken = new AccessToken(token, userId, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                        AccessToken.setCurrentAccessToken(accessToken);
                        callback.onSuccess(new LoginResult(accessToken));
                        return true;
                    }
                });
    }
}
