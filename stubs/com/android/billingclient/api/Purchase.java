/*
 * Stand-in for Play Billing's purchase, read from its JSON: productId, purchaseToken and
 * purchaseState (a PurchaseState value).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    private final JSONObject json;

    /**
     * Drops the signature, which Play Billing's Purchase keeps for getSignature.
     */
    public Purchase(String json, String signature) throws JSONException {
        this.json = new JSONObject(json);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public List<String> getProducts() {
        return json.has("productId") ? List.of(json.optString("productId")) : Collections.emptyList();
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
