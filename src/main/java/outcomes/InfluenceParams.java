package outcomes;

import influence.InfluenceChannel;

/**
 * Holds an influence id with its channel; both fields are fixed at construction.
 */
public final class InfluenceParams {

    public final String influenceId;
    public final InfluenceChannel channel;

    public InfluenceParams(String str, InfluenceChannel channel) {
        this.influenceId = str;
        this.channel = channel;
    }

}
