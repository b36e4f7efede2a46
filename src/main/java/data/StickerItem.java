package data;

/**
 * One sticker pack of the sticker store's list ("data"), or an ad row ("ad"): title, thumbnail
 * URL, zip URL and zip size in bytes, as the store server lists them.
 */
public final class StickerItem {

    public String type;
    public String imageUrl;
    public String downloadUrl;
    public int size;
    private String name;

    public StickerItem() {
    }

    public StickerItem(String name, String imageUrl, String downloadUrl, int size) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.downloadUrl = downloadUrl;
        this.size = size;
    }

    /**
     * The title with its spaces removed: the name of the downloaded zip and of its folder under
     * Sticker.
     */
    public String getName() {
        return name == null ? null : name.replaceAll(" ", "");
    }
}
