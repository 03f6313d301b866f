/*
 * Both public methods return a fresh set built from the current default locale, so a caller can
 * change its set without affecting others.
 */
package com.lanvelor.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Preferred track languages: the device language as its 2-letter and ISO-3 codes, e.g. "en" and
 * "eng", as tracks may carry either.
 */
public class LanguageUtil {

    public static Set<String> getSubtitleLanguages() {
        return deviceLanguages();
    }

    public static Set<String> getAudioLanguages() {
        return deviceLanguages();
    }

    private static Set<String> deviceLanguages() {
        Locale locale = Locale.getDefault();
        Set<String> languages = new HashSet<>();
        languages.add(locale.getLanguage());
        // The set holds two codes, e.g. "fr" and "fra", in no fixed order.
        languages.add(locale.getISO3Language());
        return languages;
    }
}
