/*
 * Singleton store of string sets kept under caller-chosen keys in one private SharedPreferences
 * file named by prefsName. init must supply a Context before any call, as every method opens the
 * preferences through it; writes use commit, so they finish before returning and report whether
 * they were saved.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class FavoriteStore {

    private Context context;
    private static FavoriteStore instance;
    public static String prefsName = "FavoriteSet";

    private FavoriteStore() {}

    public static synchronized FavoriteStore getInstance() {
        if (instance == null) {
            instance = new FavoriteStore();
        }
        return instance;
    }

    public boolean removeFavorite(String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null set removes the key, so getFavorites then returns its default.
        editor.putStringSet(key, null);
        return editor.commit();
    }

    public Set<String> getFavorites(String key, Set<String> defValues) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getStringSet(key, defValues);
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean saveFavorites(String key, Set<String> values) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(key, values);
        return editor.commit();
    }
}
