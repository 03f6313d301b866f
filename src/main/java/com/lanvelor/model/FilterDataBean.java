/*
 * Read-only group of filter options that code cannot set. Each DramaDataDTO pairs a numeric mcode
 * with a display name.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * One filter group of video/api/getDramaData.
 */
public class FilterDataBean {
    private List<DramaDataDTO> dramaData;

    public List<DramaDataDTO> getDramaData() {
        return dramaData;
    }

    public static class DramaDataDTO {
        private int mcode;
        private String name;

        public int getMcode() {
            return mcode;
        }

        public String getName() {
            return name;
        }
    }
}
