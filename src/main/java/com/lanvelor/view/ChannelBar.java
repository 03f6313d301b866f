/*
 * A channel information overlay that inflates the channel_bar layout and shows the channel logo,
 * number and name, the current and next programme titles, a programme progress bar and a live
 * clock. Two Timers run on their own threads and only post message codes to the handler, which
 * does all view work on the thread that built the view: code 1002 arrives every second to refresh
 * the clock, and code 1001 hides the bar. Each setEpgInfo call shows the bar and restarts a
 * 6-second auto-hide countdown. hide notifies the DismissListener, and release stops both timers
 * and drops queued messages.
 */
package com.lanvelor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.R;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.util.DateUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.util.Logger;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelBar extends LinearLayout {
    private ChannelBarEpgInfo epgInfo;
    private ImageView logoView;
    private TextView channelOrderView;
    private TextView channelNameView;
    private TextView currentProgramView;
    private TextView nextProgramView;
    private TextView timeView;
    private ProgressBar progressBar;
    private TextView playTypeView;

    @SuppressLint("HandlerLeak")
    private final Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Posted by the auto-hide task 6000 ms after the latest scheduleAutoHide call.
                case 1001:
                    hide();
                    break;
                case 1002:
                    // Sent once a second by the clock task; the pattern gives day-month-year with
                    // a 24-hour time, e.g. 05-03-2024 14:07:09.
                    String currentTime = DateUtil.formatTime(System.currentTimeMillis(),"dd-MM-yyyy HH:mm:ss");
                    timeView.setText(currentTime);
                    break;
            }
        }
    };

    private Timer clockTimer = new Timer();
    private Timer hideTimer = new Timer();
    private DismissListener dismissListener;

    public ChannelBar(Context context) {
        super(context);
        initViews(context);
    }

    public ChannelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context){
        // Inflating with this as root attaches the layout's children directly under this
        // LinearLayout, and the returned view is this bar itself.
        View rootViews = LayoutInflater.from(context).inflate(R.layout.channel_bar,this);
        //初始化组件
        logoView = rootViews.findViewById(R.id.iv_channel_logo);
        progressBar = rootViews.findViewById(R.id.program_seek);
        channelOrderView = rootViews.findViewById(R.id.channel_order);
        channelNameView = rootViews.findViewById(R.id.channel_name);
        currentProgramView = rootViews.findViewById(R.id.current_program_name);
        nextProgramView = rootViews.findViewById(R.id.next_program_name);
        timeView = rootViews.findViewById(R.id.show_clock);
        playTypeView = rootViews.findViewById(R.id.tv_play_type);
        // The clock starts ticking at construction, even while the bar is hidden.
        startClock();

    }

    private void scheduleAutoHide() {
        // 取消现有的计时器
        if (hideTimer != null) {
            hideTimer.cancel();
        }
           TimerTask task = new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(1001);
                }
            };
            hideTimer = new Timer();
            hideTimer.schedule(task, 6000);
    }

    private void startClock(){
        TimerTask task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1002);
            }
        };
        clockTimer = new Timer();
        // A delay of 0 fills the clock at once, then it repeats every 1000 ms.
        clockTimer.schedule(task, 0,1000);
    }

    /**
     * Reached from the 1001 message or called directly; the listener fires on every call, even if
     * the bar is already GONE.
     */
    public void hide(){
        setVisibility(GONE);
        // 触发消失回调
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        // 清除计时器
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public void setEpgInfo(ChannelBarEpgInfo epgInfo) {
        // A null argument keeps the previously stored info, so the bar is re-shown with the last
        // data and the countdown restarts; with nothing ever stored, only visibility and the timer
        // change.
        if (epgInfo!=null){
            this.epgInfo = epgInfo;
        }
        Logger.getInstance().info("channelBar model ="+new Gson().toJson(this.epgInfo));
        setVisibility(View.VISIBLE);
        scheduleAutoHide();
        if (this.epgInfo!=null){
            ImageLoader.loadImage(getContext(),logoView,this.epgInfo.getChannelIcon(),R.mipmap.hhb,R.mipmap.hhb);
            channelOrderView.setText(this.epgInfo.getChannelOrder());
            channelNameView.setText(this.epgInfo.getChannelName());

            if (TextUtils.isEmpty(this.epgInfo.getStartProgram())){
                // A null or empty title shows "Current:--", while the playback marker title below
                // shows "Current:" with nothing after it.
                currentProgramView.setText("Current:--");
            }else {
                // Selection is what lets a TextView with marquee ellipsizing scroll a title too
                // long to fit.
                currentProgramView.setSelected(true);
                String currentProgram = this.epgInfo.getStartProgram();
                if (TextUtils.isEmpty(currentProgram) || currentProgram.equals("Playback(時窗回看)")){
                    currentProgram = "";
                }
                currentProgramView.setText("Current:"+currentProgram);
            }
            if (TextUtils.isEmpty(this.epgInfo.getNextProgram())){
                nextProgramView.setText("Next:--");
            }else {
                nextProgramView.setSelected(true);
                String nextProgram = this.epgInfo.getNextProgram();
                if (TextUtils.isEmpty(nextProgram) || nextProgram.equals("Playback(時窗回看)")){
                    nextProgram = "";
                }
                nextProgramView.setText("Next:"+nextProgram);
            }

            progressBar.setMax(100);
            // With max fixed at 100, the value is read as a percentage, e.g. 45 fills 45% of the
            // bar; ProgressBar clamps values outside 0 to 100.
            progressBar.setProgress(this.epgInfo.getEpgProgress());
        }


    }

    public void release() {
        // After this no hide or clock update runs; the clock is not restarted, though a later
        // setEpgInfo creates a new hide timer.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        if (handler != null) {
            // A null token removes every pending message and callback on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(DismissListener listener) {
        // Holds one listener; a new call replaces the previous one, and null clears it.
        this.dismissListener = listener;
    }

    public void setPlayType(String playType) {
        playTypeView.setText(playType);
    }
}
