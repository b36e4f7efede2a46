// Host stand-in helper: reads a media file's duration and tags with Debian's ffprobe, for the
// MediaStore and store server stand-ins (MediaMetadataRetriever reads no files under Robolectric).
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class MediaProbe {

    private static final Map<String, Map<String, String>> cache = new ConcurrentHashMap<>();

    private MediaProbe() {
    }

    /** Duration in milliseconds, or null when ffprobe finds none. */
    static Long durationMs(File file) {
        String seconds = probe(file).get("duration");
        try {
            return seconds == null ? null : Math.round(Double.parseDouble(seconds) * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A format tag such as "artist" or "album", or null. */
    static String tag(File file, String name) {
        return probe(file).get("TAG:" + name);
    }

    private static Map<String, String> probe(File file) {
        String key = file.getAbsolutePath() + ":" + file.lastModified() + ":" + file.length();
        return cache.computeIfAbsent(key, k -> run(file));
    }

    private static Map<String, String> run(File file) {
        Map<String, String> values = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:format_tags=artist,album,title", "-of", "default=noprint_wrappers=1",
                    file.getAbsolutePath()).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !"N/A".equals(line.substring(eq + 1))) {
                        values.put(line.substring(0, eq), line.substring(eq + 1));
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
