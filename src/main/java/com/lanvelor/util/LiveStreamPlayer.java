/*
 * Plays one live channel at a time, trying its sources in order and switching on its own when a
 * source fails, stalls or never starts. setChannel or play resets the switching state;
 * playCurrentPath then gives a source whose scheme names an engine to one of five engine cores,
 * and any other source to playUrl, which prepares the shared ExoPlayer with a media source chosen
 * from the URL. Three Handlers act as timers for no start, a long stall and player errors, and
 * each ends in switchToNextSource, which moves pathPos on and wraps round the list. init must run
 * first, as it makes the handlers, the player and the core references.
 */
package com.lanvelor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.ChannelUrlItem;
import com.lanvelor.model.LiveChannelInfo;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.zalmemex.engine.MYCore;
import com.zalmemex.engine.MYService;
import com.zalmemex.engine.SP2p00;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVP2p1;
import com.zalmemex.engine.TVService;
import com.zalmemex.engine.TVService1;
import com.zalmemex.engine.TVService2;
import com.zalmemex.engine.XYCore;
import com.zalmemex.engine.XYService;

public class LiveStreamPlayer {

    private static final LiveStreamPlayer instance = new LiveStreamPlayer();

    public static LiveStreamPlayer getInstance() {
        return instance;
    }

    private LiveStreamPlayer() {}

    /**
     * onAllSourcesFailed fires when a timer ends with no channel set, as after play; onSwitchLog
     * passes the switch log once automatic switching is off; onShowError carries a message from
     * the app's resources for a stuck playlist.
     */
    public interface PlayerCallback {
        void onPlayerError(ExoPlaybackException error);
        void onPlayerStateChanged(boolean playWhenReady, int state);
        void onShowError(String msg);
        void onAllSourcesFailed();
        void onSwitchLog(String log);
    }

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private Logger logger = Logger.getInstance();

    /**
     * Engine cores are taken from the application in init and set to null by releaseAll; stopAll
     * skips a null core.
     */
    private TVCore tvCore = null;
    private TVP2p1 tvP2pCore = null;
    private SP2p00 sp2pCore = null;
    private XYCore xyCore = null;
    private MYCore myCore = null;

    /**
     * tvBusUrl is the raw path of the current source; playUrl is what ExoPlayer is given, and it
     * is set only for sources played directly.
     */
    private String tvBusUrl;
    private String playUrl;
    /**
     * pathPos indexes channelInfo.getUrl(); loopCount counts how many times switching has wrapped
     * past the last source.
     */
    private int pathPos = 0;
    private int loopCount = 0;
    /**
     * Engine type from the channel: "1" to "5" picks a core, and "10" is set once a direct URL
     * from the channel starts. It is parsed into stall timer ids, so a stall timer is set only
     * while it is numeric.
     */
    private String streamType = "";
    private LiveChannelInfo channelInfo;
    /**
     * Entries read "type-reason|", such as "3-0kb|"; the log is emptied on READY, on a new channel
     * or path, and at each wrap of the list.
     */
    private StringBuilder switchLog = new StringBuilder();
    private PlayerCallback callback;

    /**
     * The messages of each handler end in switchToNextSource; retry and stall message ids carry
     * the engine type above a fixed base, so the log entry can recover it.
     */
    private Handler retryHandler;
    private Handler bufferHandler;
    private Handler errorHandler;

    /**
     * Last state the listener saw; it starts at 0, before any event.
     */
    private int playbackState;
    /**
     * True while a stall timer is pending for the current source.
     */
    private boolean buffering;
    /**
     * Cleared after the second full loop; setChannel and play set it again.
     */
    private boolean autoChangeEnabled = true;

