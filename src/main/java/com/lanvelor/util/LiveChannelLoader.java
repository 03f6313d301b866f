/*
 * Two static entry points over ApiClient: load fills the shared live-channel caches once and then
 * runs a callback, and loadEpg fetches one channel's programmes for one day and always answers
 * through the EpgCallback. No state is kept here; the caches live on MyApplication.
 */
package com.lanvelor.util;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.CateChannelResp;
import com.lanvelor.model.EpgItem;
import com.lanvelor.model.LiveChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.focus.EpgCallback;
import app.focus.ResponseCallback;

/**
 * Loads the live channel list into MyApplication's caches (once) and a channel's EPG for a day,
 * both from the server. Used by the channel dialog, the catch-up bar and the live screen.
 */
public class LiveChannelLoader {

    /**
     * The constructor is private, so only the static methods are used.
     */
    private LiveChannelLoader() {
    }

    /**
     * Fills MyApplication.liveCateList (the CateChannelResp items themselves), liveChannelsByCate
     * (keyed by category id) and liveChannelList (each channel id once), then runs onLoaded on the
     * main thread. When the categories are already there, onLoaded runs at once. onLoaded also
     * runs after a failed request, with the caches left empty.
     */
    public static void load(Runnable onLoaded) {
        // Only liveCateList decides whether the cache is filled, so an empty category list from
        // the server or a failed first request makes the next call ask again; two calls made
        // before the first reply both send a request.
        if (!MyApplication.liveCateList.isEmpty()) {
            onLoaded.run();
            return;
        }
        ApiClient.request("live/api/getChannelList", null, new ResponseCallback<List<CateChannelResp>>() {
            @Override
            public void onSuccess(List<CateChannelResp> data) {
                // All three caches are cleared before refilling, so a repeated load never keeps
                // entries from an earlier reply.
                MyApplication.liveCateList.clear();
                MyApplication.liveChannelsByCate.clear();
                MyApplication.liveChannelList.clear();
                Set<String> channelIds = new HashSet<>();
                for (CateChannelResp cate : data) {
                    // A category with null channels still appears in liveCateList and maps to an
                    // empty list.
                    List<LiveChannelInfo> channels = cate.getChannels() == null
                            ? new ArrayList<LiveChannelInfo>() : cate.getChannels();
                    MyApplication.liveCateList.add(cate);
                    MyApplication.liveChannelsByCate.put(cate.getId(), channels);
                    for (LiveChannelInfo channel : channels) {
                        // HashSet.add returns false for an id already seen, so with categories A
                        // [1, 2] and B [2, 3] liveChannelList becomes [1, 2, 3] while both
                        // per-category lists keep channel 2.
                        if (channelIds.add(channel.getId())) {
                            MyApplication.liveChannelList.add(channel);
                        }
                    }
                }
                onLoaded.run();
            }

            @Override
            public void onError(String msg) {
                Logger.getInstance().info("live channel list failed: " + msg);
                onLoaded.run();
            }
        });
    }

    /**
     * Loads the programmes of channelId on the day yyyyMMdd. A failed request is reported as an
     * empty list.
     */
    public static void loadEpg(String channelId, String yyyyMMdd, EpgCallback cb) {
        HashMap<String, String> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("date", yyyyMMdd);
        ApiClient.request("live/api/getEpg", params, new ResponseCallback<List<EpgItem>>() {
            @Override
            public void onSuccess(List<EpgItem> data) {
                cb.onEpgLoaded(data);
            }

            @Override
            public void onError(String msg) {
                Logger.getInstance().info("epg failed: " + channelId + " " + yyyyMMdd + " " + msg);
                // The callback cannot tell a failed request from a day with no programmes.
                cb.onEpgLoaded(new ArrayList<EpgItem>());
            }
        });
    }
}
