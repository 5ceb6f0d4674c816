// Stand-in for com.google.firebase.FirebaseApp (Firebase Core), which needs google-services
// configuration and Google's servers. Here initializeApp just makes the one app, locally.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Never null here, unlike Firebase, which returns null when no google-services options are
     * found.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
