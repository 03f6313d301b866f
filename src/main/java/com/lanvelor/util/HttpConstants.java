/*
 * Built once at class load, e.g. release 11 and model X1 give "Dalvik/2.1.0 (Linux; U; Android 11;
 * X1)".
 */
package com.lanvelor.util;

import android.os.Build;

public class HttpConstants {

    /**
     * The platform's usual user agent, sent as a common header.
     */
    public static final String USER_AGENT = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE
            + "; " + Build.MODEL + ")";
}
