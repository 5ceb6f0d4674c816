// Stand-in for com.android.billingclient.api.PurchaseHistoryRecord (Google Play Billing
// Library 3): the latest purchase of one SKU, as returned by queryPurchaseHistoryAsync.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
