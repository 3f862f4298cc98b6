/*
 * Wraps the third-party sign-in and analytics services an Android game uses: Google, Facebook and
 * Twitter login, plus Facebook and AppsFlyer setup and AppsFlyer event reporting. Each login
 * method records a login event, stores the caller's callback in one shared static field, and
 * starts the provider's UI. The host activity must then pass its activity result to the matching
 * handler, which builds a JSON string with the uid and, where the provider gives them, the token
 * and email, and hands it to that stored callback. Every reporting method builds a map of event
 * values and sends it through trackEvent, which needs a current top activity.
 */
package com.brimerex.haogames.sdk.core.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.FaceBookUserInfoBean;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.callback.OnFaceBookUserInfoCallback;
import com.brimerex.haogames.sdk.core.HaoConfig;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and static state, so there is one login flow at a time for the whole
 * process.
 */
public class SocialSdkHelper {

    /**
     * Shared by all three providers; each login method overwrites it, so a result that arrives
     * late is delivered to whichever caller started a login most recently, and nothing is reported
     * while it is null.
     */
    private static OnActionCallback loginCallback;

    public static void prepareActivity(Activity activity) {
    }

    public static void logRegister() {
        logEvent("register");
    }

    /**
     * Fields with empty values are left out of the map, and any exception is printed rather than
     * thrown, so a failed report never breaks the purchase flow. Example: price "4.99", currency
     * "USD" and an empty order id give af_revenue and af_price of "4.99", af_content_type, and
     * af_currency "USD", but no af_content_id.
     */
    public static void logPurchase(Purchase purchase, String price, String currency) {
        try {
            String orderId = purchase.getOrderId();
            HashMap<String, Object> eventValues = new HashMap<>();
            if (!TextUtils.isEmpty(price)) {
                // The price string is sent as is under both revenue and price keys; it is not
                // parsed into a number here.
                eventValues.put("af_revenue", price);
                eventValues.put("af_price", price);
            }
            eventValues.put("af_content_type", "category_a");
            if (!TextUtils.isEmpty(orderId)) {
                eventValues.put("af_content_id", orderId);
            }
            if (!TextUtils.isEmpty(currency)) {
                eventValues.put("af_currency", currency);
            }
            trackEvent("af_purchase", eventValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must be called from the host's onActivityResult after loginWithFacebook. Each call builds a
     * new CallbackManager and registers it with the LoginManager singleton before passing it the
     * result, so the listener below only sees this one result.
     */
    public static void handleFacebookResult(Activity activity, int requestCode, int resultCode, Intent data) {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        try {
                            final String accessTokenString = loginResult.getAccessToken().getToken();

                            final String userId = loginResult.getAccessToken().getUserId();
                            // The login is not reported yet: success reaches loginCallback only
                            // after the asynchronous profile request finishes, so the email can be
                            // included.
                            requestFacebookUserInfo(loginResult.getAccessToken(), new OnFaceBookUserInfoCallback() {

                                @Override
                                public void getInfo(FaceBookUserInfoBean info) {
                                    if (loginCallback != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("token", accessTokenString);
                                            jsonObject.put("uid", userId);
                                            // TextUtils.isEmpty is true for both null and "", so
                                            // the email key is left out when the profile gave no
                                            // email or the request returned no data.
                                            if (!TextUtils.isEmpty(info.email)) {
                                                jsonObject.put("email", info.email);
                                            }
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                            Logger.logError("Facebook sign in failed");
                                        }
                                        // Runs even if a put above threw, so the caller may get a
                                        // JSON string with only some of the keys.
                                        loginCallback.onSuccess(jsonObject.toString());
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // Catches only errors thrown synchronously while reading the token and
                            // starting the profile request, not errors inside the later profile
                            // callback.
                            ex.printStackTrace();
                            if (loginCallback != null) {
                                loginCallback.onFailure(ex);
                            }
                            ToastUtils.showToast(R.string.login_failed_facebook);
                            Logger.logError("Facebook sign in failed");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Logger.logError("--------------onCancel");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors are printed only and are not passed to loginCallback.
                        e.printStackTrace();
                    }
                });
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 谷歌第三方登录
     */
    public static void loginWithGoogle(Activity activity, OnActionCallback loginCallback) {
        // The login event is logged before the callback is stored, so it is counted even when the
        // sign-in is never completed.
        trackLogin("Login-Google");
        SocialSdkHelper.loginCallback = loginCallback;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a("YOUR_GOOGLE_WEB_CLIENT_ID")
                .b()
                .d();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back with request code 1, and the host must route that code to
        // handleGoogleSignInResult.
        activity.startActivityForResult(signInIntent, 1);
    }

    /**
     * 处理Google第三方登录回调
     */
    public static void handleGoogleSignInResult(Activity activity, Intent data) {
        Task<GoogleSignInAccount> task
                = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult with ApiException.class throws when sign-in failed or was cancelled; the
            // general catch below turns that into onFailure and a toast.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (loginCallback != null) {
                JSONObject jsonObject = new JSONObject();
                // The Google result holds only a uid key, with no token or email, unlike the
                // Facebook and Twitter results.
                jsonObject.put("uid", account.a());
                loginCallback.onSuccess(jsonObject.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (loginCallback != null) {
                loginCallback.onFailure(ex);
            }
            Logger.logError("Google sign in failed");
            ToastUtils.showToast(R.string.login_failed_google);
        }
    }

    /*
     * facebook分析框架
     * */
    public static void initFacebook(Context context) {
        // Both calls get the application context instead of the context that was passed in.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        AppEventsLogger.activateApp(context.getApplicationContext());
    }

    /*
     * 初始化
     * */
    public static void initAppsFlyer(Context context, final HaoConfig haoConfig) {
        // Every listener method only writes debug logs; conversion and attribution data are not
        // stored or sent on from here.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /*
             * AppsFlyer回调转化
             * */
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Logger.logDebug("attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            /*
             * 获取AppsFlyer转化失败
             * */
            @Override
            public void onConversionDataFail(String s) {
                Logger.logDebug("error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Logger.logDebug("attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.logDebug("error onAttributionFailure : " + s);
            }
        };

        // The identifiers and currency from the config are set before init and start, so they
        // apply from the first session AppsFlyer records.
        AppsFlyerLib.getInstance().setOaidData(haoConfig.deviceId);
        AppsFlyerLib.getInstance().setAndroidIdData(haoConfig.androidId);
        AppsFlyerLib.getInstance().setCurrencyCode(haoConfig.currency);
        // 调试模式
        AppsFlyerLib.getInstance().setDebugLog(true);
        //向AppsFlyer注册
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, context.getApplicationContext());
        // start must follow init in this order; trackEvent depends on this setup having been done
        // first.
        AppsFlyerLib.getInstance().start(context.getApplicationContext());
    }

    /*
     * 获取facebook用户信息
     * */
    public static void requestFacebookUserInfo(AccessToken accessToken, final OnFaceBookUserInfoCallback callback) {
        // The callback runs once the /me request completes, so the profile arrives asynchronously
        // after executeAsync returns.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // When the response holds no JSON object, the callback still gets an empty
                        // bean, so callers are always answered even if the request fails.
                        if (object == null) {
                            if (callback != null) {
                                callback.getInfo(new FaceBookUserInfoBean());
                            }
                            return;
                        }
                        // optString returns an empty string for a missing field, so absent values
                        // such as an undisclosed email show up as "" and not null.
                        String id = object.optString("id");
                        String name = object.optString("name");
                        String sex = object.optString("gender");
                        String email = object.optString("email");
                        String locale = object.optString("locale");
                        if (callback != null) {
                            callback.getInfo(new FaceBookUserInfoBean(id, name, sex, email, locale));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Many fields are requested, but only id, name, gender, email and locale are read into the
        // bean.
        parameters.putString("fields",
                "id,name,email,link,gender,birthday,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * facebook登陆
     * */
    public static void loginWithFacebook(Activity activity, OnActionCallback loginCallback) {
        trackLogin("Login-Facebook");
        SocialSdkHelper.loginCallback = loginCallback;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as a session only if it exists and has not expired.
        boolean isLogin = accessToken != null && !accessToken.isExpired();
        if (isLogin) {
            LoginManager.getInstance().logOut();
        } else {
            // The result of this login screen comes back through the host activity and must be
            // passed to handleFacebookResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_friends"));
        }
    }

    public static void logEvent(String eventName) {
        // A null value map sends the event name with no extra values.
        trackEvent(eventName, null);
    }

    public static void logRoleCreate(String roleId) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("roleId", roleId);
        trackEvent("Role-Create", eventValues);
    }

    /*
     * 用户角色等级提升
     * */
    public static void logRoleUpgrade(int roleLevel) {
        Map<String, Object> eventValues = new HashMap<>();
        // The level is autoboxed to an Integer and sent as a number, not as a string.
        eventValues.put("roleLevel", roleLevel);
        trackEvent("Role-Upgrade", eventValues);
    }

    /*
     * 统计付款
     * 参数：
     * subject: 商品标题
     * body：商品描述
     * goodsId：商品id
     * goodsQuantity：商品数量
     * payType：支付方式
     * amount：金额
     * */
    public static void logCheckout(String subject, String body, String goodsId, int goodsQuantity, String payType, int amount) {
        // Unlike logPaymentCancel, every value is put even when null or empty, so all six keys are
        // always in the map.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("subject", subject);
        eventValues.put("body", body);
        eventValues.put("goodsId", goodsId);
        eventValues.put("goodsQuantity", goodsQuantity);
        eventValues.put("payType", payType);
        eventValues.put("amount", amount);
        trackEvent("Checkout", eventValues);
    }

    /**
     * 支付取消时上报的事件
     *
     * @param tradeNo           我方订单ID
     * @param paymentStatus     支付状态
     * @param paymentPlatform   支付渠道
     * @param paymentPlatformId 平台订单id
     */
    public static void logPaymentCancel(String tradeNo, String paymentStatus, String paymentPlatform, String paymentPlatformId) {
        Map<String, Object> eventValues = new HashMap<>();
        if (!TextUtils.isEmpty(tradeNo))
            eventValues.put("tradeNo", tradeNo);      //我方订单id
        if (!TextUtils.isEmpty(paymentStatus))
            eventValues.put("paymentStatus", paymentStatus);      //支付状态
        if (!TextUtils.isEmpty(paymentPlatform))
            eventValues.put("paymentPlatform", paymentPlatform);      //支付渠道
        if (!TextUtils.isEmpty(paymentPlatformId))
            eventValues.put("paymentPlatformId", paymentPlatformId);      //平台订单id
        trackEvent("payment-cancel", eventValues);
    }

    /**
     * Only forwards to logEvent; the name given, such as "Login-Google", becomes the event name.
     */
    public static void trackLogin(String eventName) {
        logEvent(eventName);
    }

    /**
     * 事件统计
     */
    public static void trackEvent(String eventName, Map<String, Object> eventValues) {
        // Events are dropped without notice while no top activity is known, for example before the
        // client has seen an activity or after all have been destroyed.
        if (HaoGamesClient.getInstance().getTopActivity() != null) {
            AppsFlyerLib.getInstance().logEvent(HaoGamesClient.getInstance().getTopActivity(), eventName, eventValues);
        }
    }

    /*
     * 推特登陆
     * */
    private static TwitterAuthClient twitterAuthClient;

    /**
     * Must run before loginWithTwitter, because TwitterAuthClient depends on the global Twitter
     * configuration set here; the key pair is read from string resources.
     */
    public static void initTwitter(Context context) {
        String consumerKey = context.getResources().getString(R.string.twitter_consumer_key);
        String consumerSecret = context.getResources().getString(R.string.twitter_consumer_secret);
        TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.INFO))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))//pass the created app Consumer KEY and Secret also called API Key and Secret
                .debug(false)
                .build();
        Twitter.initialize(twitterConfig);
    }

    public static void loginWithTwitter(Activity activity, OnActionCallback loginCallback) {
        SocialSdkHelper.loginCallback = loginCallback;
        trackLogin("Login-Twitter");
        // The native client flow is used only when the Twitter app is installed; otherwise sign-in
        // goes through Firebase with the twitter.com provider.
        if (ToastUtils.isAppInstalled(activity, "com.twitter.android")) {
            if (twitterAuthClient == null) {
                twitterAuthClient = new TwitterAuthClient();
            }
            twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // result.data is the TwitterSession; when its token is null, loginCallback is
                    // never called.
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    if (SocialSdkHelper.loginCallback != null) {
                        if (authToken != null) {
                            String token = authToken.token;
                            // The numeric user id is turned into a string by appending an empty
                            // string.
                            String userId = result.data.getUserId() + "";
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", token);
                                jsonObject.put("uid", userId);
                                // This flow always sends the literal "empty" as the email, so the
                                // JSON has the same keys as the Firebase path.
                                jsonObject.put("email", "empty");
                                SocialSdkHelper.loginCallback.onSuccess(jsonObject.toString());
                            } catch (JSONException ex) {
                                SocialSdkHelper.loginCallback.onFailure(ex);
                                ex.printStackTrace();
                                ToastUtils.showToast(R.string.login_failed_twitter);
                            }
                        }
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    exception.printStackTrace();
                    ToastUtils.showToast(R.string.login_failed_twitter);
                }
            });
        } else {
            // 未安装推特客户端时通过Firebase登录
            OAuthProvider.Builder builder = OAuthProvider.newBuilder("twitter.com");
            // Firebase opens its own sign-in screen, so this path needs no onActivityResult
            // routing and reports through the listeners below.
            FirebaseAuth.getInstance().startActivityForSignInWithProvider(activity, builder.build())
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        // A helper declared inside the anonymous listener; onSuccess passes its
                        // result here.
                        public void handleAuthResult(AuthResult authResult) {
                            FirebaseUser firebaseUser = authResult.getUser();
                            String email = firebaseUser.getEmail();
                            String uid = firebaseUser.getUid();
                            if (SocialSdkHelper.loginCallback != null) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("uid", uid);
                                    // A missing email is sent as the literal "empty", matching the
                                    // native client flow.
                                    jsonObject.put("email", TextUtils.isEmpty(email) ? "empty" : email);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger.logError("JSONObject in failed");
                                }
                                // Called even if building the JSON failed, so the caller may get
                                // an object without all keys.
                                SocialSdkHelper.loginCallback.onSuccess(jsonObject.toString());
                            }
                        }

                        @Override
                        public void onSuccess(AuthResult authResult) {
                            handleAuthResult(authResult);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Only logs; the caller's callback does not hear about a failed
                            // Firebase sign-in.
                            Logger.logError("Titter is failed");
                        }
                    });
        }
    }

    /**
     * Does nothing until loginWithTwitter has created the client, so results from the Firebase
     * path or from other activities are ignored here.
     */
    public static void handleTwitterResult(int requestCode, int resultCode, Intent data) {
        if (twitterAuthClient != null)
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    public static void onActivityStop(Activity activity) {
    }
}
