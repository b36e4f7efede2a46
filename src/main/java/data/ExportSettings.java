package data;

/**
 * Plain holder for export options; every field stays at its default until set.
 */
public final class ExportSettings {
    public int quality;
    public String codec;
    public int frameRate;
    public String format;
    public String resolution;
    public String outputPath;
}
