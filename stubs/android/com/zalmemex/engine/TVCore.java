// Plain stand-in for the TVCore P2P engine ("tvbus1" sources) of com.zalmemex.engine (a native library
// not served by any registry). No P2P and no network: it records the stream it is running.
package com.zalmemex.engine;

public class TVCore {
    private static final TVCore INSTANCE = new TVCore();
    private String runningUrl;

    public static TVCore getInstance() {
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
