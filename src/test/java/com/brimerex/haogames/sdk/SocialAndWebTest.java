/*
 * Exercises the social sign-in buttons, the routing of third-party results, the HaoGamesActivity
 * result bridge and the web pages shown in WebHandlerActivity and WebHandlerDialog, all against
 * the shared SdkBackend fake from GameTestBase. The social tests share socialLogin, which opens
 * the login dialog through HaoGamesActivity.Login and clicks a provider icon. It then optionally
 * replays a canned sign-in result through the test activity's onActivityResult and waits until
 * both the script callback and the stored user match the backend account. Each test builds fresh
 * ids from System.nanoTime so its accounts and trades don't collide with other tests in the same
 * backend. The web tests create activities with Robolectric, drive their WebView clients and
 * JavaScript bridge directly, and check the intents the pages start.
 */
package com.brimerex.haogames.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.activity.WebHandlerActivity;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.dialog.AccountLoginDialog;
import com.brimerex.haogames.sdk.dialog.CustomerServiceDialog;
import com.brimerex.haogames.sdk.dialog.WebHandlerDialog;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.SdkBackend;

public class SocialAndWebTest extends GameTestBase {

    /**
     * Nanosecond clock as decimal text, used as the provider user id so each test maps to a fresh
     * backend account such as "google_<uid>".
     */
    private static String uid() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * Goes through the script entry point HaoGamesActivity.Login and blocks until an
     * AccountLoginDialog is showing, so callers get the dialog their clicks act on.
     */
    private AccountLoginDialog loginDialog() throws Exception {
        HaoGamesActivity.Login();
        return awaitShown(AccountLoginDialog.class);
    }

    /** Clicks the icon; a result Intent goes back through AppActivity as the sign-in screen's. */
    private void socialLogin(int icon, int requestCode, Intent result, String account, String uid) throws Exception {
        click(loginDialog(), icon);
        // A null result means the provider finishes without a started activity, as on the Firebase
        // path, so there is no request code to check and no result to deliver.
        if (result != null) {
            // Consumes the launch the click made; checking its requestCode confirms the icon
            // opened the provider's own sign-in screen before the result is replayed with that
            // same code.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(requestCode, started.requestCode);
            shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        }
        // The login ends with a script call whose text must carry the backend account's openid;
        // the account name is the provider prefix plus the uid, e.g. "google_123".
        String call = awaitScript("SDKmanger.loginReult(");
        final SdkBackend.Account a = backend.account(account);
        assertTrue(call.contains(a.openid));
        // Waits instead of asserting at once because the user store may be filled after the script
        // call; the dialog must be gone once login succeeds.
        waitFor(() -> UserProvider.isLoggedIn() && a.openid.equals(UserProvider.getUser().openid));
        assertNull(shown(AccountLoginDialog.class));
    }

