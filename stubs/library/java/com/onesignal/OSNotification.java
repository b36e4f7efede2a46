// Stand-in for OneSignal 4.x (com.onesignal:OneSignal), for this build: a push service that
// never delivers by itself. It keeps the opened-notification handler, so that the host or a test
// can hand it an opened notification.
package com.onesignal;

public class OSNotification {

    private final String launchURL;

    /** Made by the host or a test that delivers an opened notification; launchURL may be null. */
    public OSNotification(String launchURL) {
        this.launchURL = launchURL;
    }

    public String getLaunchURL() {
        return launchURL;
    }
}
