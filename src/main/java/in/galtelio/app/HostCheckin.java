/*
 * Tells the app's API host about calls, off the main thread: that a ring reached this device, and
 * that the user declined. Each is a POST of the call id and decline key as JSON. The host is
 * https://api.sample.example unless the system property galtelio.api names another.
 */
package in.galtelio.app;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the API host.
 */
final class HostCheckin {

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private HostCheckin() {}

    static void ackRing(String callId, String declineKey) {
        send("/calls/ring-ack", callId, declineKey);
    }

    static void decline(String callId, String declineKey) {
        send("/calls/decline", callId, declineKey);
    }

    private static void send(String path, String callId, String declineKey) {
        SENDER.execute(() -> {
            try {
                String host = System.getProperty("galtelio.api", "https://api.sample.example");
                HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                JSONObject body = new JSONObject().put("callId", callId).put("declineKey", declineKey);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException | JSONException e) {
                // A report that cannot be sent is dropped; the host learns of the call otherwise.
            }
        });
    }
}
