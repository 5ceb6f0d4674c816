// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 3),
// which needs the Play Store app and its service. This one is a local store that answers like a
// store where nothing has been bought: setup succeeds, every SKU asked for has details, the
// purchase flow ends with USER_CANCELED. Callbacks are posted to the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** Owned purchases, one list per application, so each test application starts empty. */
    private static final Map<Context, List<Purchase>> STORE = new WeakHashMap<>();

    /**
     * For tests only: puts a purchase into the store of the application that context belongs to,
     * as if it had been bought. No app code calls this.
     */
    public static void addTestPurchase(Context context, Purchase purchase) {
        purchasesOf(context.getApplicationContext()).add(purchase);
    }

    private static List<Purchase> purchasesOf(Context appContext) {
        synchronized (STORE) {
            List<Purchase> list = STORE.get(appContext);
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(appContext, list);
            }
            return list;
        }
    }

    private final Context appContext;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appContext = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Ignores skuType and whether setup has finished; the library answers SERVICE_DISCONNECTED
     * when the client is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>(purchasesOf(appContext)));
    }

    /**
     * skuType is ignored, so the history lists every stored purchase of any type.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchasesOf(appContext)) {
            records.add(new PurchaseHistoryRecord(purchase.getSku()));
        }
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(
                new BillingResult(BillingResponseCode.OK), records));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchasesOf(appContext)) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK)));
    }

    /** The flow opens (OK) and the user backs out: USER_CANCELED reaches the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> {
            if (purchasesUpdatedListener != null) {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK), details));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks, while the library's build throws when no PurchasesUpdatedListener
         * is set or enablePendingPurchases was not called; here enablePendingPurchases does
         * nothing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
