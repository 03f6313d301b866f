/*
 * Static holder loaded once by a class initializer. The first access to any member reads both
 * arrays through MyApplication.getInstance(), so that access must come after the application
 * instance is available.
 */
package com.lanvelor.jni;

import android.content.Context;
import android.content.res.Resources;

import com.cat.catjap.R;
import com.lanvelor.application.MyApplication;

/**
 * Server hosts from the settings (string arrays), and the host start-up picked. Tests may
 * reassign them.
 */
public class HostConfig {

    public static String[] domains;
    public static String[] backupIps;
    /**
     * "host[:port]" every API request goes to; set by MainActivity.
     */
    public static String currentHost;

    static {
        Resources res = MyApplication.getInstance().getResources();
        domains = res.getStringArray(R.array.host_domains);
        backupIps = res.getStringArray(R.array.backup_ips);
    }

    /**
     * Text for an init, login or host error code: 101 no host answers, 107 Wi-Fi is off.
     */
    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case 101:
                return context.getString(R.string.host_error_101);
            case 107:
                return context.getString(R.string.host_error_107);
            default:
                // Any other code becomes the single format argument of the default template; for
                // example, 103 is inserted into its placeholder.
                return String.format(context.getString(R.string.host_error_default), code);
        }
    }
}
