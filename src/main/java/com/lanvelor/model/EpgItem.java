/*
 * Read-only entry with getters only; it stores no end time or duration, only when the programme
 * starts.
 */
package com.lanvelor.model;

/**
 * One programme of a channel's EPG; startTime is epoch ms.
 */
public class EpgItem {
    private String title;
    private String alias;
    private long startTime;

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public long getStartTime() {
        return startTime;
    }
}
