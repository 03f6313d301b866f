/*
 * Read-only text row over a list the caller owns. setData keeps the reference and redraws, and the
 * count and the texts are read from that list on every bind.
 */
package com.lanvelor.adapter;

import com.lanvelor.R;
import com.lanvelor.model.FilterDataBean;

import java.util.List;

/**
 * The summary row of the chosen filter values. It shows the caller's live list, so the caller
 * only redraws after changing it; the items take no focus.
 */
public class SelectedItemsAdapter extends TextItemAdapter {
    private List<FilterDataBean.DramaDataDTO> data;

    public SelectedItemsAdapter() {
        super(R.layout.item_summary);
    }

    public void setData(List<FilterDataBean.DramaDataDTO> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null before setData, which shows an empty row; getText runs only for positions below
        // this count.
        return data == null ? 0 : data.size();
    }

    @Override
    protected String getText(int position) {
        return data.get(position).getName();
    }
}
