// Plain stand-in for the native VOD/user client library behind com.lanvelor.jni.VideoApi (a JNI
// library not served by any registry). init probes the current host over HTTP; login is a
// sign-in stand-in that succeeds once init has reached a host.
package com.lanvelor.jni;

import com.lanvelor.model.UserResp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class VideoApi {
    /** Result code: no host answered. */
    private static final int NO_HOST = 101;
    private static final String VERSION = "1.0.0";

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private volatile boolean initialised;

    public VideoApi() {
    }

    /**
     * Returns 0 when HostConfig.currentHost answers a GET of "/" with any HTTP status within 3 s,
     * else 101 (no host). The host lists in hostJson and the app id are not needed by the probe.
     */
    public int init(String hostJson, String appId, boolean debug) {
        initialised = false;
        String host = HostConfig.currentHost;
        if (host == null) {
            return NO_HOST;
        }
        try {
            Request request = new Request.Builder().url("http://" + host + "/").build();
            client.newCall(request).execute().close();
            initialised = true;
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return NO_HOST;
        }
    }

    /** Signs in: ret_code 0 after a successful init, else 101. */
    public UserResp login() {
        UserResp resp = new UserResp();
        resp.setRet_code(initialised ? 0 : NO_HOST);
        return resp;
    }

    /** The library's version. */
    public String getVersion(int type) {
        return VERSION;
    }

    /** Signs out: a later login needs a new init. */
    public void logout() {
        initialised = false;
    }
}
