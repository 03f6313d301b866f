/*
 * Robolectric tests for four screens opened from the home header: watch history, favourite
 * folders, keyword search and contact details. Each test goes through open(), which builds the
 * screen's Intent, drives the screen to resumed and drains the main looper. open() also keeps the
 * controller, so a test can later replay pause, stop, restart, start and resume as a return from
 * the detail screen. Rows are seeded through HistoryDao, FavoriteDao or a preference before
 * opening. upAndDown checks that remote keys on an empty list leave the screen running, and
 * assertOpensDetail checks that a clicked item starts the detail with matching ids.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.visibleTexts;
import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.app.database.FavoriteDao;
import base.app.database.HistoryDao;

import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DramaFavorite;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.PreferenceStore;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeaderScreensTest {
    /**
     * Server address from TestSupport.pointAtServer; the search test fetches the expected results
     * from it directly.
     */
    private String host;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
    }

    /** Opens the screen with the Intent NewVodHomeActivity's header button builds. */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Only the search screen gets the new-task flag and a title extra; the other screens open
        // with a bare Intent.
        if (screen == NewSearchActivity.class) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("title", "title");
        }
        controller = Robolectric.buildActivity(screen, intent).setup();
        T activity = screen.cast(controller.get());
        // Idling after setup() lets work posted during start-up run before the test reads any
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** UP and DOWN as the remote sends them: on an empty list they must leave the screen running. */
    private static void upAndDown(Activity activity) {
        // Three DOWNs, an UP and a DOWN, with the looper drained after each so anything one key
        // posts runs before the next key.
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN}) {
            TestSupport.press(activity.getWindow(), code);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds the JSON locale array the screens take titles from; albumTitle("Drama 1001") gives
     * [{"locale":"en","str":"Drama 1001"}], which is shown on screen as Drama 1001.
     */
    private static String albumTitle(String en) {
        return "[{\"locale\":\"en\",\"str\":\"" + en + "\"}]";
    }

    private static void assertOpensDetail(Activity activity, View item, int contentId) {
        item.performClick();
        // getNextStartedActivity removes the recorded Intent, so each call checks exactly one
        // click; the id must arrive both as a string extra and inside the parcelled NewDramaInfo.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFilmDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("" + contentId, started.getStringExtra("contentId"));
        assertEquals(contentId, ((NewDramaInfo) started.getParcelableExtra("dramaInfo")).getContentId());
    }

    @Test
    public void historyIsNewestFirstWithLastSeenEpisodeAndOpensDetail() throws Exception {
        // With no rows the screen shows only its header and the empty message.
        NewHistoryActivity empty = open(NewHistoryActivity.class);
        assertEquals(Arrays.asList("History", "You have not watched anything yet"),
                visibleTexts(empty.getWindow().getDecorView()));
        upAndDown(empty);

        for (int id : new int[]{1001, 1002}) {
            DramaHistory history = new DramaHistory();
            history.setDramaid(id);
            history.setDramaname(albumTitle("Drama " + id));
            // num is id - 998, so 1001 records episode 3 and 1002 records episode 4.
            history.setNum(id - 998);
            HistoryDao.getInstance().insert(history);
            // The pause keeps the two inserts apart in time, so the newest-first order asserted
            // below is not a tie.
            Thread.sleep(5);
        }
        NewHistoryActivity activity = open(NewHistoryActivity.class);
        RecyclerView grid = activity.findViewById(R.id.history_recycler);
        assertEquals(Arrays.asList("Drama 1002", "Last watched: episode 4", "Drama 1001", "Last watched: episode 3"),
                visibleTexts(grid));
        assertFalse(activity.findViewById(R.id.history_empty_text).isShown());
        assertTrue(grid.getChildAt(0).hasFocus());
        // Child 1 is drama 1001, the older insert.
        assertOpensDetail(activity, grid.getChildAt(1), 1001);

        // 1001 played from its detail: first on return
        DramaHistory played = HistoryDao.getInstance().query(1001);
        // Writing the fetched row back with episode 7 must both change its episode line and move
        // it ahead of 1002.
        played.setNum(7);
        HistoryDao.getInstance().insert(played);
        // Replays leaving for the detail and coming back on the same screen object, so the grid
        // must be refreshed from the database without rebuilding the activity.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Drama 1001", "Last watched: episode 7", "Drama 1002", "Last watched: episode 4"),
                visibleTexts(grid));
    }

    @Test
    public void favoriteFoldersFilterTheFavouritesAndOpenDetail() throws Exception {
        // Folders are one comma-separated preference; Add is kept in it but is not shown as a
        // folder on this screen.
        new PreferenceStore(RuntimeEnvironment.getApplication()).putString("vod_fav_kinds", "All,Kids,Add");
        String[][] favorites = {{"1001", "All"}, {"1002", "Kids"}};
        for (String[] f : favorites) {
            DramaFavorite favorite = new DramaFavorite();
            favorite.setDramaid(Integer.parseInt(f[0]));
            favorite.setDramaname(albumTitle("Drama " + f[0]));
            favorite.setFolder(f[1]);
            FavoriteDao.getInstance().insert(favorite);
            Thread.sleep(5);
        }
        NewFavoriteActivity activity = open(NewFavoriteActivity.class);
        LinearLayout folders = activity.findViewById(R.id.favorite_folders);
        RecyclerView grid = activity.findViewById(R.id.favorite_recycler);
        assertEquals(Arrays.asList("All", "Kids"), visibleTexts(folders));
        assertTrue(folders.getChildAt(0).hasFocus());
        // The All folder lists every favourite, newest first, including the one filed under Kids.
        assertEquals(Arrays.asList("Drama 1002", "Drama 1001"), visibleTexts(grid));

        // Focus alone switches the folder; no click is needed.
        folders.getChildAt(1).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Drama 1002"), visibleTexts(grid));
        assertOpensDetail(activity, grid.getChildAt(0), 1002);

        // Removed on its detail: gone on return, and the folder left empty takes no harm from UP/DOWN
        FavoriteDao.getInstance().delete(1002);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
        upAndDown(activity);
    }

    @Test
    public void searchShowsTheServersResultsKeepsTheKeywordAndRefusesAnEmptyOne() throws Exception {
        // Recent keywords live in a set on the application object, so it is cleared to start with
        // no chips.
        MyApplication.getInstance().getKeywordSet().clear();
        NewSearchActivity activity = open(NewSearchActivity.class);
        EditText input = activity.findViewById(R.id.search_keyword);
        RecyclerView grid = activity.findViewById(R.id.search_recycler);
        View noResult = activity.findViewById(R.id.search_no_result);
        ViewGroup recent = activity.findViewById(R.id.search_recent_keywords);
        assertTrue(input.hasFocus());

        // Whitespace counts as empty: a toast appears and no keyword is saved.
        input.setText("  ");
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.getInstance().getKeywordSet().isEmpty());

        LoadMoreVodBean expected;
        // The same query the screen is expected to send, page 1 of 60, gives the expected result
        // count and first content id.
        URL url = new URL("http://" + host + "/video/api/searchDramaList?keyword=crimson&pageNo=1&pageSize=60");
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            expected = new Gson().fromJson(reader, LoadMoreVodBean.class);
        }
        input.setText("crimson");
        activity.findViewById(R.id.search_button).performClick();
        // Results arrive off the main thread, so the test polls until the adapter fills.
        waitUntil("results", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(expected.getItems().size(), grid.getAdapter().getItemCount());
        assertTrue(MyApplication.getInstance().getKeywordSet().contains("crimson"));
        assertEquals(Arrays.asList("crimson"), visibleTexts(recent));
        assertFalse(noResult.isShown());
        assertOpensDetail(activity, grid.getChildAt(0), expected.getItems().get(0).getContentId());

        // A keyword with no matches must show the no-result view, empty the grid and leave keys
        // harmless.
        input.setText("zzzz");
        activity.findViewById(R.id.search_button).performClick();
        waitUntil("no result", noResult::isShown);
        assertEquals(0, grid.getAdapter().getItemCount());
        upAndDown(activity);

        // Clicks the recent chip reading crimson; that must run its search again and put the word
        // back in the input.
        for (int i = 0; i < recent.getChildCount(); i++) {
            if (((TextView) recent.getChildAt(i)).getText().toString().equals("crimson")) {
                recent.getChildAt(i).performClick();
            }
        }
        waitUntil("picked keyword's results", () -> grid.getAdapter().getItemCount() == expected.getItems().size());
        assertEquals("crimson", input.getText().toString());
        assertFalse(noResult.isShown());
    }

    @Test
    public void contactShowsTheTextMacAndVersion() {
        ContactUsActivity activity = open(ContactUsActivity.class);
        // The MAC line comes from AppUtil.getMac, so the expected text matches whatever address
        // the test device reports.
        assertEquals(Arrays.asList("Contact", activity.getString(R.string.contact_text),
                "MAC: " + AppUtil.getMac(), "Version: 1.0.20251027"), visibleTexts(activity.getWindow().getDecorView()));
    }
}
