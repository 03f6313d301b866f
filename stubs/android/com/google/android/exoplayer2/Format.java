// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.Format.
package com.google.android.exoplayer2;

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

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + codecs + ", " + language + ")";
    }
}
