/*
 * Wraps one private SharedPreferences file. Each put opens an editor and calls apply, which
 * updates memory at once and writes to disk in the background. get exposes the underlying object
 * for types and batches the helpers do not cover.
 */
package com.dalvanor.thenandnow;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHandler { // storing and loading app data
    private final SharedPreferences prefs;

    public PreferencesHandler(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences get() {
        return prefs;
    }

    public int getInt(String key, int dv) {
        return prefs.getInt(key, dv);
    }

    public String getString(String key, String dv) {
        return prefs.getString(key, dv);
    }

    public void put(String key, String val) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(key, val);
        ed.apply();
    }

    public void put(String key, int val) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(key, val);
        ed.apply();
    }

    public void put(String key, boolean val) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(key, val);
        ed.apply();
    }
}
