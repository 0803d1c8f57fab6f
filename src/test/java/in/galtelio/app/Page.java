package in.galtelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity on a phone with a WebView, and talks to it as its page does. */
final class Page {

    private Page() {}

    static MainActivity open() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Calls a plugin method through the bridge and returns what the bridge last sent the page. */
    static String call(MainActivity activity, String plugin, String method, String options) {
        WebView webView = activity.getBridge().getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
                .postMessage(
                        "{\"type\":\"message\",\"callbackId\":\"" + method + "\",\"pluginId\":\"" + plugin
                                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        settle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** Runs what the plugin thread and the main thread have queued, until both are idle. */
    static void settle() {
        for (int round = 0; round < 4; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }
}
