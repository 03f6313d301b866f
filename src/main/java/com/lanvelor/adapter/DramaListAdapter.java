/*
 * Reuses DramaGridAdapter's list, binding and focus tracking; it only changes each item's width
 * and exposes the position focused last.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanvelor.R;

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
        // 0 until an item has gained focus.
        return focusedPosition;
    }

    /**
     * The item layout fills its cell's width, so in this horizontal row each item gets a poster's width.
     */
    @NonNull
    @Override
    public DramaAdapter.DramaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DramaAdapter.DramaViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Set before the holder is returned, so the first layout already uses the fixed width.
        holder.itemView.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.detail_drama_width);
        return holder;
    }
}
