// Stand-in for the Facebook SDK's Graph API request (not rebuilt): a "me" request answers with the token's user id, plus the asked name and email a test recorded with setUserProfile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    // The Graph's side: name and email per user id.
    private static final Map<String, String[]> profiles = new HashMap<>();

    /** Test hook: the name and email the Graph holds for a user id. */
    public static synchronized void setUserProfile(String userId, String name, String email) {
        profiles.put(userId, new String[]{name, email});
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookException("An active access token must be used to query information about the current user."));
        }
        String fields = parameters.getString("fields");
        List<String> asked = fields == null ? null : Arrays.asList(fields.split(","));
        String[] profile;
        synchronized (GraphRequest.class) {
            profile = profiles.get(accessToken.getUserId());
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            if (profile != null && (asked == null || asked.contains("name")) && profile[0] != null) {
                me.put("name", profile[0]);
            }
            if (profile != null && (asked == null || asked.contains("email")) && profile[1] != null) {
                me.put("email", profile[1]);
            }
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
