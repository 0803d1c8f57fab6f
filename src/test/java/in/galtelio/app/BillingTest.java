/*
 * Drives the GaltelioPlay plugin through the bridge the way the page does, using Page. It plays
 * the store's part by calling the plugin's onPurchasesUpdated directly. The tests check status
 * against the install source, products lookup, and the checks buy makes on its request. They also
 * check how each store answer becomes either the result of a waiting buy or, when no buy waits, a
 * "purchase" event.
 */
package in.galtelio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * JUnit makes a new test instance for each test, so every test opens its own activity and gets
     * its own plugin instance.
     */
    private final MainActivity activity = Page.open();
    private final PlayBilling billing =
            (PlayBilling) activity.getBridge().getPlugin("GaltelioPlay").getInstance();

    private String call(String method, String options) {
        return Page.call(activity, "GaltelioPlay", method, options);
    }

    /**
     * Records the store's package as both installer and initiator; from then on status reports
     * fromPlay and ready as true.
     */
    private void fromPlay() {
        shadowOf(activity.getPackageManager())
                .setInstallSourceInfo(activity.getPackageName(), "com.android.vending", "com.android.vending");
    }

    /** Play answers a flow: the paid side lives here, among the tests. */
    private void play(int code, String... purchases) throws Exception {
        // Each string is one purchase's JSON, given an empty signature, so the store's answer can
        // be built without the store.
        Purchase[] held = new Purchase[purchases.length];
        for (int i = 0; i < held.length; i++) {
            held[i] = new Purchase(purchases[i], "");
        }
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), List.of(held));
    }

    private void buy() {
        // Uses post, not call, so the buy is left waiting until a later play call supplies the
        // store's answer and settle collects both.
        Page.post(activity, "GaltelioPlay", "buy", "{\"id\":\"coins_100\",\"accountId\":\"a1\"}");
    }

    @Test
    public void statusConnectsOnlyWhenInstalledFromPlay() {
        String sideloaded = call("status", "{}");
        assertTrue(sideloaded.contains("\"fromPlay\":false") && sideloaded.contains("\"ready\":false"));
        // While the app counts as sideloaded, unfinished answers with an empty purchases list.
        assertTrue(call("unfinished", "{}").contains("\"purchases\":[]"));
        fromPlay();
        String play = call("status", "{}");
        assertTrue(play.contains("\"fromPlay\":true") && play.contains("\"ready\":true"));
    }

    @Test
    public void productsListsTheCatalogueForTheIdsAsked() {
        // With no ids the list is empty; of the ids asked, only those the catalogue knows come
        // back, so "nope" is dropped.
        assertTrue(call("products", "{}").contains("\"products\":[]"));
        String found = call("products", "{\"ids\":[\"coins_100\",\"nope\"]}");
        assertTrue(found.contains(
                "{\"id\":\"coins_100\",\"price\":\"₹99.00\",\"micros\":99000000,\"currency\":\"INR\"}"));
        assertFalse(found.contains("nope"));
    }

    @Test
    public void buyChecksItsRequestAndAnswersWithPlaysResult() throws Exception {
        // Without accountId the request is bad_request; with it, but before products has loaded
        // coins_100, the answer is unknown_product.
        assertTrue(call("buy", "{\"id\":\"coins_100\"}").contains("bad_request"));
        assertTrue(call("buy", "{\"id\":\"coins_100\",\"accountId\":\"a1\"}").contains("unknown_product"));
        // Loads coins_100 so the buys below can find it.
        call("products", "{\"ids\":[\"coins_100\"]}");

        buy();
        buy();
        // Two buys in a row, with no store answer between them: the settled output must hold a
        // busy answer and a cancelled status.
        String both = Page.settle(activity);
        assertTrue(both.contains("busy") && both.contains("\"status\":\"cancelled\""));

        buy();
        // Maps the store's answers to statuses: purchaseState 1 gives purchased with token t1 and
        // id, 2 gives pending, ITEM_ALREADY_OWNED gives owned, and 0 gives error.
        play(BillingResponseCode.OK, "{\"productId\":\"coins_100\",\"purchaseToken\":\"t1\",\"purchaseState\":1}");
        assertTrue(Page.settle(activity).contains("\"status\":\"purchased\",\"token\":\"t1\",\"id\":\"coins_100\""));

        buy();
        play(BillingResponseCode.OK, "{\"productId\":\"coins_100\",\"purchaseToken\":\"t2\",\"purchaseState\":2}");
        assertTrue(Page.settle(activity).contains("\"status\":\"pending\""));

        buy();
        play(BillingResponseCode.ITEM_ALREADY_OWNED);
        assertTrue(Page.settle(activity).contains("\"status\":\"owned\""));

        buy();
        play(BillingResponseCode.OK, "{\"productId\":\"coins_100\",\"purchaseToken\":\"t3\",\"purchaseState\":0}");
        assertTrue(Page.settle(activity).contains("\"status\":\"error\""));
    }

    @Test
    public void aPurchaseWithNoBuyWaitingReachesThePageAsAnEvent() throws Exception {
        // A listener must be added for the event to be sent.
        Page.call(activity, "GaltelioPlay", "addListener", "{\"eventName\":\"purchase\"}");
        // No buy is waiting, and coins_500 was never loaded, yet the purchase still reaches the
        // page.
        play(BillingResponseCode.OK, "{\"productId\":\"coins_500\",\"purchaseToken\":\"t4\",\"purchaseState\":1}");
        String sent = Page.settle(activity);
        assertTrue(sent.contains("purchase") && sent.contains("\"token\":\"t4\""));
    }
}
