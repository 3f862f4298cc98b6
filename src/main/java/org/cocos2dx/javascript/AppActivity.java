package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.core.HaoGamesClient;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: registers the SDK and keeps itself in app for the script bridge.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // true picks the debug endpoints.
        HaoGamesClient.register(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", true);
        HaoGamesActivity.registerAccountCallback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes the sign-in and PayPal results.
        HaoGamesClient.getInstance().handleIntent(requestCode, resultCode, data);
    }
}
