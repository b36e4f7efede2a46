/*
 * Storage contract for outcome data: saving events plainly, with extra parameters or as
 * unattributed, listing and deleting saved events, saving a list of influences under a string, and
 * saving and reading a set of notification ids.
 */
package outcomes;

import com.onesignal.OSSessionManager;

import influence.Influence;

import java.util.List;
import java.util.Set;

public interface OutcomeEventStore {

    List<Influence> saveInfluences(final String s, List<Influence> influences);

    void saveOutcomeEvent(final OutcomeEvent outcomeEvent);

    void saveOutcomeEventWithParams(final String influenceType, final int eventType, final OutcomeEvent outcomeEvent, final OSSessionManager sessionManager);

    void saveNotificationIds(final Set<String> notificationIds);

    Set<String> getNotificationIds();

    void saveUnattributedEvent(final OutcomeEvent outcomeEvent);

    List<OutcomeEvent> getOutcomeEvents();

    void deleteOutcomeEvent(final OutcomeEvent outcomeEvent);
}
