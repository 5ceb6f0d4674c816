// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing Library 3):
// connection to the billing service is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
