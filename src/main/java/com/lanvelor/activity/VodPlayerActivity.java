package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.adapter.CoverAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.DolbyWarningDialog;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.FeedbackInfo;
import com.lanvelor.model.ForceTVChannelInfo;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.DeviceUtil;
import com.lanvelor.util.CryptoUtil;
import com.lanvelor.util.HttpRequest;
import com.lanvelor.util.ToastUtil;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.LanguageUtil;
import com.lanvelor.util.AppConfig;
import com.lanvelor.view.CoverRecyclerView;
import com.lanvelor.view.EpisodeNumTextView;
import com.lanvelor.view.LoadingView;
import com.lanvelor.view.progress.ProgressBarView;
import com.cat.catjap.R;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.eventbus.ExoPlayerEvent;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import app.player.menu.PlayMenuPopup;
import base.app.database.HistoryDao;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three interfaces tie the activity to its views: onClick serves the report button,
 * PlaybackPreparer is registered on the player view in preparePlayer, and the controller
 * visibility callback drives the thumbnail header through showHeader.
 */
public class VodPlayerActivity extends BaseActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener {

    /**
     * The visibility of this layout doubles as the loading state: the 10004 and 10030 polls keep
     * running only while it is VISIBLE, and hideLoadingTask hides it once the player is no longer
     * buffering.
     */
    private RelativeLayout loadingLayout;
    private LoadingView loadingView;
    private ImageView reportButton;
    /**
     * Holds text of the form "N%" or nothing, and both buffer updaters parse it back as the
     * previous percentage, so anything else written here would break their Integer.parseInt step.
     */
    private TextView bufferText;
    private ProgressBarView bufferProgress;
    private TextView speedText;
    private EpisodeNumTextView episodeText;

    private CoverRecyclerView coverRecycler;
    private TextView timeText;
    private FrameLayout coverContainer;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Compared by reference in onTracksChanged so the unsupported-track warnings appear once per
     * new set of track groups; preparePlayer resets it to null whenever a new player is built.
     */
    private TrackGroupArray lastTrackGroups;
    private PlayerListener playerListener;
    private AnalyticsListener analyticsListener;
    /**
     * Carries the play/pause intent across player instances: releasePlayer copies it from the old
     * player, preparePlayer applies it to the new one, and onNewIntent forces it back to true.
     */
    private boolean playWhenReady;
    private NewDramaInfo dramaInfo;
    private DramaDetailBean.VideoInfosDTO videoInfo;
    /**
     * Written on the background thread by startForceTvPlayback before it posts 10006, and read on
     * the main thread by preparePlayer, so the message order is what keeps the URL current.
     */
    private String playbackUrl;
    /**
     * Position in seasonVideos of the entry now playing; the episode menu sets it directly and
     * STATE_ENDED adds one to reach the next entry.
     */
    private int episodeIndex;
    private PlayMenuPopup trackDialog;
    private List<DramaDetailBean.VideoInfosDTO> seasonVideos;
    private CoverAdapter coverAdapter;
    private Context context;

    /**
     * Runs on the "ForceTV_Handler" thread made in initPlayback, so URL lookups and rate queries
     * stay off the main thread; the UI handler receives their results as messages.
     */
    private PlaybackHandler forceHandler;
    private ForceTV forceTv = null;
    /**
     * Cleared in onResume and set in onStop and onDestroy; while it is true both handlers return
     * without acting on any message.
     */
    private boolean destroyed = false;

