/*
 * Wraps DramaAdapter's view types in two of its own. getItemViewType translates the parent's
 * answer outward and onCreateViewHolder translates it back, so the parent's holder creation runs
 * unchanged.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.model.NewDramaInfo;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.List;

/**
 * The 4-column drama section of the cpid 227 and 147 pages: DramaAdapter's items and more row
 * under view types of its own, so the shared view pool keeps separate counts for them.
 */
public class TaggedDramaAdapter extends DramaAdapter {
    public static int VIEW_TYPE_ITEM = 2005;
    public static int VIEW_TYPE_MORE = 2006;

    public TaggedDramaAdapter(Context context, LayoutHelper layoutHelper, String title, int operationTagId, List<NewDramaInfo> dramaList) {
        super(context, layoutHelper, title, operationTagId, dramaList);
    }

    @Override
    public int getItemViewType(int position) {
        // Any parent type other than the item type becomes VIEW_TYPE_MORE; for example, the
        // parent's more row maps to 2006.
        return super.getItemViewType(position) == DramaAdapter.VIEW_TYPE_ITEM ? VIEW_TYPE_ITEM : VIEW_TYPE_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverse mapping, so the parent only ever sees its own two types.
        return super.onCreateViewHolder(parent, viewType == VIEW_TYPE_ITEM ? DramaAdapter.VIEW_TYPE_ITEM : DramaAdapter.VIEW_TYPE_MORE);
    }
}
