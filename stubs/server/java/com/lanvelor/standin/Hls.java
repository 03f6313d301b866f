/*
 * Stand-in for the app's backend server (VOD API, DNS-over-HTTPS lookup, feedback report, live
 * channels/EPG, catch-up and media streams): the HLS playlists it serves and the AES/Base64
 * decoding of the feedback report and the catch-up token.
 */
package com.lanvelor.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * HLS text and the server side of the two encrypted payloads.
 */
final class Hls {
    private Hls() {
    }

    /** One #EXT-X-MEDIA entry: AUDIO or SUBTITLES, language, name, codec (audio only) and URI. */
    static final class Rendition {
        final String type, language, name, codec, uri;

        Rendition(String type, String language, String name, String codec, String uri) {
            this.type = type;
            this.language = language;
            this.name = name;
            this.codec = codec;
            this.uri = uri;
        }
    }

    private static List<String> strings(JsonObject media, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : media.getAsJsonArray(key)) {
            list.add(e.getAsString());
        }
        return list;
    }

    /**
     * The drama's renditions: audio in one language (two with mtrack), plus one AC-3 audio on Dolby
     * dramas; subtitles in one language (three with msub). Languages come from the catalog's media.
     */
    static List<Rendition> renditions(JsonObject media, JsonObject drama) {
        JsonObject names = media.getAsJsonObject("names");
        List<Rendition> list = new ArrayList<>();
        for (String lang : strings(media, Catalog.intOf(drama, "mtrack") != 0 ? "audioMulti" : "audio")) {
            list.add(new Rendition("AUDIO", lang, names.get(lang).getAsString(), "mp4a.40.2", "audio_" + lang + ".m3u8"));
        }
        if (Catalog.intOf(drama, "dolby") != 0) {
            for (String lang : strings(media, "audioDolby")) {
                list.add(new Rendition("AUDIO", lang, names.get(lang).getAsString() + " Dolby", "ac-3",
                        "audio_" + lang + "_ac3.m3u8"));
            }
        }
        for (String lang : strings(media, Catalog.intOf(drama, "msub") != 0 ? "subtitlesMulti" : "subtitles")) {
            list.add(new Rendition("SUBTITLES", lang, names.get(lang).getAsString(), null, "sub_" + lang + ".m3u8"));
        }
        return list;
    }

    /** Master playlist: the renditions as #EXT-X-MEDIA, then one #EXT-X-STREAM-INF for video.m3u8. */
    static String master(JsonObject media, JsonObject drama) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
        boolean hd = Catalog.intOf(drama, "resolution") == 1080;
        Set<String> codecs = new LinkedHashSet<>();
        codecs.add(hd ? "avc1.640028" : "avc1.64001f");
        Set<String> firstOfType = new LinkedHashSet<>();
        for (Rendition r : renditions(media, drama)) {
            boolean first = firstOfType.add(r.type);
            sb.append("#EXT-X-MEDIA:TYPE=").append(r.type)
                    .append(",GROUP-ID=\"").append(r.type.equals("AUDIO") ? "aud" : "subs")
                    .append("\",LANGUAGE=\"").append(r.language)
                    .append("\",NAME=\"").append(r.name).append('"');
            if (r.codec != null) {
                sb.append(",CODECS=\"").append(r.codec).append('"');
                codecs.add(r.codec);
            }
            sb.append(",DEFAULT=").append(first ? "YES" : "NO")
                    .append(",AUTOSELECT=YES,URI=\"").append(r.uri).append("\"\n");
        }
        sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(hd ? 6000000 : 3000000)
                .append(",RESOLUTION=").append(hd ? "1920x1080" : "1280x720")
                .append(",CODECS=\"").append(String.join(",", codecs))
                .append("\",AUDIO=\"aud\",SUBTITLES=\"subs\"\nvideo.m3u8\n");
        return sb.toString();
    }

    /**
     * Media playlist of durationMs cut into segments of segmentSec (the last one shorter), numbered
     * from firstSeq as uriPrefix + n + "." + ext; ended (VOD, #EXT-X-ENDLIST) or live.
     */
    static String media(long durationMs, int segmentSec, long firstSeq, String uriPrefix, String ext, boolean ended) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        sb.append("#EXT-X-TARGETDURATION:").append(segmentSec).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(firstSeq).append('\n');
        if (ended) {
            sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        long segmentMs = segmentSec * 1000L;
        long n = firstSeq;
        for (long left = durationMs; left > 0; left -= segmentMs, n++) {
            sb.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n", Math.min(left, segmentMs) / 1000.0));
            sb.append(uriPrefix).append(n).append('.').append(ext).append('\n');
        }
        if (ended) {
            sb.append("#EXT-X-ENDLIST\n");
        }
        return sb.toString();
    }

    /** Live window of the last `window` segments up to now (no #EXT-X-ENDLIST). */
    static String live(long nowMs, int segmentSec, int window) {
        long seq = nowMs / (segmentSec * 1000L) - window + 1;
        return media(window * segmentSec * 1000L, segmentSec, seq, "seg", "ts", false);
    }

    /** One MPEG-TS packet (sync byte, null PID, padding): the body of every .ts segment. */
    static byte[] tsPacket() {
        byte[] packet = new byte[188];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x1F;
        packet[2] = (byte) 0xFF;
        packet[3] = 0x10;
        return packet;
    }

    /** AES/ECB/PKCS5Padding decryption with the key's 16 bytes. */
    static String decrypt(byte[] cipherText, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * The report's form value: Base64 (line breaks allowed; a '+' that arrived as a space is put
     * back) of the AES cipher text of a JSON object. Returns the JSON, or throws when it does not
     * decrypt to one.
     */
    static String decryptReport(String value, String key) throws GeneralSecurityException {
        byte[] cipherText = Base64.getMimeDecoder().decode(value.replace(' ', '+'));
        String json = decrypt(cipherText, key);
        if (!JsonParser.parseString(json).isJsonObject()) {
            throw new IllegalArgumentException("report is not a JSON object");
        }
        return json;
    }

    /**
     * The catch-up token from the raw URL path: percent-decoded, whitespace (Android's line
     * wrapping) dropped, URL-safe Base64 (padding optional) of the standard Base64 of the AES cipher
     * text of the PlayInfo JSON. Returns the PlayInfo object.
     */
    static JsonObject playInfo(String rawToken, String key) throws GeneralSecurityException {
        String token;
        try {
            token = URLDecoder.decode(rawToken.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        byte[] outer = Base64.getUrlDecoder().decode(token.replaceAll("\\s", ""));
        byte[] cipherText = Base64.getMimeDecoder().decode(new String(outer, StandardCharsets.US_ASCII));
        return JsonParser.parseString(decrypt(cipherText, key)).getAsJsonObject();
    }
}
