/*
 * Public static settings whose two URLs are read from string resources the first time the class is
 * used, so that first use must come after MyApplication.getInstance() returns the running
 * application.
 */
package com.lanvelor.util;

import android.Manifest;

import com.cat.catjap.R;
import com.lanvelor.application.MyApplication;

/**
 * Settings read from string resources; tests may reassign them.
 */
public class AppConfig {

    /**
     * DNS-over-HTTPS style lookup; the host name is appended.
     */
    public static String dnsQueryUrl;
    /**
     * Feedback endpoint (form POST).
     */
    public static String reportUrl;
    public static String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 17 is the device type that plays VOD in the app's own player.
     */
    public static int deviceType = 17;

    static {
        MyApplication app = MyApplication.getInstance();
        dnsQueryUrl = app.getString(R.string.dns_query_url);
        // Both values are read once; later resource or locale changes do not refresh them unless
        // they are reassigned.
        reportUrl = app.getString(R.string.report_url);
    }
}
