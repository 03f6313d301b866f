package com.lanvelor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvelor.R;
import com.lanvelor.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T5ShotTest {
    @Test
    public void shots() throws Exception {
        TestSupport.pointAtServer();
        Intent intent = new Intent().putExtra("title", "Everything").putExtra("operationTagId", 200);
        Activity more = Robolectric.buildActivity(MoreVodActivity.class, intent).setup().get();
        RecyclerView rv = more.findViewById(R.id.rv);
        TestSupport.waitUntil("more", () -> rv.getChildCount() > 0);
        rv.getChildAt(0).requestFocus();
        idle();
        show(more, "more");
        Activity filter = Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("cpid", 129)).setup().get();
        RecyclerView grid = filter.findViewById(R.id.recyclerView6);
        TestSupport.waitUntil("filter", () -> grid.getChildCount() > 0);
        idle();
        show(filter, "filter");
        ((RecyclerView) filter.findViewById(R.id.recyclerView2)).getChildAt(2).performClick();
        idle();
        TestSupport.waitUntil("filter2", () -> grid.getChildCount() > 0);
        idle();
        show(filter, "filter2");
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " " + TestSupport.visibleTexts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("/tmp/t5shots").mkdirs();
        try (OutputStream out = new FileOutputStream("/tmp/t5shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
