package com.lanvelor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.lanvelor.TestSupport;
import com.lanvelor.model.LoadMoreVodBean;
import com.lanvelor.model.NewDramaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailShotTest {
    @Test
    public void shots() throws Exception {
        String host = TestSupport.pointAtServer();
        LoadMoreVodBean all;
        try (InputStreamReader r = new InputStreamReader(new URL("http://" + host
                + "/video/api/queryDramaList?premiered=-1&genres=-1&features=-1&pageNo=1&pageSize=200").openStream(), StandardCharsets.UTF_8)) {
            all = new Gson().fromJson(r, LoadMoreVodBean.class);
        }
        for (int id : new int[]{1002, 1001, 1003, 1004}) {
            NewDramaInfo info = null;
            for (NewDramaInfo i : all.getItems()) if (i.getContentId() == id) info = i;
            Intent intent = new Intent().putExtra("dramaInfo", info).putExtra("contentId", "" + id);
            intent.setClassName("com.cat.catjap", NewFilmDetailActivity.class.getName());
            NewFilmDetailActivity a = Robolectric.buildActivity(NewFilmDetailActivity.class, intent).setup().get();
            View root = a.getWindow().getDecorView();
            TestSupport.waitUntil("detail", () -> a.findViewById(com.lanvelor.R.id.drama_recycler) != null
                    && ((androidx.recyclerview.widget.RecyclerView) a.findViewById(com.lanvelor.R.id.drama_recycler)).getChildCount() > 0);
            for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
            System.out.println("== " + id + " " + TestSupport.visibleTexts(root));
            System.out.println("focus " + root.findFocus());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("/tmp/t6shots").mkdirs();
            try (OutputStream out = new FileOutputStream("/tmp/t6shots/" + id + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
