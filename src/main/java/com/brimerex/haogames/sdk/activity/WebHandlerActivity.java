package com.brimerex.haogames.sdk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.base.BaseActivity;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import org.json.JSONObject;

public class WebHandlerActivity extends BaseActivity {

    private WebView webView;
    private String clientId;
    private String scope;
    private String responseType;
    private String url;

    /**
     * Selects the flow: 0 is the authorization page and 1 the payment page; any other value leaves
     * url null, so nothing loads. The value is also sent back in returnResult.
     */
    private int actionType = 0;
    /**
     * Target package for returnResult; the result only reaches the caller when this is set,
     * because the target component name is built from it.
     */
    private String packageName;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_web_handler;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {

        Intent intent = getIntent();

        actionType = intent.getIntExtra("action_type", 0);
        if (intent.hasExtra("package_name")) {
            packageName = intent.getStringExtra("package_name");
        }
        if (actionType == 0) {
            if (intent.hasExtra("client_id")) {
                clientId = intent.getStringExtra("client_id");
            }
            if (intent.hasExtra("scope")) {
                scope = intent.getStringExtra("scope");
            }
            if (intent.hasExtra("response_type")) {
                responseType = intent.getStringExtra("response_type");
            }
            // Extras that were absent stay null and are concatenated into the address as the text
            // null.
            url = Constants.loginUrl + "?client_id=" + clientId + "&scope=" + scope + "&response_type=" + responseType;
        } else if (actionType == 1) {
            if (intent.hasExtra("url")) {
                url = intent.getStringExtra("url");
                final String id = intent.getStringExtra("id");
                // The close control's handler is replaced only when a url extra exists; a press
                // then reports a payment failure for id before finishing.
                closeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (1 == actionType) {
                            AccountPayManager.notifyPaymentFailure(id, 61);
                        }
                        finish();
                    }
                });
            }
        }
        if ("https://www.portal.example/wap/sdk/conditions.html".equals(url)) {
            setTitle(getString(R.string.service_agreement));
        } else if ("https://www.portal.example/wap/sdk/privacy.html ".equals(url)) {
            setTitle(getString(R.string.privacy_agreement));
        }

        final ProgressBar progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        // Pages are always fetched fresh, never taken from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBlockNetworkImage(false);
        // Exposes JsBridge to page script under the name app, so the page can close this activity
        // or hand back an authorization code.
        webView.addJavascriptInterface(new JsBridge(), "app");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Confirms every alert at once and returns true, so no dialog is shown and the
                // page's script carries on immediately.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Any progress report shows the bar again, so a later navigation after a finished
                // one redisplays it; reaching 100 hides it.
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logInfo("url " + url);
                // Payment callback: the text after payment= is parsed as JSON. For example, a
                // result of success with tradeno T1 notifies success for T1, toasts and closes the
                // page, while any other result only toasts an error and leaves the page open.
                if (url.startsWith("zchdpay://payment=")) {
                    String[] parts = url.split("payment=");
                    try {
                        JSONObject result = new JSONObject(parts[1]);
                        if (result.get("result").equals("success")) {
                            AccountPayManager.notifyMycardPaySuccess(result.getString("tradeno"));
                            ToastUtils.showToast(R.string.payment_result_success);
                            finish();
                        } else if (result.get("result").equals("fail")) {
                            ToastUtils.showToast(R.string.payment_result_error);
                        } else {
                            ToastUtils.showToast(R.string.payment_result_error);
                        }
                    } catch (Exception e) {
                        // A missing result key or malformed JSON ends up here and is only printed;
                        // no result is reported anywhere.
                        e.printStackTrace();
                    }
                    // Always consumed, so the WebView never tries to load the custom scheme
                    // itself.
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        // A parse error and a missing handler app (startActivity throwing) both
                        // fall into the catch. The catch steps the page back if it can and shows
                        // the please_install_mycardApp message.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // 网页发起的 intent 只允许打开可浏览的外部应用，不能指定组件
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (view.canGoBack()) {
                            view.goBack();
                        }
                        ToastUtils.showToast(R.string.please_install_mycardApp);
                    }
                    return true;
                } else {
                    // A hit-test type other than UNKNOWN_TYPE means the navigation followed a
                    // touch on page content, and that case is loaded explicitly. Both paths return
                    // false, leaving the WebView to handle the navigation.
                    if (view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        view.loadUrl(url);
                        return false;
                    }
                    return false;
                }

            }
        });
        // url stays null when the flow has no page, for example action_type 1 without a url extra,
        // and then nothing is loaded.
        if (url != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the payment flow reacts here. Request code 100 or 200 is reported as code 0 and any
        // other as -2; resultCode and data are not read. returnResult then launches the caller and
        // finishes this activity.
        if (actionType == 1) {
            int code = -2;
            if (requestCode == 100 || requestCode == 200) {
                code = 0;
            }
            returnResult(code, null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources together with the activity.
            webView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only logged and never passed to setIntent, so the extras read in
        // onInitData stay in force.
        Logger.logError("------------------------>>>>onNewIntent" + intent);
    }

    /**
     * Sends code, action_type and a JSON response to the activity named packageName +
     * .haogames.HaoGamesActivity. For example, code 0 with authorization code ABC gives the
     * response {"authorization_code":"ABC"}, while a null or empty code gives {}. Any exception,
     * such as a missing target activity or a null packageName, is printed, and this activity still
     * finishes.
     */
    private void returnResult(int code, String authorizationCode) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, packageName + ".haogames.HaoGamesActivity"));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSONObject jsonObject = new JSONObject();
            if (authorizationCode != null && !TextUtils.isEmpty(authorizationCode)) {
                jsonObject.put("authorization_code", authorizationCode);
            }
            intent.putExtra("code", code);
            intent.putExtra("action_type", actionType);
            intent.putExtra("response", jsonObject.toString());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    class JsBridge {
        @JavascriptInterface
        public void finishAactivity() {
            Logger.logInfo("finishAactivity");
            finish();
        }

        @JavascriptInterface
        public void cancelAuthorization() {
            Logger.logInfo("cancelAuthorization");
            finish();
        }

        @JavascriptInterface
        public void getAuthorizationCode(String authorizationCode) {
            Logger.logInfo("getAuthorizationCode $code");
            // Reports success with the page's code; returnResult also finishes this activity.
            returnResult(0, authorizationCode);
        }
    }
}
