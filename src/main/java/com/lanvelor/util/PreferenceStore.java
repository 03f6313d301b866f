/*
 * Thin wrapper over the private "app_settings" preferences file; every instance, on any context,
 * reads and writes that same file.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings in one preferences file (e.g. the favourite folder list "vod_fav_kinds").
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        prefs.edit().putString(key, value).apply();
    }
}
