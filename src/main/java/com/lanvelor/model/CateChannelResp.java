/*
 * Adds a channel list to the inherited category fields; it has no setter, so callers can only read
 * it.
 */
package com.lanvelor.model;

import java.util.List;

/**
 * A live category with its channels, as live/api/getChannelList returns it.
 */
public class CateChannelResp extends LiveCateInfo {
    private List<LiveChannelInfo> channels;

    public List<LiveChannelInfo> getChannels() {
        return channels;
    }
}
