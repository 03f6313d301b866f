/*
 * Builds a left-half channel picker whose state lives in this dialog: the selected channel,
 * category and day. The constructor wires the adapters for the chosen mode and starts the channel
 * load, and onChannelsLoaded fills the categories and selects the channel's category. Focus
 * listeners post debounced tasks to selectCate, selectBackChannel and selectDate, which update
 * that state and refill the next column; loadProgrammes shows only the newest programme answer.
 * focusRow waits until a row is laid out before focusing it, and onStop drops pending tasks.
 */
package com.lanvelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvelor.R;
import com.lanvelor.adapter.BackCateAdapter;
import com.lanvelor.adapter.BackChannelAdapter;
import com.lanvelor.adapter.BackContentAdapter;
import com.lanvelor.adapter.BackDateAdapter;
import com.lanvelor.adapter.EpgChannelAdapter;
import com.lanvelor.adapter.EpgClassifyAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.LiveChannelLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Channel browser shown full height on the left half of the screen, in one of two modes.
 * <p>
 * catchUp = true, the catch-up browser: four columns, the categories (BackCateAdapter), that
 * category's channels that have catch-up (pbid &gt; 0, BackChannelAdapter), the last 7 days
 * ("yyyyMMdd", BackDateAdapter) and the chosen channel's programmes of the chosen day
 * (BackContentAdapter). Focus on a row of one column fills the next column once the focus has
 * stayed there for focusDelayMs. Clicking a programme opens PlayBackActivity (done by
 * BackContentAdapter) and dismisses the dialog.
 * <p>
 * catchUp = false, the live channel list: two columns, the categories (EpgClassifyAdapter) and
 * their channels (EpgChannelAdapter); UP on the first row and DOWN on the last row move the focus
 * to the other end of the column. Clicking a channel hands it to the OnChannelSelectListener and
 * dismisses the dialog.
 * <p>
 * In both modes the given channel's category and the channel itself (by id) start selected, and
 * catch-up starts on today.
 */
public class ChannelDialog extends Dialog {
    /**
     * Length of the day column; index DAYS - 1 is today.
     */
    private static final int DAYS = 7;

    /** The selected channel: the given one at first. */
    private LiveChannelInfo selectedChannel;
    /** true = the catch-up browser; false = the live channel list. */
    private final boolean catchUp;
    /** Delay in ms after a column's focus settles before the next column is filled. */
    private final int focusDelayMs;
    /**
     * Runs the delayed column fills on the main thread, where the adapters are changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RecyclerView cateList;
    private final RecyclerView channelList;
    private final RecyclerView dateList;
    private final RecyclerView contentList;

    /** Selected category position, -1 before the list is loaded. */
    private int selectedCatePosition = -1;
    /**
     * Index into days; it stays -1 in the live mode, where days is never filled.
     */
    private int selectedDatePosition = -1;
    private final List<String> days = new ArrayList<>();
    /** Counts programme requests so that only the latest answer is shown. */
    private int epgRequestCount;

    private BackCateAdapter backCateAdapter;
    private BackChannelAdapter backChannelAdapter;
    private BackDateAdapter backDateAdapter;
    private BackContentAdapter backContentAdapter;
    /**
     * The categories cast to CateChannelResp for BackCateAdapter; filled in onChannelsLoaded.
     */
    private final List<CateChannelResp> backCates = new ArrayList<>();

    private EpgClassifyAdapter classifyAdapter;
    private EpgChannelAdapter epgChannelAdapter;
    private OnChannelSelectListener onChannelSelectListener;

    /**
     * One pending fill per column: each focus removes the task it replaces before posting a new
     * one, so passing rows 2, 3 and 4 within focusDelayMs fills only row 4.
     */
    private Runnable cateFillTask;
    private Runnable channelFillTask;
    private Runnable dateFillTask;

