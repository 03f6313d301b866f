// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.SimpleExoPlayer. No media is
// decoded: the player loads the media's playlist and plays it on the clock.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * prepare fetches the media on a background thread; the result comes back on the player's looper
 * (BUFFERING, then the tracks and READY, or an error and IDLE). While READY with playWhenReady the
 * position follows SystemClock.uptimeMillis times the speed, and ENDED comes when it reaches the
 * duration. Positions may be read from any thread.
 */
public class SimpleExoPlayer implements Player {

    /** How far the buffer reaches past the position once the media is loaded. */
    private static final long BUFFER_AHEAD_MS = 5000;

    private final Handler handler;
    private final MappingTrackSelector trackSelector;
    private final int[] rendererTrackTypes;
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;

    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private float speed = 1f;
    private long durationMs = C.TIME_UNSET;
    /** The position at clockStartMs (uptime); it moves on from there while the clock runs. */
    private long positionMs;
    private long clockStartMs;
    /** Bumped by prepare, stop and release, so that an older load's result is dropped. */
    private int loadId;
    private boolean released;
    private TrackGroupArray trackGroups = new TrackGroupArray();
    private TrackGroupArray[] rendererTrackGroups;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.rendererTrackTypes = renderersFactory.getRendererTrackTypes();
        trackSelector.init(() -> handler.post(this::reselectTracks));
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    /**
     * Loads the media. resetPosition starts from 0 instead of the current (or sought) position;
     * resetState forgets the previous media's duration and tracks at once instead of when the
     * new ones are known.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int id = ++loadId;
        synchronized (this) {
            freezeClock();
            if (resetPosition) {
                positionMs = 0;
            }
            if (resetState) {
                durationMs = C.TIME_UNSET;
            }
        }
        if (resetState) {
            clearTracks();
        }
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            LoadedMedia media = null;
            ExoPlaybackException error = null;
            try {
                media = LoadedMedia.load(mediaSource);
            } catch (IOException e) {
                error = ExoPlaybackException.createForSource(e);
            } catch (RuntimeException e) {
                error = ExoPlaybackException.createForUnexpected(e);
            }
            final LoadedMedia loaded = media;
            final ExoPlaybackException failure = error;
            handler.post(() -> {
                if (id == loadId && !released) {
                    onLoaded(loaded, failure);
                }
            });
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        synchronized (this) {
            freezeClock();
            this.playWhenReady = playWhenReady;
        }
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // ExoPlayer's AnalyticsListener callbacks take an EventTime as their first argument; these
        // stub calls pass none.
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Moves to positionMs (also before or while loading). A position past the duration ends
     * playback; seeking back from ENDED makes the player READY again.
     */
    @Override
    public void seekTo(long positionMs) {
        // ExoPlayer reports a seek to its listeners through onPositionDiscontinuity; this stub
        // sends no seek event.
        synchronized (this) {
            freezeClock();
            this.positionMs = Math.max(0, positionMs);
        }
        if (playbackState == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        }
        scheduleEnd();
    }

