/*
 * Runs the game once under Robolectric with native graphics, so drawing yields real pixels. First
 * the backend starts and redirects the JVM's HTTP proxy. Then the activity is set up and Login()
 * is called. The paused main looper is then pumped until the login dialog shows and the config
 * request has arrived, or until 10 s pass. The logs print before the dialog check, and the backend
 * stops in finally so the proxy properties are cleared.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.dialog.AccountLoginDialog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import backend.SdkBackend;

/**
 * The start command (not part of the test run): mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the backend stand-in, launches AppActivity, makes the script's first call, Login(), prints the
 * SDK's and the script bridge's log lines and writes the screen it leaves to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // This must run first: start() sets http.proxyHost and http.proxyPort, so requests made
        // during activity setup already reach it.
        SdkBackend backend = SdkBackend.start();
        try {
            // setup() takes the activity through create, start and resume, as a launch would.
            Robolectric.buildActivity(AppActivity.class).setup();
            HaoGamesActivity.Login();

            // Requests run on their own threads and post their results to the paused main looper.
            Dialog login = null;
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                login = loginDialog();
                // The loop stops early only when both conditions hold. After 10,000 ms it ends
                // with whatever loginDialog last returned, possibly null.
                if (login != null && backend.last("sdkclient/haiwai_config") != null) {
                    break;
                }
                // The 50 ms pause gives the request threads time to post their results between
                // pumps.
                Thread.sleep(50);
            }
            // Results still in flight get 300 ms to post and are then run, so the printed logs and
            // the screen include them.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals("HAO Log") || item.tag.startsWith("HaoGamesActivity") || item.tag.equals(Cocos2dxJavascriptJavaBridge.TAG)) {
                    System.out.println(item.tag + ": " + item.msg);
                }
            }
            // The check comes only after printing, so the logs of a failed start are still shown.
            if (login == null) {
                throw new AssertionError("the login dialog did not show");
            }

            View decor = login.getWindow().getDecorView();
            // A window that was never laid out has zero size, and Bitmap.createBitmap rejects a
            // zero width or height. Measuring with AT_MOST 1080 by 1920 lets the window take its
            // wrapped size within those bounds.
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory. Under Maven that is the module
            // folder, whose target folder exists after the build.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen (login dialog) written to " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    private static Dialog loginDialog() {
        // ShadowDialog still lists dialogs after they are dismissed, hence the isShowing check.
        // The first AccountLoginDialog that is still showing is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AccountLoginDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
