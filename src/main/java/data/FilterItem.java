package data;

/**
 * New filters always start disabled.
 */
public final class FilterItem {
    public String name;
    public boolean isEnabled;

    public FilterItem(String name) {
        this.name = name;
        this.isEnabled = false;
    }
}
