/*
 * Tracks whether the in-app item whose SKU is AppUtils.removeAdsKey is owned, and stores the
 * answer in AppPrefs and AppUtils.notificationsEnabled. The constructor starts the client
 * connection. A successful setup runs queryPurchases, then onPurchasesQueried, then
 * handlePurchases on the cached purchases. When no owned item is found, premium is revoked and
 * querySkuDetails hands the item's details to the Callback, which can pass them to
 * launchPurchaseFlow; the result comes back through onPurchasesUpdated. endConnection nulls
 * billingClient and listener, and every call checks for that null.
 */
package ads.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import app.settings.AppPrefs;
import app.settings.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Null after endConnection. isDisconnected tests only this field, so every later call becomes
     * a no-op.
     */
    public BillingClient billingClient;
    /**
     * May be null, including after endConnection, so each notification checks it first.
     */
    public BillingManager.Callback listener;
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppPrefs settings;

    public BillingManager(androidx.appcompat.app.AppCompatActivity activity, BillingManager.Callback listener) {
        this.activity = activity;
        this.listener = listener;
        this.settings = AppPrefs.getInstance(activity);
        
        BillingClient.Builder _builder = BillingClient.newBuilder(activity);
        // The Play Billing library requires this call before build() succeeds.
        _builder.enablePendingPurchases();
        // Results of launchPurchaseFlow arrive in onPurchasesUpdated on this object.
        _builder.setListener(this);
        billingClient = _builder.build();
        
        // Purchases are queried only after a zero setup result. A nonzero result, or the empty onBillingServiceDisconnected()
        // callback, leaves them unqueried. When isReady() is already true, nothing is started here and
        // no query runs.
        if(!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                 @Override
                 public void onBillingSetupFinished(BillingResult billingResult) {
                     if (billingResult.getResponseCode() == 0) {
                         queryOnConnected(BillingManager.this);
                     }
                 }
 
                 @Override
                 public void onBillingServiceDisconnected() {
                 }
             });
        }
    }

    public static void queryOnConnected(BillingManager self) {
        self.queryPurchases();
    }

    /**
     * Premium is granted only when the acknowledgement returns code 0. On failure the stored state
     * is left as it was.
     */
    private void onAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            grantPremium();
        }
    }

    /**
     * The list argument is ignored and queryPurchases("inapp") is read again. Premium is revoked and details
     * are loaded unless that read gives code 0 and handlePurchases finds a match. A nonzero
     * incoming code does nothing.
     */
    private void onPurchasesQueried(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            if (isDisconnected()) {
                return;
            }
            // This is the synchronous cached query of currently owned items, unlike the history
            // query that triggered this method.
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
            if (purchasesResult.getBillingResult().getResponseCode() == 0 && handlePurchases(purchasesResult.getPurchasesList())) {
                return;
            }
            // Revoking before loading details means the Callback hears onPremiumRevoked before
            // onSkuDetailsLoaded.
            revokePremium();
            querySkuDetails();
        }
    }

    private void onSkuDetailsQueried(BillingResult billingResult, List list) {

        // A failing or empty result notifies nobody. A non-empty list with no matching SKU still
        // calls onSkuDetailsLoaded, with null.
        if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
            SkuDetails details = null;
            for (SkuDetails skuDetails : (List<SkuDetails>) list) {
                if (skuDetails != null && skuDetails.getSku().equals(AppUtils.removeAdsKey)) {
                    details = skuDetails;
                    break;
                }
            }
            if (listener != null) {
                listener.onSkuDetailsLoaded(details);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Canceled or failed flows change nothing. A null list is handled inside handlePurchases.
        if (billingResult.getResponseCode() == 0) {
            handlePurchases(purchases);
        }
    }

    public void acknowledgePurchase(Purchase purchase) {

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams params = builder.build();

        if (isDisconnected()) {
            return;
        }

        // Premium is granted only in onAcknowledged, after the server confirms.
        billingClient.acknowledgePurchase(params, billingResult -> onAcknowledged(billingResult));
    }

    public final void revokePremium() {
        AppUtils.notificationsEnabled = false;
        // The flag persists through AppPrefs, so it survives restarts until the next query revokes
        // it.
        settings.setPurchased(false);
        if (listener != null) {
            listener.onPremiumRevoked();
        }
    }

    public final void grantPremium() {
        AppUtils.notificationsEnabled = true;
        settings.setPurchased(true);
        if (listener != null) {
            listener.onPremiumGranted();
        }
    }

    public final void queryPurchases() {

        if (isDisconnected()) {
            return;
        }

        // The history result is used only as a trigger; onPurchasesQueried re-reads owned
        // purchases itself.
        billingClient.queryPurchaseHistoryAsync("inapp", (billingResult, purchases) -> onPurchasesQueried(billingResult, purchases));
    }

    public boolean isDisconnected() {
        return billingClient == null;
    }

    public boolean isReady() {
        if (isDisconnected()) {
            return false;
        }
        return billingClient.isReady();
    }

    /**
     * Returns true at the first purchase in state 1 whose getSku() equals removeAdsKey. Null, empty or
     * no match gives false. When isAcknowledged() is false, premium waits for acknowledgePurchase's callback;
     * otherwise it is granted at once.
     */
    public final boolean handlePurchases(List<Purchase> purchases) {

        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // 1 is the purchased state
                if (purchase.getPurchaseState() == 1) {
                    // Only the first matching purchase is handled, because the method returns
                    // right after it.
                    if (purchase.getSku().equals(AppUtils.removeAdsKey)) {
                        if (!purchase.isAcknowledged()) {
                            //acknowledge purchase
                            acknowledgePurchase(purchase);
                        } else {
                            grantPremium();
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * details should come from onSkuDetailsLoaded. The outcome is delivered to onPurchasesUpdated,
     * not returned here.
     */
    public void launchPurchaseFlow(SkuDetails details) {
        if (isDisconnected()) {
            return;
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(details);
        billingClient.launchBillingFlow(activity, builder.build());
    }

    public void querySkuDetails() {
        
        if (isDisconnected()) {
            return;
        }
        
        List<String> skuList = new ArrayList<>();
        // Only this one SKU is requested, so onSkuDetailsQueried sees at most this item.
        skuList.add(AppUtils.removeAdsKey);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetails) -> onSkuDetailsQueried(billingResult, skuDetails));
    }

    public void endConnection() {
        if (isDisconnected()) {
            return;
        }

        // Cleared first, so callbacks still pending after shutdown update prefs without notifying
        // anyone.
        listener = null;

        // endConnection is called only on a ready client. The field is nulled either way.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }

        billingClient = null;
    }

    public interface Callback {
        void onPremiumRevoked();

        void onSkuDetailsLoaded(SkuDetails skuDetails);

        void onPremiumGranted();
    }
}
