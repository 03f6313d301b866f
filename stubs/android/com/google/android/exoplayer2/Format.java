// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.Format.
package com.google.android.exoplayer2;

import java.util.Objects;

/**
 * One track of a track group, as read from the playlist: name, mime type, codecs and language.
 */
public final class Format {

    /** The rendition's NAME, or null. */
    public final String id;
    /** e.g. "audio/ac3", "audio/mp4a-latm", "text/vtt"; null when the codecs are not known. */
    public final String sampleMimeType;
    /** The CODECS string the mime type came from, or null when the playlist names none. */
    public final String codecs;
    /** The LANGUAGE attribute, e.g. "en". */
    public final String language;

    public Format(String id, String sampleMimeType, String codecs, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.language = language;
    }

    /** Equal when all four fields are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Format)) {
            return false;
        }
        Format other = (Format) o;
        return Objects.equals(id, other.id) && Objects.equals(sampleMimeType, other.sampleMimeType)
                && Objects.equals(codecs, other.codecs) && Objects.equals(language, other.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, sampleMimeType, codecs, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + codecs + ", " + language + ")";
    }
}
