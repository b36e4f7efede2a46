package data;

public final class AudioTrack {
    public boolean isFavorite;
    public int trackNumber;
    public String album;
    public String artist;
    public String title;
    public String path;

    /**
     * New tracks start as track number 1 and not marked as favorite.
     */
    public AudioTrack(String title, String artist, String album, String path) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.trackNumber = 1;
        this.isFavorite = false;
        this.path = path;
    }
}
