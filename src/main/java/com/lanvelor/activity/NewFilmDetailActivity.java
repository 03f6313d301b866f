/*
 * Shows the detail page of one drama on a key-driven screen. The intent's drama summary gives a
 * first title, then the full detail fetched from the server fills the text, images, rating stars,
 * an episode row split into pages and a row of related dramas. Focus moves between the play and
 * favorite buttons and the three rows through key listeners that hand it over by hand. The play
 * history read in onResume chooses which page and episode get focus and which video the play
 * button opens. Playing starts the player and saves history three seconds later on a background
 * thread. The pageSize field is shared by populateDetail, getEpisodePage and scrollToHistory, and
 * must be set before a page is cut.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.focus.KeyInterceptListener;
import app.focus.PositionListener;
import app.focus.ResponseCallback;

import base.app.database.FavoriteDao;
import base.app.database.HistoryDao;

import core.async.disposable.Disposable;

import com.lanvelor.R;
import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.adapter.EpisodeAdapter;
import com.lanvelor.adapter.PageAdapter;
import com.lanvelor.dialog.FolderNameDialog;
import com.lanvelor.dialog.FolderPickerDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.ApiClient;
import com.lanvelor.util.AppConfig;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.DateUtil;
import com.lanvelor.util.FavoriteFactory;
import com.lanvelor.util.ImageLoader;
import com.lanvelor.util.PreferenceStore;
import com.lanvelor.view.CentreTvRecyclerView;
import com.lanvelor.view.MovieImageView;
import com.lanvelor.view.ScrollStopHelper;
import com.lanvelor.view.VodBackgroundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of both buttons; onClick tells them apart by view id.
 */
