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

    /** Calls a plugin method as the page does and returns what the bridge sent the page. */
    static String call(MainActivity activity, String plugin, String method, String options) {
        post(activity, plugin, method, options);
        return settle(activity);
    }

    /** Posts a plugin call as the page does and lets the plugin thread take it. */
    static void post(MainActivity activity, String plugin, String method, String options) {
        ((MessageHandler) shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge"))
                .postMessage(
                        "{\"type\":\"message\",\"callbackId\":\"" + method + "\",\"pluginId\":\"" + plugin
                                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Runs what the threads have queued until all are idle; returns each script sent to the page. */
    static String settle(MainActivity activity) {
        WebView webView = activity.getBridge().getWebView();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        StringBuilder sent = new StringBuilder();
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        for (int round = 0; round < 4; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            while (!main.isIdle()) {
                main.runOneTask();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                if (script != last) {
                    sent.append(script).append('\n');
                    last = script;
                }
            }
        }
        return sent.toString();
    }
}
