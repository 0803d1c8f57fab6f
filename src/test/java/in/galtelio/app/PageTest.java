/*
 * Checks under Robolectric how the bridge's web view client handles pages and links: FLAG_SECURE
 * that follows the page URL or setProtected, screenshot events for a screenCapture listener, and
 * where outside links go. Tests call onPageStarted and shouldOverrideUrlLoading directly, then
 * read the window flags, AppState.url, the text Page.settle returns and the next started activity.
 */
package in.galtelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * JUnit makes a new PageTest for each test, so each test works on the activity from its own
     * Page.open call.
     */
    private final MainActivity activity = Page.open();
    private final WebView webView = activity.getBridge().getWebView();
    private final WebViewClient client = activity.getBridge().getWebViewClient();

    private boolean secure() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private void load(String url) {
        // Reports a page start with no favicon, which fetches nothing, then runs Page.settle
        // before any check.
        client.onPageStarted(webView, url, null);
        Page.settle(activity);
    }

    private String screenshot() {
        // Calls onScreenCaptured on the observer inside the activity's private framework field
        // mScreenCaptureCallbackHandler, reached by reflection; the tests search the text
        // Page.settle returns for the event.
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(handler, "mObserver"), "onScreenCaptured");
        return Page.settle(activity);
    }

    private Intent open(String link) {
        // Sends a main-frame GET with a user gesture; true means the web view does not load it,
        // and the shadow's next started activity shows where it went.
        assertTrue(client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void protectionFollowsTheUrlAndThePageAndScreenshotsAreReported() {
        load("https://app.sample.example/ta/chats/5");
        assertTrue(secure());
        assertEquals("https://app.sample.example/ta/chats/5", AppState.url);
        // Only after this screenCapture listener is added is a screenshot expected to arrive with
        // kind screenshot.
        Page.call(activity, "GaltelioApp", "addListener", "{\"eventName\":\"screenCapture\"}");
        assertTrue(screenshot().contains("\"kind\":\"screenshot\""));

        load("https://app.sample.example/settings");
        assertFalse(secure());
        assertFalse(screenshot().contains("screenshot"));

        // setProtected turns protection on for the current page, but the next page load sets it
        // from the URL again.
        Page.call(activity, "GaltelioApp", "setProtected", "{\"on\":true}");
        assertTrue(secure());
        load("https://app.sample.example/english");
        assertFalse(secure());
    }

    @Test
    public void outsideLinksOpenInACustomTabOrTheirApp() {
        Intent tab = open("https://news.example.org/story");
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        Intent app = open("https://wa.me/919800000000");
        assertEquals("https://wa.me/919800000000", app.getDataString());
        assertFalse(app.hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals("tel:100", open("tel:100").getDataString());
    }

    @Test
    public void anIntentLinkNobodyTakesOpensTheStorePage() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("market://details?id=com.example.scanner",
                open("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end").getDataString());
    }
}
