/*
 * Supplies one section of a vlayout DelegateAdapter: each category in the given list becomes a
 * text tile laid out by the given GridLayoutHelper. Tiles get the shared focus effect, and a click
 * on any of them opens FilterActivity.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.activity.FilterActivity;
import com.lanvelor.model.NewVodCateInfo;
import com.lanvelor.util.FocusUtils;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;

import java.util.List;

/**
 * A vlayout grid of category tiles; a tile opens the category filter screen.
 */
public class CateGridAdapter extends DelegateAdapter.Adapter<CateGridAdapter.CateViewHolder> {
    /**
     * Every position returns this one type, so all tiles share one view pool within the delegate
     * adapter.
     */
    public static int VIEW_TYPE_ITEM = 2002;
    private final Context context;
    private final GridLayoutHelper layoutHelper;
    private final List<NewVodCateInfo> cateList;

    public CateGridAdapter(Context context, GridLayoutHelper layoutHelper, List<NewVodCateInfo> cateList) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.cateList = cateList;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty section instead of failing.
        return cateList == null ? 0 : cateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public CateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cate, parent, false);
        // Listeners are set once, when the view is made, not on bind, so they don't depend on the
        // tile's position and recycled views keep them.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                FocusUtils.onFocusChange(v, hasFocus);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tile starts the same intent, with no extras.
                Intent intent = new Intent(context, FilterActivity.class);
                // Lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return new CateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CateViewHolder holder, int position) {
        holder.nameView.setText(cateList.get(position).getName());
    }

    static class CateViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        CateViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast requires the root view of item_cate to be a TextView.
            nameView = (TextView) itemView;
        }
    }
}
