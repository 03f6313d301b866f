/*
 * Tests a channel name for the online marker.
 */
package com.lanvelor.util;

import java.util.Locale;

public class StringUtil {

    /**
     * True when the channel name carries the "online" marker (any case).
     */
    public static boolean isOnline(String channelName) {
        // Locale.ROOT keeps the match stable where the device locale lowers letters differently,
        // e.g. Turkish would turn "ONLINE" into "onlıne" with a dotless ı.
        return channelName != null && channelName.toLowerCase(Locale.ROOT).contains("online");
    }
}
