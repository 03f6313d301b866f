/*
 * Scales a view to 1.08 on focus and back to 1 over 150 ms through its property animator.
 */
package com.lanvelor.util;

import android.view.View;

public class FocusUtils {

    /**
     * Grows a focused item a little and shrinks it back when focus leaves.
     */
    public static void onFocusChange(View view, boolean hasFocus) {
        float scale = hasFocus ? 1.08f : 1f;
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
