/*
 * Binds category rows (classify and classify_cn), coloured by selectedPosition, and reports each
 * row that gains focus to focusListener. Edge keys work as in the channel adapter: with a
 * navListener set before binding, Up on row 0 and Down on the last row go to it and are consumed.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.focus.ItemClickListener;

import com.lanvelor.R;
import com.lanvelor.model.LiveCateInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EpgClassifyAdapter extends BaseQuickAdapter<LiveCateInfo, BaseViewHolder> {
    private int selectedPosition = -1;
    /**
     * Starts at 0 and is set only on a focus gain, so after focus leaves the list it still holds
     * the last focused row.
     */
    private int focusedPosition;
    ItemClickListener focusListener;
    private Context context;
    private ClassifyKeyListener navListener;

    public EpgClassifyAdapter(Context context) {
        super(R.layout.adapter_classify_item);
        this.context = context;
        setHasStableIds(true);
    }


    /**
     * Focus loss is ignored, and no colour changes on focus here; colours change only on bind.
     */
    private void onClassifyFocusChanged(BaseViewHolder holder, View v, boolean hasFocus) {
        if (hasFocus) {
            focusedPosition = holder.getLayoutPosition();
            if (focusListener != null) {
                focusListener.onItemClick(v, holder.getLayoutPosition());
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveCateInfo item) {
        holder.setText(R.id.tv_classify, item.getClassify());
        holder.setText(R.id.tv_classify_cn, item.getClassify_cn());
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            onClassifyFocusChanged(holder, v, hasFocus);
        });
        // -1 marks no row; a new selectedPosition shows only after the rows are rebound.
        if (selectedPosition != -1 && holder.getLayoutPosition() == selectedPosition) {
            holder.setTextColor(R.id.tv_classify, ContextCompat.getColor(context, R.color.epg_selected_color));
            holder.setTextColor(R.id.tv_classify_cn, ContextCompat.getColor(context, R.color.epg_selected_color));
        } else {
            holder.setTextColor(R.id.tv_classify, ContextCompat.getColor(context, R.color.epg_focus_color));
            holder.setTextColor(R.id.tv_classify_cn, ContextCompat.getColor(context, R.color.epg_focus_color));
        }
        if (navListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // A one-row list reports only the top edge, since the last-row check is in the
                    // else branch; anything else returns false so normal focus movement goes on.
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

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setNavListener(ClassifyKeyListener navListener) {
        this.navListener = navListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onReachTop and onReachBottom are called on key-down of Up on the first row and of Down on
     * the last row.
     */
    public interface ClassifyKeyListener {
        void onReachTop();

        void onReachBottom();
    }
}
