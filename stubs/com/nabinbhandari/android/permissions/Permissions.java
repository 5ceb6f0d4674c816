// Stand-in for the Android-Permissions library's (com.nabinbhandari.android.permissions)
// Permissions, which no registry here serves. Calls onGranted() at once when every permission is
// already held; otherwise, from an Activity, starts PermissionsActivity to ask for the missing ones,
// which calls onGranted() once the user has granted them all.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class Permissions {

    /** Request code that PermissionsActivity asks with. */
    public static final int REQUEST_CODE = 6739;

    /** Options for the rationale and settings dialogs; this stand-in shows no dialogs. */
    public static class Options implements Serializable {
    }

    public static void check(Context context, String permission, String rationale,
                             PermissionHandler handler) {
        check(context, new String[]{permission}, rationale, null, handler);
    }

    /**
     * The rationale and options are not used here; the library shows the rationale in a dialog
     * before asking again.
     */
    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        Set<String> missing = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
        } else if (context instanceof Activity) {
            PermissionsActivity.ask(context, missing.toArray(new String[0]), handler);
        }
    }
}
