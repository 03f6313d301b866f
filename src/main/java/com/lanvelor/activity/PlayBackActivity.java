/*
 * Plays back a past programme of a live channel. The PlayBackBean from the "playback" extra fills
 * channelInfo, and the EPG bar is bound to that channel and start time. A stream url is then
 * built: the channel's epgurl followed by a PlayInfo request, serialised with Gson, passed through
 * ifc_encrypt and encoded as URL-safe Base64. onCreate, onNewIntent and reportPlayInfo each build
 * that url from the bar's current shown time, so a seek, resume, restart or new programme restarts
 * the player at the bar's time. Player state callbacks drive the loading view, the pause icon and
 * the bar's progress, while remote keys and the bar's callbacks start requests.
 */
package com.lanvelor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvelor.R;
import com.lanvelor.dialog.ChannelDialog;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.model.PlayInfo;
import com.lanvelor.util.DeviceUtil;
import com.lanvelor.util.SimplePlayerManager;
import com.lanvelor.view.EpgBarBackView;
import com.lanvelor.view.NewLoadingView;
import com.common.util.CryptUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import java.time.ZoneId;

public class PlayBackActivity extends BaseActivity {
    /**
     * playbackIcon's visibility doubles as the playback-mode flag: the player callbacks pause and
     * resume the bar and show the pause icon only while it is VISIBLE.
     */
    private ImageView pauseIcon, playbackIcon;
    private PlayerView playerView;
    private ChannelDialog channelDialog;
    /**
     * Kept as one object for the screen's whole life; copyChannel overwrites its fields for each
     * new programme, so everything holding the reference sees the change.
     */
    private LiveChannelInfo channelInfo;
    /**
     * The programme now playing; every stream request takes its channel id and epgurl from here,
     * and onNewIntent replaces it.
     */
    private PlayBackBean playBackBean;
    private EpgBarBackView epgBar;
    private NewLoadingView loadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        // The extra must be present: with null, copyChannel throws on its first getter.
        playBackBean = getIntent().getParcelableExtra("playback");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        playerView = findViewById(R.id.player_view);
        pauseIcon = findViewById(R.id.pause_icon);
        loadingView = findViewById(R.id.loading_view);
        playbackIcon = findViewById(R.id.playback_icon);
        epgBar = findViewById(R.id.epg_bar);
        // The shared player is set up before the view and listener are attached and before play is
        // called.
        SimplePlayerManager.getInstance().init();
        SimplePlayerManager.getInstance().attachView(playerView, new SimplePlayerManager.PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The bar's progress follows the stream only in playback mode: it is paused while
                // the player loads and resumed once it is ready.
                switch (playbackState) {
                    case Player.STATE_READY:
                        loadingView.hideLoading();
                        if (playbackIcon.getVisibility() == View.VISIBLE) {
                            epgBar.resumeProgress();
                        }
                        break;
                    case Player.STATE_IDLE:
                        log.debug("showLoadView666");
                        // falls through to the buffering handling
                    case Player.STATE_BUFFERING:
                        log.debug("showLoadView11111");
                        loadingView.showLoading();
                        if (playbackIcon.getVisibility() == View.VISIBLE) {
                            epgBar.pauseProgress();
                        }
                        break;
                    case Player.STATE_ENDED:
                        loadingView.hideLoading();
                        break;
                }

                // Runs after the switch and can override it: with playWhenReady false and state
                // READY, IDLE or ENDED, the loading view is hidden and the pause icon shown. For
                // example, after pause() the next READY callback shows the icon. While buffering,
                // or whenever playback is wanted, the icon is hidden.
                if (playbackIcon.getVisibility() == View.VISIBLE) {
                    log.debug("playbackState=" + playbackState);
                    log.debug("playWhenReady=" + playWhenReady);
                    // 当前处于回看播放状态
                    if (!playWhenReady && playbackState != Player.STATE_BUFFERING) {
                        loadingView.hideLoading();
                        pauseIcon.setVisibility(View.VISIBLE);
                    } else {
                        pauseIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only source errors whose exception text contains PlaylistStuckException show the
                // end-of-play message; other errors are not handled here.
                if (error.type == ExoPlaybackException.TYPE_SOURCE && error.getSourceException().toString().contains("PlaylistStuckException")) {
                    if (loadingView != null) {
                        loadingView.showMessage(PlayBackActivity.this.getString(R.string.string_play_end));
                    }
                }
            }
        });
        // onAutoPlay switches to playback mode and requests the stream at the bar's time;
        // onPlayEnd releases the shared player before closing the screen.
        epgBar.setAutoPlayLis(new EpgBarBackView.AutoPlayListener() {
            @Override
            public void onAutoPlay() {
                playbackIcon.setVisibility(View.VISIBLE);
                reportPlayInfo();
            }

            @Override
            public void onPlayEnd() {
                SimplePlayerManager.getInstance().release();
                finish();
            }
        });
        // The EPG bar and the channel dialog both use this object.
        channelInfo = new LiveChannelInfo();
        // Copied before bindChannel so the bar receives the filled channel fields.
        copyChannel(playBackBean);
        epgBar.bindChannel(channelInfo, playBackBean.getStartTime());
        // Request fields: a fixed package name and code, the device MAC, the channel id, the
        // system time zone id and the bar's shown time in milliseconds, read after bindChannel so
        // it comes from the newly bound bar.
        PlayInfo playInfo = new PlayInfo();
        playInfo.setPkgName("com.cat.catjap");
        playInfo.setMac(DeviceUtil.getMac());
        playInfo.setVcode(20251027);
        playInfo.setChannelId(playBackBean.getId());
        playInfo.setTimeZone(ZoneId.systemDefault().getId());
        playInfo.setStartTime(epgBar.getCurShowTimeMillis());
        Gson playGson = new Gson();
        String stringPlay = playGson.toJson(playInfo);
        CryptUtil cryptUtil = new CryptUtil();
        String enPlay = cryptUtil.ifc_encrypt(stringPlay);
        // getBytes uses UTF-8 on Android; URL_SAFE and NO_WRAP keep '+', '/' and line breaks out
        // of the text so it can be appended straight to epgurl.
        String base64Str = Base64.encodeToString(enPlay.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        SimplePlayerManager.getInstance().play(playBackBean.getEpgurl() + base64Str);
    }

