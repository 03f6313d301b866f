/*
 * Binds channel rows as a single title made of the channel id and display name joined by two
 * spaces; for example, id 101 and name News give "101  News". The row at selectedPosition gets the
 * selected colour and the rest the focus colour. A row gaining focus reports its position to
 * focusListener.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.LiveChannelInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BackChannelAdapter extends BaseQuickAdapter<LiveChannelInfo, BaseViewHolder> {
    /**
     * selectedPosition is -1 until setSelectedPosition is called, so at first no row is marked.
     */
    private int selectedPosition, focusedPosition;
    ItemClickListener focusListener;
    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, LiveChannelInfo item) {
        holder.setText(R.id.tv_channel_title,item.getId()+"  "+item.getDname());
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = holder.getLayoutPosition();
                    if (focusListener != null) {
                        focusListener.onItemClick(v, holder.getLayoutPosition());
                    }
                    // Focus gain sets the focus colour even on the selected row; losing focus
                    // leaves the colour as it is.
                    holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_focus_color));
                }
            }
        });
        if (selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition) {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_focus_color));
        }
    }

    @Override
    public void setNewData(List<LiveChannelInfo> data) {
        super.setNewData(data);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BackChannelAdapter(Context context) {
        super(R.layout.adapter_back_item);
        this.context = context;
        selectedPosition = -1;
        setHasStableIds(true);
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
