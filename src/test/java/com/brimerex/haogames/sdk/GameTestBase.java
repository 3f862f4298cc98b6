/*
 * Runs the game's SDK inside Robolectric tests. Each test launches AppActivity against one
 * SdkBackend that lives for the whole run, so accounts and requests from earlier tests stay there;
 * the helpers pick their targets by unique emails, parameter values or counts. Requests answer on
 * other threads and post to the paused main looper, so tests wait with waitFor, which runs posted
 * work until a condition holds. The other helpers read what reached the game script (bridge log),
 * dialogs, toasts and backend requests, and drive dialogs by view id.
 */
package com.brimerex.haogames.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.SdkBackend;

/**
 * Starts the game as it starts: the backend stand-in (once per run) and AppActivity launched, so
 * each test begins at the script's calls. Requests run on their own threads and post their results
 * to the paused main looper: tests wait with {@link #waitFor}, which idles it until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Static so every test instance shares it. Its accounts and recorded requests pile up over the
     * run, which is why unique() and awaitRequest exist.
     */
    protected static SdkBackend backend;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void launchGame() throws Exception {
        // Only the first launch starts the backend; later tests reuse it.
        if (backend == null) {
            backend = SdkBackend.start();
        }
        Constants.releaseMode = false;
        // setup() takes the activity through create, start and resume, so the SDK's start-up
        // requests are already sent here.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // The start's config request is answered before a test goes on.
        waitFor(() -> HaoGamesClient.getInstance().getConfig().contact_email != null);
    }

    @After
    public void closeGame() {
        // Takes the activity through the rest of its lifecycle. The idle afterwards runs what
        // destroy posted, so it does not run inside the next test.
        controller.pause().stop().destroy();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after 15 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time because answers come from real threads, not from the
        // looper's clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            // A null result counts as false.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Gives the request threads time to post before the looper is idled again.
            Thread.sleep(10);
        }
    }

    /** What reached the script through the bridge, in order. */
    protected static List<String> scriptCalls() {
        List<String> calls = new ArrayList<>();
        // Relies on each bridge call being logged under the bridge's TAG; the log message is the
        // call as the script got it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Waits for the script to receive a call starting with the prefix and returns it. */
    protected static String awaitScript(final String prefix) throws Exception {
        final String[] found = new String[1];
        waitFor(() -> {
            // The scan keeps the last match, so the latest call with the prefix is returned.
            for (String call : scriptCalls()) {
                if (call.startsWith(prefix)) {
                    found[0] = call;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The latest dialog of this type that is showing, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end so the most recently shown dialog wins. isShowing skips dialogs
        // that have been dismissed but are still in the shown list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    protected static <T extends Dialog> T awaitShown(final Class<T> type) throws Exception {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    protected static void awaitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String string(int resId, Object... args) {
        return RuntimeEnvironment.getApplication().getString(resId, args);
    }

    /** An email no other test uses. */
    protected static String unique(String name) {
        return name + System.nanoTime() + "@mail.example";
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The answered request to path whose param key holds value (other tests' requests may be pending). */
    protected static SdkBackend.Request awaitRequest(String path, String key, String value) throws Exception {
        final SdkBackend.Request[] found = new SdkBackend.Request[1];
        waitFor(() -> {
            // Keeps the last matching request, and only requests the backend has recorded, so a
            // match is one that reached it.
            for (SdkBackend.Request r : backend.requests(path)) {
                if (value.equals(r.params.get(key))) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        // Idling right after the click runs the handlers the click posted.
        idle();
    }

    protected static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** An account on the server, logged in through the SDK, with its user info stored. */
    protected static SdkBackend.Account loggedIn(String email, String password) throws Exception {
        // The account's name and email are both the email. Its password is stored already passed
        // through ToastUtils.encryptPassword, while accountLogin below gets the plain password.
        SdkBackend.Account account = backend.addAccount(email, email, ToastUtils.encryptPassword(password));
        HaoGamesClient.getInstance().accountLogin(email, password, null);
        // Waits for this account's openid rather than for any user, since a user from an earlier
        // login may still be stored.
        waitFor(() -> UserProvider.getUser() != null && account.openid.equals(UserProvider.getUser().openid));
        return account;
    }
}
