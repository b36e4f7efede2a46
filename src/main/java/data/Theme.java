package data;

/**
 * One overlay theme unpacked under Theme_Zip: its folder name, its thumb.png and the folder that
 * holds its frames d1.png, d2.png, ...
 */
public final class Theme {
    public String name;
    public String thumbPath;
    public String folderPath;

    public Theme(String name, String thumbPath, String folderPath) {
        this.name = name;
        this.thumbPath = thumbPath;
        this.folderPath = folderPath;
    }
}
