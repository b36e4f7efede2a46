/*
 * Checked exception for badge failures, with a message and optionally the exception that caused
 * it.
 */
package badge;

@SuppressWarnings("WeakerAccess")
public final class BadgeException extends Exception {
    public BadgeException(String message) {
        super(message);
    }

    public BadgeException(String message, Exception e) {
        super(message, e);
    }
}
