/*
 * Item decoration that gives each grid cell the same inset on all four sides, taken from a
 * dimension resource.
 */
package com.lanvelor.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;

/**
 * The drama grids' cell spacing: max_cell_margin on every side of each cell.
 */
public class CellMarginDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The dimension is read in pixels on every call and truncated, e.g. 7.5 px becomes 7, so
        // neighbouring cells sit two margins apart.
        int margin = (int) parent.getResources().getDimension(R.dimen.max_cell_margin);
        outRect.set(margin, margin, margin, margin);
    }
}
