/*
 * Lists a channel's programmes as "HH:mm  title" rows and opens PlayBackActivity for a clicked
 * one. The click builds a PlayBackBean from the programme's start time and alias plus the
 * channel's classify id, id and epgurl. These are the fields PlayBackActivity copies into its
 * channel and uses for the stream url. The channel is read at click time, so a later setChannel
 * also applies to rows already bound.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.activity.PlayBackActivity;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.PlayBackBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackContentAdapter extends BaseQuickAdapter<EpgItem, BaseViewHolder> {
    /**
     * HH:mm with the default locale and time zone, so times show as device-local clock times.
     */
    private SimpleDateFormat dateFormat;
    private int selectedPosition, focusedPosition;
    private LiveChannelInfo channelInfo;
    ItemClickListener focusListener;
    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, EpgItem item) {
        String title = item.getTitle();
        // A null or empty title, or one equal to the fixed placeholder title, is shown as the
        // no-content string.
        if (TextUtils.isEmpty(title)||title.equals("Playback(時窗回看)")) {
            title = context.getString(R.string.string_no_content);
        }
        // startTime is in epoch milliseconds; a programme starting at 20:30 local time with the
        // title News shows as "20:30  News".
        holder.setText(R.id.tv_channel_title, dateFormat.format(new Date(item.getStartTime())) + "  " + title);
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = holder.getLayoutPosition();
                    if (focusListener != null) {
                        focusListener.onItemClick(v, holder.getLayoutPosition());
                    }

                }
                // Gaining focus applies the text_focused colour, losing it the row colour again.
                holder.setTextColor(R.id.tv_channel_title, context.getResources().getColor(hasFocus ? R.color.text_focused : R.color.epg_focus_color));

            }
        });
        if (selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition) {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_focus_color));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channelInfo must be non-null by the time of the click, or building the bean
                // throws.
                PlayBackBean playBackBean = new PlayBackBean();
                playBackBean.setStartTime(item.getStartTime());
                playBackBean.setClassifyId(channelInfo.getClassifyId());
                playBackBean.setAlias(item.getAlias());
                playBackBean.setId(channelInfo.getId());
                playBackBean.setEpgurl(channelInfo.getEpgurl());
                Intent intent = new Intent(context, PlayBackActivity.class);
                // Passed under the "playback" key that PlayBackActivity reads in onCreate and
                // onNewIntent.
                intent.putExtra("playback", playBackBean);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BackContentAdapter(Context context, LiveChannelInfo channelInfo) {
        super(R.layout.adapter_back_item);
        this.context = context;
        this.channelInfo = channelInfo;
        dateFormat = new SimpleDateFormat("HH:mm");
        selectedPosition = -1;
        setHasStableIds(true);
    }

    public void setChannel(LiveChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }
}
