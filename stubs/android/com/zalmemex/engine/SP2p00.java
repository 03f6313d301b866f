// Plain stand-in for the SP2p00 P2P engine ("tvbus3" sources) of com.zalmemex.engine (a native library
// not served by any registry). No P2P and no network: it records the stream it is running.
package com.zalmemex.engine;

public class SP2p00 {
    private static final SP2p00 INSTANCE = new SP2p00();
    private String runningUrl;

    public static SP2p00 getInstance() {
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
