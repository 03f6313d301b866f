/*
 * Paging payload: hasNext tells whether another page exists, and itemCount can exceed items.size()
 * because it counts all pages.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * One page of a drama list; itemCount is the total over all pages.
 */
public class LoadMoreVodBean {
    private boolean hasNext;
    private int itemCount;
    private List<NewDramaInfo> items;

    public boolean isHasNext() {
        return hasNext;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<NewDramaInfo> getItems() {
        return items;
    }
}
