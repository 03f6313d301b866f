// Stand-in for the obfuscated HTTP helper library's GET request (b.f.c.k.c.d, not served by any
// registry), run on OkHttp.
package b.f.c.k.c;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import b.f.c.a_2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A GET of one url with the helper's client and common headers. A call that fails with an
 * IOException is retried up to the retry count; the outcome is delivered on the main thread.
 */
public class d {
    private final String url;
    private Object tag;
    private int retryCount;

    public d(String url) {
        this.url = url;
        this.retryCount = a_2.j().getRetryCount();
    }

    /** Tags the call. */
    public d w(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Retries for this request, instead of the helper's default. */
    public d v(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Runs the request in the background; the callback hears the outcome on the main thread. */
    public void f(final b.f.c.d.d callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> header : a_2.j().getCommonHeaders().getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        a_2.j().getClient().newCall(builder.build()).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retries < retryCount) {
                    retries++;
                    call.clone().enqueue(this);
                } else {
                    deliver(false, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? null : responseBody.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                deliver(response.isSuccessful(), body);
            }

            private void deliver(final boolean ok, String body) {
                final b.f.c.j.d<String> result = new b.f.c.j.d<>(body);
                mainHandler.post(() -> {
                    if (ok) {
                        callback.c(result);
                    } else {
                        callback.b(result);
                    }
                });
            }
        });
    }
}
