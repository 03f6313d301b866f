// Stand-in for vlayout's DelegateAdapter (not served by any registry).
package com.alibaba.android.vlayout;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its sub-adapters one after the other as one list. View types are passed through unchanged
 * (the only caller asks for consistent item types, so a type means the same layout in every
 * sub-adapter); creation and binding go to the sub-adapter that owns the position, with its
 * local position. The sections are handed to the {@link VirtualLayoutManager}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final VirtualLayoutManager layoutManager;
    private final List<Adapter> adapters = new ArrayList<>();
    /** First position of each sub-adapter, plus the total count at the end. */
    private int[] starts = {0};
    private final SparseArray<Adapter> typeOwners = new SparseArray<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refresh();
        }
    };

    // hasConsistItemType is ignored, so view types always pass through unchanged. In vlayout,
    // passing false makes DelegateAdapter give each sub-adapter's types distinct values.
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.layoutManager = layoutManager;
    }

    public void setAdapters(List<Adapter> list) {
        for (Adapter adapter : adapters) {
            adapter.unregisterAdapterDataObserver(observer);
        }
        adapters.clear();
        adapters.addAll(list);
        for (Adapter adapter : adapters) {
            adapter.registerAdapterDataObserver(observer);
        }
        refresh();
    }

    /**
     * Recounts the sections, tells the layout manager and redraws.
     */
    private void refresh() {
        starts = new int[adapters.size() + 1];
        List<LayoutHelper> helpers = new ArrayList<>();
        for (int i = 0; i < adapters.size(); i++) {
            starts[i + 1] = starts[i] + adapters.get(i).getItemCount();
            helpers.add(adapters.get(i).onCreateLayoutHelper());
        }
        layoutManager.setSections(helpers, starts);
        notifyDataSetChanged();
    }

    private int sectionOf(int position) {
        int section = 0;
        while (position >= starts[section + 1]) {
            section++;
        }
        return section;
    }

    @Override
    public int getItemCount() {
        return starts[starts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int section = sectionOf(position);
        Adapter adapter = adapters.get(section);
        int type = adapter.getItemViewType(position - starts[section]);
        typeOwners.put(type, adapter);
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return typeOwners.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionOf(position);
        adapters.get(section).onBindViewHolder(holder, position - starts[section]);
    }

    @Override
    public long getItemId(int position) {
        int section = sectionOf(position);
        return adapters.get(section).getItemId(position - starts[section]);
    }

    /**
     * A section of the list: a RecyclerView adapter that also says how it is laid out.
     */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }
}
