/*
 * Runs live TV on the shared LiveStreamPlayer. onCreate prepares the player, then asks
 * LiveChannelLoader for the channel list in MyApplication and starts its first channel. Every
 * channel change goes through playChannel, which records currentChannel, hands the channel to the
 * player and requests today's EPG for the channel bar. The player reports back through the
 * PlayerCallback methods, which update the bar's source text or show a message over the video. The
 * keys read currentChannel, so they do nothing until a channel plays.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.focus.EpgCallback;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ChannelDialog;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.DateUtil;
import com.lanvelor.util.LiveChannelLoader;
import com.lanvelor.util.LiveStreamPlayer;
import com.lanvelor.view.ChannelBar;

import java.util.Calendar;
import java.util.List;

/**
 * Live TV. The channels come from LiveChannelLoader (loaded once into MyApplication and reused)
 * and play through LiveStreamPlayer, which moves through a channel's sources by itself. Every
 * channel change shows the ChannelBar with the channel's now and next programme. UP/DOWN change
 * channel, OK opens the channel list, MENU the catch-up browser of a channel that has catch-up,
 * BACK releases the player and closes.
 */
public class FullScreenPlayerActivity extends BaseActivity implements LiveStreamPlayer.PlayerCallback {

    private PlayerView playerView;
    private ChannelBar channelBar;
    private TextView messageText;
    /**
     * Null until the first channel plays; both the key handling and the EPG staleness check read
     * it.
     */
    private LiveChannelInfo currentChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        playerView = findViewById(R.id.live_player_view);
        channelBar = findViewById(R.id.live_channel_bar);
        messageText = findViewById(R.id.live_message);

