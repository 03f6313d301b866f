// Plain stand-in for an unidentified library's initialiser (b.e.a.a.a.a_2, not served by any
// registry). The call site tells nothing of what the library does, so this only records the
// context it was initialised with and does nothing else.
package b.e.a.a.a;

import android.content.Context;

public class a_2 {
    private static Context context;

    /** Initialises the library: records the application context. */
    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
