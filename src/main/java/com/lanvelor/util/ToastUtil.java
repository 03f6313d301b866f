/*
 * Both overloads show a short toast on the application context and return it, so callers can
 * cancel it.
 */
package com.lanvelor.util;

import android.widget.Toast;

import com.lanvelor.application.MyApplication;

/**
 * Short toasts on the application context.
 */
public class ToastUtil {

    public static Toast show(String text) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast show(int resId) {
        return show(MyApplication.getInstance().getString(resId));
    }
}
