// Stand-in for the obfuscated HTTP helper library's in-memory cookie store (b.f.c.f.b.b_2, not
// served by any registry).
package b.f.c.f.b;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory for the life of the process.
 */
public class b_2 {
    private final List<Cookie> cookies = new ArrayList<>();

    /** Stores the cookies a response set, replacing ones of the same name, domain and path. */
    public synchronized void save(List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            for (int i = cookies.size() - 1; i >= 0; i--) {
                Cookie old = cookies.get(i);
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    cookies.remove(i);
                }
            }
            cookies.add(cookie);
        }
    }

    /** The unexpired cookies that match the url; expired ones are dropped. */
    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> matching = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = cookies.size() - 1; i >= 0; i--) {
            Cookie cookie = cookies.get(i);
            if (cookie.expiresAt() < now) {
                cookies.remove(i);
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
