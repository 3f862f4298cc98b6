/*
 * Connects a Cocos2d-x JavaScript game to the HaoGames SDK. Static methods called from script post
 * their SDK calls to the UI thread of the shared `app` activity. SDK results go back to script as
 * calls on `SDKmanger`, run on the GL thread through Cocos2dxJavascriptJavaBridge.evalString. The
 * activity instance itself passes its intent to HaoGamesClient.handleIntent in onCreate, with
 * itself as the handler. onHaoActivityResult then forwards payment results to script and finishes
 * the activity. Account changes reach script only once registerAccountCallback has run.
 */
package com.brimerex.ghzg.haogames;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brimerex.haogames.sdk.callback.OnAccountCallback;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.HaoGamesHandler;

import java.util.HashMap;
import java.util.Map;

import static org.cocos2dx.javascript.AppActivity.app;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HaoGamesActivity extends Activity implements HaoGamesHandler {
    /**
     * Turns SDK text into a JavaScript literal for evalString. Null gives null. Text that parses
     * as a JSON object, array, number or boolean is inserted as is. A JSON string, or text that
     * does not parse, is quoted.
     */
    private static String toScriptValue(String text) {
        if (text == null) {
            return "null";
        }
        try {
            // nextValue reads only the first value. A bare word such as abc comes back as the
            // String abc and leaves as "abc".
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            // Objects, arrays, numbers and booleans print as JSON text, so {"a":1} stays {"a":1},
            // and 42 stays 42.
            return String.valueOf(value);
        } catch (JSONException e) {
            return JSONObject.quote(text);
        }
    }

    public static void ShowTrialOverDialog(){
        // The SDK is called on the main thread no matter which thread calls this method.
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HaoGamesActivity.app5",String.valueOf(app));
            }
        });
    }
    public static void Login(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HaoGamesActivity.app2",String.valueOf(app));

                // login needs an Activity, so the shared `app` is passed. Only success is reported
                // back to script.
                HaoGamesClient.getInstance().login(app, new OnActionCallback()
                {
                    @Override
                    public void onSuccess(final String result)
                    {
                        Log.d(String.valueOf(this), "登录成功onSuccess() returned: " + result);


                        // Script code must run on the Cocos GL thread, not on the UI thread where
                        // this callback arrives.
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // With toScriptValue, a JSON result reaches loginReult as an
                                // object, and plain text reaches it as a quoted string.
                                Cocos2dxJavascriptJavaBridge.evalString("SDKmanger.loginReult("+toScriptValue(result)+")");
                            }
                        });
                        // 登录成功处理

                    }

                });
            }
        });
    }
/**
 * Logs the account out. After a successful logout it tells script through SDKmanger.changeCount(),
 * the same notice registerAccountCallback sends on an account change.
 */
public static void changeCount(){
    app.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            HaoGamesClient.getInstance().logout(null);
            HaoGamesClient.getInstance().logout(new OnActionCallback() {
                @Override
                public void onSuccess(String result) {
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("SDKmanger.changeCount()");
                        }
                    });
                }
            });
        }
    });
}

    /**
     * Logs out the same way as changeCount, but sends nothing to script.
     */
    public static void clearCount(){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HaoGamesClient.getInstance().logout(null);
                HaoGamesClient.getInstance().logout(new OnActionCallback() {
                    @Override
                    public void onSuccess(String result) {

                    }
                });

            }
        });
    }
    /**
     * Forwards the role details to the SDK unchanged, on the UI thread.
     */
    public static void RoleReport(final String roleId, final String roleName, final String serverId, final String serverName, final int level){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HaoGamesActivity.app4",String.valueOf(app));
                HaoGamesClient.getInstance().roleReport(roleId,roleName, serverId, serverName, level);
            }
        });
    }
    public static void CreatorGameRole(final String roleName){
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HaoGamesActivity.app3",String.valueOf(app));
                HaoGamesClient.getInstance().createGameRole(roleName);
            }
        });
    }
    /**
     * The JSON is parsed on the caller's thread before the post. Malformed JSON makes Gson throw
     * here, so no payment starts. A null string gives a null map.
     */
    public static void payMent(final String payInfoJson ) throws JSONException {
        Log.d("str====",String.valueOf(payInfoJson));
        final Gson gson=new Gson();
        final Map<String,String> map=gson.fromJson(payInfoJson,new HashMap<String,String>().getClass());
        Log.d("map============",String.valueOf(map));

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    Log.d("HaoGamesActivity.app7",String.valueOf(app));
                    HaoGamesClient.getInstance().payment(app, map);

            }
        });
    }
    public static void payMentByType(String payInfoJson,int type){
        Log.d("order1====",payInfoJson);
        Log.d("type1====",String.valueOf(type));

        Gson gson=new Gson();
        Map<String,String> map=gson.fromJson(payInfoJson,new HashMap<String,String>().getClass());
        Log.d("map1============",String.valueOf(map));
    }
    public static void showHaoMenu() {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HaoGamesActivity.app6",String.valueOf(app));
            }
        });

    }
    /**
     * Runs on the caller's thread, not posted. Only onChange does anything beyond super: it logs
     * out and, on success, sends SDKmanger.changeCount() to script.
     */
    public static void registerAccountCallback() {
            HaoGamesClient.getInstance().registerAccountCallback(new OnAccountCallback()
            {
                @Override
                public void onChange()
                {
                    super.onChange();
                    HaoGamesClient.getInstance().logout(null);
                    HaoGamesClient.getInstance().logout(new OnActionCallback() {
                        @Override
                        public void onSuccess(String result) {
                            app.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("SDKmanger.changeCount()");
                                }
                            });
                        }
                    });
                }

                @Override
                public void onExpired()
                {
                    super.onExpired();

                }

                @Override
                public void onLogin()
                {
                    super.onLogin();

                }

                @Override
                public void onLogout()
                {
                    super.onLogout();

                }

                @Override
                public void onRegister()
                {
                    super.onRegister();

                }
            });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HaoGamesActivity.app1",String.valueOf(app));

        // Passes the launch intent to the SDK with this activity as the handler. The result comes
        // back through onHaoActivityResult.
        HaoGamesClient.getInstance().handleIntent(this, getIntent());


    }



    //回调函数//code 0 授权登录成功 code 1 充值
    public void onHaoActivityResult(int code, final int actionType, final String response)
    {
        Log.d("HaoGamesActivity.app11_",String.valueOf(code));

        Log.d("HaoGamesActivity.app12_",String.valueOf(actionType));
        Log.d("HaoGamesActivity.app13_",String.valueOf(response));


        // Action type 0 only shows a toast, when the authorization succeeded (code 0; a failed one
        // reports -1). Action type 1 is forwarded to script with the response quoted by
        // toScriptValue.
        if (actionType == 0 && code == 0){
            Toast.makeText(HaoGamesActivity.this, "授权登录成功", Toast.LENGTH_SHORT).show();

        }else if (actionType==1){

            // code and actionType go in as numbers, and the response goes through toScriptValue.
            // For example, code 0, type 1 and {"id":"x"} give SDKmanger.payReult(0,1,{"id":"x"}).
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("SDKmanger.payReult(" + code + "," + actionType + "," + toScriptValue(response) + ")");
                }
            });
        }
        // Finishes for any action type, including types neither branch handles.
        this.finish();
    }


}
