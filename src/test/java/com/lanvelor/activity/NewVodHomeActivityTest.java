/*
 * Robolectric tests that drive the home screen against the server that TestSupport.pointAtServer
 * sets up. They cover tab focus and pager switching, the order of section rows, the history list,
 * a late server answer and the exit path. setUp builds the activity and runs its posted work
 * before each test. The after-hook stops every LocalServer the activity holds so the next test can
 * listen again. expectedTypes fetches the same answer a page loads and rebuilds the row types from
 * it, and shownTypes reads the adapter's rows back so the two lists can be compared.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.home.ui.HomeContentFragment;

import base.app.database.HistoryDao;

import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.adapter.CateGridAdapter;
import com.lanvelor.adapter.DramaAdapter;
import com.lanvelor.adapter.LastDramaAdapter;
import com.lanvelor.adapter.SingleTitleAdapter;
import com.lanvelor.adapter.TwoColumnDramaAdapter;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.HomeVodBean;
import com.lanvelor.service.LocalServer;
import com.zalmemex.engine.TVService;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewVodHomeActivityTest {
    private String host;
    private ActivityController<NewVodHomeActivity> controller;
    private NewVodHomeActivity activity;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
        controller = Robolectric.buildActivity(NewVodHomeActivity.class).setup();
        activity = controller.get();
        // Idling the main looper runs the work posted during setup, so focus and views are settled
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopLocalServers() throws Exception {
        // Scanning the declared fields finds each LocalServer whatever it is called; stopping them
        // frees their ports before the next test builds a new activity.
        for (Field field : NewVodHomeActivity.class.getDeclaredFields()) {
            if (field.getType() == LocalServer.class) {
                field.setAccessible(true);
                ((LocalServer) field.get(activity)).stop();
            }
        }
    }

    private RecyclerView tabs() {
        return activity.findViewById(R.id.tYouTube);
    }

    private HomeContentFragment page(int position) {
        // The tag is the one FragmentPagerAdapter gives each page, built from the pager id and the
        // position, so this returns null for a page the pager has not created yet.
        return (HomeContentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private RecyclerView sections(int position) {
        return page(position).getView().findViewById(R.id.content_recycler);
    }

    /** The view types the home page must show for the server's answer, in the code's order. */
    private List<Integer> expectedTypes(int cpId) throws Exception {
        // The expected rows come from the same server answer the page loads for this cpId, so the
        // test follows whatever data the server holds.
        URL url = new URL("http://" + host + "/video/api/getFilterDetail?cpId=" + cpId);
        HomeVodBean bean;
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            bean = new Gson().fromJson(reader, HomeVodBean.class);
        }
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < bean.getFirstDramas().size(); i++) {
            types.add(TwoColumnDramaAdapter.VIEW_TYPE_ITEM);
        }
        for (int i = 0; i < bean.getLastDramas().size(); i++) {
            types.add(LastDramaAdapter.VIEW_TYPE_ITEM);
        }
        for (int i = 0; i < bean.getFilterInfos().size(); i++) {
            types.add(CateGridAdapter.VIEW_TYPE_ITEM);
        }
        // Each filter section adds one title row and then at most 12 drama cells, the one at index
        // 11 being a "more" cell: 20 dramas give title + 11 items + 1 more = 13 rows, while 5
        // dramas give title + 5 items.
        for (HomeVodBean.HomeFilterDramas section : bean.getFilterDramas()) {
            types.add(SingleTitleAdapter.VIEW_TYPE_TITLE);
            for (int i = 0; i < Math.min(12, section.getDramas().size()); i++) {
                types.add(i == 11 ? DramaAdapter.VIEW_TYPE_MORE : DramaAdapter.VIEW_TYPE_ITEM);
            }
        }
        return types;
    }

    /**
     * Reading item count and view types from the adapter counts every row, including rows that are
     * not laid out on screen.
     */
    private static List<Integer> shownTypes(RecyclerView recycler) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            types.add(recycler.getAdapter().getItemViewType(i));
        }
        return types;
    }

    @Test
    public void firstPageLoadsItsSectionsAndADramaOpensItsDetail() throws Exception {
        // Right after setup the first tab holds focus.
        assertTrue(tabs().getChildAt(0).hasFocus());
        waitUntil("page 0", () -> !page(0).isLoadingShown() && sections(0).getChildCount() > 0);
        List<Integer> expected = expectedTypes(129);
        // Page 0's answer has first dramas, so its list opens with a two-column row.
        assertEquals(TwoColumnDramaAdapter.VIEW_TYPE_ITEM, (int) expected.get(0));
        assertEquals(expected, shownTypes(sections(0)));

        // Clicking the first row must start the detail activity with the drama attached and a
        // non-empty content id.
        sections(0).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFilmDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("dramaInfo"));
        assertFalse(detail.getStringExtra("contentId").isEmpty());
    }

    @Test
    public void focusingAnUnloadedTabHidesThePagerAndSwitchesOnlyToTheLastFocused() throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Tab 2 and then tab 3 are focused with no idling in between. Before the delay runs out,
        // the pager stays hidden on page 0 while the background is already set from a resource.
        tabs().getChildAt(2).requestFocus();
        tabs().getChildAt(3).requestFocus();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        ImageView background = activity.findViewById(R.id.bg);
        assertEquals(2131231037, shadowOf(background.getDrawable()).getCreatedFromResId());

        // After one second of looper time only the last focused tab is applied: the pager shows
        // page 3, only that tab is scaled, and page 2 has not loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getCurrentItem());
        // Only the focused tab shows the focus scale
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3 ? 1.08f : 1f, tabs().getChildAt(i).getScaleX(), 0.001f);
        }
        assertFalse(page(2).dataLoaded);
    }

    @Test
    public void aPageWithoutFirstDramasStartsWithTheLastDramas() throws Exception {
        // Tab 2's answer (cpId 131) has no first dramas, so its list must begin with last-drama
        // rows.
        tabs().getChildAt(2).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitUntil("page 2", () -> !page(2).isLoadingShown() && sections(2).getChildCount() > 0);
        List<Integer> expected = expectedTypes(131);
        assertEquals(LastDramaAdapter.VIEW_TYPE_ITEM, (int) expected.get(0));
        assertEquals(expected, shownTypes(sections(2)));
    }

    @Test
    public void anAnswerAfterTheHomeScreenIsGoneIsDropped() throws Exception {
        // setUserVisibleHint(true) sets dataLoaded before the answer arrives. Once the activity is
        // destroyed, the test waits for the fragment to clear that flag when the late answer comes
        // in.
        HomeContentFragment page = page(1);
        page.setUserVisibleHint(true);
        assertTrue(page.dataLoaded);
        controller.pause().stop().destroy();
        waitUntil("the answer", () -> !page.dataLoaded);
    }

    @Test
    public void downOnTheLastTabListsTheHistoryNewestFirst() throws Exception {
        // The 5 ms pause between the two inserts keeps them apart in time, so the newest-first
        // order checked below has one answer.
        for (int id : new int[]{1001, 1002}) {
            DramaHistory history = new DramaHistory();
            history.setDramaid(id);
            history.setDramaname("Drama " + id);
            HistoryDao.getInstance().insert(history);
            Thread.sleep(5);
        }
        RecyclerView tabList = tabs();
        // Tab 5 is the last tab, and D-pad down from it must move focus into its history grid.
        tabList.getChildAt(5).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        tabList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":5").getView()
                .findViewById(R.id.last_drama_recycler);
        // Both rows are listed, and 1002, inserted last, comes first and holds focus.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Drama 1002", TestSupport.visibleTexts(grid.getChildAt(0)).get(0));
        assertTrue(grid.getChildAt(0).hasFocus());
    }

    /**
     * Thrown from checkExit so that System.exit unwinds back into the test, carrying the status,
     * and does not end the JVM.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /**
     * A successful connect on loopback means something is listening; any failure counts as not
     * listening.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void confirmingExitTearsDownAndEndsTheProcess() throws Exception {
        // Both ports must be open before back is pressed, so the closed-port checks after exit
        // show that exit closed them.
        waitUntil("the local servers", () -> listening(5000) && listening(5005));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        SecurityManager previous = System.getSecurityManager();
        // The replacement manager allows every permission and intercepts only exit; the finally
        // block puts the previous manager back for the other tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            dialog.findViewById(R.id.exit_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line means the confirm click and its posted work finished without
            // calling exit.
            fail("System.exit was not called");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(previous);
        }
        // After exit, TVService has been stopped, both ports are closed and the activity is
        // finishing.
        assertEquals(TVService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(listening(5000));
        assertFalse(listening(5005));
        assertTrue(activity.isFinishing());
    }
}
