/*
 * Static date helpers that build a fresh SimpleDateFormat in the device locale on every call, so
 * no formatter instance is shared between calls.
 */
package com.lanvelor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // parse reads from the start of the text and ignores anything after a match, so
            // "12:30xyz" with pattern "HH:mm" still parses.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The day's name in the device language, e.g. "Monday".
     */
    public static String getWeekDay(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * "H:mm:ss", or "mm:ss" under an hour.
     */
    public static String formatDuration(long seconds) {
        // 3725 seconds give h 1, m 2, s 5 and "1:02:05"; 125 seconds give h 0 and "02:05".
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
