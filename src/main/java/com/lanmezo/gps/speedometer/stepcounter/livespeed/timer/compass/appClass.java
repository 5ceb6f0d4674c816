package com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass;

import c.s.b_2;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class appClass extends b_2 {


    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception here is caught and printed, so one failing step skips the steps after it
        // but the application still starts.
        try {
            FirebaseApp.m(getApplicationContext());
            FirebaseCrashlytics.a().c(true);
            AudienceNetworkAds.initialize(this);
            MobileAds.a(this, new OnInitializationCompleteListener() {
                @Override
                public void a(InitializationStatus initializationStatus) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
