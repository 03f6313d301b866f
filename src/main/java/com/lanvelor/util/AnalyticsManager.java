/*
 * Eager singleton whose init keeps the context exactly as passed and logs its package name, a line
 * Logger drops unless Logger.init ran first.
 */
package com.lanvelor.util;

import android.content.Context;

/**
 * Holds the context for analytics; the events themselves go through Umeng.
 */
public class AnalyticsManager {

    private static final AnalyticsManager instance = new AnalyticsManager();
    private Context context;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Logger.getInstance().log("AnalyticsManager init " + context.getPackageName());
    }
}
