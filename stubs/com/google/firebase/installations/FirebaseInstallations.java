// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations),
// whose ids are registered with Google's servers. Here the id is a random UUID, made once and
// kept for the life of the process.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String id;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return Tasks.forResult(id);
    }
}
