/*
 * Drives the whole app inside Robolectric with native graphics as one scripted walk, not as a set
 * of checks. Every step taps a view or sends a key, waits for a condition while pumping the main
 * looper, then builds the activity the app asked to start. follow, run and idle share the looper's
 * fake clock, and the screen counter numbers every capture, so the steps must run in the order
 * written. A condition that never comes true ends the walk with an AssertionError naming what was
 * missing.
 */
package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvelor.activity.MainActivity;
import com.lanvelor.adapter.DramaAdapter;
import com.lanvelor.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): the stand-in server on its configured port, then the app from its
 * launcher activity, following its own flow to the home screen and from there through each screen
 * the home screen opens. Each screen's visible texts are printed and a PNG is written to
 * target/screens/. Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int CONFIGURED_PORT = 18086;
    /**
     * Incremented by each show call; it becomes the two-digit prefix that keeps the PNG files in
     * capture order.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        startServer();
        // a TV remote, not a touch screen: D-pad focus requests land
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Robolectric runs create, start and resume here; follow then picks up whatever activity
        // this screen starts next.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, "start");
        Activity home = follow(main);
        RecyclerView sections = home.findViewById(R.id.content_recycler);
        run("the first tab's sections", () -> sections.getChildCount() > 0);
        show(home, "home");

        // Clicks the first section row currently laid out; follow then picks up the detail screen
        // it starts.
        sections.getChildAt(0).performClick();
        Activity detail = follow(home);
        run("the drama detail", () -> ((RecyclerView) detail.findViewById(R.id.drama_recycler)).getAdapter() != null);
        show(detail, "detail");
        detail.findViewById(R.id.play_btn).performClick();
        Activity player = follow(detail);
        // This id is taken from com.cat.catjap.R, not the app's own R; the player counts as ready
        // once that view is GONE.
        View loading = player.findViewById(com.cat.catjap.R.id.loading_layout);
        run("the player to be ready", () -> loading.getVisibility() == View.GONE);
        show(player, "player");
        // onKeyDown is called directly instead of dispatching the key, and the menu it opens is
        // read back as the latest PopupWindow the shadow application recorded.
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow menu = shadowOf(player.getApplication()).getLatestPopupWindow();
        idle(500);
        // The popup has no activity window, so the root view of its content is captured instead.
        show(menu.getContentView().getRootView(), "player-menu");
        menu.dismiss();

        int more = 0;
        // Linear search for the first row of the more type; the loop has no bound, so the adapter
        // must contain such a row.
        while (sections.getAdapter().getItemViewType(more) != DramaAdapter.VIEW_TYPE_MORE) {
            more++;
        }
        // The row may lie off screen; scrolling and a short idle let it be laid out, so
        // findViewHolderForAdapterPosition returns a holder.
        sections.scrollToPosition(more);
        idle(100);
        sections.findViewHolderForAdapterPosition(more).itemView.performClick();
        Activity moreList = follow(home);
        run("the more list", () -> ((RecyclerView) moreList.findViewById(R.id.rv)).getChildCount() > 0);
        show(moreList, "more");

        ((RecyclerView) home.findViewById(R.id.tYouTube)).getChildAt(1).performClick();
        Activity filter = follow(home);
        run("the filter results", () -> ((RecyclerView) filter.findViewById(R.id.recyclerView6)).getChildCount() > 0);
        show(filter, "filter");

        // Each header opens its own screen from home; no condition is awaited, only half a second
        // of idle, and the capture is named after the opened activity's class.
        for (int header : new int[]{R.id.history, R.id.favorite, R.id.search, R.id.contact}) {
            home.findViewById(header).performClick();
            Activity opened = follow(home);
            idle(500);
            show(opened, opened.getClass().getSimpleName());
        }

        home.findViewById(R.id.floatfullscreen).performClick();
        Activity live = follow(home);
        run("the channel bar", () -> live.findViewById(R.id.live_channel_bar).getVisibility() == View.VISIBLE);
        idle(2000);
        show(live, "live");
        // DPAD_CENTER on the live screen opens the channel list as a Dialog, which
        // ShadowDialog.getLatestDialog returns.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle(1500);
        Dialog channels = ShadowDialog.getLatestDialog();
        show(channels.getWindow().getDecorView(), "live-channels");
        channels.dismiss();
        // MENU opens another dialog, and getLatestDialog now returns it rather than the dismissed
        // channel list.
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog catchUp = ShadowDialog.getLatestDialog();
        RecyclerView programmes = catchUp.findViewById(R.id.channel_dialog_contents);
        // More than one row is awaited because the second programme row is clicked next.
        run("the catch-up programmes", () -> programmes.getChildCount() > 1);
        show(catchUp.getWindow().getDecorView(), "catch-up");
        programmes.getChildAt(1).performClick();
        Activity playBack = follow(live);
        idle(2000);
        show(playBack, "playback");
    }

    /**
     * A BindException means the port is taken, which is treated as a server from an earlier run
     * still listening; any other IOException ends the walk.
     */
    private static void startServer() throws IOException {
        try {
            StandInServer.start(CONFIGURED_PORT, new File("stubs/server/data"));
        } catch (BindException e) {
            System.out.println("stand-in server already running on port " + CONFIGURED_PORT);
        }
    }

    /** Lets the app run for that long: the main looper's clock advances with background work. */
    private static void idle(long millis) throws InterruptedException {
        // Steps in 50 ms slices with a 5 ms real sleep after each: idle(500) is 10 slices, and
        // background threads get about 50 ms of real time to post their results.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void run(String what, Callable<Boolean> until) throws Exception {
        // At most 600 polls, each followed by 50 ms of looper time, so up to 30 s of app time.
        for (int i = 0; i < 600 && !until.call(); i++) {
            idle(50);
        }
        // Checked once more after the loop, so a condition that comes true during the last idle
        // still passes.
        if (!until.call()) {
            throw new AssertionError("the app did not show " + what);
        }
    }

    /** Waits for the activity to start the next screen and creates it as the Android host would. */
    private static Activity follow(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then removes
        // it, so the next follow from the same activity sees the next start.
        run("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The intent is passed on, so the new activity gets the extras its caller put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity, String name) throws IOException {
        show(activity.getWindow().getDecorView(), name);
    }

    private void show(View root, String name) throws IOException {
        screen++;
        System.out.println("== screen " + screen + ": " + name);
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("   " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Drawn at the root's laid-out size; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A third capture named home becomes 03-home.png.
        File file = new File(dir, String.format("%02d-%s.png", screen, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }
}
