// Stand-in for the obfuscated HTTP helper library's entry point (package b.f.c, not served by any
// registry), written over OkHttp. Keeps what MyApplication.initNetwork configures.
package b.f.c;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * The process-wide HTTP helper: the client, the retry count and the common headers used by every
 * request made through {@link #n(String)}.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private Application application;
    private OkHttpClient client;
    private int retryCount;
    private final b.f.c.j.a_2 commonHeaders = new b.f.c.j.a_2();

    /** The singleton. */
    public static a_2 j() {
        return INSTANCE;
    }

    /** Records the application. */
    public a_2 m(Application application) {
        this.application = application;
        return this;
    }

    /** Sets the client every request runs on. */
    public a_2 o(OkHttpClient client) {
        this.client = client;
        return this;
    }

    /** Sets the default number of retries after a failed call. */
    public a_2 p(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** Adds headers sent with every request. */
    public a_2 a(b.f.c.j.a_2 headers) {
        commonHeaders.putAll(headers);
        return this;
    }

    /** A GET request for the url. */
    public static b.f.c.k.c.d n(String url) {
        return new b.f.c.k.c.d(url);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public b.f.c.j.a_2 getCommonHeaders() {
        return commonHeaders;
    }
}
