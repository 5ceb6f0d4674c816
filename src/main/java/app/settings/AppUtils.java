/*
 * Static app-wide flags plus small helpers for system settings, analytics, toasts, limit parsing
 * and the fixed choice lists used by the UI. The helpers keep no state of their own between calls.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

import java.util.ArrayList;
import java.util.List;

import app.model.VehicleItem;

public class AppUtils {
    public static String pushTopic = "";
    public static boolean premiumFeatures = false;
    public static boolean notificationsEnabled = false;
    public static long defaultDelay = 8;
    public static boolean debugMode = false;
    public static boolean adsShown = false;
    public static boolean interstitialShown = false;
    public static boolean rateDialogShown = false;
    public static boolean bannerShown = false;
    public static boolean proVersion = false;
    public static boolean unlocked = false;
    public static boolean locationPromptShown;
    /**
     * -1 means no speed limit has been set.
     */
    public static int speedLimit = -1;
    public static String themeName;

    /**
     * Opens the system location settings with request code 3003, which the calling activity's
     * onActivityResult can match. Any failure to launch, such as no activity handling the intent,
     * is ignored.
     */
    public static void openLocationSettings(Activity ctx) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            ctx.startActivityForResult(intent, 3003);
        } catch (Exception e) {

        }
    }


    public static String removeAdsKey = "remove_ads";
    /**
     * Sends the event name to Firebase Analytics with an empty parameter bundle; an error while
     * logging is printed and not thrown.
     */
    public static void logEvent(Context appCtx, String event) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(appCtx);

        try {
            mFirebaseAnalytics.logEvent(event, new Bundle());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The speed limit typed in a limit dialog, spaces around it ignored. Text that is no whole
     * number or does not fit an int gives 0, which the dialogs refuse like a zero limit.
     */
    public static int parseLimit(String text) {
        try {
            // Surrounding spaces are dropped first, so " 80 " gives 80, while "80.5" or "abc"
            // gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows a short toast unless the activity is finishing, and ignores any error from showing it.
     */
    public static void showToast(Activity ctx, String message) {
        try {
            if (!ctx.isFinishing()) {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds a new list on each call, so callers may change it; positions 0 to 3 are the unit
     * order a selection index refers to.
     */
    public static List<String> getSpeedUnits() {

        List<String> speedUnits = new ArrayList<String>();
        speedUnits.add("km/h");
        speedUnits.add("m/h");
        speedUnits.add("m/s");
        speedUnits.add("knots");

        return speedUnits;
    }

    /**
     * Pairs each vehicle label with its drawable icon, in a new list on each call.
     */
    public static List<VehicleItem> getTransportModes() {
        List<VehicleItem> transportModes = new ArrayList<VehicleItem>();
        transportModes.add(new VehicleItem("Car", R.drawable.ic_car));
        transportModes.add(new VehicleItem("Bike", R.drawable.ic_bike_icon));
        transportModes.add(new VehicleItem("Train", R.drawable.ic_train));
        transportModes.add(new VehicleItem("Bicycle", R.drawable.ic_bycycle));
        return transportModes;
    }
}