    /**
     * Copies the programme's channel into channelInfo: only these four fields.
     */
    private void copyChannel(PlayBackBean bean) {
        channelInfo.setClassifyId(bean.getClassifyId());
        channelInfo.setId(bean.getId());
        channelInfo.setAlias(bean.getAlias());
        channelInfo.setEpgurl(bean.getEpgurl());
    }

    /**
     * Despite its name, this restarts the player: it builds the same request as onCreate from the
     * bar's current shown time and plays it. It is called for the bar's auto-play, for OK to
     * resume or to play a seek time, and from onRestart.
     */
    private void reportPlayInfo() {
        PlayInfo playInfo = new PlayInfo();
        playInfo.setPkgName("com.cat.catjap");
        playInfo.setMac(DeviceUtil.getMac());
        playInfo.setVcode(20251027);
        playInfo.setChannelId(playBackBean.getId());
        playInfo.setTimeZone(ZoneId.systemDefault().getId());
        playInfo.setStartTime(epgBar.getCurShowTimeMillis());
        log.debug("播放时间=" + playInfo.getStartTime());
        Gson playGson = new Gson();
        String stringPlay = playGson.toJson(playInfo);
        CryptUtil cryptUtil = new CryptUtil();
        String enPlay = cryptUtil.ifc_encrypt(stringPlay);
        String base64Str = Base64.encodeToString(enPlay.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        SimplePlayerManager.getInstance().play(playBackBean.getEpgurl() + base64Str);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (epgBar != null) {
            epgBar.release();
        }
        log.debug("ExoPlayBackUtils.getInstance().onDestory()");
        // The player is also released in onPlayEnd and on back, so by this point it may already
        // have been released.
        SimplePlayerManager.getInstance().release();
    }

    /**
     * Down events for the D-pad and OK are consumed here; BACK, MENU and other keys go on to
     * super. Left and Right first show the bar and only seek once it is visible; Left also gives
     * the bar focus, Right does not.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        log.info("onKeyDown =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A visible bar takes the first back press and is only hidden; with the bar
                // hidden, back releases the player and closes the screen.
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.setVisibility(View.INVISIBLE);
                    // Passing on to super does not close the screen through onBackPressed, which
                    // is empty.
                    return super.onKeyDown(keyCode, event);
                } else {
                    log.debug("结束了回看界面");
                    SimplePlayerManager.getInstance().release();
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.seekBackward();
                } else {
                    epgBar.setVisibility(View.VISIBLE);
                    epgBar.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (epgBar.getVisibility() == View.VISIBLE) {
                    epgBar.seekForward();
                } else {
                    epgBar.setVisibility(View.VISIBLE);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // While the channel dialog is up, OK is consumed here and does not pause, resume
                // or seek.
                if (channelDialog != null && channelDialog.isShowing()) {
                    return true;
                }
                // With the bar hidden, OK toggles pause and resume; resume asks for the stream at
                // the bar's paused time, so stream and bar agree. With it shown, OK starts
                // playback from the chosen seek time, and only if one exists.
                if (epgBar.getVisibility() != View.VISIBLE) {
                    if (SimplePlayerManager.getInstance().isPlaying()) {
                        // The bar is paused before the player so the shown time stops together
                        // with the stream.
                        epgBar.pauseProgress();
                        SimplePlayerManager.getInstance().pause();
                    } else {
                        SimplePlayerManager.getInstance().resume();
                        reportPlayInfo();
                    }
                } else {
                    if (epgBar.hasSeekTime()) {
                        playbackIcon.setVisibility(View.VISIBLE);
                        epgBar.startSeekPlay();
                        log.debug("点击了ok 键");
                        reportPlayInfo();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Created once and reused: it keeps channelInfo, whose fields onNewIntent sets to
                // the new programme's.
                if (channelDialog == null) {
                    channelDialog = new ChannelDialog(context, channelInfo, true, 500);
                }
                channelDialog.show();
                epgBar.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This local variable shadows the field; a missing extra leaves the current programme
        // playing.
        PlayBackBean playBackBean = intent.getParcelableExtra("playback");
        if (playBackBean != null) {
            // The new programme becomes the screen's: later seeks and the bar use its channel.
            this.playBackBean = playBackBean;
            copyChannel(playBackBean);
            // Old progress is stopped before rebinding, and startSeekPlay runs before the request
            // is built, so the start time comes from the newly bound bar.
            epgBar.stopProgress();
            epgBar.bindChannel(channelInfo, playBackBean.getStartTime());
            playbackIcon.setVisibility(View.VISIBLE);
            epgBar.startSeekPlay();
            PlayInfo playInfo = new PlayInfo();
            playInfo.setPkgName("com.cat.catjap");
            playInfo.setMac(DeviceUtil.getMac());
            playInfo.setVcode(20251027);
            playInfo.setChannelId(playBackBean.getId());
            playInfo.setTimeZone(ZoneId.systemDefault().getId());
            playInfo.setStartTime(epgBar.getCurShowTimeMillis());
            Gson playGson = new Gson();
            String stringPlay = playGson.toJson(playInfo);
            CryptUtil cryptUtil = new CryptUtil();
            String enPlay = cryptUtil.ifc_encrypt(stringPlay);
            String base64Str = Base64.encodeToString(enPlay.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            SimplePlayerManager.getInstance().play(this.playBackBean.getEpgurl() + base64Str);
        }
    }

    /**
     * Stops the player without releasing it; onRestart starts it again. Release happens in
     * onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (epgBar != null) {
            epgBar.stopProgress();
        }
        log.debug("ExoPlayBackUtils.getInstance().stopPlay");
        SimplePlayerManager.getInstance().stopPlayer();

    }

    /**
     * Back from the background: the stream is asked for again at the bar's time, where onStop
     * left it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        reportPlayInfo();
    }

    /**
     * Left empty, so the default back action, which finishes the activity, does not run; back is
     * handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

}
