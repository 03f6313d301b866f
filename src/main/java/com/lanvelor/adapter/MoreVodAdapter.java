/*
 * Paged grid for one category: the constructor passes only the context and category id to
 * DramaGridAdapter, and addItems appends each fetched page after the rows already shown.
 */
package com.lanvelor.adapter;

import android.content.Context;

import com.lanvelor.model.NewDramaInfo;

import java.util.List;

/**
 * The full list of one drama section, page by page.
 */
public class MoreVodAdapter extends DramaGridAdapter {

    /**
     * The title names the section; the items do not show it.
     */
    public MoreVodAdapter(int categoryId, String title, Context context) {
        super(context, categoryId);
    }

    /**
     * Appends the next page.
     */
    public void addItems(List<NewDramaInfo> dramas) {
        addData(dramas);
    }
}
