// Stands in for the ExoPlayer fork's own class com.google.android.exoplayer2.eventbus.ExoPlayerEvent.
package com.google.android.exoplayer2.eventbus;

/**
 * An EventBus event from the player UI; event names the action, e.g. "report_issue".
 */
public class ExoPlayerEvent {

    public String event;
}
