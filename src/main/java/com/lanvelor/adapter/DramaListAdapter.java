package com.lanvelor.adapter;

import android.content.Context;

/**
 * The row of related dramas on the detail screen.
 */
public class DramaListAdapter extends DramaGridAdapter {

    public DramaListAdapter(Context context) {
        super(context, 0);
    }

    /**
     * The position of the item focused last.
     */
    public int getSelectedPosition() {
        return focusedPosition;
    }
}
