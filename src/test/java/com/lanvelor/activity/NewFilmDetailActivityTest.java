/*
 * Robolectric tests for the drama detail screen, opened with the same dramaInfo parcel and
 * contentId string that a drama item sends. setUp fetches the server's drama list once into a
 * static list, so info() can pick any drama by id. open() builds a screen, records its controller
 * for tearDown, waits for the server's detail when one exists and then settles the looper for 500
 * ms. Tests read the star row, the paging row and the episode list. Some reach the activity's
 * private showRating method and detailBean field by reflection to set up cases the server never
 * sends.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.visibleTexts;
import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.app.database.FavoriteDao;
import base.app.database.HistoryDao;

import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.adapter.DramaListAdapter;
import com.lanvelor.adapter.EpisodeAdapter;
import com.lanvelor.jni.HostConfig;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaDetailBean.VideoInfosDTO;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;
import com.lanvelor.util.PreferenceStore;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewFilmDetailActivityTest {
    /**
     * Static and filled only while null, so later tests reuse the list the first fetch loaded.
     */
    private static List<NewDramaInfo> dramas;
    /**
     * Every controller opened by a test; tearDown pauses, stops and destroys each so no screen
     * outlives its test.
     */
    private final List<ActivityController<NewFilmDetailActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        String host = TestSupport.pointAtServer();
        if (dramas == null) {
            URL url = new URL("http://" + host + "/video/api/queryDramaList?premiered=-1&genres=-1&features=-1&pageNo=1&pageSize=500");
            try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
                dramas = new Gson().fromJson(reader, LoadMoreVodBean.class).getItems();
            }
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<NewFilmDetailActivity> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private static NewDramaInfo info(int id) {
        for (NewDramaInfo info : dramas) {
            if (info.getContentId() == id) {
                return info;
            }
        }
        // Fails the test at once when the server list has no such id.
        throw new AssertionError("no drama " + id);
    }

    /** Opens the detail as a drama item does; waits for the server's detail when there is one. */
    private NewFilmDetailActivity open(NewDramaInfo info, boolean loads) throws Exception {
        Intent intent = new Intent().putExtra("dramaInfo", info).putExtra("contentId", "" + info.getContentId());
        opened.add(Robolectric.buildActivity(NewFilmDetailActivity.class, intent).setup());
        NewFilmDetailActivity activity = opened.get(opened.size() - 1).get();
        if (loads) {
            // drama_recycler only gets an adapter after the detail arrives, so callers pass false
            // for ids the server cannot serve.
            waitUntil("the detail", () -> recycler(activity, R.id.drama_recycler).getAdapter() != null);
        }
        settle();
        return activity;
    }

    private static void settle() {
        // Runs 500 ms of main-thread time so posted focus and paging work is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static RecyclerView recycler(NewFilmDetailActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(NewFilmDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The resource the drawable was created from tells filled and unfilled stars apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The star row: '*' filled, '-' unfilled. */
    private static String stars(NewFilmDetailActivity activity) {
        ViewGroup row = activity.findViewById(R.id.score_layout);
        String s = "";
        // Child 0 is skipped; the row's later children are the star icons.
        for (int i = 1; i < row.getChildCount(); i++) {
            s += icon((ImageView) row.getChildAt(i)) == R.drawable.start ? "*" : "-";
        }
        return s;
    }

    @Test
    public void aDramaItemOpensItsDetailWhoseRelatedDramasOpenTheirsAndATimeReportCountsAPlay() throws Exception {
        NewFilmDetailActivity activity = open(info(1002), true);
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        // The first seven texts are the title, duration, genres, premiered date, score, director
        // and cast; the plot follows.
        assertEquals(Arrays.asList("The Silent Letter", "30:00", "Drama / Romance", "2021-12-22", "9.1",
                "Director: Takeda Hiro", "Cast: Tanaka Sota, Kimura Aoi"), texts.subList(0, 7));
        assertTrue(texts.get(7).startsWith("A rookie reporter"));
        assertEquals("****", stars(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backdrop_image).getVisibility());

        // The first related drama opens another detail whose string and parcelled ids agree.
        recycler(activity, R.id.drama_recycler).getChildAt(0).performClick();
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFilmDetailActivity.class.getName(), related.getComponent().getClassName());
        NewDramaInfo relatedInfo = related.getParcelableExtra("dramaInfo");
        assertEquals("" + relatedInfo.getContentId(), related.getStringExtra("contentId"));
        NewFilmDetailActivity movie = open(relatedInfo, true);
        assertEquals("The Summer Promise", text(movie, R.id.title_text));
        assertEquals("****", stars(movie));
        // A movie has no episode list.
        assertEquals(View.GONE, movie.findViewById(R.id.episode_recycler).getVisibility());

        // Posting a TimeReport must raise the server's play count for the movie 1014 by exactly
        // one; the count arrives over the network, hence the poll.
        int before = TestSupport.server().playCounts().getOrDefault(1014, 0);
        EventBus.getDefault().post(new TimeReport());
        waitUntil("the play count", () -> TestSupport.server().playCounts().getOrDefault(1014, 0) == before + 1);
    }

    @Test
    public void titleRatingAndEmptyFieldRules() throws Exception {
        // 1008 shows its own title, and 1009's shown title must equal its name field.
        assertEquals("The Long Night", text(open(info(1008), true), R.id.title_text));
        assertEquals(info(1009).getName(), text(open(info(1009), true), R.id.title_text));
        // 1006 carries empty fields: no rating or plot is shown, and the premiered date takes no
        // space.
        NewFilmDetailActivity empty = open(info(1006), true);
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.score_layout).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.plot_text).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.premiered_text).getVisibility());

        NewDramaInfo unknown = new NewDramaInfo();
        unknown.setContentId(999999);
        // A cut-off album title that is not valid JSON, on an id the server does not know, so the
        // title falls back to the name and no load is awaited.
        unknown.setAlbumTitle("[{\"locale\":");
        unknown.setName("Fallback");
        NewFilmDetailActivity activity = open(unknown, false);
        assertEquals("Fallback", text(activity, R.id.title_text));
        // showRating is private, so it is called by reflection with scores as strings.
        Method showRating = NewFilmDetailActivity.class.getDeclaredMethod("showRating", String.class);
        showRating.setAccessible(true);
        ViewGroup row = activity.findViewById(R.id.score_layout);
        // The cases match filled stars = score / 2 rounded up, out of four: 2 gives 1, 2.1 gives 2
        // (1.05 up), 6 gives 3 and 6.01 gives 4 (3.005 up).
        String[][] cases = {{"2", "*---"}, {"2.1", "**--"}, {"4", "**--"}, {"6", "***-"}, {"6.01", "****"}};
        for (String[] c : cases) {
            // Each case starts from a row holding only child 0, so stars from the case before are
            // not counted.
            row.removeViews(1, row.getChildCount() - 1);
            showRating.invoke(activity, c[0]);
            assertEquals(c[0], c[1], stars(activity));
        }
        // A score of 0 hides the whole row.
        showRating.invoke(activity, "0");
        assertEquals(View.INVISIBLE, row.getVisibility());
    }

    @Test
    public void episodesArePagedByTheCodesSizesAndAPageShowsItsSlice() throws Exception {
        NewFilmDetailActivity series = open(info(1002), true);
        RecyclerView pages = recycler(series, R.id.page_recycler);
        RecyclerView episodes = recycler(series, R.id.episode_recycler);
        // 1002 is split into six pages of 20; focusing the third must show exactly episodes 41 to
        // 60.
        assertEquals(Arrays.asList("1-20", "21-40", "41-60", "61-80", "81-100", "101-120"), visibleTexts(pages));
        pages.getChildAt(2).requestFocus();
        settle();
        EpisodeAdapter adapter = (EpisodeAdapter) episodes.getAdapter();
        assertEquals("20 41-60", adapter.getItemCount() + " " + adapter.getEpisode(0).getEpisode() + "-"
                + adapter.getEpisode(19).getEpisode());

        // 1003's 24 episodes are split by 10, leaving a short last page 21-24, while 1009's 10
        // episodes need no page row at all.
        assertEquals(Arrays.asList("1-10", "11-20", "21-24"), visibleTexts(recycler(open(info(1003), true), R.id.page_recycler)));
        NewFilmDetailActivity ten = open(info(1009), true);
        assertEquals(View.GONE, ten.findViewById(R.id.page_recycler).getVisibility());
        assertEquals(10, recycler(ten, R.id.episode_recycler).getAdapter().getItemCount());
    }

    @Test
    public void theHistoryEpisodeIsFocusedAndPlayedWithAtMost41Episodes() throws Exception {
        // A history row for 1002 at episode 57, named old so that its rewrite can be seen later.
        DramaHistory history = new DramaHistory();
        history.setDramaid(1002);
        history.setDramaname("old");
        history.setSeason(1);
        history.setNum(57);
        HistoryDao.getInstance().insert(history);
        NewFilmDetailActivity activity = open(info(1002), true);
        assertEquals(activity.getString(R.string.last_seen) + " 57", text(activity, R.id.history_text));
        RecyclerView episodes = recycler(activity, R.id.episode_recycler);
        // Episode 57 has focus, and page 3, holding 41-60, is selected.
        assertEquals("57", ((TextView) episodes.findFocus()).getText().toString());
        assertTrue(recycler(activity, R.id.page_recycler).getChildAt(2).isSelected());

        activity.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(57, ((VideoInfosDTO) play.getParcelableExtra("videoInfo")).getEpisode());
        List<VideoInfosDTO> list = play.getParcelableArrayListExtra("series_season");
        // The player gets at most 41 episodes, the last here being 97, which is 40 past the opened
        // 57.
        assertEquals(41, list.size());
        assertEquals(97, list.get(40).getEpisode());
        // Playing rewrites the history row off the main thread, so the test waits for its name to
        // change.
        waitUntil("the history row", () -> !"old".equals(HistoryDao.getInstance().query(1002).getDramaname()));
    }

    @Test
    public void anEpisodePlaysFromItsSeasonWritesHistoryAfterThreeSecondsAndAnEmptyUrlToasts() throws Exception {
        NewFilmDetailActivity activity = open(info(1004), true);
        RecyclerView episodes = recycler(activity, R.id.episode_recycler);
        // The second page of 1004 starts at season 2, episode 3.
        recycler(activity, R.id.page_recycler).getChildAt(1).requestFocus();
        settle();
        episodes.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(1004, ((NewDramaInfo) play.getParcelableExtra("dramaInfo")).getContentId());
        VideoInfosDTO video = play.getParcelableExtra("videoInfo");
        assertEquals("2/3", video.getSeason() + "/" + video.getEpisode());
        // Playing marks the duration text with a left drawable.
        assertTrue(((TextView) activity.findViewById(R.id.text_duration)).getCompoundDrawables()[0] != null);
        // The player gets every episode of every season in order: eight of season 1, episodes 3 to
        // 6 of season 2 and four of season 3.
        assertEquals("1/1 1/2 1/3 1/4 1/5 1/6 1/7 1/8 2/3 2/4 2/5 2/6 3/1 3/2 3/3 3/4 ", seasonList(play));

        // No history row exists right after the click; it appears only after the delay and records
        // season 2, episode 3.
        assertNull(HistoryDao.getInstance().query(1004));
        waitUntil("the history row", () -> HistoryDao.getInstance().query(1004) != null);
        DramaHistory history = HistoryDao.getInstance().query(1004);
        assertEquals("2/3", history.getSeason() + "/" + history.getNum());
        // Pausing and resuming makes the screen reread the history, so the text shows 3 and page 2
        // stays selected.
        opened.get(0).pause().resume();
        assertEquals(activity.getString(R.string.last_seen) + " 3", text(activity, R.id.history_text));
        settle();
        assertTrue(recycler(activity, R.id.page_recycler).getChildAt(1).isSelected());

        Field url = VideoInfosDTO.class.getDeclaredField("p2purl");
        url.setAccessible(true);
        // An empty p2purl on the second episode must block playback and show no_data_play.
        url.set(((EpisodeAdapter) episodes.getAdapter()).getEpisode(1), "");
        episodes.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_data_play), ShadowToast.getTextOfLatestToast());

        // Earlier seasons of 41 or more episodes still leave the opened episode in the list.
        Field detail = NewFilmDetailActivity.class.getDeclaredField("detailBean");
        Field videos = DramaDetailBean.class.getDeclaredField("videoInfos");
        detail.setAccessible(true);
        videos.setAccessible(true);
        DramaDetailBean bean = (DramaDetailBean) detail.get(activity);
        // Prepends 40 copies of the first video so the earlier entries alone reach 41 or more; the
        // list must still end with the last season-1 episode, the opened 2/3 and everything after
        // it.
        List<VideoInfosDTO> all = new ArrayList<>(Collections.nCopies(40, bean.getVideoInfos().get(0)));
        all.addAll(bean.getVideoInfos());
        videos.set(bean, all);
        episodes.getChildAt(0).performClick();
        assertTrue(seasonList(shadowOf(activity).getNextStartedActivity()).endsWith(" 1/8 2/3 2/4 2/5 2/6 3/1 3/2 3/3 3/4 "));
    }

    /**
     * Renders the player's list as season/episode pairs, each followed by a space, so the expected
     * strings end in a space.
     */
    private static String seasonList(Intent play) {
        String list = "";
        for (VideoInfosDTO v : play.<VideoInfosDTO>getParcelableArrayListExtra("series_season")) {
            list += v.getSeason() + "/" + v.getEpisode() + " ";
        }
        return list;
    }

    @Test
    public void downOnTheEpisodesWithNoRelatedDramasKeepsTheFocus() throws Exception {
        NewFilmDetailActivity activity = open(info(1009), true);
        ((DramaListAdapter) recycler(activity, R.id.drama_recycler).getAdapter()).setNewData(new ArrayList<>());
        // With the related list emptied, nothing lies below the episodes for DOWN to move to.
        View episode = recycler(activity, R.id.episode_recycler).getChildAt(0);
        episode.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        settle();
        assertTrue(episode.hasFocus());
    }

    @Test
    public void aNewIntentShowsOnlyTheRowsOfTheNewDrama() throws Exception {
        NewFilmDetailActivity activity = open(info(1002), true);
        RecyclerView episodes = recycler(activity, R.id.episode_recycler);
        // newIntent reuses the open screen; 1009 must replace the long list with 10 episodes and
        // hide paging, and the movie 1001 must then hide the episode list.
        opened.get(0).newIntent(new Intent().putExtra("dramaInfo", info(1009)).putExtra("contentId", "1009"));
        waitUntil("the short drama", () -> episodes.getAdapter().getItemCount() == 10);
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.page_recycler).getVisibility());
        opened.get(0).newIntent(new Intent().putExtra("dramaInfo", info(1001)).putExtra("contentId", "1001"));
        waitUntil("the movie", () -> episodes.getVisibility() == View.GONE);
    }

    @Test
    public void aFailedDetailHidesTheLoadingAndSaysSo() throws Exception {
        // Closing the socket leaves a port with no listener, so the detail request fails; loads is
        // false because no adapter will ever be set.
        try (ServerSocket dead = new ServerSocket(0)) {
            HostConfig.currentHost = "127.0.0.1:" + dead.getLocalPort();
        }
        NewFilmDetailActivity activity = open(info(1001), false);
        waitUntil("the message", () -> activity.getString(R.string.net_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The loading overlay, the content view's last child, must be gone after the failure.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }

    @Test
    public void favouriteGoesIntoANewFolderAndIsRemovedAgain() throws Exception {
        NewFilmDetailActivity activity = open(info(1001), true);
        ImageView button = activity.findViewById(R.id.btn_favorite);
        TextView label = activity.findViewById(R.id.txt_favorite);
        button.performClick();
        ViewGroup folders = ShadowDialog.getLatestDialog().findViewById(R.id.folder_list);
        // With no folder preference set, the dialog offers only All and Add.
        assertEquals(Arrays.asList("All", "Add"), visibleTexts(folders));
        folders.getChildAt(1).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        // Confirming an empty name keeps the dialog open and shows a toast.
        name.findViewById(R.id.folder_name_ok).performClick();
        assertTrue(name.isShowing());
        assertEquals(activity.getString(R.string.views_folder_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.folder_name_edit)).setText("Kids");
        name.findViewById(R.id.folder_name_ok).performClick();

        // The new folder is stored before Add, and the drama is filed under it.
        assertEquals("All,Kids,Add", new PreferenceStore(activity).getString("vod_fav_kinds", null));
        assertEquals("Kids", FavoriteDao.getInstance().query(1001).getFolder());
        assertEquals(R.drawable.icon_collect, icon(button));
        assertEquals(activity.getColor(R.color.green_mask), label.getCurrentTextColor());
        assertEquals(activity.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());

        // A second click removes the favourite and switches back to the other icon and gray text.
        button.performClick();
        assertNull(FavoriteDao.getInstance().query(1001));
        assertEquals(R.drawable.icon_collected, icon(button));
        assertEquals(activity.getColor(R.color.gray_93), label.getCurrentTextColor());
        assertEquals(activity.getString(R.string.cancel_favorite_success), ShadowToast.getTextOfLatestToast());
    }
}
