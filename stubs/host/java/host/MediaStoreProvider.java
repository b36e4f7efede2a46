// Stand-in for Android's MediaStore provider (authority "media"), a host service Robolectric lacks:
// answers the app's image, audio, video and file queries (projection, simple selection, sort
// order, single-item Uris, opening and deleting an item) from the files in the emulated external
// storage. The start and the tests call register().
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String[] IMAGE_COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "size",
            "date_added", "date_modified", "datetaken", "bucket_id", "bucket_display_name"};
    private static final String[] VIDEO_COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "size",
            "date_added", "date_modified", "datetaken", "bucket_id", "bucket_display_name", "duration"};
    private static final String[] AUDIO_COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "size",
            "date_added", "date_modified", "duration", "artist", "album", "is_music"};
    private static final String[] FILE_COLUMNS = {"_id", "_data", "_display_name", "title", "mime_type", "size",
            "date_added", "date_modified", "media_type", "bucket_id", "bucket_display_name"};

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp", "mp3", "audio/mpeg", "wav", "audio/x-wav",
                "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg", "flac", "audio/flac",
                "amr", "audio/amr", "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "webm", "video/webm", "mov", "video/quicktime", "avi", "video/avi"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** Ids stay the same for a path as long as the process lives, as the real store's rows do. */
    private static final Map<String, Long> ids = new HashMap<>();

    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(\\w+)\\s*(==|=|!=|<>|<=|>=|<|>|like)\\s*(\\?|'[^']*'|-?\\d+(?:\\.\\d+)?)\\s*",
            Pattern.CASE_INSENSITIVE);

    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = kindOf(uri);
        String[] columns = projection != null ? projection : columnsOf(kind);
        List<Map<String, Object>> rows = select(uri, kind, selection, selectionArgs);
        rows.sort(order(sortOrder));
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = value(row, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String kind = kindOf(uri);
        if (itemId(uri) == null) {
            return "vnd.android.cursor.dir/" + kind;
        }
        List<Map<String, Object>> rows = select(uri, kind, null, null);
        return rows.isEmpty() ? null : (String) value(rows.get(0), "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = itemId(uri) == null ? new ArrayList<>() : select(uri, kindOf(uri), null, null);
        if (rows.isEmpty()) {
            throw new FileNotFoundException("No media item for " + uri);
        }
        return ParcelFileDescriptor.open((File) rows.get(0).get("file"), ParcelFileDescriptor.parseMode(mode));
    }

    /** Deleting a media row deletes its file, as on a device. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : select(uri, kindOf(uri), selection, selectionArgs)) {
            if (((File) row.get("file")).delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, whereas the platform's MediaStore inserts a row and
        // returns its Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, whereas the platform's MediaStore updates the
        // matching rows.
        return 0;
    }

    /** "images", "video", "audio" or "file", from content://media/<volume>/<kind>[/media][/<id>]. */
    private static String kindOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        if (!Arrays.asList("images", "video", "audio", "file").contains(kind)) {
            throw new IllegalArgumentException("Unknown media Uri " + uri);
        }
        return kind;
    }

    private static Long itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String last = segments.get(segments.size() - 1);
        int tableLength = "file".equals(segments.get(1)) ? 2 : 3;
        return segments.size() > tableLength && last.matches("\\d+") ? Long.parseLong(last) : null;
    }

    private static String[] columnsOf(String kind) {
        switch (kind) {
            case "images":
                return IMAGE_COLUMNS;
            case "video":
                return VIDEO_COLUMNS;
            case "audio":
                return AUDIO_COLUMNS;
            default:
                return FILE_COLUMNS;
        }
    }

    private static List<Map<String, Object>> select(Uri uri, String kind, String selection, String[] args) {
        Long id = itemId(uri);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Each call rescans external storage, so a file shows up or vanishes at once, whereas the
        // platform's index learns of files through media scanning.
        scan(Environment.getExternalStorageDirectory(), true, files);
        for (File file : files) {
            String mime = MIME_TYPES.get(extension(file));
            if (!"file".equals(kind) && (mime == null || !mime.startsWith(kind.equals("images") ? "image/" : kind + "/"))) {
                continue;
            }
            Map<String, Object> row = new HashMap<>();
            row.put("file", file);
            row.put("mime", mime);
            row.put("_id", idOf(file));
            if ((id == null || id.equals(row.get("_id"))) && matches(row, selection, args)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Hidden folders, folders with a .nomedia file and the apps' private folders are not indexed. */
    private static void scan(File dir, boolean root, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (!(root && child.getName().equals("Android"))) {
                    scan(child, false, out);
                } else {
                    scan(new File(child, "media"), false, out);
                }
            } else {
                out.add(child);
            }
        }
    }

    private static synchronized long idOf(File file) {
        Long id = ids.get(file.getAbsolutePath());
        if (id == null) {
            // Ids follow the order files are first seen and live only in memory, so the same file
            // can get another id in another run, unlike the platform's stored row ids.
            id = (long) ids.size() + 1;
            ids.put(file.getAbsolutePath(), id);
        }
        return id;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** A column's value for a row, worked out when first asked for (durations need ffprobe). */
    private static Object value(Map<String, Object> row, String column) {
        if (row.containsKey(column)) {
            return row.get(column);
        }
        File file = (File) row.get("file");
        String mime = (String) row.get("mime");
        String name = file.getName();
        File parent = file.getParentFile();
        Object value;
        switch (column) {
            case "_data":
                value = file.getAbsolutePath();
                break;
            case "_display_name":
                value = name;
                break;
            case "title":
                String title = mime != null && mime.startsWith("audio/") ? MediaProbe.tag(file, "title") : null;
                value = title != null ? title : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                break;
            case "mime_type":
                value = mime;
                break;
            case "size":
                value = file.length();
                break;
            case "date_added":
            case "date_modified":
                value = file.lastModified() / 1000;
                break;
            case "datetaken":
                value = file.lastModified();
                break;
            case "bucket_id":
                value = (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
                break;
            case "bucket_display_name":
                value = parent.getName();
                break;
            case "duration":
                value = mime != null && (mime.startsWith("audio/") || mime.startsWith("video/")) ? MediaProbe.durationMs(file) : null;
                break;
            case "artist":
                String artist = MediaProbe.tag(file, "artist");
                value = artist != null ? artist : "<unknown>";
                break;
            case "album":
                String album = MediaProbe.tag(file, "album");
                value = album != null ? album : parent.getName();
                break;
            case "is_music":
                value = mime != null && mime.startsWith("audio/") ? 1 : 0;
                break;
            case "media_type":
                value = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2 : mime.startsWith("video/") ? 3 : 0;
                break;
            default:
                // An unknown column gives null here, whereas the platform's SQLite-backed provider
                // fails a query naming a column its table lacks.
                value = null;
        }
        row.put(column, value);
        return value;
    }

    /** Selections of "column op value" clauses joined by AND; op is =, !=, <>, <, >, <=, >= or LIKE. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int argIndex = 0;
        for (String clause : selection.trim().replaceAll("^\\((.*)\\)$", "$1").split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause);
            if (!m.matches()) {
                // Only AND-joined simple comparisons are parsed; any other form, such as OR or IN,
                // throws, whereas the platform's provider hands the whole selection to SQLite.
                throw new IllegalArgumentException("Selection not understood by the MediaStore stand-in: " + selection);
            }
            String operand = m.group(3);
            Object expected = operand.equals("?") ? args[argIndex++]
                    : operand.startsWith("'") ? operand.substring(1, operand.length() - 1) : operand;
            Object actual = value(row, m.group(1).toLowerCase(Locale.ROOT));
            if (actual == null || expected == null) {
                return false;
            }
            String op = m.group(2).toLowerCase(Locale.ROOT);
            boolean ok;
            if (op.equals("like")) {
                String regex = ("\\Q" + expected + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                ok = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual.toString()).matches();
            } else {
                int c = compare(actual, expected);
                ok = op.equals("=") || op.equals("==") ? c == 0 : op.equals("!=") || op.equals("<>") ? c != 0
                        : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** "column [ASC|DESC], ..." ; with none, rows come in _id order. */
    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> comparator = null;
        String terms = sortOrder == null || sortOrder.trim().isEmpty() ? "_id" : sortOrder;
        for (String term : terms.split(",")) {
            String[] words = term.trim().split("\\s+");
            String column = words[0].toLowerCase(Locale.ROOT);
            boolean descending = words.length > 1 && words[words.length - 1].equalsIgnoreCase("desc");
            Comparator<Map<String, Object>> next = (a, b) -> compare(value(a, column), value(b, column));
            if (descending) {
                next = next.reversed();
            }
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return comparator;
    }

    /** SQLite's order: NULL, then numbers, then text. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Double x = number(a);
        Double y = number(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.toString().compareTo(b.toString());
    }

    private static Double number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
