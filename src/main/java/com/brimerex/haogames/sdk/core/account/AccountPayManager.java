/*
 * Wraps the SDK's server calls for account login, registration, email binding and in-app payment,
 * plus the Google Play Billing purchase flow. Each method builds a parameter map and sends it
 * through ApiClient.RequestBuilder; the callbacks store results in PrefsStore, UserProvider or
 * VisitorProvider and then notify the caller. Login paths go through saveTokenAndNotify, which
 * stores the token and then calls fetchUserInfo. fetchUserInfo may open the email prompt or a
 * reminder dialog that logs the user out. Payments go from submitPayment to the server, then
 * branch by pay type. The Google branch runs startGooglePay, then reportGooglePaySuccess, then
 * consumePurchase, and these share the static billing client and price fields.
 */
package com.brimerex.haogames.sdk.core.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.dialog.AccountLoginDialog;
import com.brimerex.haogames.sdk.dialog.SingleInputDialog;
import com.brimerex.haogames.sdk.dialog.SingleReminderDialog;
import com.brimerex.haogames.sdk.dialog.WebHandlerDialog;
import com.brimerex.haogames.sdk.bean.PayBean;
import com.brimerex.haogames.sdk.bean.TokenBean;
import com.brimerex.haogames.sdk.bean.TradeBean;
import com.brimerex.haogames.sdk.bean.UserBean;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.listener.ResultCallback;
import com.brimerex.haogames.sdk.listener.TimerCallback;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.ApiClient;
import com.brimerex.haogames.sdk.core.ContextRunnable;
import com.brimerex.haogames.sdk.core.HaoConfig;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.PrefsStore;
import com.brimerex.haogames.sdk.core.ServerException;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.HaoPayType;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.brimerex.haogames.sdk.utils.UrlUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Holds only static members, so all callers share the billing client and the cached price fields
 * below.
 */
public class AccountPayManager {

    /**
     * Set anew by every startGooglePay call and read later by consumePurchase; it stays null until
     * startGooglePay has run at least once.
     */
    private static BillingClient billingClient;
    /**
     * Filled from the first SkuDetails returned by the latest product query, and read by
     * consumePurchase when it logs the purchase; a later query overwrites them.
     */
    private static String price, priceCurrency;

    /**
     * 请求海外配置
     */
    public static void loadHaoConfig() {
        // Fetches the remote config with a GET that shows a loading indicator and skips the token
        // check, so it can run before any login.
        new ApiClient.RequestBuilder()
                .setUrl("sdkclient/haiwai_config")
                .useGet()
                .enableLoading()
                .setCheckToken(false)
                .setCallback(new ResultCallback<HaoConfig>() {
                    @Override
                    public void onSuccess(HaoConfig result) {
                        // The two flags are saved to PrefsStore so they remain available after
                        // this call; releaseMode is set from isForbidden in memory only.
                        PrefsStore.getInstance().putBoolean(Constants.anonymousPaymentKey, result.isAnonymousPayment());
                        PrefsStore.getInstance().putBoolean(Constants.antiAddictionKey, result.hasAntiAddiction());
                        Constants.releaseMode = result.isForbidden();
                        // Merges the fetched values into the client's current config through
                        // ToastUtils.mergeConfig, and the merged object replaces the stored
                        // config.
                        HaoConfig config = (HaoConfig) ToastUtils.mergeConfig(HaoGamesClient.getInstance().getConfig(), result);
                        HaoGamesClient.getInstance().setConfig(config);
                    }
                })
                .execute();
    }

