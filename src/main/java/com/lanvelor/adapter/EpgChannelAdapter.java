/*
 * Binds live channel rows: number, label, name, icon, an online marker and a playback marker,
 * coloured by selectedPosition. Focus changes go through onChannelFocusChanged, which tracks
 * focusedPosition and lastFocusedPosition, reports gains to focusListener and switches the title
 * between marquee and end ellipsis. When a navListener is set before binding, D-pad Up on the
 * first row and Down on the last row go to it instead of normal focus movement.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.ChannelLabelUtil;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.util.Logger;
import com.lanvelor.util.StringUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EpgChannelAdapter extends BaseQuickAdapter<LiveChannelInfo, BaseViewHolder> {
    /**
     * -1 means no row is marked in the selected colour.
     */
    private int selectedPosition = -1;
    /**
     * Holds the focused row only while a row has focus; see onChannelFocusChanged.
     */
    private int focusedPosition = -1;
    ItemClickListener focusListener;
    private Context context;
    private ChannelKeyListener navListener;
    /**
     * Keeps the last row that gained focus after focus leaves the list; it is 0 before any gain.
     */
    private int lastFocusedPosition;

    public EpgChannelAdapter(Context context) {
        super(R.layout.adapter_channel_item);
        this.context = context;
        setHasStableIds(true);
    }

    private void onChannelFocusChanged(BaseViewHolder holder, View v, boolean hasFocus) {
        // Reset on every change, so a row losing focus leaves -1 and a row gaining focus then sets
        // its own position.
        focusedPosition = -1;
        if (hasFocus) {
            holder.setTextColor(R.id.tv_channel_lcns, ContextCompat.getColor(context, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_focus_color));
            focusedPosition = holder.getLayoutPosition();
            lastFocusedPosition = holder.getLayoutPosition();
            if (focusListener != null) {
                focusListener.onItemClick(v, holder.getLayoutPosition());
            }
            TextView tvChannel = holder.getView(R.id.tv_channel_title);
            // Marquee for the focused row's title, an end ellipsis for the rest.
            tvChannel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        } else {
            TextView tvChannel = holder.getView(R.id.tv_channel_title);
            tvChannel.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveChannelInfo item) {
        holder.setText(R.id.tv_channel_lcns, item.getId());
        Logger.getInstance().info("classifyId=" + item.getClassifyId());
        // Cleared before setLabel runs, so a recycled row starts from empty label text.
        holder.setText(R.id.tv_channel_label, "");
        TextView tvLabel = holder.getView(R.id.tv_channel_label);
        ChannelLabelUtil.setLabel(tvLabel, item);
        holder.setText(R.id.tv_channel_title, item.getDname());
        ImageView ivIco = holder.getView(R.id.iv_ico);
        ImageLoader.loadImage(context, ivIco, item.getIco(), R.drawable.ico, R.drawable.ico);
        // The online marker follows StringUtil.isOnline on the display name; the playback marker
        // shows only when pbid is above 0, so 0 or a negative value hides it.
        if (StringUtil.isOnline(item.getDname())) {
            holder.setVisible(R.id.online_view, true);
        } else {
            holder.setVisible(R.id.online_view, false);
        }
        if (item.getPbid() > 0) {
            holder.setVisible(R.id.playback_view, true);
        } else {
            holder.setVisible(R.id.playback_view, false);
        }
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            onChannelFocusChanged(holder, v, hasFocus);
        });
        // Colours are reapplied on every bind because rows are recycled; the label text is
        // coloured as well.
        if (selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition) {
            holder.setTextColor(R.id.tv_channel_lcns, ContextCompat.getColor(context, R.color.epg_selected_color));
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_selected_color));
            holder.setTextColor(R.id.tv_channel_label, ContextCompat.getColor(context, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_channel_lcns, ContextCompat.getColor(context, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_channel_title, ContextCompat.getColor(context, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_channel_label, ContextCompat.getColor(context, R.color.epg_focus_color));
        }
        // The key listener is attached only if navListener was set before this row was bound.
        if (navListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // In a one-row list, position 0 only reports the top, since the bottom check
                    // sits in the else branch. Other keys, key-up events and middle rows return
                    // false, so normal focus search still runs.
                    if (holder.getLayoutPosition() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {
                            navListener.onReachTop();
                            return true;
                        }
                    } else if (holder.getLayoutPosition() == getData().size() - 1) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {
                            navListener.onReachBottom();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    public int getFocusedPosition() {
        return focusedPosition;
    }

    public int getLastFocusedPosition() {
        return lastFocusedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNavListener(ChannelKeyListener navListener) {
        this.navListener = navListener;
    }

    public void setFocusListener(ItemClickListener focusListener) {
        this.focusListener = focusListener;
    }


    @Override
    public long getItemId(int position) {
        // The position is the stable id.
        return position;
    }

    /**
     * Called when Up is pressed on the first row or Down on the last, with the key consumed.
     */
    public interface ChannelKeyListener {
        void onReachTop();

        void onReachBottom();
    }

}
