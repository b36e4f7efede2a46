package data;

/**
 * Plain holder for one shareable file's path, MIME type, title and size in bytes.
 */
public final class ShareItem {

    public long sizeBytes;
    public String path;
    public String mimeType;
    public String title;
}