    /**
     * 提示输入邮箱
     *
     * @param context 上下文对象
     */
    public static void promptEmailBinding(Context context, final OnActionCallback callback) {
        // The dialog cannot be cancelled, so it stays up until bindEmail succeeds and its callback
        // closes it.
        new SingleInputDialog.Builder(context)
                .setTitle(context.getString(R.string.input_email))
                .setHint(context.getString(R.string.enter_email_address))
                .setCancelable(false)
                .setButtonText(context.getString(R.string.submit))
                .setInputListener(new SingleInputDialog.InputListener() {
                    @Override
                    public void onInputSubmitted(final Dialog dialog, final String email) {
                        // Empty input returns without a request and leaves the dialog open for
                        // another try.
                        if (TextUtils.isEmpty(email)) {
                            return;
                        }
                        // The password is null, so bindEmail sends only the email field.
                        AccountPayManager.bindEmail(email, null, new ResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                // The dialog closes only on success; on error it stays open with
                                // the email still editable.
                                dialog.dismiss();
                                // Updates the cached user so a later hasEmail check made from
                                // local data sees the new address.
                                UserBean userBean = UserProvider.getUser();
                                userBean.email = email;
                                UserProvider.saveUser(userBean);
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }
                        });
                    }
                }).show();
    }

    public static void startGooglePay(final Context context, final String productid, final String tradeNo) {
        // An empty product id returns before the event is logged or a billing client is created.
        if (TextUtils.isEmpty(productid)) {
            return;
        }
        SocialSdkHelper.logEvent("checkout-googlepay");
        // A new client replaces the static one on every call, so consumePurchase always works on
        // the client from the latest purchase attempt.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        // Response code 0 is the Billing Library's OK. Each returned purchase is
                        // reported to the server separately, with the same trade number and
                        // product id.
                        if ((code == 0) && purchases != null) {
                            for (Purchase purchase : purchases) {
                                reportGooglePaySuccess(context, tradeNo, productid, purchase);
                            }
                        } else if (code == 1) {
                            Logger.logError("--------------- onPurchasesUpdated " + billingResult.getDebugMessage() + "----------" + code);
                            // Only the last purchase's token is kept; with no purchases the token
                            // stays empty.
                            String purchaseToken = "";
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    purchaseToken = purchase.getPurchaseToken();
                                }
                            }
                            reportPaymentFailure(tradeNo, 40, "paymentGoogle", purchaseToken);
                        } else {
                            Logger.logError("--------------- onPurchasesUpdated " + billingResult.getDebugMessage() + "----------" + code);
                            String purchaseToken = "";
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    purchaseToken = purchase.getPurchaseToken();
                                }
                            }
                            reportPaymentFailure(tradeNo, 61, "paymentGoogle", purchaseToken);
                        }
                    }
                })
                .build();
        // Connecting is asynchronous. The product query runs only when setup reports 0; any other
        // setup result does nothing, so no failure is reported for it.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Logger.logError("--------------- onBillingServiceDisconnected ");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                if (code == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productid);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // "inapp" asks for one-time products and excludes subscriptions.
                    params.setSkusList(skuList).setType("inapp");
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                            Logger.logInfo("商品查到的数量" + (skuDetailsList == null ? 0 : skuDetailsList.size()));
                            // Only the first result is used, both for the cached price fields and
                            // for the billing flow.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                String description = skuDetails.getDescription();
                                String iconUrl = skuDetails.getIconUrl();
                                price = skuDetails.getPrice();
                                String sku = skuDetails.getSku();
                                priceCurrency = skuDetails.getPriceCurrencyCode();

                                Logger.logInfo("description------------------" + description);
                                Logger.logInfo("iconUrl--------------------" + iconUrl);
                                Logger.logInfo("price-------------------" + price);
                                Logger.logInfo("priceCurrencyCode-------------------" + priceCurrency);
                                Logger.logInfo("getSku------" + sku);
                            }
                            // When the query finds nothing, no billing flow starts and no failure
                            // report is sent.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                // The context must be an Activity, because it is cast for
                                // launchBillingFlow; the purchase result arrives later in
                                // onPurchasesUpdated above.
                                int responseCode = billingClient.launchBillingFlow((Activity) context, flowParams).getResponseCode();
                                Logger.logInfo("发起支付响应码" + responseCode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the server about a completed Google purchase, and only after the server accepts it is
     * the purchase consumed.
     */
    public static void reportGooglePaySuccess(final Context context, final String tradeNo, final String productId, final Purchase purchase) {

        Map<String, String> params = new HashMap<>();
        params.put("tradeno", tradeNo);
        // The package name is sent with the product id and token; the server receives all three
        // together.
        params.put("packagename", context.getPackageName());
        params.put("productid", productId);
        String purchaseToken = purchase.getPurchaseToken();
        // An empty token is left out of the request rather than sent as an empty value.
        if (!TextUtils.isEmpty(purchaseToken)) {
            params.put("purchasetoken", purchaseToken);
        }

        new ApiClient.RequestBuilder()
                .setUrl("sdkpay/google_pay_success")
                .usePost()
                .setParams(params)
                .setCheckToken(false)
                .setCallback(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Consuming after the server accepts means a failed report leaves the
                        // purchase unconsumed; consumePurchase relies on the static billing client
                        // still being the one that made this purchase.
                        consumePurchase(purchase);
                    }
                })
                .execute();
    }

    /**
     * 发起支付请求
     *
     * @param context 上下文对象
     * @param params  支付参数
     */
    public static void submitPayment(final Context context, final Map<String, String> params, final HaoPayType payType) {

        // Validates and completes the payment parameters in place, registers the transaction with
        // the server, and then starts the flow that matches payType; the caller's map is modified.
        try {
            // A missing amount is checked as the empty string; a non-numeric amount shows a toast
            // and sends nothing.
            if (!ToastUtils.isNumeric(params.containsKey("amount") ? params.get("amount") : "")) {
                ToastUtils.showToast(R.string.payment_amount_valid);
                return;
            }

            // A trade number is generated when the key is absent or maps to null, so the server
            // always receives one.
            if (!params.containsKey("outtradeno")
                    || params.get("outtradeno") == null) {
                params.put("outtradeno", ToastUtils.generateOutTradeNo());
            }

            String ipAddress = ToastUtils.getIpAddress(context);
            // When no IP address can be read, the fixed fallback address is sent instead.
            if (ipAddress == null) {
                ipAddress = "192.168.0.1";
            }
            params.put("ipaddress", ipAddress);
            // Pay time is the current epoch time in milliseconds, written as a decimal string.
            params.put("paytime", System.currentTimeMillis()+"");
            params.put("paytype", payType.getValue());

            if (params.containsKey("notifyurl")) {
                String notifyUrl = params.get("notifyurl");
                if (notifyUrl != null && !TextUtils.isEmpty(notifyUrl)) {
                    // 必须是有效的Url地址，然后判断是否被编码过
                    if (notifyUrl.contains("//") && !UrlUtils.isEncoded(notifyUrl)) {
                        params.put("notifyurl", URLEncoder.encode(notifyUrl, "UTF-8"));
                    }
                }
            }

            if (params.containsKey("extra")) {
                String extra = params.get("extra");
                if (extra != null && !TextUtils.isEmpty(extra)) {
                    // 判断是否被编码过
                    if (!UrlUtils.isEncoded(extra)) {
                        params.put("extra", URLEncoder.encode(extra, "UTF-8"));
                    }
                }
            }

            // Unlike the other payment calls, this request keeps the builder's default token
            // check.
            new ApiClient.RequestBuilder()
                    .setUrl("sdkpay/transactions")
                    .usePost()
                    .setParams(params)
                    .setCallback(new ResultCallback<PayBean>() {
                        @Override
                        public void onSuccess(PayBean result) {
                            try {
                                // Checkout events are logged only after the server accepts the
                                // transaction.
                                logCheckoutEvents(params, payType);
                                // The JSON copy holds all submitted parameters plus the server's
                                // trade number, and only the PayPal branch uses it.
                                JSONObject object = new JSONObject(params);
                                object.put("tradeno", result.tradeno);
                                if (HaoPayType.PAYPAL.equals(payType)) {
                                    startPaypal(context, object);
                                } else if (HaoPayType.GOOGLEPAY.equals(payType)) {
                                    // The Google flow uses goodsid as the Play product id together
                                    // with the server's trade number; a missing goodsid skips the
                                    // purchase without any notice.
                                    String productId = params.get("goodsid");
                                    if (!TextUtils.isEmpty(productId)) {
                                        startGooglePay(context, productId, result.tradeno);
                                    }
                                } else if (HaoPayType.MYCARD.equals(payType)) {
                                    // MyCard payment runs in a web dialog that loads the server's
                                    // transactionUrl and shows the trade number as its tip.
                                    new WebHandlerDialog.Builder(context)
                                            .setTitle("MyCard")
                                            .setMode(1)
                                            .setUrl(result.transactionUrl)
                                            .setTip(result.tradeno)
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ServerException error) {
                            error.printStackTrace();
                        }
                    })
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPaypal(Context context, JSONObject jsonObject) {
        SocialSdkHelper.logEvent("checkout-paypal");
    }

    /**
     * Consumes a purchase on the static billing client, so startGooglePay must have run before
     * this call.
     */
    public static void consumePurchase(final Purchase purchase) {

        String purchaseToken = purchase.getPurchaseToken();
        // Purchases without a token are skipped, with nothing consumed or logged.
        if (!TextUtils.isEmpty(purchaseToken)) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    // Logs the success event and the purchase with the price and currency cached
                    // by the latest product query; the response code is not checked here.
                    SocialSdkHelper.logEvent("payment-google-success");
                    SocialSdkHelper.logPurchase(purchase, price, priceCurrency);
                    Logger.logInfo("purchaseToken==" + purchase + "消耗完成");
                }
            });
        }

    }

    /**
     * 登录成功后保存本地
     *
     * @param tokenBean 令牌Bean
     */
    public static void saveTokenAndNotify(final TokenBean tokenBean, final OnActionCallback callback) {

        // 保存授权信息
        PrefsStore.getInstance().putObject(Constants.tokenKey, tokenBean);
        // The token object and its openid are both stored before user info is fetched. showLogin
        // is false, so a session-error dialog there only logs out and never reopens login.
        PrefsStore.getInstance().putString(Constants.openIdKey, tokenBean.openid);

        // 获取用户信息
        fetchUserInfo(callback, false);
    }

    /**
     * 访客登录
     *
     * @param callback 回调
     */
    public static void visitorLogin(final OnActionCallback callback) {
        // Logs in as a visitor without a token check, then stores the returned token and the
        // visitor record.
        new ApiClient.RequestBuilder()
                .setUrl("guser/visitor_login_v0320")
                .enableLoading()
                .setCheckToken(false)
                .usePost()
                .setCallback(new ResultCallback<VisitorBean>() {
                    @Override
                    public void onSuccess(VisitorBean result) {
                        // 注册日志输出
                        SocialSdkHelper.logRegister();
                        SocialSdkHelper.trackLogin("login-visitor");

                        // Passes a null callback, so the caller is told right away with the
                        // visitor JSON rather than after user info loads.
                        saveTokenAndNotify(result, null);

                        // 回调
                        if (callback != null) {
                            callback.onSuccess(new Gson().toJson(result));
                        }

                        // The timestamp is set after the caller's callback runs, so the JSON the
                        // callback received does not include it.
                        result.timestamp = System.currentTimeMillis();
                        VisitorProvider.saveVisitor(result);
                    }

                    @Override
                    public void onError(ServerException serverException) {
                        // The default error handling runs first, then the error is forwarded to
                        // the caller.
                        super.onError(serverException);
                        if (callback != null) {
                            callback.onFailure(serverException);
                        }
                    }
                })
                .execute();
    }

    /**
     * 获取用户信息
     */
    public static void fetchUserInfo(final OnActionCallback callback, final boolean showLogin) {
        // Requires a token only when a callback is given; the internal call from
        // promptEmailBinding-related paths passes one or not, depending on the login route.
        new ApiClient.RequestBuilder()
                .setUrl("guser/info")
                .useGet()
                .setCheckToken(callback != null)
                .setCallback(new ResultCallback<UserBean>() {
                    @Override
                    public void onSuccess(final UserBean result) {
                        // The user is saved before the callback runs, so the callback can read it
                        // from UserProvider.
                        UserProvider.saveUser(result);
                        if (callback != null) {
                            callback.onSuccess(new Gson().toJson(result));
                        }
                        // 判断用户是否有邮箱,没有则提示用户输入邮箱
                        if (!result.hasEmail()) {
                            ToastUtils.runWithContext(new ContextRunnable() {
                                @Override
                                public void init(Context context) {
                                    promptEmailBinding(context, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final ServerException exception) {
                        super.onError(exception);
                        final int resultCode = exception.getCode();
                        // These two server codes open a reminder dialog instead of calling
                        // onFailure; every other code goes straight to the callback.
                        if (resultCode == 30010013 || resultCode == 30010012) {
                            ToastUtils.runWithContext(new ContextRunnable() {
                                @Override
                                public void init(final Context context) {
                                    new SingleReminderDialog.Builder(context)
                                            .setMessage(exception.getMessage())
                                            .setButtonText(context.getString(R.string.i_know))
                                            .setButtonClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closing the reminder logs out locally. With
                                                    // showLogin the login dialog then opens and takes
                                                    // the same callback, so that callback hears the
                                                    // outcome of the new login.
                                                    logout(null);
                                                    if (showLogin) {
                                                        new AccountLoginDialog.AccountLoginDialogBuilder(context)
                                                                .setCallback(callback)
                                                                .show();
                                                    }
                                                }
                                            }).show();
                                }
                            });
                        } else {
                            if (callback != null) {
                                callback.onFailure(exception);
                            }
                        }
                    }
                })
                .execute();
    }

    /**
     * Posts one tracking record of the given type without a token check; the result is only
     * logged.
     */
    public static void sendTrackingEvent(final String eventtype) {
        Map<String, String> param = new HashMap<>();
        param.put("type", eventtype);
        new ApiClient.RequestBuilder()
                .setUrl("sdkvislog/record_create")
                .usePost()
                .setParams(param)
                .enableLoading()
                .setCheckToken(false)
                .setCallback(new ResultCallback<Object>() {
                    @Override
                    public void onError(ServerException exception) {
                        exception.printStackTrace();
                        Logger.logError("数据埋点失败 类型 " + eventtype);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        Logger.logInfo("数据埋点成功 类型 " + eventtype);
                    }
                })
                .execute();
    }


    /**
     * Sends the failure notice without a callback, so its result is never observed.
     */
    public static void notifyPaymentFailure(String tradeNo, int paymentstatus) {
        Map<String, String> params = new HashMap<>();
        params.put("tradeno", tradeNo);
        // The status code is sent as a decimal string, for example 61 becomes "61".
        params.put("paymentstatus", paymentstatus + "");
        new ApiClient.RequestBuilder()
                .setUrl("sdkpay/fail_notice")
                .usePost()
                .setParams(params)
                .setCheckToken(false)
                .execute();
    }

    /**
     * 上传支付失败记录
     */
    public static void reportPaymentFailure(String tradeNo, int paymentstatus, String paymtype, String purchaseToken) {
        // The server is notified first, then the cancel event is logged with the same trade
        // number, status and token.
        notifyPaymentFailure(tradeNo,paymentstatus);
        SocialSdkHelper.logPaymentCancel(tradeNo,String.valueOf(paymentstatus),paymtype,purchaseToken);
    }

    /**
     * 发送邮箱验证码，成功后开始60秒倒计时
     *
     * @param email    邮箱
     * @param callback 倒计时回调
     */
    public static void sendEmailCode(String email, final TimerCallback callback) {
        // On success starts a 60-second countdown through the callback. On error it calls onFinish
        // at once so the caller can reset its state, which means callback must not be null.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        new ApiClient.RequestBuilder()
                .setUrl("guser/send_email_code")
                .setParams(params)
                .enableLoading()
                .setCallback(new ResultCallback<String>() {
                    @Override
                    public void onError(ServerException exception) {
                        exception.printStackTrace();
                        callback.onFinish();
                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.startCountdown(60, callback);
                    }
                })
                .execute();
    }

    /**
     * 查询交易号
     *
     * @param outTradeNo
     * @param callback
     */
    public static void queryTrade(final String outTradeNo, ResultCallback<TradeBean> callback) {

        // Looks up a trade by its outtradeno without a token check, and passes the server's
        // TradeBean result straight to the caller's callback.
        Map<String, String> params = new HashMap<>();
        params.put("outtradeno", outTradeNo);
        new ApiClient.RequestBuilder()
                .setUrl("sdkpay/query")
                .useGet()
                .setParams(params)
                .setCheckToken(false)
                .setCallback(callback)
                .execute();
    }

    /**
     * 交换授权码
     *
     * @param authCode 授权码
     * @param callback 回调
     */
    public static void exchangeAuthCode(final String authCode, final OnActionCallback callback) {
        // Exchanges an authorization code for a token using grant_type authorization_code, without
        // a token check.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "authorization_code");
        params.put("code", authCode);
        new ApiClient.RequestBuilder()
                .setUrl("oauth2/token")
                .setParams(params)
                .enableLoading()
                .usePost()
                .setCheckToken(false)
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(final TokenBean tokenBean) {
                        // The caller's callback is passed into saveTokenAndNotify, so it fires
                        // only after user info loads and gets the user JSON, not the token.
                        saveTokenAndNotify(tokenBean, callback);
                    }

                    @Override
                    public void onError(ServerException exception) {
                        super.onError(exception);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                })
                .execute();
    }

    /**
     * 第三方登入
     *
     * @param uid      第三方id
     * @param email    第三方邮箱
     * @param code     登录类型
     * @param callback 回调
     */
    public static void loginThirdParty(final String uid, final String email, final int code, final OnActionCallback callback) {
        // The request code picks the uid key: the Facebook login code gives facebook_uid, 1 gives
        // google_uid and Twitter's default code gives twitter_uid. Any other code sends no uid,
        // and the email is added only when it is non-empty.
        Map<String, String> params = new HashMap<>();
        if (code == AccountLoginDialog.LOGIN_REQUEST_CODE) {
            params.put("facebook_uid", uid);
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }
        } else if (code == 1) {
            params.put("google_uid", uid);
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }
        } else if (code == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            params.put("twitter_uid", uid);
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }
        }

        // Uses the same login endpoint as loginByAccount, but with a third-party uid instead of
        // account and password.
        new ApiClient.RequestBuilder()
                .setUrl("guser/login_v0320")
                .setParams(params)
                .enableLoading()
                .usePost()
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(final TokenBean tokenBean) {
                        // 註冊日志輸出
                        SocialSdkHelper.logRegister();
                        SocialSdkHelper.trackLogin("Login-Account");

                        // With a null callback passed down, the caller hears about success right
                        // away with the token JSON, while the user info fetch continues on its
                        // own.
                        saveTokenAndNotify(tokenBean, null);
                        if (callback != null) {
                            callback.onSuccess(new Gson().toJson(tokenBean));
                        }
                    }

                    @Override
                    public void onError(ServerException exception) {
                        super.onError(exception);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                })
                .execute();
    }

    /**
     * 验证短信验证码有效性
     *
     * @param mobile
     * @param verifyCode
     * @param callback
     */
    public static void checkMobileVerCode(String mobile, String verifyCode, ResultCallback<?> callback) {

        // Sends the mobile number and code for validation and passes the server's response
        // straight to the caller's callback.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vercode", verifyCode);

        new ApiClient.RequestBuilder()
                .setUrl("guser/check_vercode")
                .setParams(params)
                .enableLoading()
                .setCallback(callback)
                .execute();
    }

    /**
     * 使用邮箱方式注册
     *
     * @param email    用户邮箱
     * @param password 用户密码
     * @param callback 回调
     */
    public static void registerByEmail(final String email, final String password,
                                       final OnActionCallback callback) {
        // The server receives the encrypted password, while the visitor record saved on success
        // stores the password as passed in.
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", ToastUtils.encryptPassword(password));

        new ApiClient.RequestBuilder()
                .setUrl("guser/email_register")
                .usePost()
                .setParams(params)
                .enableLoading()
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(final TokenBean tokenBean) {
                        // 更新日志输出
                        SocialSdkHelper.logRegister();
                        // The token is saved and user info is fetched first, with the caller's
                        // callback fired after that fetch; the visitor record is then saved.
                        saveTokenAndNotify(tokenBean, callback);
                        VisitorProvider.saveVisitor(new VisitorBean(email, password));
                    }

                    @Override
                    public void onError(ServerException exception) {
                        super.onError(exception);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                })
                .execute();
    }

    /**
     * 更新用户密码
     *
     * @param email    用户邮箱
     * @param code     验证码
     * @param password 密码
     * @param callback 回调
     */
    public static void updatePassword(final String email, final String code,
                                      String password, ResultCallback<?> callback) {
        // Email and code are optional and are left out when empty; the new password is always
        // sent, encrypted by ToastUtils.encryptPassword.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if (!TextUtils.isEmpty(code)) {
            params.put("vercode", code);
        }
        params.put("newpass", ToastUtils.encryptPassword(password));

        new ApiClient.RequestBuilder()
                .setUrl("guser/password_update_v0320")
                .usePost()
                .setParams(params)
                .enableLoading()
                .setCallback(callback)
                .execute();
    }


    /**
     * 上报用户角色信息
     *
     * @param districtid   分区ID
     * @param districtname 分区昵称
     * @param roleid       角色ID
     * @param rolename     角色昵称
     * @param rolelevel    角色等级
     */
    public static void reportRoleInfo(final String districtid, final String districtname,
                                      final String roleid, final String rolename,
                                      final int rolelevel) {
        // The role level is logged before the request, so the event is recorded even if the upload
        // fails.
        SocialSdkHelper.logRoleUpgrade(rolelevel);
        Map<String, String> params = new HashMap<>();
        params.put("districtid", districtid);
        params.put("districtname", districtname);
        params.put("roleid", roleid);
        params.put("rolename", rolename);
        // The level is sent as a decimal string, for example 12 becomes "12".
        params.put("rolelevel", rolelevel + "");

        Logger.logInfo("开始上报游戏角色信息...");

        new ApiClient.RequestBuilder()
                .setUrl("sdkvislog/role_upgrade")
                .setParams(params)
                .setCheckToken(false)
                .usePost()
                .setCallback(new ResultCallback<Object>() {
                    @Override
                    public void onError(ServerException exception) {
                        Logger.logError("游戏角色信息上报失败");
                        exception.printStackTrace();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        Logger.logInfo("游戏角色信息上报成功");
                    }
                })
                .execute();
    }

    /**
     * 登出
     */
    public static void logout(OnActionCallback callback) {
        // Clears only the UserProvider record, and does not touch the token or openid stored in
        // PrefsStore; a non-null callback then receives null.
        UserProvider.clearUser();
        Logger.logInfo("退出登录...");
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * 充值成功回调
     *
     * @param outTradeNo 联运订单号
     */
    public static void notifyMycardPaySuccess(String outTradeNo) {
        // Reports a MyCard payment as successful without a token check; no callback is set, so the
        // result is not observed.
        Map<String, String> params = new HashMap<>();
        params.put("tradeno", outTradeNo);
        new ApiClient.RequestBuilder()
                .setUrl("sdkpay/mycard_pay_success")
                .usePost()
                .setParams(params)
                .setCheckToken(false)
                .execute();
    }

    /**
     * 绑定邮箱
     *
     * @param email    邮箱
     * @param password 密码
     * @param callback 回调
     */
    public static void bindEmail(String email, String password, ResultCallback<?> callback) {
        // Either field may be empty and is then left out, which is how promptEmailBinding binds an
        // email alone; a given password is encrypted.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", ToastUtils.encryptPassword(password));
        }

        new ApiClient.RequestBuilder()
                .setUrl("guser/bind_email")
                .usePost()
                .setParams(params)
                .enableLoading()
                .setCallback(callback)
                .execute();
    }

    /**
     * 使用手机号方式注册
     *
     * @param mobile   手机号
     * @param vercode  短信验证码
     * @param callback 回调
     */
    public static void registerByMobile(final String mobile, String vercode,
                                        final OnActionCallback callback) {

        // Registers with a GET request; the caller's callback fires after saveTokenAndNotify
        // finishes loading user info.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vercode", vercode);
        new ApiClient.RequestBuilder()
                .setUrl("guser/mobile_register")
                .useGet()
                .setParams(params)
                .enableLoading()
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(final TokenBean tokenBean) {
                        // 更新日志输出
                        SocialSdkHelper.logRegister();
                        saveTokenAndNotify(tokenBean, callback);
                    }

                    @Override
                    public void onError(ServerException exception) {
                        super.onError(exception);
                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                })
                .execute();
    }


    /**
     * Builds the checkout log from the payment map; any parse error is caught and printed, so
     * nothing is logged in that case.
     */
    private static void logCheckoutEvents(Map<String, String> param, HaoPayType payType) {
        try {
            SocialSdkHelper.logEvent("checkout-mycard");
            String goodsName = param.containsKey("subject") ? param.get("subject") : "";
            String goodsDesc = param.containsKey("body") ? param.get("body") : "";
            // The amount must parse as an int: "600" gives 600, while "6.5" throws and the whole
            // log is skipped. A missing key gives 0.
            int valueInCents = param.containsKey("amount") ? Integer.parseInt(Objects.requireNonNull(param.get("amount"))) : 0;
            String itemId = param.containsKey("goodsid") ? param.get("goodsid") : "";
            String itemQuantity = "1";
            // Quantity stays "1" unless goodsquantity is present and numeric; for example "3" logs
            // a quantity of 3.
            if (param.containsKey("goodsquantity")) {
                String quantity = param.get("goodsquantity");
                if (quantity != null && !TextUtils.isEmpty(quantity) && ToastUtils.isNumeric(quantity)) {
                    itemQuantity = quantity;
                }
            }
            SocialSdkHelper.logCheckout(goodsName, goodsDesc, itemId, Integer.parseInt(itemQuantity), payType.getValue(), valueInCents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用账号密码登录
     *
     * @param account  账号
     * @param password 密码
     * @param callback 回调
     */
    public static void loginByAccount(final String account, final String password, final OnActionCallback callback) {
        // Logs in with an account and password, and stores the credentials as a visitor record on
        // success.
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // A password of 32 or more characters is sent unchanged, and shorter ones are encrypted
        // first; for example "abc123" is encrypted, while a 32-character string is sent as-is.
        params.put("password", !TextUtils.isEmpty(password) && password.length() >= 32 ? password
                : ToastUtils.encryptPassword(password));
        new ApiClient.RequestBuilder()
                .setUrl("guser/login_v0320")
                .setParams(params)
                .enableLoading()
                .usePost()
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(TokenBean result) {
                        // 注册日志输出
                        SocialSdkHelper.logRegister();
                        SocialSdkHelper.trackLogin("login-account");
                        // 保存登录账号
                        VisitorProvider.saveVisitor(new VisitorBean(account, password));
                        // The null callback means the caller is told right away with the token
                        // JSON, without waiting for the user info fetch.
                        saveTokenAndNotify(result, null);
                        // 回调
                        if (callback != null) {
                            callback.onSuccess(new Gson().toJson(result));
                        }
                    }

                    @Override
                    public void onError(ServerException serverException) {
                        super.onError(serverException);
                        if (callback != null) {
                            callback.onFailure(serverException);
                        }
                    }
                })
                .execute();
    }

    /**
     * 使用手机号登录
     *
     * @param mobile   手机号
     * @param vercode  短信验证码
     * @param callback 回调
     */
    public static void loginByMobile(String mobile, String vercode, final OnActionCallback callback) {
        // Logs in with a mobile number and SMS code; on success it saves the token, starts the
        // user info fetch and gives the caller the token JSON at once.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("vercode", vercode);
        new ApiClient.RequestBuilder()
                .setUrl("guser/mobile_login")
                .setParams(params)
                .enableLoading()
                .usePost()
                .setCallback(new ResultCallback<TokenBean>() {
                    @Override
                    public void onSuccess(TokenBean result) {
                        // 注册日志输出
                        SocialSdkHelper.logRegister();
                        SocialSdkHelper.trackLogin("login-mobile");

                        saveTokenAndNotify(result, null);
                        // 回调
                        if (callback != null) {
                            callback.onSuccess(new Gson().toJson(result));
                        }
                    }

                    @Override
                    public void onError(ServerException serverException) {
                        super.onError(serverException);
                        if (callback != null) {
                            callback.onFailure(serverException);
                        }
                    }
                })
                .execute();
    }
}
