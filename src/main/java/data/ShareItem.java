package data;

/**
 * Plain holder for one music track's path, display name, title and duration in milliseconds.
 */
public final class ShareItem {

    public long durationMs;
    public String path;
    public String displayName;
    public String title;
}
