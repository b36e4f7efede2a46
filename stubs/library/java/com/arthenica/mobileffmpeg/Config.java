// Stand-in for mobile-ffmpeg 4.4 (com.arthenica:mobile-ffmpeg-full-gpl), for this build: commands run
// Debian's ffmpeg program (/usr/bin/ffmpeg) with the same arguments; statistics come from its progress output.
package com.arthenica.mobileffmpeg;

/** Global settings of the FFmpeg runs. */
public class Config {

    private static volatile StatisticsCallback statisticsCallback;

    private Config() {
    }

    /** Sets the callback that gets each progress report of the commands run after it (null: none). */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
