/*
 * Drives payments the way the game script does, through HaoGamesActivity.payMent with an order in
 * JSON. The tests cover the login and email gates before the cashier, the PayPal, Google and
 * MyCard choices, and what each one sends to the backend and logs as an AppsFlyer event. They also
 * check TradeService's one-minute poll and the PayResultBean and payMentByType parsing. Because
 * the backend is shared, each check counts a path's requests before acting and reads the one after
 * that count.
 */
package com.brimerex.haogames.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.bean.PayResultBean;
import com.brimerex.haogames.sdk.bean.TradeBean;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.dialog.LoadingDialog;
import com.brimerex.haogames.sdk.dialog.PayCashierDialog;
import com.brimerex.haogames.sdk.dialog.SingleInputDialog;
import com.brimerex.haogames.sdk.dialog.WebHandlerDialog;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.service.TradeService;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import backend.SdkBackend;

public class PaymentTest extends GameTestBase {
    /**
     * The amount is in cents: 1999 is shown as "$ 19.99". notifyurl and extra hold URL-reserved
     * characters, so encoding can be checked.
     */
    private static final String ORDER = "{\"subject\":\"Gems\",\"amount\":\"1999\",\"goodsid\":\"gems_1\","
            + "\"notifyurl\":\"https://game.example/notify?a=1\",\"extra\":\"role=7&srv=2\"}";

    /**
     * googlePayReportsCancelThenPurchase narrows the backend's pay types. The backend outlives the
     * test, so the full list is put back after every test.
     */
    @After
    public void restorePayTypes() {
        backend.config.put("openpaytype", new ArrayList<>(Arrays.asList("paypal", "google", "mycard")));
    }

    /**
     * Waits for the cashier because payMent returns before the dialog is shown.
     */
    private static PayCashierDialog cashier(String order) throws Exception {
        HaoGamesActivity.payMent(order);
        return awaitShown(PayCashierDialog.class);
    }

    /** The first request to path after the first `before` ones. */
    private static SdkBackend.Request next(String path, int before) throws Exception {
        // Waits until more than `before` requests exist and returns the one at index `before`. For
        // example, with 3 earlier requests it returns the fourth.
        waitFor(() -> backend.requests(path).size() > before);
        return backend.requests(path).get(before);
    }

