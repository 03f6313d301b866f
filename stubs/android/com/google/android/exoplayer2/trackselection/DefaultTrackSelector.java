// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.trackselection.DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Selects per renderer: the override set for its track groups if any; otherwise for text the
 * first group in the preferred text language (none without one), and for the other renderers
 * their first group. Changing the parameters makes the player select again.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private Parameters parameters = new Parameters(null, new HashMap<>());

    /**
     * The factory is ignored, unlike ExoPlayer's selector, which uses it to build adaptive
     * selections; this one picks single tracks.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        parameters = parametersBuilder.build();
        invalidate();
    }

    @Override
    protected TrackSelectionArray select(MappedTrackInfo info) {
        Format[] selections = new Format[info.getRendererCount()];
        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = info.getTrackGroups(i);
            SelectionOverride override = parameters.getSelectionOverride(i, groups);
            if (override != null) {
                if (override.groupIndex < groups.length && override.tracks.length > 0) {
                    TrackGroup group = groups.get(override.groupIndex);
                    // Only the first listed track is used, whereas ExoPlayer's selector adapts
                    // among all of an override's tracks when there are several.
                    selections[i] = override.tracks[0] < group.length ? group.getFormat(override.tracks[0]) : null;
                }
            } else if (info.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                for (int g = 0; g < groups.length && !TextUtils.isEmpty(parameters.preferredTextLanguage); g++) {
                    // Exact match against the group's first format only, whereas ExoPlayer also
                    // matches normalised and partial language tags.
                    if (parameters.preferredTextLanguage.equals(groups.get(g).getFormat(0).language)) {
                        selections[i] = groups.get(g).getFormat(0);
                        break;
                    }
                }
            } else if (groups.length > 0) {
                // Takes the first format of the first group, whereas ExoPlayer's selector weighs
                // format support, language and bitrate.
                selections[i] = groups.get(0).getFormat(0);
            }
        }
        return new TrackSelectionArray(selections);
    }

    /**
     * Choose group groupIndex of a renderer's track groups, and in it the given tracks.
     */
    public static final class SelectionOverride {

        public final int groupIndex;
        final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            // Kept in the order passed; ExoPlayer copies and sorts the tracks, so there the lowest
            // index comes first.
            this.tracks = tracks;
        }
    }

    /**
     * Selection settings. Overrides are kept per renderer and per track group array, so they apply
     * while those tracks, or equal ones (the next episode's), are prepared.
     */
    public static final class Parameters {

        /** Subtitle language to select when no override is set; null or empty selects none. */
        public final String preferredTextLanguage;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides;

        private Parameters(String preferredTextLanguage, Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides) {
            this.preferredTextLanguage = preferredTextLanguage;
            this.selectionOverrides = selectionOverrides;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }

        /** What setSelectionOverride stored for that renderer and those groups, or null. */
        public SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            return overrides == null ? null : overrides.get(groups);
        }
    }

    /**
     * Builds Parameters from a copy of existing ones; hand it to setParameters.
     */
    public static final class ParametersBuilder {

        private String preferredTextLanguage;
        private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();

        private ParametersBuilder(Parameters parameters) {
            preferredTextLanguage = parameters.preferredTextLanguage;
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : parameters.selectionOverrides.entrySet()) {
                selectionOverrides.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            overrides.put(groups, override);
            return this;
        }

        private Parameters build() {
            Map<Integer, Map<TrackGroupArray, SelectionOverride>> copy = new HashMap<>();
            for (Map.Entry<Integer, Map<TrackGroupArray, SelectionOverride>> entry : selectionOverrides.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return new Parameters(preferredTextLanguage, copy);
        }
    }
}
