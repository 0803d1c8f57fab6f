/* Stand-in for Play Billing's product details of a one-time product. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String id;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String id, String price, long micros, String currency) {
        this.id = id;
        this.offer = new OneTimePurchaseOfferDetails(price, micros, currency);
    }

    public String getProductId() {
        return id;
    }

    /**
     * Never null here; Play Billing returns null for products without a one-time offer, such as
     * subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String price;
        private final long micros;
        private final String currency;

        OneTimePurchaseOfferDetails(String price, long micros, String currency) {
            this.price = price;
            this.micros = micros;
            this.currency = currency;
        }

        public String getFormattedPrice() {
            return price;
        }

        public long getPriceAmountMicros() {
            return micros;
        }

        public String getPriceCurrencyCode() {
            return currency;
        }
    }
}
