package ads.manager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import f.a.a.a.a_2;
import f.a.a.a.c_2;
import f.a.a.a.e_2;
import f.a.a.a.f_2;
import f.a.a.a.g_2;
import f.a.a.a.i_2;
import f.a.a.a.j_2;

import app.settings.AppPrefs;
import app.settings.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the premium flag in AppPrefs in step with the removeAdsKey purchase. Once endConnection
 * nulls billingClient, every client call returns early.
 */
public class BillingManager implements i_2 {
    public c_2 billingClient;
    public BillingManager.Callback listener;
    public final c.b.k.e_2 activity;
    public final AppPrefs settings;

    public BillingManager(c.b.k.e_2 activity, BillingManager.Callback listener) {
        this.activity = activity;
        this.listener = listener;
        this.settings = AppPrefs.getInstance(activity);
        
        c_2.a_2 _builder = c_2.e(activity);
        _builder.b();
        _builder.c(this);
        billingClient = _builder.a();
        
        // Purchases are queried only after a zero setup result. A nonzero result, or the empty b()
        // callback, leaves them unqueried. When c() is already true, nothing is started here and
        // no query runs.
        if(!billingClient.c()) {
            billingClient.i(new e_2() {
                 @Override
                 public void a(g_2 billingResult) {
                     if (billingResult.a() == 0) {
                         queryOnConnected(BillingManager.this);
                     }
                 }
 
                 @Override
                 public void b() {
                 }
             });
        }
    }

    public static void queryOnConnected(BillingManager self) {
        self.queryPurchases();
    }

    private void onAcknowledged(g_2 billingResult) {
        if (billingResult.a() == 0) {
            grantPremium();
        }
    }

    /**
     * The list argument is ignored and g("inapp") is read again. Premium is revoked and details
     * are loaded unless that read gives code 0 and handlePurchases finds a match. A nonzero
     * incoming code does nothing.
     */
    private void onPurchasesQueried(g_2 billingResult, List list) {
        if (billingResult.a() == 0) {
            if (isDisconnected()) {
                return;
            }
            Purchase.a_2 purchasesResult = billingClient.g("inapp");
            if (purchasesResult.a().a() == 0 && handlePurchases(purchasesResult.b())) {
                return;
            }
            revokePremium();
            querySkuDetails();
        }
    }

    private void onSkuDetailsQueried(g_2 billingResult, List list) {

        // With a nonzero code or an empty list the listener hears nothing. When nothing matches
        // removeAdsKey it receives null.
        if (billingResult.a() == 0 && list != null && list.size() > 0) {
            SkuDetails details = null;
            for (SkuDetails skuDetails : (List<SkuDetails>) list) {
                if (skuDetails != null && skuDetails.b().equals(AppUtils.removeAdsKey)) {
                    details = skuDetails;
                    break;
                }
            }
            if (listener != null) {
                listener.onSkuDetailsLoaded(details);
            }
        }
    }

    /**
     * Nonzero results are ignored here, and premium is never revoked from this path.
     */
    @Override
    public void a(g_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0) {
            handlePurchases(purchases);
        }
    }

    /**
     * Premium is granted only in the callback, after a zero result. When disconnected, nothing is
     * sent and nothing is granted.
     */
    public void acknowledgePurchase(Purchase purchase) {

        a_2.a_3 builder = a_2.b();
        builder.b(purchase.c());
        a_2 params = builder.a();

        if (isDisconnected()) {
            return;
        }

        billingClient.a(params, billingResult -> onAcknowledged(billingResult));
    }

    /**
     * Also clears the static AppUtils.notificationsEnabled, so that flag follows the purchase
     * state.
     */
    public final void revokePremium() {
        AppUtils.notificationsEnabled = false;
        settings.setPurchased(false);
        if (listener != null) {
            listener.onPremiumRevoked();
        }
    }

    /**
     * Also sets the static AppUtils.notificationsEnabled, so that flag follows the purchase state.
     */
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

        billingClient.f("inapp", (billingResult, purchases) -> onPurchasesQueried(billingResult, purchases));
    }

    public boolean isDisconnected() {
        return billingClient == null;
    }

    public boolean isReady() {
        if (isDisconnected()) {
            return false;
        }
        return billingClient.c();
    }

    /**
     * Returns true at the first purchase in state 1 whose e() equals removeAdsKey. Null, empty or
     * no match gives false. When f() is false, premium waits for acknowledgePurchase's callback;
     * otherwise it is granted at once.
     */
    public final boolean handlePurchases(List<Purchase> purchases) {

        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // 1 is the purchased state
                if (purchase.b() == 1) {
                    if (purchase.e().equals(AppUtils.removeAdsKey)) {
                        if (!purchase.f()) {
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

    public void launchPurchaseFlow(SkuDetails details) {
        if (isDisconnected()) {
            return;
        }

        f_2.a_2 builder = f_2.e();
        builder.b(details);
        billingClient.d(activity, builder.a());
    }

    /**
     * Requests details for removeAdsKey alone, as type "inapp".
     */
    public void querySkuDetails() {
        
        if (isDisconnected()) {
            return;
        }
        
        List<String> skuList = new ArrayList<>();
        skuList.add(AppUtils.removeAdsKey);

        j_2.a_2 params = j_2.c();
        params.b(skuList);
        params.c("inapp");

        billingClient.h(params.a(), (billingResult, skuDetails) -> onSkuDetailsQueried(billingResult, skuDetails));
    }

    /**
     * The listener is cleared first so no callback reaches it afterwards. Nulling billingClient
     * makes every later call, including a second endConnection, return at once.
     */
    public void endConnection() {
        if (isDisconnected()) {
            return;
        }

        listener = null;

        if (billingClient.c()) {
            billingClient.b();
        }

        billingClient = null;
    }

    public interface Callback {
        void onPremiumRevoked();

        void onSkuDetailsLoaded(SkuDetails skuDetails);

        void onPremiumGranted();
    }
}
