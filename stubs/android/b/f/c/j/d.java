// Stand-in for the obfuscated HTTP helper library's response (b.f.c.j.d, not served by any
// registry).
package b.f.c.j;

/**
 * The outcome of a request as handed to a callback.
 */
public class d<T> {
    private final T body;

    public d(T body) {
        this.body = body;
    }

    /** The response body (null when the call failed before a response arrived). */
    public T a() {
        return body;
    }
}
