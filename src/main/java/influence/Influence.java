package influence;

/**
 * An influence of a notification on an outcome event.
 */
public class Influence {
}
