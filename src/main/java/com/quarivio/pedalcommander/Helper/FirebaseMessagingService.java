/*
 * Turns incoming Firebase messages that carry a notification part into a system notification whose
 * tap action depends on the message. Messages whose data "type" is "2" are suppressed while
 * MainActivity.typeTwoNotificationsEnabled is false. The click action picks the target:
 * "URL_ACTIVITY" opens the data "url" in a viewer, "TEXT_ACTIVITY" opens MainActivity with the
 * data "text" and "image" as extras, and anything else opens MainActivity plainly.
 */
package com.quarivio.pedalcommander.Helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.quarivio.pedalcommander.MainActivity;
import com.quarivio.pedalcommander.R;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a notification part produce a notification. Others are dropped.
        if(remoteMessage.getNotification() != null) {
            // Only the exact string "2" is filtered; a missing type or any other value passes
            // through.
            if (remoteMessage.getData()!=null && remoteMessage.getData().get("type")!=null && remoteMessage.getData().get("type").equals("2") && !MainActivity.typeTwoNotificationsEnabled) {
                return;
            }
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Map<String, String> data = remoteMessage.getData();
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Default tap target: MainActivity with activities above it cleared, usable only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            if (notification.getClickAction() != null) {
                if (notification.getClickAction().equals("URL_ACTIVITY")) {
                    // With no url, the default MainActivity target is kept.
                    if (data.get("url")!=null){
                        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("url"))), 0);
                    }
                } else if (notification.getClickAction().equals("TEXT_ACTIVITY")){
                    intent.putExtra("notification_text", data.get("text"));
                    intent.putExtra("notification_image", data.get("image"));
                    // FLAG_UPDATE_CURRENT makes this message's extras replace those of an earlier
                    // pending intent with the same request code 0.
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            notificationBuilder.setColor(getResources().getColor(R.color.startupColor));
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(notification.getTitle());
            notificationBuilder.setContentText(notification.getBody());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * The refreshed registration token is neither stored nor sent.
     */
    @Override
    public void onNewToken(String token) {
    }
}
