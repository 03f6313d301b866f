/*
 * Callback for a click on an item, given its view and position.
 */
package app.focus;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
