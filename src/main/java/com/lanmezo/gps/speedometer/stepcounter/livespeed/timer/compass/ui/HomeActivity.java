/*
 * Shows one screen fragment at a time in R.id.container, chosen by a screen number from the
 * launching intent or a drawer row, with newScreen picking the fragment class from the saved
 * theme. Billing starts in onCreate, and its callbacks store the remove-ads details and reload the
 * banner, so ads follow the purchase state. Two statics are shared with the screens: drawerOpened,
 * kept in step by the drawer listener, and resumeListener, which showScreen tells to stop when the
 * stopwatch is left. A confirmed theme change from ChangeThemeActivity recreates the activity.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import ads.manager.AdManager;
import ads.manager.BillingManager;
import app.compass.CompassFragment;
import app.compass.StopwatchFragment;
import app.speed.live.LiveSpeedYellowFragment;
import app.speedometer.fragment.SpeedometerFragment2;
import app.speedometer.fragment.SpeedometerFragment3;
import app.theme.ThemeActivity;

/**
 * Hosts one screen at a time, in the variant of the saved theme, with a drawer to switch screens,
 * change the theme and remove ads, and a banner below.
 */
public class HomeActivity extends ThemeActivity {

    /**
     * Intent extra holding one of the SCREEN_ numbers; read in onCreate and rewritten by every
     * showScreen.
     */
    public static final String EXTRA_SCREEN = "screen";
    public static final int SCREEN_SPEEDOMETER = 0, SCREEN_LIVE_SPEED = 1, SCREEN_COMPASS = 2, SCREEN_STOPWATCH = 3;
    public static final int REQUEST_THEME = 3005;

    /**
     * True while the drawer is open, so the screens ignore their play button.
     */
    public static boolean drawerOpened;
    /**
     * Static, so it is shared by every HomeActivity and outlives the fragment that registered it;
     * showScreen checks it for null before calling.
     */
    public static ResumeListener resumeListener;

    public interface ResumeListener {
        void onResume(boolean stop);
    }

    public static void setResumeListener(ResumeListener listener) {
        resumeListener = listener;
    }

    public DrawerLayout drawer;
    public LinearLayout banner;
    public AdManager adManager;
    public BillingManager billingManager;
    /**
     * Null until billing reports the product details; the remove-ads row does nothing until then.
     */
    public SkuDetails removeAdsDetails;
    public Fragment screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Reset because the static flag survives earlier activity instances, and a new activity
        // starts with its drawer closed.
        drawerOpened = false;

        drawer = findViewById(R.id.drawer);
        banner = findViewById(R.id.banner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }
        });

        findViewById(R.id.nav_speedometer).setOnClickListener(v -> showScreen(SCREEN_SPEEDOMETER));
        findViewById(R.id.nav_live_speed).setOnClickListener(v -> showScreen(SCREEN_LIVE_SPEED));
        findViewById(R.id.nav_compass).setOnClickListener(v -> showScreen(SCREEN_COMPASS));
        findViewById(R.id.nav_stopwatch).setOnClickListener(v -> showScreen(SCREEN_STOPWATCH));
        findViewById(R.id.nav_theme).setOnClickListener(v ->
                startActivityForResult(new Intent(this, ChangeThemeActivity.class), REQUEST_THEME));
        findViewById(R.id.nav_remove_ads).setOnClickListener(v -> {
            if (removeAdsDetails != null) {
                billingManager.launchPurchaseFlow(removeAdsDetails);
            }
        });

        adManager = new AdManager(this);
        // Both premium callbacks call loadBanner and AdManager decides whether to show or clear
        // it; the banner is loaded nowhere else, so nothing shows until billing reports.
        billingManager = new BillingManager(this, new BillingManager.Callback() {
            @Override
            public void onPremiumRevoked() {
                loadBanner();
            }

            @Override
            public void onSkuDetailsLoaded(SkuDetails skuDetails) {
                removeAdsDetails = skuDetails;
            }

            @Override
            public void onPremiumGranted() {
                loadBanner();
            }
        });

        showScreen(getIntent().getIntExtra(EXTRA_SCREEN, SCREEN_SPEEDOMETER));
    }

    /**
     * With the purchase in force AdManager empties and hides the banner; otherwise it loads one.
     */
    public void loadBanner() {
        adManager.loadBanner(true, banner, getString(R.string.admob_banner_id), getString(R.string.fb_banner_id));
    }

    public void showScreen(int which) {
        // A stop request is sent while the old fragment is still in place, and only when leaving
        // the stopwatch for another screen; reselecting the stopwatch sends none.
        if (screen instanceof StopwatchFragment && which != SCREEN_STOPWATCH && resumeListener != null) {
            resumeListener.onResume(true);
        }
        // Written back so the intent always names the shown screen, and onCreate finds it again
        // when the activity is recreated with this intent after a theme change.
        getIntent().putExtra(EXTRA_SCREEN, which);
        screen = newScreen(which, themeName);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        drawer.closeDrawers();
    }

    /**
     * The fragment class of each screen follows the theme, as the fragments' own layouts do.
     */
    public static Fragment newScreen(int which, String theme) {
        // Any number other than 1, 2 or 3, including 0, falls to the speedometer branch. theme
        // must not be null, as a switch on a null String throws. Example: SCREEN_LIVE_SPEED with
        // "purple" gives app.speed.live.LiveSpeedFragment, and with "yellow" or any unlisted
        // theme, LiveSpeedYellowFragment.
        switch (which) {
            case SCREEN_LIVE_SPEED:
                return switch (theme) {
                    case "dark_blue", "dark_green", "dark_orange", "red" -> app.compass.LiveSpeedFragment.newInstance();
                    case "purple" -> app.speed.live.LiveSpeedFragment.newInstance();
                    default -> LiveSpeedYellowFragment.newInstance();
                };
            case SCREEN_COMPASS:
                return CompassFragment.newInstance();
            case SCREEN_STOPWATCH:
                return StopwatchFragment.newInstance();
            default:
                // Unlisted themes, such as "red" or "dark_blue", get
                // app.compass.SpeedometerFragment.
                return switch (theme) {
                    case "dark_green" -> app.speedometer.fragment.SpeedometerFragment.newInstance();
                    case "yellow", "light_blue", "light_green", "light_orange" -> SpeedometerFragment2.newInstance();
                    case "purple" -> SpeedometerFragment3.newInstance();
                    default -> app.compass.SpeedometerFragment.newInstance();
                };
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; here it opens the drawer instead
        // of navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed change recreates, rebuilding the layout and newScreen's choice with the
        // new theme; a cancel or an unchanged theme keeps the current screen.
        if (requestCode == REQUEST_THEME && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isChange", false)) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        billingManager.endConnection();
        super.onDestroy();
    }
}
