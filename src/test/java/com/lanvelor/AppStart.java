package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanvelor.activity.MainActivity;
import com.lanvelor.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the stand-in server on its configured port, then the app from its
 * launcher activity, following its own flow. Each screen's visible texts are printed and a PNG is
 * written to target/screens/. Not part of the test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int CONFIGURED_PORT = 18086;
    private int screen;

    @Test
    public void start() throws Exception {
        startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, "start");
        Activity home = follow(main);
        TestSupport.waitUntil("the first tab's sections",
                () -> ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.content_recycler))
                        .getChildCount() > 0);
        show(home, "home");
    }

    private static void startServer() throws IOException {
        try {
            StandInServer.start(CONFIGURED_PORT, new File("stubs/server/data"));
        } catch (BindException e) {
            System.out.println("stand-in server already running on port " + CONFIGURED_PORT);
        }
    }

    /** Waits for the activity to start the next screen and creates it as the Android host would. */
    private static Activity follow(Activity from) throws Exception {
        TestSupport.waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity, String name) throws IOException {
        screen++;
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + screen + ": " + activity.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("   " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", screen, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }
}
