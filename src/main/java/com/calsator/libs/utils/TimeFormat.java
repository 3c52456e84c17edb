package com.calsator.libs.utils;

import java.util.Locale;

public class TimeFormat {

    /**
     * A duration in seconds as mm:ss, e.g. 65 as "01:05"; minutes go past 59 for longer videos.
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
