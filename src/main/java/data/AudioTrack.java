package data;

public final class AudioTrack {
    public boolean isFavorite;
    public int fileCount;
    public String firstFilePath;
    public String folderName;
    public String folderPath;
    public String lastModified;

    /**
     * A new folder starts with a file count of 1 and not marked as favorite.
     */
    public AudioTrack(String folderPath, String folderName, String firstFilePath, String lastModified) {
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.firstFilePath = firstFilePath;
        this.fileCount = 1;
        this.isFavorite = false;
        this.lastModified = lastModified;
    }
}
