// Stand-in for the obfuscated HTTP helper library's string callback (b.f.c.d.d, not served by
// any registry).
package b.f.c.d;

/**
 * Receives a request's outcome on the main thread, the body read as a string.
 */
public abstract class d {

    /** Called for a non-2xx status or a failed call. Does nothing by default. */
    public void b(b.f.c.j.d<String> response) {
    }

    /** Called for a 2xx status. */
    public abstract void c(b.f.c.j.d<String> response);
}
