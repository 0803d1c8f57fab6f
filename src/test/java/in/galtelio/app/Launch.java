/*
 * Starts the app and prints what it shows, rather than checking it: no assertion is made. It opens
 * MainActivity and hands the first url the webview loaded to the bridge's client. After settling,
 * it prints the title, that url, whether each of the three plugins is loaded, and whether the
 * window has FLAG_SECURE.
 */
package in.galtelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric and prints what it shows: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Page.open();
        WebView webView = activity.getBridge().getWebView();
        // Robolectric's webview records the url but starts no page, so onPageStarted is called by
        // hand below.
        String url = shadowOf(webView).getLastLoadedUrl();
        // The webview reports the page it starts, as a real one does.
        activity.getBridge().getWebViewClient().onPageStarted(webView, url, null);
        Page.settle(activity);
        System.out.println("Galtelio started: " + activity.getTitle());
        System.out.println("web app loading: " + url);
        System.out.println("plugins: GaltelioPush " + (activity.getBridge().getPlugin("GaltelioPush") != null)
                + ", GaltelioPlay " + (activity.getBridge().getPlugin("GaltelioPlay") != null)
                + ", GaltelioApp " + (activity.getBridge().getPlugin("GaltelioApp") != null));
        // FLAG_SECURE is one bit of the window flags, so a nonzero masked value means the screen
        // is protected.
        System.out.println("screen protected (FLAG_SECURE): "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
    }
}
