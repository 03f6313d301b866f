/*
 * Tab strip that forwards TextItemAdapter's focus and click hooks to one listener, together with
 * the tab's data. The base class has already moved the selection and restyled the rows by the time
 * the listener hears of it.
 */
package com.lanvelor.adapter;

import android.view.View;

import com.lanvelor.R;
import com.lanvelor.model.TabDataBean;

import java.util.List;

/**
 * The home tab strip. Focusing a tab selects it; the selected tab keeps its look while the page
 * below has the focus.
 */
public class TabListAdapter extends TextItemAdapter {
    private final List<TabDataBean> tabs;
    /**
     * Required: both hooks call it without a null check.
     */
    private final OnTabSelectListener listener;

    public TabListAdapter(List<TabDataBean> tabs, OnTabSelectListener listener) {
        super(R.layout.item_focus_text);
        this.tabs = tabs;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    @Override
    protected String getText(int position) {
        return tabs.get(position).getName();
    }

    @Override
    protected void onItemFocused(View view, int position, boolean hasFocus, int previous) {
        // Called on both gain and loss, so the listener sees hasFocus false when the focus leaves
        // a tab.
        listener.onTabFocus(hasFocus, position, tabs.get(position));
    }

    @Override
    protected void onItemClicked(View view, int position) {
        listener.onTabClick(view, position, tabs.get(position));
    }

    public interface OnTabSelectListener {
        void onTabClick(View view, int position, TabDataBean tabBean);

        void onTabFocus(boolean hasFocus, int position, TabDataBean tabBean);
    }
}
