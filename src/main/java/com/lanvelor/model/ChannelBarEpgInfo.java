/*
 * Plain mutable holder that is filled field by field and read back by the bar. Nothing is
 * validated, so callers must keep epgProgress within 0..100 themselves.
 */
package com.lanvelor.model;

/**
 * What the channel bar shows: icon URL, number, name, current and next programme, progress 0..100.
 */
public class ChannelBarEpgInfo {
    private String channelIcon;
    /**
     * Kept as a string, so a padded number such as 007 survives as given.
     */
    private String channelOrder;
    private String channelName;
    private String startProgram;
    private String nextProgram;
    private int epgProgress;

    public String getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(String channelIcon) {
        this.channelIcon = channelIcon;
    }

    public String getChannelOrder() {
        return channelOrder;
    }

    public void setChannelOrder(String channelOrder) {
        this.channelOrder = channelOrder;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getStartProgram() {
        return startProgram;
    }

    public void setStartProgram(String startProgram) {
        this.startProgram = startProgram;
    }

    public String getNextProgram() {
        return nextProgram;
    }

    public void setNextProgram(String nextProgram) {
        this.nextProgram = nextProgram;
    }

    public int getEpgProgress() {
        return epgProgress;
    }

    /**
     * No clamping: values such as 150 or -5 are stored unchanged.
     */
    public void setEpgProgress(int epgProgress) {
        this.epgProgress = epgProgress;
    }
}
