package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Test media for the music screens: tones made with Debian's ffmpeg, known to the media shadows. */
final class MusicTestMedia {

    private MusicTestMedia() {
    }

    /** An MP3 tone of the given length, registered with the MediaPlayer and retriever shadows. */
    static File tone(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        File out = new File(dir, name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-q:a", "9", out.getAbsolutePath());
        register(out);
        return out;
    }

    /** Robolectric's MediaPlayer and retriever read no files: they are told each file's duration. */
    static void register(File file) throws Exception {
        register(file, probeSeconds(file));
    }

    /** For a file that is not there yet (a download): its duration is given. */
    static void register(File file, double seconds) {
        int ms = (int) Math.round(seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static double probeSeconds(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath()).trim());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** Lays the activity's views out on a 480x800 screen and runs what is due on the main looper. */
    static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads posts back to it). */
    static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            layout(activity);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
