// Stand-in for the Android-Permissions library's (com.nabinbhandari.android.permissions)
// PermissionHandler, which no registry here serves. Told when the permissions are granted.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {

    /** Called when every requested permission is granted. */
    public abstract void onGranted();
}
