/*
 * Capacitor plugin for what the page tells the app and hears from it: the page can ask for screen
 * protection and say when a call is live, and the app sends it events such as "screenCapture"
 * through emit, which reaches the loaded plugin instance.
 */
package in.galtelio.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * The page's side of screen protection and calls.
 */
@CapacitorPlugin(name = "GaltelioApp")
public class AppPlugin extends Plugin {

    /** The instance the bridge loaded, or null before it has. */
    private static volatile AppPlugin loaded = null;

    @Override
    public void load() {
        loaded = this;
    }

    /** Send an event to the page's listeners; it is kept for a listener that comes later. */
    static void emit(String event, JSObject data) {
        AppPlugin plugin = loaded;
        if (plugin != null) {
            plugin.notifyListeners(event, data, true);
        }
    }

    /** Arm or disarm FLAG_SECURE for this page: { on: boolean }. */
    @PluginMethod
    public void setProtected(PluginCall call) {
        ScreenGuard.setPageProtects(getActivity(), call.getBoolean("on", false));
        call.resolve();
    }

    /** A call is live or has ended: { live: boolean, video: boolean }. */
    @PluginMethod
    public void setCall(PluginCall call) {
        boolean live = call.getBoolean("live", false);
        boolean video = call.getBoolean("video", false);
        ((MainActivity) getActivity()).setVideoCallLive(live && video);
        if (live) {
            OngoingCallService.start(getContext(), video);
        } else {
            OngoingCallService.stop(getContext());
        }
        call.resolve();
    }
}
