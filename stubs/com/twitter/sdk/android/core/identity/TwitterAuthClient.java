// Stand-in for the Twitter kit's login client (not rebuilt): starts the Twitter app's login for result with request code 140; the result Intent carries EXTRA_TOKEN, EXTRA_SECRET, EXTRA_USER_ID (long) and EXTRA_USER_NAME.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_LOGIN = "com.twitter.sdk.android.core.identity.LOGIN";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_CONSUMER_SECRET = "consumer_secret";
    /** Extras of the login's result Intent. */
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_SECRET = "ts";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "screen_name";

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getAuthConfig();
    }

    public int getRequestCode() {
        return authConfig.getRequestCode();
    }

    /**
     * Only the Twitter app's login is started, with no web login fallback as in the Twitter kit,
     * so without that app this throws ActivityNotFoundException. A null activity or callback is
     * not rejected up front.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(TWITTER_PACKAGE)
                .putExtra(EXTRA_CONSUMER_KEY, authConfig.getConsumerKey())
                .putExtra(EXTRA_CONSUMER_SECRET, authConfig.getConsumerSecret());
        Twitter.getInstance().log(Log.DEBUG, "authorize with the Twitter app");
        activity.startActivityForResult(intent, getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode() || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_SECRET);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret),
                    data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_USER_NAME));
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
