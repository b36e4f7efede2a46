package data;

/**
 * One row of the online music list, a track from the store or an ad slot (type "ad"); every
 * field stays at its default until set.
 */
public final class ExportSettings {
    public int id;
    public String type;
    public int assetSize;
    public String assetUrl;
    public String duration;
    public String title;
}
