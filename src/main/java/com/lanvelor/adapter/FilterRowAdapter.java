/*
 * Turns a list of filter values into TextItemAdapter text items: getText gives each name, a click
 * reports its position to the PositionListener, and getSelectedItem reads the entry at the
 * inherited selectedPosition.
 */
package com.lanvelor.adapter;

import android.view.View;

import app.focus.PositionListener;

import com.lanvelor.R;
import com.lanvelor.model.FilterDataBean;

import java.util.List;

/**
 * One row of filter values. Focus moves the selection; clicking a value commits it.
 */
public class FilterRowAdapter extends TextItemAdapter {
    private List<FilterDataBean.DramaDataDTO> data;
    private PositionListener positionListener;

    public FilterRowAdapter() {
        super(R.layout.item_focus_text);
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setData(List<FilterDataBean.DramaDataDTO> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The list's own entry, so the caller can remove it from its choices again.
     */
    public FilterDataBean.DramaDataDTO getSelectedItem() {
        // Needs data set and selectedPosition inside it; an empty or missing list throws.
        return data.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // Null until setData, so the row starts empty.
        return data == null ? 0 : data.size();
    }

    @Override
    protected String getText(int position) {
        return data.get(position).getName();
    }

    @Override
    protected void onItemClicked(View view, int position) {
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
    }
}
