/*
 * Covers SDK start-up and the account life cycle reached through AppActivity and the static
 * HaoGamesActivity entry points, checked against the SdkBackend fake's recorded requests and
 * AppsFlyer log lines. relaunch tears down the current AppActivity and sets up a new one through
 * the shared controller, which re-runs start-up reporting. recordAccountEvents appends the
 * expired, kicked and forbidden callbacks to accountEvents in arrival order, so tests can compare
 * the sequence as a list. The floating-menu test sends raw touch events and advances the main
 * looper in step with wall-clock time, because its press and slide checks depend on real elapsed
 * milliseconds. Backend config values a test changes are put back in finally blocks, since the
 * backend is shared across tests.
 */
package com.brimerex.haogames.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.bean.TokenBean;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.callback.OnAccountCallback;
import com.brimerex.haogames.sdk.core.HaoConfig;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.PrefsStore;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.dialog.AccountInfoDialog;
import com.brimerex.haogames.sdk.dialog.ModifyEmailDialog;
import com.brimerex.haogames.sdk.dialog.ModifyPasswordDialog;
import com.brimerex.haogames.sdk.dialog.ReminderDialog;
import com.brimerex.haogames.sdk.dialog.SingleReminderDialog;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.FloatMenuManager;
import com.brimerex.haogames.sdk.utils.ToastUtils;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.core.Twitter;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import backend.SdkBackend;

public class StartAndAccountEventsTest extends GameTestBase {
    /**
     * Filled only by the callback from recordAccountEvents; JUnit creates a new instance per test,
     * so it starts empty each time.
     */
    private final List<String> accountEvents = new ArrayList<>();

    private void relaunch() {
        // Pausing, stopping and destroying runs the old activity's teardown before setup creates,
        // starts and resumes a new AppActivity; controller and activity are both reassigned, so
        // later helpers act on the new one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    private void recordAccountEvents() {
        // Registers on the HaoGamesClient singleton; each callback records one word, so the order
        // of events can be compared as a list.
        HaoGamesClient.getInstance().registerAccountCallback(new OnAccountCallback() {
            @Override
            public void onExpired() {
                accountEvents.add("expired");
            }

            @Override
            public void onKicked() {
                accountEvents.add("kicked");
            }

            @Override
            public void onForbidden() {
                accountEvents.add("forbidden");
            }
        });
    }

    /**
     * True when any line under the tag starts with the text; the prefix match lets callers ignore
     * trailing parameters.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only record_create requests whose androidid header is this test's fresh id, so earlier
     * launches don't count; sorting makes the check independent of arrival order, e.g.
     * ["ANIMATE","ACTIVATE"] becomes ["ACTIVATE","ANIMATE"].
     */
    private static List<String> recordTypes(String androidId) {
        List<String> types = new ArrayList<>();
        for (SdkBackend.Request r : backend.requests("sdkvislog/record_create")) {
            if (androidId.equals(r.headers.get("androidid"))) {
                types.add(r.params.get("type"));
            }
        }
        Collections.sort(types);
        return types;
    }

    /** Idles the main looper with its clock kept in step with real time, as a device's frames run. */
    private static void runFramesUntil(Callable<Boolean> condition) throws Exception {
        // Each pass idles the looper for the real milliseconds since the last pass, so posted
        // frames see the same elapsed time as System.currentTimeMillis; the 15-second deadline
        // turns a stuck condition into an assertion error.
        long last = System.currentTimeMillis();
        long end = last + 15000;
        while (!condition.call()) {
            Thread.sleep(1);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (now > end) {
                throw new AssertionError("condition not reached");
            }
        }
    }

    private static void touch(View view, int action, float x) {
        // Down and event times are 0, y is fixed at 10 and there is no meta state; the event is
        // recycled after dispatch and the looper idled, so posted work runs before the next event.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void tap(View menu) {
        // Down and up at the same x with no wait between them, well under the 300 ms a drag needs.
        touch(menu, MotionEvent.ACTION_DOWN, 10);
        touch(menu, MotionEvent.ACTION_UP, 10);
    }

    private View menuAfterLogin(String email) throws Exception {
        // Logs in with stored credentials, calls Login so the script receives loginReult, then
        // waits until FloatMenuManager holds a visible menu view and returns it.
        loggedIn(email, "secret1");
        HaoGamesActivity.Login();
        awaitScript("SDKmanger.loginReult(");
        waitFor(() -> FloatMenuManager.getInstance().getMenuView() != null
                && FloatMenuManager.getInstance().getMenuView().getVisibility() == View.VISIBLE);
        return FloatMenuManager.getInstance().getMenuView();
    }

