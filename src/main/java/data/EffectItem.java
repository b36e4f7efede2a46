package data;

/**
 * One theme of the effect store's list ("data"), or an ad row ("ad"): title, thumbnail URL, zip
 * URL and zip size in bytes, as the store server lists them.
 */
public final class EffectItem {

    public String type;
    public String thumbUrl;
    public String downloadUrl;
    public int fileSize;
    private String name;

    public EffectItem() {
    }

    public EffectItem(String name, String thumbUrl, String downloadUrl, int fileSize) {
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
    }

    /**
     * The title with its spaces removed: the name of the downloaded zip and of its folder under
     * Theme_Zip.
     */
    public String getName() {
        return name == null ? null : name.replaceAll(" ", "");
    }
}
