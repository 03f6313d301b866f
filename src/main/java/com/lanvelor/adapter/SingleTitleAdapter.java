/*
 * Header section of a vlayout page. DelegateAdapter asks onCreateLayoutHelper where to place it,
 * then creates and binds its single row by putting the fixed title into a TextView holder.
 */
package com.lanvelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;

/**
 * A vlayout section of one row: the title above a drama section. It takes no focus.
 */
public class SingleTitleAdapter extends DelegateAdapter.Adapter<SingleTitleAdapter.TitleViewHolder> {
    /**
     * Id in the shared view pool; it must differ from the drama sections' types so a title holder
     * is never handed to them.
     */
    public static int VIEW_TYPE_TITLE = 2001;
    private final SingleLayoutHelper layoutHelper;
    private final String title;

    public SingleTitleAdapter(SingleLayoutHelper layoutHelper, String title) {
        this.layoutHelper = layoutHelper;
        this.title = title;
    }

    @Override
    public int getItemCount() {
        // Always exactly one row.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_TITLE;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Returns the helper the caller built, so the section's placement is configured where the
        // page is assembled.
        return layoutHelper;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        holder.titleView.setText(title);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast needs the root view of item_row_title to be a TextView.
            titleView = (TextView) itemView;
        }
    }
}
