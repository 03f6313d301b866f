/*
 * Callback that receives a new integer position when it changes.
 */
package app.focus;

public interface PositionListener {
    void onPositionChanged(int position);
}
