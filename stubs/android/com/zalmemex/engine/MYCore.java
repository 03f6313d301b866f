// Plain stand-in for the MYCore P2P engine ("tvbus5" sources) of com.zalmemex.engine (a native library
// not served by any registry). No P2P and no network: it records the stream it is running.
package com.zalmemex.engine;

public class MYCore {
    private static final MYCore INSTANCE = new MYCore();
    private String runningUrl;

    public static MYCore getInstance() {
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