public class NewFilmDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView durationText;
    private TextView genreText;
    private TextView premieredText;
    private TextView plotText;
    private TextView actorsText;
    private TextView directorText;
    private LinearLayout scoreLayout;
    private TextView ratingText;
    private VodBackgroundImageView backgroundImage;
    private MovieImageView posterImage;
    private ImageView playButton;
    private ImageView favoriteButton;
    private CentreTvRecyclerView episodeRecyclerView;
    private CentreTvRecyclerView pageRecyclerView;
    private CentreTvRecyclerView dramaRecyclerView;

    private NestedScrollView scrollView;
    private TextView dramaListTitle;
    private TextView episodeLabel;
    private TextView historyText;
    private TextView favoriteText;
    private Disposable detailRequest;
    private Disposable secondaryRequest;
    /**
     * Summary of the drama passed in the intent; when it is missing, handleIntent finishes the
     * activity. Its content id keys the favorite and history lookups.
     */
    private NewDramaInfo dramaInfo;
    /**
     * Full detail from the server; it stays null until the first successful load, so onClick and
     * scrollToHistory check it first.
     */
    private DramaDetailBean detailBean;
    /**
     * Non-null exactly when this drama is stored as a favorite; toggleFavorite adds or deletes
     * depending on it.
     */
    private DramaFavorite favorite;
    private EpisodeAdapter episodeAdapter;
    private PageAdapter pageAdapter;
    private DramaListAdapter dramaAdapter;
    /**
     * Last watched episode of this drama, reloaded in each onResume; null when nothing was watched
     * yet.
     */
    private DramaHistory history;
    /**
     * Sent as the contentId form field of both server requests; it comes from its own intent
     * extra, not from dramaInfo.
     */
    private String contentId;
    /**
     * Number of episodes per page; 0 means no page size chosen yet, and scrollToHistory divides by
     * it, so it is set to the full video count in that case.
     */
    private int pageSize;

    @SuppressLint("SetTextI18n")
    private void showRating(String ratingValue) {
        // Empty text or a score at or below zero hides the whole row but keeps its space
        // (INVISIBLE).
        if (TextUtils.isEmpty(ratingValue) || Float.parseFloat(ratingValue) <= 0) {
            scoreLayout.setVisibility(View.INVISIBLE);
            return;
        }
        float vodScore = Float.parseFloat(ratingValue);
        logger.info("vodScore=" + vodScore);
        ratingText.setText(vodScore + "");
        // Stays 4 for any score above 6, as none of the ranges below match.
        int starCount = 4;
        // The stars of a detail loaded before are dropped; the score text stays.
        scoreLayout.removeViews(1, scoreLayout.getChildCount() - 1);
        scoreLayout.setVisibility(View.VISIBLE);
        if (vodScore > 0 && vodScore <= 2) {
            starCount = 1;
        } else if (vodScore > 2 && vodScore <= 4) {
            starCount = 2;
        } else if (vodScore > 4 && vodScore <= 6) {
            starCount = 3;
        }

        // Filled stars, 20 dp square, with a right margin to space them out.
        for (int i = 0; i < starCount; i++) {
            ImageView starView = new ImageView(this);
            starView.setImageResource(R.drawable.start);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtil.dpToPx(getApplicationContext(), 20),
                    AppUtil.dpToPx(getApplicationContext(), 20));
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.view_dimen_8), 0);
            scoreLayout.addView(starView, params);
        }

        // Empty stars fill the row up to four in total.
        for (int i = 0; i < 4 - starCount; i++) {
            ImageView starView = new ImageView(this);
            starView.setImageResource(R.drawable.start_un);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    AppUtil.dpToPx(getApplicationContext(), 20),
                    AppUtil.dpToPx(getApplicationContext(), 20));
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.view_dimen_8), 0);
            scoreLayout.addView(starView, params);
        }
    }

    /**
     * Starts the player for one video, then records history. A video without a p2p url only shows
     * a toast and saves nothing.
     */
    private void playEpisode(DramaDetailBean.VideoInfosDTO videoInfo) {
        try {
            String episodeUrl = videoInfo.getP2purl();
            if (TextUtils.isEmpty(episodeUrl)) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.no_data_play), Toast.LENGTH_LONG).show();
            } else {
                Intent playIntent = new Intent();
                // Only when AppConfig.deviceType equals 17 does the intent get a target class and
                // extras.
                if (AppConfig.deviceType == 17) {
                    playIntent.setClass(NewFilmDetailActivity.this, VodPlayerActivity.class);
                    // This changes the shared dramaInfo, so the history written later by
                    // saveHistory records type 1.
                    dramaInfo.setType(1);
                    playIntent.putExtra("dramaInfo", dramaInfo);
                    playIntent.putExtra("videoInfo", videoInfo);
                    // For a drama with more than one video, a season playlist is added as well.
                    if (detailBean.getVideoInfos().size() > 1) {
                        ArrayList<DramaDetailBean.VideoInfosDTO> videoList = new ArrayList<>();
                        int count = 0;
                        for (DramaDetailBean.VideoInfosDTO item : detailBean.getVideoInfos()) {
                            // Earlier episodes of the same season are skipped, so the list starts
                            // at the opened episode within its season.
                            if (item.getSeason() == videoInfo.getSeason() && item.getEpisode() < videoInfo.getEpisode()) {
                                continue;
                            }
                            videoList.add(item);
                            // Entries are counted from the opened episode's season on, so the list
                            // always holds the opened episode and stops at 41 counted entries.
                            if (count > 0 || item.getSeason() == videoInfo.getSeason()) {
                                count++;
                            }
                            // Example: with S1E1 to S1E50, opening S1E5 adds E5 to E45 and then
                            // breaks, since adding E45 makes the count 41.
                            if (count > 40) {
                                break;
                            }
                        }
                        playIntent.putParcelableArrayListExtra("series_season", videoList);
                        logger.debug("传递了数组");

                    }
                }
                startActivity(playIntent);
                // History is saved after the player is started, so it reflects the video just
                // opened.
                saveHistory(videoInfo);
            }
        } catch (Exception e) {
            // Any failure while building or starting the intent is only logged; the user sees
            // nothing.
            logger.debug(e.toString());
        }
    }

    @SuppressLint("CheckResult")
    private void incrementPlayCount() {
        if (dramaInfo == null) {
            return;
        }
        HashMap<String, String> formParams = new HashMap<>();
        formParams.put("contentId", contentId);
        ApiClient.request("video/api/incrPlayCount", formParams, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private void toggleFavorite() {
        if (dramaInfo == null) {
            return;
        }

        // No favorite yet: the user picks a folder, or makes a new one, before it is stored.
        if (favorite == null) {
            new FolderPickerDialog(context, new FolderPickerDialog.FolderPickerListener() {
                @Override
                public void onFolderSelected(Dialog dialog, String folderName) {
                    addFavorite(folderName);

                    dialog.dismiss();
                }

                @Override
                public void onNewFolder() {
                    // A new folder name is added to the stored folder list, then the favorite is
                    // stored under it.
                    new FolderNameDialog(context, new FolderNameDialog.FolderNameListener() {
                        @Override
                        public void onFolderSelected(Dialog dialog, String folderName) {
                            logger.debug("------folder=" + folderName);
                            PreferenceStore preferenceStore = new PreferenceStore(context);
                            // The folder list is a comma-separated string whose last entry is
                            // "Add"; "All,Add" is used when nothing is stored.
                            String favKinds = preferenceStore.getString("vod_fav_kinds", "All,Add");
                            logger.debug("------替换前str_kinds=" + favKinds);
                            // New names go just before the last "Add": with "All,Add" and the name
                            // Kids, the result is "All,Kids,Add".
                            String newFavKinds = favKinds.substring(0, favKinds.lastIndexOf("Add")) + folderName + ",Add";
                            logger.debug("------替换后str_kinds=" + newFavKinds);
                            preferenceStore.putString("vod_fav_kinds", newFavKinds);

                            addFavorite(folderName);
                            dialog.dismiss();
                        }
                    }).show();
                }
            }).show();
        } else {
            // Clearing the field first means the next toggle takes the add branch. The row is
            // deleted by the drama's content id.
            favorite = null;
            FavoriteDao.getInstance().delete(dramaInfo.getContentId());

            // Same look updateFavoriteState gives a drama with no favorite.
            favoriteButton.setImageResource(R.drawable.icon_collected);
            favoriteText.setTextColor(getResources().getColor(R.color.gray_93));
            Toast.makeText(getApplicationContext(), R.string.cancel_favorite_success, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fills every view from the server detail and rebuilds the three rows. It runs again on each
     * load, for example after a new intent, so views and adapters are reset rather than added to.
     */
    private void populateDetail(final DramaDetailBean detailBean) {
        logger.debug("dramaDetailBean.getBackgroundImg()=" + detailBean.getBackgroundImg());

        // The album title is a JSON array of objects with locale and str keys. The entry for the
        // device language wins; for example, on an English device [{"locale":"en","str":"Name"}]
        // shows Name.
        String name = detailBean.getAlbumTitle();
        try {
            Map<String, String> albumTitles = new HashMap<>();
            JSONArray jsonArray = new JSONArray(name);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                albumTitles.put(json.getString("locale"), json.getString("str"));
            }
            // Locale.getLanguage gives the bare language code such as en, with no region part.
            String languageCode = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(albumTitles.get(languageCode))) {
                // A localized value may itself be a JSON array string; then its first element is
                // shown.
                if (albumTitles.get(languageCode).contains("[")) {
                    JSONArray tempArray = new JSONArray(albumTitles.get(languageCode));
                    titleText.setText(tempArray.getString(0));
                } else {
                    titleText.setText(albumTitles.get(languageCode));
                }
            } else {
                // No text for the device language falls back to the plain name.
                titleText.setText(detailBean.getName());
            }


        } catch (JSONException e) {
            // A title that is not such JSON, or lacks a key, also falls back to the plain name.
            titleText.setText(detailBean.getName());
        }
        // Without a background image the poster is shown instead, falling back to the fanart path
        // when no poster path is given.
        if (TextUtils.isEmpty(detailBean.getBackgroundImg())) {
            backgroundImage.setVisibility(View.GONE);
            posterImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(detailBean.getPosterpath())) {
                ImageLoader.loadImage(context, posterImage, detailBean.getPosterpath());
            } else {
                ImageLoader.loadImage(context, posterImage, detailBean.getFanartpath());
            }
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            posterImage.setVisibility(View.GONE);
            backgroundImage.setBackgroundUrl(detailBean.getBackgroundImg());
        }
        if (TextUtils.isEmpty(detailBean.getPlot())) {
            // INVISIBLE rather than GONE, so the layout below keeps its place.
            plotText.setVisibility(View.INVISIBLE);
        } else {
            plotText.setText(detailBean.getPlot());
        }

        if (!TextUtils.isEmpty(detailBean.getPremiered())) {
            premieredText.setVisibility(View.VISIBLE);
            premieredText.setText(detailBean.getPremiered());
        } else {
            premieredText.setVisibility(View.GONE);
        }
        String durationStr;
        // A duration of 0 shows empty text instead of a formatted zero.
        if (detailBean.getDuration() != 0) {
            durationStr = DateUtil.formatDuration(detailBean.getDuration());
        } else {
            durationStr = "";
        }
        logger.info("duration=" + durationStr);
        durationText.setText(durationStr);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to an
        // 18-unit square first; the icon is cleared otherwise so a reload keeps no stale icon.
        if (detailBean.getDolby() != 0) {
            Drawable dolbyIcon = context.getResources().getDrawable(R.drawable.icon_dolby);
            dolbyIcon.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.view_dimen_18), (int) context.getResources().getDimension(R.dimen.view_dimen_18));
            durationText.setCompoundDrawables(dolbyIcon, null, null, null);
        } else {
            durationText.setCompoundDrawables(null, null, null, null);
        }
        //导演
        String directorStr = detailBean.getDirector();
        if (!TextUtils.isEmpty(directorStr)) {
            // The template is applied only to a non-empty name, so an empty director shows as
            // empty text.
            directorStr = String.format(getResources().getString(R.string.director_msg), directorStr);
        }
        directorText.setText(directorStr);
        if (!TextUtils.isEmpty(detailBean.getGenres())) {
            genreText.setVisibility(View.VISIBLE);
            genreText.setText(detailBean.getLabels());
        } else {
            genreText.setVisibility(View.GONE);
        }

        //演员
        String rawActors = detailBean.getActors();
        String actorsStr;
        // Actors come either as a JSON object with a name key or as plain text; for example
        // {"name":"A, B"} shows A, B. A bad object or one without name gives empty text.
        if (rawActors.contains("{")) {
            try {
                JSONObject actorsObj = new JSONObject(rawActors);
                if (actorsObj.has("name")) {
                    actorsStr = actorsObj.getString("name");
                } else {
                    actorsStr = "";
                }
            } catch (JSONException e) {
                actorsStr = "";
            }
        } else {
            actorsStr = rawActors;
        }
        if (!TextUtils.isEmpty(actorsStr)) {
            actorsStr = String.format(getResources().getString(R.string.actor_msg), actorsStr);
        }
        actorsText.setText(actorsStr);

        showRating(detailBean.getRating());

        // Horizontal rows refuse vertical scrolling, so vertical moves go to the outer
        // NestedScrollView.
        dramaRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

            @Override
            public boolean canScrollVertically() {
                //如果你的RecyclerView是水平滑动的，这里return false;
                return false;
            }
        });
        // One decoration, however often the detail is loaded.
        if (dramaRecyclerView.getItemDecorationCount() == 0) dramaRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                // Adds right spacing between related drama items.
                outRect.right = (int) getResources().getDimension(R.dimen.view_dimen_11);
            }
        });
        // Up from the drama row goes to the page row if shown, else the episode row, else one of
        // the buttons.
        dramaRecyclerView.setOnInterceptListener(new KeyInterceptListener() {
            @Override
            public boolean onInterceptKey(KeyEvent msg) {
                if (msg.getAction() == KeyEvent.ACTION_DOWN && msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (pageRecyclerView.getVisibility() == View.VISIBLE) {
                        pageRecyclerView.getLayoutManager().findViewByPosition(pageAdapter.getSelectedPosition()).requestFocus();
                    } else if (episodeRecyclerView.getVisibility() == View.VISIBLE) {
                        episodeRecyclerView.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedPosition()).requestFocus();
                    } else {
                        // A selected item past position 1 sends focus to the favorite button,
                        // otherwise to the play button.
                        if (dramaAdapter.getSelectedPosition() > 1) {
                            favoriteButton.requestFocus();
                        } else {
                            playButton.requestFocus();
                        }

                    }
                    // Consuming the key stops the default focus search from picking another view.
                    return true;
                }
                return false;
            }

            @Override
            public void onKeyBefore(int pos) {
            }

            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }
        });
        // A fresh adapter on every load replaces the previous drama's list.
        dramaAdapter = new DramaListAdapter(context);
        dramaAdapter.setNewData(detailBean.getDramaVos());
        dramaRecyclerView.setAdapter(dramaAdapter);
        // With no related dramas, both the row and its heading are hidden.
        if (detailBean.getDramaVos() == null || detailBean.getDramaVos().size() == 0) {
            dramaRecyclerView.setVisibility(View.GONE);
            dramaListTitle.setVisibility(View.GONE);
        }
        // A detail loaded again through a new intent starts without the previous drama's pages.
        pageSize = 0;
        pageAdapter = null;
        pageRecyclerView.setVisibility(View.GONE);
        // Paging only starts above 10 videos. Sizes: above 1500 gives 200, above 800 gives 100,
        // above 200 gives 50, above 100 gives 20, otherwise 10. Example: 250 videos give pages of
        // 50.
        if (detailBean.getVideoInfos().size() > 10) {
            int total = detailBean.getVideoInfos().size();
            if (total > 1500) {
                pageSize = 200;
            } else if (total > 800) {
                pageSize = 100;
            } else if (total > 200) {
                pageSize = 50;
            } else if (total > 100) {
                pageSize = 20;
            } else if (total > 10) {
                pageSize = 10;
            } else {
                pageSize = total;
            }

            pageRecyclerView.setVisibility(View.VISIBLE);
            pageRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

                @Override
                public boolean canScrollVertically() {
                    //如果你的RecyclerView是水平滑动的，这里return false;
                    return false;
                }
            });
            // Down from the page row goes to the drama row; up goes back to the episode row.
            pageRecyclerView.setOnInterceptListener(new KeyInterceptListener() {
                @Override
                public boolean onInterceptKey(KeyEvent msg) {
                    if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                        if (msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            try {
                                // With an empty drama row the key is consumed and focus stays put.
                                if (dramaAdapter.getItemCount() == 0) {
                                    return true;
                                }
                                // Marks the selected page as pressed so it stays highlighted after
                                // focus leaves the row.
                                pageAdapter.setPressedPosition(pageAdapter.getSelectedPosition());
                                pageAdapter.notifyDataSetChanged();
                                dramaRecyclerView.getLayoutManager().scrollToPosition(0);
                                // The large offset is clamped by the scroll view to its end,
                                // bringing the drama row into sight.
                                scrollView.scrollTo(0, 10000);
                                // The delay lets scrolling and layout finish so position 0 has a
                                // view to focus.
                                dramaRecyclerView.postDelayed(() -> dramaRecyclerView.getLayoutManager().findViewByPosition(0).requestFocus(), 100);
                            } catch (Exception e) {
                            }
                            // Any exception above is ignored; the key is still consumed.
                            return true;
                        } else if (msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            // The episode row is about to get focus, so its pressed mark is
                            // cleared.
                            episodeAdapter.setPressedPosition(-1);
                            episodeAdapter.notifyDataSetChanged();

                            View itemView = episodeRecyclerView.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedPosition());
                            itemView.requestFocus();
                            pageAdapter.notifyDataSetChanged();
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void onKeyBefore(int pos) {
                }

                @Override
                public boolean onKeyAfter(KeyEvent event) {
                    return false;
                }
            });
            // Added once only, however often the detail is loaded.
            if (pageRecyclerView.getItemDecorationCount() == 0) pageRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                    super.getItemOffsets(outRect, position, parent);
                    outRect.bottom = (int) getResources().getDimension(R.dimen.view_dimen_10);
                    outRect.right = (int) getResources().getDimension(R.dimen.view_dimen_10);
                }
            });

            // Rounds up: 250 videos with size 50 give 5 pages, 255 give 6.
            int pages = detailBean.getVideoInfos().size() / pageSize;
            if (detailBean.getVideoInfos().size() % pageSize > 0) pages += 1;
            List<String> pageNames = new ArrayList<>();
            for (int i = 0; i < pages; i++) {
                int maxEpisode = pageSize * (i + 1);
                // The last page ends at the total: with 255 videos, page 6 reads 251-255.
                if ((maxEpisode) > total)
                    maxEpisode = total;
                // Page labels count from 1, while list indexes count from 0.
                String pageName = "" + (i * pageSize + 1) + "-" + maxEpisode;
                pageNames.add(pageName);
            }
            pageAdapter = new PageAdapter(pageNames);
            // Choosing a page swaps the episode row to that slice and selects its first item.
            pageAdapter.setOnPageSelectListener(new PageAdapter.PageSelectListener() {
                @Override
                public void onPageSelected(int page) {
                    List<DramaDetailBean.VideoInfosDTO> list = getEpisodePage(detailBean, page);
                    episodeAdapter.setEpisodes(list);
                    episodeAdapter.setSelectedPosition(0);
                    episodeAdapter.setPressedPosition(-1);
                    episodeRecyclerView.scrollToPosition(0);
                }
            });
            pageRecyclerView.setAdapter(pageAdapter);
        }
        // The episode row, its label and the history text appear only for more than one video; a
        // single video hides them and focuses the play button.
        if (detailBean.getVideoInfos().size() > 1) {
            episodeRecyclerView.setVisibility(View.VISIBLE);
            episodeLabel.setVisibility(View.VISIBLE);
            historyText.setVisibility(View.VISIBLE);
            episodeRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

                @Override
                public boolean canScrollVertically() {
                    //如果你的RecyclerView是水平滑动的，这里return false;
                    return false;
                }
            });
            if (episodeRecyclerView.getItemDecorationCount() == 0) episodeRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
                    super.getItemOffsets(outRect, position, parent);
                    outRect.bottom = (int) getResources().getDimension(R.dimen.view_dimen_10);
                    outRect.right = (int) getResources().getDimension(R.dimen.view_dimen_10);
                }
            });
            // Key handling of the episode row: down goes to the page row or the drama row, up goes
            // to a button.
            episodeRecyclerView.setOnInterceptListener(new KeyInterceptListener() {
                @Override
                public boolean onInterceptKey(KeyEvent msg) {
                    if (msg.getAction() == KeyEvent.ACTION_DOWN) {
                        if (msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // When pages are shown, down lands on the selected page, and the
                            // current episode stays marked as pressed.
                            if (pageRecyclerView.getVisibility() == View.VISIBLE) {
                                View itemView = pageRecyclerView.getLayoutManager().findViewByPosition(pageAdapter.getSelectedPosition());
                                itemView.requestFocus();
                                episodeAdapter.setPressedPosition(episodeAdapter.getSelectedPosition());
                                episodeAdapter.notifyDataSetChanged();
                                return true;
                            }
                            try {
                                if (dramaAdapter.getItemCount() == 0) {
                                    return true;
                                }
                                episodeAdapter.setPressedPosition(episodeAdapter.getSelectedPosition());
                                episodeAdapter.notifyDataSetChanged();
                                dramaRecyclerView.getLayoutManager().scrollToPosition(0);
                                scrollView.scrollTo(0, 10000);
                                dramaRecyclerView.postDelayed(() -> dramaRecyclerView.getLayoutManager().findViewByPosition(0).requestFocus(), 100);
                            } catch (Exception e) {
                            }
                            return true;
                        } else if (msg.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            episodeAdapter.setPressedPosition(episodeAdapter.getSelectedPosition());
                            episodeAdapter.notifyDataSetChanged();
                            // A selected item past position 1 sends focus to the favorite button,
                            // otherwise to the play button.
                            if (episodeAdapter.getSelectedPosition() > 1) {
                                favoriteButton.requestFocus();
                            } else {
                                playButton.requestFocus();
                            }

                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void onKeyBefore(int pos) {
                }

                @Override
                public boolean onKeyAfter(KeyEvent event) {
                    return false;
                }
            });
            // Without paging all videos make one page, so getEpisodePage and scrollToHistory still
            // work.
            if (pageSize == 0) {
                pageSize = detailBean.getVideoInfos().size();
            }
            // The row starts on page 0; scrollToHistory then moves it to the last watched page.
            episodeAdapter = new EpisodeAdapter(getEpisodePage(detailBean, 0));

            episodeAdapter.setOnItemClickListener(new PositionListener() {
                @Override
                public void onPositionChanged(int position) {
                    // The position is within the current page, and the adapter maps it to its
                    // video.
                    playEpisode(episodeAdapter.getEpisode(position));
                }
            });
            episodeRecyclerView.setAdapter(episodeAdapter);
            // Posted so it runs after the new adapter is laid out and item views can be found.
            episodeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    scrollToHistory();
                }
            });
        } else {
            episodeRecyclerView.setVisibility(View.GONE);
            episodeLabel.setVisibility(View.GONE);
            historyText.setVisibility(View.GONE);
            playButton.requestFocus();
        }

    }

    /**
     * Stores a favorite in the given folder, stamped with the local time, and switches the button
     * to the favorited look.
     */
    private void addFavorite(String folderName) {
        favorite = FavoriteFactory.create(dramaInfo, folderName);
        favorite.setCateid(1);
        // Pattern with a 24-hour clock in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
        );
        String favoriteDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        favorite.setDate(favoriteDate);
        FavoriteDao.getInstance().insert(favorite);

        favoriteButton.setImageResource(R.drawable.icon_collect);
        favoriteText.setTextColor(getResources().getColor(R.color.green_mask));
        Toast.makeText(getApplicationContext(), R.string.favorite_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads this drama's favorite by content id and sets the field and button look to match, so
     * toggleFavorite acts on the stored state.
     */
    private void updateFavoriteState() {
        favorite = FavoriteDao.getInstance().query(dramaInfo.getContentId());

        if (favorite == null) {
            favoriteButton.setImageResource(R.drawable.icon_collected);
            favoriteText.setTextColor(getResources().getColor(R.color.gray_93));

        } else {
            favoriteButton.setImageResource(R.drawable.icon_collect);
            favoriteText.setTextColor(getResources().getColor(R.color.green_mask));
        }
    }

    /**
     * Fetches the full detail with a loading indicator shown meanwhile. On an error the previous
     * detailBean is kept, and only a toast tells the user.
     */
    private void loadDetail() {

        HashMap<String, String> formParams = new HashMap<>();
        formParams.put("contentId", contentId);
        showLoading();
        ApiClient.request("video/api/getDramaDetail", formParams, new ResponseCallback<DramaDetailBean>() {
            @Override
            public void onSuccess(DramaDetailBean detailBean) {
                // Stored before populateDetail because playEpisode, onClick and scrollToHistory
                // read the field.
                NewFilmDetailActivity.this.detailBean = detailBean;
                hideLoading();
                populateDetail(detailBean);
                // A new detail starts scrolled to the top.
                scrollView.scrollTo(0, 0);

            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                Toast.makeText(getApplicationContext(), R.string.net_error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Cuts one page of videos as a subList view of the detail's list, so the adapter shares that
     * list. Example: size 50, 255 videos, page 5 gives indexes 250 to 254. A pageSize of 0 gives
     * an empty list.
     */
    private List<DramaDetailBean.VideoInfosDTO> getEpisodePage(DramaDetailBean detailBean, int page) {
        List<DramaDetailBean.VideoInfosDTO> list = detailBean.getVideoInfos();

        int maxEpisode = pageSize * (page + 1);
        if (maxEpisode > list.size())
            maxEpisode = list.size();
        return list.subList(pageSize * page, maxEpisode);
    }

    /**
     * Shared by onCreate and onNewIntent. It shows the intent's title at once, then starts the
     * detail request and reads the favorite state.
     */
    private void handleIntent(Intent intent) {
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        contentId = intent.getStringExtra("contentId");
        if (dramaInfo == null) {
            finish();
            return;
        }
        // Same localized title rule as populateDetail, applied to the intent's summary; the server
        // title later replaces it.
        String name = dramaInfo.getAlbumTitle();
        try {
            Map<String, String> albumTitles = new HashMap<>();
            JSONArray jsonArray = new JSONArray(name);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                albumTitles.put(json.getString("locale"), json.getString("str"));
            }
            String languageCode = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(albumTitles.get(languageCode))) {
                if (albumTitles.get(languageCode).contains("[")) {
                    JSONArray tempArray = new JSONArray(albumTitles.get(languageCode));
                    titleText.setText(tempArray.getString(0));
                } else {
                    titleText.setText(albumTitles.get(languageCode));
                }
            } else {
                titleText.setText(dramaInfo.getName());
            }

        } catch (JSONException e) {
            titleText.setText(dramaInfo.getName());
        }

        loadDetail();
        // The favorite lookup uses dramaInfo's content id, not the contentId extra sent to the
        // server.
        updateFavoriteState();
    }


    /**
     * Moves the page and episode rows to the last watched video and focuses it. onResume may run
     * before the detail arrives; then it returns at once, and populateDetail calls it again once
     * the rows exist.
     */
    private void scrollToHistory() {
        if (detailBean == null || detailBean.getVideoInfos().size() <= 1)
            return;
        int num = 0;
        if (history != null) {
            // With no history the first video is used.
            num = findEpisodeIndex(history.getSeason(), history.getNum());
        }

        if (pageSize == 0) {
            pageSize = detailBean.getVideoInfos().size();
        }
        // Splits the list index into page and position: with size 50, index 123 gives page 2,
        // position 23.
        int index = num / pageSize;
        int childIndex = num % pageSize;

        logger.debug("num=" + num + "index=" + index + "   childIndex=" + childIndex);
        logger.debug("mDramaDetailBean.getVideoInfos().size=" + detailBean.getVideoInfos().size());
        // The page row exists only when paging was chosen.
        if (pageAdapter != null) {
            pageAdapter.setSelectedPosition(index);
            pageAdapter.notifyDataSetChanged();
            pageRecyclerView.scrollToCenter(index);
        }
        List<DramaDetailBean.VideoInfosDTO> list = getEpisodePage(detailBean, index);

        episodeAdapter.setEpisodes(list);
        episodeRecyclerView.getLayoutManager().scrollToPosition(childIndex);
        episodeRecyclerView.scrollToCenter(childIndex, new ScrollStopHelper.OnScrollStopListener() {
            @Override
            public void onStop() {
                logger.debug("--onStop: 滚动结束");
                // The short delay after scrolling stops lets the item view be laid out before it
                // takes focus.
                episodeRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        episodeRecyclerView.getLayoutManager().findViewByPosition(childIndex).requestFocus();
                    }
                }, 50);


            }
        });

    }

    /**
     * Finds the views and wires the buttons. It must run after setContentView and before
     * handleIntent, which writes the title.
     */
    private void bindViews() {
        titleText = findViewById(R.id.title_text);
        durationText = findViewById(R.id.text_duration);
        genreText = findViewById(R.id.txt_genre);
        premieredText = findViewById(R.id.premiered_text);
        plotText = findViewById(R.id.plot_text);
        actorsText = findViewById(R.id.actors_text);
        directorText = findViewById(R.id.text_director);
        scoreLayout = findViewById(R.id.score_layout);
        backgroundImage = findViewById(R.id.backdrop_image);
        posterImage = findViewById(R.id.poster);
        playButton = findViewById(R.id.play_btn);
        favoriteButton = findViewById(R.id.btn_favorite);
        ratingText = findViewById(R.id.vod_score);
        favoriteText = findViewById(R.id.txt_favorite);
        episodeRecyclerView = findViewById(R.id.episode_recycler);
        pageRecyclerView = findViewById(R.id.page_recycler);
        dramaRecyclerView = findViewById(R.id.drama_recycler);
        episodeLabel = findViewById(R.id.episode_title);
        historyText = findViewById(R.id.history_text);
        scrollView = findViewById(R.id.scroll_view);
        dramaListTitle = findViewById(R.id.text_drama);

        playButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        // Down from the play button goes to the selected episode and clears its pressed mark; with
        // the episode row hidden, the key gets default handling.
        playButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent msg) {
                if (msg.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (episodeRecyclerView.getVisibility() == View.VISIBLE) {
                        episodeAdapter.setPressedPosition(-1);
                        episodeAdapter.notifyDataSetChanged();
                        View itemView = episodeRecyclerView.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedPosition());
                        itemView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        // Same down handling as the play button.
        favoriteButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent msg) {
                if (msg.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (episodeRecyclerView.getVisibility() == View.VISIBLE) {
                        episodeAdapter.setPressedPosition(-1);
                        episodeAdapter.notifyDataSetChanged();
                        View itemView = episodeRecyclerView.getLayoutManager().findViewByPosition(episodeAdapter.getSelectedPosition());
                        itemView.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Returns the list index of the video of that season and episode number. It returns 0 when
     * none match, so play falls back to the first video.
     */
    private int findEpisodeIndex(int season, int episode) {
        int num = 0;
        // A linear scan; with duplicate season and episode pairs the first one wins.
        for (int i = 0; i < detailBean.getVideoInfos().size(); i++) {
            if (season == detailBean.getVideoInfos().get(i).getSeason() && episode == detailBean.getVideoInfos().get(i).getEpisode()) {
                num = i;
                break;
            }
        }
        return num;
    }

    /**
     * Writes a history entry three seconds after playback starts, on a new thread. The entry takes
     * drama fields from dramaInfo as it is at that moment and season and episode from the played
     * video.
     */
    private void saveHistory(final DramaDetailBean.VideoInfosDTO videoInfos) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(3000);
                    // dramaInfo is read after the wait, so a null value then means nothing is
                    // written.
                    if (dramaInfo != null) {
                        DramaHistory history = new DramaHistory();
                        history.setDramaid(dramaInfo.getContentId());
                        history.setDramaname(dramaInfo.getAlbumTitle());
                        history.setImage(dramaInfo.getPosterpath());
                        history.setVideotype(dramaInfo.getType());
                        history.setSeason(videoInfos.getSeason());
                        // An empty rating is stored as 0; otherwise the text is parsed as a float.
                        if (!TextUtils.isEmpty(dramaInfo.getRating())) {
                            history.setScore(Float.parseFloat(dramaInfo.getRating()));
                        } else {
                            history.setScore(0);
                        }
                        history.setNum(videoInfos.getEpisode());
                        history.setDate(AppUtil.dateFormat.format(new Date(System.currentTimeMillis())));
                        history.setDolby(dramaInfo.getDolby());
                        history.setMtrack(dramaInfo.getMtrack());
                        history.setMsub(dramaInfo.getMsub());
                        history.setResolution(dramaInfo.getResolution());
                        HistoryDao.getInstance().insert(history);
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait writes no history.
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @SuppressLint("NonConstantResourceId")
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_favorite) {
            toggleFavorite();
        } else if (id == R.id.play_btn) {
            if (detailBean != null) {
                if (detailBean.getVideoInfos() != null) {
                    int episode = 0;
                    if (history != null) {
                        episode = findEpisodeIndex(history.getSeason(), history.getNum());
                    }
                    playEpisode(detailBean.getVideoInfos().get(episode));
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film_detail_new);
        // Views are bound before the intent is handled, since handling writes to them.
        bindViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is disposed only when it is set and still active, then dropped.
        if (detailRequest != null && !detailRequest.isDisposed()) {
            detailRequest.dispose();
            detailRequest = null;
        }

        if (secondaryRequest != null && !secondaryRequest.isDisposed()) {
            secondaryRequest.dispose();
            secondaryRequest = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeReport timeModel) {
        // Each TimeReport event counts one more play on the server.
        incrementPlayCount();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same activity shows another drama: the detail is loaded again, and onResume, which
        // follows, rereads the history.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // History is read here, not in handleIntent, so returning from the player picks up the
        // entry just saved.
        history = HistoryDao.getInstance().query(dramaInfo.getContentId());
        if (history != null) {
            // Episode number 0 leaves the history text unchanged.
            if (history.getNum() != 0)
                historyText.setText(getString(R.string.last_seen) + " " + history.getNum());
        }
        scrollToHistory();
    }

}
