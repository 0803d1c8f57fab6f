/*
 * Capacitor plugin that gives the page notification permission and the Firebase Cloud Messaging
 * device token. requestPermission asks for POST_NOTIFICATIONS only when it is needed and not yet
 * granted; both paths end in answer, which creates the channels and resolves with the result from
 * PhoneChecks. getToken and resetToken resolve or reject through answerToken, and clearAlert
 * removes a tagged notification.
 */
package in.galtelio.app;

import android.Manifest;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks for notification permission and fetches the FCM device token.
 */
@CapacitorPlugin(
        name = "GaltelioPush",
        permissions = {
                @Permission(alias = "notifications", strings = { Manifest.permission.POST_NOTIFICATIONS })
        }
)
public class PushPlugin extends Plugin {

    @PluginMethod
    public void requestPermission(PluginCall call) {
        // Below API 33 there is no runtime notification permission, and an existing grant needs no
        // prompt; both cases answer at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || getPermissionState("notifications") == PermissionState.GRANTED) {
            answer(call);
            return;
        }
        // The last argument names the @PermissionCallback method below, so the two names must stay
        // in step.
        requestPermissionForAlias("notifications", call, "permissionAnswered");
    }

    @PermissionCallback
    private void permissionAnswered(PluginCall call) {
        answer(call);
    }

    private void answer(PluginCall call) {
        // The channels are created whatever the answer.
        Notices.createChannels(getContext());

        JSObject result = new JSObject();
        result.put(
                "notifications",
                PhoneChecks.notifications(getContext(), getPermissionState("notifications")));
        call.resolve(result);
    }

    @PluginMethod
    public void getToken(PluginCall call) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> answerToken(call, task));
    }

    /**
     * Delete the current token and fetch a new one.
     */
    @PluginMethod
    public void resetToken(PluginCall call) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        // The new token is fetched once the deletion completes, whether or not it succeeded,
        // because the listener does not check deleted.
        messaging
                .deleteToken()
                .addOnCompleteListener(
                        deleted ->
                                messaging
                                        .getToken()
                                        .addOnCompleteListener(fresh -> answerToken(call, fresh)));
    }

    private void answerToken(PluginCall call, Task<String> task) {
        // A failed task or a null token rejects the call.
        if (task.isSuccessful() && task.getResult() != null) {
            JSObject result = new JSObject();
            result.put("token", task.getResult());
            call.resolve(result);
        } else {
            call.reject("No token", "FAILED");
        }
    }

    /** Dismiss the notification shown under this tag. */
    @PluginMethod
    public void clearAlert(PluginCall call) {
        String tag = call.getString("tag");
        if (tag != null && !tag.isEmpty()) {
            // Only a notification posted with this tag and id 1 is removed. A missing or empty tag
            // still resolves the call.
            NotificationManagerCompat.from(getContext()).cancel(tag, 1);
        }
        call.resolve();
    }
}
