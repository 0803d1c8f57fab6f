/* Stand-in for Play Billing's result of a call. */
package com.android.billingclient.api;

public final class BillingResult {
    private int code;

    public int getResponseCode() {
        return code;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.code = code;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
