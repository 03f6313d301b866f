// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.ui.PlayerView (with the fork's
// getController() and public maybeShowController(boolean)). Built in code, no layout XML.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/**
 * Shows a player: a content frame (id exo_content_frame) holding the subtitle view, and the
 * controller on top. D-pad and media keys show the controller; once it is shown they go to it.
 */
public class PlayerView extends FrameLayout {

    private final AspectRatioFrameLayout contentFrame;
    private final SubtitleView subtitleView;
    private final PlayerControlView controller;
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setId(com.cat.catjap.R.id.exo_content_frame);
        subtitleView = new SubtitleView(context);
        contentFrame.addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /** The controller, for the fork's hand-set timing and isPlaying. */
    public PlayerControlView getController() {
        return controller;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    /** Asked by the controller to prepare when play is pressed on an idle player. */
    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        controller.setPlaybackPreparer(playbackPreparer);
    }

    public void setRewindIncrementMs(int rewindMs) {
        controller.setRewindIncrementMs(rewindMs);
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        controller.setFastForwardIncrementMs(fastForwardMs);
    }

    /** How long the controller stays up after it is shown or used. */
    public void setControllerShowTimeoutMs(int showTimeoutMs) {
        controller.setShowTimeoutMs(showTimeoutMs);
    }

    public void hideController() {
        controller.hide();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    /** Resize mode of the content frame (an AspectRatioFrameLayout.RESIZE_MODE_* constant). */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * With a player set, shows the controller for the show timeout when forced, or restarts the
     * timeout when it is already shown.
     */
    public void maybeShowController(boolean isForced) {
        if (player != null && (isForced || controller.isVisible())) {
            controller.show();
        }
    }

    /**
     * D-pad (except down) and media keys: while the controller is hidden a key only shows it;
     * while shown, the controller acts on the key and stays up. Other keys go the usual way.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player == null || !isControllerKey(event.getKeyCode())) {
            return super.dispatchKeyEvent(event);
        }
        if (!controller.isVisible()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                maybeShowController(true);
            }
            return true;
        }
        controller.dispatchMediaKeyEvent(event);
        maybeShowController(true);
        return true;
    }

    private static boolean isControllerKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return true;
            default:
                return false;
        }
    }
}
