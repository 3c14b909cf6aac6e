// Stand-in for com.nabinbhandari.android:permissions (served by no registry we reach).
package com.nabinbhandari.android.permissions;

/** Told when every permission asked for is held. */
public abstract class PermissionHandler {
    public abstract void onGranted();
}
