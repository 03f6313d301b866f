// Plain stand-in for the TVP2p1 P2P engine ("tvbus2" sources) of com.zalmemex.engine (a native library
// not served by any registry). No P2P and no network: it records the stream it is running.
package com.zalmemex.engine;

public class TVP2p1 {
    private static final TVP2p1 INSTANCE = new TVP2p1();
    private String runningUrl;

    public static TVP2p1 getInstance() {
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
