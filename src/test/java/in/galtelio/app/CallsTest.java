/*
 * Follows a call from push to screen to host. It points HostCheckin at a local ApiHost through the
 * galtelio.api property, and that host's next returns each request as method, path and body. The
 * tests check several steps in turn: a ring push posts a full-screen notice and acknowledges it,
 * and a cancel removes only its own call's notice. The decline button reports the decline key and
 * closes the screen. setCall starts the ongoing call service with the video text, and stop stops
 * it.
 */
package in.galtelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import apihost.ApiHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private final ApiHost host = new ApiHost();
    private final MainActivity activity = Page.open();
    private final ShadowNotificationManager notifications =
            shadowOf(activity.getSystemService(NotificationManager.class));

    /**
     * Set in the constructor, before any test sends; HostCheckin reads the property on every send,
     * so each test's host is the one used.
     */
    public CallsTest() throws Exception {
        System.setProperty("galtelio.api", host.url());
    }

    @After
    public void closeHost() {
        host.close();
    }

    @Test
    public void aRingRingsAndIsAcknowledgedUntilItsCancel() throws Exception {
        // Push data as key, value pairs; "ring" with a call id, decline key and caller name.
        PushTest.push(activity, "kind", "ring", "callId", "c1", "declineKey", "k1", "name", "Asha");
        assertNotNull(notifications.getNotification("c1", CallRinger.ID).fullScreenIntent);
        // The ack is sent on HostCheckin's own thread; next returns it as the host received it.
        assertEquals("POST /calls/ring-ack {\"callId\":\"c1\",\"declineKey\":\"k1\"}", host.next());

        // The notice is tagged with its call id, so cancelling c2 leaves c1 ringing.
        PushTest.push(activity, "kind", "cancel", "callId", "c2");
        assertNotNull(notifications.getNotification("c1", CallRinger.ID));
        PushTest.push(activity, "kind", "cancel", "callId", "c1");
        assertNull(notifications.getNotification("c1", CallRinger.ID));
    }

    @Test
    public void declineTellsTheHostWithTheDeclineKey() throws Exception {
        Intent ring = new Intent(activity, IncomingCallActivity.class)
                .putExtra("callId", "c3").putExtra("declineKey", "k3").putExtra("name", "Ravi");
        // With no ACCEPT or DECLINE action, the screen shows its buttons rather than acting at
        // once.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, ring).setup().get();
        screen.findViewById(R.id.call_decline).performClick();
        assertEquals("POST /calls/decline {\"callId\":\"c3\",\"declineKey\":\"k3\"}", host.next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOngoingCallRunsInTheForegroundUntilStopped() {
        // No call is live yet, so the activity refuses picture-in-picture.
        assertFalse(activity.enterPipForOtherApp());
        Page.call(activity, "GaltelioApp", "setCall", "{\"live\":true,\"video\":true}");
        ShadowApplication app = shadowOf(activity.getApplication());
        // Robolectric only records a started service, so the test builds the service from that
        // intent and runs its start command itself.
        Intent started = app.getNextStartedService();
        OngoingCallService service =
                Robolectric.buildService(OngoingCallService.class, started).create().startCommand(0, 1).get();
        // video true in setCall is carried through the intent extra to the video text of the
        // foreground notice.
        assertEquals("Video call",
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));

        OngoingCallService.stop(activity);
        assertEquals(OngoingCallService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
