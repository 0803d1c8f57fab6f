/*
 * Connects a Capacitor web page to Google Play Billing for one-time products. load builds a single
 * billing client with this object as its purchase listener, and each plugin method that needs Play
 * runs its work through connected, which queues that work until the client is connected. products
 * fills the details cache, and buy reads from that cache, so products must have returned an id
 * before buy can use it. buy keeps the waiting call in buyCall and launches the purchase flow on
 * the UI thread; onPurchasesUpdated takes that call and resolves it, or emits "purchase" events
 * when no call is waiting. unfinished and onPurchasesUpdated describe purchases in the same shape
 * through describe.
 */
package in.galtelio.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Google Play Billing for one-time products.
 *
 * <p>It hands the web app a product list, launches a purchase, and reports the result.
 *
 * <p>Outside a Play install it reports itself as not ready and lists no purchases.
 */
@CapacitorPlugin(name = "GaltelioPlay")
public class PlayBilling extends Plugin implements PurchasesUpdatedListener {

    /**
     * The installer package name that installedFromPlay compares against.
     */
    private static final String PLAY_STORE = "com.android.vending";

    /**
     * Set in load, and every plugin method uses it without a null check.
     */
    private BillingClient client;
    /**
     * The one buy call waiting for onPurchasesUpdated. While it is non-null a flow is under way,
     * and buy answers "busy".
     */
    private PluginCall buyCall;
    /** Catalogue lookups, so a purchase can be built from an id the page names. */
    private final Map<String, ProductDetails> details = new HashMap<>();
    /**
     * Work queued while the connection comes up. The lock on this list also guards connecting.
     */
    private final List<Runnable> whenReady = new ArrayList<>();
    /**
     * True from startConnection until either setup callback runs, so overlapping calls start only
     * one connection.
     */
    private boolean connecting;

    @Override
    public void load() {
        // Pending purchases are enabled for one-time products, so Play can return purchases in the
        // PENDING state, which describe reports as "pending".
        client =
                BillingClient.newBuilder(getContext())
                        .setListener(this)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .enableAutoServiceReconnection()
                        .build();
    }

    @Override
    protected void handleOnDestroy() {
        // The connection is ended only if load has built a client.
        if (client != null) {
            client.endConnection();
        }
    }

