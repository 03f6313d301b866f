/*
 * Static helpers, some of which use the context saved by init: getAppVersion reads the version
 * name through it and throws before init because the stored context is still null.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide helpers; init must run before getMac and getAppVersion.
 */
public class AppUtil {

    /**
     * Built once at class load in the locale current then, so a later locale change does not
     * affect this formatter.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static Context context;

    public static void init(Context context) {
        AppUtil.context = context.getApplicationContext();
    }

    public static String getMac() {
        return DeviceUtil.getMacAddress();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion() {
        return getVersionName(context);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15, and 7 dp gives 10.5,
        // which rounds to 11.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
