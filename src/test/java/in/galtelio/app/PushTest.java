/*
 * Checks push handling and the GaltelioPush bridge calls under Robolectric, reading notifications
 * and channels through the shadow NotificationManager. push sends a
 * com.google.firebase.MESSAGING_EVENT intent whose string extras the FirebaseMessagingService stub
 * turns into message data, and GaltelioMessagingService handles it through create and one
 * startCommand.
 */
package in.galtelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final MainActivity activity = Page.open();
    private final NotificationManager manager = activity.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Takes data as key, value pairs, so "title", "Asha" becomes the extra title=Asha; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static void push(MainActivity activity, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(GaltelioMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void permissionAnswersTheNotificationStateAndCreatesTheChannels() {
        // Grants POST_NOTIFICATIONS in Robolectric, so the first answer is expected to be granted
        // and the same call to have created the five channels.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(Page.call(activity, "GaltelioPush", "requestPermission", "{}")
                .contains("\"notifications\":\"granted\""));
        for (String channel : new String[] {"calls", "messages", "offers", "ongoing_call", "updates"}) {
            assertNotNull(manager.getNotificationChannel(channel));
        }
        // Granted, but the app's notifications are switched off.
        notifications.setNotificationsEnabled(false);
        assertTrue(Page.call(activity, "GaltelioPush", "requestPermission", "{}")
                .contains("\"notifications\":\"denied\""));
    }

    @Test
    public void aPushWithNoKindIsShownUnderItsTagUntilClearAlert() {
        push(activity, "title", "Asha", "body", "sent you a message", "tag", "chat-7");
        // android.title is the notification's title extra; the notice is expected under tag chat-7
        // with id 1.
        assertEquals("Asha", notifications.getNotification("chat-7", 1).extras.getString("android.title"));
        Page.call(activity, "GaltelioPush", "clearAlert", "{\"tag\":\"chat-7\"}");
        assertNull(notifications.getNotification("chat-7", 1));
        // A push with neither title nor body shows nothing.
        push(activity, "kind", "notice", "tag", "empty");
        assertEquals(0, notifications.size());
    }

    @Test
    public void resetTokenGivesANewToken() {
        String first = Page.call(activity, "GaltelioPush", "getToken", "{}");
        assertTrue(first.contains("\"token\":\""));
        // The FirebaseMessaging stub keeps a token until deleteToken and then makes a new random
        // one, so a token after a reset is expected to differ.
        String second = Page.call(activity, "GaltelioPush", "resetToken", "{}");
        assertTrue(second.contains("\"token\":\""));
        // Each answer has its call's name removed first, so only the token, not the differing
        // name, can make them unequal.
        assertNotEquals(first.replace("getToken", ""), second.replace("resetToken", ""));
    }
}
