/*
 * Keeps a live call in the foreground with the ongoing call notification: audio or video, with
 * actions to return to the call and to end it. Ending tells the page with an "ongoingCall" event
 * and stops the service, as stop does.
 */
package in.galtelio.app;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;

/**
 * The ongoing call, in the foreground.
 */
public class OngoingCallService extends Service {

    /**
     * The foreground notice's id; it differs from 1 for push notices and 2 for ringing.
     */
    private static final int ID = 3;
    /**
     * The action the notice's End button sends back to this service's onStartCommand.
     */
    private static final String END = "in.galtelio.app.END_CALL";

    static void start(Context context, boolean video) {
        // A service started this way must call startForeground soon after, which onStartCommand
        // does for every start that is not END.
        ContextCompat.startForegroundService(
                context, new Intent(context, OngoingCallService.class).putExtra("video", video));
    }

    static void stop(Context context) {
        // Unlike the End button, this sends the page no event; setCall with live false calls it
        // when the page has ended the call.
        context.stopService(new Intent(context, OngoingCallService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The End button: the page hears {action: "end"}, held for a later listener if none is
        // there yet, and the service stops itself.
        if (intent != null && END.equals(intent.getAction())) {
            JSObject event = new JSObject();
            event.put("action", "end");
            AppPlugin.emit("ongoingCall", event);
            stopSelf();
            return START_NOT_STICKY;
        }
        Notices.createChannels(this);
        // A null intent is treated as an audio call.
        boolean video = intent != null && intent.getBooleanExtra("video", false);
        PendingIntent back =
                PendingIntent.getActivity(
                        this,
                        0,
                        new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE);
        // Both PendingIntents use request code 0, but one targets an activity and the other a
        // service, so they do not replace each other.
        PendingIntent end =
                PendingIntent.getService(
                        this, 0, new Intent(this, OngoingCallService.class).setAction(END), PendingIntent.FLAG_IMMUTABLE);
        // A second start with the same id replaces the notice, so a new setCall can switch the
        // text between audio and video.
        startForeground(
                ID,
                new NotificationCompat.Builder(this, Notices.ONGOING_CALL)
                        .setSmallIcon(R.drawable.ic_stat_galtelio)
                        .setContentTitle(getString(R.string.ongoing_call_title))
                        .setContentText(getString(video ? R.string.ongoing_call_video : R.string.ongoing_call_audio))
                        .setOngoing(true)
                        .setContentIntent(back)
                        .addAction(0, getString(R.string.ongoing_call_return), back)
                        .addAction(0, getString(R.string.ongoing_call_end), end)
                        .build());
        // If the process is killed, the service is not recreated; it runs again only when the page
        // calls setCall.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