    @Test
    public void startRegistersTheSdkAndReportsActivationThenLaunch() throws Exception {
        HaoConfig config = HaoGamesClient.getInstance().getConfig();
        assertNull(config.channel);
        assertEquals("http://api-test.example/", Constants.apiBaseUrl);
        assertSame(activity, HaoGamesClient.getInstance().getTopActivity());
        assertNotNull(config.deviceId);
        assertEquals("support@game-service.example", config.contact_email);
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(logged(AppsFlyerLib.TAG, "start "));
        assertNotNull(Twitter.getInstance().getAuthConfig());
        assertNotNull(HaoGamesClient.getInstance().getAccountCallback());
        // initialKey is set after the first start; clearing it and setting a new Android id makes
        // the next launch look like a first one.
        assertTrue(PrefsStore.getInstance().getBoolean(Constants.initialKey));

        String androidId = "aid" + System.nanoTime();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PrefsStore.getInstance().remove(Constants.initialKey);
        // Two launches with this id must yield exactly two records, one ACTIVATE and one ANIMATE;
        // the sorting in recordTypes hides which launch sent which.
        relaunch();
        relaunch();
        assertEquals(androidId, HaoGamesClient.getInstance().getConfig().androidId);
        waitFor(() -> recordTypes(androidId).size() == 2);
        assertEquals(List.of("ACTIVATE", "ANIMATE"), recordTypes(androidId));
        // The oaid header carries the deviceId held in config.
        assertEquals(HaoGamesClient.getInstance().getConfig().deviceId, backend.last("sdkvislog/record_create").headers.get("oaid"));

        // A device without the identifier service reports its launch with an empty id.
        MdidSdkHelper.setSupported(false);
        // The finally restores support, so later tests get a device id even if relaunch throws.
        try {
            relaunch();
        } finally {
            MdidSdkHelper.setSupported(true);
        }
        waitFor(() -> recordTypes(androidId).size() == 3);
        assertEquals("", HaoGamesClient.getInstance().getConfig().deviceId);
    }

    @Test
    public void serverConfigIsMergedOverLocalIds() throws Exception {
        // New server values are loaded with loadHaoConfig and awaited through gameid because the
        // load is asynchronous; the finally puts back "1", "0" and "USD" for other tests.
        backend.config.put("gameid", "7");
        backend.config.put("antiaddiction", "10");
        backend.config.put("currency", "TWD");
        try {
            AccountPayManager.loadHaoConfig();
            waitFor(() -> "7".equals(HaoGamesClient.getInstance().getConfig().gameid));
        } finally {
            backend.config.put("gameid", "1");
            backend.config.put("antiaddiction", "0");
            backend.config.put("currency", "USD");
        }
        HaoConfig config = HaoGamesClient.getInstance().getConfig();
        assertEquals("10", config.antiaddiction);
        assertEquals("TWD", config.currency);
        // After the load the anti-addiction flag is set in PrefsStore, while client id, secret and
        // device id keep their local values.
        assertTrue(PrefsStore.getInstance().getBoolean(Constants.antiAddictionKey));
        assertEquals("YOUR_CLIENT_ID", config.clientId);
        assertEquals("YOUR_CLIENT_SECRET", config.clientSecret);
        assertNotNull(config.deviceId);
    }

