// Stand-in for OneSignal 4.x (com.onesignal:OneSignal), for this build: the SDK's session manager,
// named only as a parameter type by the unused outcomes/OutcomeEventStore; it has no members.
package com.onesignal;

public class OSSessionManager {
}
