// Stand-in for the obfuscated HTTP helper library's header bag (b.f.c.j.a_2, not served by any
// registry).
package b.f.c.j;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers by name, in the order they were put.
 */
public class a_2 {
    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Sets a header, replacing one of the same name. */
    public void l(String name, String value) {
        headers.put(name, value);
    }

    public void putAll(a_2 other) {
        headers.putAll(other.headers);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
