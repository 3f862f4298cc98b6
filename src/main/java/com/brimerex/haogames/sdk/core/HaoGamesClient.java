/*
 * Singleton that joins a host app to the SDK. register builds the config, picks test or production
 * endpoints, hooks activity lifecycles, gets a device id and then reports activation, schedules
 * the trial reminder and starts the social and tracking helpers. The lifecycle hooks count started
 * activities to show or hide the floating menu, and they keep a list of resumed activities whose
 * last entry is treated as the top one. Account, payment and role calls notify the account
 * callback and pass the work to AccountPayManager. Call register before getInstance, because
 * getInstance builds from the static context and config.
 */
package com.brimerex.haogames.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.AuthorizationBean;
import com.brimerex.haogames.sdk.bean.UserBean;
import com.brimerex.haogames.sdk.callback.OnAccountCallback;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.callback.OnDialogCallback;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.core.account.SocialSdkHelper;
import com.brimerex.haogames.sdk.dialog.AccountLoginDialog;
import com.brimerex.haogames.sdk.dialog.PayCashierDialog;
import com.brimerex.haogames.sdk.dialog.ReminderDialog;
import com.brimerex.haogames.sdk.listener.DialogListener;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.utils.ApplicationHolder;
import com.brimerex.haogames.sdk.utils.ChannelUtils;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.FloatMenuManager;
import com.brimerex.haogames.sdk.utils.HaoPayType;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.widget.HaoMenuView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HaoGamesClient {
    /**
     * The application context, not an activity, so that the singleton does not hold onto a screen.
     */
    private static Context sContext;
    private static HaoConfig sConfig;
    private static HaoGamesClient sInstance;

    /**
     * Counts activities that are started but not yet stopped. A change to 1 marks the app coming
     * to the foreground, and a change to 0 marks it going to the background.
     */
    private static int mActivityCount = 0;
    /**
     * True once the floating menu is shown. showHaoMenu checks it to avoid showing the menu twice,
     * and destroying a target activity sets it back to false.
     */
    private static boolean hasHaoMenu = false;
    /**
     * Becomes true after the first register schedules the reminder, so later register calls do not
     * schedule it again.
     */
    private static boolean mTaskRunning = false;

    private OnAccountCallback mAccountCallback;
    private OnDialogCallback mDialogCallback;

    /**
     * Resumed activities in the order they first resumed, with no duplicates. An activity leaves
     * the list when it is destroyed, and the last entry is taken as the top activity.
     */
    private final List<Activity> mActivityList = new ArrayList<>();

    private Timer mTimer;
    /**
     * Runs on the timer's own thread. runWithContext supplies a context, and the trial-over dialog
     * is shown only when the build is not in release mode.
     */
    static TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            ToastUtils.runWithContext(new ContextRunnable() {
                @Override
                public void init(Context context) {
                    if (!Constants.releaseMode) {
                        HaoGamesClient.getInstance().showTrialOverDialog(context);
                    }
                }
            });
        }
    };

    /**
     * Asks the user to bind an email, passing no result callback, and only when the build is not
     * in release mode.
     */
    static TimerTask bindEmailTask = new TimerTask() {
        @Override
        public void run() {
            ToastUtils.runWithContext(new ContextRunnable() {
                @Override
                public void init(Context context) {
                    if (!Constants.releaseMode) {
                        AccountPayManager.promptEmailBinding(context, null);
                    }
                }
            });
        }
    };

    /**
     * With a null context or config, the static fields keep their old values. The object is still
     * created, so getInstance can return an instance that has no config.
     */
    private HaoGamesClient(Context context, HaoConfig config) {
        if (context == null || config == null) {
            Logger.logDebug("please register sdk first");
            return;
        }
        sConfig = config;
        sContext = context.getApplicationContext();
    }


    private void addCurrentActivity(Activity activity) {
        // Skipping activities already in the list keeps a repeated resume from adding the same
        // activity twice.
        if (activity != null && !mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public static String getChannel(Context context) {
        return ChannelUtils.getChannel(context);
    }

    /**
     * Double-checked locking creates at most one instance. Before register runs, sContext and
     * sConfig are null, so this instance only logs a message and holds no config.
     */
    public static HaoGamesClient getInstance() {
        if (sInstance == null) {
            synchronized (HaoGamesClient.class) {
                if (sInstance == null) {
                    sInstance = new HaoGamesClient(sContext, sConfig);
                }
            }
        }
        return sInstance;
    }

    /**
     * On a supported device the callback sets the OAID and reports activation; an unsupported
     * result sets an empty id and reports as well.
     */
    private void initOaid(Context context) {
        try {
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {

                    if (isSupport) {
                        Logger.logDebug("init oaid successful oaid " + supplier.getOAID());
                        sConfig.setDeviceId(supplier.getOAID());
                        recordActive();
                    } else {
                        setNullDeviceId();
                    }
                }
            });
            // Returning here skips the fallback, because the listener handles both the supported
            // and the unsupported result.
            return;
        } catch (UnsatisfiedLinkError error) {
            Logger.logError("init oaid error");
        } catch (Exception e) {
            Logger.logError("init oaid error");
            e.printStackTrace();
        }
        setNullDeviceId();
    }

    /**
     * 是否是需要显示浮标的activity
     */
    private boolean isAppointActivity(Activity activity) {
        // Matches on simple class name, so classes with the same simple name in different packages
        // all count as targets.
        List<Class> list = FloatMenuManager.getInstance().getTargetActivities();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(activity.getClass().getSimpleName(), list.get(i).getSimpleName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called by the cashier dialog once the user picks a payment type; the public overload opens
     * that dialog.
     */
    private void payment(Context context, Map<String, String> payInfo, HaoPayType payType) {
        AccountPayManager.submitPayment(context, payInfo, payType);
    }

    /**
     * 上报事件
     */
    private void record(String eventName) {
        AccountPayManager.sendTrackingEvent(eventName);
    }

    /**
     * 首次启动上报激活，否则上报启动
     */
    private void recordActive() {
        // A missing key reads as false, so the first run sends ACTIVATE and then stores true.
        // Every later run sends ANIMATE.
        boolean isFirst = !PrefsStore.getInstance().getBoolean(Constants.initialKey);
        Logger.logDebug("recordActive... isFirst " + isFirst);
        if (isFirst) {
            sInstance.record("ACTIVATE");
            PrefsStore.getInstance().putBoolean(Constants.initialKey, true);
        } else {
            sInstance.record("ANIMATE");
        }
    }

    /**
     * Each call replaces the singleton and its config. PrefsStore is set up before initOaid,
     * because the unsupported and error paths call recordActive at once, and recordActive reads
     * the stored flag.
     */
    public static void register(Context context, String clientId, String clientSecret, boolean isDebug) {
        Logger.logDebug("Hao sdk init...");
        String channel = ChannelUtils.getChannel(context);
        HaoConfig config = new HaoConfig(clientId, clientSecret, channel);
        config.androidId = ToastUtils.getAndroidId(context);
        sInstance = new HaoGamesClient(context, config);
        PrefsStore.getInstance().init(context);

        // Decides whether the login page and API base point to test or production hosts.
        if (isDebug) {
            Constants.loginUrl = "https://login-test.example/#/login";
            Constants.apiBaseUrl = "http://api-test.example/";
        } else {
            Constants.loginUrl = "https://login.example/#/login";
            Constants.apiBaseUrl = "https://api.example/";
        }

        sInstance.registerLifecycle();
        sInstance.initOaid(context);

        boolean isRegister = mTaskRunning;
        // The trial-over reminder runs once per process, an hour after the first register.
        if (!isRegister) {
            mTaskRunning = true;
            // A daemon timer does not keep the process alive on its own.
            sInstance.mTimer = new Timer(true);
            sInstance.mTimer.schedule(timerTask, 60 * 60 * 1000L);
        }
        AccountPayManager.loadHaoConfig();
        SocialSdkHelper.initFacebook(context);
        SocialSdkHelper.initAppsFlyer(context, sConfig);
        SocialSdkHelper.initTwitter(context);
        Logger.logDebug("Hao sdk init successful ver: 1.0.0");

        sInstance.setDebug(isDebug);

    }


    /**
     * Registers on the current Application, so the hooks below see every activity in the host app.
     */
    private void registerLifecycle() {
        ApplicationHolder.getInstance().getCurrentApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.logDebug("onActivityCreated... " + activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.logDebug("onActivityStarted... " + activity);
                // Only the change from 0 to 1 shows the menu: for a global menu, or when this
                // activity is a target.
                mActivityCount++;
                if (mActivityCount == 1) {
                    Logger.logDebug("foreground... " + activity);
                    if (FloatMenuManager.getInstance().isGlobalMenu() || isAppointActivity(activity)) {
                        FloatMenuManager.getInstance().showMenu();
                    }
                }
            }

            @Override
            public void onActivityResumed(final Activity activity) {
                Logger.logDebug("onActivityResumed... " + activity);
                // Each resume adds the activity to the list. If no menu is shown yet, a second
                // attempt to show it runs one second later on the main looper.
                SocialSdkHelper.prepareActivity(activity);
                addCurrentActivity(activity);
                if (!hasHaoMenu) {
                    new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHaoMenu();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.logDebug("onActivityPaused... " + activity);
                SocialSdkHelper.onActivityStop(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.logDebug("onActivityStopped... " + activity);
                // At 0 the app is in the background. Only a global menu is hidden here, because
                // per-activity menus are removed when their activity is destroyed.
                mActivityCount--;
                if (mActivityCount == 0) {
                    Logger.logDebug("background..." + activity);
                    if (FloatMenuManager.getInstance().isGlobalMenu()) {
                        FloatMenuManager.getInstance().hideMenu();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.logDebug("onActivitySaveInstanceState... " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.logDebug("onActivityDestroyed... " + activity);
                // Destroying a target activity removes the menu and resets the flag so the menu
                // can be shown again. Otherwise, if the new top activity's full class name matches
                // a target, the menu is shown and marked as shown.
                mActivityList.remove(activity);
                if (isAppointActivity(activity)) {
                    hasHaoMenu = false;
                    FloatMenuManager.getInstance().removeMenu();
                } else {
                    List<Class> list = FloatMenuManager.getInstance().getTargetActivities();
                    String className = ToastUtils.getTopActivityName(ApplicationHolder.getInstance().getCurrentApplication());
                    if (list == null || className == null) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (TextUtils.equals(className, list.get(i).getName())) {
                            hasHaoMenu = true;
                            FloatMenuManager.getInstance().showMenu();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * An empty device id still leads to an activation or launch report.
     */
    private void setNullDeviceId() {
        sConfig.setDeviceId("");
        recordActive();
    }


    /**
     * Tries to show the menu on the last tracked activity. The flag is set only when
     * HaoMenuView.show succeeds, so a failed attempt can be tried again.
     */
    private void showHaoMenu() {
        try {
            final Activity topActivity = getTopActivity();
            if (topActivity == null || topActivity.isFinishing()) {
                Logger.logInfo("show hao menu failure..." + topActivity);
                return;
            }
            topActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks both the flag and an existing menu view, so two delayed attempts do
                    // not create two menus.
                    if (hasHaoMenu || FloatMenuManager.getInstance().getMenuView() != null) {
                        Logger.logInfo("show hao menu failure... " + hasHaoMenu);
                        return;
                    }
                    if (FloatMenuManager.getInstance().isGlobalMenu() || HaoGamesClient.this.isAppointActivity(topActivity)) {
                        Logger.logDebug("show hao menu...");
                        try {
                            HaoMenuView.show(topActivity);
                            hasHaoMenu = true;
                        } catch (Exception e) {
                            hasHaoMenu = false;
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动支付流程
     */
    private void showPaymentDialog(final Context context, final Map<String, String> payInfo) {
        try {

            new PayCashierDialog.Builder(context).setPayInfo(payInfo).setPayTypeListener(new PayCashierDialog.PayTypeListener() {
                @Override
                public void onPayTypeSelected(HaoPayType payType) {
                    payment(context, payInfo, payType);
                }
            }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 试玩时间结束弹窗
     */
    private void showTrialOverDialog(final Context context) {
        // Reloads the config, then shows the dialog only if the stored anti-addiction flag is true
        // and a logged-in user is missing or not identified.
        try {
            AccountPayManager.loadHaoConfig();
            boolean antiAddiction = PrefsStore.getInstance().getBoolean(Constants.antiAddictionKey);
            if (!antiAddiction) {
                return;
            }
            if (UserProvider.isLoggedIn() && (UserProvider.getUser() == null || !UserProvider.getUser().isIdentified())) {
                if (mDialogCallback != null) {
                    // 8 is the dialogType reported for this dialog.
                    mDialogCallback.onShow(8);
                }
                // Back and outside taps cannot close the dialog, so the user must pick one of the
                // two buttons.
                new ReminderDialog.Builder(context).setTitle("试玩结束提醒").setDismissOnButtons(true, false).setBackCancelable(false).setCancelable(false)
                        .setLeftText("退出游戏").setRightText("去认证").setMessage("你已经试玩超过一小时，根据国家规定，需要进行实名登记才能继续玩游戏，请进行实名登记。")
                        .setLeftListener(new DialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Only when the context is an Activity does the left button finish
                                // it and every tracked activity not already finishing, then end
                                // the process with System.exit(0).
                                if (context instanceof Activity) {
                                    Activity current = (Activity) context;
                                    current.finish();
                                    List<Activity> activityList = getInstance().mActivityList;
                                    if (activityList != null) {
                                        for (int i = 0; i < activityList.size(); i++) {
                                            Activity other = activityList.get(i);
                                            if (!other.isFinishing()) {
                                                other.finish();
                                            }
                                        }
                                    }
                                    System.exit(0);
                                }
                            }
                        }).setRightListener(new DialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // The right button only warns when the user is not logged in.
                        if (!isLogin()) {
                            ToastUtils.showToast("请先登录");
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 账号登录
     */
    public void accountLogin(String account, String pass, OnActionCallback callback) {
        // onLogin fires before the request is sent, so it signals that a login attempt started,
        // not that it succeeded; the other account methods follow the same order.
        if (mAccountCallback != null) {
            mAccountCallback.onLogin();
        }
        AccountPayManager.loginByAccount(account, pass, callback);
    }

    /**
     * 手机登录
     */
    public void mobileLogin(String phone, String smsCode, OnActionCallback callback) {
        if (mAccountCallback != null) {
            mAccountCallback.onLogin();
        }
        AccountPayManager.loginByMobile(phone, smsCode, callback);
    }

    /**
     * 账号注册
     */
    public void accountRegister(String email, String pass, OnActionCallback callback) {
        if (mAccountCallback != null) {
            mAccountCallback.onRegister();
        }
        AccountPayManager.registerByEmail(email, pass, callback);
    }

    /**
     * 手机注册
     */
    public void mobileRegister(String phone, String smsCode, OnActionCallback callback) {
        if (mAccountCallback != null) {
            mAccountCallback.onRegister();
        }
        AccountPayManager.registerByMobile(phone, smsCode, callback);
    }

    /**
     * 添加需要显示浮标的activity
     */
    public void addTargetActivity(Class<?> clazz) {
        // Tries to show the menu at once, so a target added while its activity is on screen gets
        // the menu without waiting for the next resume.
        FloatMenuManager.getInstance().addTargetActivity(clazz);
        showHaoMenu();
    }

    /**
     * 创建角色
     */
    public void createGameRole(String roleId) {
        // Reports role creation both to the SDK's own event tracking and to SocialSdkHelper.
        record("CREATE_ROLE");
        SocialSdkHelper.logRoleCreate(roleId);
    }

    public OnAccountCallback getAccountCallback() {
        return mAccountCallback;
    }

    public HaoConfig getConfig() {
        return sConfig;
    }

    public OnDialogCallback getDialogCallback() {
        return mDialogCallback;
    }

    /**
     * 获取栈顶activity
     */
    public Activity getTopActivity() {
        // An empty list gives index -1 and so null. With three activities, index 2, the most
        // recently added one, is returned.
        int index = getInstance().mActivityList.size() - 1;
        if (index >= 0 && index < getInstance().mActivityList.size()) {
            return getInstance().mActivityList.get(index);
        }
        return null;
    }

    /**
     * 处理第三方回调结果
     */
    public void handleIntent(int requestCode, int resultCode, Intent data) {

        // Request codes route results: 1 to Google sign-in, the login dialog code to Facebook, 140
        // to Twitter and Constants.paypalRequestCode to PayPal.
        if (requestCode == 1) {
            SocialSdkHelper.handleGoogleSignInResult(getTopActivity(), data);
        } else if (requestCode == AccountLoginDialog.LOGIN_REQUEST_CODE) {
            SocialSdkHelper.handleFacebookResult(getTopActivity(), requestCode, resultCode, data);
        } else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            SocialSdkHelper.handleTwitterResult(requestCode, resultCode, data);
        } else if (requestCode == Constants.paypalRequestCode) {
            ToastUtils.runWithContext(new ContextRunnable() {
                @Override
                public void init(Context context) {

                }
            });
            String event;
            // Only RESULT_OK and RESULT_CANCELED log an event; any other result code returns
            // without one.
            if (resultCode == Activity.RESULT_OK) {
                Logger.logInfo("用户支付成功");
                event = "Payment-Paypal-Success";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.logInfo("用户取消支付");
                event = "Payment-Paypal-Cancel";
            } else {
                return;
            }
            SocialSdkHelper.logEvent(event);
        }
    }

    public void handleIntent(final HaoGamesHandler handler, Intent data) {
        // Declared outside the try so that the catch block can report the action type.
        int actionType = 0;
        try {
            int code = data.getIntExtra("code", 0);
            actionType = data.getIntExtra("action_type", 0);
            final String result = data.getStringExtra("response");
            // A copy is needed because actionType is reassigned, so the anonymous callback cannot
            // capture actionType itself.
            final int finalActionType = actionType;
            // Action type 1 passes the response through unchanged. Other types parse the response
            // as an authorization and exchange its code first.
            if (actionType == 1) {
                handler.onHaoActivityResult(code, finalActionType, result);
            } else {
                final AuthorizationBean authorization = new Gson().fromJson(result, AuthorizationBean.class);
                Logger.logInfo("result " + result);
                // With no authorization code the handler is never called; a failed exchange
                // reports -1 and a null response.
                if (authorization != null && authorization.authorization_code != null) {
                    AccountPayManager.exchangeAuthCode(authorization.authorization_code, new OnActionCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            super.onFailure(e);
                            handler.onHaoActivityResult(-1, finalActionType, null);
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the authorization code is added to the server's JSON.
                                // For example {"a":1} becomes {"a":1,"authorization_code":...}. A
                                // response that is not JSON is passed on unchanged.
                                jsonObject.put("authorization_code", authorization.authorization_code);
                                handler.onHaoActivityResult(code, finalActionType, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.onHaoActivityResult(code, finalActionType, response);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure reading or parsing the intent reports -1 and a null response; if it
            // fails early, actionType is still 0.
            e.printStackTrace();
            handler.onHaoActivityResult(-1, actionType, null);
        }
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        return UserProvider.isLoggedIn();
    }


    /**
     * 登录, 仅限当前activity使用, 或者调用addTargetActivity(xxxActivity.class),将其添加到需要显示浮标的activity中
     */
    public void login(Context context, OnActionCallback callback) {
        // Besides opening the login flow, this adds the calling activity to the list and registers
        // its class as a menu target, which also tries to show the menu.
        login(context, callback, false);
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            addCurrentActivity(activity);
            addTargetActivity(activity.getClass());
        }
    }


    public void login(Context context, OnActionCallback callback, boolean isTourist) {
        // The dialog opens when no one is logged in, when no callback is given, or for tourist
        // login. A logged-in user with both account and openid skips the dialog, and the user info
        // is fetched instead.
        if (!isLogin() || callback == null || isTourist) {
            new AccountLoginDialog.AccountLoginDialogBuilder(context).setCallback(callback).show();
        } else {
            UserBean user = UserProvider.getUser();
            if (user == null || TextUtils.isEmpty(user.account) || TextUtils.isEmpty(user.openid)) {
                new AccountLoginDialog.AccountLoginDialogBuilder(context).setCallback(callback).show();
            } else {
                AccountPayManager.fetchUserInfo(callback, true);
            }
        }
    }


    /**
     * 注销
     */
    public void logout(OnActionCallback callback) {
        // Order: the account callback is notified first, then the SDK logs out, then Firebase
        // signs out.
        if (mAccountCallback != null) {
            mAccountCallback.onLogout();
        }
        AccountPayManager.logout(callback);
        FirebaseAuth.getInstance().signOut();
    }


    /**
     * 启动支付流程
     */

    public void payment(final Context context, final Map<String, String> payInfo) {
        // A user without an email must bind one first. The cashier opens only from the binding's
        // onSuccess, so a failed binding opens nothing.
        if (!isLogin()) {
            ToastUtils.showToast(R.string.please_login);
            return;
        }
        if (!UserProvider.getUser().hasEmail()) {
            AccountPayManager.promptEmailBinding(context, new OnActionCallback() {
                @Override
                public void onSuccess(String response) {
                    showPaymentDialog(context, payInfo);
                }
            });
            return;
        }
        showPaymentDialog(context, payInfo);
    }

    /**
     * 注册监听
     */
    public void registerAccountCallback(OnAccountCallback listener) {
        // Holds one listener; a new call replaces it, and null turns the account hooks off.
        mAccountCallback = listener;
    }

    public void registerDialogCallback(OnDialogCallback callback) {
        mDialogCallback = callback;
    }

    /**
     * 角色上报
     */
    public void roleReport(String roleId, String name, String serverId, String serverName, int level) {
        // Arguments are passed on in a different order: server id and name come first, then role
        // id, name and level.
        AccountPayManager.reportRoleInfo(serverId, serverName, roleId, name, level);
    }

    /**
     * Replaces the shared config that every instance and helper reads through getConfig.
     */
    public void setConfig(HaoConfig config) {
        sConfig = config;
    }

    /**
     * 是否开启日志
     */
    public void setDebug(boolean debug) {
        // Sets a global flag, so it affects logging across the whole SDK, not just this instance.
        Constants.logEnabled = debug;
    }

    /**
     * 游客登录
     */
    public void visitorLogin(OnActionCallback callback) {
        // Like the other login methods, this fires onLogin before the request goes out.
        if (mAccountCallback != null) {
            mAccountCallback.onLogin();
        }
        AccountPayManager.visitorLogin(callback);
    }


}
