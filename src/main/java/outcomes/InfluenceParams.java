/*
 * Holds an influence id and its InfluenceChannel in final fields set once by the constructor.
 */
package outcomes;

import influence.InfluenceChannel;

public final class InfluenceParams {

    public final String influenceId;
    public final InfluenceChannel channel;

    public InfluenceParams(String influenceId, InfluenceChannel channel) {
        this.influenceId = influenceId;
        this.channel = channel;
    }

}
