// Plain stand-in for the XYCore P2P engine ("tvbus4" sources) of com.zalmemex.engine (a native library
// not served by any registry). No P2P and no network: it records the stream it is running.
package com.zalmemex.engine;

public class XYCore {
    private static final XYCore INSTANCE = new XYCore();
    private String runningUrl;

    public static XYCore getInstance() {
        return INSTANCE;
    }

    /** Starts the stream, replacing the one running. */
    public synchronized void start(String url) {
        runningUrl = url;
    }

    /** Stops the running stream. */
    public synchronized void stop() {
        runningUrl = null;
    }
}
