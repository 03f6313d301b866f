/*
 * Holds one growing list of NewDramaInfo: setNewData replaces it, and addData appends a page and
 * tells the view only about the inserted range. Binding is handed to DramaItemBinder with a focus
 * listener. That listener records focusedPosition and passes the position on to the
 * ItemClickListener, which the search screen uses to trigger paging.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.ItemClickListener;

import com.lanvelor.model.NewDramaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of drama items. The item listener hears each item that gains focus, with its
 * position (the callers page and count with it); a click opens the detail screen. Ids are the
 * positions, so new data while an item holds focus keeps that item's view and focus.
 */
public class DramaGridAdapter extends RecyclerView.Adapter<DramaAdapter.DramaViewHolder> {
    private final Context context;
    /**
     * The adapter's own list: setNewData and addData copy the given items into it, so the caller's
     * list is never kept.
     */
    private final List<NewDramaInfo> dramaList = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /** The position of the item that gained focus last. */
    protected int focusedPosition;

    /**
     * The int is the category of the list (0 for the filter results); the items look the same
     * for every category.
     */
    public DramaGridAdapter(Context context, int categoryId) {
        this.context = context;
        setHasStableIds(true);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the items with the first page; null (a detail without related dramas) empties
     * the list.
     */
    public void setNewData(List<NewDramaInfo> dramas) {
        dramaList.clear();
        if (dramas != null) {
            dramaList.addAll(dramas);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends the next page.
     */
    public void addData(List<NewDramaInfo> dramas) {
        // The old size is the first inserted position: with 60 items and a page of 60, positions
        // 60 to 119 are announced.
        int start = dramaList.size();
        dramaList.addAll(dramas);
        notifyItemRangeInserted(start, dramas.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return dramaList.size();
    }

    @NonNull
    @Override
    public DramaAdapter.DramaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return DramaItemBinder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull DramaAdapter.DramaViewHolder holder, int position) {
        DramaItemBinder.bind(context, holder, dramaList.get(position), new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Read when focus changes, not captured at bind, so the position is still right
                // after items were inserted before it. NO_POSITION, while the holder is detached,
                // is skipped.
                int focused = holder.getLayoutPosition();
                if (hasFocus && focused != RecyclerView.NO_POSITION) {
                    focusedPosition = focused;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, focused);
                    }
                }
            }
        });
    }
}
