/*
 * Reports screenshots and visible screen recordings to the page as "screenCapture" events carrying
 * a kind, but only while the window has FLAG_SECURE set. start first calls stop, then registers a
 * screenshot callback on API 34 and above and a recording callback on API 35 and above. Each
 * registration is kept in a static field so stop can remove it. The fields hold one registration
 * each for the whole process, and stop removes them through whatever activity it is given, so
 * start and stop need the same activity.
 */
package in.galtelio.app;

import android.app.Activity;
import android.app.Activity.ScreenCaptureCallback;
import android.os.Build;
import android.view.WindowManager;

import com.getcapacitor.JSObject;

import java.util.function.Consumer;

/**
 * Tells the web page when a screenshot is taken or the screen is recorded while the window is
 * protected.
 *
 * Screenshot callbacks need Android 14, recording callbacks Android 15.
 */
final class ScreenCaptureAlerts {

    /**
     * The registered recording callback, or null when none is registered.
     */
    private static Consumer<Integer> recordings = null;

    private static ScreenCaptureCallback screenshots = null;

    private ScreenCaptureAlerts() {}

    /** Whether FLAG_SECURE is set in these window flags. */
    static boolean blocked(int windowFlags) {
        // Tests only the FLAG_SECURE bit; flags of 0 give false.
        return (windowFlags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    static void start(Activity activity) {
        // Any earlier registration is cleared first, so repeated start calls never stack
        // callbacks.
        stop(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ScreenCaptureCallback shot = () -> report(activity, "screenshot");
            try {
                activity.registerScreenCaptureCallback(activity.getMainExecutor(), shot);
                // The callback is stored only after registration succeeds, so stop never tries to
                // remove one that was never added.
                screenshots = shot;
            } catch (RuntimeException ignored) {
                // A device which will not register has nothing to report.
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Consumer<Integer> change = (Integer state) -> {
                if (state != null
                        && state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                    report(activity, "recording");
                }
            };
            try {
                // Registering also returns the current recording state, which is checked just
                // below.
                int current =
                        activity
                                .getWindowManager()
                                .addScreenRecordingCallback(activity.getMainExecutor(), change);
                recordings = change;
                // A recording already underway when we register would not be reported otherwise.
                if (current == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) {
                    report(activity, "recording");
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    static void stop(Activity activity) {
        // The API level is checked again because these unregister calls do not exist below those
        // levels.
        if (screenshots != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                activity.unregisterScreenCaptureCallback(screenshots);
            } catch (RuntimeException ignored) {
            }
        }
        // The field is cleared even if unregistering threw.
        screenshots = null;

        if (recordings != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                activity.getWindowManager().removeScreenRecordingCallback(recordings);
            } catch (RuntimeException ignored) {
            }
        }
        recordings = null;
    }

    private static void report(Activity activity, String kind) {
        // The flags are read when the capture happens, so an event is sent only if protection is
        // on at that moment.
        if (!blocked(activity.getWindow().getAttributes().flags)) {
            return;
        }
        JSObject event = new JSObject();
        event.put("kind", kind);
        AppPlugin.emit("screenCapture", event);
    }
}
