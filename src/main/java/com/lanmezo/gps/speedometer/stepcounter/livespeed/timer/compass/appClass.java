/*
 * Sets up process-wide services once when the application starts: the Firebase app, Crashlytics
 * crash collection, and the SDKs of two ad networks, in that order.
 */
package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass;

import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class appClass extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        // One try covers all four calls, so an exception in any of them skips the calls after it,
        // but it is only printed and the app still starts.
        try {
            // Firebase is initialized first because FirebaseCrashlytics.getInstance needs the
            // default Firebase app to exist.
            FirebaseApp.initializeApp(getApplicationContext());
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            AudienceNetworkAds.initialize(this);
            // The completion listener is empty, so nothing waits for or reacts to the ad SDK
            // finishing its setup.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
