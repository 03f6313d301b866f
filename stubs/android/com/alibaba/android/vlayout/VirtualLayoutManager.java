// Stand-in for vlayout's VirtualLayoutManager (not served by any registry), built on the
// served androidx GridLayoutManager.
package com.alibaba.android.vlayout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the sections of a {@link DelegateAdapter} out one below the other. The grid's span count
 * is the least common multiple of the sections' column counts, so an item of a section with n
 * columns takes spanCount / n spans. Each section starts on a new row: its last item also takes
 * the rest of its row and is inset back to one column's width. Gaps and bottom margins are item
 * offsets of a decoration added when the manager is attached.
 */
public class VirtualLayoutManager extends GridLayoutManager {
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final List<LayoutHelper> helpers = new ArrayList<>();
    /** First adapter position of each section, plus the total count at the end. */
    private int[] starts = {0};
    private RecyclerView decorated;

    public VirtualLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // vlayout's manager is a LinearLayoutManager, not a GridLayoutManager; this stub is a grid
        // whose span count starts at 1 and is then set by setSections.
        super(context, 1, orientation, reverseLayout);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int section = sectionOf(position);
                int columns = helpers.get(section).spanCount;
                int local = position - starts[section];
                boolean last = position == starts[section + 1] - 1;
                return getSpanCount() / columns * (last ? columns - local % columns : 1);
            }
        });
    }

    /**
     * Called by the DelegateAdapter whenever its sections change.
     */
    void setSections(List<LayoutHelper> sectionHelpers, int[] sectionStarts) {
        helpers.clear();
        helpers.addAll(sectionHelpers);
        starts = sectionStarts;
        int spans = 1;
        for (LayoutHelper helper : helpers) {
            spans = lcm(spans, helper.spanCount);
        }
        setSpanCount(spans);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (decorated != view) {
            decorated = view;
            // vlayout places gaps and margins itself while its layout helpers lay out views; this
            // stub adds an item decoration to the RecyclerView instead, so it shows up among that
            // view's item decorations.
            view.addItemDecoration(new SectionSpacing());
        }
    }

    private int sectionOf(int position) {
        int section = 0;
        while (section < helpers.size() - 1 && position >= starts[section + 1]) {
            section++;
        }
        return section;
    }

    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    /**
     * Splits each section's gap evenly between its columns, puts it between its rows, and adds
     * the section's bottom margin under its last row.
     */
    private class SectionSpacing extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == RecyclerView.NO_POSITION || position >= starts[starts.length - 1]) {
                return;
            }
            int section = sectionOf(position);
            LayoutHelper helper = helpers.get(section);
            int columns = helper.spanCount;
            int gap = helper.gap;
            int local = position - starts[section];
            int count = starts[section + 1] - starts[section];
            int column = local % columns;
            int row = local / columns;
            outRect.left = column * gap / columns;
            outRect.right = gap - (column + 1) * gap / columns;
            if (local == count - 1) {
                int width = getWidth() - getPaddingLeft() - getPaddingRight();
                outRect.right += (columns - column - 1) * width / columns;
            }
            outRect.top = row > 0 ? gap : 0;
            outRect.bottom = row == (count - 1) / columns ? helper.marginBottom : 0;
        }
    }
}
