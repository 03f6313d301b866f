/*
 * Every overload ends in the five-argument loadImage, which sets the placeholder and the tag,
 * checks the URL and enqueues one request on a shared OkHttp client; both outcomes go through
 * show, which posts to the main thread and applies the result only if the tag still matches.
 */
package com.lanvelor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image URL into an ImageView off the main thread. The view shows the placeholder at once;
 * the view's tag holds the URL it wants, so a recycled view does not get an older image.
 */
public class ImageLoader {

    private static final OkHttpClient client = new OkHttpClient();

    public static void loadImage(Context context, ImageView view, String url) {
        loadImage(context, view, url, 0, 0);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholderRes) {
        loadImage(context, view, url, placeholderRes, placeholderRes);
    }

    public static void loadImage(Context context, final ImageView view, final String url, int placeholderRes, final int errorRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        // HttpUrl.parse returns null for text that is not an http or https URL, so such text never
        // reaches the client.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // A null or empty URL keeps the placeholder, while a malformed one shows the error
            // image at once.
            if (url != null && !url.isEmpty()) {
                view.setImageResource(errorRes);
            }
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(view, url, null, errorRes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read even for a failed status; a failed status or bytes that are not
                // an image leave bitmap null, which shows the error image.
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                show(view, url, bitmap, errorRes);
            }
        });
    }

    private static void show(final ImageView view, final String url, final Bitmap bitmap, final int errorRes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // If loadImage ran again on this view with another URL in the meantime, the tag no
            // longer matches and this result is dropped; two loads of the same URL both pass.
            if (!url.equals(view.getTag())) {
                return;
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            } else {
                view.setImageResource(errorRes);
            }
        });
    }
}
