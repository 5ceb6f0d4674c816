// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging), whose
// topic subscriptions go to Google's servers. Here a subscription is written to the Android log.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Any topic name is accepted here; Firebase rejects names outside its allowed pattern.
        Log.i(TAG, "subscribeToTopic: " + topic);
        return Tasks.forResult(null);
    }
}
