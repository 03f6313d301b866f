/*
 * Robolectric tests of the live player: the activity's channel bar, channel list and catch-up
 * dialog against the server's data, and the LiveStreamPlayer singleton's choice of engine, its
 * timed source switching and its switch log. setUp points the app at the server, clears the static
 * channel lists in MyApplication and attaches the singleton to a fresh PlayerView whose callback
 * only records the switch log. tearDown releases it, so no stream carries over into the next test.
 * The timing tests move the main looper's fake clock and read private fields by reflection.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.ChannelBarEpgInfo;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.util.DateUtil;
import com.lanvelor.util.FavoriteStore;
import com.lanvelor.util.LiveChannelLoader;
import com.lanvelor.util.LiveStreamPlayer;
import com.lanvelor.view.ChannelBar;
import com.zalmemex.engine.MYCore;
import com.zalmemex.engine.SP2p00;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVP2p1;
import com.zalmemex.engine.XYCore;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerActivityTest {
    private static final String PLACEHOLDER = "Playback(時窗回看)";
    /**
     * The singleton the activity also uses, so without the release in tearDown its state would
     * leak between tests.
     */
    private final LiveStreamPlayer live = LiveStreamPlayer.getInstance();
    /**
     * Ordered so that index n - 1 is the engine that a tvbusN scheme or a channel of type N
     * selects, as sourceSchemeOrChannelTypePicksTheEngine checks.
     */
    private final Object[] engines = {TVCore.getInstance(), TVP2p1.getInstance(), SP2p00.getInstance(),
            XYCore.getInstance(), MYCore.getInstance()};
    /**
     * The last log passed to onSwitchLog; null until the player reports one.
     */
    private String switchLog;
    private String host;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
        // These lists are static and outlive a test; clearing them keeps an earlier test's
        // channels out of the counts asserted below.
        MyApplication.liveCateList.clear();
        MyApplication.liveChannelsByCate.clear();
        MyApplication.liveChannelList.clear();
        live.init();
        live.attachView(new PlayerView(RuntimeEnvironment.getApplication()), new LiveStreamPlayer.PlayerCallback() {
            public void onPlayerError(ExoPlaybackException error) {}
            public void onPlayerStateChanged(boolean playWhenReady, int state) {}
            public void onShowError(String msg) {}
            public void onAllSourcesFailed() {}
            public void onSwitchLog(String log) {
                switchLog = log;
            }
        });
    }

    @After
    public void tearDown() {
        live.release();
    }

    /**
     * Advances the fake clock by exactly ms and runs the tasks that fall due; no real time passes,
     * so background threads get none.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void key(FullScreenPlayerActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static LiveChannelInfo channel(String type, String... paths) {
        // channel("3", "a", "b") parses {"type":"3","url":[{"path":"a"},{"path":"b"}]}; the paths
        // are inserted without escaping, so they must not contain quotes.
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"url\":[{\"path\":\""
                + String.join("\"},{\"path\":\"", paths) + "\"}]}", LiveChannelInfo.class);
    }

    private void assertRunning(int engine, String url) {
        for (int i = 0; i < engines.length; i++) {
            // Only the engine at index engine may hold url; every other engine must hold null, so
            // -1 asserts that no engine runs.
            assertEquals(i == engine ? url : null, ReflectionHelpers.getField(engines[i], "runningUrl"));
        }
    }

    private static void waitForBar(View bar, String channelId) throws Exception {
        waitUntil("the bar of " + channelId, () -> bar.getVisibility() == View.VISIBLE
                && text(bar, R.id.channel_order).equals(channelId));
    }

    /** The bar's now, next and progress against the channel's EPG of today. */
    private static void assertNowAndNext(View bar, String channelId) throws Exception {
        List<List<EpgItem>> epg = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Today's EPG is fetched through the same loader, with the date formatted as yyyyMMdd, to
        // compare against what the bar shows.
        LiveChannelLoader.loadEpg(channelId, DateUtil.formatTime(now, "yyyyMMdd"), epg::add);
        waitUntil("the EPG", () -> !epg.isEmpty());
        List<EpgItem> items = epg.get(0);
        int i = 0;
        // Stops at the last programme that has started: with starts at 10:00, 11:00 and 12:00 and
        // now 11:30, i ends on the 11:00 item.
        while (i + 1 < items.size() && items.get(i + 1).getStartTime() <= now) {
            i++;
        }
        // PLACEHOLDER is removed from the expected title, matching the bar, which shows nothing
        // for it.
        assertEquals("Current:" + items.get(i).getTitle().replace(PLACEHOLDER, ""), text(bar, R.id.current_program_name));
        // The day's last programme has no successor, and then neither the next title nor the
        // progress is checked.
        if (i + 1 < items.size()) {
            long start = items.get(i).getStartTime();
            assertEquals("Next:" + items.get(i + 1).getTitle().replace(PLACEHOLDER, ""), text(bar, R.id.next_program_name));
            // Percent of the current slot elapsed: 30 minutes into a 60-minute slot gives 50; a
            // difference of 1 is allowed because the bar computed its value a little earlier.
            long progress = (now - start) * 100 / (items.get(i + 1).getStartTime() - start);
            assertTrue(Math.abs(progress - ((ProgressBar) bar.findViewById(R.id.program_seek)).getProgress()) <= 1);
        }
    }

    @Test
    public void liveScreenPlaysSwitchesChannelsAndOpensTheLists() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenPlayerActivity.class);
        ActivityController<FullScreenPlayerActivity> controller = Robolectric.buildActivity(
                FullScreenPlayerActivity.class, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        FullScreenPlayerActivity activity = controller.get();
        View bar = activity.findViewById(R.id.live_channel_bar);
        waitForBar(bar, "101");
        // Counts fixed by the server's data: 5 categories, 3 channels from
        // liveChannelsByCate.get(1) and 11 channels in all.
        assertEquals(5, MyApplication.liveCateList.size());
        assertEquals(3, MyApplication.liveChannelsByCate.get(1).size());
        assertEquals(11, MyApplication.liveChannelList.size());
        assertEquals("Harbor News 24", text(bar, R.id.channel_name));
        // Checked by shape only: two digits, two digits and four digits separated by dashes, then
        // hours, minutes and seconds.
        assertTrue(text(bar, R.id.show_clock).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertNowAndNext(bar, "101");
        waitUntil("101 to play", () -> live.getPlaybackState() == Player.STATE_READY);
        // The label is the 1-based position of the source that plays, over the channel's number of
        // sources.
        assertEquals("Source 1/2", text(bar, R.id.tv_play_type));

        // 102's first source is refused by the server: the second one plays
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitForBar(bar, "102");
        // Position 1 is the second source; the label then reads 2 of 3.
        waitUntil("102's second source", () -> live.getPathPos() == 1 && live.getPlaybackState() == Player.STATE_READY);
        assertEquals("Source 2/3", text(bar, R.id.tv_play_type));

        Object firstCate = MyApplication.liveCateList.get(0);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView channels = list.findViewById(R.id.channel_dialog_channels);
        // Waits until the dialog has laid out three channel rows and focused the middle one.
        waitUntil("the channel list", () -> channels.getChildCount() == 3 && channels.getChildAt(1).hasFocus());
        assertTrue(TestSupport.visibleTexts(list.getWindow().getDecorView()).containsAll(
                Arrays.asList("News", "Music", "101", "hn24", "World Wire")));
        assertTrue(channels.getChildAt(0).findViewById(R.id.playback_view).isShown());
        assertFalse(channels.getChildAt(2).findViewById(R.id.playback_view).isShown());
        assertTrue(channels.getChildAt(0).requestFocus());
        // UP on the first row wraps the focus to the last row instead of leaving the list.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        waitUntil("the edge to wrap", () -> channels.getChildAt(2).hasFocus());
        channels.getChildAt(2).performClick();
        // Clicking a row closes the dialog and switches channel without replacing the category
        // list object.
        assertFalse(list.isShowing());
        assertSame(firstCate, MyApplication.liveCateList.get(0));

        // 103 starts on an unknown engine ("tvbus7"): its retry timer moves to the http source
        waitForBar(bar, "103");
        // One 5 s retry interval on the looper clock, the same first-source delay the retry test
        // checks, before the http source is awaited.
        idle(5000);
        waitUntil("103's http source", () -> live.getPathPos() == 1 && live.getPlaybackState() == Player.STATE_READY);
        key(activity, KeyEvent.KEYCODE_MENU);
        // MENU on 103 opens no new dialog: the latest one is still the closed channel list.
        assertSame(list, ShadowDialog.getLatestDialog());

        // 201 starts on engine 3, which gives no stream: its retry timer moves to the http source
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        waitForBar(bar, "201");
        idle(5000);
        waitUntil("201's http source", () -> live.getPathPos() == 1 && live.getPlaybackState() == Player.STATE_READY);

        // Four UP presses are expected to reach 501, whose MENU does open the catch-up dialog with
        // its date list shown.
        for (int i = 0; i < 4; i++) {
            key(activity, KeyEvent.KEYCODE_DPAD_UP);
        }
        waitForBar(bar, "501");
        key(activity, KeyEvent.KEYCODE_MENU);
        Dialog catchUp = ShadowDialog.getLatestDialog();
        assertTrue(catchUp.isShowing());
        assertEquals(View.VISIBLE, catchUp.findViewById(R.id.channel_dialog_dates).getVisibility());
        catchUp.dismiss();

        // BACK must finish the activity and stop live playback; the controller then runs the
        // remaining lifecycle steps.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertFalse(live.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSourceFailingWithAnErrorOtherThanASourceErrorMovesOn() throws Exception {
        // The rtsp source at position 0 must give way to the http source at position 1, and that
        // source must reach READY.
        live.setChannel(channel("10", "rtsp://" + host + "/101", "http://" + host + "/live/stream/101/index.m3u8?src=0"));
        waitUntil("the http source", () -> live.getPathPos() == 1 && live.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void sourceSchemeOrChannelTypePicksTheEngine() {
        // Engine n is named two ways: a tvbusN scheme on a type-1 channel, which runs with the
        // plain tvbus scheme, and a plain tvbus scheme on a type-N channel.
        for (int n = 1; n <= 5; n++) {
            live.setChannel(channel("1", "tvbus" + n + "://h/" + n));
            assertRunning(n - 1, "tvbus://h/" + n);
            live.setChannel(channel(String.valueOf(n), "tvbus://h/t"));
            assertRunning(n - 1, "tvbus://h/t");
        }
        // Type 9 falls back to the first engine; a tvbus7 scheme starts no engine at all.
        live.setChannel(channel("9", "tvbus://h/t"));
        assertRunning(0, "tvbus://h/t");
        live.setChannel(channel("1", "tvbus7://h/7"));
        assertRunning(-1, null);
    }

    @Test
    public void releasingEverythingDropsAPendingSourceSwitch() {
        live.setChannel(channel("1", "tvbus1://h/a"));
        live.releaseAll();
        // 8 s covers the longest retry delay in the retry test, so a switch still pending after
        // releaseAll would have fired by now.
        idle(8000);
        assertRunning(-1, null);
    }

    @Test
    public void aStreamPlayedByItsPathStartsAgainOnResume() {
        // Played by path, not through setChannel: pause leaves the player IDLE, and resume must
        // start it again, which shows as BUFFERING.
        live.play("rtmp://h/live");
        live.pause();
        assertEquals(Player.STATE_IDLE, live.getPlaybackState());
        live.resume();
        assertEquals(Player.STATE_BUFFERING, live.getPlaybackState());
    }

    /** After check, the source moves from positions[i] to [i + 1] right at delays[i]. */
    private void assertMoves(int[] positions, int[] delays, Runnable check) {
        for (int i = 0; i < delays.length; i++) {
            check.run();
            idle(delays[i] - 1);
            assertEquals(positions[i], live.getPathPos());
            idle(1);
            assertEquals(positions[i + 1], live.getPathPos());
        }
    }

    @Test
    public void retriesGoInOrderForTwoLoopsThenReportTheLog() {
        live.setChannel(channel("3", "tvbus1://h/a", "tvbus://h/b", "tvbus7://h/c"));
        // First loop 5 s, 5 s, then 8 s after the last source; second loop 6 s, 6 s, 8 s. The
        // final 8 s leaves the position at 2 and brings the log, one number-0kb entry per source;
        // check keeps it null until then.
        assertMoves(new int[]{0, 1, 2, 0, 1, 2, 2}, new int[]{5000, 5000, 8000, 6000, 6000, 8000}, () -> assertNull(switchLog));
        assertEquals("1-0kb|3-0kb|7-0kb|", switchLog);
    }

    @Test
    public void stallMovesOnAfter20sOnTheFirstLoopAnd25sAfterButNotPastTheSecondLoop() {
        // The player's listener list, read by reflection so the test can report READY then
        // BUFFERING, a stall, without a real stream.
        List<Player.EventListener> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(live, "player"), "listeners");
        live.setChannel(channel("1", "tvbus1://h/a", "tvbus1://h/b"));
        // Stalls move on after 20 s in the first loop, including the wrap from 1 back to 0, and
        // after 25 s in the second; the final 60 s brings no move past the second loop and, as
        // asserted next, no log.
        assertMoves(new int[]{0, 1, 0, 1, 1}, new int[]{20000, 20000, 25000, 60000}, () -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(true, Player.STATE_READY);
                listener.onPlayerStateChanged(true, Player.STATE_BUFFERING);
            }
        });
        assertNull(switchLog);
    }

    @Test
    public void aSourceStallingAfterAStalledOneMovesOnToo() throws Exception {
        // A bound socket whose connections the test never accepts, so no request gets an answer;
        // with the same url three times, each source stalls and the position moves 0 to 1 and 1 to
        // 2, 20 s apart.
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/live.m3u8";
            live.setChannel(channel("10", url, url, url));
            assertMoves(new int[]{0, 1, 2}, new int[]{20000, 20000}, () -> {});
        }
    }

    @Test
    public void barShowsDashesForNoTitleAndNothingForThePlaceholder() {
        // The bar is built on its own, without the activity, and released at the end.
        ChannelBar bar = new ChannelBar(RuntimeEnvironment.getApplication());
        ChannelBarEpgInfo info = new ChannelBarEpgInfo();
        // An empty current title shows as -- and PLACEHOLDER as nothing; the second round swaps
        // them, with null also showing as --.
        info.setStartProgram("");
        info.setNextProgram(PLACEHOLDER);
        bar.setEpgInfo(info);
        assertEquals("Current:--", text(bar, R.id.current_program_name));
        assertEquals("Next:", text(bar, R.id.next_program_name));
        info.setStartProgram(PLACEHOLDER);
        info.setNextProgram(null);
        bar.setEpgInfo(info);
        assertEquals("Current:", text(bar, R.id.current_program_name));
        assertEquals("Next:--", text(bar, R.id.next_program_name));
        bar.release();
    }

    @Test
    public void favoritesRoundTripAndRemovalOnThePreferences() {
        FavoriteStore store = FavoriteStore.getInstance();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FavoriteSet", Context.MODE_PRIVATE);
        Set<String> ids = new HashSet<>(Arrays.asList("101", "202"));
        // The set is stored under the given key in the FavoriteSet preferences and read back
        // equal; removal deletes the key, so getFavorites returns its null default.
        assertTrue(store.saveFavorites("live", ids));
        assertEquals(ids, store.getFavorites("live", null));
        assertEquals(ids, prefs.getStringSet("live", null));
        assertTrue(store.removeFavorite("live"));
        assertNull(store.getFavorites("live", null));
        assertFalse(prefs.contains("live"));
    }
}
