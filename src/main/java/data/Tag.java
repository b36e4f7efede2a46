/*
 * Pairs a package-private label with an active flag that starts as false.
 */
package data;

public final class Tag {
    public boolean isActive;
    String label;

    public Tag(String label) {
        this.label = label;
    }
}