    @Test
    public void googleLogin() throws Exception {
        String uid = uid();
        // The Google result is delivered with request code 1, the same code
        // thirdPartyResultsAreRoutedByRequestCode uses for a Google result; the uid must then be
        // stored on the account as googleUid.
        socialLogin(R.id.iv_google, 1, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, uid), "google_" + uid, uid);
        assertEquals(uid, backend.account("google_" + uid).googleUid);
    }

    @Test
    public void facebookLogin() throws Exception {
        // LoginManager is a process-wide singleton, so logging out first drops any session an
        // earlier test left before this test's token and user id are replayed.
        LoginManager.getInstance().logOut();
        String uid = uid();
        Intent result = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, uid);
        socialLogin(R.id.iv_facebook, AccountLoginDialog.LOGIN_REQUEST_CODE, result, "facebook_" + uid, uid);
        assertEquals(uid, backend.account("facebook_" + uid).facebookUid);
    }

    @Test
    public void twitterLoginWithItsApp() throws Exception {
        // Installing a package named TWITTER_PACKAGE in the shadow package manager makes the app
        // look present, which selects the app hand-off path answered under
        // DEFAULT_AUTH_REQUEST_CODE.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = TwitterAuthClient.TWITTER_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        // The user id goes in as a long extra; the account name and twitterUid use its decimal
        // text.
        long id = System.nanoTime();
        Intent result = new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tk").putExtra(TwitterAuthClient.EXTRA_SECRET, "ts")
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, id).putExtra(TwitterAuthClient.EXTRA_USER_NAME, "bird");
        socialLogin(R.id.iv_twitter, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, result, "twitter_" + id, String.valueOf(id));
        assertEquals(String.valueOf(id), backend.account("twitter_" + id).twitterUid);
    }

    @Test
    public void twitterLoginWithoutItsAppGoesThroughFirebase() throws Exception {
        String uid = uid();
        // No app package is installed here, so sign-in goes through FirebaseAuth's provider
        // sign-in, primed with this uid; no activity result exists, so socialLogin gets null and
        // its request code 0 is never checked.
        FirebaseAuth.setProviderSignIn("twitter.com", uid, null);
        socialLogin(R.id.iv_twitter, 0, null, "twitter_" + uid, uid);
        assertEquals(uid, backend.account("twitter_" + uid).twitterUid);
    }

    /**
     * Collects event names from lines logged under AppsFlyerLib.TAG that begin with "logEvent "
     * plus the prefix; the second space-separated word is the name, e.g. "logEvent
     * Payment-Paypal-Success {…}" yields "Payment-Paypal-Success".
     */
    private static List<String> events(String prefix) {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppsFlyerLib.TAG)) {
            if (item.msg.startsWith("logEvent " + prefix)) {
                events.add(item.msg.split(" ")[1]);
            }
        }
        return events;
    }

    @Test
    public void thirdPartyResultsAreRoutedByRequestCode() throws Exception {
        HaoGamesClient client = HaoGamesClient.getInstance();
        // Three results under the PayPal request code: OK and CANCELED log one event each,
        // RESULT_FIRST_USER logs none, so the expected list holds two names in call order.
        client.handleIntent(Constants.paypalRequestCode, Activity.RESULT_OK, null);
        client.handleIntent(Constants.paypalRequestCode, Activity.RESULT_CANCELED, null);
        client.handleIntent(Constants.paypalRequestCode, Activity.RESULT_FIRST_USER, null);
        assertEquals(List.of("Payment-Paypal-Success", "Payment-Paypal-Cancel"), events("Payment-Paypal"));
        // A Google result without an account fails with a toast and no login.
        int logins = backend.requests("guser/login_v0320").size();
        // Request code 1 with RESULT_CANCELED and an intent holding no account; the
        // guser/login_v0320 count taken before must stay the same.
        client.handleIntent(1, Activity.RESULT_CANCELED, new Intent());
        awaitToast(string(R.string.login_failed_google));
        assertEquals(logins, backend.requests("guser/login_v0320").size());
    }

    /**
     * Creates HaoGamesActivity with the extras it reads: a result code, an action type (1 for a
     * payment, 0 for an authorization response in these tests) and a JSON response string.
     */
    private static HaoGamesActivity haoActivity(int code, int actionType, String response) {
        Intent intent = new Intent().putExtra("code", code).putExtra("action_type", actionType).putExtra("response", response);
        return Robolectric.buildActivity(HaoGamesActivity.class, intent).create().get();
    }

    @Test
    public void payResultReachesTheScript() throws Exception {
        HaoGamesActivity hao = haoActivity(0, 1, "{\"tradeno\":\"T9\"}");
        // For action type 1 the activity forwards code, type and raw response as
        // SDKmanger.payReult(code,type,response), with the JSON inserted unquoted, and then
        // finishes.
        assertEquals("SDKmanger.payReult(0,1,{\"tradeno\":\"T9\"})", awaitScript("SDKmanger.payReult("));
        assertTrue(hao.isFinishing());
    }

    @Test
    public void authorizationCodeIsExchangedForALogin() throws Exception {
        // A fresh account is registered with the hashed password; the backend then issues an
        // authorization code for that email, which HaoGamesActivity must trade at oauth2/token.
        String email = "web" + uid() + "@mail.example";
        SdkBackend.Account account = backend.addAccount(email, email, ToastUtils.encryptPassword("secret1"));
        String code = backend.authorizationCode(email);
        final HaoGamesActivity hao = haoActivity(0, 0, "{\"authorization_code\":\"" + code + "\"}");
        waitFor(hao::isFinishing);
        // The code sent to oauth2/token must be this test's, and the user store must then hold the
        // backend account's email and openid.
        assertEquals(code, backend.last("oauth2/token").params.get("code"));
        assertEquals(email, UserProvider.getUser().email);
        assertEquals(account.openid, UserProvider.getUser().openid);
        awaitToast("授权登录成功");
        // An unreadable response reports -1 to the handler.
        final int[] got = {0};
        // With a callback, handleIntent reports the code parsed from the response; "[]" is a JSON
        // array rather than the expected object, so the callback receives -1.
        HaoGamesClient.getInstance().handleIntent((c, type, response) -> got[0] = c, new Intent().putExtra("response", "[]"));
        assertEquals(-1, got[0]);
        // A code the server refuses reports -1 too: no success toast, and the activity finishes.
        final HaoGamesActivity refused = haoActivity(0, 0, "{\"authorization_code\":\"used" + uid() + "\"}");
        waitFor(refused::isFinishing);
        assertEquals("Invalid authorization code", ShadowToast.getTextOfLatestToast());
    }

    /** Whether the page's alert() was answered, so its script goes on. */
    private static boolean alertAnswered(WebView web) {
        final boolean[] answered = new boolean[1];
        // The receiver runs when the chrome client confirms or cancels; getResult is true only
        // after a confirm, so both checks together mean the alert was accepted.
        JsResult result = new JsResult(r -> answered[0] = true);
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://page.example/", "hello", result);
        return answered[0] && result.getResult();
    }

    private static WebHandlerActivity webActivity(Intent intent) {
        // Every page activity gets this app's own package name as "package_name"; callers' intents
        // add the action type and page parameters.
        intent.putExtra("package_name", RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(WebHandlerActivity.class, intent).create().get();
    }

    private static Intent nextStarted() {
        // Reads launches made through the application context, consuming them in start order
        // whichever activity made them.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webActivityLoginPageHandsItsCodeToHaoGamesActivity() throws Exception {
        WebHandlerActivity page = webActivity(new Intent().putExtra("action_type", 0)
                .putExtra("client_id", "cid").putExtra("scope", "user").putExtra("response_type", "code"));
        WebView web = page.findViewById(R.id.webView);
        // Login mode builds its URL from Constants.loginUrl with client_id, scope and
        // response_type in that fixed order.
        assertEquals(Constants.loginUrl + "?client_id=cid&scope=user&response_type=code", shadowOf(web).getLastLoadedUrl());
        assertTrue(alertAnswered(web));
        // The bridge registered as "app" is called by reflection, as page script would call it;
        // setAccessible lets the call work even if the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        Method getCode = bridge.getClass().getMethod("getAuthorizationCode", String.class);
        getCode.setAccessible(true);
        getCode.invoke(bridge, "abc123");
        // The code is handed on by starting HaoGamesActivity with action type 0 and a JSON
        // response wrapping the code, the same form authorizationCodeIsExchangedForALogin feeds
        // in.
        Intent result = nextStarted();
        assertEquals(HaoGamesActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("action_type", -1));
        assertEquals("{\"authorization_code\":\"abc123\"}", result.getStringExtra("response"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void webDialogLoginPageCarriesTheBuildersIds() throws Exception {
        // The dialog builder in mode 0 must produce the same login URL as the activity, built from
        // the builder's ids.
        new WebHandlerDialog.Builder(activity).setMode(0).setClientId("cid").setScope("user").setResponseType("code").show();
        WebView web = awaitShown(WebHandlerDialog.class).findViewById(R.id.webView);
        assertEquals(Constants.loginUrl + "?client_id=cid&scope=user&response_type=code", shadowOf(web).getLastLoadedUrl());
        assertTrue(alertAnswered(web));
    }

    @Test
    public void webActivityPaymentPage() throws Exception {
        // Two trade numbers: t1 for the page that completes and t2 for the page the player closes,
        // so each backend request can be matched by its tradeno.
        String t1 = "T" + uid(), t2 = "T" + uid();
        String url = "http://api-test.example/mycard/checkout?tradeno=" + t1;
        WebHandlerActivity page = webActivity(new Intent().putExtra("action_type", 1).putExtra("url", url).putExtra("id", t1));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "zchdpay://payment={\"result\":\"fail\",\"tradeno\":\"" + t1 + "\"}"));
        awaitToast(string(R.string.payment_result_error));
        // A page's intent:// opens a browsable app, never a component it names.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=mycard;component=com.brimerex.ghzg/.X;end"));
        Intent app = nextStarted();
        assertNull(app.getComponent());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A "success" result for the same trade sends sdkpay/mycard_pay_success with the tradeno,
        // shows the success toast and finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "zchdpay://payment={\"result\":\"success\",\"tradeno\":\"" + t1 + "\"}"));
        awaitRequest("sdkpay/mycard_pay_success", "tradeno", t1);
        awaitToast(string(R.string.payment_result_success));
        assertTrue(page.isFinishing());

        // Another page closed by the player: the trade failed with status 61.
        WebHandlerActivity closed = webActivity(new Intent().putExtra("action_type", 1).putExtra("url", url).putExtra("id", t2));
        click(closed, R.id.ll_close);
        SdkBackend.Request failure = awaitRequest("sdkpay/fail_notice", "tradeno", t2);
        assertEquals("61", failure.params.get("paymentstatus"));
        assertTrue(closed.isFinishing());

        // Its activity result goes back to HaoGamesActivity: 0 for request 100, else -2.
        WebHandlerActivity returned = webActivity(new Intent().putExtra("action_type", 1).putExtra("url", url));
        shadowOf(returned).callOnActivityResult(100, Activity.RESULT_OK, null);
        Intent result = nextStarted();
        assertEquals(HaoGamesActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("code", -9));
        assertEquals(1, result.getIntExtra("action_type", -9));
        shadowOf(returned).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(-2, nextStarted().getIntExtra("code", -9));
    }

    private static void click(Activity activity, int id) {
        // Finds the view by id and hands it to GameTestBase's view click.
        click(activity.findViewById(id));
    }

    @Test
    public void serviceButtonShowsContactEmailAndWorkHours() throws Exception {
        click(loginDialog(), R.id.iv_right);
        Dialog service = awaitShown(CustomerServiceDialog.class);
        // The email shown must equal the contact_email value the backend serves in its config.
        assertEquals(backend.config.get("contact_email"), text(service, R.id.tv_email_address));
        // The work hours are fixed text with full-width colons, compared exactly.
        assertEquals("08：00am-18：00pm", text(service, R.id.tv_work_time));
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() throws Exception {
        AccountLoginDialog login = loginDialog();
        // Each link opens a WebHandlerDialog titled with the matching string resource; the
        // agreement URL must end with /conditions.html, while the privacy URL only has to contain
        // /privacy.html, which allows text after it.
        click(login, R.id.text_user_agreement);
        WebHandlerDialog page = awaitShown(WebHandlerDialog.class);
        assertEquals(string(R.string.service_agreement), text(page, R.id.tv_dialog_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/conditions.html"));
        click(login, R.id.text_privacy);
        page = awaitShown(WebHandlerDialog.class);
        assertEquals(string(R.string.privacy_agreement), text(page, R.id.tv_dialog_title));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains("/privacy.html"));
    }
}
