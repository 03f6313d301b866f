/*
 * Tab row over a fixed label list. TextItemAdapter moves the selection with the focus; this class
 * adds a second marked position and reports page changes to the listener.
 */
package com.lanvelor.adapter;

import android.view.View;

import com.lanvelor.R;

import java.util.List;

/**
 * The episode page tabs ("1-50", ...). Focusing another tab selects that page.
 */
public class PageAdapter extends TextItemAdapter {
    private final List<String> labels;
    private PageSelectListener pageSelectListener;
    /** A tab kept highlighted while focus is in another row; -1 for none. */
    private int pressedPosition = -1;

    public PageAdapter(List<String> labels) {
        super(R.layout.item_focus_text);
        this.labels = labels;
    }

    public void setOnPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    /**
     * Stores the shown page without redrawing; the caller must notify so the rows rebind with the
     * new mark.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Pass -1 to clear; like setSelectedPosition it does not redraw.
     */
    public void setPressedPosition(int pressedPosition) {
        this.pressedPosition = pressedPosition;
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    protected String getText(int position) {
        return labels.get(position);
    }

    @Override
    protected boolean isMarked(int position) {
        // Two tabs can look selected at once, e.g. selected 0 and pressed 2 both return true.
        return position == selectedPosition || position == pressedPosition;
    }

    @Override
    protected void onItemFocused(View view, int position, boolean hasFocus, int previous) {
        // Coming back to the shown page keeps the episode row as it is.
        if (hasFocus && position != previous && pageSelectListener != null) {
            pageSelectListener.onPageSelected(position);
        }
    }

    public interface PageSelectListener {
        void onPageSelected(int page);
    }
}
