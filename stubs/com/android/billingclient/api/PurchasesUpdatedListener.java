// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing Library 3):
// hears the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
