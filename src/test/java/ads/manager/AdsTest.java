/*
 * Robolectric tests driving AdManager directly and through StartActivity and HomeActivity. They
 * check which ad views appear, which id is used when one is empty, that the interstitial callback
 * always runs once, and how BillingManager's handling of purchases sets AppPrefs' purchased flag
 * and AppUtils.notificationsEnabled. That static flag is what AdManager reads to stop every ad, so
 * tests set it by hand or through billing and clear it around each test. Ad views report their id
 * as placeholder text, "Ad: " followed by the id.
 */
package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.HomeActivity;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.settings.AppPrefs;
import app.settings.AppUtils;

/** Ads (banner, native, interstitial) and the remove-ads purchase that stops them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;

    @Before
    public void resetStatics() {
        // AppPrefs keeps a static instance and preferences; nulling both makes the next
        // getInstance build fresh ones, so one test's purchased flag cannot leak into another.
        app = RuntimeEnvironment.getApplication();
        AppPrefs.instance = null;
        AppPrefs.preferences = null;
        AppUtils.notificationsEnabled = false;
        HomeActivity.setResumeListener(null);
    }

    @After
    public void clearPremiumFlag() {
        // Cleared again afterwards because other test classes share the static flag and would
        // otherwise find every ad stopped.
        AppUtils.notificationsEnabled = false;
    }

    private static void idle() {
        // Runs posted main-looper work, where ad loads, dialog dismissals and billing callbacks
        // complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity startHome() {
        // Opens HomeActivity on the stopwatch screen and idles, so billing callbacks have settled
        // the purchase state and the banner before the caller checks them.
        Intent intent = new Intent(app, HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_SCREEN, HomeActivity.SCREEN_STOPWATCH);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startScreenShowsNativeAdAndRowRunsInterstitialIntoHomeWithBanner() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        FrameLayout frame = start.findViewById(R.id.frame);
        // The native ad binds its id into ad_headline, here from the first id because it is not
        // empty.
        assertEquals("Ad: " + start.getString(R.string.admob_native_id), text(frame, R.id.ad_headline));

        // rel_4 is the fourth row, so the expected extra is SCREEN_STOPWATCH; the activity starts
        // only after idling dismisses the progress dialog.
        start.findViewById(R.id.rel_4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertNull(shadowOf(start).peekNextStartedActivity());
        idle();
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HomeActivity.SCREEN_STOPWATCH, next.getIntExtra(HomeActivity.EXTRA_SCREEN, -1));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        idle();
        LinearLayout banner = home.findViewById(R.id.banner);
        // The banner arrives through a billing callback with no purchase, and holds exactly one
        // view.
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad: " + home.getString(R.string.admob_banner_id),
                ((com.google.android.gms.ads.AdView) banner.getChildAt(0)).getPlaceholderText());
    }

    @Test
    public void unpaidHomeRevokesPremiumAndOffersRemoveAds() {
        // A stored purchase with no matching owned purchase in billing is revoked during startup,
        // so both flags end false.
        AppPrefs.getInstance(app).setPurchased(true);
        AppUtils.notificationsEnabled = true;
        HomeActivity home = startHome();
        assertFalse(AppPrefs.getInstance(app).isPurchased());
        assertFalse(AppUtils.notificationsEnabled);
        assertEquals(AppUtils.removeAdsKey, home.removeAdsDetails.getSku());

        // Launching the purchase flow grants nothing by itself; premium needs an owned purchase.
        home.findViewById(R.id.nav_remove_ads).performClick();
        idle();
        assertFalse(AppPrefs.getInstance(app).isPurchased());
        assertFalse(AppUtils.notificationsEnabled);
    }

    @Test
    public void ownedPurchaseGrantsPremiumAndStopsAds() {
        // With state 1 and already acknowledged, startup grants premium, and AdManager empties and
        // hides the banner and drops both banner views.
        BillingClient.addTestPurchase(app, new Purchase(AppUtils.removeAdsKey, "token", 1, true));
        HomeActivity home = startHome();
        assertTrue(AppPrefs.getInstance(app).isPurchased());
        assertTrue(AppUtils.notificationsEnabled);
        LinearLayout banner = home.findViewById(R.id.banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertNull(home.adManager.adMobBannerView);
        assertNull(home.adManager.fbBannerView);
    }

    @Test
    public void purchaseCountsOnlyWhenPurchasedForRemoveAdsAndOnceAcknowledged() {
        HomeActivity home = startHome();
        // State 2, marked pending, and other_item, another product, both fail to count, so
        // handlePurchases returns false and nothing is stored.
        assertFalse(home.billingManager.handlePurchases(Arrays.asList(
                new Purchase(AppUtils.removeAdsKey, "pending", 2, true),
                new Purchase("other_item", "other", 1, true))));
        idle();
        assertFalse(AppPrefs.getInstance(app).isPurchased());

        Purchase unacknowledged = new Purchase(AppUtils.removeAdsKey, "new", 1, false);
        BillingClient.addTestPurchase(app, unacknowledged);
        // An unacknowledged remove-ads purchase makes handlePurchases return true at once, but the
        // flags change only when the acknowledgement completes on the looper.
        assertTrue(home.billingManager.handlePurchases(Arrays.asList(unacknowledged)));
        assertFalse(AppPrefs.getInstance(app).isPurchased());
        assertFalse(AppUtils.notificationsEnabled);
        idle();
        assertTrue(unacknowledged.isAcknowledged());
        assertTrue(AppPrefs.getInstance(app).isPurchased());
        assertTrue(AppUtils.notificationsEnabled);
        assertEquals(View.GONE, home.<View>findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void emptyAdMobIdFallsBackToAudienceNetworkAndEmptyIdsHideTheContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager(activity);
        LinearLayout banner = new LinearLayout(activity);
        FrameLayout frame = new FrameLayout(activity);
        // An empty first id falls back to the second id's banner and native views, which show that
        // id.
        ads.loadBanner(true, banner, "", "fbBanner");
        ads.loadNativeAd(true, frame, "", "fbNative");
        idle();
        assertEquals("Ad: fbBanner", ((com.facebook.ads.AdView) banner.getChildAt(0)).getPlaceholderText());
        assertEquals("Ad: fbNative", text(frame, R.id.native_ad_title));

        LinearLayout noBanner = new LinearLayout(activity);
        FrameLayout noNative = new FrameLayout(activity);
        // With both ids empty nothing loads, and each container is hidden and left empty.
        ads.loadBanner(true, noBanner, "", "");
        ads.loadNativeAd(true, noNative, "", "");
        idle();
        assertEquals(View.GONE, noBanner.getVisibility());
        assertEquals(0, noBanner.getChildCount());
        assertEquals(View.GONE, noNative.getVisibility());
        assertEquals(0, noNative.getChildCount());
    }

    @Test
    public void interstitialChainsAlwaysDismissTheDialogAndRunTheListenerOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager(activity);
        // Each row is the boolean argument, the first id and the second id: every mix of empty and
        // set ids, with the flag both true and false.
        Object[][] chains = {{true, "", "fbInterstitial"}, {false, "interstitial", ""},
                {true, "", ""}, {false, "", ""}};
        for (Object[] chain : chains) {
            int[] ran = {0};
            ads.showInterstitial(() -> ran[0]++, (Boolean) chain[0], (String) chain[1], (String) chain[2]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            idle();
            assertFalse(Arrays.toString(chain), dialog.isShowing());
            // The chain's values go into the message, so a listener run twice or never is reported
            // with the row that caused it.
            assertEquals(Arrays.toString(chain), 1, ran[0]);
        }
    }

    @Test
    public void purchaseFlagStopsEveryAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManager ads = new AdManager(activity);
        LinearLayout banner = new LinearLayout(activity);
        banner.addView(new View(activity));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(new View(activity));
        // Each container starts with a child, showing that the flag clears existing content rather
        // than only skipping the load.
        AppUtils.notificationsEnabled = true;

        ads.loadBanner(true, banner, "banner", "fbBanner");
        ads.loadNativeAd(true, frame, "native", "fbNative");
        int[] ran = {0};
        ads.showInterstitial(() -> ran[0]++, true, "interstitial", "fbInterstitial");
        // With the flag set the listener runs at once, before any idle, and no dialog is ever
        // created.
        assertEquals(1, ran[0]);
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());
        assertNull(ads.adMobBannerView);
        assertNull(ads.adMobNativeAd);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ran[0]);
    }
}