    /**
     * Does nothing if playUrl is empty or init has not run. Http sources reset position and state;
     * any other scheme keeps them. tvBusUrl must already be set.
     */
    private void playUrl() {
        logger.log("playUrl = " + playUrl);
        if (!TextUtils.isEmpty(playUrl) && player != null && dataSourceFactory != null) {
            Uri uri = Uri.parse(playUrl);
            MediaSource mediaSource = buildMediaSource(uri, dataSourceFactory);
            if (tvBusUrl.contains("http")) {
                player.prepare(mediaSource, true, true);
            } else {
                player.prepare(mediaSource, false, false);
            }
        }
    }

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory fac) {
        return buildMediaSourceWithType(uri, fac, null);
    }

    /**
     * With type null, Util.inferContentType goes by the URI: a path ending .mpd gives DASH, .m3u8
     * gives HLS and .ism gives SmoothStreaming, and anything else falls to the extractor source
     * for progressive files.
     */
    private MediaSource buildMediaSourceWithType(Uri uri, DataSource.Factory fac, String type) {
        int contentType = Util.inferContentType(uri, type);
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(fac).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(fac).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(fac).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(fac).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    /**
     * pathPos must index the channel's list; with no channel or an empty list the method returns
     * at once and sets no timer.
     */
    private void playCurrentPath() {
        if (channelInfo == null || channelInfo.getUrl() == null || channelInfo.getUrl().size() == 0) {
            return;
        }
        // Clearing every timer keeps one left over from the previous source from switching away
        // from this one; with the stall timer goes the stall, so this source's own is timed.
        retryHandler.removeCallbacksAndMessages(null);
        bufferHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        buffering = false;
        ChannelUrlItem path = channelInfo.getUrl().get(pathPos);
        tvBusUrl = path.getPath();
        logger.log("doPlay tvBusUrl=" + tvBusUrl);
        logger.log("doPlay type=" + streamType);
        // Stops every engine and the player first, so only the newly chosen one runs.
        stopAll();
        // A scheme like "tvbusN" selects the engine explicitly; plain "tvbus" uses the channel's type
        String[] sourceStream = tvBusUrl.split(":");
        // Only a scheme longer than "tvbus" gets here: "tvbus3:abc" splits to "tvbus3", is
        // rewritten to "tvbus:abc" and goes to sp2pCore. "http" and "https" are at most five
        // characters and fall through.
        if (sourceStream[0].length() > 5) {
            String replaceStream = tvBusUrl.replace(sourceStream[0], "tvbus");
            if (sourceStream[0].equals("tvbus1")) {
                tvCore.start(replaceStream);
            } else if (sourceStream[0].equals("tvbus2")) {
                tvP2pCore.start(replaceStream);
            } else if (sourceStream[0].equals("tvbus3")) {
                sp2pCore.start(replaceStream);
            } else if (sourceStream[0].equals("tvbus4")) {
                xyCore.start(replaceStream);
            } else if (sourceStream[0].equals("tvbus5")) {
                myCore.start(replaceStream);
            }
            // Other "tvbusN" schemes are not played. A retry timer carrying N is scheduled for
            // every engine source, so the switch moves on unless READY comes first; "tvbus7"
            // passes "7".
            scheduleRetry(sourceStream[0].substring(5));
        } else if (tvBusUrl.contains("tvbus")) {
            if (streamType.equals("1")) {
                tvCore.start(tvBusUrl);
            } else if (streamType.equals("2")) {
                tvP2pCore.start(tvBusUrl);
            } else if (streamType.equals("3")) {
                sp2pCore.start(tvBusUrl);
            } else if (streamType.equals("4")) {
                xyCore.start(tvBusUrl);
            } else if (streamType.equals("5")) {
                myCore.start(tvBusUrl);
            } else {
                tvCore.start(tvBusUrl);
            }
            // The retry id follows the core that was started, so an unknown type logs as "1".
            scheduleRetry(streamType.matches("[1-5]") ? streamType : "1");
        } else {
            // Direct URLs get no retry timer and switch only through the stall timer or a player
            // error; "10" gives the stall timer id 10019.
            streamType = "10";
            playUrl = tvBusUrl;
            playUrl();
        }
    }

    /**
     * Waits 8 s on the last source, 6 s on other sources after the first loop and 5 s otherwise,
     * then switches. With three sources, pathPos 2 takes 8 s on any loop; type "3" sends id 10011,
     * which is logged as "3-0kb|". type must parse as an integer.
     */
    private void scheduleRetry(String type) {
        if (channelInfo == null) {
            return;
        }
        int outTime;
        // The message id carries the engine type, offset by 10008
        int msgId = Integer.parseInt(type) + 10008;
        if (pathPos >= channelInfo.getUrl().size() - 1) {
            outTime = 8000;
            retryHandler.sendEmptyMessageDelayed(msgId, outTime);
        } else if (loopCount > 0) {
            outTime = 6000;
            retryHandler.sendEmptyMessageDelayed(msgId, outTime);
        } else if (type.equals("5")) {
            outTime = 5000;
            retryHandler.sendEmptyMessageDelayed(msgId, outTime);
        } else {
            outTime = 5000;
            retryHandler.sendEmptyMessageDelayed(msgId, outTime);
        }
    }

    /**
     * Waits 20 s on the first loop and 25 s after it, then switches; on the last source after a
     * loop nothing is set. With four sources, pathPos 3 and loopCount 1, the test fails and the
     * stall is left alone. A non-numeric streamType throws in parseInt, the exception is
     * swallowed, and no timer is set.
     */
    private void scheduleBufferSwitch() {
        if (channelInfo != null) {
            try {
                logger.log("buffer 准备切源");
                int outTime;
                int msgId = Integer.parseInt(streamType) + 10009;
                // No switch is scheduled on the last source once all sources have been looped through
                if (pathPos < channelInfo.getUrl().size() - 1 || loopCount <= 0) {
                    if (loopCount > 0) {
                        outTime = 25000;
                        bufferHandler.sendEmptyMessageDelayed(msgId, outTime);
                    } else {
                        outTime = 20000;
                        bufferHandler.sendEmptyMessageDelayed(msgId, outTime);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // With no channel, a fixed 10 s timer with id 10009 is set; it logs "0-slow|" and then
            // ends in onAllSourcesFailed.
            logger.log("back buffer 准备切源");
            bufferHandler.sendEmptyMessageDelayed(10009, 10000);
        }
    }

    /**
     * Resets the timers and the flag as playCurrentPath does, but the path always goes straight to
     * ExoPlayer, with no engine choice and no retry timer; streamType is left as it was.
     */
    private void playPath(String path) {
        retryHandler.removeCallbacksAndMessages(null);
        bufferHandler.removeCallbacksAndMessages(null);
        errorHandler.removeCallbacksAndMessages(null);
        buffering = false;
        tvBusUrl = path;
        logger.log("doPlay tvBusUrl=" + tvBusUrl);
        logger.log("doPlay type=" + streamType);
        stopAll();
        playUrl = tvBusUrl;
        playUrl();
    }

    /**
     * Binds the player that init made, so it must follow init and be called again after release;
     * the callback replaces any earlier one.
     */
    public void attachView(PlayerView playerView, PlayerCallback callback) {
        this.callback = callback;
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Counters are reset before the null check, so a null info clears them but keeps the previous
     * channel and starts nothing.
     */
    public void setChannel(LiveChannelInfo info) {
        pathPos = 0;
        loopCount = 0;
        autoChangeEnabled = true;
        if (switchLog != null) {
            switchLog.delete(0, switchLog.length());
        }
        if (info == null) {
            return;
        }
        streamType = info.getType();
        channelInfo = info;
        playCurrentPath();
    }

    /**
     * Clearing channelInfo makes any later timer end in onAllSourcesFailed, and makes resume
     * prepare the path again instead of going through the list.
     */
    public void play(String path) {
        pathPos = 0;
        loopCount = 0;
        autoChangeEnabled = true;
        if (switchLog != null) {
            switchLog.delete(0, switchLog.length());
        }
        channelInfo = null;
        playPath(path);
    }

    public void stopAll() {
        if (tvCore != null) tvCore.stop();
        if (tvP2pCore != null) tvP2pCore.stop();
        if (sp2pCore != null) sp2pCore.stop();
        if (xyCore != null) xyCore.stop();
        if (myCore != null) myCore.stop();
        if (player != null) player.stop(false);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public int getPathPos() {
        return pathPos;
    }

    /**
     * Jumps to pos and plays it at once; loopCount and autoChangeEnabled are kept.
     */
    public void setPathPos(int pos) {
        pathPos = pos;
        playCurrentPath();
    }

    /**
     * The handlers use the default constructor, so they run on the Looper of the calling thread,
     * and that thread must have one. The player is built, and the cores fetched, only when no
     * player exists, so after release a call to init builds them again.
     */
    public void init() {
        retryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Recovers the engine type from the id: 10011 minus 10008 logs "3-0kb|".
                switchLog.append(msg.what - 10008).append("-").append("0kb").append("|");
                logger.log("autoChangeResource111111111");
                switchToNextSource();
            }
        };
        bufferHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Here the base is 10009, so a direct stream's 10019 logs "10-slow|".
                switchLog.append(msg.what - 10009).append("-").append("slow").append("|");
                logger.log("autoChangeResource22222222222");
                switchToNextSource();
            }
        };
        errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                logger.log("autoChangeResource333333333");
                switchToNextSource();
            }
        };
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Extension renderers are allowed and are tried after the built-in ones of the same
            // kind.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(MyApplication.getInstance(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
            player = ExoPlayerFactory.newSimpleInstance(MyApplication.getInstance(), renderersFactory, trackSelector);
            player.setPlayWhenReady(true);
            player.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    LiveStreamPlayer.this.playbackState = playbackState;
                    // READY means the source works: the switch log is cleared and the stall and
                    // retry timers cancelled.
                    if (playbackState == Player.STATE_READY) {
                        if (switchLog != null) {
                            switchLog.delete(0, switchLog.length());
                        }
                        buffering = false;
                        logger.log("开始播放 取消buffer切源");
                        bufferHandler.removeCallbacksAndMessages(null);
                        retryHandler.removeCallbacksAndMessages(null);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        // buffering stays true until READY or a new source, so repeated BUFFERING
                        // reports schedule only one stall timer.
                        if (!buffering) {
                            scheduleBufferSwitch();
                        }
                        buffering = true;
                    }
                    if (callback != null) {
                        callback.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // A live stream that fell behind its window is prepared again on the same URL,
                    // with no switch and no log entry.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("BehindLiveWindowException")) {
                        playUrl();
                    } else if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("PlaylistStuckException")) {
                        if (callback != null) {
                            callback.onShowError(MyApplication.getInstance().getString(2131623998));
                        }
                    } else {
                        // Any other error logs "1000-0kb|" and posts an immediate switch, which
                        // runs after this callback returns.
                        switchLog.append(1000).append("-").append("0kb").append("|");
                        errorHandler.sendEmptyMessage(10008);
                        if (callback != null) {
                            callback.onPlayerError(error);
                        }
                    }
                }
            });
            tvCore = MyApplication.getInstance().getTvCore();
            tvP2pCore = MyApplication.getInstance().getTvP2p1();
            sp2pCore = MyApplication.getInstance().getSp2p00();
            xyCore = MyApplication.getInstance().getXyCore();
            myCore = MyApplication.getInstance().getMyCore();
        }
    }

    /**
     * 0 is the field's value before any state event and is checked apart from STATE_IDLE.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady()
            && playbackState != 0
            && playbackState != Player.STATE_IDLE
            && playbackState != Player.STATE_ENDED;
    }

    /**
     * Stops the timers, engines and player and drops the player; cores and services are kept, and
     * init then makes a new player and fetches the cores again.
     */
    public void release() {
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }
        if (bufferHandler != null) {
            bufferHandler.removeCallbacksAndMessages(null);
        }
        stopAll();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Also stops each engine's service, and tvCore's branch clears the application caches. Timers
     * are cleared first, as in release. init is needed before playing again.
     */
    public void releaseAll() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            bufferHandler.removeCallbacksAndMessages(null);
            errorHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (tvCore != null) {
            logger.log("tvbus释放了");
            tvCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), TVService.class));
            MyApplication.getInstance().clearCaches();
        }
        if (tvP2pCore != null) {
            tvP2pCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), TVService1.class));
        }
        if (sp2pCore != null) {
            sp2pCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), TVService2.class));
        }
        if (xyCore != null) {
            xyCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), XYService.class));
        }
        if (myCore != null) {
            myCore.stop();
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), MYService.class));
        }
        if (tvCore != null) tvCore = null;
        if (tvP2pCore != null) tvP2pCore = null;
        if (sp2pCore != null) sp2pCore = null;
        if (xyCore != null) xyCore = null;
        if (myCore != null) myCore = null;
    }

    /**
     * Does nothing before init or after release. The retry and stall timers are cleared so no
     * switch happens while paused, and the engines are stopped as well.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop(false);
            if (retryHandler != null) {
                retryHandler.removeCallbacksAndMessages(null);
            }
            if (bufferHandler != null) {
                bufferHandler.removeCallbacksAndMessages(null);
            }
            buffering = false;
            stopAll();
        }
    }

    /**
     * tvBusUrl must already be set by play or setChannel. Http URLs and a path given to play are
     * prepared again; others go back through engine selection at pathPos.
     */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
            if (tvBusUrl.contains("http") || channelInfo == null) {
                playUrl();
            } else {
                playCurrentPath();
            }
        }
    }

    /**
     * With three sources, pathPos 2 and loopCount 0, pathPos becomes 3, so loopCount turns to 1,
     * the log is emptied and pathPos goes back to 0.
     */
    private void switchToNextSource() {
        if (channelInfo == null) {
            if (callback != null) {
                callback.onAllSourcesFailed();
            }
            return;
        }
        logger.log("自动切换节目源  isAutoChangeResource=" + autoChangeEnabled + "  now_video.getUrl().size()=" + channelInfo.getUrl().size());
        // Once switching is disabled, each later trigger only reports the log and plays nothing.
        if (!autoChangeEnabled) {
            if (callback != null) {
                callback.onSwitchLog(switchLog.toString());
            }
            return;
        }
        pathPos++;
        logger.log("pathPos=" + pathPos);
        logger.log("loopCount=" + loopCount);
        if (pathPos >= channelInfo.getUrl().size()) {
            loopCount++;
            // After the second full loop, stop switching and stay on the last source
            if (loopCount == 2) {
                autoChangeEnabled = false;
                pathPos--;
                // pathPos is put back on the last source and the call recurses once into the
                // disabled branch, which reports the log.
                switchToNextSource();
                return;
            }
            switchLog.delete(0, switchLog.length());
            pathPos = 0;
        }
        playCurrentPath();
    }
}
