/*
 * Builds a row of folder buttons from a stored preference and a six-column grid of favourites read
 * from FavoriteDao. Focus drives the choice: a folder that gains focus becomes selectedFolderView,
 * recolours the row and refills the grid. UP from the grid's top row returns focus to that folder.
 * The grid is also refilled from the database on every resume.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.focus.KeyInterceptListener;

import base.app.database.FavoriteDao;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaGridAdapter;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.PreferenceStore;
import com.lanvelor.view.CellMarginDecoration;
import com.lanvelor.view.CentreTvRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites: the folders of the preference "vod_fav_kinds" (its "Add" entry left out) in a row,
 * and a grid of the favourites in the chosen folder. Focusing a folder chooses it; "All" shows
 * every favourite. A click on a favourite opens its detail.
 */
public class NewFavoriteActivity extends BaseActivity {

    private LinearLayout folderLayout;
    private CentreTvRecyclerView favoriteRecycler;
    private DramaGridAdapter favoriteAdapter;
    /**
     * In preference order; the first entry is the one chosen at start.
     */
    private List<TextView> folderViews = new ArrayList<>();
    /**
     * The folder whose favourites the grid shows; showFavorites reads its text as the folder name.
     */
    private TextView selectedFolderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite);
        folderLayout = findViewById(R.id.favorite_folders);
        favoriteRecycler = findViewById(R.id.favorite_recycler);
        favoriteRecycler.setLayoutManager(new GridLayoutManager(context, 6));
        favoriteRecycler.addItemDecoration(new CellMarginDecoration());
        favoriteAdapter = new DramaGridAdapter(context, 0);
        favoriteRecycler.setAdapter(favoriteAdapter);
        favoriteRecycler.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean onInterceptKey(KeyEvent event) {
                // UP from the first grid row goes back to the chosen folder.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                        && favoriteRecycler.getCurFocusViewIndex() < 6) {
                    // Consumed, so the grid does not move focus itself; an index below 6 is the
                    // top row of the six-column grid.
                    selectedFolderView.requestFocus();
                    return true;
                }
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
        addFolders();
    }

    /**
     * One focusable text per folder of the comma-separated preference, e.g. "All,Kids,Add" gives
     * All and Kids. The first folder is chosen and focused.
     */
    private void addFolders() {
        // Without a stored value, the default gives just All.
        String favKinds = new PreferenceStore(context).getString("vod_fav_kinds", "All,Add");
        logger.debug("vod_fav_kinds=" + favKinds);
        for (String folder : favKinds.split(",")) {
            // Exact, case-sensitive match.
            if (folder.equals("Add")) {
                continue;
            }
            final TextView folderView = new TextView(context);
            folderView.setText(folder);
            folderView.setTextSize(18);
            folderView.setTextColor(getResources().getColor(R.color.white));
            folderView.setBackgroundResource(R.drawable.button_bg);
            // Vertical padding is margin_10, horizontal padding is twice that, and the same value
            // spaces the folders apart.
            int padding = (int) getResources().getDimension(R.dimen.margin_10);
            folderView.setPadding(padding * 2, padding, padding * 2, padding);
            folderView.setFocusable(true);
            folderView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Moving focus along the row is enough to switch the grid; no click is
                        // needed.
                        selectFolder(folderView);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, padding, 0);
            folderLayout.addView(folderView, params);
            folderViews.add(folderView);
        }
        // Chosen before it takes focus, so the grid is filled at once; the later focus change then
        // finds the same folder and does nothing.
        selectFolder(folderViews.get(0));
        // Posted so the folder row is laid out before it takes focus.
        folderLayout.post(new Runnable() {
            @Override
            public void run() {
                folderViews.get(0).requestFocus();
            }
        });
    }

    /**
     * Rereads the chosen folder on return, as a favourite may have been removed on its detail.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showFavorites();
    }

    /**
     * Marks the folder as chosen and shows its favourites.
     */
    private void selectFolder(TextView folderView) {
        // Stops a refocus of the chosen folder, such as coming back up from the grid, from
        // rereading the database.
        if (folderView == selectedFolderView) {
            return;
        }
        selectedFolderView = folderView;
        for (TextView view : folderViews) {
            // Only the chosen folder gets the highlight colour; the rest go back to white.
            view.setTextColor(getResources().getColor(view == folderView ? R.color.epg_selected_color : R.color.white));
        }
        showFavorites();
    }

    /**
     * Shows the favourites of the chosen folder, read afresh from the DAO.
     */
    private void showFavorites() {
        String folder = selectedFolderView.getText().toString();
        List<NewDramaInfo> dramas = new ArrayList<>();
        // The filtered list keeps queryAll's latest-first order.
        for (DramaFavorite favorite : FavoriteDao.getInstance().queryAll()) {
            // Folder names must match exactly; All keeps every favourite, whatever its folder.
            if (folder.equals("All") || folder.equals(favorite.getFolder())) {
                dramas.add(toDramaInfo(favorite));
            }
        }
        favoriteAdapter.setNewData(dramas);
        // An empty grid must not take the focus: its key handling needs a focused item.
        favoriteRecycler.setFocusable(!dramas.isEmpty());
    }

    private NewDramaInfo toDramaInfo(DramaFavorite favorite) {
        NewDramaInfo dramaInfo = new NewDramaInfo();
        dramaInfo.setContentId(favorite.getDramaid());
        dramaInfo.setAlbumTitle(favorite.getDramaname());
        // The stored drama name serves as both album title and name.
        dramaInfo.setName(favorite.getDramaname());
        dramaInfo.setPosterpath(favorite.getImage());
        dramaInfo.setRating(favorite.getRating());
        return dramaInfo;
    }
}
