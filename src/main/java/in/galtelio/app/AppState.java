package in.galtelio.app;

/**
 * What the native side knows of the page.
 */
final class AppState {

    /** The url the webview is on, as GaltelioWebViewClient last saw it. */
    static volatile String url = null;

    private AppState() {}
}
