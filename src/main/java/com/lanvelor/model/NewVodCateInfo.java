/*
 * Read-only tile carrying only a display name.
 */
package com.lanvelor.model;

/**
 * Category tile of the home grid.
 */
public class NewVodCateInfo {
    private String name;

    public String getName() {
        return name;
    }
}
