package influence;

/**
 * The channel an influence came through.
 */
public enum InfluenceChannel {
    IAM, NOTIFICATION
}
