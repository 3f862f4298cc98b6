/*
 * Sends HTTP requests to the SDK's API server, each on a new background thread, and hands the
 * decoded result back to a ResultCallback on the main thread. Callers set up a RequestBuilder and
 * call execute. While the account is flagged as banned, execute refuses most requests; otherwise
 * it starts a RequestTask. RequestTask builds the URL, adds device, client and login headers,
 * checks the stored token unless told to skip it, signs the parameters, sends them and decodes the
 * body into a BaseBean of the callback's type argument. The loading dialog, toasts and callbacks
 * all go through a main-thread Handler, with login state read from PrefsStore and cleared through
 * UserProvider on certain server codes.
 */
package com.brimerex.haogames.sdk.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.bean.BaseBean;
import com.brimerex.haogames.sdk.bean.TokenBean;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.dialog.LoadingDialog;
import com.brimerex.haogames.sdk.listener.ResultCallback;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ParameterizedTypeImpl;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Builds a TLS context whose trust manager logs each check and forwards it to the platform's
     * default X509 trust manager, then makes that context's socket factory the process-wide
     * default for HttpsURLConnection. Connections opened after this call use it. Any failure
     * during setup is only printed, and the previous default stays in place.
     */
    private static void installTrustManager() {
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            // The factory's first trust manager is the delegate for all three overridden methods
            // below.
            final X509TrustManager defaultManager = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager[] trustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws
                                CertificateException {
                            Logger.logInfo("checkClientTrusted");
                            defaultManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws
                                CertificateException {
                            Logger.logInfo("checkServerTrusted");
                            defaultManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultManager.getAcceptedIssuers();
                        }
                    }
            };

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one request from start to finish: it is constructed on the caller's thread and run
     * on its own thread. Every toast, dialog change and callback after onStart is posted to the
     * main looper through uiHandler. T is the data type inside BaseBean, read at runtime from the
     * callback's generic superclass.
     */
    private static class RequestTask<T> implements Runnable {

        private final String url;
        private final String method;
        private final ResultCallback<T> callback;
        /**
         * Each task has its own Handler, so calling removeCallbacksAndMessages(null) on it drops
         * only this task's pending posts and leaves other tasks' posts alone.
         */
        private final Handler uiHandler = new Handler(Looper.getMainLooper());
        private final Map<String, String> params;
        private final boolean skipTokenCheck;
        /**
         * Only the posted show runnable on the main thread writes this field, and dismissDialog
         * reads it in later posts; it stays null when the dialog was skipped.
         */
        private LoadingDialog dialog = null;


        public RequestTask(String url, String method, Map<String, String> params, boolean skipTokenCheck, boolean showLoading, ResultCallback<T> callback) {
            this.url = url;
            this.method = method;
            this.params = params;
            this.skipTokenCheck = skipTokenCheck;
            this.callback = callback;

            // A dialog is shown only when showLoading is set and a top activity exists that is not
            // finishing. An activity whose class name contains HaoGamesActivity gets no dialog.
            if (showLoading) {
                final Activity topActivity = HaoGamesClient.getInstance().getTopActivity();
                if (topActivity != null && !topActivity.isFinishing()) {
                    if (topActivity.getClass().getName().contains("HaoGamesActivity")) {
                        return;
                    }
                    // The dialog has to be created on the main thread, so its creation is posted.
                    // The run method posts its dismiss later to the same queue, so the show always
                    // runs before any dismiss.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new LoadingDialog(topActivity);
                            dialog.show();
                        }
                    });
                }
            }
        }

        /**
         * Does nothing when no dialog was created, and swallows errors thrown while dismissing,
         * for example when the activity's window is already gone.
         */
        private void dismissDialog() {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports a local failure: it toasts msg, passes it to onError as a ServerException with
         * code -1, dismisses the dialog and drops this task's remaining posts. msg may be an empty
         * string, which is what the catch in run passes for most exceptions.
         */
        private void showError(String msg) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(msg);
                    if (callback != null) {
                        callback.onError(new ServerException(-1, msg));
                    }
                    dismissDialog();
                    uiHandler.removeCallbacksAndMessages(null);
                }
            });
        }

        @Override
        public void run() {
            // Runs on the thread started by execute. onStart is called on this thread before
            // anything is sent; every later callback is posted to the main thread.
            try {
                if (callback != null) {
                    callback.onStart();
                }
                String requestUrl = url;
                // Builds URL-encoded "key=value" pairs joined by '&' in map order, e.g. {a=1, b=x&y}
                // gives url?a=1&b=x%26y. An empty map leaves a bare trailing "?".
                if ("GET".equals(method) && params != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : params.keySet()) {
                        sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
                                .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"))
                                .append("&");
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.lastIndexOf("&"));
                    }
                    requestUrl = url + "?" + sb.toString();
                }

                Logger.logInfo("request url " + method + " " + requestUrl);
                Logger.logInfo("request params " + new Gson().toJson(params));

                // Installed again just before the connection opens, so this request uses the
                // forwarding trust manager.
                installTrustManager();
                HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                connection.setRequestMethod(method);
                connection.setDoInput(true);
                // Only POST writes a body, so only POST enables output; GET carries its params in
                // the query string.
                connection.setDoOutput("POST".equals(method));
                connection.setUseCaches(true);
                // Both timeouts are 15 seconds. Hitting either one throws SocketTimeoutException,
                // which the catch turns into the timeout message.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                final HaoConfig config = HaoGamesClient.getInstance().getConfig();

                // Headers that come from config are skipped when the client has no config, and
                // androidid is sent only when it is non-empty.
                connection.setRequestProperty("Content-type", "application/json");
                connection.setRequestProperty("locale", Locale.getDefault().getCountry());
                connection.setRequestProperty("appos", "android");
                connection.setRequestProperty("systemversion", Build.VERSION.SDK_INT + "");
                if (config != null) {
                    connection.setRequestProperty("oaid", config.deviceId);
                    connection.setRequestProperty("channel", config.channel);
                    if (!TextUtils.isEmpty(config.androidId)) {
                        connection.setRequestProperty("androidid", config.androidId);
                    }
                }
                connection.setRequestProperty("version", "1.0.0");
                connection.setRequestProperty("manufacturer", Build.MANUFACTURER);
                connection.setRequestProperty("brand", Build.BRAND);
                connection.setRequestProperty("model", Build.MODEL);
                // clientId and timestamp are kept in locals because the same values go into both
                // the headers and the signed JSON below.
                String clientId = null;
                if (config != null) {
                    clientId = config.clientId;
                    connection.setRequestProperty("clientid", clientId);
                }
                String timestamp = System.currentTimeMillis() + "";
                connection.setRequestProperty("timestamp", timestamp);

                // PrefsStore returns null before it is initialised or when no open id is stored;
                // the header is sent only for a non-empty value.
                String openId = PrefsStore.getInstance().getString(Constants.openIdKey);
                if (!TextUtils.isEmpty(openId)) {
                    connection.setRequestProperty("openid", openId);
                }

                // 检查本地是否存在token
                if (!skipTokenCheck) {
                    // expires_in is compared with the current epoch milliseconds, so it is treated
                    // as an absolute expiry time, not a duration. A missing token, which comes
                    // back as null, counts as expired.
                    final TokenBean tokenBean = PrefsStore.getInstance().getObject(Constants.tokenKey, TokenBean.class);
                    if (tokenBean == null || tokenBean.expires_in < System.currentTimeMillis()) {  // token超时了
                        // When the token has expired, the account is logged out, the expiry
                        // callback and toast are posted, and the request is never sent. On this
                        // path the callback receives neither onSuccess nor onError.
                        AccountPayManager.logout((OnActionCallback) null);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (HaoGamesClient.getInstance().getAccountCallback() !=
                                        null) {
                                    HaoGamesClient.getInstance().getAccountCallback().onExpired();
                                }
                                ToastUtils.showToast(R.string.account_login_overdue);
                                uiHandler.removeCallbacksAndMessages(null);
                                dismissDialog();
                            }
                        });
                        return;
                    }
                }

                // 生成签名
                JSONObject object;
                if (params != null) {
                    // The params are converted to a JSONObject by way of Gson's JSON output. This
                    // one object is both the input to the signature and, for POST, the request
                    // body, so a POST body also carries clientid, timestamp and openid.
                    object = new JSONObject(new Gson().toJson(params));
                } else {
                    object = new JSONObject();
                }
                if (clientId != null && !TextUtils.isEmpty(clientId)) {
                    object.put("clientid", clientId);
                }
                object.put("timestamp", timestamp);
                if (openId != null && !TextUtils.isEmpty(openId)) {
                    object.put("openid", openId);
                }
                // ToastUtils.generateSign computes the sign header from the finished JSON, so a
                // field added to object after this point would not be covered by the signature.
                String sign = ToastUtils.generateSign(object);
                connection.setRequestProperty("sign", sign);
                // Every header must be set before connect; calling setRequestProperty after it
                // throws IllegalStateException.
                connection.connect();
                if ("POST".equals(method)) {
                    // The body is written as UTF-8 JSON text, and the writer is closed before the
                    // response code is read.
                    OutputStream out = connection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                    osw.write(object.toString());
                    osw.flush();
                    osw.close();
                }
                // Only status 200 counts as success. Any other status leaves the body unread and
                // goes to showError with a fixed message.
                int statusCode = connection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) { // http请求码是200, 网络请求成功
                    final String body = ToastUtils.readStream(connection.getInputStream());
                    // With no callback, the response is read and thrown away. The dismiss is
                    // posted so that it runs after the dialog-show post has set dialog.
                    if (callback == null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        connection.disconnect();
                        return;
                    }
                    // 获取callback上的泛型参数
                    Type type = callback.getClass().getGenericSuperclass();
                    Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                    if (types == null || types.length <= 0) {
                        return;
                    }

                    // 将响应的Json字符串解析为callback上泛型指定的BaseBean类型
                    Type baseBeanType = new ParameterizedTypeImpl(BaseBean.class, new Type[]{types[0]});
                    // A malformed body makes Gson throw here, and the catch sends it to showError;
                    // an empty body yields null.
                    final BaseBean<T> baseBean = new Gson().fromJson(body, baseBeanType);

                    // 执行callback的回调
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            if (baseBean != null) {
                                int code = baseBean.getCode();
                                if (code == 0) {
                                    Logger.logInfo(body);
                                    callback.onSuccess(baseBean.getData());
                                } else {
                                    Logger.logError(body);
                                    // The first four named codes clear the stored user, and all
                                    // but the first also notify the account callback. The two
                                    // mailbox codes only show their own toast. Unlisted codes
                                    // toast the server's message.
                                    if (code == 30010011) {
                                        UserProvider.clearUser();
                                    } else if (code == 40200003) { // 账户不可用
                                        UserProvider.clearUser();
                                        // Once releaseMode is set, execute refuses every later
                                        // request except the two config paths it exempts.
                                        Constants.releaseMode = true; // 封禁账户
                                        if (HaoGamesClient.getInstance().getAccountCallback() != null) {
                                            HaoGamesClient.getInstance().getAccountCallback().onForbidden();
                                        }
                                        ToastUtils.showToast(R.string.account_disabled);
                                    } else if (code == 30010013) { // 用户过期
                                        Logger.logError("当前帐号登录已过期");
                                        UserProvider.clearUser();
                                        if (HaoGamesClient.getInstance().getAccountCallback() != null) {
                                            HaoGamesClient.getInstance().getAccountCallback().onExpired();
                                        }
                                        ToastUtils.showToast(R.string.account_login_overdue);
                                    } else if (code == 30010012) { // 被踢下线
                                        Logger.logError("帐号已在其他设备登录");
                                        UserProvider.clearUser();
                                        if (HaoGamesClient.getInstance().getAccountCallback() != null) {
                                            HaoGamesClient.getInstance().getAccountCallback().onKicked();
                                        }
                                        ToastUtils.showToast(R.string.account_login_another_device);
                                    } else if (code == 40200005) {// 邮箱已绑定
                                        Logger.logError("当前邮箱已绑定");
                                        ToastUtils.showToast(R.string.mailbox_has_been_bound);
                                    } else if (code == 40200007) { // 修改邮箱密码验证失败
                                        Logger.logError("修改邮箱密码验证失败");
                                        ToastUtils.showToast(R.string.mailbox_password_error);
                                    } else {
                                        ToastUtils.showToast(baseBean.getMessage()); //错误提示
                                    }
                                    callback.onError(new ServerException(code, baseBean.getMessage()));
                                }
                            }
                            uiHandler.removeCallbacksAndMessages(null);
                        }
                    });
                } else { // 服务器出错
                    Logger.logError("服务器访问出错： " + statusCode);
                    showError("Server exception, please try again later");
                }

                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                String msg = "";
                // Only unknown-host and timeout errors get a user-facing message. Every other
                // exception, including Gson, JSON and cast failures, reaches showError with an
                // empty string.
                if (e instanceof UnknownHostException || e instanceof SocketTimeoutException) {
                    msg = "Connection timeout, please try again later";
                }
                showError(msg);
            }
        }
    }

    /**
     * Defaults to GET, with the loading dialog shown and the token check off, since the login and
     * register requests are sent before there is a token; setCheckToken(true) turns it on.
     */
    public static class RequestBuilder {
        private String method;
        private String url;
        private ResultCallback<?> callback;
        private Map<String, String> params;
        private boolean showLoading;
        private boolean skipTokenCheck;

        public RequestBuilder() {
            this.method = "GET";
            this.skipTokenCheck = true;
            this.showLoading = true;
        }

        public RequestBuilder useGet() {
            this.method = "GET";
            return this;
        }

        public RequestBuilder setCallback(ResultCallback<?> callback) {
            this.callback = callback;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            // The stored url is always the base URL plus the given path. For example,
            // sdkclient/haiwai_config becomes Constants.apiBaseUrl followed by that path. Only the
            // last call counts.
            this.url = Constants.apiBaseUrl + url;
            return this;
        }

        public RequestBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder setShowLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public RequestBuilder usePost() {
            this.method = "POST";
            return this;
        }

        public RequestBuilder skipTokenCheck() {
            // Sets the same value the constructor already sets.
            this.skipTokenCheck = true;
            return this;
        }

        public RequestBuilder enableLoading() {
            return setShowLoading(true);
        }

        /**
         * false sends the request without the local token check, as skipTokenCheck does.
         */
        public RequestBuilder setCheckToken(boolean checkToken) {
            this.skipTokenCheck = !checkToken;
            return this;
        }

        /**
         * While Constants.releaseMode is set, any request with a non-empty url outside the two
         * exempted paths fails at once on the calling thread, with a toast and a ServerException
         * coded 40200003. When no url was set, the request proceeds and fails when the URL is
         * opened, which is then reported through showError.
         */
        public void execute() {
            if (Constants.releaseMode && !TextUtils.isEmpty(url) && !url.contains("sdkclient/haiwai_config") && !url.contains("sdkclient/suspension_v0320")) {
                ToastUtils.showToast(R.string.account_disabled);
                if (callback != null) {
                    callback.onError(new ServerException(40200003, "帐号已封禁，请联系客服"));
                }
                return;
            }
            // Each call starts its own thread. The task takes the builder's current values, but
            // the params map is passed by reference, not copied.
            new Thread(new RequestTask<>(url, method, params, skipTokenCheck, showLoading, callback)).start();
        }
    }
}