    /**
     * @param channel      the channel to preselect
     * @param catchUp      true = the catch-up browser (categories, catch-up channels, days,
     *                     programmes); false = the live channel list (categories, channels)
     * @param focusDelayMs the delay in ms after a column's focus settles before the next column
     *                     is filled (PlayBackActivity passes 500)
     */
    public ChannelDialog(Context context, LiveChannelInfo channel, boolean catchUp, int focusDelayMs) {
        super(context, R.style.ViewsDialog);
        this.selectedChannel = channel;
        this.catchUp = catchUp;
        this.focusDelayMs = focusDelayMs;
        setContentView(R.layout.dialog_channel);
        getWindow().setGravity(Gravity.START | Gravity.TOP);
        // Half the display width at full height, e.g. 960 of 1920 pixels; gravity START | TOP pins
        // the dialog to the left edge.
        getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels / 2,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The screen behind is not darkened while the dialog shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        cateList = findViewById(R.id.channel_dialog_cates);
        channelList = findViewById(R.id.channel_dialog_channels);
        dateList = findViewById(R.id.channel_dialog_dates);
        contentList = findViewById(R.id.channel_dialog_contents);
        cateList.setLayoutManager(new LinearLayoutManager(context));
        channelList.setLayoutManager(new LinearLayoutManager(context));
        // Only catch-up uses the date and programme columns; the live mode hides them.
        if (catchUp) {
            dateList.setLayoutManager(new LinearLayoutManager(context));
            contentList.setLayoutManager(new LinearLayoutManager(context));
            initCatchUp(context);
        } else {
            dateList.setVisibility(View.GONE);
            contentList.setVisibility(View.GONE);
            initLive(context);
        }
        // The load starts here, before show. Both show and onChannelsLoaded call focusSelection,
        // so the focus lands whichever of the two comes last.
        LiveChannelLoader.load(this::onChannelsLoaded);
    }

    public void setOnChannelSelectListener(OnChannelSelectListener listener) {
        this.onChannelSelectListener = listener;
    }

    /**
     * Shows the dialog with the focus on the selected channel.
     */
    @Override
    public void show() {
        // The window must be shown before a row can take focus. Until the load completes there is
        // no channel or category to focus, and onChannelsLoaded repeats the call.
        super.show();
        focusSelection();
    }

