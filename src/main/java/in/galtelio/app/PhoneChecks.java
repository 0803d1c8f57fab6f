package in.galtelio.app;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.PermissionState;

/**
 * What the phone allows the app.
 */
final class PhoneChecks {

    private PhoneChecks() {}

    /** "granted", "denied" or "prompt"; a grant with the app's notifications switched off is
     * "denied". */
    static String notifications(Context context, PermissionState state) {
        if (state == PermissionState.GRANTED
                && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return PermissionState.DENIED.toString();
        }
        return state.toString();
    }
}
