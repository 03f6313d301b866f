/*
 * Robolectric tests of the catch-up playback screen. Each test opens the activity with a
 * PlayBackBean whose EPG URL points at the test server's /playback/ path, then drives it with
 * D-pad, OK, menu and back keys. waitPlaying waits until the shared player is READY, then fetches
 * the URL the player holds and checks that it names the expected channel and start millisecond.
 * This lets every seek, resume and channel switch be verified by the exact time it requests. The
 * player manager is a singleton that outlives each activity, so tearDown releases it after every
 * test.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.model.PlayBackBean;
import com.lanvelor.util.SimplePlayerManager;
import com.lanvelor.view.EpgBarBackView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
public class PlayBackActivityTest {
    private String host;
    private ActivityController<PlayBackActivity> controller;
    private PlayBackActivity activity;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
    }

    @After
    public void tearDown() {
        SimplePlayerManager.getInstance().release();
    }

    /**
     * Returns epoch millis for a local wall-clock time daysAgo days back in the system zone, e.g.
     * at(1, 12, 10, 0) is yesterday at 12:10:00.
     */
    private static long at(int daysAgo, int hour, int minute, int second) {
        return LocalDate.now().minusDays(daysAgo).atTime(hour, minute, second)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void open(String id, long start) throws Exception {
        PlayBackBean bean = new PlayBackBean();
        bean.setId(id);
        // The category comes from the id's first digit: '1' - '0' gives 1 for "101", and "202"
        // gives 2.
        bean.setClassifyId(id.charAt(0) - '0');
        bean.setStartTime(start);
        bean.setEpgurl("http://" + host + "/playback/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class).putExtra("playback", bean);
        controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        activity = controller.get();
        waitPlaying(id, start);
    }

    /** Waits until the player is READY on a token the server answers with that channel's programme from start. */
    private void waitPlaying(String id, long start) throws Exception {
        waitUntil("READY", () -> {
            // player and currentUrl are private fields of the singleton, so they are read through
            // ReflectionHelpers.
            SimpleExoPlayer player = ReflectionHelpers.getField(SimplePlayerManager.getInstance(), "player");
            return player.getPlaybackState() == Player.STATE_READY;
        });
        assertFalse(activity.findViewById(R.id.loading_view).isShown());
        String url = ReflectionHelpers.getField(SimplePlayerManager.getInstance(), "currentUrl");
        // The URL must contain no line break, and its body must name the first segment at
        // /playback/<id>/<start>/seg0.ts, e.g. /playback/202/<millis>/seg0.ts.
        assertFalse(url.contains("\n"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(r.body().string().contains("/playback/" + id + "/" + start + "/seg0.ts"));
        }
    }

    private void key(int code) {
        // Sends a full press, a down event and then an up event, through the activity's dispatch.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Gives one string per laid-out child, made of that child's visible texts joined by spaces.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", TestSupport.visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    private Dialog openDialog() throws Exception {
        // Menu opens the channel dialog, and the method returns only once the programme list has
        // rows, so later key presses land on loaded items.
        key(KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView contents = dialog.findViewById(R.id.channel_dialog_contents);
        waitUntil("programmes", () -> contents.getChildCount() > 0);
        return dialog;
    }

    private static void press(Dialog dialog, int code) {
        TestSupport.press(dialog.getWindow(), code);
        // Each key press is followed by 500 ms of looper time so that posted focus moves and list
        // reloads run.
        idle(500);
    }

    @Test
    public void programmeOfAnotherCategoryPickedInTheDialogPlaysInPlaceAndSeeksThere() throws Exception {
        // The four keys move from channel 101 over to channel 202 in another category. Right then
        // enters its programmes, and right, down, down reach the 08:00 programme.
        open("101", at(1, 12, 10, 0));
        Dialog dialog = openDialog();
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT}) {
            press(dialog, code);
        }
        assertEquals("202  Drama Classic", String.join(" ", TestSupport.visibleTexts(dialog.getCurrentFocus())));
        press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView contents = dialog.findViewById(R.id.channel_dialog_contents);
        waitUntil("202's programmes", () -> contents.getChildCount() > 0);
        for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN}) {
            press(dialog, code);
        }
        assertEquals("08:00  Drama Marathon", String.join(" ", TestSupport.visibleTexts(dialog.getCurrentFocus())));
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // The next PlayBackActivity is single-top, so newIntent must hand it to the same instance,
        // which then plays 202 from at(6, 8, 0, 0).
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
        controller.newIntent(next);
        waitPlaying("202", at(6, 8, 0, 0));
        assertSame(activity, controller.get());
        waitUntil("the bar on 202", () -> ((TextView) activity.findViewById(R.id.epg_bar_channel)).getText().toString().equals("202  Drama Classic"));

        // On the bar, two rights and OK are expected to play from 30 s later, 08:00:30.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying("202", at(6, 8, 0, 30));
    }

    @Test
    public void timeMovesWithPlaybackAndSeeksFromItStartingOnOkOrAloneThenEndsWithTheProgramme() throws Exception {
        long start = at(1, 13, 59, 0);
        open("202", start);
        idle(10000);
        // Ten seconds played, less any buffering in them
        long shown = ((EpgBarBackView) activity.findViewById(R.id.epg_bar)).getCurShowTimeMillis();
        assertTrue(shown >= start + 8000 && shown <= start + 10000);
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(new Date(shown)),
                ((TextView) activity.findViewById(R.id.epg_bar_time)).getText().toString());
        // After one right with no OK, the seek bar is still shown at 2.9 s and gone at 3.0 s, and
        // the seek then applies on its own from shown + 30 s.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(2900);
        assertTrue(activity.findViewById(R.id.epg_bar_seek).isShown());
        idle(100);
        assertFalse(activity.findViewById(R.id.epg_bar_seek).isShown());
        waitPlaying("202", shown + 30000);

        // Playback is expected to restart at start + 59000 ms, 13:59:59, and the activity to
        // finish within one more second.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying("202", start + 59000);
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okPausesAndResumesAtThePausedTimeWithTheBarHiddenPlaysASeekChosenWhilePausedAndBackHidesThenCloses() throws Exception {
        open("202", at(1, 8, 10, 0));
        EpgBarBackView bar = activity.findViewById(R.id.epg_bar);
        // The first back only hides the bar, and the activity stays open.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(bar.isShown());
        assertFalse(activity.isFinishing());

        idle(5000);
        // OK pauses. The bar time must already be past 08:10:03 and stay fixed for 3 s; the second
        // OK shows loading and plays again from the paused time.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(SimplePlayerManager.getInstance().isPlaying());
        long paused = bar.getCurShowTimeMillis();
        assertTrue(paused > at(1, 8, 10, 3));
        idle(3000);
        assertEquals(paused, bar.getCurShowTimeMillis());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.findViewById(R.id.loading_view).isShown());
        waitPlaying("202", paused);
        assertTrue(SimplePlayerManager.getInstance().isPlaying());

        // Paused again, a seek chosen on the bar plays from the seek time
        idle(2000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // While paused, two rights and OK must play from 30 s after the paused time and clear the
        // pause icon.
        long seekFrom = bar.getCurShowTimeMillis();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitPlaying("202", seekFrom + 30000);
        assertTrue(SimplePlayerManager.getInstance().isPlaying());
        assertFalse(activity.findViewById(R.id.pause_icon).isShown());
        key(KeyEvent.KEYCODE_BACK);

        // With the bar already hidden by the previous back, this back closes the activity and
        // stops the player.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertFalse(SimplePlayerManager.getInstance().isPlaying());
    }

    @Test
    public void playbackStopsInTheBackgroundAndGoesOnFromTheBarsTimeOnReturn() throws Exception {
        open("202", at(1, 8, 10, 0));
        idle(3000);
        // Stopping the activity stops the player. The bar's time, read after the stop, is where
        // playback must go on after restart, not 3 s later.
        controller.pause().stop();
        assertFalse(SimplePlayerManager.getInstance().isPlaying());
        long shown = ((EpgBarBackView) activity.findViewById(R.id.epg_bar)).getCurShowTimeMillis();
        idle(3000);
        controller.restart().resume();
        waitPlaying("202", shown);
    }

    @Test
    public void anErrorOtherThanASourceErrorReachesTheScreenWithoutACrash() throws Exception {
        open("202", at(1, 8, 10, 0));
        // The player's private listener list is read, and each listener is handed an unexpected
        // error directly; the activity must stay open.
        List<Player.EventListener> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(SimplePlayerManager.getInstance(), "player"), "listeners");
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(ExoPlaybackException.createForUnexpected(new IllegalStateException()));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dialogListsCatchUpChannelsDaysAndTheDaysProgrammes() throws Exception {
        open("101", at(1, 12, 10, 0));
        Dialog dialog = openDialog();
        // The dialog must show 5 categories, the two channels of category 1 and 7 days, with today
        // last formatted as month-day and full weekday name.
        assertEquals(5, ((RecyclerView) dialog.findViewById(R.id.channel_dialog_cates)).getAdapter().getItemCount());
        List<String> channels = rows(dialog.findViewById(R.id.channel_dialog_channels));
        assertEquals("[101  Harbor News 24, 102  Metro News]", channels.toString());
        RecyclerView dates = dialog.findViewById(R.id.channel_dialog_dates);
        List<String> days = rows(dates);
        assertEquals(7, days.size());
        assertEquals(String.format("%tm-%<td %<tA", new Date()), days.get(6));
        RecyclerView contents = dialog.findViewById(R.id.channel_dialog_contents);
        // Row 1 of today's programmes must say there is no programme information.
        String today = rows(contents).get(1);
        assertTrue(today.endsWith("  No programme information"));

        // Focusing the sixth day, yesterday, reloads the programmes. The test waits until row 1
        // differs from today's row and then checks it too.
        dates.getChildAt(5).requestFocus();
        idle(500);
        waitUntil("yesterday's programmes", () -> contents.getChildCount() > 1 && !rows(contents).get(1).equals(today));
        assertTrue(rows(contents).get(1).endsWith("  No programme information"));
    }
}
