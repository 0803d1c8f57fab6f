/*
 * The app's start: Capacitor's bridge with the web app, the three plugins that the page calls, and
 * GaltelioWebViewClient on its webview. Screen capture alerts run from onStart to onStop, on this
 * same activity. A live video call is recorded here so that a launch of another app can float the
 * call in picture-in-picture.
 */
package in.galtelio.app;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Shows the web app and joins the native parts to it.
 */
public class MainActivity extends BridgeActivity {

    /** Whether the page has said that a video call is live. */
    private volatile boolean videoCallLive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(PushPlugin.class);
        registerPlugin(PlayBilling.class);
        registerPlugin(AppPlugin.class);
        super.onCreate(savedInstanceState);
        bridge.setWebViewClient(new GaltelioWebViewClient(bridge, this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An accepted call arrives with the page of that call.
        if (intent.getData() != null && bridge != null) {
            bridge.getWebView().loadUrl(intent.getData().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenCaptureAlerts.start(this);
    }

    @Override
    public void onStop() {
        ScreenCaptureAlerts.stop(this);
        super.onStop();
    }

    void setVideoCallLive(boolean live) {
        videoCallLive = live;
    }

    /** Float a live video call in picture-in-picture before another app opens; true if it did. */
    boolean enterPipForOtherApp() {
        return videoCallLive && enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }
}
