/*
 * Key hooks: two take a KeyEvent and return a boolean, one takes a position.
 */
package app.focus;

import android.view.KeyEvent;

public interface KeyInterceptListener {
    boolean onInterceptKey(KeyEvent event);

    boolean onKeyAfter(KeyEvent event);

    void onKeyBefore(int position);
}
