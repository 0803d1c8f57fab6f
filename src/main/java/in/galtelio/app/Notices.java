/*
 * The app's notification channels, and the notices that pushes bring. createChannels makes the
 * five channels; show posts a push's title and body under its tag with id 1, so that
 * PushPlugin.clearAlert can remove it, on the channel that the push names (messages by default).
 */
package in.galtelio.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * Channels and notices.
 */
final class Notices {

    /**
     * Channel ids: CallRinger, OngoingCallService and show pass these to their notification
     * builders, and a push's "channel" value should be one of them.
     */
    static final String CALLS = "calls";
    static final String MESSAGES = "messages";
    static final String OFFERS = "offers";
    static final String ONGOING_CALL = "ongoing_call";
    static final String UPDATES = "updates";

    private Notices() {}

    /**
     * Each poster calls this first: ring, show and the ongoing call service. So the channels exist
     * even when nothing made them earlier, and making an existing channel again does not reset it.
     */
    static void createChannels(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Calls ring with the phone's ringtone.
        manager.createNotificationChannel(
                channel(context, CALLS, R.string.channel_calls, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setSound(
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                        .build())
                        .build());
        // Messages and calls share high importance, so a message notice alerts just as the default
        // channel of show expects.
        manager.createNotificationChannel(
                channel(context, MESSAGES, R.string.channel_messages, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .build());
        manager.createNotificationChannel(
                channel(context, OFFERS, R.string.channel_offers, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .build());
        // Low importance keeps the ongoing call's foreground notice quiet while the call runs.
        manager.createNotificationChannel(
                channel(context, ONGOING_CALL, R.string.channel_ongoing_call, NotificationManagerCompat.IMPORTANCE_LOW)
                        .build());
        manager.createNotificationChannel(
                channel(context, UPDATES, R.string.channel_updates, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .build());
    }

    /**
     * Gives a builder with id, importance and the localized name; callers add any sound and build
     * it.
     */
    private static NotificationChannelCompat.Builder channel(
            Context context, String id, int name, int importance) {
        return new NotificationChannelCompat.Builder(id, importance).setName(context.getString(name));
    }

    /** Post a push's notice: title, body, tag and channel come from its data. */
    static void show(Context context, Map<String, String> data) {
        String title = data.get("title");
        String body = data.get("body");
        // A push with neither title nor body posts nothing; with only one of them, the other is
        // left empty.
        if (title == null && body == null) {
            return;
        }
        // The push's channel must exist before the notice is posted on it.
        createChannels(context);
        // Request code 0 with no update flag, so every notice reuses one PendingIntent that only
        // opens MainActivity.
        PendingIntent open =
                PendingIntent.getActivity(
                        context,
                        0,
                        new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE);
        // Tag plus id 1 names the notice: a second push with tag "t" replaces the first, and
        // pushes with different tags stand side by side. A push with no "channel" goes to
        // messages.
        NotificationManagerCompat.from(context)
                .notify(
                        data.get("tag"),
                        1,
                        new NotificationCompat.Builder(context, data.getOrDefault("channel", MESSAGES))
                                .setSmallIcon(R.drawable.ic_stat_galtelio)
                                .setColor(ContextCompat.getColor(context, R.color.brand_primary))
                                .setContentTitle(title)
                                .setContentText(body)
                                .setContentIntent(open)
                                .setAutoCancel(true)
                                .build());
    }
}
