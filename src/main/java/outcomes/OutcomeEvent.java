/*
 * Describes one outcome event: its id and source are final, while weight and timestamp are public
 * and can change after construction.
 */
package outcomes;

public final class OutcomeEvent {

    public final String outcomeId;
    public final OutcomeSource outcomeSource;
    public float weight;
    public long timestamp;

    public OutcomeEvent(String outcomeId, OutcomeSource outcomeSource, float weight, long timestamp) {
        this.outcomeId = outcomeId;
        this.outcomeSource = outcomeSource;
        this.weight = weight;
        this.timestamp = timestamp;
    }

    /**
     * Prints all four fields on one line.
     */
    public final String toString() {
        return "OSOutcomeEventParams{outcomeId='" + this.outcomeId + "', outcomeSource=" + this.outcomeSource + ", weight=" + this.weight + ", timestamp=" + this.timestamp + '}';
    }
}
