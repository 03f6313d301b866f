/*
 * Grid section that keeps DramaSectionAdapter's construction and returns one fixed view type for
 * every position, so all of its rows share one recycling bucket in the shared pool.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.model.NewDramaInfo;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import java.util.List;

/**
 * A 2-column vlayout section of the first dramas.
 */
public class TwoColumnDramaAdapter extends DramaSectionAdapter {
    /**
     * Distinct from every other section's type: the sections share one view pool.
     */
    public static int VIEW_TYPE_ITEM = 2003;

    public TwoColumnDramaAdapter(Context context, GridLayoutHelper layoutHelper, List<NewDramaInfo> dramaList) {
        super(context, layoutHelper, dramaList);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }
}
