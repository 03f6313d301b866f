/*
 * Eager singleton whose init stores the context exactly as passed; nothing in this class reads it
 * back.
 */
package com.lanvelor.util;

import android.content.Context;

/**
 * Keeps the application context for components created later.
 */
public class ComponentManager {

    private static final ComponentManager instance = new ComponentManager();
    private Context context;

    public static ComponentManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
