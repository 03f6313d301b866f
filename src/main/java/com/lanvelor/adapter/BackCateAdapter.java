/*
 * Binds category rows (classify_cn and classify text) and colours them: the row at
 * selectedPosition gets the selected colour, the others the focus colour. A row gaining focus
 * reports its position to focusListener, and selectedPosition is set from outside through
 * setSelectedPosition.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.CateChannelResp;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BackCateAdapter extends BaseQuickAdapter<CateChannelResp, BaseViewHolder> {
    /**
     * The constructor sets selectedPosition to -1, meaning no row is marked; focusedPosition
     * records the last row that gained focus.
     */
    private int selectedPosition, focusedPosition;
    ItemClickListener focusListener;
    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, CateChannelResp item) {
        holder.setText(R.id.tv_classify_cn,item.getClassify_cn());
        holder.setText(R.id.tv_classify,item.getClassify());
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus paints both texts in the focus colour, the selected row
                    // included; losing focus changes nothing until the row is bound again.
                    focusedPosition = holder.getLayoutPosition();
                    if (focusListener != null) {
                        focusListener.onItemClick(v, holder.getLayoutPosition());
                    }
                    holder.setTextColor(R.id.tv_classify_cn, ContextCompat.getColor(context, R.color.epg_focus_color));
                    holder.setTextColor(R.id.tv_classify, ContextCompat.getColor(context, R.color.epg_focus_color));
                }
            }
        });
        // Colours are set on every bind because rows are recycled; a new selectedPosition shows
        // only after the rows are rebound.
        if (selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition) {
            holder.setTextColor(R.id.tv_classify_cn, ContextCompat.getColor(context, R.color.epg_selected_color));
            holder.setTextColor(R.id.tv_classify, ContextCompat.getColor(context, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_classify_cn, ContextCompat.getColor(context, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_classify, ContextCompat.getColor(context, R.color.epg_focus_color));
        }
    }

    /**
     * Ids equal row positions, so with stable ids on, an id names a position rather than an item.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public BackCateAdapter(Context context) {
        super(R.layout.adapter_classify_item);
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
