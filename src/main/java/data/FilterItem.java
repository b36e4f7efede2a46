/*
 * Pairs a thumbnail path with an enabled flag that starts as false.
 */
package data;

public final class FilterItem {
    public String thumbPath;
    public boolean isEnabled;

    public FilterItem(String thumbPath) {
        this.thumbPath = thumbPath;
        this.isEnabled = false;
    }
}