    /** Who put this app on the phone. */
    static boolean installedFromPlay(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String installer;
            // On API 30 and above the install source comes from getInstallSourceInfo; older
            // versions use getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer =
                        manager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = manager.getInstallerPackageName(context.getPackageName());
            }
            // A null installer, as for a sideloaded app, gives false because equals is called on
            // the constant.
            return PLAY_STORE.equals(installer);
        } catch (Exception e) {
            // Any failure in the package lookup counts as not installed from Play.
            return false;
        }
    }

    /** Connect, running this once it is ready. Starts the connection once, however many calls
     * arrive while it is coming up. */
    private void connected(PluginCall call, Runnable run) {
        // If the client is already connected, the work runs at once on the calling thread without
        // touching the queue.
        if (client.isReady()) {
            run.run();
            return;
        }
        // Adding to the queue and testing connecting under one lock means two racing calls start
        // only one connection; the later call only queues its work.
        synchronized (whenReady) {
            whenReady.add(run);
            if (connecting) {
                return;
            }
            connecting = true;
        }
        client.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        // The queue is copied and cleared under the lock and then run outside it.
                        // A call that arrives after this point starts fresh instead of joining a
                        // finished attempt.
                        List<Runnable> waiting;
                        synchronized (whenReady) {
                            connecting = false;
                            waiting = new ArrayList<>(whenReady);
                            whenReady.clear();
                        }
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Runnable next : waiting) {
                                next.run();
                            }
                        } else {
                            // On failure the queued work is not run. The call that started this
                            // connection is rejected, with the numeric response code as its
                            // message.
                            call.reject("billing_unavailable", String.valueOf(result.getResponseCode()));
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        synchronized (whenReady) {
                            // Clearing the flag lets the next connected call start a new
                            // connection; the queue is left untouched.
                            connecting = false;
                        }
                    }
                });
    }

    @PluginMethod
    public void status(PluginCall call) {
        // The installer is checked first, so a non-Play install answers without connecting.
        boolean fromPlay = installedFromPlay(getContext());
        JSObject result = new JSObject();
        result.put("fromPlay", fromPlay);
        if (!fromPlay) {
            result.put("ready", false);
            call.resolve(result);
            return;
        }
        connected(call, () -> {
            // ready is read when the queued work runs, which connected does only after a
            // successful setup or on an already ready client.
            result.put("ready", client.isReady());
            call.resolve(result);
        });
    }

    @PluginMethod
    public void products(PluginCall call) {
        List<String> ids;
        try {
            // A missing ids argument defaults to an empty array, which answers an empty list below
            // without connecting.
            ids = call.getArray("ids", new JSArray()).toList();
        } catch (JSONException e) {
            call.reject("bad_ids");
            return;
        }
        List<QueryProductDetailsParams.Product> wanted = new ArrayList<>();
        for (String id : ids) {
            wanted.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        // An empty id list resolves at once and never reaches Play.
        if (wanted.isEmpty()) {
            JSObject empty = new JSObject();
            empty.put("products", new JSArray());
            call.resolve(empty);
            return;
        }
        connected(call, () -> client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(wanted).build(),
                (result, queried) -> {
                    // A failed query rejects with the response code and leaves the details cache
                    // as it was.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        call.reject("products_failed", String.valueOf(result.getResponseCode()));
                        return;
                    }
                    JSArray out = new JSArray();
                    for (ProductDetails product : queried.getProductDetailsList()) {
                        ProductDetails.OneTimePurchaseOfferDetails offer =
                                product.getOneTimePurchaseOfferDetails();
                        // A product with no one-time offer is left out of both the reply and the
                        // cache, so buy answers unknown_product for it.
                        if (offer == null) {
                            continue;
                        }
                        // buy reads this cache from another thread, so both sides lock it.
                        synchronized (details) {
                            details.put(product.getProductId(), product);
                        }
                        JSObject row = new JSObject();
                        row.put("id", product.getProductId());
                        // The store's own price and currency, passed on as given.
                        row.put("price", offer.getFormattedPrice());
                        // The price in millionths of the currency unit; for example 1.99 arrives
                        // as 1990000.
                        row.put("micros", offer.getPriceAmountMicros());
                        row.put("currency", offer.getPriceCurrencyCode());
                        out.put(row);
                    }
                    JSObject resolved = new JSObject();
                    resolved.put("products", out);
                    call.resolve(resolved);
                }));
    }

    @PluginMethod
    public void buy(PluginCall call) {
        // Both the product id and the account id are required. The account id is passed to Play
        // with the purchase flow.
        String id = call.getString("id");
        String accountId = call.getString("accountId");
        if (id == null || accountId == null) {
            call.reject("bad_request");
            return;
        }
        ProductDetails product;
        synchronized (details) {
            product = details.get(id);
        }
        if (product == null) {
            // products() was not called, or the id is not in the catalogue.
            call.reject("unknown_product");
            return;
        }
        // Only one flow at a time, because onPurchasesUpdated hands its result to the single
        // stored call.
        if (buyCall != null) {
            call.reject("busy");
            return;
        }
        connected(call, () -> {
            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
            params.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build());
            BillingFlowParams flow =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(params)
                            .setObfuscatedAccountId(accountId)
                            .build();
            // The call is stored before launching so that a quick onPurchasesUpdated finds it.
            buyCall = call;
            // launchBillingFlow needs the activity, so it runs on the UI thread.
            getActivity().runOnUiThread(() -> {
                BillingResult launched = client.launchBillingFlow(getActivity(), flow);
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // When the launch fails, the stored call is taken back and resolved with
                    // "cancelled" or "error" instead of being rejected, so the page reads the
                    // failure from the status field.
                    PluginCall pending = buyCall;
                    buyCall = null;
                    if (pending != null) {
                        pending.resolve(
                                outcome(
                                        launched.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED
                                                ? "cancelled"
                                                : "error",
                                        null));
                    }
                }
            });
        });
    }

    /** Purchases Play still holds, described the same way a completed purchase is, so the page
     * can pick up any it missed. */
    @PluginMethod
    public void unfinished(PluginCall call) {
        // Outside a Play install this answers an empty list without connecting.
        if (!installedFromPlay(getContext())) {
            JSObject empty = new JSObject();
            empty.put("purchases", new JSArray());
            call.resolve(empty);
            return;
        }
        connected(call, () -> client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    JSArray out = new JSArray();
                    // A failed query still resolves, with an empty list, rather than rejecting.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            // describe returns null for purchases that are neither purchased nor
                            // pending, and those are skipped.
                            JSObject one = describe(purchase);
                            if (one != null) {
                                out.put(one);
                            }
                        }
                    }
                    JSObject resolved = new JSObject();
                    resolved.put("purchases", out);
                    call.resolve(resolved);
                }));
    }

    @Override
    public void onPurchasesUpdated(
            BillingResult result, List<Purchase> purchases) {
        // The waiting call is taken and cleared first, so this update is delivered to it only once
        // and a later buy is not refused as busy.
        PluginCall pending = buyCall;
        buyCall = null;

        int code = result.getResponseCode();
        JSObject first = null;

        // With code OK, one purchased item and a waiting buy, first becomes that item, no
        // event is sent, and buy resolves with its status, token and id. With no waiting buy, each
        // described purchase goes out as a retained "purchase" event.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                JSObject one = describe(purchase);
                if (one == null) {
                    continue;
                }
                if (first == null) {
                    first = one;
                }
                if (pending == null) {
                    // No buy call is waiting for this, so the page hears it as an event.
                    notifyListeners("purchase", one, true);
                }
                // A waiting buy call gets the first purchase as its result below instead.
            }
        }

        // With no waiting call, the events above are the whole delivery.
        if (pending == null) {
            return;
        }
        // A described purchase takes priority over the response code. Without one, the code maps
        // to cancelled, owned or error.
        if (first != null) {
            pending.resolve(first);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            pending.resolve(outcome("cancelled", null));
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            pending.resolve(outcome("owned", null));
        } else {
            pending.resolve(outcome("error", null));
        }
    }

    /**
     * Maps the purchase state to "purchased" or "pending", and returns null for any other state.
     * Only the first product id is reported, or null if the purchase lists none.
     */
    private static JSObject describe(Purchase purchase) {
        String status;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            status = "purchased";
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // The payment has not cleared yet.
            status = "pending";
        } else {
            return null;
        }
        JSObject one = new JSObject();
        one.put("status", status);
        one.put("token", purchase.getPurchaseToken());
        List<String> ids = purchase.getProducts();
        one.put("id", ids.isEmpty() ? null : ids.get(0));
        return one;
    }

    /**
     * Every caller in this class passes a null token, so these results carry only a status.
     */
    private static JSObject outcome(String status, String token) {
        JSObject result = new JSObject();
        result.put("status", status);
        if (token != null) {
            result.put("token", token);
        }
        return result;
    }
}