    @Test
    public void requestsAreSignedOverSortedFieldsWithTheClientSecret() throws Exception {
        loggedIn(unique("sign"), "secret1");
        for (String path : new String[]{"sdkclient/haiwai_config", "guser/login_v0320", "guser/info"}) {
            SdkBackend.Request request = backend.last(path);
            // The expected sign is rebuilt per path: request params plus the clientid, timestamp
            // and openid headers when present, sorted by key in the TreeMap and joined as k=v with
            // "&"; e.g. params {b=2,a=1} and clientid=c give "a=1&b=2&clientid=c" before the
            // secret is appended.
            Map<String, String> signed = new TreeMap<>(request.params);
            for (String header : new String[]{"clientid", "timestamp", "openid"}) {
                if (request.headers.get(header) != null) {
                    signed.put(header, request.headers.get(header));
                }
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
            // The client secret is appended with no separator; %032x restores the leading zeros
            // BigInteger drops, giving 32 lowercase hex digits.
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "YOUR_CLIENT_SECRET").getBytes("UTF-8"));
            assertEquals(path, String.format("%032x", new BigInteger(1, md5)), request.headers.get("sign"));
        }
        // guser/info is sent after login, so it carries openid and exercises the loop's openid
        // branch.
        assertNotNull(backend.last("guser/info").headers.get("openid"));
    }

    @Test
    public void expiredStoredTokenLogsOutWithoutAsking() throws Exception {
        recordAccountEvents();
        loggedIn(unique("expired"), "secret1");
        TokenBean token = PrefsStore.getInstance().getObject(Constants.tokenKey, TokenBean.class);
        // expires_in is set one second in the past as an epoch-millisecond time; Login must then
        // catch expiry locally: overdue toast, one "expired" event, no user, and no guser/info
        // call.
        token.expires_in = System.currentTimeMillis() - 1000;
        PrefsStore.getInstance().putObject(Constants.tokenKey, token);
        int infoRequests = backend.requests("guser/info").size();

        HaoGamesActivity.Login();
        awaitToast(string(R.string.account_login_overdue));
        assertEquals(List.of("expired"), accountEvents);
        assertNull(UserProvider.getUser());
        assertEquals(infoRequests, backend.requests("guser/info").size());
    }

    @Test
    public void serverAccountCodesEndTheSessionAndForbiddenRefusesLaterRequests() throws Exception {
        recordAccountEvents();
        loggedIn(unique("expired"), "secret1");
        // failNext makes the next guser/info reply fail with this code and message; each code ends
        // the session with its own toast and callback, and for this one the server message also
        // appears in a SingleReminderDialog.
        backend.failNext("guser/info", 30010013, "Login expired");
        HaoGamesActivity.Login();
        awaitToast(string(R.string.account_login_overdue));
        assertEquals("Login expired", text(awaitShown(SingleReminderDialog.class), R.id.text_content));
        assertNull(UserProvider.getUser());

        loggedIn(unique("kicked"), "secret1");
        backend.failNext("guser/info", 30010012, "Logged in elsewhere");
        HaoGamesActivity.Login();
        awaitToast(string(R.string.account_login_another_device));
        assertNull(UserProvider.getUser());

        loggedIn(unique("forbidden"), "secret1");
        backend.failNext("guser/info", 40200003, "Disabled");
        HaoGamesActivity.Login();
        awaitToast(string(R.string.account_disabled));
        assertEquals(List.of("expired", "kicked", "forbidden"), accountEvents);
        assertNull(UserProvider.getUser());
        assertTrue(Constants.releaseMode);

        // After the forbidden code, creating a role sends no record_create while loadHaoConfig
        // still reaches haiwai_config; waiting for that config request gives the role report time
        // to have been sent had it been allowed.
        int records = backend.requests("sdkvislog/record_create").size();
        int configs = backend.requests("sdkclient/haiwai_config").size();
        HaoGamesActivity.CreatorGameRole("refused");
        AccountPayManager.loadHaoConfig();
        waitFor(() -> backend.requests("sdkclient/haiwai_config").size() > configs);
        assertEquals(records, backend.requests("sdkvislog/record_create").size());
    }

    @Test
    public void roleReportSendsDistrictAndRoleFields() throws Exception {
        String roleId = "role" + System.nanoTime();
        // The arguments map to roleid, rolename, districtid, districtname and rolelevel, with the
        // level sent as text and also logged in the Role-Upgrade event.
        HaoGamesActivity.RoleReport(roleId, "Hero", "s7", "Server 7", 12);
        SdkBackend.Request report = awaitRequest("sdkvislog/role_upgrade", "roleid", roleId);
        assertEquals("Hero", report.params.get("rolename"));
        assertEquals("s7", report.params.get("districtid"));
        assertEquals("Server 7", report.params.get("districtname"));
        assertEquals("12", report.params.get("rolelevel"));
        assertTrue(logged(AppsFlyerLib.TAG, "logEvent Role-Upgrade {roleLevel=12}"));
    }

    @Test
    public void roleCreationRecordsAndLogsTheEvent() throws Exception {
        // Counts CREATE_ROLE records before the call, so the wait passes only on a new one,
        // whatever earlier tests left in the shared backend.
        int created = 0;
        for (Map<String, String> r : backend.records()) {
            created += "CREATE_ROLE".equals(r.get("type")) ? 1 : 0;
        }
        final int before = created;
        HaoGamesActivity.CreatorGameRole("Knight");
        waitFor(() -> {
            int now = 0;
            for (Map<String, String> r : backend.records()) {
                now += "CREATE_ROLE".equals(r.get("type")) ? 1 : 0;
            }
            return now > before;
        });
        // The event carries the name passed to CreatorGameRole as roleId.
        assertTrue(logged(AppsFlyerLib.TAG, "logEvent Role-Create {roleId=Knight}"));
    }

    @Test
    public void floatingMenuOpensAccountInfoDocksTucksAndGoesWithItsActivity() throws Exception {
        View menu = menuAfterLogin(unique("menu"));
        // The menu is built on the game activity's context; a tap opens AccountInfoDialog, which
        // is closed with its confirm button before the drag.
        assertSame(activity, menu.getContext());
        tap(menu);
        click(awaitShown(AccountInfoDialog.class), R.id.btn_confirm);

        // Moving the pointer from x=10 by screenWidth/2 - startX puts the menu near mid-screen; it
        // must dock at screenWidth - menuWidth, e.g. width 1080 and menu 100 give 980.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int menuWidth = menu.getWidth();
        int startX = FloatMenuManager.getInstance().getLayoutParams().x;
        final int docked = screenWidth - menuWidth;
        touch(menu, MotionEvent.ACTION_DOWN, 10);
        touch(menu, MotionEvent.ACTION_MOVE, 10 + screenWidth / 2 - startX);
        final long pressed = System.currentTimeMillis();
        // A release counts as a drag only after the press has lasted 300 ms.
        waitFor(() -> System.currentTimeMillis() - pressed > 300);
        touch(menu, MotionEvent.ACTION_UP, 10 + screenWidth / 2 - startX);
        final long released = System.currentTimeMillis();
        // Released mid-screen, no frame reaches the edge before the slide's 350 ms: the final one
        // snaps the menu there.
        runFramesUntil(() -> System.currentTimeMillis() - released > 300);
        // The 60 ms sleep takes real time past the 350 ms slide, so the single 16 ms frame after
        // it sets x exactly to the edge.
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertEquals(docked, FloatMenuManager.getInstance().getLayoutParams().x);
        // A further second of idle tucks the menu partly off screen: x ends past the docked
        // position but below screenWidth, so part stays visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int tucked = FloatMenuManager.getInstance().getLayoutParams().x;
        assertTrue(tucked > docked && tucked < screenWidth);

        // After clearCount, a tap shows the please_login toast instead of the info dialog.
        HaoGamesActivity.clearCount();
        tap(menu);
        awaitToast(string(R.string.please_login));

        // The relaunch removes the menu from the old window at once; after a second of idle a new
        // menu is attached with the new activity's context.
        relaunch();
        assertNull(FloatMenuManager.getInstance().getMenuView());
        assertFalse(menu.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(activity, FloatMenuManager.getInstance().getMenuView().getContext());
    }

    @Test
    public void accountInfoShowsTheAccountAndChangesPasswordAndEmail() throws Exception {
        String email = unique("info");
        tap(menuAfterLogin(email));
        AccountInfoDialog info = awaitShown(AccountInfoDialog.class);
        // Waits because the account line fills in after the account info arrives; the email and
        // hours come from the backend config.
        waitFor(() -> text(info, R.id.tv_account).equals(string(R.string.hao_account, email)));
        assertEquals(string(R.string.email_address, "support@game-service.example"), text(info, R.id.tv_email_address));
        assertEquals(string(R.string.work_time, "08：00am-18：00pm"), text(info, R.id.tv_work_time));

        click(info, R.id.tv_change_password);
        ModifyPasswordDialog password = awaitShown(ModifyPasswordDialog.class);
        // Both fields must match; the backend must then store encryptPassword("secret2") for the
        // account.
        type(password, R.id.et_pwd_first, "secret2");
        type(password, R.id.et_pwd_second, "secret2");
        click(password, R.id.btn_confirm);
        awaitToast(string(R.string.modify_password_success_tips));
        assertEquals(ToastUtils.encryptPassword("secret2"), backend.account(email).password);

        String newEmail = unique("renamed");
        // Changing the email needs the new password; success calls SDKmanger.changeCount(),
        // renames the backend account, leaves only the new email among saved visitors, closes the
        // info dialog and clears the user.
        click(info, R.id.tv_change_email);
        ModifyEmailDialog change = awaitShown(ModifyEmailDialog.class);
        type(change, R.id.et_password, "secret2");
        type(change, R.id.et_email, newEmail);
        click(change, R.id.btn_confirm);
        awaitScript("SDKmanger.changeCount()");
        assertEquals(newEmail, backend.account(newEmail).email);
        List<String> saved = new ArrayList<>();
        for (VisitorBean visitor : VisitorProvider.getVisitors()) {
            saved.add(visitor.account);
        }
        assertEquals(List.of(newEmail), saved);
        assertFalse(info.isShowing());
        assertNull(UserProvider.getUser());
    }

    @Test
    public void scriptMenuAndTrialEntriesOnlyLog() throws Exception {
        // Both entry points only log the current activity under the app6 and app5 tags and show no
        // ReminderDialog.
        HaoGamesActivity.showHaoMenu();
        HaoGamesActivity.ShowTrialOverDialog();
        idle();
        assertTrue(logged("HaoGamesActivity.app6", String.valueOf(activity)));
        assertTrue(logged("HaoGamesActivity.app5", String.valueOf(activity)));
        assertNull(shown(ReminderDialog.class));
    }
}
