/*
 * WebView client that routes navigation and keeps screen protection and app state in line with the
 * page. doUpdateVisitedHistory and onPageStarted both record the url in AppState and call
 * ScreenGuard; onPageStarted also resets the per-page call state. shouldOverrideUrlLoading sends
 * intent: links to openIntentLink and other non-web schemes to openExternal. It sends main-frame
 * http(s) loads for hosts outside OUR_HOSTS to openOutside and leaves the rest to the bridge. Each
 * launch of another app goes through floatCallFor, which can first move a call into
 * picture-in-picture.
 */
package in.galtelio.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps our own hosts in the webview, shows other web pages in a Custom Tab and hands other
 * links to the apps that open them. Also updates screen protection as the page moves.
 */
class GaltelioWebViewClient extends BridgeWebViewClient {

    /**
     * Hosts are matched exactly, so a subdomain not listed here counts as outside.
     */
    private static final Set<String> OUR_HOSTS =
        new HashSet<>(Arrays.asList("app.sample.example", "api.sample.example"));

    /**
     * Hosts whose links are handed straight to their own apps instead of a Custom Tab.
     */
    private static final Set<String> APP_LINK_HOSTS =
        new HashSet<>(Arrays.asList("wa.me", "api.whatsapp.com", "chat.whatsapp.com", "play.google.com"));

    /**
     * Used to launch intents and to reach ScreenGuard; MainActivity-only actions check its type
     * first.
     */
    private final Activity activity;

    GaltelioWebViewClient(Bridge bridge, Activity activity) {
        super(bridge);
        this.activity = activity;
    }

    /**
     * Called for history changes within a page too, not just page loads.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // A single-page app navigates without starting a new document, so this is where the
        // webview tells us where it has got to.
        ScreenGuard.apply(activity, url);
        // Recorded after protection is updated for the same url.
        AppState.url = url;
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    /**
     * A new page starts with no request for protection, no ongoing call and no live video call.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // newPage clears the previous page's protection request before the url is applied.
        ScreenGuard.newPage(activity, url);

        // Per-page call state is reset on every page start: the ongoing call service is stopped
        // here.
        OngoingCallService.stop(activity);
        if (activity instanceof MainActivity) {
            // The new page has to say again that a video call is live.
            ((MainActivity) activity).setVideoCallLive(false);
        }

        AppState.url = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String scheme = url.getScheme();

        // intent: links are only opened in a stripped-down form.
        if ("intent".equals(scheme)) {
            return openIntentLink(url.toString());
        }

        // Schemes such as mailto: or tel: go to other apps. A null scheme falls through to the
        // host checks.
        if (scheme != null && !scheme.equals("http") && !scheme.equals("https")) {
            return openExternal(url);
        }
        // Only main-frame loads leave the webview; frames from other hosts stay inside it.
        if (request.isForMainFrame() && !OUR_HOSTS.contains(url.getHost())) {
            return openOutside(url);
        }
        // Loads for our own hosts are left to the bridge's handling.
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Open an intent: link as a browsable intent with no explicit component or selector. If
     * nothing takes it, open the store page of the package it names.
     */
    private boolean openIntentLink(String link) {
        Intent stripped;
        try {
            stripped = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            // An unparseable intent link is dropped: returning true stops the webview from loading
            // it.
            return true;
        }
        // Adding CATEGORY_BROWSABLE limits the match to activities that accept browsable intents.
        stripped.addCategory(Intent.CATEGORY_BROWSABLE);
        // Drop any explicit target, so only browsable handlers can take it.
        stripped.setComponent(null);
        stripped.setSelector(null);

        try {
            activity.startActivity(floatCallFor(stripped));
        } catch (ActivityNotFoundException e) {
            // Nothing on this phone will take it; offer the app's store page if a package is named.
            String fallback = stripped.getPackage();
            if (fallback != null) {
                openExternal(Uri.parse("market://details?id=" + fallback));
            }
        }
        return true;
    }

    /**
     * If a call can float in picture-in-picture, enter it and start the other app in a new task.
     */
    private Intent floatCallFor(Intent intent) {
        if (activity instanceof MainActivity
                && ((MainActivity) activity).enterPipForOtherApp()) {
            // NEW_TASK is added only when picture-in-picture was entered, so the other app opens
            // in its own task while the call floats.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Hand a URL to whichever app can open it, if one can. */
    private boolean openExternal(Uri url) {
        try {
            activity.startActivity(floatCallFor(new Intent(Intent.ACTION_VIEW, url)));
        } catch (ActivityNotFoundException e) {
            // No app will take it, in which case staying put is the only answer left.
        }
        // Returns true even when nothing opened, so the webview never loads the url itself.
        return true;
    }

    /**
     * Show an outside link in a Custom Tab, or hand it to an app when its host is an app link
     * or no Custom Tab can be shown.
     */
    private boolean openOutside(Uri url) {
        // App-link hosts skip the Custom Tab and go straight to whichever app handles them.
        if (APP_LINK_HOSTS.contains(url.getHost())) {
            return openExternal(url);
        }

        try {
            // The toolbar color is given as a packed ARGB int.
            new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                    new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(0xFF0D0A12).build())
                .setShowTitle(true)
                .build()
                .launchUrl(activity, url);
        } catch (ActivityNotFoundException e) {
            // When no Custom Tabs browser is available, the link falls back to a plain view
            // intent.
            openExternal(url);
        }

        return true;
    }
}
