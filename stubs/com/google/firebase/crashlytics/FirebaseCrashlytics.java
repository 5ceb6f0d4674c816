// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics), which
// reports crashes to Google's servers. Here the collection switch is only kept.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Kept only in memory here; Crashlytics keeps this setting across app launches.
        collectionEnabled = enabled;
    }
}