    private static void awaitEvent(String name) throws Exception {
        waitFor(() -> {
            // Events are read from AppsFlyerLib's log lines "logEvent <name> ". The trailing space
            // keeps a name from matching a longer name that starts with it.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppsFlyerLib.TAG)) {
                if (item.msg.startsWith("logEvent " + name + " ")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void paymentNeedsLoginThenEmailBeforeCashier() throws Exception {
        // Logs out first, since an earlier test may have left a user stored; without a user,
        // payMent shows a toast instead of the cashier.
        HaoGamesClient.getInstance().logout(null);
        HaoGamesActivity.payMent(ORDER);
        awaitToast(string(R.string.please_login));
        assertNull(shown(PayCashierDialog.class));

        String name = "nomail" + System.nanoTime();
        // An account with no email, so the SDK asks for one.
        backend.addAccount(name, null, ToastUtils.encryptPassword("secret1"));
        HaoGamesClient.getInstance().accountLogin(name, "secret1", null);
        // Logging in already shows an email prompt, which is dismissed so the one from payMent can
        // be told apart.
        awaitShown(SingleInputDialog.class).dismiss(); // the login's own binding prompt
        HaoGamesActivity.payMent(ORDER);
        SingleInputDialog binding = awaitShown(SingleInputDialog.class);
        assertNull(shown(PayCashierDialog.class));
        type(binding, R.id.et_input, name + "@mail.example");
        click(binding, R.id.bt_submit);
        awaitShown(PayCashierDialog.class);
        // The bound email is saved both on the backend and in the locally stored user.
        assertEquals(name + "@mail.example", backend.account(name).email);
        assertEquals(name + "@mail.example", UserProvider.getUser().email);
    }

    @Test
    public void payPalChoiceSendsTheOrderWithUrlsEncodedOnce() throws Exception {
        loggedIn(unique("pay"), "secret1");
        PayCashierDialog cashier = cashier(ORDER);
        assertEquals("Gems", text(cashier, R.id.text_goods_info));
        assertEquals("$ 19.99", text(cashier, R.id.text_amount));
        // Requests sent before the click, so next() returns the order this click sent.
        int sent = backend.requests("sdkpay/transactions").size();
        click(cashier, R.id.ll_paypal);
        Map<String, String> p = next("sdkpay/transactions", sent).params;
        assertEquals("1999", p.get("amount"));
        // PayPal orders carry paytype "50"; the trade number is 32 lowercase hex characters.
        assertEquals("50", p.get("paytype"));
        assertTrue(p.get("outtradeno").matches("[0-9a-f]{32}"));
        assertTrue(p.get("ipaddress").matches("[0-9.]+"));
        assertTrue(Long.parseLong(p.get("paytime")) > 0);
        // notifyurl arrives encoded exactly once, as does extra ("role=7&srv=2" becomes
        // "role%3D7%26srv%3D2").
        assertEquals(URLEncoder.encode("https://game.example/notify?a=1", "UTF-8"), p.get("notifyurl"));
        assertEquals("role%3D7%26srv%3D2", p.get("extra"));
        awaitEvent("checkout-paypal");
    }

    @Test
    public void paymentRefusesNonNumericAmountAndKeepsEncodedUrls() throws Exception {
        loggedIn(unique("pay"), "secret1");
        int sent = backend.requests("sdkpay/transactions").size();
        // An amount with a decimal point is refused with a toast and sends nothing, so `sent`
        // still points at the next order.
        click(cashier("{\"subject\":\"Gems\",\"amount\":\"19.99\"}"), R.id.ll_paypal);
        awaitToast(string(R.string.payment_amount_valid));
        String notify = "https%3A%2F%2Fgame.example%2Fnotify%3Fa%3D1";
        // Both values are already encoded here. They come through unchanged, which shows the SDK
        // does not encode them a second time.
        click(cashier("{\"amount\":\"500\",\"notifyurl\":\"" + notify + "\",\"extra\":\"role%3D7\"}"), R.id.ll_paypal);
        Map<String, String> p = next("sdkpay/transactions", sent).params;
        assertEquals("500", p.get("amount"));
        assertEquals(notify, p.get("notifyurl"));
        assertEquals("role%3D7", p.get("extra"));
    }

    @Test
    public void googlePayReportsCancelThenPurchase() throws Exception {
        // Narrows the pay types to Google and reloads the config; the wait ensures the reloaded
        // list is in place before the cashier reads it.
        backend.config.put("openpaytype", new ArrayList<>(Collections.singletonList("google")));
        AccountPayManager.loadHaoConfig();
        waitFor(() -> HaoGamesClient.getInstance().getConfig().openpaytype.size() == 1);
        loggedIn(unique("pay"), "secret1");
        PayCashierDialog cashier = cashier(ORDER);
        assertEquals(View.GONE, cashier.findViewById(R.id.ll_paypal_rootView).getVisibility());
        assertEquals(View.GONE, cashier.findViewById(R.id.ll_mycard_rootView).getVisibility());
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.ll_google_rootView).getVisibility());

        // With no pending purchase set, choosing Google ends as a cancel. That sends a fail notice
        // with paymentstatus 40 and leaves the trade at status 30.
        int failed = backend.requests("sdkpay/fail_notice").size();
        click(cashier, R.id.ll_googlepay);
        SdkBackend.Request fail = next("sdkpay/fail_notice", failed);
        assertEquals("40", fail.params.get("paymentstatus"));
        assertEquals(30, backend.trade(fail.params.get("tradeno")).get("status"));
        awaitEvent("payment-cancel");
        // The notice has no callback. Answered before the main looper shows its loading dialog,
        // the dialog closes all the same.
        AccountPayManager.notifyPaymentFailure(fail.params.get("tradeno"), 40);
        // Waits in real time for the second fail notice to reach the backend, without idling the
        // looper, so its answer is queued before the loading dialog's show is run.
        long end = System.currentTimeMillis() + 15000;
        while (backend.requests("sdkpay/fail_notice").size() == failed + 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // Advances the looper 500 ms at a time until no loading dialog shows, since the dialog may
        // close on a delay.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shown(LoadingDialog.class) == null;
        });

        // Arms BillingClient so the next purchase succeeds, with a token no earlier run used.
        BillingClient.setPendingPurchase("token" + System.nanoTime(), "GPA.1");
        int paid = backend.requests("sdkpay/google_pay_success").size();
        click(cashier(ORDER), R.id.ll_googlepay);
        SdkBackend.Request success = next("sdkpay/google_pay_success", paid);
        assertEquals("gems_1", success.params.get("productid"));
        // A Google success reports the product id from goodsid and moves the trade to status 10.
        assertEquals(10, backend.trade(success.params.get("tradeno")).get("status"));
        awaitEvent("payment-google-success"); // logged once the purchase is consumed
        awaitEvent("af_purchase");
    }

    @Test
    public void myCardPageReportsFailureAndSuccess() throws Exception {
        loggedIn(unique("pay"), "secret1");
        click(cashier(ORDER), R.id.ll_mycard);
        WebHandlerDialog web = awaitShown(WebHandlerDialog.class);
        WebView view = web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        // "/mycard/checkout?tradeno=" is 25 characters, so the trade number is the rest of the
        // URL. The trade was created with paytype 60.
        String tradeno = url.substring(url.indexOf("/mycard/checkout?tradeno=") + 25);
        assertEquals("60", backend.trade(tradeno).get("paytype"));

        WebViewClient client = shadowOf(view).getWebViewClient();
        String done = "zchdpay://payment={\"result\":\"%s\",\"tradeno\":\"" + tradeno + "\"}";
        assertTrue(client.shouldOverrideUrlLoading(view, String.format(done, "fail")));
        awaitToast(string(R.string.payment_result_error));
        // A failure only shows a toast and keeps the page open. A success (below) sends a notice,
        // sets the trade to status 10 and closes the dialog.
        assertTrue(web.isShowing());
        int sent = backend.requests("sdkpay/mycard_pay_success").size();
        client.shouldOverrideUrlLoading(view, String.format(done, "success"));
        awaitToast(string(R.string.payment_result_success));
        assertEquals(tradeno, next("sdkpay/mycard_pay_success", sent).params.get("tradeno"));
        assertEquals(10, backend.trade(tradeno).get("status"));
        assertFalse(web.isShowing());
    }

    private static TradeService startTradeService(TradeBean trade) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeService.class).putExtra("data", trade);
        TradeService service = Robolectric.buildService(TradeService.class, intent).create().startCommand(0, 1).get();
        // IntentService stops itself once onHandleIntent has posted the poll; clear that to see the poll's own stop.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Clears the shadow's selfStopped flag so the later isStoppedBySelf checks see only stops
        // made by the poll.
        ReflectionHelpers.setField(shadowOf(service), "selfStopped", false);
        return service;
    }

    @Test
    public void tradeServiceQueriesAMinuteLaterOrStops() throws Exception {
        // This trade gets an outtradeno; the second one started below has none.
        TradeBean trade = new TradeBean(null, "Gems", null, "70", 1999, null, null);
        trade.outtradeno = "out" + System.nanoTime();
        int queried = backend.requests("sdkpay/query").size();
        TradeService polling = startTradeService(trade);
        TradeService empty = startTradeService(new TradeBean(null, "Gems", null, "70", 1999, null, null));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At 59 seconds neither service has acted. At 60 seconds the service without outtradeno
        // stops itself, while the other stays running and queries the backend with its outtradeno.
        main.idleFor(Duration.ofSeconds(59));
        assertFalse(shadowOf(empty).isStoppedBySelf());
        main.idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(empty).isStoppedBySelf());
        assertFalse(shadowOf(polling).isStoppedBySelf());
        assertEquals(trade.outtradeno, next("sdkpay/query", queried).params.get("outtradeno"));
    }

    @Test
    public void payResultTextIsSplitIntoFields() {
        // The text is split at ';' into key={value} pairs, and the braces are dropped from each
        // value.
        assertEquals("PayResultBean{resultStatus='9000', result='paid', memo='done', tradeBean='null'}",
                new PayResultBean("resultStatus={9000};result={paid};memo={done}").toString());
    }

    @Test
    public void orderByTypeIsOnlyParsedAndLogged() {
        // The order JSON is turned into a map and logged under "map1============", with the type
        // logged under "type1====".
        HaoGamesActivity.payMentByType("{\"amount\":\"1999\"}", 2);
        assertEquals("2", ShadowLog.getLogsForTag("type1====").get(0).msg);
        assertEquals("{amount=1999}", ShadowLog.getLogsForTag("map1============").get(0).msg);
    }
}
