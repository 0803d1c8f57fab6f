/*
 * Decides whether the window gets FLAG_SECURE from the current url and from a request the page can
 * make, then sets or clears the flag on the UI thread. protects returns true for a null,
 * unparseable or foreign-host url, and for host-visible routes once a locale prefix is stripped.
 * apply records the url in lastUrl so that setPageProtects can reapply the decision with the
 * page's choice, and newPage resets that choice. Both fields are static and volatile and are
 * shared by calls from any thread.
 */
package in.galtelio.app;

import android.app.Activity;
import android.view.WindowManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Arms FLAG_SECURE on pages where a host can be seen, on any page that is not ours, and on any
 * page that asks for it.
 */
final class ScreenGuard {

    private ScreenGuard() {}

    /**
     * The routes on which a host is visible. These are protected.
     */
    private static final Pattern HOST_VISIBLE =
            Pattern.compile(
                    "^/?$|"
                            + "^/(signup|become-host)/?$|"
                            + "^/(discover|calls|chats)(/.*)?$|"
                            + "^/(hosts|call|chat|group|g|game)/.*$|"
                            + "^/host(/(chats|calls)|/(call|game|chat)/.*)?/?$");
    /**
     * Strips only a whole locale segment followed by a slash or the end, so "/ta/chats" loses
     * "/ta" but "/english" is left alone.
     */
    private static final Pattern LOCALE = Pattern.compile("^/(en|ta|te|kn|ml|hi)(?=/|$)");

    /** Whether the page has asked for protection. Reset whenever a new page starts. */
    private static volatile boolean pageProtects = false;

    /** The last url we were given, so a request from the page can be applied to it. */
    private static volatile String lastUrl = null;

    static boolean protects(String url) {
        if (url == null) {
            return true;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return true;
        }
        // Anything that is not our own site is protected.
        if (!"app.sample.example".equals(uri.getHost())) {
            return true;
        }
        // A null or empty path is treated as the root, which the first alternative in HOST_VISIBLE
        // matches.
        String path = uri.getPath() != null && !uri.getPath().isEmpty() ? uri.getPath() : "/";
        // Strip a locale prefix so localized routes match the same patterns.
        path = LOCALE.matcher(path).replaceFirst("");
        // "/ta" strips to "" and becomes "/" (protected), while "/ta/chats/5" becomes
        // "/chats/5" (also protected).
        if (path.isEmpty()) {
            path = "/";
        }
        // Other pages on our own site, such as "/settings", return false and stay unprotected
        // unless the page asks.
        return HOST_VISIBLE.matcher(path).matches();
    }

    /**
     * The window is secure if the url needs it or the page asked for it.
     */
    static boolean secure(String url, boolean setByPage) {
        return protects(url) || setByPage;
    }

    /** Arm or disarm it from the page. */
    static void setPageProtects(Activity activity, boolean protect) {
        pageProtects = protect;
        // If apply has never run, lastUrl is null, and protects(null) is true, so the window is
        // secured.
        apply(activity, lastUrl);
    }

    /** The page has changed, so what the last page asked for no longer applies; the url decides
     * again. */
    static void newPage(Activity activity, String url) {
        // The page's request is reset before apply reads it, so the new url decides on its own.
        pageProtects = false;
        apply(activity, url);
    }

    /**
     * Arm or disarm protection for this url, on the UI thread.
     */
    static void apply(Activity activity, String url) {
        lastUrl = url;
        // The decision is made on the calling thread; only the flag change runs on the UI thread.
        boolean secure = secure(url, pageProtects);
        activity.runOnUiThread(
                () -> {
                    if (secure) {
                        activity
                                .getWindow()
                                .addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity
                                .getWindow()
                                .clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                });
    }
}
