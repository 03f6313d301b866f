/*
 * Builds a six-column drama grid and fills it from HistoryDao through loadData. lazyLoad is not
 * overridden, so becoming visible or refresh leaves the grid as it is. The grid's key intercept
 * hands UP presses from the top row to the listener given through setInterceptListener, and every
 * other key reaches the grid's own handling.
 */
package app.home.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import app.focus.KeyInterceptListener;

import base.app.database.HistoryDao;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaGridAdapter;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.view.CellMarginDecoration;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The last home tab page: the dramas watched most recently, newest first, in a six-column grid.
 * It loads only when the home screen calls loadData (DOWN on its tab); UP from the first grid row
 * goes to the intercept listener, which sends focus back to the tab.
 */
public class HomeLastDramaFragment extends BaseFragment {

    /**
     * Set from outside; while it is null, UP from the top row is left to the grid like any other
     * key.
     */
    private KeyInterceptListener interceptListener;
    private CentreTvRecyclerView dramaRecycler;
    private DramaGridAdapter dramaAdapter;

    public HomeLastDramaFragment() {
    }

    public void setInterceptListener(KeyInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_drama, container, false);
        dramaRecycler = rootView.findViewById(R.id.last_drama_recycler);
        // Six columns; the intercept below treats focus indexes 0 to 5 as the top row, so both
        // must change together.
        dramaRecycler.setLayoutManager(new GridLayoutManager(getContext(), 6));
        dramaRecycler.addItemDecoration(new CellMarginDecoration());
        dramaAdapter = new DramaGridAdapter(getContext(), 0);
        dramaRecycler.setAdapter(dramaAdapter);
        dramaRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean onInterceptKey(KeyEvent event) {
                // UP from the first row leaves the page.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        && dramaRecycler.getCurFocusViewIndex() < 6 && interceptListener != null) {
                    // Only the key-down event counts, so the matching key-up is not passed on.
                    // With six columns, focus index 4 is in the top row and index 7 is not. The
                    // listener's answer decides whether the grid consumes the key.
                    return interceptListener.onInterceptKey(event);
                }
                // False lets the grid move focus itself.
                return false;
            }

            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }

            @Override
            public void onKeyBefore(int position) {
            }
        });
        return rootView;
    }

    /**
     * Shows the watch history, newest first, and focuses the first drama once it is laid out.
     */
    public void loadData() {
        // Must run after onCreateView, since it fills dramaAdapter and posts to dramaRecycler,
        // both created there.
        logger.log("HomeLastDramaFragment loadData");
        List<NewDramaInfo> dramas = new ArrayList<>();
        // queryAll returns the latest update first, and the grid keeps that order; an empty
        // history gives an empty grid with nothing to focus.
        for (DramaHistory history : HistoryDao.getInstance().queryAll()) {
            dramas.add(history.toDramaInfo());
        }
        dramaAdapter.setNewData(dramas);
        // Posted so the grid has laid out its items before focus is requested.
        dramaRecycler.post(new Runnable() {
            @Override
            public void run() {
                View first = dramaRecycler.getLayoutManager().findViewByPosition(0);
                // Null when position 0 has no view, as with an empty list.
                if (first != null) {
                    first.requestFocus();
                }
            }
        });
    }
}
