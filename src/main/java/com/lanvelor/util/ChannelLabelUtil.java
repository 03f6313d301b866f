/*
 * Switches a TextView between GONE and showing the channel's alias.
 */
package com.lanvelor.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.model.LiveChannelInfo;

public class ChannelLabelUtil {

    /**
     * Shows the channel's alias as its tag, or hides the label when there is none.
     */
    public static void setLabel(TextView label, LiveChannelInfo channel) {
        // isEmpty treats null and "" alike, and GONE frees the label's space instead of leaving a
        // blank gap.
        if (TextUtils.isEmpty(channel.getAlias())) {
            label.setVisibility(View.GONE);
        } else {
            label.setText(channel.getAlias());
            label.setVisibility(View.VISIBLE);
        }
    }
}