        // The player is set up and bound to the view before any channel is given to it.
        LiveStreamPlayer.getInstance().init();
        LiveStreamPlayer.getInstance().attachView(playerView, this);
        LiveChannelLoader.load(new Runnable() {
            @Override
            public void run() {
                // The list may arrive after the screen has been closed; in that case nothing is
                // played.
                if (isFinishing()) {
                    return;
                }
                if (MyApplication.liveChannelList.isEmpty()) {
                    // currentChannel stays null, so every channel key is ignored.
                    showMessage(getString(R.string.live_no_channel));
                    return;
                }
                playChannel(MyApplication.liveChannelList.get(0));
            }
        });
    }

    /**
     * Plays the channel from its first source and shows the channel bar for it.
     */
    private void playChannel(LiveChannelInfo channel) {
        logger.debug("live playChannel id=" + channel.getId() + " name=" + channel.getDname());
        // Set before showChannelBar, because its source text and EPG callback both compare against
        // this value.
        currentChannel = channel;
        // Hides any earlier error or switch message for the new channel.
        messageText.setVisibility(View.GONE);
        LiveStreamPlayer.getInstance().setChannel(channel);
        showChannelBar(channel);
    }

    /**
     * Fills the bar from the channel and today's EPG: the programme running now, the one after
     * it, and how much of the running one has passed, in percent. The last programme of the day
     * runs until midnight.
     */
    private void showChannelBar(final LiveChannelInfo channel) {
        channelBar.setPlayType(sourceText());
        // Taken once, so the date requested and the choice of running programme agree.
        final long now = System.currentTimeMillis();
        LiveChannelLoader.loadEpg(channel.getId(), DateUtil.formatTime(now, "yyyyMMdd"), new EpgCallback() {
            @Override
            public void onEpgLoaded(List<EpgItem> epgItems) {
                // A quicker channel change has already replaced this channel.
                if (channel != currentChannel || isFinishing()) {
                    return;
                }
                ChannelBarEpgInfo epgInfo = new ChannelBarEpgInfo();
                epgInfo.setChannelIcon(channel.getIco());
                epgInfo.setChannelOrder(channel.getId());
                epgInfo.setChannelName(channel.getDname());
                int current = -1;
                for (int i = 0; i < epgItems.size(); i++) {
                    // Keeps the last programme that has started by now; with items in start order,
                    // that is the running one. Example: starts of 08:00, 10:00 and 12:00 at 11:00
                    // give index 1. If none has started, current stays -1 and the first item is
                    // shown only as next.
                    if (epgItems.get(i).getStartTime() <= now) {
                        current = i;
                    }
                }
                EpgItem next = current + 1 < epgItems.size() ? epgItems.get(current + 1) : null;
                if (next != null) {
                    epgInfo.setNextProgram(next.getTitle());
                }
                if (current >= 0) {
                    EpgItem running = epgItems.get(current);
                    long end = next != null ? next.getStartTime() : endOfToday();
                    epgInfo.setStartProgram(running.getTitle());
                    // Multiplied before dividing, in long, to keep precision. Example: a programme
                    // running from 10:00 with the next at 12:00, at 11:00, gives 3,600,000 * 100 /
                    // 7,200,000 = 50.
                    epgInfo.setEpgProgress((int) ((now - running.getStartTime()) * 100 / (end - running.getStartTime())));
                }
                channelBar.setEpgInfo(epgInfo);
            }
        });
    }

    private long endOfToday() {
        Calendar calendar = Calendar.getInstance();
        // Midnight at the start of today in local time, then one day later: the midnight that ends
        // today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Which of the channel's sources plays, e.g. "Source 2/3".
     */
    private String sourceText() {
        // Empty before the first channel plays or when the channel has no URL list.
        if (currentChannel == null || currentChannel.getUrl() == null) {
            return "";
        }
        // getPathPos counts from 0, hence the +1 for display; the total is the channel's number of
        // URLs.
        return getString(R.string.live_source, LiveStreamPlayer.getInstance().getPathPos() + 1,
                currentChannel.getUrl().size());
    }

    private void showMessage(String message) {
        messageText.setText(message);
        messageText.setVisibility(View.VISIBLE);
    }

    /**
     * The channel before (step -1) or after (step 1) the current one in the full list, wrapping
     * round at both ends.
     */
    private void changeChannel(int step) {
        List<LiveChannelInfo> channels = MyApplication.liveChannelList;
        int index = channels.indexOf(currentChannel);
        // Adding the size keeps the index positive before the modulo. With 10 channels, index 0
        // and step -1 give (0 - 1 + 10) % 10 = 9, and index 9 with step 1 gives 0.
        playChannel(channels.get((index + step + channels.size()) % channels.size()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The player is shared, so it is released before finishing to stop playback.
                LiveStreamPlayer.getInstance().release();
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentChannel != null) {
                    changeChannel(-1);
                }
                // Consumed even without a channel, so UP never falls through to the default
                // handling.
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (currentChannel != null) {
                    changeChannel(1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (currentChannel != null) {
                    ChannelDialog channelDialog = new ChannelDialog(this, currentChannel, false, 500);
                    channelDialog.setOnChannelSelectListener(new ChannelDialog.OnChannelSelectListener() {
                        @Override
                        public void onChannelSelected(LiveChannelInfo channel) {
                            // Channels chosen in the list go through playChannel like any other
                            // change.
                            playChannel(channel);
                        }
                    });
                    channelDialog.show();
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Only channels with a positive pbid get the catch-up dialog, and no select
                // listener is set on it.
                if (currentChannel != null && currentChannel.getPbid() > 0) {
                    new ChannelDialog(this, currentChannel, true, 500).show();
                }
                return true;
            default:
                // Other keys keep the activity's normal handling.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar is released after the activity's own teardown.
        channelBar.release();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only logged; messages for the viewer come through onShowError and onAllSourcesFailed.
        logger.debug("live player error: " + error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // The player moves to another source by itself; the bar names the one playing now.
        channelBar.setPlayType(sourceText());
    }

    @Override
    public void onShowError(String msg) {
        // Shown over the video until the next playChannel hides it.
        showMessage(msg);
    }

    @Override
    public void onAllSourcesFailed() {
        showMessage(getString(R.string.live_all_sources_failed));
    }

    @Override
    public void onSwitchLog(String log) {
        // The player's text is inserted into the live_switch_log string resource.
        showMessage(getString(R.string.live_switch_log, log));
    }
}