    private DataSource.Factory dataSourceFactory;
    private Timer hideTimer;
    /**
     * Read by reportFeedback and set to false there; only the cooldown TimerTask sets it back to
     * true after five minutes.
     */
    private boolean canReportFeedback = true;
    private Timer feedbackCooldownTimer = new Timer();
    /**
     * Created during construction on the main thread, so its messages run where views and the
     * player may be touched. It receives buffer stats, the signal to prepare the player, the
     * minute history tick and the scrubbing seek and hide steps.
     */
    private @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after onStop or onDestroy are dropped here instead of touching
            // a released player or views.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // Posted by requestForceTvInfo from the background thread with the channel info as
                // the message object.
                case 10005:
                    updateBufferProgress((ForceTVChannelInfo) msg.obj);
                    break;
                // Posted by startForceTvPlayback once playbackUrl is set, so the player is built
                // and prepared on the main thread.
                case 10006:
                    preparePlayer();
                    break;
                case 10009:
                    saveHistory();
                    // Removing first collapses every pending tick into one chain, which matters
                    // because each STATE_READY queues another 10009 without removing older ones.
                    uiHandler.removeMessages(10009);
                    uiHandler.sendEmptyMessageDelayed(10009, 1000 * 60);
                    break;
                // Posted by requestBufferUpdate for http sources, which have no ForceTV rate, so
                // the idle updater estimates from player positions only.
                case 10031:
                    updateBufferProgressIdle();
                    break;
                // Arrives one second after the last left or right press in dispatchKeyEvent, so a
                // burst of presses ends in a single seek.
                case 10020:
                    if (playerView != null && player != null) {
                        // Each thumbnail covers ten seconds and the strip's first two slots come
                        // before position zero, so centre 5 seeks to (5 − 2) × 10000 = 30000 ms.
                        player.seekTo((coverRecycler.getCentrePosition() - 2) * 10000);
                        playerView.getController().setHandSetTimeing(false);
                        removeMessages(10021);
                        sendEmptyMessageDelayed(10021, 4000);
                    }
                    break;
                // Hides the controller four seconds after the scrub seek, but only while playing,
                // so a paused controller stays on screen.
                case 10021:
                    if (playerView != null && playerView.getController().isPlaying()) {
                        playerView.hideController();
                    }
                    break;
            }
        }
    };

    /**
     * Bound to the main looper; initPlayback queues 1001 once, five minutes after start, and the
     * handler posts a TimeReport event on the default EventBus without rescheduling itself.
     */
    public Handler timeReportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    Log.e("1111", "MSG_TIME_REPORT: ");
                    EventBus.getDefault().post(new TimeReport());
                    break;
            }
        }
    };

    /**
     * Shared by every instance of the activity; initViews installs it as the JVM default cookie
     * handler, and its policy keeps only cookies from the host that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Zero until the screen menu is first used, then the content frame's own ratio captured before
     * any override, so the fit and zoom choices can restore it.
     */
    private float aspectRatio;
    /**
     * Time of the last back press that only showed the exit toast; handleBackPress compares the
     * next press against it.
     */
    long lastBackPressTime;

    /**
     * Views are bound before initPlayback because it writes bufferText and starts the background
     * thread; the actual first startPlay call comes from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceTv = new ForceTV();
        setContentView(R.layout.play_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        initPlayback();
    }

    /**
     * Binds every view the handlers and listeners use, hides the loading overlay until startPlay
     * shows it, and sets up a horizontal list for the thumbnail strip.
     */
    private void initViews() {
        context = this;
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
        reportButton = findViewById(R.id.report_button);
        reportButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading_view);
        bufferText = findViewById(R.id.buffer_text);
        bufferProgress = findViewById(R.id.buffer_progress);
        speedText = findViewById(R.id.speed_text);
        episodeText = findViewById(R.id.episode_text);

        coverRecycler = findViewById(R.id.cover_recycler);
        timeText = findViewById(R.id.time_text);
        coverContainer = findViewById(R.id.cover_container);
        playWhenReady = true;
        // The static cookie manager is installed only when it is not already the default, so
        // recreating the activity does not replace it again.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Focus on the player view lets D-pad keys reach it through dispatchKeyEvent when the
        // thumbnail strip is hidden.
        playerView.requestFocus();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activityContext, RecyclerView.HORIZONTAL, false);
        coverRecycler.setLayoutManager(layoutManager);
        coverAdapter = new CoverAdapter();
        coverRecycler.setAdapter(coverAdapter);
    }

    /**
     * Runs every two seconds on the hideTimer thread and hops to the main thread, so it can read
     * the player and change the overlay without racing other view code.
     */
    TimerTask hideLoadingTask = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == player) {
                        return;
                    }
                    // A fallback alongside showLoading(false): any state other than buffering,
                    // including idle and ended, hides the overlay if it is still visible.
                    if (player.getPlaybackState() != Player.STATE_BUFFERING) {
                        if (null != loadingLayout && View.VISIBLE == loadingLayout.getVisibility()) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };

    /**
     * Reads the intent extras and starts the background thread, the five-minute report and the
     * overlay timer; videoInfo must be present because it is dereferenced right away for logging.
     */
    private void initPlayback() {
        bufferText.setText("");
        // Each call starts a fresh thread; onDestroy ends it with quitSafely on the handler's
        // looper.
        HandlerThread thread = new HandlerThread("ForceTV_Handler");
        thread.start();
        forceHandler = new PlaybackHandler(thread.getLooper());
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        seasonVideos = getIntent().getParcelableArrayListExtra("series_season");
        // Matches the opened episode against the season list so auto-advance and the episode menu
        // index into the same list.
        episodeIndex = indexOfOpenedEpisode();
        logger.d("videoInfo.getP2purl()=" + videoInfo.getP2purl());
        // 5 × 60 × 1000 = 300000 ms, so one TimeReport event goes out five minutes after playback
        // setup.
        timeReportHandler.sendEmptyMessageDelayed(1001, 5 * 60 * 1000);
        hideTimer = new Timer();
        // First run after 2000 ms and then every 2000 ms until cancelTimers stops it in onDestroy.
        hideTimer.schedule(hideLoadingTask, 2000, 2000);
    }

    /**
     * The season list can start before the opened episode (other seasons are kept whole), so the
     * next episode is counted from the opened one's place in it.
     */
    private int indexOfOpenedEpisode() {
        // An entry matches only when both season and episode are equal; a null or empty list or no
        // match gives 0, so auto-advance then moves on to index 1.
        for (int i = 0; seasonVideos != null && i < seasonVideos.size(); i++) {
            if (seasonVideos.get(i).getSeason() == videoInfo.getSeason() && seasonVideos.get(i).getEpisode() == videoInfo.getEpisode()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_button) {
            showFeedbackDialog();
        }
    }

    /**
     * Nulling trackSelector along with the player makes selectDefaultTracks return early until
     * preparePlayer builds both again.
     */
    private void releasePlayer() {
        if (player != null) {
            // Saved before release so the next player starts in the same play or pause state.
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * The dialog is built on each request; reports are sent from reportFeedback, which runs when a
     * FeedbackInfo event reaches this activity.
     */
    private void showFeedbackDialog() {
        FeedbackDialog feedbackDlg = new FeedbackDialog(this, 104);
        feedbackDlg.show(-1);
    }

    /**
     * Shows or hides the loading overlay and starts or stops the matching stats poll on the
     * background thread; the URL scheme picks the poll, 10030 for http URLs and 10004 for any
     * other non-null entry.
     */
    private void showLoading(boolean show) {
        logger.d("-----------showLoadAnimtrue show=" + show);
        if (show) {
            // Repeated idle and buffering callbacks return here, so a second poll chain is never
            // started while the overlay is already up.
            if (View.VISIBLE == loadingLayout.getVisibility()) {
                return;
            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingView.show("");
            }
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
                forceHandler.sendEmptyMessageDelayed(10030, 0);
            } else if (videoInfo != null) {
                forceHandler.sendEmptyMessageDelayed(10004, 0);
            }
        } else {
            // Hiding stops the same poll that showing started, again chosen by whether the URL
            // begins with "http".
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
                forceHandler.removeMessages(10030);
            } else if (videoInfo != null) {
                forceHandler.removeMessages(10004);
            }
            // A partial value such as "63%" is first shown as "100%" with a full bar, and the
            // overlay goes away 500 ms later with both reset; an empty or already "100%" text
            // hides at once.
            String progress = bufferText.getText().toString();
            if (!TextUtils.isEmpty(progress) && !progress.equals("100%")) {
                bufferText.setText("100%");
                bufferProgress.setProcess(100);
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingLayout != null) {
                            loadingView.hide();
                            loadingLayout.setVisibility(View.GONE);
                            bufferText.setText("");
                            bufferProgress.setProcess(0);
                        }
                    }
                }, 500);
            } else {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    bufferText.setText("");
                    bufferProgress.setProcess(0);
                    loadingView.hide();
                }
            }
        }
    }

    /**
     * Needs two back presses within 2000 ms to leave: presses at 10000 and 11500 ms exit, while a
     * second press at 12500 ms only shows the toast again and restarts the window.
     */
    public void handleBackPress(){
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.show(R.string.press_back_again_to_exit);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs on the main thread from 10006. The player is built only when none exists, but every
     * call builds a new data source and media source from playbackUrl, restores the saved position
     * for the same season and episode, and resets the episode label and thumbnail strip.
     */
    private void preparePlayer() {
        if (player == null) {
            // Adaptive selection lets the player switch video quality; clearing lastTrackGroups
            // makes the unsupported-track checks run again for the new player.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            lastTrackGroups = null;

            // EXTENSION_RENDERER_MODE_PREFER puts extension decoders ahead of the platform ones
            // when they are available.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector);
            // Both listeners are kept in fields so onDestroy can remove the same instances.
            player.addListener(playerListener = new PlayerListener());
            player.addAnalyticsListener(analyticsListener = new EventLogger(trackSelector));
            player.setPlayWhenReady(playWhenReady);
            // White subtitle text with transparent background and window and no edge effect, so
            // captions sit directly over the picture.
            CaptionStyleCompat style = new CaptionStyleCompat(
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE,
                    Color.WHITE, null);
            playerView.getSubtitleView().setStyle(style);
            playerView.getSubtitleView().setVisibility(View.VISIBLE);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // The controller skips 10 s per rewind or fast-forward and hides after 5 s without
            // input.
            playerView.setRewindIncrementMs(10000);
            playerView.setFastForwardIncrementMs(10000);
            playerView.setControllerShowTimeoutMs(5000);
        }
        // playbackUrl must already be set by startForceTvPlayback; Uri.parse does not check it, so
        // a bad value only fails later inside the player.
        Uri uri = Uri.parse(playbackUrl);
        dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
        MediaSource mediaSource = createMediaSourceFromUri(uri);
        DramaHistory playHistory = null;
        if (null != dramaInfo) {
            // History is looked up by content id; without dramaInfo there is no record and
            // playback starts from zero.
            playHistory = HistoryDao.getInstance().query(dramaInfo.getContentId());
        }
        logger.f("forceTvPlay playbackUrl =" + videoInfo.getP2purl());
        // History stores whole seconds, so a saved seek of 754 resumes at 754000 ms; a record for
        // another season or episode of the same title is ignored.
        if (playHistory != null && playHistory.getSeason() == videoInfo.getSeason() && playHistory.getNum() == videoInfo.getEpisode()) {
            logger.f("恢复上一次的进度 playHistory.getSeek()=" + playHistory.getSeek());
            long mill = playHistory.getSeek() * 1000;
            player.seekTo(mill);
            // resetPosition false keeps the seek made just before prepare; resetState false keeps
            // the player's other state.
            player.prepare(mediaSource, false, false);
        } else {
            logger.f("从头开始");
            player.seekTo(0);
            // A fresh start seeks to zero and lets prepare reset the position as well.
            player.prepare(mediaSource, true, false);
        }
        playerView.hideController();
        // Series entries, any type but 1 with dramaInfo present, show "season - episode", so
        // season 2, episode 5 reads "2 - 5"; type 1 hides the label.
        if (dramaInfo != null && videoInfo.getType() != 1) {
            episodeText.setVisibility(View.VISIBLE);
            episodeText.setText(videoInfo.getSeason() + " - " + videoInfo.getEpisode());
        } else {
            episodeText.setVisibility(View.GONE);
        }
        // Duration 0 marks the strip as unset, so the next STATE_READY or controller show fills it
        // in from the new player duration.
        if (coverAdapter != null) {
            coverAdapter.setThumbs(videoInfo.getThumbs());
            coverAdapter.setDuration(0);
            coverRecycler.resetToCentre();
        }
    }

    private MediaSource createMediaSourceFromUri(Uri uri) {
        return createMediaSource(uri, null);
    }

    /**
     * Util.inferContentType picks the source type from the URI, so a path ending in .m3u8 becomes
     * HLS, .mpd DASH, .ism Smooth Streaming and anything else a progressive extractor source;
     * overrideExtension is always null from createMediaSourceFromUri, and any other type value
     * throws.
     */
    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    @Override
    public void preparePlayback() {

    }

    /**
     * runOnUiThread releases at once when already on the main thread, as from onPause or the
     * player callback, and posts the release otherwise.
     */
    private void releasePlayerAsync() {
        this.runOnUiThread(()->{
            releasePlayer();
        });
    }

    /**
     * Writes the same record as saveHistory but with seek 0, so a finished film reopens from its
     * start; the two field lists are separate and must be kept in step by hand.
     */
    private void saveFinishedHistory() {
        if (dramaInfo == null) {
            return;
        }
        DramaHistory dramaHistory = new DramaHistory();
        dramaHistory.setDramaname(dramaInfo.getAlbumTitle());
        dramaHistory.setDramaid(dramaInfo.getContentId());
        dramaHistory.setVideotype(dramaInfo.getType());
        dramaHistory.setSeason(videoInfo.getSeason());
        dramaHistory.setRtval(dramaInfo.getRating());
        dramaHistory.setDolby(dramaInfo.getDolby());
        dramaHistory.setMtrack(dramaInfo.getMtrack());
        dramaHistory.setMsub(dramaInfo.getMsub());
        dramaHistory.setResolution(dramaInfo.getResolution());
        // An empty or null rating stores score 0.0; otherwise the rating text is parsed as a
        // float.
        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
            dramaHistory.setScore(Float.parseFloat(dramaInfo.getRating()));
        } else {
            dramaHistory.setScore(0.0f);
        }
        dramaHistory.setNum(videoInfo.getEpisode());
        dramaHistory.setImage(dramaInfo.getPosterpath());
        dramaHistory.setDate(AppUtil.dateFormat.format(new Date(System.currentTimeMillis())));
        dramaHistory.setSeek(0);
        HistoryDao.getInstance().insert(dramaHistory);
    }

    /**
     * Needs a live player for the position and does nothing without one, which is why
     * pausePlayback calls it before releasing; without dramaInfo nothing is stored either.
     */
    private void saveHistory() {
        logger.f("saveHistory.... " + (player == null));
        if (player == null) {
            return;
        }
        if (dramaInfo != null) {
            DramaHistory dramaHistory = new DramaHistory();
            dramaHistory.setDramaname(dramaInfo.getAlbumTitle());
            dramaHistory.setDramaid(dramaInfo.getContentId());
            dramaHistory.setVideotype(dramaInfo.getType());
            dramaHistory.setSeason(videoInfo.getSeason());
            dramaHistory.setRtval(dramaInfo.getRating());
            dramaHistory.setDolby(dramaInfo.getDolby());
            dramaHistory.setMtrack(dramaInfo.getMtrack());
            dramaHistory.setMsub(dramaInfo.getMsub());
            dramaHistory.setResolution(dramaInfo.getResolution());
            if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                dramaHistory.setScore(Float.parseFloat(dramaInfo.getRating()));
            } else {
                dramaHistory.setScore(0.0f);
            }
            dramaHistory.setNum(videoInfo.getEpisode());
            dramaHistory.setImage(dramaInfo.getPosterpath());
            dramaHistory.setDate(AppUtil.dateFormat.format(new Date(System.currentTimeMillis())));
            long position = player.getCurrentPosition();
            logger.f("saveHistory duration =...." + position);
            // Milliseconds are truncated to whole seconds, so 754321 ms is stored as 754.
            dramaHistory.setSeek((int) (position / 1000));
            HistoryDao.getInstance().insert(dramaHistory);
        }
    }

    /**
     * Opens the play menu at the bottom of the player view. The popup is built once per intent,
     * defaults are applied, then subtitle and audio labels are read from the current track mapping
     * in group order so a chosen list position equals the group index.
     */
    private void showSelectionDialog() {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        }
        // Keeps the episode label visible while the menu is open, for series entries only.
        if (dramaInfo != null && videoInfo.getType() != 1) {
            episodeText.setVisibility(View.VISIBLE);
        }
        if (trackDialog == null) {
            // Menu types: with a season list 0 = episode, 1 = subtitle, 2 = audio, 3 = speed, 4 = screen, 5 = report;
            // without one the episode entry is missing and the rest shift down by one
            trackDialog = new PlayMenuPopup(this, new PlayMenuPopup.OnMenuSelectListener() {
                @Override
                public void onMenuItemSelected(int type, int position, String content) {
                    logger.d("------------type =" + type);
                    // The meaning of type depends on whether the season list is non-empty,
                    // matching what showWithData receives at the end of this method.
                    if (seasonVideos != null && seasonVideos.size() > 0) {
                        if (type == 0) {    //剧集
                            // Switching episode sends 10003 and clears both buffer polls before
                            // the player is stopped and startPlay resolves the new URL. An entry
                            // with an empty URL only shows a toast: the playing episode stays the screen's.
                            DramaDetailBean.VideoInfosDTO picked = seasonVideos.get(position);
                            if (picked != null && !TextUtils.isEmpty(picked.getP2purl())) {
                                episodeIndex = position;
                                videoInfo = picked;
                                forceHandler.sendEmptyMessage(10003);
                                forceHandler.removeMessages(10004);
                                forceHandler.removeMessages(10030);
                                if (player != null) {
                                    player.stop();
                                }
                                startPlay();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid_program_url), Toast.LENGTH_LONG).show();
                            }
                        } else if (type == 1) { //字幕
                            // Disabling hides the subtitle view and clears the preferred text
                            // language; enabling shows it again and sets an override on renderer
                            // 3.
                            if (content.equals(activityContext.getString(R.string.txt_disable))) {
                                playerView.getSubtitleView().setVisibility(View.GONE);
                                trackSelector.setParameters(trackSelector.getParameters()
                                        .buildUpon()
                                        .setPreferredTextLanguage(""));
                            } else {
                                playerView.getSubtitleView().setVisibility(View.VISIBLE);
                                logger.d("切换字幕subLanguage3-----=" + content + "  position=" + position);
                                // position is the group index of the chosen language, with track 0
                                // of that group selected.
                                trackSelector.setParameters(trackSelector.buildUponParameters()
                                        .setSelectionOverride(3, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3),
                                                new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (type == 2) {    //音轨
                            logger.d("切换音轨subLanguage3=" + content);
                            // Labels ending in "_Dolby" come from the audio scan below; the
                            // override is set only when the warning dialog is dismissed, so
                            // closing it is what switches the track.
                            if (content.contains("_Dolby")) {   //杜比音轨提示
                                Dialog dialog = new DolbyWarningDialog(activityContext);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                                .setSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1),
                                                        new DefaultTrackSelector.SelectionOverride(position, 0)));
                                    }
                                });
                                dialog.show();
                            } else {
                                trackSelector.setParameters(trackSelector.buildUponParameters()
                                        .setSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1),
                                                new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (type == 3) {
                            //倍速
                            PlaybackParameters playbackParameters = new PlaybackParameters(Float.parseFloat(content.substring(0, content.length() - 1)));
                            // The last character of the label is dropped before parsing, so a
                            // label "1.5x" gives speed 1.5; a label not ending in one non-numeric
                            // character would make parseFloat throw.
                            player.setPlaybackParameters(playbackParameters);
                        } else if (type == 4) {
                            //画面
                            if (aspectRatio == 0.0f) {
                                // Captured only while aspectRatio is still 0, before any of the
                                // choices below overrides the frame's ratio.
                                AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                                aspectRatio = contentFrame.getAspectRatio();
                            }
                            // Position 0 fits with the original ratio, 1 fixes width at 16:9, 2
                            // fits at 4:3 and 3 zooms with the original ratio.
                            if (position == 0) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(aspectRatio);
                            } else if (position == 1) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(16f / 9f);
                            } else if (position == 2) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(4f / 3);
                            } else if (position == 3) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(aspectRatio);
                            }
                        } else if (type == 5) {
                            showFeedbackDialog();
                        }
                    } else {
                        // Same subtitle, audio, speed, screen and report handling as the branch
                        // above, reached through type values one lower.
                        if (type == 0) { //字幕
                            if (content.equals(activityContext.getString(R.string.txt_disable))) {
                                playerView.getSubtitleView().setVisibility(View.GONE);
                                trackSelector.setParameters(trackSelector.getParameters()
                                        .buildUpon()
                                        .setPreferredTextLanguage(""));
                            } else {
                                playerView.getSubtitleView().setVisibility(View.VISIBLE);
                                logger.d("切换字幕subLanguage3=" + content);
                                trackSelector.setParameters(trackSelector.buildUponParameters()
                                        .setSelectionOverride(3, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3),
                                                new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (type == 1) {    //音轨
                            logger.d("切换音轨----------=" + content);
                            if (content.contains("_Dolby")) {   //杜比音轨提示
                                Dialog dialog = new DolbyWarningDialog(activityContext);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                                .setSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1),
                                                        new DefaultTrackSelector.SelectionOverride(position, 0)));
                                    }
                                });
                                dialog.show();
                            } else {
                                trackSelector.setParameters(trackSelector.buildUponParameters()
                                        .setSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1),
                                                new DefaultTrackSelector.SelectionOverride(position, 0)));
                            }
                        } else if (type == 2) {
                            //倍速
                            PlaybackParameters playbackParameters = new PlaybackParameters(Float.parseFloat(content.substring(0, content.length() - 1)));
                            player.setPlaybackParameters(playbackParameters);
                        } else if (type == 3) {
                            //画面
                            if (aspectRatio == 0.0f) {
                                AspectRatioFrameLayout contentFrame = playerView.findViewById(R.id.exo_content_frame);
                                aspectRatio = contentFrame.getAspectRatio();
                            }
                            if (position == 0) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(aspectRatio);
                            } else if (position == 1) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(16f / 9f);
                            } else if (position == 2) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(4f / 3);
                            } else if (position == 3) {
                                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                ((AspectRatioFrameLayout) playerView.findViewById(R.id.exo_content_frame)).setAspectRatio(aspectRatio);
                            }
                        } else if (type == 4) {
                            showFeedbackDialog();
                        }
                    }
                }
            });
        }
        // Applying defaults first makes the "_cur" markers below reflect the tracks that will
        // actually be chosen.
        selectDefaultTracks();
        // Before tracks are known the mapping is null, and the popup then gets two empty lists.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        List<String> audioNames = new ArrayList<>();
        List<String> subtitleNames = new ArrayList<>();
        if (null != mappedTrackInfo) {
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroups.get(groupIndex);
                        logger.f(" trackSelector.getParameters().preferredTextLanguage=" + trackSelector.getParameters().preferredTextLanguage);
                        logger.f(" trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);
                        DefaultTrackSelector.SelectionOverride subtitleOverride = trackSelector.getParameters()
                                .getSelectionOverride(3,
                                        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3));
                        int index = subtitleOverride != null ? subtitleOverride.groupIndex : -1;
                        logger.f( "index=" + index);
                        logger.f("--------------------------------------------");
                        // A subtitle group gets "_cur" only when an override exists, the subtitle
                        // view is shown and the override's group matches; with group 2 overridden
                        // and visible, the third label ends in "_cur".
                        if (trackSelector.getParameters()
                                .getSelectionOverride(3,
                                        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3)) != null &&
                                playerView.getSubtitleView().getVisibility() == View.VISIBLE &&
                                trackSelector.getParameters().getSelectionOverride(3, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3)).groupIndex
                                        == groupIndex) {
                            subtitleNames.add(trackGroup.getFormat(0).language + "_cur");
                        } else {
                            subtitleNames.add(trackGroup.getFormat(0).language);
                        }
                    }
                } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = trackGroups.get(groupIndex);
                        String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                        // Any MIME type whose lowercase form contains "ac3" or "ea3", such as
                        // "audio/eac3", gets "_Dolby"; this test comes first, so such a track is
                        // never marked "_cur".
                        if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3") ||
                                sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                            audioNames.add(trackGroup.getFormat(0).language + "_Dolby");
                        } else if (trackSelector.getParameters().getSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1)) != null &&
                                trackSelector.getParameters().getSelectionOverride(1,
                                        trackSelector.getCurrentMappedTrackInfo()
                                                .getTrackGroups(1)).groupIndex
                                        == groupIndex) {
                            audioNames.add(trackGroup.getFormat(0).language + "_cur");
                        } else {
                            audioNames.add(trackGroup.getFormat(0).language);
                        }
                    }
                }
            }
        }
        // seasonVideos goes along so the popup can list episodes; the selection then comes back
        // through onMenuItemSelected above.
        trackDialog.showWithData(playerView, Gravity.BOTTOM, subtitleNames, audioNames, seasonVideos);//根据不同的影片类型，显示的内容不一样
    }

    // Renderer index 3 holds the subtitles and renderer index 1 the audio
    private void selectDefaultTracks() {
        // Chooses a starting subtitle and audio group only while no subtitle override exists, so
        // choices made in the menu are kept across later STATE_READY calls; with an override
        // present the audio default is skipped too.
        if (trackSelector == null) {
            return;
        }
        if (trackSelector.getParameters() != null &&
                trackSelector.getCurrentMappedTrackInfo() != null &&
                trackSelector.getParameters()
                        .getSelectionOverride(3,
                                trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3)) != null) {

            logger.d("-----------loadVodSub " +
                    trackSelector.getParameters()
                            .getSelectionOverride(3,
                                    trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3)).groupIndex);
        } else {    //字幕轨
            // Each renderer is scanned by its reported type, while the chosen groups are applied
            // to renderers 3 and 1.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (null != mappedTrackInfo) {
                int curSubtitleIndex = -1;
                int curAudioIndex = -1;
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                    if (C.TRACK_TYPE_TEXT == mappedTrackInfo.getRendererType(i)) {
                        Set<String> subtitleLanguage = LanguageUtil.getSubtitleLanguages();
                        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                            TrackGroup trackGroup = trackGroups.get(groupIndex);
                            if (null != trackSelector.getParameters()) {
                                // English codes only remember the group and the loop goes on, so
                                // with several English groups the last one is kept unless a
                                // preferred language appears.
                                if ("eng".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                        "en".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                        "en-US".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                        "en-GB".equalsIgnoreCase(trackGroup.getFormat(0).language)) {
                                    curSubtitleIndex = groupIndex;
                                }
                                logger.d("trackGroup.getFormat(0).language=" + trackGroup.getFormat(0).language);
                                // The first group in the user's subtitle language set wins; with
                                // groups [fre, eng, jpn] and the set {jpn} the result is 2, and
                                // with an empty set it is 1.
                                if (null != subtitleLanguage && subtitleLanguage.size() > 0 && subtitleLanguage.contains(trackGroup.getFormat(0).language)) {
                                    // Setting i to the renderer count ends the outer loop as well,
                                    // so renderers after the text renderer are not scanned.
                                    i = mappedTrackInfo.getRendererCount();
                                    logger.d("subLanguage=" + trackGroup.getFormat(0).language);
                                    curSubtitleIndex = groupIndex;
                                    break;
                                }
                            }
                        }
                    } else if (C.TRACK_TYPE_AUDIO == mappedTrackInfo.getRendererType(i)) {
                        Set<String> audioLanguages = LanguageUtil.getAudioLanguages();
                        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                            TrackGroup trackGroup = trackGroups.get(groupIndex);
                            logger.f("checkAudio" + trackGroup.getFormat(0).toString());
                            logger.f("checkAudio" + " sampleMimeType" + trackGroup.getFormat(0).sampleMimeType);
                            String sampleMimeType = trackGroup.getFormat(0).sampleMimeType;
                            // AC-3 family tracks are skipped, so a Dolby track is never chosen as
                            // the default audio.
                            if (!TextUtils.isEmpty(sampleMimeType) && (sampleMimeType.toLowerCase().contains("ac3") ||
                                    sampleMimeType.toLowerCase().contains("eac3") || sampleMimeType.toLowerCase().contains("ea3"))) {
                                continue;
                            }
                            if ("eng".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                    "en".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                    "en-US".equalsIgnoreCase(trackGroup.getFormat(0).language) ||
                                    "en-GB".equalsIgnoreCase(trackGroup.getFormat(0).language)) {
                                curAudioIndex = groupIndex;
                            }
                            // The first non-Dolby group in the preferred audio set wins and stops
                            // the scan; otherwise the last English group stays chosen.
                            if (null != audioLanguages && audioLanguages.size() > 0 && audioLanguages.contains(trackGroup.getFormat(0).language)) {
                                curAudioIndex = groupIndex;
                                break;
                            }
                        }
                    }
                }
                logger.d("curLauncherIndex=" + curSubtitleIndex);
                // -1 means nothing matched, and the selector's own choice is left in place.
                if (curSubtitleIndex != -1) {
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .setSelectionOverride(3, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(3),
                                    new DefaultTrackSelector.SelectionOverride(curSubtitleIndex, 0)));
                }
                logger.d("curAudioIndex=" + curAudioIndex);
                if (curAudioIndex != -1) {
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .setSelectionOverride(1, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1),
                                    new DefaultTrackSelector.SelectionOverride(curAudioIndex, 0)));
                }
            }
        }
    }

    /**
     * Receives player events on the main thread: state changes drive the overlay, history,
     * defaults, thumbnails and auto-advance, errors are logged by type, and track changes raise
     * unsupported-format toasts.
     */
    private class PlayerListener implements Player.EventListener, AudioListener, VideoListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.f("playbackState =" + playbackState);
            // Idle and buffering both show the overlay, which also starts the stats poll for the
            // current URL type.
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    showLoading(true);
                    break;
                // On ready the overlay goes, the minute history tick is queued, default tracks are
                // set and, once per prepared episode, the thumbnail strip gets its duration and
                // centre.
                case Player.STATE_READY:
                    logger.d("差值--=" + (player.getBufferedPosition() - player.getContentPosition()));
                    showLoading(false);
                    // Queued on every ready state; the 10009 case in uiHandler removes the extras
                    // when it first fires.
                    uiHandler.sendEmptyMessageDelayed(10009, 1000 * 60);
                    selectDefaultTracks();
                    logger.d("---mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
                    // preparePlayer sets duration 0, so only the first ready state after each
                    // prepare fills it in.
                    if (coverAdapter.getDuration() <= 0) {
                        coverAdapter.setDuration(player.getDuration());
                        coverRecycler.setMaxPosition(coverAdapter.getItemCount());
                        if (coverRecycler.getVisibility() == View.VISIBLE && coverAdapter.getItemCount() > 0) {
                            // Maps the play position to a thumbnail. 95000 ms / 10000 = 9, plus 2
                            // gives centre 11; the label then shows (11 − 2) × 10000 = 90000 ms as
                            // "01:30", the same formula that scrubbing seeks with.
                            coverRecycler.setCentrePosition((int) (player.getContentPosition() / 10000) + 2);
                            timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                            coverContainer.setVisibility(View.VISIBLE);
                            if (null != dramaInfo && videoInfo.getType() != 1) {
                                episodeText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // The player is released before the next step, so a following startPlay builds a
                // new one in preparePlayer.
                case Player.STATE_ENDED:    //播放结束
                    releasePlayerAsync();
                    if (videoInfo != null && videoInfo.getType() == 1) {
                        saveFinishedHistory();
                        finish();
                    } else if (null != seasonVideos && seasonVideos.size() > 1) {
                        // Past the last entry get throws and the catch closes the activity; with 8
                        // entries and episodeIndex 7, index 8 ends playback.
                        try {
                            episodeIndex += 1;
                            videoInfo = seasonVideos.get(episodeIndex);
                            coverAdapter.setDuration(0);
                            startPlay();
                        } catch (Exception e) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.f("ExoPlaybackException TYPE_SOURCE=" + e.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    logger.f("ExoPlaybackException TYPE_RENDERER=" + e.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.f("ExoPlaybackException TYPE_UNEXPECTED=" + e.getUnexpectedException());
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            logger.f("onTracksChanged");
            // A toast appears when the mapped renderers report tracks of a type they cannot play,
            // once for video and once for audio.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (null != mappedTrackInfo) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.warning_video_unsupported);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.warning_audio_unsupported);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onVolumeChanged(float volume) {

        }
    }

    private void showToastResource(int resource) {
        showToast(getString(resource));
    }

    /**
     * Uses a custom toast layout so the message matches the player screen instead of the system
     * style.
     */
    private void showToast(String text) {
        Toast toast = new Toast(this);
        View catchupNumsTip = View.inflate(this, R.layout.catchup_num_tip, null);
        TextView textView = catchupNumsTip.findViewById(R.id.content_txt);
        textView.setText(text);
        toast.setView(catchupNumsTip);
        // Placed against the right edge, 50 px in and 500 px down.
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * The overlay is shown first so its poll is running before the background thread resolves the
     * URL through 10002. Called from onResume, the episode menu and auto-advance.
     */
    private void startPlay() {
        showLoading(true);
        logger.d("startPlay");
        forceHandler.sendEmptyMessage(10002);
    }


    /**
     * Sends one encrypted feedback report for the current title, season and episode, then starts
     * the five-minute cooldown.
     */
    private void reportFeedback(int reason, String msg) {

        // Reason 0 or no title loaded means there is nothing to report.
        if (reason == 0 || dramaInfo == null) {
            return;
        }

        // canReportFeedback gates feedback here: one report per 5 minutes, reopened by
        // startFeedbackCooldown.
        if (!canReportFeedback) {
            showToast(getResources().getString(R.string.txt_feedback_repeat_state));
            return;
        }
        // Cleared before the request is built, so a second report inside the cooldown is refused
        // whatever happens to this one.
        canReportFeedback = false;
        HashMap<String, String> map = new HashMap<>();
        JSONObject jsonObjectAes = new JSONObject();
        try {

            jsonObjectAes.put("exceptionId", "" + reason);
            jsonObjectAes.put("programId", dramaInfo.getContentId());
            jsonObjectAes.put("programType", "2");
            jsonObjectAes.put("programName", dramaInfo.getAlbumTitle());
            jsonObjectAes.put("season", videoInfo.getSeason());
            jsonObjectAes.put("episode", videoInfo.getEpisode());
            jsonObjectAes.put("appPackage", "com.cat.catjap");
            jsonObjectAes.put("appName", getResources().getString(R.string.app_name));
            jsonObjectAes.put("appVersion", AppUtil.getAppVersion());
            jsonObjectAes.put("boxModel", Build.MODEL);
            jsonObjectAes.put("mac", DeviceUtil.getMacAddress());
            jsonObjectAes.put("text", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON payload is encrypted into one string and sent as the single form field
        // "JSONObject".
        String aesJson = jsonObjectAes.toString();
        String encryptString = "";
        try {
            encryptString = CryptoUtil.getInstance().encrypt(aesJson, "REPLACE_WITH_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            map.put("JSONObject", encryptString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(dramaInfo.getName() + "(" + dramaInfo.getContentId() + ")," + getResources().getString(R.string.toast_msg_feedback));
        // The cooldown starts when the request is sent, not when a reply comes back.
        startFeedbackCooldown();

        HttpRequest httpRequestInstance = new HttpRequest();
        HttpRequest.Callback callback = new ReportCallback();
        httpRequestInstance.post(AppConfig.reportUrl, map, callback);
    }

    class ReportCallback implements HttpRequest.Callback {
    }

    /**
     * Called from onDestroy; a cancelled Timer cannot take new tasks, and hideTimer is only made
     * again by initPlayback.
     */
    private void cancelTimers() {
        if (null != feedbackCooldownTimer) {
            feedbackCooldownTimer.cancel();
        }
        if (null != hideTimer) {
            hideTimer.cancel();
        }
    }

    /**
     * Runs on the background thread from 10004 and passes the parsed channel info to the main
     * thread as 10005, since only the main thread may touch the buffer views.
     */
    private void requestForceTvInfo() {
        logger.f("forceTvChannelInfo.....");
        String[] serverChannelId = parseP2pUrl();
        if (null == serverChannelId) {
            return;
        }
        logger.f("serverChannelId[1]=" + serverChannelId[1]);
        // The second part of the p2p address goes to the ForceTV instance; a null result is
        // replaced by info with a rate of "0" so the main thread always receives an object.
        ForceTVChannelInfo forceTvChannelInfo = forceTv.b(serverChannelId[1]);
        if (forceTvChannelInfo == null) {
            forceTvChannelInfo = new ForceTVChannelInfo();
            forceTvChannelInfo.setDownload_flowkbps("0");
        }
        // Messages go to uiHandler because the views must be updated on the main thread.
        Message message = new Message();
        message.what = 10005;
        message.obj = forceTvChannelInfo;
        uiHandler.sendMessage(message);
    }

    /**
     * Runs on the background thread from 10002 and leaves playbackUrl set before posting 10006, so
     * preparePlayer reads the new value.
     */
    private void startForceTvPlayback() {
        // An http address is played directly and needs no ForceTV lookup or rate polling.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && videoInfo.getP2purl().startsWith("http")) {
            playbackUrl = videoInfo.getP2purl();
            logger.d("forceTvPlay 1111111111");
            uiHandler.sendEmptyMessage(10006);
        } else {
            String[] serverChannelId = parseP2pUrl();
            if (null == serverChannelId) {
                return;
            }
            logger.f("serverChannelId=" + serverChannelId.length);
            // Both parts of the p2p address go to the ForceTV instance; an empty result posts
            // nothing, so the overlay stays up with its poll running.
            playbackUrl = forceTv.c(serverChannelId[0], serverChannelId[1]);
            logger.f("forceTvPlay playbackUrl =" + playbackUrl);
            if (!TextUtils.isEmpty(playbackUrl)) {
                uiHandler.sendEmptyMessage(10006);
                // Starts the rate poll one second after the URL is ready; it keeps going only
                // while the overlay is visible.
                forceHandler.sendEmptyMessageDelayed(10004, 1000);
            }
        }
    }

    /**
     * Runs on the main thread with the latest ForceTV rate and turns it and the player's buffer
     * into a percentage and a speed. The percent grows from the previous text: random steps when
     * nothing is buffered ahead, otherwise the buffered lead against five seconds, never falling
     * below the last value.
     */
    private void updateBufferProgress(ForceTVChannelInfo channelInfo) {
        String flowKbps = channelInfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(flowKbps)) {
            flowKbps = "0";
        }
        // Kilobits per second divided by 8 gives kilobytes per second, so "800" becomes 100; an
        // empty rate counts as 0.
        long traffic = Long.parseLong(flowKbps) / 8;
        int newBufferProgress = 0;
        if (null == player) {
            newBufferProgress = new Random().nextInt(4) + 1;
            logger.d("-----------(player == null)" + bufferText.getText().toString());
        } else {
            // Milliseconds buffered ahead of the play position; zero or less means nothing is
            // ready yet.
            long bufferedSeek = player.getContentBufferedPosition() - player.getContentPosition();
            int bufferProgress = 0;
            // The previous value is read back from the label, so "37%" gives 37; a shown 100
            // counts as 0 so a new buffering round starts from the bottom.
            if (!TextUtils.isEmpty(bufferText.getText().toString()) && bufferText.getText().toString().contains("%")) {
                bufferProgress = Integer.parseInt(bufferText.getText().toString().substring(0, bufferText.getText().toString().length() - 1));
            }
            // A full bar from an earlier round restarts the count at 0.
            if (bufferProgress >= 100) {
                bufferProgress = 0;
            }
            // With nothing buffered the value creeps up by a random 1 to 4 without traffic, or 5
            // to 12 with traffic, capped at 100.
            if (bufferedSeek <= 0) {
                if (traffic == 0) {
                    newBufferProgress = new Random().nextInt(4) + 1;
                    newBufferProgress += bufferProgress;
                    if (newBufferProgress > 100) {
                        newBufferProgress = 100;
                    }
                    logger.d("-----------(traffic==0)" + bufferText.getText().toString());
                } else {
                    newBufferProgress = new Random().nextInt(8) + 5;
                    newBufferProgress += bufferProgress;
                    if (newBufferProgress > 100) {
                        newBufferProgress = 100;
                    }
                    logger.d("-----------(traffic!=0)" + bufferText.getText().toString());
                }
                logger.d("-----------(bufferSeek<=0)");
            } else {
                // Five seconds buffered counts as full, so a 2000 ms lead gives 40 and anything
                // past 5000 ms is capped at 100.
                newBufferProgress = (int) (bufferedSeek * 100.0f / 5000);
                if (newBufferProgress > 100) {
                    newBufferProgress = 100;
                }
                // The shown value never drops: from 30% with a 20 computed, it rises to 40 to 44,
                // and above 80 it rises by only 0 to 4.
                if (newBufferProgress < bufferProgress) {
                    if (bufferProgress > 80) {
                        newBufferProgress = bufferProgress + new Random().nextInt(5);
                    } else {
                        newBufferProgress = bufferProgress + new Random().nextInt(5) + 10;
                    }
                    if (newBufferProgress > 100) {
                        newBufferProgress = 100;
                    }
                    logger.d("-----------(newBufferProgress<=nowBufferProgress)" + bufferText.getText().toString());
                } else {
                    // A computed 100 that is not below the previous value leaves the label and bar
                    // untouched until showLoading(false) fills them.
                    if (newBufferProgress == 100) {
                        return;
                    }
                    logger.d("-----------(newBufferProgress>nowBufferProgress)" + bufferText.getText().toString());
                }
            }
            logger.d("player.getContentBufferedPosition()=" + player.getContentBufferedPosition());
            logger.d("player.getContentPosition()=" + player.getContentPosition());
            logger.d("player.getTotalBufferedDuration()=" + player.getTotalBufferedDuration());
            logger.d("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  " + "速度=" + traffic + VodPlayerActivity.this.getString(R.string.vod_bufferspeed));
        }
        if (null != bufferText) {
            bufferText.setText(newBufferProgress + "%");
            bufferProgress.setProcess(newBufferProgress);
            // A zero rate shows a random 80 to 179 instead, so the speed label is never 0.
            if (traffic == 0) {
                traffic = new Random().nextInt(100) + 80;
            }
            speedText.setText((int) traffic + VodPlayerActivity.this.getString(R.string.vod_bufferspeed));
        }
    }

    /**
     * Called on the background thread; the update itself runs on the main thread through 10031.
     */
    private void requestBufferUpdate() {
        uiHandler.sendEmptyMessage(10031);
    }

    /**
     * Same percentage rules as updateBufferProgress without a download rate: an empty buffer
     * always creeps by 1 to 4, and the speed label shows a random 150 to 449.
     */
    private void updateBufferProgressIdle() {
        long ratevalue = 0;
        int newBufferProgress = 0;
        if (null == player) {
            newBufferProgress = new Random().nextInt(4) + 1;
            logger.d("-----------(player == null)" + bufferText.getText().toString());
        } else {
            long bufferedSeek = player.getContentBufferedPosition() - player.getContentPosition();
            int bufferProgress = 0;
            if (!TextUtils.isEmpty(bufferText.getText().toString()) && bufferText.getText().toString().contains("%")) {
                bufferProgress = Integer.parseInt(bufferText.getText().toString().substring(0, bufferText.getText().toString().length() - 1));
            }
            if (bufferProgress >= 100) {
                bufferProgress = 0;
            }
            if (bufferedSeek <= 0) {
                newBufferProgress = new Random().nextInt(4) + 1;
                newBufferProgress += bufferProgress;
                if (newBufferProgress > 100) {
                    newBufferProgress = 100;
                }
                logger.d("-----------(traffic==0)" + bufferText.getText().toString());
                logger.d("-----------(bufferSeek<=0)");
            } else {
                newBufferProgress = (int) (bufferedSeek * 100.0f / 5000);
                if (newBufferProgress > 100) {
                    newBufferProgress = 100;
                }
                if (newBufferProgress < bufferProgress) {
                    if (bufferProgress > 80) {
                        newBufferProgress = bufferProgress + new Random().nextInt(5);
                    } else {
                        newBufferProgress = bufferProgress + new Random().nextInt(5) + 10;
                    }
                    if (newBufferProgress > 100) {
                        newBufferProgress = 100;
                    }
                    logger.d("-----------(newBufferProgress<=nowBufferProgress)" + bufferText.getText().toString());
                } else {
                    if (newBufferProgress == 100) {
                        return;
                    }
                    logger.d("-----------(newBufferProgress>nowBufferProgress)" + bufferText.getText().toString());
                }
            }
            logger.d("player.getContentBufferedPosition()=" + player.getContentBufferedPosition());
            logger.d("player.getContentPosition()=" + player.getContentPosition());
            logger.d("player.getTotalBufferedDuration()=" + player.getTotalBufferedDuration());
            logger.d("差值=" + (player.getContentBufferedPosition() - player.getContentPosition()) + "  " + "速度=" + ratevalue + VodPlayerActivity.this.getString(R.string.vod_bufferspeed));
        }
        if (null != bufferText) {
            bufferText.setText(newBufferProgress + "%");
            bufferProgress.setProcess(newBufferProgress);
            long bufferspeed = 0;
            bufferspeed = new Random().nextInt(300) + 150;
            speedText.setText((int) bufferspeed + VodPlayerActivity.this.getString(R.string.vod_bufferspeed));
        }
    }

    /**
     * Formats a position as minutes and seconds, adding hours only when non-zero: 90000 ms gives
     * "01:30" and 3725000 ms gives "01:02:05".
     */
    private String formatTime(long milliseconds) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;
        // Hours are not wrapped, so a 25-hour value prints "25:…".
        if (hours != 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }


    /**
     * Shows or hides the thumbnail strip with the controller and, when shown, centres it on the
     * current position; the container and episode label follow only once the duration is known.
     */
    private void showHeader(int visibility) {
        logger.d("onVisibilityChange visibility=" + visibility);
        coverRecycler.setVisibility(visibility);

        logger.d("mCoverAdapter.getDuration()=" + coverAdapter.getDuration());
        // The duration is filled in here too, in case the controller appears before the first
        // ready state did it.
        if (coverAdapter.getDuration() <= 0) {
            if (player != null && player.getDuration() > 0) {
                coverAdapter.setDuration(player.getDuration());
                coverRecycler.setMaxPosition(coverAdapter.getItemCount());
            }
        }
        logger.d( " player != null=" + (player != null));
        logger.d( " mCoverAdapter.getItemCount()=" + coverAdapter.getItemCount());
        if (visibility == View.VISIBLE) {
            if (player != null && coverAdapter.getItemCount() > 0) {
                logger.d( " player.getContentPosition() =" + (player.getContentPosition()));
                // Position 47000 ms gives 47000 / 10000 = 4 plus 2, centre 6, labelled (6 − 2) ×
                // 10000 = 40000 ms, "00:40".
                coverRecycler.setCentrePosition((int) (player.getContentPosition() / 10000) + 2);
                timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
            }
        }
        if (coverAdapter.getDuration() > 0) {
            coverContainer.setVisibility(visibility);
            if (null != dramaInfo && videoInfo.getType() != 1) {
                episodeText.setVisibility(visibility);
            }
        }
    }

    /**
     * Videos without thumbnails never show the header.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getThumbs())) {
            showHeader(visibility);
        }
    }

    /**
     * While the thumbnail strip is visible, left and right move through thumbnails instead of
     * seeking directly, and each press restarts a one-second wait so the seek in 10020 happens
     * once after the last press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The strip's container is visible only after showHeader has a duration, so a strip
            // without duration leaves left and right to the player view.
            if (coverContainer.getVisibility() == View.VISIBLE) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    playerView.maybeShowController(true);
                    coverRecycler.moveLeft();
                    // Removing the pending 10020 before re-sending is what makes three quick
                    // presses end in one seek, one second after the third.
                    uiHandler.removeMessages(10020);
                    uiHandler.sendEmptyMessageDelayed(10020, 1000);
                    timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                    // Puts the controller into manual time display and shows the previewed time;
                    // 10020 turns this off after seeking.
                    playerView.getController().setHandSetTimeing(true);
                    playerView.getController().handUpdateTime((coverRecycler.getCentrePosition() - 2) * 10000);
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    playerView.maybeShowController(true);
                    coverRecycler.moveRight();
                    uiHandler.removeMessages(10020);
                    uiHandler.sendEmptyMessageDelayed(10020, 1000);
                    timeText.setText(formatTime((coverRecycler.getCentrePosition() - 2) * 10000));
                    playerView.getController().setHandSetTimeing(true);
                    playerView.getController().handUpdateTime((coverRecycler.getCentrePosition() - 2) * 10000);
                    return true;
                }
                return super.dispatchKeyEvent(event);
            } else {
                // Without the strip, key downs go to the player view first and only then to the
                // activity.
                return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Menu and D-pad down open the play menu only when a player exists and is not idle; down is
     * always consumed, while menu falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                logger.f("当前播放状态=" + (player != null ? String.valueOf(player.getPlaybackState()) : "null"));
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showSelectionDialog();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
                    showSelectionDialog();
                }
                return true;
            // Back first hides a visible controller; only with the controller hidden does it count
            // toward the two-press exit.
            case KeyEvent.KEYCODE_BACK:
                if (playerView.isControllerVisible()) {
                    playerView.hideController();
                } else{
                    handleBackPress();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Delivered on the main thread, so reportFeedback can show toasts and touch the fields
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo feedbackInfo) {
        reportFeedback(feedbackInfo.getId(), feedbackInfo.getText());
    }

    /**
     * Only the "report_issue" event is acted on; it opens the same feedback dialog as the report
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExoPlayerEvent event) {
        switch (event.event) {
            case "report_issue":
                showFeedbackDialog();
                break;
        }
    }

    /**
     * The activity is paused before a new intent arrives and resumed afterwards, so onResume's
     * startPlay plays the new entry with these fields.
     */
    @Override
    public void onNewIntent(Intent intent) {
        pausePlayback();
        // Forced to true so the new video plays even if the old one was paused.
        playWhenReady = true;
        setIntent(intent);
        // The new video and its season list replace the old ones; the menu is built again for them.
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        videoInfo = intent.getParcelableExtra("videoInfo");
        seasonVideos = intent.getParcelableArrayListExtra("series_season");
        episodeIndex = indexOfOpenedEpisode();
        // Dropping the popup makes showSelectionDialog build it again for the new season list.
        trackDialog = null;
    }

    /**
     * Saves position and releases the player each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * History is saved before the release because saveHistory needs the live player; the
     * background thread then gets 10003 and both stats polls are cleared.
     */
    private void pausePlayback() {
        // A second call, as from onStop after onPause, finds no player and keeps the position
        // saved the first time.
        saveHistory();
        releasePlayerAsync();
        // The 10003 case acts only for non-http URLs.
        forceHandler.sendEmptyMessage(10003);
        forceHandler.removeMessages(10004);
        forceHandler.removeMessages(10030);
    }

    /**
     * destroyed is cleared before startPlay so both handlers accept the messages it queues.
     */
    @Override
    protected void onResume() {
        destroyed = false;
        startPlay();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.f("onStop..onStop");
        // From here both handlers ignore messages, including the 10003 queued by pausePlayback
        // below, until onResume clears the flag.
        destroyed = true;
        pausePlayback();
    }

    /**
     * Stops the background thread, clears both handlers' queues and the five-minute report,
     * removes player listeners and cancels both timers.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        // quitSafely lets messages already due run and then ends the thread, so no later lookup or
        // poll runs on it.
        if (forceHandler != null) {
            forceHandler.removeCallbacksAndMessages(null);
            forceHandler.getLooper().quitSafely();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // The player is normally already released by onPause or onStop, so this only applies if
        // one still exists.
        if (null != player) {
            player.removeListener(playerListener);
            player.removeAnalyticsListener(analyticsListener);
        }
        if (null != timeReportHandler) {
            timeReportHandler.removeMessages(1001);
        }
        cancelTimers();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Does the work that must stay off the main thread on the "ForceTV_Handler" thread: 10002
     * resolves the URL, 10003 calls ForceTV.e() for p2p entries, and 10004 and 10030 poll while
     * the overlay is up.
     */
    private class PlaybackHandler extends Handler {

        PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                // Only entries whose URL is non-empty and not http reach ForceTV.e(); both polls
                // are cleared first.
                case 10003:
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && !videoInfo.getP2purl().startsWith("http")) {
                        logger.f("FORCETV_STOP");
                        forceHandler.removeMessages(10004);
                        forceHandler.removeMessages(10030);
                        ForceTV.e();
                    }

                    break;
                case 10002:
                    startForceTvPlayback();
                    break;
                // For p2p entries, fetches rates every 500 ms while the overlay is visible and
                // stops itself once the overlay is hidden.
                case 10004:
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getP2purl()) && !videoInfo.getP2purl().startsWith("http")) {
                        if (View.VISIBLE == loadingLayout.getVisibility()) {
                            requestForceTvInfo();
                            forceHandler.sendEmptyMessageDelayed(10004, 500);
                        } else {
                            forceHandler.removeMessages(10004);
                        }
                    }
                    break;
                // For http entries, asks for an estimate every 1000 ms while the overlay is
                // visible, using player positions only.
                case 10030:
                    if (View.VISIBLE == loadingLayout.getVisibility()) {
                        requestBufferUpdate();
                        forceHandler.sendEmptyMessageDelayed(10030, 1000);
                    } else {
                        forceHandler.removeMessages(10030);
                    }
                    break;
            }
        }
    }

    private String[] parseP2pUrl() {
        String[] serverChannelId;
        String p2pUrl = videoInfo.getP2purl();
        // An empty address also toasts that the URL is invalid; the other failures return null
        // silently.
        if (TextUtils.isEmpty(videoInfo.getP2purl())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Invalid_program_url), Toast.LENGTH_LONG).show();
            return null;
        }
        logger.f("p2pUrl=" + p2pUrl);
        if (!TextUtils.isEmpty(p2pUrl) && p2pUrl.contains("p2p://")) {
            p2pUrl = p2pUrl.substring(p2pUrl.indexOf("//") + 2);
            serverChannelId = p2pUrl.split("/");
            logger.f("str.length=" + serverChannelId.length);
            // Exactly two parts are needed; any other count returns null.
            if (serverChannelId.length == 2) {
                logger.f("str[0]=" + serverChannelId[0] + ",str[1]=" + serverChannelId[1]);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return serverChannelId;
    }

    /**
     * Replaces any running cooldown. canReportFeedback becomes true again 300000 ms later, set from
     * the Timer thread.
     */
    private void startFeedbackCooldown() {
        if (null != feedbackCooldownTimer) {
            feedbackCooldownTimer.cancel();
        }
        TimerTask cooldownTask = new TimerTask() {
            public void run() {
                canReportFeedback = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(cooldownTask, 5 * 60 * 1000);
        // Kept in the field so the next cooldown and cancelTimers can cancel it.
        feedbackCooldownTimer = timer;
    }

}
