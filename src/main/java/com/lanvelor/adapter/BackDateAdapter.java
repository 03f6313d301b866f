/*
 * Lists playback dates given as yyyyMMdd strings, each shown as MM-dd in tv_date with its weekday
 * from DateUtil in tv_channel_title. A single index, focusedPosition, both records the row that
 * last gained focus and marks the highlighted row. So a row that was focused shows in the selected
 * colour once it is rebound.
 */
package com.lanvelor.adapter;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.util.DateUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BackDateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private SimpleDateFormat dateFormat;
    /**
     * The constructor does not set it, so it starts at 0 and the first row is highlighted until
     * setSelectedPosition or a focus gain moves it; -1 turns the highlight off.
     */
    private int focusedPosition;
    ItemClickListener focusListener;

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // Each item must be in yyyyMMdd form for DateUtil.parseDate.
        Date date = DateUtil.parseDate(item, "yyyyMMdd");
        holder.setText(R.id.tv_date, dateFormat.format(date));
        holder.setText(R.id.tv_channel_title, DateUtil.getWeekDay(date));
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus gain recolours this row in the focus colour at once; the selected
                    // colour appears only when the row is bound again.
                    holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(mContext, R.color.epg_focus_color));
                    holder.setTextColor(R.id.tv_date, ContextCompat.getColor(mContext, R.color.epg_focus_color));
                    focusedPosition = holder.getLayoutPosition();
                    if (focusListener != null) {
                        focusListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            }
        });
        if (focusedPosition != -1 && holder.getLayoutPosition() == focusedPosition) {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(mContext, R.color.epg_selected_color));
            holder.setTextColor(R.id.tv_date, ContextCompat.getColor(mContext, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(mContext, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_date, ContextCompat.getColor(mContext, R.color.epg_focus_color));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BackDateAdapter() {
        super(R.layout.adapter_back_date_item);
        // MM-dd keeps only the month and day of the parsed date.
        dateFormat = new SimpleDateFormat("MM-dd");
        setHasStableIds(true);
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * The highlighted row, kept in focusedPosition (see convert).
     */
    public void setSelectedPosition(int selectedPosition) {
        this.focusedPosition = selectedPosition;
    }
}
