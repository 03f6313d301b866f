/*
 * Robolectric tests that open VodPlayerActivity with intents built from the drama detail on the
 * TestSupport server. They drive it by keys, clicks and looper time, and read its private fields
 * by reflection. Each test calls play first, which replaces any earlier activity, and tearDown
 * closes the last one. Playback, history and timers run on the paused main looper, so idle and
 * idleFor decide when posted work runs, and waitUntil covers work that finishes elsewhere.
 * HistoryDao rows written by history before play decide where playback starts.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.app.database.HistoryDao;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.adapter.PlayMenuAdapter;
import com.lanvelor.dialog.DolbyWarningDialog;
import com.lanvelor.dialog.FeedbackDialog;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.model.DramaHistory;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.model.TimeReport;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {
    /**
     * Parses the drama detail, copies it between model classes and reads the feedback reports as
     * JSON.
     */
    private final Gson gson = new Gson();
    private String host;
    /**
     * Null until the first play; tearDown relies on every test having called play at least once.
     */
    private ActivityController<VodPlayerActivity> controller;
    private VodPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the player as NewFilmDetailActivity.playEpisode does; url replaces the video's source. */
    private void play(int id, int index, String url) throws Exception {
        // Destroys the earlier activity first, so its player and handlers stop before a second one
        // starts.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume, so the player is being
        // built when this returns.
        controller = Robolectric.buildActivity(VodPlayerActivity.class, intent(id, index, url)).setup();
        activity = controller.get();
    }

    /**
     * Builds the extras the way the detail screen does. dramaInfo comes from the server's detail,
     * and videoInfo comes from the list at index or, when url is given, is a one-off video of
     * season 1 episode 1 whose p2purl is that url. series_season is added only when the detail has
     * more than one video.
     */
    private Intent intent(int id, int index, String url) throws Exception {
        DramaDetailBean detail;
        URL api = new URL("http://" + host + "/video/api/getDramaDetail?contentId=" + id);
        try (InputStreamReader reader = new InputStreamReader(api.openStream(), StandardCharsets.UTF_8)) {
            detail = gson.fromJson(reader, DramaDetailBean.class);
        }
        // Round-trips through JSON to copy the fields the two classes share; a field only one of
        // them has is left at its default.
        NewDramaInfo info = gson.fromJson(gson.toJson(detail), NewDramaInfo.class);
        info.setContentId(id);
        info.setType(1);
        DramaDetailBean.VideoInfosDTO video = url == null ? detail.getVideoInfos().get(index)
                : gson.fromJson("{p2purl:'" + url + "',season:1,episode:1,type:1}", DramaDetailBean.VideoInfosDTO.class);
        Intent intent = new Intent().putExtra("dramaInfo", info).putExtra("videoInfo", video);
        if (detail.getVideoInfos().size() > 1) {
            ArrayList<DramaDetailBean.VideoInfosDTO> season = new ArrayList<>();
            for (DramaDetailBean.VideoInfosDTO v : detail.getVideoInfos()) {
                // Keeps every video of another season, earlier seasons included, and the chosen
                // season's videos from the chosen episode on. The size check runs before each add,
                // so up to 41 videos go in. For season 3 episode 3 at index 16, season 3's
                // episodes 1 and 2 are dropped and the chosen video lands at position 14.
                if ((v.getSeason() != video.getSeason() || v.getEpisode() >= video.getEpisode()) && season.size() <= 40) {
                    season.add(v);
                }
            }
            intent.putParcelableArrayListExtra("series_season", season);
        }
        return intent;
    }

    /**
     * Reads a private field of the activity; a renamed field fails with NoSuchFieldException
     * rather than giving a wrong value.
     */
    private Object field(String name) throws Exception {
        Field f = VodPlayerActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    private SimpleExoPlayer player() throws Exception {
        return (SimpleExoPlayer) field("player");
    }

    private void ready() throws Exception {
        // player may still be null before the activity builds it, hence the null check ahead of
        // the state.
        waitUntil("READY", () -> player() != null && player().getPlaybackState() == Player.STATE_READY);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock and runs every message due within ms; this is
        // how the tests play minutes of video at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only what is already due; no time passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int keyCode) {
        // Sends only the down event; no key-up follows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    private PopupWindow menu() {
        // The newest popup shown in the app, or null if none has been shown, which the
        // refused-source test checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Writes a history row; the tests show play uses it for the start position only when season
     * and episode match the video being played.
     */
    private static void history(int id, int season, int episode, int seek) {
        DramaHistory h = new DramaHistory();
        h.setDramaid(id);
        h.setSeason(season);
        h.setNum(episode);
        h.setSeek(seek);
        HistoryDao.getInstance().insert(h);
    }

    @Test
    public void playsTheServersUrlFromTheSameEpisodesHistoryElseFromZero() throws Exception {
        // 754 s saved for 1001 season 1 episode 1, the video at index 0.
        history(1001, 1, 1, 754);
        play(1001, 0, null);
        ready();
        assertEquals("http://" + host + "/media/1001/1/1/index.m3u8", field("playbackUrl"));
        assertEquals(754, player().getCurrentPosition() / 1000);
        // 6300000 ms, the 105 minutes the server's 1001 stream lasts.
        assertEquals(6300000, player().getDuration());
        idleFor(1500);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.episode_text).getVisibility());
        controller.pause();
        // 754 s plus the time played during the idle comes out as 755 whole seconds, saved on
        // pause.
        assertEquals(755, HistoryDao.getInstance().query(1001).getSeek());
        // Taken now because play destroys this activity; the old forceHandler thread must then end
        // within 2 s.
        Thread forceThread = ((Handler) field("forceHandler")).getLooper().getThread();

        // The history is for episode 2 while index 0 plays episode 1, so playback starts at 0.
        history(1004, 1, 2, 100);
        play(1004, 0, null);
        forceThread.join(2000);
        assertFalse(forceThread.isAlive());
        ready();
        assertEquals(0, player().getCurrentPosition() / 1000);
        // The episode text reads season - episode.
        assertEquals("1 - 1", text(R.id.episode_text));
    }

    /**
     * Counts TimeReport events posted on the default EventBus; the test reads count directly.
     */
    public static class TimeReports {
        int count;

        @Subscribe
        public void on(TimeReport report) {
            count++;
        }
    }

    @Test
    public void movieEndSavesSeekZeroAndClosesSeriesPlaysOnThenCloses() throws Exception {
        TimeReports reports = new TimeReports();
        EventBus.getDefault().register(reports);
        play(1001, 0, null);
        ready();
        // At 299 s there is no report yet, and the saved seek is 240, not the current position.
        idleFor(299000);
        assertEquals(0, reports.count);
        assertEquals(240, HistoryDao.getInstance().query(1001).getSeek());
        idleFor(1000);
        // The first report comes between 299 and 300 s.
        assertEquals(1, reports.count);
        // Unregistered before the long run, so later reports are not counted and the subscriber is
        // not left on the shared bus.
        EventBus.getDefault().unregister(reports);
        // 300 s plus 6000 s reaches the 6300 s end of the movie, which closes the activity and
        // resets the saved seek to 0.
        idleFor(6000000);
        assertTrue(activity.isFinishing());
        assertEquals(0, HistoryDao.getInstance().query(1001).getSeek());

        // Season 3 episode 3 sits after the whole of seasons 1 and 2 in the list.
        play(1004, 16, null);
        ready();
        // 40 minutes takes episode 3 - 3 past its end; the activity stays open and moves on to 3 -
        // 4.
        idleFor(2400000);
        waitUntil("episode 3 - 4", () -> player() != null && player().getPlaybackState() == Player.STATE_READY
                && text(R.id.episode_text).equals("3 - 4"));
        assertFalse(activity.isFinishing());
        // A further 40 minutes ends 3 - 4, and this time the activity closes.
        idleFor(2400000);
        assertTrue(activity.isFinishing());
    }

    /** Focuses a category button of the open menu and clicks its option at position; returns the options. */
    private List<?> choose(int button, int position) {
        // Focusing a category button fills option_list with its options; the assert fails if the
        // button cannot take focus.
        assertTrue(menu().getContentView().findViewById(button).requestFocus());
        idle();
        RecyclerView options = menu().getContentView().findViewById(R.id.option_list);
        // Copied before the click, since picking an option can change the adapter's list.
        List<?> shown = new ArrayList<>(((PlayMenuAdapter) options.getAdapter()).getData());
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return shown;
    }

    private int audioGroup() throws Exception {
        DefaultTrackSelector selector = (DefaultTrackSelector) field("trackSelector");
        // Renderer 1 is read as the audio renderer, and the override's group index names the
        // chosen audio track. With no override, getSelectionOverride gives null and this throws a
        // NullPointerException.
        return selector.getParameters().getSelectionOverride(1, selector.getCurrentMappedTrackInfo().getTrackGroups(1)).groupIndex;
    }

    @Test
    public void menuWithEpisodesMarksTracksAsksBeforeDolbyAndSwitchesEpisode() throws Exception {
        play(1004, 0, null);
        ready();
        // DPAD_DOWN opens the play menu while nothing else is shown.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The current track carries _cur; picking Off at position 3 hides the subtitle view.
        assertEquals(Arrays.asList("eng_cur", "chi", "jpn", "Off"), choose(R.id.source_button, 3));
        assertEquals(View.GONE, ((PlayerView) activity.findViewById(R.id.player_view)).getSubtitleView().getVisibility());
        // Picking jpn_Dolby leaves the group at 1 until the Dolby warning dialog is confirmed, and
        // then it becomes 2.
        assertEquals(Arrays.asList("jpn", "eng_cur", "jpn_Dolby"), choose(R.id.audio_button, 2));
        assertEquals(1, audioGroup());
        ((DolbyWarningDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dolby_ok).performClick();
        idle();
        assertEquals(2, audioGroup());

        // Position 1 of the episode list is season 1 episode 2; audio group 2 carries over to it.
        choose(R.id.episode_button, 1);
        ready();
        assertEquals("1 - 2", text(R.id.episode_text));
        assertEquals(2, audioGroup());
        assertEquals("http://" + host + "/media/1004/1/2/index.m3u8", field("playbackUrl"));
        // After 10 s without input the menu closes.
        idleFor(10000);
        assertFalse(menu().isShowing());
    }

    @Test
    public void menuPickOfAnEpisodeWithNoUrlOnlyWarnsAndTheHistoryKeepsTheEpisodePlaying() throws Exception {
        play(1054, 0, null);
        ready();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The server's entry at position 4 has no url, so only a toast shows and 1 - 1 keeps
        // playing; the history saved on pause still names episode 1.
        choose(R.id.episode_button, 4);
        assertEquals(activity.getString(R.string.Invalid_program_url), ShadowToast.getTextOfLatestToast());
        assertEquals("http://" + host + "/media/1054/1/1/index.m3u8", field("playbackUrl"));
        controller.pause();
        assertEquals(1, HistoryDao.getInstance().query(1054).getNum());
    }

    @Test
    public void menuWithoutEpisodesShiftsCategoriesAndFeedbackGoesOncePerFiveMinutes() throws Exception {
        play(1001, 0, null);
        ready();
        // The MENU key opens the same menu, and a movie has no episode button.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, menu().getContentView().findViewById(R.id.episode_button).getVisibility());
        // Option 7 is 2x speed: one second of looper time moves playback two seconds.
        choose(R.id.speed_button, 7);
        long position = player().getCurrentPosition();
        idleFor(1000);
        assertEquals(position + 2000, player().getCurrentPosition());

        // The count of reports already on the server, so the new report is found by its index.
        int sent = TestSupport.server().reports().size();
        menu().getContentView().findViewById(R.id.more_button).performClick();
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.feedback_list)).getChildAt(1).performClick();
        waitUntil("the report", () -> TestSupport.server().reports().size() > sent);
        JsonObject report = gson.fromJson(TestSupport.server().reports().get(sent), JsonObject.class);
        // The feedback list's second item sends exceptionId 105 with the program id.
        assertEquals("105", report.get("exceptionId").getAsString());
        assertEquals(1001, report.get("programId").getAsInt());

        // A second feedback within five minutes shows the repeat toast and sends nothing. The
        // half-second sleep gives any background send time to arrive before the count is checked.
        activity.findViewById(R.id.report_button).performClick();
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.feedback_list)).getChildAt(0).performClick();
        idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.content_txt);
        assertEquals(activity.getString(R.string.txt_feedback_repeat_state), toast.getText().toString());
        Thread.sleep(500);
        assertEquals(sent + 1, TestSupport.server().reports().size());
    }

    /**
     * Sets the shown percentage, then sends message 10031 to uiHandler so the activity recomputes
     * it, and returns the new value. It also checks that the speed text is 150 to 449 KB/s, which
     * the regex spells out as 150-199, 200-399 and 400-449.
     */
    private int buffer(String shown) throws Exception {
        ((TextView) activity.findViewById(R.id.buffer_text)).setText(shown);
        ((Handler) field("uiHandler")).sendEmptyMessage(10031);
        idle();
        assertTrue(text(R.id.speed_text).matches("(1[5-9]\\d|[23]\\d\\d|4[0-4]\\d)KB/s"));
        return Integer.parseInt(text(R.id.buffer_text).replace("%", ""));
    }

    /**
     * Inclusive at both ends.
     */
    private static void assertWithin(int low, int high, int value) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    @Test
    public void bufferPercentageFollowsTheTimeBufferedAheadAndNeverFalls() throws Exception {
        play(1001, 0, null);
        ready();
        // Paused, so the position stays where the seeks put it.
        player().setPlayWhenReady(false);
        player().seekTo(player().getDuration());
        // At the end of the stream, 98% moves up to 99 or 100, and a shown 100% starts over at 1
        // to 4.
        assertWithin(99, 100, buffer("98%"));
        assertWithin(1, 4, buffer("100%"));
        player().seekTo(player().getDuration() - 2500);
        // With 2.5 s left, 30% jumps to 50, then 60% goes to 70-74 and 85% to 85-89. From the
        // start, 40% stays at 40 and goes no lower.
        assertEquals(50, buffer("30%"));
        assertWithin(70, 74, buffer("60%"));
        assertWithin(85, 89, buffer("85%"));
        player().seekTo(0);
        assertEquals(40, buffer("40%"));
        controller.pause();
        // Once the activity is paused, the same 40% drops to 1 to 4.
        assertWithin(1, 4, buffer("40%"));
    }

    @Test
    public void refusedSourceLeavesThePlayerIdleP2pGoesThroughForceTv() throws Exception {
        // The server refuses season 9 episode 9, leaving the player IDLE.
        play(1001, 0, "http://" + host + "/media/1001/9/9/index.m3u8");
        waitUntil("the refusal", () -> player() != null && player().getPlaybackState() == Player.STATE_IDLE);
        // With the source refused, DPAD_DOWN neither opens a menu nor closes the activity, and the
        // loading layout is hidden after 2 s.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(activity.isFinishing());
        assertNull(menu());
        waitUntil("the 2 s timer", () -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

        play(1001, 0, "p2p://" + host + "/101");
        ready();
        assertEquals("http://" + host + "/p2p/101/index.m3u8", field("playbackUrl"));
        assertEquals(C.TIME_UNSET, player().getDuration());
    }

    @Test
    public void rightOnTheStripSeeksTenSecondsOnBackHidesTheControllerThenLeavesOnASecondPress() throws Exception {
        play(1001, 0, null);
        ready();
        PlayerView view = activity.findViewById(R.id.player_view);
        assertEquals(View.GONE, activity.findViewById(R.id.cover_container).getVisibility());
        // DPAD_UP shows the controller and the cover. Each DPAD_RIGHT moves the shown time 10 s,
        // and the player follows within a second.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(view.isControllerVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cover_container).getVisibility());
        assertEquals("00:00", text(R.id.time_text));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("00:10", text(R.id.time_text));
        idleFor(1000);
        assertEquals(10, player().getCurrentPosition() / 1000);
        // The first BACK only hides the controller, the second warns with a toast, and the third
        // closes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(view.isControllerVisible());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewIntentPlaysItsOwnVideoFromItsPlaceInTheSeason() throws Exception {
        play(1001, 0, null);
        ready();
        // The new intent arrives while the activity is paused, as when it is brought back, and
        // resume then plays it.
        controller.pause().newIntent(intent(1004, 16, null)).resume();
        ready();
        assertEquals("http://" + host + "/media/1004/3/3/index.m3u8", field("playbackUrl"));
        // intent(1004, 16) drops season 3's episodes 1 and 2 from series_season, so the video at
        // detail index 16 sits at 14.
        assertEquals(14, field("episodeIndex"));
    }

    @Test
    public void tracksWithNoLanguageTagStillPlay() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The master playlist declares an audio and a subtitle rendition with no LANGUAGE
            // attribute. Every other path answers with a single 10 s segment and an end tag, so
            // the stream is on demand and lasts 10000 ms.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/master.m3u8")
                    ? "#EXTM3U\n#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Main\",URI=\"a.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Signs\",URI=\"s.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=1,CODECS=\"avc1.64001f,mp4a.40.2\",AUDIO=\"aud\"\nv.m3u8\n"
                    : "#EXTM3U\n#EXTINF:10,\nv.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            play(1001, 0, "http://127.0.0.1:" + server.getAddress().getPort() + "/untagged/master.m3u8");
            ready();
            assertEquals(10000, player().getDuration());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
