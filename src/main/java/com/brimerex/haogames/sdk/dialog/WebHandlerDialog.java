package com.brimerex.haogames.sdk.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.Logger;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import org.json.JSONObject;

public class WebHandlerDialog extends BaseDialog {
	private String title;
	/**
	 * Defaults to 2; only 0 and 1 get special handling in prepareUrl, and the value is sent back
	 * as action_type by returnResult.
	 */
	private int mode = 2;
	private String clientId;
	private String scope;
	private String responseType;
	private String url;
	private String tip;
	
	private WebView webView;
	private String packageName;

	public WebHandlerDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_web_handler;
	}

	@Override
	protected float getHeightRatio() {
		return 0.7f;
	}

	@Override
	protected void setupViews() {
		setDialogTitle(title);
		// Runs before setupWebView, which loads whatever url this leaves, and after
		// setDialogTitle(title), so agreement titles replace the supplied one.
		prepareUrl();
		ProgressBar progressBar = findViewById(R.id.progressBar);
		webView = findViewById(R.id.webView);
		configureWebSettings();
		setupWebView(progressBar);
	}
	/**
	 * Launches packageName + .haogames.HaoGamesActivity with the extras code, action_type and
	 * response. response is a JSON string such as {"authorization_code":"abc"}, or {} when no code
	 * is given. The dialog is dismissed whether or not the launch succeeds.
	 */
	private void returnResult(int resultCode, String authorizationCode) {
			try {
				String className = packageName + ".haogames.HaoGamesActivity";
				Intent intent = new Intent();
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				JSONObject params = new JSONObject();
				if (authorizationCode != null && !TextUtils.isEmpty(authorizationCode)) {
					params.put("authorization_code", authorizationCode);
				}
				intent.putExtra("code", resultCode);
				intent.putExtra("action_type", mode);
				intent.putExtra("response", params.toString());
				getContext().startActivity(intent);
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				dismiss();
			}
	}

	private void setupWebView(final ProgressBar progressBar) {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Confirms every alert at once without showing it, so page scripts continue.
				result.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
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
				// Payment callback: the JSON after payment= is parsed. Only result success
				// notifies AccountPayManager with tradeno, shows a success toast and closes the
				// dialog; any other result shows an error toast and keeps the page. Returning true
				// stops the WebView loading this URL.
				if (url.startsWith("zchdpay://payment=")) {
					String[] parts = url.split("payment=");
					try {
						JSONObject jsonObject = new JSONObject(parts[1]);
						if (jsonObject.get("result").equals("success")) {
							AccountPayManager.notifyMycardPaySuccess(jsonObject.getString("tradeno"));
							ToastUtils.showToast(R.string.payment_result_success);
							dismiss();
						} else if (jsonObject.get("result").equals("fail")) {
							ToastUtils.showToast(R.string.payment_result_error);
						} else {
							ToastUtils.showToast(R.string.payment_result_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				if (url.startsWith("intent://")) {
					try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						if (view.canGoBack()) {
							view.goBack();
						}
						ToastUtils.showToast(R.string.please_install_mycardApp);
					}
					return true;
				}
				// Links with a known hit-test type, such as taps, are loaded explicitly; returning
				// false also lets the WebView handle the URL.
				if (view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
					view.loadUrl(url);
				}
				return false;
			}
		});
		if (url != null && !TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	private void prepareUrl() {
		// Mode 0 replaces any given url; clientId abc, scope user and responseType code give
		// loginUrl + ?client_id=abc&scope=user&response_type=code.
		if (mode == 0) {
			url = Constants.loginUrl + "?client_id=" + clientId + "&scope=" + scope + "&response_type=" + responseType;
		} else if (mode == 1) {
			// Mode 1 with a non-empty tip makes the right-side control close the dialog.
			if (!TextUtils.isEmpty(tip)) {
				setRightClickListener(new ThrottleClickListener() {
					@Override
					protected void onValidClick(View v) {
						dismiss();
					}
				});
			}
		}
		// The two agreement pages get localized titles by exact URL match, overriding the supplied
		// title.
		if ("https://sdk-portal.example/wap/sdk/conditions.html".equals(url)) {
			setDialogTitle(context.getString(R.string.service_agreement));
		} else if ("https://sdk-portal.example/wap/sdk/privacy.html ".equals(url)) {
			setDialogTitle(context.getString(R.string.privacy_agreement));
		}
	}

	private void configureWebSettings() {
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
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBlockNetworkImage(false);
		// Page script reaches JsBridge as app, which requires JavaScript enabled above.
		webView.addJavascriptInterface(new JsBridge(), "app");
	}

	/**
	 * Collects dialog settings; build is private, so show() is the only way to create and display
	 * the dialog.
	 */
	public static class Builder {
		private final Context context;
		private int mode = 2;
		private String title;
		private String packageName;
		private String clientId;
		private String scope;
		private String responseType;
		private String url;
		private String tip;

		public Builder(Context context) {
			this.context = context;
			if (context != null) {
				try {
					// The host app's package name, used by returnResult to address its
					// HaoGamesActivity; it stays null when context is null.
					packageName = context.getPackageName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		private WebHandlerDialog build() {
			WebHandlerDialog dialog = new WebHandlerDialog(context);
			dialog.title = title;
			dialog.packageName = packageName;
			dialog.clientId = clientId;
			dialog.scope = scope;
			dialog.responseType = responseType;
			dialog.url = url;
			dialog.mode = mode;
			dialog.tip = tip;
			return dialog;
		}

		public Builder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setClientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public Builder setScope(String scope) {
			this.scope = scope;
			return this;
		}

		public Builder setResponseType(String responseType) {
			this.responseType = responseType;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		public void show(){
			build().show();
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setTip(String tip) {
			this.tip = tip;
			return this;
		}
	}

	class JsBridge {
		@JavascriptInterface
		public void paymentBack() {
			Logger.logInfo("finishActivity");
			dismiss();
		}

		@JavascriptInterface
		public void cancelAuthorization() {
			Logger.logInfo("cancelAuthorization");
			dismiss();
		}

		@JavascriptInterface
		public void getAuthorizationCode(String code) {
			Logger.logInfo("getAuthorizationCode $code");
			// Passes the page's code with result code 0 to the host activity, which also closes
			// the dialog.
			returnResult(0, code);
		}
	}
}
