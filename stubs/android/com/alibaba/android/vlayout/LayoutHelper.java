// Stand-in for vlayout's LayoutHelper (not served by any registry): how one section of a
// DelegateAdapter is laid out by the VirtualLayoutManager.
package com.alibaba.android.vlayout;

/**
 * One section's layout: its column count, the gap between its items and the space below it.
 */
public abstract class LayoutHelper {
    /** Columns of the section; 1 = each item takes the full width. */
    protected int spanCount = 1;
    /** Gap between items of the section, across and down, in px. */
    protected int gap;
    /** Space below the section's last row, in px. */
    protected int marginBottom;
}
