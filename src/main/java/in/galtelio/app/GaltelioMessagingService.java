/*
 * Routes each FCM data message by its "kind" value. "ring" starts the ringer and acknowledges the
 * ring with the call id and decline key, and "cancel" stops the ringer for that call id. Anything
 * else, including a missing kind, goes to Notices.show.
 */
package in.galtelio.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives pushes: rings and cancels calls, and shows other notices.
 */
public class GaltelioMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String kind = data.get("kind");

        // The equals call is made on the constant, so a null kind falls through to the last
        // branch.
        if ("ring".equals(kind)) {
            CallRinger.ring(this, data);
            // Let the server know this device got the ring.
            HostCheckin.ackRing(data.get("callId"), data.get("declineKey"));
        } else if ("cancel".equals(kind)) {
            CallRinger.stop(this, data.get("callId"));
        } else {
            Notices.show(this, data);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Nothing to do here; the page asks for the token itself.
    }
}
