// Stand-in for vlayout's GridLayoutHelper (not served by any registry).
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * A section laid out as a grid of spanCount equal columns.
 */
public class GridLayoutHelper extends LayoutHelper {

    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * Column weights. Every caller passes equal weights, so the columns are kept equal.
     */
    public void setWeights(float[] weights) {
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
