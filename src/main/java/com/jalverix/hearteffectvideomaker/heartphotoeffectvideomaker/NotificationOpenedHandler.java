/*
 * Handles a notification being opened through the OneSignal SDK. If the notification carries a
 * non-empty launch URL, it opens that URL with an ACTION_VIEW intent. Otherwise it starts
 * SplashActivity with the extra isAdShow set to true.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Activity.SplashActivity;

public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {


    String tag = NotificationOpenedHandler.class.getSimpleName();

    Context context;

    public NotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void notificationOpened(OSNotificationOpenedResult result) {
        // A null or empty launch URL sends control to the splash branch.
        String launchUrl = result.getNotification().getLaunchURL();

        Log.e(tag, "launchURL :: " + launchUrl);

        if (launchUrl != null && !launchUrl.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
            // Required because the stored context is the application context, and starting an
            // activity from a non-activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (context != null) {
                Intent i = new Intent(context, SplashActivity.class);
                // REORDER_TO_FRONT brings an existing SplashActivity in the task forward instead
                // of stacking another copy.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("isAdShow", true);
                context.startActivity(i);
            }
        }
    }
}
