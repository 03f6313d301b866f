/*
 * Bridges a list of dramas into vlayout: the delegate adapter takes this section's LayoutHelper
 * from onCreateLayoutHelper, and DramaItemBinder creates and binds the items exactly as in the
 * plain drama lists.
 */
package com.lanvelor.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanvelor.model.NewDramaInfo;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.List;

/**
 * A vlayout section of drama items, all of them shown, laid out by the given helper. Subclasses
 * only give their view type.
 */
abstract class DramaSectionAdapter extends DelegateAdapter.Adapter<DramaAdapter.DramaViewHolder> {
    private final Context context;
    private final LayoutHelper layoutHelper;
    /**
     * Kept as given, not copied.
     */
    private final List<NewDramaInfo> dramaList;

    DramaSectionAdapter(Context context, LayoutHelper layoutHelper, List<NewDramaInfo> dramaList) {
        this.context = context;
        this.layoutHelper = layoutHelper;
        this.dramaList = dramaList;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty section.
        return dramaList == null ? 0 : dramaList.size();
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public DramaAdapter.DramaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return DramaItemBinder.create(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull DramaAdapter.DramaViewHolder holder, int position) {
        // No focus listener: items here get the focus look and the detail click but report no
        // positions.
        DramaItemBinder.bind(context, holder, dramaList.get(position), null);
    }
}
