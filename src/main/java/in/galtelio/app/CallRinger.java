/*
 * Rings for an incoming call: a high-priority notification on the calls channel, posted under the
 * call id, whose full-screen intent opens IncomingCallActivity with the push's data. Its actions
 * open the same screen to accept or decline. stop removes the notification and closes the screen
 * of that call.
 */
package in.galtelio.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

/**
 * Starts and stops the ringing of a call.
 */
final class CallRinger {

    /** The notification id; the call id is its tag. */
    static final int ID = 2;

    private CallRinger() {}

    static void ring(Context context, Map<String, String> data) {
        String callId = data.get("callId");
        Notices.createChannels(context);
        Notification ringing =
                new NotificationCompat.Builder(context, Notices.CALLS)
                        .setSmallIcon(R.drawable.ic_stat_galtelio)
                        .setContentTitle(data.getOrDefault("name", context.getString(R.string.app_name)))
                        .setContentText(context.getString(R.string.call_incoming))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_CALL)
                        .setOngoing(true)
                        .setFullScreenIntent(screen(context, data, null), true)
                        .setContentIntent(screen(context, data, null))
                        .addAction(
                                R.drawable.ic_call_decline,
                                context.getString(R.string.call_decline),
                                screen(context, data, IncomingCallActivity.DECLINE))
                        .addAction(
                                R.drawable.ic_call_phone,
                                context.getString(R.string.call_accept),
                                screen(context, data, IncomingCallActivity.ACCEPT))
                        .build();
        // The ringtone repeats until the call is answered, declined or cancelled.
        ringing.flags |= Notification.FLAG_INSISTENT;
        NotificationManagerCompat.from(context).notify(callId, ID, ringing);
    }

    /** The incoming call screen for this push, doing action at once when it is not null. */
    private static PendingIntent screen(Context context, Map<String, String> data, String action) {
        Intent intent =
                new Intent(context, IncomingCallActivity.class)
                        .setAction(action)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return PendingIntent.getActivity(
                context,
                (data.get("callId") + action).hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void stop(Context context, String callId) {
        NotificationManagerCompat.from(context).cancel(callId, ID);
        IncomingCallActivity.close(callId);
    }
}
