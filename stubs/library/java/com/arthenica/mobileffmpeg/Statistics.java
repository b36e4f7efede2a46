// Stand-in for mobile-ffmpeg 4.4 (com.arthenica:mobile-ffmpeg-full-gpl), for this build: commands run
// Debian's ffmpeg program (/usr/bin/ffmpeg) with the same arguments; statistics come from its progress output.
package com.arthenica.mobileffmpeg;

/** One progress report of a running command. */
public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /** The output time written so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
