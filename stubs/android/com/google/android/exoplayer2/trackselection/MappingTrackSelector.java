// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.trackselection.MappingTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Maps the tracks of the prepared media to the player's renderers, then selects one track per
 * renderer.
 */
public abstract class MappingTrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** The mapping of the media now prepared, or null when there is none. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the player with what it runs when the selection must be made again. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /**
     * Called by the player when the tracks become known (rendererTrackGroups by renderer index)
     * and again after an invalidation; null groups clear the mapping.
     */
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        if (rendererTrackGroups == null) {
            currentMappedTrackInfo = null;
            return new TrackSelectionArray();
        }
        // ExoPlayer builds this mapping itself from the renderers' capabilities and the media's
        // groups; here the caller hands in the per-renderer split.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        return select(currentMappedTrackInfo);
    }

    /** Selects the track of each renderer. */
    protected abstract TrackSelectionArray select(MappedTrackInfo mappedTrackInfo);

    /** Asks the player to select again, e.g. after the parameters changed. */
    protected final void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /**
     * The track groups each renderer can play, by renderer index.
     */
    public static final class MappedTrackInfo {

        private static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** Every track of that type names codecs that no renderer decodes. */
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        private static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 2;

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackTypes.length;
        }

        /** A C.TRACK_TYPE_* constant. */
        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        /**
         * The best support among the tracks of that type: none, unsupported, or playable. A track
         * is unsupported when it names codecs that map to no mime type; a track whose codecs the
         * playlist does not name is taken as playable.
         */
        public int getTypeSupport(int trackType) {
            int support = RENDERER_SUPPORT_NO_TRACKS;
            for (int i = 0; i < rendererTrackTypes.length; i++) {
                if (rendererTrackTypes[i] != trackType) {
                    continue;
                }
                TrackGroupArray groups = rendererTrackGroups[i];
                for (int g = 0; g < groups.length; g++) {
                    for (int t = 0; t < groups.get(g).length; t++) {
                        Format format = groups.get(g).getFormat(t);
                        // Support is judged from the format alone here; ExoPlayer asks each
                        // renderer's capabilities about every format.
                        boolean playable = format.codecs == null || format.sampleMimeType != null;
                        support = Math.max(support, playable ? RENDERER_SUPPORT_PLAYABLE_TRACKS : RENDERER_SUPPORT_UNSUPPORTED_TRACKS);
                    }
                }
            }
            return support;
        }
    }
}
