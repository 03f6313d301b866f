/*
 * Posts a form with a shared OkHttp client and hands the result back on the main thread: network
 * failures and non-2xx replies reach onError, and 2xx replies reach onSuccess with the body text.
 */
package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous form POST; the callback runs on the main thread.
 */
public class HttpRequest {

    /**
     * One static client serves every instance, so all posts share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both methods are optional, so a fire-and-forget caller implements none.
     */
    public interface Callback {
        default void onSuccess(String body) {
        }

        default void onError(String msg) {
        }
    }

    public void post(String url, HashMap<String, String> form, final Callback cb) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(() -> cb.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                // The body is read on the network thread, which also closes it, and only the
                // finished values cross to the main thread.
                final String text = response.body().string();
                mainHandler.post(() -> {
                    if (ok) {
                        cb.onSuccess(text);
                    } else {
                        // A non-2xx reply passes its body text, not the status code, as the error
                        // message.
                        cb.onError(text);
                    }
                });
            }
        });
    }
}