    /** Speed changes take effect from the current position. */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        // ExoPlayer treats a null argument as normal speed and tells listeners through
        // onPlaybackParametersChanged; here null throws a NullPointerException and no listener is
        // told.
        synchronized (this) {
            freezeClock();
            speed = playbackParameters.speed;
        }
        scheduleEnd();
    }

    /** Same as stop(false). */
    public void stop() {
        stop(false);
    }

    /**
     * Cancels any load and goes IDLE. The position, duration and tracks are kept, unless reset
     * clears them (position 0).
     */
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        loadId++;
        if (reset) {
            synchronized (this) {
                freezeClock();
                positionMs = 0;
                durationMs = C.TIME_UNSET;
            }
            clearTracks();
        }
        setState(STATE_IDLE);
    }

    /** Cancels any load and timer; the player reports nothing afterwards. */
    public void release() {
        freezeClock();
        released = true;
        loadId++;
        handler.removeCallbacksAndMessages(null);
        trackSelector.init(null);
        playbackState = STATE_IDLE;
    }

    @Override
    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (isClockRunning()) {
            position += (long) ((SystemClock.uptimeMillis() - clockStartMs) * speed);
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** The position plus a few seconds (up to the duration) once the media is loaded. */
    public synchronized long getBufferedPosition() {
        long position = getCurrentPosition();
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return position;
        }
        // The buffer is not measured: ExoPlayer reports how far media has really been loaded,
        // while this stub adds a fixed 5000 ms, so getTotalBufferedDuration gives min(5000,
        // duration - position), e.g. 5000 at 10 s into a 60 s stream and 2000 at 58 s.
        long buffered = position + BUFFER_AHEAD_MS;
        return durationMs == C.TIME_UNSET ? buffered : Math.min(buffered, durationMs);
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    /** Without ads the content position is the position. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getContentBufferedPosition() {
        return getBufferedPosition();
    }

    public synchronized long getTotalBufferedDuration() {
        return getBufferedPosition() - getCurrentPosition();
    }

    private boolean isClockRunning() {
        return playbackState == STATE_READY && playWhenReady;
    }

    /** Stores the position reached so far, so the clock can be changed from here on. */
    private synchronized void freezeClock() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.uptimeMillis();
    }

    /** Schedules checkEnded for the moment the position reaches the duration. */
    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (!released && isClockRunning() && durationMs != C.TIME_UNSET) {
            long left = (long) Math.ceil((durationMs - getCurrentPosition()) / speed);
            handler.postDelayed(endCheck, Math.max(0, left));
        }
    }

    private void checkEnded() {
        if (isClockRunning() && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            scheduleEnd();
        }
    }

    private void setState(int state) {
        if (state == playbackState) {
            return;
        }
        synchronized (this) {
            freezeClock();
            playbackState = state;
        }
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void onLoaded(LoadedMedia media, ExoPlaybackException error) {
        if (error != null) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
            return;
        }
        synchronized (this) {
            freezeClock();
            durationMs = media.durationMs;
        }
        List<TrackGroup> all = new ArrayList<>();
        rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            List<TrackGroup> groups = media.groupsOfType(rendererTrackTypes[i]);
            rendererTrackGroups[i] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            all.addAll(groups);
        }
        trackGroups = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        notifyTracks(trackSelector.selectTracks(rendererTrackTypes, rendererTrackGroups));
        setState(STATE_READY);
    }

    /** Runs when the selector's parameters changed while tracks are known. */
    private void reselectTracks() {
        if (!released && rendererTrackGroups != null) {
            notifyTracks(trackSelector.selectTracks(rendererTrackTypes, rendererTrackGroups));
        }
    }

    private void clearTracks() {
        if (rendererTrackGroups != null) {
            rendererTrackGroups = null;
            trackGroups = new TrackGroupArray();
            notifyTracks(trackSelector.selectTracks(rendererTrackTypes, null));
        }
    }

    private void notifyTracks(TrackSelectionArray selections) {
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
        for (AnalyticsListener listener : analyticsListeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
    }

    /**
     * What a load found: the duration (C.TIME_UNSET for live or non-HLS media) and the track groups
     * by type. An HLS master playlist gives a video group (its variants) and one group per
     * EXT-X-MEDIA audio or subtitle rendition; its first variant's media playlist gives the
     * duration, the sum of #EXTINF when it has #EXT-X-ENDLIST.
     */
    private static final class LoadedMedia {

        private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

        long durationMs = C.TIME_UNSET;
        final Map<Integer, List<TrackGroup>> groups = new HashMap<>();

        List<TrackGroup> groupsOfType(int trackType) {
            List<TrackGroup> list = groups.get(trackType);
            return list == null ? new ArrayList<>() : list;
        }

        private void addGroup(int trackType, TrackGroup group) {
            List<TrackGroup> list = groups.get(trackType);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(trackType, list);
            }
            list.add(group);
        }

        static LoadedMedia load(MediaSource mediaSource) throws IOException {
            DataSource dataSource = mediaSource.dataSourceFactory.createDataSource();
            LoadedMedia media = new LoadedMedia();
            String url = mediaSource.uri.toString();
            String playlist = readPlaylist(dataSource, url);
            if (playlist == null) {
                return media;
            }
            if (playlist.contains("#EXT-X-STREAM-INF")) {
                String variantUri = media.readMaster(playlist);
                url = URI.create(url).resolve(variantUri).toString();
                playlist = readPlaylist(dataSource, url);
                if (playlist == null) {
                    throw new IOException("Not a media playlist: " + url);
                }
            }
            media.durationMs = readDuration(playlist);
            return media;
        }

        /** The body when it is an HLS playlist (starts with #EXTM3U), else null. */
        private static String readPlaylist(DataSource dataSource, String url) throws IOException {
            byte[] tag = "#EXTM3U".getBytes(Charset.forName("UTF-8"));
            try (InputStream in = dataSource.open(Uri.parse(url))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                boolean isPlaylist = false;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (!isPlaylist && out.size() >= tag.length) {
                        byte[] head = out.toByteArray();
                        for (int i = 0; i < tag.length; i++) {
                            if (head[i] != tag[i]) {
                                // Not a playlist: the rest (e.g. a media file) is not read.
                                return null;
                            }
                        }
                        isPlaylist = true;
                    }
                }
                return isPlaylist ? new String(out.toByteArray(), "UTF-8") : null;
            }
        }

        /** Reads the groups of a master playlist and returns its first variant's URI. */
        private String readMaster(String playlist) throws IOException {
            List<Map<String, String>> renditions = new ArrayList<>();
            List<Map<String, String>> variants = new ArrayList<>();
            List<String> variantUris = new ArrayList<>();
            Map<String, String> pendingVariant = null;
            for (String line : playlist.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-MEDIA:")) {
                    renditions.add(attributes(line));
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    pendingVariant = attributes(line);
                } else if (pendingVariant != null && !line.isEmpty() && !line.startsWith("#")) {
                    variants.add(pendingVariant);
                    variantUris.add(line);
                    pendingVariant = null;
                }
            }
            if (variants.isEmpty()) {
                throw new IOException("Master playlist without variants");
            }
            Format[] videoFormats = new Format[variants.size()];
            for (int i = 0; i < videoFormats.length; i++) {
                String codecs = codecOfType(variants.get(i).get("CODECS"), "video/");
                videoFormats[i] = new Format(null, mimeTypeOf(codecs), codecs, null);
            }
            addGroup(C.TRACK_TYPE_VIDEO, new TrackGroup(videoFormats));
            for (Map<String, String> rendition : renditions) {
                String type = rendition.get("TYPE");
                String codecs = rendition.get("CODECS");
                if ("AUDIO".equals(type)) {
                    if (codecs == null) {
                        Map<String, String> variant = variants.get(0);
                        for (Map<String, String> candidate : variants) {
                            if (candidate.get("AUDIO") != null && candidate.get("AUDIO").equals(rendition.get("GROUP-ID"))) {
                                variant = candidate;
                                break;
                            }
                        }
                        codecs = codecOfType(variant.get("CODECS"), "audio/");
                    }
                    addGroup(C.TRACK_TYPE_AUDIO, new TrackGroup(new Format(rendition.get("NAME"),
                            mimeTypeOf(codecs), codecs, rendition.get("LANGUAGE"))));
                } else if ("SUBTITLES".equals(type)) {
                    addGroup(C.TRACK_TYPE_TEXT, new TrackGroup(new Format(rendition.get("NAME"),
                            codecs == null ? "text/vtt" : mimeTypeOf(codecs), codecs, rendition.get("LANGUAGE"))));
                }
            }
            return variantUris.get(0);
        }

        /** Sum of #EXTINF in ms, or C.TIME_UNSET for a live playlist (no #EXT-X-ENDLIST). */
        private static long readDuration(String playlist) {
            double seconds = 0;
            boolean ended = false;
            for (String line : playlist.split("\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            return ended ? Math.round(seconds * 1000) : C.TIME_UNSET;
        }

        private static Map<String, String> attributes(String line) {
            Map<String, String> attributes = new HashMap<>();
            Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
            while (matcher.find()) {
                String value = matcher.group(2);
                if (value.startsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                attributes.put(matcher.group(1), value);
            }
            return attributes;
        }

        /**
         * The first codec of a CODECS list whose mime type has that prefix; a codec with no known
         * mime type counts as video. Null when the list is null or has none.
         */
        private static String codecOfType(String codecsList, String mimePrefix) {
            if (codecsList == null) {
                return null;
            }
            for (String codec : codecsList.split(",")) {
                codec = codec.trim();
                String mimeType = mimeTypeOf(codec);
                if (mimeType != null ? mimeType.startsWith(mimePrefix) : "video/".equals(mimePrefix)) {
                    return codec;
                }
            }
            return null;
        }

        /** The mime type of an RFC 6381 codec string, or null when the stand-in does not know it. */
        private static String mimeTypeOf(String codec) {
            if (codec == null) {
                return null;
            }
            String name = codec.trim().toLowerCase();
            if (name.startsWith("avc1") || name.startsWith("avc3")) {
                return "video/avc";
            } else if (name.startsWith("hvc1") || name.startsWith("hev1")) {
                return "video/hevc";
            } else if (name.startsWith("mp4a")) {
                return "audio/mp4a-latm";
            } else if (name.startsWith("ac-3")) {
                return "audio/ac3";
            } else if (name.startsWith("ec-3")) {
                return "audio/eac3";
            } else if (name.startsWith("wvtt")) {
                return "text/vtt";
            }
            return null;
        }
    }
}
