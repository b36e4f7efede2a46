// Stand-in for OneSignal 4.x (com.onesignal:OneSignal), for this build: a push service that
// never delivers by itself. It keeps the opened-notification handler, so that the host or a test
// can hand it an opened notification.
package com.onesignal;

public class OSNotificationOpenedResult {

    private final OSNotification notification;

    /** Made by the host or a test that delivers an opened notification. */
    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
