/*
 * Singleton logger whose methods all write under the tag "App" and all stay silent until the
 * static flag is turned on.
 */
package com.lanvelor.util;

import android.util.Log;

/**
 * The app's logger: plain logcat lines under one tag. Nothing is written before init.
 */
public class Logger {

    private static final Logger instance = new Logger();
    private static final String TAG = "App";
    /**
     * The flag is static and only ever set to true, so once init runs, every call logs for the
     * life of the process.
     */
    private static boolean enabled;

    private Logger() {
    }

    /**
     * Called from the Application constructor.
     */
    public static void init() {
        enabled = true;
    }

    public static Logger getInstance() {
        return instance;
    }

    /**
     * log and info both write at info level.
     */
    public void log(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public void info(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public void d(String msg) {
        debug(msg);
    }

    /**
     * Player and engine lifecycle traces.
     */
    public void f(String msg) {
        // f writes at warn level, unlike the other methods.
        if (enabled) {
            Log.w(TAG, msg);
        }
    }
}
