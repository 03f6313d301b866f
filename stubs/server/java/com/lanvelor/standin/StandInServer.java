/*
 * Stand-in for the app's backend server (VOD API, DNS-over-HTTPS lookup, feedback report, live
 * channels/EPG, catch-up and media streams): a loopback HTTP server answering from
 * stubs/server/data (catalog.json and posters/).
 *
 * Run (from /work/main): mvn -o -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.lanvelor.standin.StandInServer -Dexec.args="18086 stubs/server/data"
 */
package com.lanvelor.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Bodies are the JSON of the app's response types; an error is a non-200
 * status with a plain-text message. Image, stream and catch-up URLs are built from the request's
 * Host header, so they work on whatever port the server runs.
 */
public final class StandInServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String M3U8 = "application/vnd.apple.mpegurl";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Catalog catalog;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Decrypted feedback reports, in arrival order. */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /** Play count per contentId. */
    private final Map<Integer, Integer> playCounts = new ConcurrentHashMap<>();

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.catalog = Catalog.load(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port) with the data of dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback reports received so far, as decrypted JSON strings. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Play counts per contentId, as incremented by incrPlayCount. */
    public Map<Integer, Integer> playCounts() {
        return new HashMap<>(playCounts);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StandInServer s = start(port, dir);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.port() + "/ with data " + dir.getAbsolutePath());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ plumbing

    /** A non-200 answer with a message. */
    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String s) {
        return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply m3u8(String s) {
        return new Reply(200, M3U8, s.getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(JsonElement e) {
        return new Reply(200, JSON, gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (HttpError e) {
            reply = new Reply(e.status, TEXT, e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, TEXT, ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = new Reply(500, TEXT, ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses a URL-encoded query or form body. */
    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String param(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        if (v == null) {
            throw new HttpError(400, "missing parameter " + name);
        }
        return v;
    }

    private static int intParam(Map<String, String> q, String name) throws HttpError {
        return Integer.parseInt(param(q, name).trim());
    }

    private Reply route(HttpExchange ex) throws IOException, HttpError {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port();
        }
        if (path.equals("/")) {
            return text("ok");
        } else if (path.equals("/dns")) {
            return dns(param(q, "name"));
        } else if (path.equals("/report")) {
            return report(ex);
        } else if (path.startsWith("/video/api/")) {
            return vod(path.substring("/video/api/".length()), q, host);
        } else if (path.equals("/live/api/getChannelList")) {
            return json(catalog.channelList(host));
        } else if (path.equals("/live/api/getEpg")) {
            return epg(q);
        } else if (path.startsWith("/media/")) {
            return media(path.substring("/media/".length()));
        } else if (path.startsWith("/live/stream/")) {
            return live(path.substring("/live/stream/".length()), q.get("src"));
        } else if (path.startsWith("/p2p/")) {
            return live(path.substring("/p2p/".length()), null);
        } else if (path.startsWith("/playback/")) {
            return playback(path.substring("/playback/".length()));
        } else if (path.startsWith("/posters/")) {
            return poster(path.substring("/posters/".length()));
        }
        throw new HttpError(404, "no such path: " + path);
    }

    // ------------------------------------------------------------------ endpoints

    /** {"Answer":[{"data":"<ip>[:port]"}]}: the name resolved (IPv4 first), its port kept. */
    private Reply dns(String name) throws HttpError {
        int colon = name.lastIndexOf(':');
        String hostName = colon < 0 ? name : name.substring(0, colon);
        String port = colon < 0 ? "" : name.substring(colon);
        InetAddress[] all;
        try {
            all = InetAddress.getAllByName(hostName);
        } catch (UnknownHostException e) {
            throw new HttpError(404, "cannot resolve " + hostName);
        }
        InetAddress pick = all[0];
        for (InetAddress a : all) {
            if (a instanceof Inet4Address) {
                pick = a;
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("data", pick.getHostAddress() + port);
        JsonArray answers = new JsonArray();
        answers.add(answer);
        JsonObject o = new JsonObject();
        o.add("Answer", answers);
        return json(o);
    }

    /** POST form field JSONObject: decrypted with the feedback key and kept; 400 when it does not decrypt. */
    private Reply report(HttpExchange ex) throws IOException, HttpError {
        if (!"POST".equals(ex.getRequestMethod())) {
            throw new HttpError(405, "report takes POST");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        String value = param(form(new String(body.toByteArray(), StandardCharsets.UTF_8)), "JSONObject");
        String json;
        try {
            json = Hls.decryptReport(value, catalog.feedbackKey);
        } catch (GeneralSecurityException | IllegalArgumentException | JsonParseException e) {
            throw new HttpError(400, "report does not decrypt: " + e.getMessage());
        }
        reports.add(json);
        return text("ok");
    }

    private JsonObject dramaParam(Map<String, String> q) throws HttpError {
        int id = intParam(q, "contentId");
        JsonObject d = catalog.drama(id);
        if (d == null) {
            throw new HttpError(404, "no drama with contentId " + id);
        }
        return d;
    }

    private Reply vod(String name, Map<String, String> q, String host) throws HttpError {
        switch (name) {
            case "getFilterDetail": {
                int cpId = intParam(q, "cpId");
                JsonObject home = catalog.home(cpId, host);
                if (home == null) {
                    throw new HttpError(404, "no home page for cpId " + cpId);
                }
                return json(home);
            }
            case "getDramaList": {
                Set<Integer> tags = new HashSet<>();
                for (String id : param(q, "operationTagIds").split(",")) {
                    if (!id.trim().isEmpty()) {
                        tags.add(Integer.parseInt(id.trim()));
                    }
                }
                return json(catalog.page(catalog.withTags(tags), intParam(q, "pageNo"), intParam(q, "pageSize"), host));
            }
            case "queryDramaList":
                return json(catalog.page(catalog.query(param(q, "premiered"), param(q, "genres"), param(q, "features")),
                        intParam(q, "pageNo"), intParam(q, "pageSize"), host));
            case "searchDramaList":
                return json(catalog.page(catalog.search(param(q, "keyword")),
                        intParam(q, "pageNo"), intParam(q, "pageSize"), host));
            case "getDramaData":
                return json(catalog.filterGroups());
            case "getDramaDetail":
                return json(catalog.detail(dramaParam(q), host));
            case "incrPlayCount": {
                int id = dramaParam(q).get("id").getAsInt();
                return text(String.valueOf(playCounts.merge(id, 1, Integer::sum)));
            }
            default:
                throw new HttpError(404, "no such API: video/api/" + name);
        }
    }

    /** List<EpgItem> of channelId on date (yyyyMMdd). */
    private Reply epg(Map<String, String> q) throws HttpError {
        String id = param(q, "channelId");
        JsonObject channel = catalog.channel(id);
        if (channel == null) {
            throw new HttpError(404, "no channel " + id);
        }
        LocalDate day;
        try {
            day = LocalDate.parse(param(q, "date"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "date must be yyyyMMdd: " + q.get("date"));
        }
        return json(catalog.epg(channel, day));
    }

    private int segmentSec() {
        return catalog.media.get("segment").getAsInt();
    }

    /** <contentId>/<season>/<episode>/<file>: master, media playlists and their segments. */
    private Reply media(String rest) throws HttpError {
        String[] parts = rest.split("/");
        JsonObject d = null;
        int season = 0;
        int episode = 0;
        if (parts.length == 4) {
            try {
                d = catalog.drama(Integer.parseInt(parts[0]));
                season = Integer.parseInt(parts[1]);
                episode = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                d = null;
            }
        }
        if (d == null || !Catalog.hasVideo(d, season, episode)) {
            throw new HttpError(404, "no such video: /media/" + rest);
        }
        String file = parts[3];
        long durationMs = Catalog.intOf(d, "duration") * 1000L;
        if (file.equals("index.m3u8")) {
            return m3u8(Hls.master(catalog.media, d));
        } else if (file.equals("video.m3u8")) {
            return m3u8(Hls.media(durationMs, segmentSec(), 0, "seg", "ts", true));
        } else if (file.endsWith(".ts")) {
            return new Reply(200, "video/mp2t", Hls.tsPacket());
        } else if (file.endsWith(".vtt")) {
            return new Reply(200, "text/vtt", "WEBVTT\n\n".getBytes(StandardCharsets.UTF_8));
        }
        for (Hls.Rendition r : Hls.renditions(catalog.media, d)) {
            if (r.uri.equals(file)) {
                String base = file.substring(0, file.length() - ".m3u8".length()) + "_seg";
                return m3u8(Hls.media(durationMs, segmentSec(), 0, base, r.type.equals("SUBTITLES") ? "vtt" : "ts", true));
            }
        }
        throw new HttpError(404, "no such media file: " + file);
    }

    /** <channelId>/index.m3u8 (live window) or <channelId>/seg<n>.ts; src picks a source of the channel. */
    private Reply live(String rest, String src) throws HttpError {
        String[] parts = rest.split("/");
        JsonObject channel = parts.length == 2 ? catalog.channel(parts[0]) : null;
        if (channel == null) {
            throw new HttpError(404, "no such channel stream: " + rest);
        }
        if (parts[1].endsWith(".ts")) {
            return new Reply(200, "video/mp2t", Hls.tsPacket());
        }
        if (!parts[1].equals("index.m3u8")) {
            throw new HttpError(404, "no such stream file: " + parts[1]);
        }
        if (src != null) {
            int i = Integer.parseInt(src);
            List<String> kinds = Catalog.sources(channel);
            if (i < 0 || i >= kinds.size() || !kinds.get(i).startsWith("http")) {
                throw new HttpError(404, "channel " + parts[0] + " has no http source " + i);
            }
            if (kinds.get(i).endsWith("!")) {
                throw new HttpError(404, "source " + i + " of channel " + parts[0] + " is broken");
            }
        }
        return m3u8(Hls.live(System.currentTimeMillis(), segmentSec(), catalog.media.get("liveWindow").getAsInt()));
    }

    /**
     * <token>: the PlayInfo's channel programme from its startTime to the programme's end;
     * <channelId>/<startTime>/seg<n>.ts: a segment of it.
     */
    private Reply playback(String rest) throws HttpError {
        if (rest.indexOf('/') >= 0) {
            String[] parts = rest.split("/");
            if (parts.length == 3 && catalog.channel(parts[0]) != null && parts[2].endsWith(".ts")) {
                return new Reply(200, "video/mp2t", Hls.tsPacket());
            }
            throw new HttpError(404, "no such playback segment: " + rest);
        }
        JsonObject info;
        try {
            info = Hls.playInfo(rest, catalog.catchupKey);
        } catch (GeneralSecurityException | IllegalArgumentException | IllegalStateException | JsonParseException e) {
            throw new HttpError(400, "bad playback token: " + e.getMessage());
        }
        if (!info.has("channelId") || !info.has("startTime")) {
            throw new HttpError(400, "playback token lacks channelId or startTime");
        }
        String id = info.get("channelId").getAsString();
        long start = info.get("startTime").getAsLong();
        JsonObject channel = catalog.channel(id);
        if (channel == null) {
            throw new HttpError(404, "no channel " + id);
        }
        if (Catalog.intOf(channel, "pbid") <= 0) {
            throw new HttpError(404, "channel " + id + " has no catch-up");
        }
        Catalog.Programme p = catalog.programmeAt(channel, start);
        if (p == null) {
            throw new HttpError(404, "no programme on channel " + id + " at " + start);
        }
        return m3u8(Hls.media(p.end - start, segmentSec(), 0, "/playback/" + id + "/" + start + "/seg", "ts", true));
    }

    private Reply poster(String name) throws IOException, HttpError {
        File f = new File(new File(dataDir, "posters"), name);
        if (!name.matches("[A-Za-z0-9_-]+\\.png") || !f.isFile()) {
            throw new HttpError(404, "no such poster: " + name);
        }
        return new Reply(200, "image/png", Files.readAllBytes(f.toPath()));
    }
}
