/*
 * Base of the focus-driven text rows: subclasses supply the count and the text, and may override
 * isMarked and the two hooks. Each holder gets focus and click listeners when it is created. A
 * focus gain moves selectedPosition, restyles the old and new rows and then calls onItemFocused; a
 * click calls onItemClicked with the current position.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.util.FocusUtils;

/**
 * A list of one-line text items (the item layout is a TextView) whose selected position follows
 * the focus. A marked item keeps the selected look (View.setSelected) while focus is elsewhere.
 * Ids are the positions, so a redraw while an item holds focus keeps that item's view and focus.
 */
abstract class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextViewHolder> {
    private final int layoutId;
    /**
     * Starts at 0; it moves only on a focus gain or through a subclass setter.
     */
    protected int selectedPosition;

    TextItemAdapter(int layoutId) {
        this.layoutId = layoutId;
        setHasStableIds(true);
    }

    protected abstract String getText(int position);

    /**
     * Whether the item has the selected look; by default the selected item has it.
     */
    protected boolean isMarked(int position) {
        return position == selectedPosition;
    }

    /**
     * After a focus change. On a gain the selection has already moved from previous to position.
     */
    protected void onItemFocused(View view, int position, boolean hasFocus, int previous) {
    }

    protected void onItemClicked(View view, int position) {
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final TextViewHolder holder = new TextViewHolder(view);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int position = holder.getLayoutPosition();
                // A view that is being removed or is not yet laid out has no position and is
                // ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Read before the move: on a gain it is the old selection; on a loss it equals the
                // selection, usually this row.
                int previous = selectedPosition;
                if (hasFocus) {
                    selectedPosition = position;
                    // The old item's look is set on its view directly: no redraw while focus moves.
                    RecyclerView.ViewHolder previousHolder = ((RecyclerView) v.getParent()).findViewHolderForLayoutPosition(previous);
                    if (previousHolder != null) {
                        // Example: moving the selection from 2 to 5 clears row 2's look and sets
                        // row 5's; a subclass that marks extra rows keeps them marked.
                        previousHolder.itemView.setSelected(isMarked(previous));
                    }
                    v.setSelected(isMarked(position));
                }
                // The shared focus styling runs on both gain and loss, before the subclass hook.
                FocusUtils.onFocusChange(v, hasFocus);
                onItemFocused(v, position, hasFocus, previous);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a recycled holder reports its current
                // row.
                int position = holder.getLayoutPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClicked(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        holder.textView.setText(getText(position));
        // Each bind reapplies the mark, so a full redraw matches the look the focus handler set.
        holder.itemView.setSelected(isMarked(position));
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
