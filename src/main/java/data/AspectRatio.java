package data;

/**
 * One crop ratio choice: its number and its width and height parts.
 */
public final class AspectRatio {
    public int id;
    public int ratioX;
    public int ratioY;

    public AspectRatio(int id, int ratioX, int ratioY) {
        this.id = id;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }
}
