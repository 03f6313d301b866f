/*
 * Stand-in for the app's backend server (VOD API, DNS-over-HTTPS lookup, feedback report, live
 * channels/EPG, catch-up and media streams): the data it answers from, read from catalog.json, and
 * the lookups, filters and JSON shapes built over it.
 */
package com.lanvelor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The catalog: dramas, tags, home sections per cpId, filter groups, live categories, channels and
 * their EPG templates. Read once; every answer is computed from it and the request.
 */
final class Catalog {
    final String feedbackKey;
    final String catchupKey;
    final JsonObject media;
    private final JsonObject root;
    private final int relatedLimit;
    private final List<JsonObject> dramas = new ArrayList<>();
    private final Map<Integer, JsonObject> dramasById = new HashMap<>();
    private final Map<Integer, JsonObject> tagsById = new HashMap<>();
    private final Map<Integer, JsonObject> homesByCpId = new HashMap<>();
    private final Map<Integer, String> genreNames = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> featuresByMcode = new HashMap<>();
    private final Map<String, JsonObject> channelsById = new LinkedHashMap<>();

    private Catalog(JsonObject root) {
        this.root = root;
        feedbackKey = root.get("feedbackKey").getAsString();
        catchupKey = root.get("catchupKey").getAsString();
        relatedLimit = root.get("relatedLimit").getAsInt();
        media = root.getAsJsonObject("media");
        for (JsonElement e : root.getAsJsonArray("dramas")) {
            JsonObject d = e.getAsJsonObject();
            dramas.add(d);
            dramasById.put(d.get("id").getAsInt(), d);
        }
        for (JsonElement e : root.getAsJsonArray("tags")) {
            tagsById.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("homes")) {
            homesByCpId.put(e.getAsJsonObject().get("cpId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("genres")) {
            genreNames.put(e.getAsJsonObject().get("mcode").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : root.getAsJsonArray("features")) {
            featuresByMcode.put(e.getAsJsonObject().get("mcode").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement cate : root.getAsJsonArray("live")) {
            for (JsonElement ch : cate.getAsJsonObject().getAsJsonArray("channels")) {
                channelsById.put(ch.getAsJsonObject().get("id").getAsString(), ch.getAsJsonObject());
            }
        }
    }

    static Catalog load(File dataDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalog.json").toPath()),
                StandardCharsets.UTF_8)) {
            return new Catalog(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ VOD

    /** The drama record with this id, or null. */
    JsonObject drama(int contentId) {
        return dramasById.get(contentId);
    }

    static int intOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static String strOf(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Episode counts per season; a movie is one season of one video. */
    static List<Integer> seasons(JsonObject d) {
        List<Integer> counts = new ArrayList<>();
        if (d.has("seasons")) {
            for (JsonElement e : d.getAsJsonArray("seasons")) {
                counts.add(e.getAsInt());
            }
        } else {
            counts.add(1);
        }
        return counts;
    }

    static boolean hasVideo(JsonObject d, int season, int episode) {
        List<Integer> counts = seasons(d);
        return season >= 1 && season <= counts.size() && episode >= 1 && episode <= counts.get(season - 1);
    }

    private static String image(String host, String name) {
        return name.isEmpty() ? "" : "http://" + host + "/posters/" + name + ".png";
    }

    /** The JSON-array string [{"locale":"en","str":..},{"locale":"zh","str":..}] of the drama's titles. */
    static String albumTitle(JsonObject d) {
        JsonArray titles = new JsonArray();
        for (String locale : new String[]{"en", "zh"}) {
            if (d.has(locale)) {
                JsonObject t = new JsonObject();
                t.addProperty("locale", locale);
                t.addProperty("str", d.get(locale).getAsString());
                titles.add(t);
            }
        }
        return titles.toString();
    }

    /** NewDramaInfo of a drama record. */
    JsonObject dramaInfo(JsonObject d, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("contentId", d.get("id").getAsInt());
        o.addProperty("albumTitle", albumTitle(d));
        o.addProperty("name", strOf(d, "name"));
        o.addProperty("rating", strOf(d, "rating"));
        o.addProperty("posterpath", image(host, strOf(d, "poster")));
        o.addProperty("fanartpath", image(host, strOf(d, "fanart")));
        o.addProperty("resolution", intOf(d, "resolution"));
        o.addProperty("msub", intOf(d, "msub"));
        o.addProperty("mtrack", intOf(d, "mtrack"));
        o.addProperty("dolby", intOf(d, "dolby"));
        o.addProperty("type", intOf(d, "type"));
        return o;
    }

    private JsonArray dramaInfos(List<JsonObject> list, String host) {
        JsonArray a = new JsonArray();
        for (JsonObject d : list) {
            a.add(dramaInfo(d, host));
        }
        return a;
    }

    private List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            list.add(dramasById.get(id.getAsInt()));
        }
        return list;
    }

    private static Set<Integer> intSet(JsonObject d, String key) {
        Set<Integer> set = new HashSet<>();
        if (d.has(key)) {
            for (JsonElement e : d.getAsJsonArray(key)) {
                set.add(e.getAsInt());
            }
        }
        return set;
    }

    /** Dramas carrying any of these operation tags, in catalog order. */
    List<JsonObject> withTags(Set<Integer> tagIds) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dramas) {
            if (!Collections.disjoint(intSet(d, "tags"), tagIds)) {
                list.add(d);
            }
        }
        return list;
    }

    /** HomeVodBean of a cpId, or null when the catalog has no home for it. */
    JsonObject home(int cpId, String host) {
        JsonObject h = homesByCpId.get(cpId);
        if (h == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("firstDramas", dramaInfos(byIds(h.getAsJsonArray("first")), host));
        o.add("lastDramas", dramaInfos(byIds(h.getAsJsonArray("last")), host));
        JsonArray cates = new JsonArray();
        for (JsonElement g : h.getAsJsonArray("cates")) {
            JsonObject cate = new JsonObject();
            cate.addProperty("name", genreNames.get(g.getAsInt()));
            cates.add(cate);
        }
        o.add("filterInfos", cates);
        JsonArray sections = new JsonArray();
        for (JsonElement e : h.getAsJsonArray("sections")) {
            int tagId = e.getAsJsonObject().get("tag").getAsInt();
            int size = e.getAsJsonObject().get("size").getAsInt();
            JsonObject tag = tagsById.get(tagId);
            List<JsonObject> tagged = withTags(Collections.singleton(tagId));
            JsonObject s = new JsonObject();
            s.addProperty("operationTagTitle", strOf(tag, "title"));
            s.addProperty("operationTagName", strOf(tag, "name"));
            s.addProperty("operationTagId", tagId);
            s.add("dramas", dramaInfos(tagged.subList(0, Math.min(size, tagged.size())), host));
            sections.add(s);
        }
        o.add("filterDramas", sections);
        return o;
    }

    /** LoadMoreVodBean: page pageNo (1-based) of pageSize out of the matches. */
    JsonObject page(List<JsonObject> matches, int pageNo, int pageSize, String host) {
        if (pageNo < 1 || pageSize < 1) {
            throw new IllegalArgumentException("pageNo and pageSize must be positive");
        }
        long from = (long) (pageNo - 1) * pageSize;
        int start = (int) Math.min(from, matches.size());
        int end = (int) Math.min(from + pageSize, matches.size());
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", from + pageSize < matches.size());
        o.addProperty("itemCount", matches.size());
        o.add("items", dramaInfos(matches.subList(start, end), host));
        return o;
    }

    /** Dramas matching the filter codes; "-1" (or no value) matches any. */
    List<JsonObject> query(String premiered, String genres, String features) {
        JsonObject feature = null;
        if (!isAny(features)) {
            feature = featuresByMcode.get(Integer.parseInt(features));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dramas) {
            if (!isAny(premiered) && !strOf(d, "premiered").startsWith(Integer.parseInt(premiered) + "-")) {
                continue;
            }
            if (!isAny(genres) && !intSet(d, "genres").contains(Integer.parseInt(genres))) {
                continue;
            }
            if (!isAny(features) && (feature == null || !feature.has("field")
                    || intOf(d, feature.get("field").getAsString()) != feature.get("value").getAsInt())) {
                continue;
            }
            list.add(d);
        }
        return list;
    }

    private static boolean isAny(String code) {
        return code == null || code.equals("-1");
    }

    /** Dramas whose name or one of whose album titles (en, zh) contains the keyword, ignoring case. */
    List<JsonObject> search(String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dramas) {
            String names = strOf(d, "name") + "\n" + strOf(d, "en") + "\n" + strOf(d, "zh");
            if (names.toLowerCase(Locale.ROOT).contains(k)) {
                list.add(d);
            }
        }
        return list;
    }

    /** List<FilterDataBean>: premiered, region, genres, features (the last ends with its sentinel). */
    JsonArray filterGroups() {
        JsonArray groups = new JsonArray();
        for (String key : new String[]{"premiered", "regions", "genres", "features"}) {
            JsonArray items = new JsonArray();
            for (JsonElement e : root.getAsJsonArray(key)) {
                JsonObject item = new JsonObject();
                item.add("mcode", e.getAsJsonObject().get("mcode"));
                item.add("name", e.getAsJsonObject().get("name"));
                items.add(item);
            }
            JsonObject group = new JsonObject();
            group.add("dramaData", items);
            groups.add(group);
        }
        return groups;
    }

    /** DramaDetailBean of a drama record. */
    JsonObject detail(JsonObject d, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("albumTitle", albumTitle(d));
        o.addProperty("name", strOf(d, "name"));
        o.addProperty("backgroundImg", image(host, strOf(d, "bg")));
        o.addProperty("posterpath", image(host, strOf(d, "poster")));
        o.addProperty("fanartpath", image(host, strOf(d, "fanart")));
        o.addProperty("plot", strOf(d, "plot"));
        o.addProperty("premiered", strOf(d, "premiered"));
        o.addProperty("duration", (long) intOf(d, "duration"));
        o.addProperty("dolby", intOf(d, "dolby"));
        o.addProperty("director", strOf(d, "director"));
        StringBuilder codes = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        for (JsonElement g : d.getAsJsonArray("genres")) {
            codes.append(codes.length() == 0 ? "" : ",").append(g.getAsInt());
            labels.append(labels.length() == 0 ? "" : " / ").append(genreNames.get(g.getAsInt()));
        }
        o.addProperty("genres", codes.toString());
        o.addProperty("labels", labels.toString());
        JsonElement actors = d.get("actors");
        o.addProperty("actors", actors.isJsonPrimitive() ? actors.getAsString() : actors.toString());
        o.addProperty("rating", strOf(d, "rating"));
        o.add("dramaVos", dramaInfos(related(d), host));
        JsonArray videos = new JsonArray();
        List<Integer> counts = seasons(d);
        String thumbs = intOf(d, "thumbs") != 0
                ? image(host, strOf(d, "poster").isEmpty() ? strOf(d, "fanart") : strOf(d, "poster")) : "";
        for (int s = 1; s <= counts.size(); s++) {
            for (int e = 1; e <= counts.get(s - 1); e++) {
                JsonObject v = new JsonObject();
                // Episodes after "released" have no URL yet.
                v.addProperty("p2purl", d.has("released") && e > intOf(d, "released") ? ""
                        : "http://" + host + "/media/" + d.get("id").getAsInt() + "/" + s + "/" + e + "/index.m3u8");
                v.addProperty("season", s);
                v.addProperty("episode", e);
                v.addProperty("type", intOf(d, "type"));
                v.addProperty("thumbs", thumbs);
                videos.add(v);
            }
        }
        o.add("videoInfos", videos);
        return o;
    }

    /** Other dramas sharing a genre, most shared genres first, then catalog order; at most relatedLimit. */
    private List<JsonObject> related(JsonObject d) {
        final Set<Integer> genres = intSet(d, "genres");
        List<JsonObject> list = new ArrayList<>();
        final Map<JsonObject, Integer> shared = new HashMap<>();
        for (JsonObject other : dramas) {
            if (other == d) {
                continue;
            }
            Set<Integer> common = intSet(other, "genres");
            common.retainAll(genres);
            if (!common.isEmpty()) {
                list.add(other);
                shared.put(other, common.size());
            }
        }
        // List.sort is stable, so equal counts keep catalog order.
        list.sort((a, b) -> shared.get(b) - shared.get(a));
        return list.subList(0, Math.min(relatedLimit, list.size()));
    }

    // ------------------------------------------------------------------ live

    JsonObject channel(String id) {
        return channelsById.get(id);
    }

    /** The channel's source kinds: "http", "http!" (broken), "tvbus", "tvbusN". */
    static List<String> sources(JsonObject channel) {
        List<String> kinds = new ArrayList<>();
        for (JsonElement e : channel.getAsJsonArray("src")) {
            kinds.add(e.getAsString());
        }
        return kinds;
    }

    /** List<CateChannelResp>: the categories with their channels. */
    JsonArray channelList(String host) {
        JsonArray cates = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("live")) {
            JsonObject cate = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", cate.get("id").getAsInt());
            c.addProperty("classify", strOf(cate, "classify"));
            c.addProperty("classify_cn", strOf(cate, "classify_cn"));
            JsonArray channels = new JsonArray();
            for (JsonElement ch : cate.getAsJsonArray("channels")) {
                JsonObject data = ch.getAsJsonObject();
                String id = data.get("id").getAsString();
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("dname", strOf(data, "dname"));
                o.addProperty("alias", strOf(data, "alias"));
                o.addProperty("epgurl", "http://" + host + "/playback/");
                o.addProperty("ico", image(host, strOf(data, "ico")));
                o.addProperty("type", strOf(data, "type"));
                o.addProperty("classifyId", cate.get("id").getAsInt());
                o.addProperty("pbid", intOf(data, "pbid"));
                JsonArray urls = new JsonArray();
                List<String> kinds = sources(data);
                for (int i = 0; i < kinds.size(); i++) {
                    String kind = kinds.get(i);
                    JsonObject url = new JsonObject();
                    if (kind.startsWith("http")) {
                        url.addProperty("path", "http://" + host + "/live/stream/" + id + "/index.m3u8?src=" + i);
                    } else {
                        url.addProperty("path", kind + "://" + host + "/" + id);
                    }
                    urls.add(url);
                }
                o.add("url", urls);
                channels.add(o);
            }
            c.add("channels", channels);
            cates.add(c);
        }
        return cates;
    }

    /** One programme of a channel's EPG, with its end (the next programme's start). */
    static final class Programme {
        final String title;
        final long start;
        long end;

        Programme(String title, long start) {
            this.title = title;
            this.start = start;
        }
    }

    /** The channel's programmes on that day: the template picked by the day number, in the server's zone. */
    List<Programme> programmes(JsonObject channel, LocalDate day) {
        List<Programme> list = new ArrayList<>();
        JsonArray templates = channel.getAsJsonArray("epg");
        if (templates.size() == 0) {
            return list;
        }
        String name = templates.get((int) Math.floorMod(day.toEpochDay(), (long) templates.size())).getAsString();
        ZoneId zone = ZoneId.systemDefault();
        for (JsonElement e : root.getAsJsonObject("epgTemplates").getAsJsonArray(name)) {
            JsonArray entry = e.getAsJsonArray();
            long start = day.atTime(LocalTime.parse(entry.get(0).getAsString())).atZone(zone).toInstant().toEpochMilli();
            list.add(new Programme(entry.get(1).getAsString(), start));
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).end = i + 1 < list.size() ? list.get(i + 1).start
                    : day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        }
        return list;
    }

    /** List<EpgItem> of the channel on that day. */
    JsonArray epg(JsonObject channel, LocalDate day) {
        JsonArray items = new JsonArray();
        for (Programme p : programmes(channel, day)) {
            JsonObject o = new JsonObject();
            o.addProperty("title", p.title);
            o.addProperty("alias", strOf(channel, "alias"));
            o.addProperty("startTime", p.start);
            items.add(o);
        }
        return items;
    }

    /** The programme running at time t (epoch ms), or null when the channel has none then. */
    Programme programmeAt(JsonObject channel, long t) {
        LocalDate day = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
        for (LocalDate d : new LocalDate[]{day, day.minusDays(1)}) {
            List<Programme> list = programmes(channel, d);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).start <= t && t < list.get(i).end) {
                    return list.get(i);
                }
            }
        }
        return null;
    }
}
