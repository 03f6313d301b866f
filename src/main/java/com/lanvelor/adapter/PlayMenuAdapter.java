/*
 * Option list on BaseQuickAdapter. convert strips the marker and sets the selected look from
 * selectedPosition, and setSelectedPosition redraws every row. Focus and click both feed the same
 * ItemClickListener, so moving the focus across options already reports each one, and a click
 * reports again before the caller's listener runs.
 */
package com.lanvelor.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.util.FocusUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The options of the play menu. An option shows its text without the "_cur" marker of the
 * current track; the chosen option keeps the selected look. The item listener hears every focus
 * and click on an option.
 */
public class PlayMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Starts at 0, so the first option is marked until told otherwise.
     */
    private int selectedPosition;
    private ItemClickListener itemClickListener;

    public PlayMenuAdapter() {
        super(R.layout.item_focus_text);
        // Ids are the positions, so a redraw while an option holds focus keeps its view.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Marks the chosen option and redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A click reaches the item listener first, then the given listener.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item listener is optional; the given listener is called without a check, so
                // it must be non-null.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
                listener.onItemClick(adapter, view, position);
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Set once per holder at creation; the position is read when the focus arrives, so a
        // recycled holder reports its current row.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The shared focus styling runs on both gain and loss; only a gain reaches the
                // item listener.
                FocusUtils.onFocusChange(v, hasFocus);
                if (hasFocus && itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Keeps only the text before the first "_cur", so "English_cur" shows "English"; text
        // without the marker is shown whole.
        helper.setText(R.id.item_text, item.contains("_cur") ? item.substring(0, item.indexOf("_cur")) : item);
        helper.itemView.setSelected(helper.getLayoutPosition() == selectedPosition);
    }
}
