package outcomes;

/**
 * The notification and in-app message ids of one outcome source.
 */
public class OutcomeSourceBody {
}
