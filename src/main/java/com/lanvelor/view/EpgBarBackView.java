/*
 * Keeps a catch-up playing position on a programme timeline and shows it as clock labels and a
 * percentage bar. bindChannel resets all state and starts two asynchronous loads, and a bind
 * counter filters their answers; onEpgLoaded then sets programStart and programEnd. All timing
 * runs through one main-looper Handler. tickTask adds measured uptime to curShowTime, and
 * autoPlayTask turns a pending seek time into the playing time once seeking has paused. release
 * must be called when the view is done; it drops every pending callback and every load still in
 * flight.
 */
package com.lanvelor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.LiveChannelLoader;
import com.lanvelor.view.progress.ProgressBarView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Timeline bar of the catch-up player. It is bound to a channel and a start time, learns the
 * bounds of the programme containing that time from the channel's EPG, and shows the channel, the
 * programme title, its start and end and the shown (playing) time.
 * <p>
 * The shown time advances once a second between resumeProgress and pauseProgress, i.e. with
 * playback. seekBackward/seekForward move a separate seek time by 30 s inside the programme;
 * startSeekPlay makes it the shown time. A seek left alone for 3 s starts by itself and calls
 * AutoPlayListener.onAutoPlay; reaching the programme end calls AutoPlayListener.onPlayEnd.
 */
public class EpgBarBackView extends LinearLayout {
    /**
     * Serves both as the tick period and as the margin that seekBy keeps before the programme end.
     */
    private static final long TICK_MS = 1000;
    private static final long SEEK_STEP_MS = 30 * 1000;
    private static final long AUTO_PLAY_DELAY_MS = 3000;

    /**
     * These formats and the Calendar in onEpgLoaded all use the default time zone, so the EPG day
     * key, the end of day and the labels agree.
     */
    private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Tied to the main looper, so both tasks run on the UI thread and may touch views;
     * removeCallbacks works because the same Runnable instances are always posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TextView channelView;
    private TextView titleView;
    private TextView timeView;
    private TextView startView;
    private TextView endView;
    private TextView seekView;
    private ProgressBarView progressView;

    private LiveChannelInfo channelInfo;
    /** Bounds of the programme: [programStart, programEnd); programEnd is 0 until the EPG is in. */
    private long programStart, programEnd;
    /**
     * Wall-clock milliseconds of the playing position, advanced by elapsed uptime, so changes to
     * the device clock do not make it jump.
     */
    private long curShowTime;
    /** The chosen seek time, or -1 for none. */
    private long seekTime = -1;
    /**
     * Guards resumeProgress against posting tickTask a second time.
     */
    private boolean ticking;
    /** Uptime of the last advance of curShowTime while ticking. */
    private long lastTickUptime;
    /** Counts binds (and release) so that an EPG answer for an older bind is dropped. */
    private int bindCount;
    private AutoPlayListener autoPlayListener;

