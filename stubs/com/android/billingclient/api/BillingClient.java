/*
 * Stand-in for Play Billing's client. Its service is Google Play, which these machines lack, so
 * this answers as a Play account that has paid for nothing: it connects, lists the products of a
 * small local catalogue, holds no purchases, and every purchase flow ends in USER_CANCELED. Answers
 * come on the main thread, as Play's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The local catalogue: id, price, micros, currency. */
    private static final String[][] CATALOGUE = {
        {"coins_100", "₹99.00", "99000000", "INR"},
        {"coins_500", "₹449.00", "449000000", "INR"},
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the context, which Play Billing's client needs to reach Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener setup) {
        main.post(() -> {
            ready = true;
            setup.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(
            QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            for (String[] row : CATALOGUE) {
                if (row[0].equals(wanted.id)) {
                    found.add(new ProductDetails(row[0], row[1], Long.parseLong(row[2]), row[3]));
                }
            }
        }
        main.post(() -> answer.onProductDetailsResponse(
                result(BillingResponseCode.OK), new QueryProductDetailsResult(found)));
    }

    /**
     * Opens no purchase screen: returns OK and posts USER_CANCELED with null purchases, unlike
     * Play Billing's real flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    /**
     * Always empty here, unlike Play Billing, which returns owned purchases.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
        main.post(() -> answer.onQueryPurchasesResponse(
                result(BillingResponseCode.OK), Collections.emptyList()));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * Checks nothing; Play Billing's build throws if no listener was set or pending purchases
         * were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }
}
