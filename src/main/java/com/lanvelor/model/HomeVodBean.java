/*
 * Read-only page payload combining two flat drama lists, category tiles and tagged sections.
 * Nothing initialises the lists, so each one is null when it is not filled.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * Home page of one tab (video/api/getFilterDetail).
 */
public class HomeVodBean {
    private List<NewDramaInfo> firstDramas;
    private List<NewDramaInfo> lastDramas;
    private List<NewVodCateInfo> filterInfos;
    /**
     * Each entry is a titled section with its own drama list, unlike the flat lists above.
     */
    private List<HomeFilterDramas> filterDramas;

    public List<NewDramaInfo> getFirstDramas() {
        return firstDramas;
    }

    public List<NewDramaInfo> getLastDramas() {
        return lastDramas;
    }

    public List<NewVodCateInfo> getFilterInfos() {
        return filterInfos;
    }

    public List<HomeFilterDramas> getFilterDramas() {
        return filterDramas;
    }

    /**
     * A titled section of dramas sharing an operation tag.
     */
    public static class HomeFilterDramas {
        private String operationTagTitle;
        private String operationTagName;
        private int operationTagId;
        private List<NewDramaInfo> dramas;

        public String getOperationTagTitle() {
            return operationTagTitle;
        }

        public String getOperationTagName() {
            return operationTagName;
        }

        public int getOperationTagId() {
            return operationTagId;
        }

        public List<NewDramaInfo> getDramas() {
            return dramas;
        }
    }
}
