package outcomes;

import com.onesignal.OSSessionManager;

import influence.Influence;

import java.util.List;
import java.util.Set;

/**
 * Storage contract for outcome events, saved influences and the set of notification ids.
 */
public abstract interface OutcomeEventStore {

    public abstract List<Influence> saveInfluences(final String s, List<Influence> list);

    public abstract void saveOutcomeEvent(final OutcomeEvent outcomeEvent);

    public abstract void saveOutcomeEventWithParams(final String influenceType, final int eventType, final OutcomeEvent outcomeEvent, final OSSessionManager sessionManager);

    public abstract void saveNotificationIds(final Set<String> set);

    public abstract Set<String> getNotificationIds();

    /**
     * Unattributed events go through their own call rather than saveOutcomeEvent.
     */
    public abstract void saveUnattributedEvent(final OutcomeEvent outcomeEvent);

    public abstract List<OutcomeEvent> getOutcomeEvents();

    /**
     * Takes the same event type that getOutcomeEvents returns.
     */
    public abstract void deleteOutcomeEvent(final OutcomeEvent outcomeEvent);
}
