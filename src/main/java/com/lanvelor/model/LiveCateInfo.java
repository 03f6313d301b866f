/*
 * Read-only category with a numeric id and two name strings; CateChannelResp extends it to add the
 * channel list.
 */
package com.lanvelor.model;

/**
 * Live channel category.
 */
public class LiveCateInfo {
    private int id;
    private String classify;
    private String classify_cn;

    public int getId() {
        return id;
    }

    public String getClassify() {
        return classify;
    }

    public String getClassify_cn() {
        return classify_cn;
    }
}
