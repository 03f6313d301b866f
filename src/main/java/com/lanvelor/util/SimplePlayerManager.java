/*
 * Plays a single URL through one ExoPlayer, with no engines and no source switching. play empties
 * the error log, stops the player, stores the URL and prepares it through startPlayback, which
 * picks a media source from the URL, and then sets playWhenReady. Listener events mirror the
 * state, set a 10 s stall timer on the first BUFFERING and cancel it at READY. Errors other than
 * falling behind a live window are logged and passed on to the listener. init must run before any
 * other call.
 */
package com.lanvelor.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.application.MyApplication;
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

public class SimplePlayerManager {

    private static final SimplePlayerManager instance = new SimplePlayerManager();

    public static SimplePlayerManager getInstance() {
        return instance;
    }

    private SimplePlayerManager() {}

    public interface PlayerListener {
        void onPlayerError(ExoPlaybackException error);
        void onPlayerStateChanged(boolean playWhenReady, int state);
    }

    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    private Logger logger = Logger.getInstance();

    /**
     * tvBusUrl is only logged; currentUrl is what startPlayback prepares.
     */
    private String tvBusUrl;
    private String currentUrl;
    private PlayerListener listener;
    /**
     * Holds one "1000-0kb|" entry per player error; it is emptied on READY and by play.
     */
    private StringBuilder errorLog = new StringBuilder();
    private int playbackState;
    /**
     * True while a stall timer is pending and cleared only at READY, so a URL that never reaches
     * READY sets the timer only once.
     */
    private boolean buffering;
    private long stallStartTime;
    private String streamType = "";
    private Handler stallHandler;

    private MediaSource buildMediaSource(Uri uri, DataSource.Factory fac) {
        return buildMediaSourceWithType(uri, fac, null);
    }

    /**
     * As in the live player, the media source type is taken from the ending of the URI, with the
     * extractor source as the fallback.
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
     * Stops the player before storing and preparing, so the old stream is not left running;
     * tvBusUrl and streamType serve the log lines only.
     */
    private void loadUrl(String url) {
        tvBusUrl = url;
        logger.log("doPlay tvBusUrl=" + tvBusUrl);
        logger.log("doPlay type=" + streamType);
        stopPlayer();
        currentUrl = url;
        startPlayback();
    }

    /**
     * Cancels any pending stall timer first, so one set for the previous URL cannot fire against
     * this one. Position and state are always reset, and an empty URL leaves the player stopped.
     */
    private void startPlayback() {
        stallHandler.removeCallbacksAndMessages(null);
        if (!TextUtils.isEmpty(currentUrl) && player != null && dataSourceFactory != null) {
            Uri uri = Uri.parse(currentUrl);
            MediaSource mediaSource = buildMediaSource(uri, dataSourceFactory);
            player.prepare(mediaSource, true, true);
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop(false);
        }
    }

    /**
     * The handler is made with the default constructor, so it runs on the Looper of the calling
     * thread; its only effect is zeroing stallStartTime when a listener is attached. The player is
     * built once, and after release init builds a new one.
     */
    public void init() {
        stallHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (listener != null) {
                    stallStartTime = 0;
                }
            }
        };
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(MyApplication.getInstance(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
            player = ExoPlayerFactory.newSimpleInstance(MyApplication.getInstance(), renderersFactory, trackSelector);
            player.setPlayWhenReady(true);
            player.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    SimplePlayerManager.this.playbackState = playbackState;
                    if (playbackState == Player.STATE_READY) {
                        if (errorLog != null) {
                            errorLog.delete(0, errorLog.length());
                        }
                        buffering = false;
                        logger.log("开始播放 取消buffer切源");
                        stallHandler.removeCallbacksAndMessages(null);
                    } else if (playbackState == Player.STATE_BUFFERING) {
                        if (!buffering) {
                            // Id 10010 with a 10 s delay; the flag keeps later BUFFERING reports
                            // before READY from setting more timers.
                            stallHandler.sendEmptyMessageDelayed(10010, 10000);
                        }
                        buffering = true;
                    }
                    if (SimplePlayerManager.this.listener != null) {
                        SimplePlayerManager.this.listener.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    logger.log("ExoPlaybackException error=" + error.getMessage());
                    // The stream fell behind its live window, so the same URL is prepared again,
                    // with no log entry and nothing sent to the listener.
                    if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("BehindLiveWindowException")) {
                        startPlayback();
                        return;
                    }
                    // Other errors are logged and handed to the listener; nothing here retries.
                    errorLog.append(1000).append("-").append("0kb").append("|");
                    if (SimplePlayerManager.this.listener != null) {
                        SimplePlayerManager.this.listener.onPlayerError(error);
                    }
                }
            });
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
     * Drops the player only; attachView and play need init first to build a new one.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            Runtime.getRuntime().gc();
        }
    }

    /**
     * stop releases the loaded media; the caller of resume asks for the stream again.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop(false);
        }
    }

    /**
     * Only sets playWhenReady and does not prepare again.
     */
    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Must follow init; the listener replaces any earlier one.
     */
    public void attachView(PlayerView playerView, PlayerListener listener) {
        this.listener = listener;
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * Clears the error log, stops the current stream, prepares the new URL and starts playback.
     */
    public void play(String url) {
        if (errorLog != null) {
            errorLog.delete(0, errorLog.length());
        }
        loadUrl(url);
        // resume undoes the false playWhenReady that pause leaves behind.
        resume();
    }
}
