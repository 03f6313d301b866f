/*
 * Holds only the path, which code can read but not set.
 */
package com.lanvelor.model;

/**
 * One source of a live channel (http or an engine scheme such as tvbus1:).
 */
public class ChannelUrlItem {
    private String path;

    public String getPath() {
        return path;
    }
}