    private void initCatchUp(Context context) {
        backCateAdapter = new BackCateAdapter(context);
        // Focus alone selects: the category's channels are filled only after the focus has rested
        // focusDelayMs on it.
        backCateAdapter.setFocusListener((view, pos) -> {
            handler.removeCallbacks(cateFillTask);
            cateFillTask = () -> selectCate(pos);
            handler.postDelayed(cateFillTask, focusDelayMs);
        });
        backChannelAdapter = new BackChannelAdapter(context);
        backChannelAdapter.setFocusListener((view, pos) -> {
            handler.removeCallbacks(channelFillTask);
            channelFillTask = () -> selectBackChannel(pos);
            handler.postDelayed(channelFillTask, focusDelayMs);
        });
        backDateAdapter = new BackDateAdapter();
        backDateAdapter.setFocusListener((view, pos) -> {
            handler.removeCallbacks(dateFillTask);
            dateFillTask = () -> selectDate(pos);
            handler.postDelayed(dateFillTask, focusDelayMs);
        });
        // BackContentAdapter starts PlayBackActivity through its context: this wrapper lets the
        // dialog close once the programme is opened.
        Context openingContext = new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent);
                // dismiss follows super.startActivity, so an exception from the start leaves the
                // dialog open.
                dismiss();
            }
        };
        // Starts with the preselected channel; loadProgrammes updates it through setChannel on
        // every load.
        backContentAdapter = new BackContentAdapter(openingContext, selectedChannel);
        cateList.setAdapter(backCateAdapter);
        channelList.setAdapter(backChannelAdapter);
        dateList.setAdapter(backDateAdapter);
        contentList.setAdapter(backContentAdapter);

        // The last 7 days, oldest first; today (the last) starts selected.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar day = Calendar.getInstance();
        // Goes back DAYS - 1 = 6 days, then formats 7 dates one day apart: index 0 is six days ago
        // and index 6 is today.
        day.add(Calendar.DAY_OF_MONTH, -(DAYS - 1));
        for (int i = 0; i < DAYS; i++) {
            days.add(dayFormat.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        selectedDatePosition = DAYS - 1;
        // Marked before setNewData so the first bind already shows today as selected.
        backDateAdapter.setSelectedPosition(selectedDatePosition);
        backDateAdapter.setNewData(days);
    }

    private void initLive(Context context) {
        // EpgClassifyAdapter has no focus listener setter: the dialog chains its own focus
        // handling after the adapter's.
        classifyAdapter = new EpgClassifyAdapter(context) {
            @Override
            protected void convert(BaseViewHolder holder, LiveCateInfo item) {
                super.convert(holder, item);
                // Read after super.convert, so the wrapper calls the listener the adapter has just
                // set and keeps the adapter's focus look.
                final View.OnFocusChangeListener adapterListener = holder.itemView.getOnFocusChangeListener();
                holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                    adapterListener.onFocusChange(v, hasFocus);
                    // Only a gain schedules a fill; leaving the column keeps any pending fill.
                    if (hasFocus) {
                        // Read when the focus arrives, so it is the row's current position rather
                        // than its position at bind time.
                        int pos = holder.getLayoutPosition();
                        handler.removeCallbacks(cateFillTask);
                        cateFillTask = () -> selectCate(pos);
                        handler.postDelayed(cateFillTask, focusDelayMs);
                    }
                });
            }
        };
        classifyAdapter.setNavListener(new EpgClassifyAdapter.ClassifyKeyListener() {
            @Override
            public void onReachTop() {
                // UP on the first row wraps to the last. The count is read at the key press, so it
                // follows the data shown at that moment.
                focusRow(cateList, classifyAdapter.getItemCount() - 1);
            }

            @Override
            public void onReachBottom() {
                focusRow(cateList, 0);
            }
        });
        epgChannelAdapter = new EpgChannelAdapter(context);
        epgChannelAdapter.setNavListener(new EpgChannelAdapter.ChannelKeyListener() {
            @Override
            public void onReachTop() {
                // The same wrap for the channel column, using the count of the channels now shown.
                focusRow(channelList, epgChannelAdapter.getItemCount() - 1);
            }

            @Override
            public void onReachBottom() {
                focusRow(channelList, 0);
            }
        });
        epgChannelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records and marks the clicked channel and redraws, then tells the optional
                // listener and closes.
                selectedChannel = epgChannelAdapter.getData().get(position);
                epgChannelAdapter.setSelectedPosition(position);
                epgChannelAdapter.notifyDataSetChanged();
                if (onChannelSelectListener != null) {
                    onChannelSelectListener.onChannelSelected(selectedChannel);
                }
                dismiss();
            }
        });
        cateList.setAdapter(classifyAdapter);
        channelList.setAdapter(epgChannelAdapter);
    }

    /**
     * Fills the category column, selects the given channel's category and that category's
     * channel column (with the channel selected), and in catch-up loads its programmes of today.
     */
    private void onChannelsLoaded() {
        // Falls back to the first category when none matches; the loop does not stop early, so the
        // last match wins.
        int catePosition = 0;
        for (int i = 0; i < MyApplication.liveCateList.size(); i++) {
            if (MyApplication.liveCateList.get(i).getId() == selectedChannel.getClassifyId()) {
                catePosition = i;
            }
        }
        if (catchUp) {
            // The loader keeps the CateChannelResp items themselves in liveCateList.
            for (LiveCateInfo cate : MyApplication.liveCateList) {
                backCates.add((CateChannelResp) cate);
            }
            backCateAdapter.setNewData(backCates);
        } else {
            classifyAdapter.setNewData(MyApplication.liveCateList);
        }
        // With no categories nothing is selected: selectedCatePosition stays -1 and focusSelection
        // focuses nothing.
        if (!MyApplication.liveCateList.isEmpty()) {
            selectCate(catePosition);
            if (catchUp) {
                // Runs after selectCate, while selectedChannel is still the given one and the day
                // index is today.
                loadProgrammes();
            }
        }
        // Covers a load that completes after show; if the load completes first, show does the
        // focusing.
        if (isShowing()) {
            focusSelection();
        }
    }

    /**
     * Selects the category at position and fills the channel column with its channels (in
     * catch-up only those with catch-up), the selected channel highlighted when it is there.
     */
    private void selectCate(int position) {
        // Refocusing the selected category does not refill the channels; the first call always
        // passes because the position starts at -1.
        if (position == selectedCatePosition) {
            return;
        }
        selectedCatePosition = position;
        LiveCateInfo cate = MyApplication.liveCateList.get(position);
        // Channels are looked up by category id, not by position.
        List<LiveChannelInfo> channels = MyApplication.liveChannelsByCate.get(cate.getId());
        if (catchUp) {
            List<LiveChannelInfo> catchUpChannels = new ArrayList<>();
            for (LiveChannelInfo channel : channels) {
                // Only channels with a pbid above 0 have catch-up; for example, pbids 0, 3 and 5
                // keep the last two.
                if (channel.getPbid() > 0) {
                    catchUpChannels.add(channel);
                }
            }
            channels = catchUpChannels;
        }
        // -1 when the selected channel is not in this category, e.g. after the focus moved to
        // another category; the last id match wins.
        int channelPosition = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(selectedChannel.getId())) {
                channelPosition = i;
            }
        }
        if (catchUp) {
            // The selection is set before setNewData so the new rows bind with the right mark.
            backCateAdapter.setSelectedPosition(position);
            backCateAdapter.notifyDataSetChanged();
            backChannelAdapter.setSelectedPosition(channelPosition);
            backChannelAdapter.setNewData(channels);
        } else {
            classifyAdapter.setSelectedPosition(position);
            classifyAdapter.notifyDataSetChanged();
            epgChannelAdapter.setSelectedPosition(channelPosition);
            epgChannelAdapter.setNewData(channels);
        }
    }

    /**
     * Catch-up: selects the channel at position and loads its programmes of the selected day.
     */
    private void selectBackChannel(int position) {
        LiveChannelInfo channel = backChannelAdapter.getData().get(position);
        // Comparing ids means that refocusing the selected channel, or finding the same channel
        // again after a category refill, does not reload.
        if (channel.getId().equals(selectedChannel.getId())) {
            return;
        }
        // From here on, loadProgrammes and focusSelection use the new channel.
        selectedChannel = channel;
        backChannelAdapter.setSelectedPosition(position);
        backChannelAdapter.notifyDataSetChanged();
        loadProgrammes();
    }

    /**
     * Catch-up: selects the day at position and loads the selected channel's programmes of it.
     */
    private void selectDate(int position) {
        // Same guard as selectCate: refocusing the selected day does not reload.
        if (position == selectedDatePosition) {
            return;
        }
        selectedDatePosition = position;
        backDateAdapter.setSelectedPosition(position);
        backDateAdapter.notifyDataSetChanged();
        loadProgrammes();
    }

    private void loadProgrammes() {
        // Each call takes a new number, and an answer is shown only if no newer call has come
        // since. Example: calls 3 and 4 overlap, and if 3 answers after 4 was issued, its answer
        // is dropped.
        final int request = ++epgRequestCount;
        // The content adapter gets the channel before any programme row is bound.
        backContentAdapter.setChannel(selectedChannel);
        // Clears the old programmes so the previous channel's or day's list is not shown while
        // loading.
        backContentAdapter.setNewData(null);
        // The day is sent as its "yyyyMMdd" string from days.
        LiveChannelLoader.loadEpg(selectedChannel.getId(), days.get(selectedDatePosition), epgItems -> {
            if (request == epgRequestCount) {
                backContentAdapter.setNewData(epgItems);
            }
        });
    }

    /**
     * Focuses the selected channel's row, or the selected category when the channel is not in
     * the channel column.
     */
    private void focusSelection() {
        // Read from the adapter, so only channels already loaded into the column can be found.
        List<LiveChannelInfo> channels = catchUp ? backChannelAdapter.getData() : epgChannelAdapter.getData();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(selectedChannel.getId())) {
                focusRow(channelList, i);
                return;
            }
        }
        // Fallback when the channel is not listed, e.g. in catch-up when it was filtered out for
        // having no pbid.
        if (selectedCatePosition != -1) {
            focusRow(cateList, selectedCatePosition);
        }
    }

    /**
     * Scrolls list to position and focuses that row once it is laid out.
     */
    private void focusRow(final RecyclerView list, final int position) {
        // Scrolling first brings the row into layout; a holder exists only for rows that are laid
        // out.
        list.scrollToPosition(position);
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One-shot: the listener removes itself on its first call so later layouts do not
                // pull the focus back.
                list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                // Null when the row is still not laid out; then nothing is focused.
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
        // Forces a layout pass so the listener runs even when the scroll changes nothing.
        list.requestLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops every pending fill task, since a null token matches them all, so no column is
        // refilled after the dialog stops.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Told which channel was clicked in the live channel list.
     */
    public interface OnChannelSelectListener {
        void onChannelSelected(LiveChannelInfo channel);
    }
}
