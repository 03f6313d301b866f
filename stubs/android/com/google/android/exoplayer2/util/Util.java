// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.util.Util.
package com.google.android.exoplayer2.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

/**
 * Helpers used by the app.
 */
public final class Util {

    private Util() {}

    /**
     * The content type from the extension: .mpd is DASH, .m3u8 is HLS, .ism (also .ism/Manifest)
     * is Smooth Streaming, anything else TYPE_OTHER. A non-empty overrideExtension is used
     * instead of the URI's path.
     */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = TextUtils.isEmpty(overrideExtension) ? uri.getPath() : "." + overrideExtension;
        name = name == null ? "" : name.toLowerCase();
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.contains(".ism/")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
