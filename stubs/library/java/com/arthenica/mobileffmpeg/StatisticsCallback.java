// Stand-in for mobile-ffmpeg 4.4 (com.arthenica:mobile-ffmpeg-full-gpl), for this build: commands run
// Debian's ffmpeg program (/usr/bin/ffmpeg) with the same arguments; statistics come from its progress output.
package com.arthenica.mobileffmpeg;

/** Gets the progress reports of a running command. */
public interface StatisticsCallback {
    void apply(Statistics newStatistics);
}