    /**
     * Each run adds the real elapsed time rather than a fixed 1000 ms, so Handler delays do not
     * cause drift: a run that fires 1040 ms after the last one advances curShowTime by 1040.
     */
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            advance();
            // While programEnd is 0 (EPG not yet in), there is no end, and ticking goes on without
            // limit.
            if (programEnd > 0 && curShowTime >= programEnd) {
                // Clamps the position so the label shows the end exactly instead of overshooting
                // by up to one tick.
                curShowTime = programEnd;
                // Returning without re-posting ends the loop; stopProgress also drops a pending
                // auto-play.
                stopProgress();
                updateViews();
                if (autoPlayListener != null) {
                    autoPlayListener.onPlayEnd();
                }
                return;
            }
            updateViews();
            handler.postDelayed(this, TICK_MS);
        }
    };

    /**
     * Posted by seekBy, so it fires 3 s after the last seek step.
     */
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // startSeekPlay also removes this task and resumes ticking.
            startSeekPlay();
            if (autoPlayListener != null) {
                autoPlayListener.onAutoPlay();
            }
        }
    };

    public EpgBarBackView(Context context) {
        super(context);
        initViews(context);
    }

    public EpgBarBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children directly to this
        // vertical LinearLayout, which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.view_epg_bar, this);
        channelView = findViewById(R.id.epg_bar_channel);
        titleView = findViewById(R.id.epg_bar_title);
        timeView = findViewById(R.id.epg_bar_time);
        startView = findViewById(R.id.epg_bar_start);
        endView = findViewById(R.id.epg_bar_end);
        seekView = findViewById(R.id.epg_bar_seek);
        progressView = findViewById(R.id.epg_bar_progress);
    }

    public void setAutoPlayLis(AutoPlayListener listener) {
        this.autoPlayListener = listener;
    }

    /**
     * Shows channel at startTimeMs (clearing any seek) and loads the channel's EPG for that day to
     * find the programme bounds: from the start of the programme containing startTimeMs to the
     * start of the next one (the end of the day when it is the day's last programme).
     */
    public void bindChannel(LiveChannelInfo channel, long startTimeMs) {
        // Each bind captures its own number. A later bind or release bumps bindCount, so callbacks
        // from earlier binds compare unequal and are ignored.
        final int bind = ++bindCount;
        channelInfo = channel;
        curShowTime = startTimeMs;
        // The tick is left running across binds, so this reset keeps time spent on the previous
        // channel from being added to the new one.
        lastTickUptime = SystemClock.uptimeMillis();
        // Provisional bounds until the EPG answers: seekBy clamps to startTimeMs, the end label
        // shows "--:--", and the bar stays at 0.
        programStart = startTimeMs;
        programEnd = 0;
        seekTime = -1;
        // A pending auto-play belongs to a seek made on the previous binding.
        handler.removeCallbacks(autoPlayTask);
        titleView.setText("");
        // The id is shown at once; showChannelName replaces it once the channel list is in.
        channelView.setText(channel.getId());
        updateViews();
        LiveChannelLoader.load(new Runnable() {
            @Override
            public void run() {
                if (bind == bindCount) {
                    showChannelName();
                }
            }
        });
        // The EPG is requested for startTimeMs's day only, keyed as yyyyMMdd in the default time
        // zone.
        LiveChannelLoader.loadEpg(channel.getId(), dayFormat.format(new Date(startTimeMs)), epgItems -> {
            if (bind == bindCount) {
                onEpgLoaded(epgItems, startTimeMs);
            }
        });
    }

    /**
     * "id  name" from the loaded channel list; the id alone when the channel is not listed.
     */
    private void showChannelName() {
        // Linear search by id. With no match, the bare id set in bindChannel stays.
        for (LiveChannelInfo channel : MyApplication.liveChannelList) {
            if (channel.getId().equals(channelInfo.getId())) {
                channelView.setText(channel.getId() + "  " + channel.getDname());
                return;
            }
        }
    }

    /**
     * One pass, in any list order: current is the latest item starting at or before startTimeMs,
     * and next is the earliest one starting after it. For items at 10:00, 11:00 and 12:00 with a
     * start of 11:20, the bounds become [11:00, 12:00). With no current item, programStart stays
     * startTimeMs and the title stays empty.
     */
    private void onEpgLoaded(List<EpgItem> epgItems, long startTimeMs) {
        EpgItem current = null;
        EpgItem next = null;
        for (EpgItem item : epgItems) {
            if (item.getStartTime() <= startTimeMs) {
                // The strict comparison keeps the first of several items with the same start.
                if (current == null || item.getStartTime() > current.getStartTime()) {
                    current = item;
                }
            } else if (next == null || item.getStartTime() < next.getStartTime()) {
                next = item;
            }
        }
        if (current != null) {
            programStart = current.getStartTime();
            String title = current.getTitle();
            // Same rule as the programme list: no title and the placeholder title both show
            // the no-content text.
            if (TextUtils.isEmpty(title) || title.equals("Playback(時窗回看)")) {
                title = getContext().getString(R.string.string_no_content);
            }
            titleView.setText(title);
        }
        if (next != null) {
            programEnd = next.getStartTime();
        } else {
            // No later item, so the end is the next midnight: a start of 23:10 gives the following
            // 00:00. Calendar.add carries over month and year ends.
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTimeInMillis(startTimeMs);
            endOfDay.set(Calendar.HOUR_OF_DAY, 0);
            endOfDay.set(Calendar.MINUTE, 0);
            endOfDay.set(Calendar.SECOND, 0);
            endOfDay.set(Calendar.MILLISECOND, 0);
            endOfDay.add(Calendar.DAY_OF_MONTH, 1);
            programEnd = endOfDay.getTimeInMillis();
        }
        updateViews();
    }

    /**
     * advance only runs on a tick or a pause, so between ticks this value lags real playback by up
     * to one second.
     */
    public long getCurShowTimeMillis() {
        return curShowTime;
    }

    /**
     * Starts the 1 s tick that moves the shown time on with playback; no-op while it runs.
     */
    public void resumeProgress() {
        if (ticking) {
            return;
        }
        ticking = true;
        // Resetting here keeps paused time from being counted as played on the first tick.
        lastTickUptime = SystemClock.uptimeMillis();
        handler.postDelayed(tickTask, TICK_MS);
    }

    /**
     * Stops the tick, keeping the time played since the last tick.
     */
    public void pauseProgress() {
        if (!ticking) {
            return;
        }
        // Advancing before the flag is cleared keeps the part-second already played: a pause 600
        // ms after a tick adds 600 ms.
        advance();
        ticking = false;
        handler.removeCallbacks(tickTask);
        updateViews();
    }

    /**
     * Stops the tick and a pending automatic start of the seek time.
     */
    public void stopProgress() {
        pauseProgress();
        handler.removeCallbacks(autoPlayTask);
    }

    public void release() {
        // Invalidates in-flight load callbacks. removeCallbacksAndMessages(null) clears both tasks
        // from this view's own Handler.
        bindCount++;
        ticking = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void seekBackward() {
        seekBy(-SEEK_STEP_MS);
    }

    public void seekForward() {
        seekBy(SEEK_STEP_MS);
    }

    public boolean hasSeekTime() {
        // -1 is the "no seek" sentinel, so a seek time of exactly -1 ms cannot be held.
        return seekTime != -1;
    }

    /**
     * Makes the seek time (if any) the shown time, clears it and resumes the tick.
     */
    public void startSeekPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (hasSeekTime()) {
            // Without a seek time, the shown time is unchanged and only the tick restarts.
            curShowTime = seekTime;
            seekTime = -1;
        }
        // resumeProgress does nothing while ticking, so this reset is what stops the time spent
        // seeking from being added on the next tick.
        lastTickUptime = SystemClock.uptimeMillis();
        updateViews();
        resumeProgress();
    }

    /**
     * Moves the seek time (starting from the shown time) by deltaMs, kept between the programme
     * start and one second before its end, and (re)arms the automatic start.
     */
    private void seekBy(long deltaMs) {
        // Steps accumulate on a pending seek: from a shown 10:15:00, three forward steps give
        // 10:16:30.
        long target = (hasSeekTime() ? seekTime : curShowTime) + deltaMs;
        // Stopping one tick short of the end means a started seek plays at least one tick before
        // tickTask reports the end. With an end of 11:00:00, a step from 10:59:50 lands on
        // 10:59:59.
        if (programEnd > 0 && target > programEnd - TICK_MS) {
            target = programEnd - TICK_MS;
        }
        // Applied after the end clamp, so the programme start wins when the bounds are narrower
        // than a tick.
        if (target < programStart) {
            target = programStart;
        }
        seekTime = target;
        updateViews();
        // Removing and re-posting restarts the 3 s countdown on every step.
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, AUTO_PLAY_DELAY_MS);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        curShowTime += now - lastTickUptime;
        lastTickUptime = now;
    }

    private void updateViews() {
        timeView.setText(clockFormat.format(new Date(curShowTime)));
        startView.setText(hourFormat.format(new Date(programStart)));
        endView.setText(programEnd > 0 ? hourFormat.format(new Date(programEnd)) : "--:--");
        // While a seek is pending, the bar follows the seek time and the clock label keeps the
        // playing time.
        long shown = hasSeekTime() ? seekTime : curShowTime;
        int percent = 0;
        if (programEnd > programStart) {
            // Multiplying before dividing, in long, keeps the precision: for [10:00, 11:00) and
            // 10:15, 900000*100/3600000 = 25.
            percent = (int) ((shown - programStart) * 100 / (programEnd - programStart));
        }
        progressView.setProcess(percent);
        if (hasSeekTime()) {
            // Shown only while a seek is pending, with the seek time formatted as HH:mm:ss.
            seekView.setText(getContext().getString(R.string.views_epg_seek, clockFormat.format(new Date(seekTime))));
            seekView.setVisibility(VISIBLE);
        } else {
            seekView.setVisibility(GONE);
        }
    }

    /**
     * Told when a seek starts by itself and when the shown time reaches the programme end.
     */
    public interface AutoPlayListener {
        void onAutoPlay();

        void onPlayEnd();
    }
}
