// Stand-in for the obfuscated HTTP helper library's cookie jar (b.f.c.f.a_2, not served by any
// registry): an okhttp3.CookieJar over its cookie store.
package b.f.c.f;

import java.util.List;

import b.f.c.f.b.b_2;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Saves response cookies to the store and sends the matching ones with each request.
 */
public class a_2 implements CookieJar {
    private final b_2 store;

    public a_2(b_2 store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.save(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.load(url);
    }
}
