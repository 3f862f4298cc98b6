/*
 * Provides a process-wide key-value store backed by a private SharedPreferences file named "data",
 * with objects and lists saved as Gson JSON strings. The single instance is created lazily and
 * holds no preferences until init(Context) is called. Before that, every read returns null, false
 * or an empty list, and every write does nothing.
 */
package com.brimerex.haogames.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefsStore {

    public static PrefsStore instance;

    private SharedPreferences prefs;

    private PrefsStore() {

    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            // Locks on HaoGamesClient.class; the second null check stops two threads making their
            // first call at the same time from creating two instances.
            synchronized (HaoGamesClient.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        if (prefs != null) {
            // A missing key gives a null string, which Gson turns into null.
            return new Gson().fromJson(getString(key), clazz);
        }
        return null;
    }

    public String getString(String key) {
        if (prefs != null) {
            return prefs.getString(key, null);
        }
        return null;
    }

    public void init(Context context) {
        // Uses the application context, so the store keeps no activity reachable; calling init
        // again replaces prefs with the same file.
        prefs = context.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public void putObject(String key, Object data) {
        if (prefs != null) {
            // apply() updates the in-memory values at once and writes them to disk in the
            // background.
            prefs.edit().putString(key, new Gson().toJson(data)).apply();
        }
    }

    public void putString(String key, String data) {
        if (prefs != null) {
            prefs.edit().putString(key, data).apply();
        }
    }

    public void putBoolean(String key, boolean data) {
        if (prefs != null) {
            prefs.edit().putBoolean(key, data).apply();
        }
    }

    public <T> List<T> getList(String key, Class<T[]> clazz) {
        if (prefs != null) {
            // Lists are stored as JSON arrays. A missing key yields an empty ArrayList, and stored
            // items are returned in a new ArrayList that the caller can modify.
            final T[] items = new Gson().fromJson(getString(key), clazz);
            if (items == null) {
                return new ArrayList<>();
            } else {
                return new ArrayList<>(Arrays.asList(items));
            }
        } else {
            return new ArrayList<>();
        }
    }

    public boolean getBoolean(String key) {
        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    public void remove(String key) {
        if (prefs != null) {
            prefs.edit().remove(key).apply();
        }
    }
}
