/*
 * Robolectric tests for the paged drama list and the filter screen, run against the test server's
 * 130 dramas loaded 60 per page. setUp wraps the HTTP client in an interceptor that records each
 * request URL, and lastRequest reads the API name and chosen parameters back from the newest one.
 * loading() treats the last child of the content view as the loading overlay, and waitLoaded polls
 * until it hides. item() scrolls a list so the holder at a position exists, and key() sends a full
 * down-and-up key press.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.jni.HostConfig;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreVodAndFilterTest {
    /**
     * Written by the interceptor on network threads while the test reads it, hence a copy-on-write
     * list.
     */
    private final List<HttpUrl> sent = new CopyOnWriteArrayList<>();
    private String host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
        b.f.c.a_2 http = b.f.c.a_2.j();
        // The interceptor records the URL before proceeding, so requests that then fail are in the
        // list too.
        http.o(http.getClient().newBuilder().addInterceptor(chain -> {
            sent.add(chain.request().url());
            return chain.proceed(chain.request());
        }).build());
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private boolean loading() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    private void waitLoaded() throws Exception {
        waitUntil("the page", () -> !loading());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The last request's API name and the named parameters, e.g. "getDramaList 2". */
    private String lastRequest(String... names) {
        HttpUrl url = sent.get(sent.size() - 1);
        // Path segment 2 is the API name in /video/api/NAME, and a parameter absent from the URL
        // appends null; page 1 of operation tag 200 gives getDramaList 200 1 60.
        StringBuilder s = new StringBuilder(url.pathSegments().get(2));
        for (String name : names) {
            s.append(' ').append(url.queryParameter(name));
        }
        return s.toString();
    }

    private View item(int id, int position) {
        RecyclerView list = list(id);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and idled first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean key(int code) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openMore(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(MoreVodActivity.class,
                intent.putExtra("title", "Everything").putExtra("operationTagId", 200)).setup().get();
        waitLoaded();
    }

    @Test
    public void moreListPagesInItsWindowAsksAFailedPageAgainAndStopsAtTheLastPage() throws Exception {
        openMore(new Intent());
        assertEquals("getDramaList 200 1 60", lastRequest("operationTagIds", "pageNo", "pageSize"));
        assertEquals(6, ((GridLayoutManager) list(R.id.rv).getLayoutManager()).getSpanCount());
        assertEquals(60, list(R.id.rv).getAdapter().getItemCount());
        item(R.id.rv, 0).requestFocus();
        assertEquals("0/130", text(R.id.pageIndexText));
        item(R.id.rv, 5).requestFocus();
        // Position 5 is in the top row of six columns; UP there is consumed and focus does not
        // leave the grid.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(item(R.id.rv, 5).hasFocus());

        // The next page starts at 48, the first position of the second-last row of 60 items in six
        // columns; 47 before it and 55 after it start nothing.
        item(R.id.rv, 47).requestFocus();
        item(R.id.rv, 55).requestFocus();
        assertFalse(loading());

        // The socket is closed before the request, so the port has no listener and page 2 fails;
        // the list keeps its 60 items and page 2 is asked again below.
        try (ServerSocket dead = new ServerSocket(0)) {
            HostConfig.currentHost = "127.0.0.1:" + dead.getLocalPort();
        }
        item(R.id.rv, 48).requestFocus();
        assertTrue(loading());
        waitLoaded();
        HostConfig.currentHost = host;
        assertEquals("getDramaList 2", lastRequest("pageNo"));
        assertEquals(60, list(R.id.rv).getAdapter().getItemCount());

        // 54 lies in the last row and starts nothing; moving back to 53 in the second-last row
        // asks for page 2 again, and this time it succeeds.
        View next = item(R.id.rv, 53);
        item(R.id.rv, 54).requestFocus();
        next.requestFocus();
        waitLoaded();
        assertEquals("getDramaList 2", lastRequest("pageNo"));
        // The index text is the focused position over the total, so 53/130.
        assertEquals("53/130", text(R.id.pageIndexText));
        // With 120 items the second-last row starts at 108, so page 3 is loaded and the list
        // reaches all 130; at 118 nothing more is asked.
        item(R.id.rv, 108).requestFocus();
        waitLoaded();
        assertEquals("getDramaList 3", lastRequest("pageNo"));
        assertEquals(130, list(R.id.rv).getAdapter().getItemCount());
        item(R.id.rv, 118).requestFocus();
        assertFalse(loading());

        item(R.id.rv, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("dramaInfo"));
        assertEquals("1001", detail.getStringExtra("contentId"));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFourColumnCategoryLoadsTheNextPageInItsOwnWindow() throws Exception {
        openMore(new Intent().putExtra("cpid", 227));
        // cpid 227 gives four columns; 52 starts the second-last of 15 rows, while 51 and 57 start
        // nothing.
        assertEquals(4, ((GridLayoutManager) list(R.id.rv).getLayoutManager()).getSpanCount());
        item(R.id.rv, 51).requestFocus();
        item(R.id.rv, 57).requestFocus();
        assertFalse(loading());
        item(R.id.rv, 52).requestFocus();
        assertTrue(loading());
    }

    private void openFilter() throws Exception {
        activity = Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("cpid", 129)).setup().get();
        waitUntil("the results", () -> list(R.id.recyclerView6).getChildCount() > 0 && !loading());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chosen values, the rows still shown, the filter sent and the indicator. */
    private void assertFilter(String summary, String rows, String filter, String indicator) throws Exception {
        // summary is the chosen values; rows is the item count of the year, genre and feature
        // rows, 0 for a hidden row; filter is premiered, genres and features as sent, -1 when
        // unset; indicator is the text of tv_filter_summary. Every change must ask for page 1 of
        // 60 again.
        waitLoaded();
        assertEquals(summary, String.join(",", visibleTexts(list(R.id.recyclerView1))));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.recyclerView2, R.id.recyclerView, R.id.recyclerView5}) {
            shown.append(shown.length() == 0 ? "" : ",").append(list(id).getVisibility() == View.VISIBLE ? list(id).getAdapter().getItemCount() : 0);
        }
        assertEquals(rows, shown.toString());
        assertEquals("queryDramaList " + filter + " 1 60",
                lastRequest("premiered", "genres", "features", "pageNo", "pageSize"));
        assertEquals(indicator, text(R.id.tv_filter_summary));
    }

    private boolean focused(int id, int position) {
        return list(id).findViewHolderForAdapterPosition(position).itemView.hasFocus();
    }

    @Test
    public void filterRowsAreChosenAndUndoneInOrderAndEachChangeReloadsPageOne() throws Exception {
        openFilter();
        assertTrue(focused(R.id.recyclerView2, 0));
        // With nothing chosen, 11 years, 12 genres and 5 features are shown, all parameters are
        // -1, and the indicator shows the total of 130.
        assertFilter("", "11,12,5", "-1 -1 -1", "130");

        item(R.id.recyclerView2, 2).requestFocus();
        // DOWN from year position 2 chooses 2023, hides the year row and moves focus to the first
        // genre.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(focused(R.id.recyclerView, 0));
        assertFilter("2023", "0,12,5", "2023 -1 -1", "9");

        item(R.id.recyclerView, 3).requestFocus();
        // Genre position 3 is sent as 4 and named Action; choosing it moves focus to the feature
        // row.
        item(R.id.recyclerView, 3).performClick();
        assertTrue(focused(R.id.recyclerView5, 0));
        assertFilter("2023,Action", "0,0,5", "2023 4 -1", "3");

        // UP undoes only the latest choice and returns focus to the genre it was made on.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(R.id.recyclerView, 3));
        assertFilter("2023", "0,12,5", "2023 -1 -1", "9");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        item(R.id.recyclerView5, 4).requestFocus();
        // Choosing in the last row moves focus into the results, and the indicator switches from a
        // count to the position form 1/3.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFilter("2023,Action,Series", "0,0,0", "2023 4 5", "1/3");
        assertTrue(list(R.id.recyclerView6).getChildAt(0).hasFocus());

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(R.id.recyclerView5, 4));
        assertFilter("2023,Action", "0,0,5", "2023 4 -1", "3");
        // Undoing Action reloads, so the next UP waits for it; that UP then undoes 2023.
        key(KeyEvent.KEYCODE_DPAD_UP);
        waitLoaded();
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(R.id.recyclerView2, 2));
        assertFilter("", "11,12,5", "-1 -1 -1", "130");
        // With nothing left to undo, UP is still consumed, keeps the focus and loads nothing.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(focused(R.id.recyclerView2, 2));
        assertFalse(loading());
    }

    @Test
    public void downOrOkOnTheFeaturesRowOverAnEmptyResultKeepsTheFocusThereAndUpStillGoesBack() throws Exception {
        openFilter();
        item(R.id.recyclerView2, 10).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFilter("2015", "0,12,5", "2015 -1 -1", "0");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFilter("2015,Drama", "0,0,5", "2015 1 -1", "0");
        assertEquals(0, list(R.id.recyclerView6).getChildCount());

        // Over an empty result, DOWN and OK on the features row are consumed without choosing
        // anything, so the filter stays 2015 1 -1.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
        item(R.id.recyclerView5, 0).performClick();
        assertTrue(focused(R.id.recyclerView5, 0));
        assertFilter("2015,Drama", "0,0,5", "2015 1 -1", "0");
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(focused(R.id.recyclerView, 0));
        assertFilter("2015", "0,12,5", "2015 -1 -1", "0");
    }

    @Test
    public void resultGridPagesWithTheFilterAndCountsFromOne() throws Exception {
        openFilter();
        View next = item(R.id.recyclerView6, 49);
        item(R.id.recyclerView6, 48).requestFocus();
        // The indicator counts from one: position 48 shows 49.
        assertEquals("49/130", text(R.id.tv_filter_summary));
        next.requestFocus();
        waitLoaded();
        // Page 2 is asked with the same filter values, still -1.
        assertEquals("queryDramaList -1 -1 -1 2", lastRequest("premiered", "genres", "features", "pageNo"));
        assertEquals(120, list(R.id.recyclerView6).getAdapter().getItemCount());
        item(R.id.recyclerView6, 108).requestFocus();
        waitLoaded();
        assertEquals("queryDramaList 3", lastRequest("pageNo"));
        assertEquals(130, list(R.id.recyclerView6).getAdapter().getItemCount());
    }
}
