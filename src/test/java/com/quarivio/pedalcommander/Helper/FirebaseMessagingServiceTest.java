/*
 * Checks the app's push-message handler by feeding it RemoteMessage bundles and inspecting what it
 * posts through the shadowed NotificationManager. deliver() finds the handler class in the
 * manifest by its messaging-event action, creates it and calls onMessageReceived directly. title()
 * and tapTarget() then read the first posted notification and the intent behind its tap
 * PendingIntent. The tests cover the notification's look and default target, tap targets chosen by
 * click action and data keys, replacement of an earlier notification, and the rules that drop
 * data-only and type 2 messages.
 */
package com.quarivio.pedalcommander.Helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.quarivio.pedalcommander.MainActivity;
import com.quarivio.pedalcommander.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf(context.getSystemService(NotificationManager.class));

    /** Delivers the message to the service the manifest registers for push events. */
    private void deliver(Map<String, String> data, String... notification) throws Exception {
        Bundle message = new Bundle();
        data.forEach(message::putString);
        // notification must be empty or hold the title, body and click action in that order; one
        // or two values throw ArrayIndexOutOfBoundsException, and a null click action stores a
        // null string.
        if (notification.length > 0) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", notification[0]);
            message.putString("gcm.n.body", notification[1]);
            message.putString("gcm.n.click_action", notification[2]);
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Resolving by action ties the test to whatever service the manifest registers rather than
        // to a class named here; if none is registered, resolveService returns null and this line
        // throws.
        String name = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        ((com.google.firebase.messaging.FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(message));
    }

    private String title() {
        // Index 0 still holds the latest message after a replacement, because the handler reuses a
        // single notification, as the second delivery below shows.
        return notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private Intent tapTarget() {
        // The saved intent is the one wrapped in the content PendingIntent, that is, what a tap
        // would launch.
        return shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void messagePostsNotificationThatOpensMainActivity() throws Exception {
        deliver(Map.of(), "Update", "New firmware", null);
        Notification posted = notifications.getNotification(0);
        assertEquals("Update", title());
        assertEquals("New firmware", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getColor(R.color.startupColor), posted.color);
        assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
        assertNotEquals(0, posted.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(MainActivity.class.getName(), tapTarget().getComponent().getClassName());
        assertNotEquals(0, tapTarget().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The second message replaces the first: the count stays at 1 and the title changes.
        deliver(Map.of(), "Second", "Replaces", null);
        assertEquals(1, notifications.size());
        assertEquals("Second", title());
    }

    @Test
    public void clickActionsSetTheTapTarget() throws Exception {
        // With URL_ACTIVITY and a url data entry, a tap views that url; without a url it falls
        // back to MainActivity.
        deliver(Map.of("url", "https://example.com/offer"), "Offer", "Tap", "URL_ACTIVITY");
        assertEquals(Intent.ACTION_VIEW, tapTarget().getAction());
        assertEquals(Uri.parse("https://example.com/offer"), tapTarget().getData());

        deliver(Map.of(), "Offer", "No link", "URL_ACTIVITY");
        assertEquals(MainActivity.class.getName(), tapTarget().getComponent().getClassName());

        // TEXT_ACTIVITY still opens MainActivity but copies the text and image data entries into
        // notification_text and notification_image.
        deliver(Map.of("text", "Read me", "image", "https://example.com/a.png"),
                "News", "Tap", "TEXT_ACTIVITY");
        assertEquals(MainActivity.class.getName(), tapTarget().getComponent().getClassName());
        assertEquals("Read me", tapTarget().getStringExtra("notification_text"));
        assertEquals("https://example.com/a.png", tapTarget().getStringExtra("notification_image"));
    }

    @Test
    public void typeTwoAndMessagesWithoutNotificationPartAreDropped() throws Exception {
        // A message with no notification part posts nothing.
        deliver(Map.of());
        deliver(Map.of("type", "2"), "Type two", "Dropped", null);
        assertEquals(0, notifications.size());

        MainActivity.typeTwoNotificationsEnabled = true;
        deliver(Map.of("type", "2"), "Type two", "Posted", null);
        assertEquals("Type two", title());
        // The flag is static on MainActivity and outlives this test, so it is reset to keep type 2
        // messages dropped for other tests.
        MainActivity.typeTwoNotificationsEnabled = false;
    }
}
