/*
 * Checks the timed reminder that HaoGamesClient.timerTask raises. The test changes the server
 * config and the player's idenstatus, runs the task by hand after each change, and expects a
 * ReminderDialog only for an unidentified player with anti-addiction "10" and blackstatus 0. Both
 * helpers change server state and then wait until the client holds it, so each run sees the new
 * state. The dialog must then stay open on back and on the right button, and close only through
 * the left one.
 */
package com.brimerex.haogames.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.brimerex.haogames.sdk.GameTestBase;
import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.dialog.ReminderDialog;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.utils.Constants;

import org.junit.Test;

import java.security.Permission;

import backend.SdkBackend;

public class TrialOverReminderTest extends GameTestBase {

    /**
     * Example: loadConfig("10", 1) waits until releaseMode is true and the stored anti-addiction
     * flag is true.
     */
    private static void loadConfig(String antiaddiction, int blackstatus) throws Exception {
        backend.config.put("antiaddiction", antiaddiction);
        backend.config.put("blackstatus", blackstatus);
        AccountPayManager.loadHaoConfig();
        waitFor(() -> Constants.releaseMode == (blackstatus == 1)
                && PrefsStore.getInstance().getBoolean(Constants.antiAddictionKey) == "10".equals(antiaddiction));
    }

    private static void identified(SdkBackend.Account player, int idenstatus) throws Exception {
        // The server reports idenstatus from this shared account object, so the client must fetch
        // user info again before the next timer run can see the change.
        player.idenstatus = idenstatus;
        AccountPayManager.fetchUserInfo(null, false);
        waitFor(() -> UserProvider.getUser().idenstatus == idenstatus);
    }

    @Test
    public void unidentifiedPlayerGetsAReminderThatOnlyExitCloses() throws Exception {
        long now = System.currentTimeMillis();
        long due = HaoGamesClient.timerTask.scheduledExecutionTime();
        // The timer is armed at start-up: the time it reports must lie after now and at most
        // 3,600,000 ms (one hour) ahead.
        assertTrue(due > now && due <= now + 60 * 60 * 1000L);

        SdkBackend.Account player = loggedIn("trial" + System.nanoTime() + "@mail.example", "secret1");
        try {
            HaoGamesClient.timerTask.run();
            assertNull(shown(ReminderDialog.class));

            loadConfig("10", 1);
            HaoGamesClient.timerTask.run();
            assertNull(shown(ReminderDialog.class));

            loadConfig("10", 0);
            identified(player, 10);
            HaoGamesClient.timerTask.run();
            assertNull(shown(ReminderDialog.class));

            // Only this last run, with idenstatus 0, anti-addiction on and blackstatus 0, may
            // raise the reminder.
            identified(player, 0);
            HaoGamesClient.timerTask.run();
        } finally {
            // Puts the server back to anti-addiction off even when an assertion above fails.
            backend.config.put("antiaddiction", "0");
            backend.config.put("blackstatus", 0);
        }
        ReminderDialog reminder = shown(ReminderDialog.class);
        assertEquals(View.GONE, reminder.findViewById(R.id.iv_left).getVisibility());
        assertEquals(View.GONE, reminder.findViewById(R.id.iv_right).getVisibility());
        reminder.onBackPressed();
        click(reminder, R.id.btn_right);
        assertTrue(reminder.isShowing());

        // A one-element array lets the anonymous manager record the status. The -1 makes the final
        // assertion fail if checkExit never ran.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission allows every other check, including restoring the previous
        // manager. checkExit throws, so System.exit ends in an exception instead of stopping the
        // test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            click(reminder, R.id.btn_left);
            fail("Exit did not end the process");
        } catch (SecurityException expected) {
            // The stand-in for the process ending.
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }
}
