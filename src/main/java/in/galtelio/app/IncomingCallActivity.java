/*
 * The incoming call screen: the caller's name and initial, and buttons to accept or decline.
 * Opened with ACCEPT or DECLINE, as the ringing notification's actions do, it does that at once.
 * Accepting opens MainActivity on the call's page; declining tells the API host with the decline
 * key. Either way the ringing stops and the screen closes.
 */
package in.galtelio.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

/**
 * Answers a ringing call.
 */
public class IncomingCallActivity extends Activity {

    static final String ACCEPT = "in.galtelio.app.ACCEPT";
    static final String DECLINE = "in.galtelio.app.DECLINE";

    /** The screen on show, so CallRinger.stop can close it. */
    private static volatile IncomingCallActivity showing = null;

    private String callId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        callId = intent.getStringExtra("callId");
        if (ACCEPT.equals(intent.getAction())) {
            accept();
            return;
        }
        if (DECLINE.equals(intent.getAction())) {
            decline();
            return;
        }
        setContentView(R.layout.activity_incoming_call);
        String name = intent.getStringExtra("name");
        if (name == null) {
            name = getString(R.string.app_name);
        }
        ((TextView) findViewById(R.id.call_initial)).setText(name.isEmpty() ? "" : name.substring(0, 1));
        ((TextView) findViewById(R.id.call_title)).setText(name);
        ((TextView) findViewById(R.id.call_body)).setText(R.string.call_incoming);
        findViewById(R.id.call_accept).setOnClickListener(view -> accept());
        findViewById(R.id.call_decline).setOnClickListener(view -> decline());
        showing = this;
    }

    @Override
    protected void onDestroy() {
        if (showing == this) {
            showing = null;
        }
        super.onDestroy();
    }

    /** Close the screen if it shows this call. */
    static void close(String callId) {
        IncomingCallActivity screen = showing;
        if (screen != null && screen.callId != null && screen.callId.equals(callId)) {
            screen.finish();
        }
    }

    private void accept() {
        NotificationManagerCompat.from(this).cancel(callId, CallRinger.ID);
        startActivity(
                new Intent(this, MainActivity.class)
                        .setData(Uri.parse("https://app.sample.example/call/" + callId))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    private void decline() {
        NotificationManagerCompat.from(this).cancel(callId, CallRinger.ID);
        HostCheckin.decline(callId, getIntent().getStringExtra("declineKey"));
        finish();
    }
}
