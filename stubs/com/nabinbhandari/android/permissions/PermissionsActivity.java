// Stand-in for the Android-Permissions library's (com.nabinbhandari.android.permissions)
// PermissionsActivity, which no registry here serves. Shows nothing of its own: it asks Android for
// the permissions that Permissions.check found missing and, when all were granted, calls that
// check's handler; when any was refused it calls nothing. Then it finishes.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionsActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_HANDLER = "handler";

    /** The handlers of the checks still waiting for an answer, by the key in their intent. */
    private static final Map<Integer, PermissionHandler> handlers = new HashMap<>();
    private static int nextKey;

    static void ask(Context context, String[] permissions, PermissionHandler handler) {
        int key = nextKey++;
        handlers.put(key, handler);
        context.startActivity(new Intent(context, PermissionsActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_HANDLER, key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this,
                    getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), Permissions.REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler handler = handlers.remove(getIntent().getIntExtra(EXTRA_HANDLER, -1));
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finish();
        // A refusal calls nothing here, whereas the library's activity calls the handler's
        // onDenied.
        if (granted && handler != null) {
            handler.onGranted();
        }
    }
}
