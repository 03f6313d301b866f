// Plain stand-in for the ForceTV P2P client (com.forcetech.android.ForceTV, not served by any
// registry). No P2P: a channel is played straight from its server over HTTP, and the flow figure
// is measured by fetching that channel's playlist.
package com.forcetech.android;

import com.lanvelor.model.ForceTVChannelInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The client is process-wide: d() starts it, c() starts a channel, b() reports the channel's
 * download flow and the static e() stops the channel.
 */
public class ForceTV {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(2, TimeUnit.SECONDS)
            .build();
    private static volatile boolean started;
    private static volatile String server;
    private static volatile String channelId;

    public ForceTV() {
    }

    /** Starts the client. */
    public void d() {
        started = true;
    }

    /** Starts the channel on the server ("host:port") and returns its http play URL. */
    public String c(String server, String channelId) {
        ForceTV.server = server;
        ForceTV.channelId = channelId;
        return playUrl(server, channelId);
    }

    /**
     * The download flow of the started channel in kbps, measured by fetching its playlist; null
     * when the client is not started, the channel is not the started one, or the fetch fails.
     */
    public ForceTVChannelInfo b(String channelId) {
        String host = server;
        if (!started || host == null || !channelId.equals(ForceTV.channelId)) {
            return null;
        }
        Request request = new Request.Builder().url(playUrl(host, channelId)).build();
        long start = System.nanoTime();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            long bytes = body.bytes().length;
            long ms = Math.max(1, (System.nanoTime() - start) / 1000000);
            ForceTVChannelInfo info = new ForceTVChannelInfo();
            info.setDownload_flowkbps(String.valueOf(bytes * 8 / ms));
            return info;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stops the started channel; the client stays started. */
    public static void e() {
        server = null;
        channelId = null;
    }

    private static String playUrl(String server, String channelId) {
        return "http://" + server + "/p2p/" + channelId + "/index.m3u8";
    }
}
