/*
 * Starts a TedPermission check for one of two fixed permission groups. Each group shows its own
 * rationale string, and the result goes to the caller's listener.
 */
package com.ixvetec.model.helper;

import android.Manifest;
import android.content.Context;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ixvetec.R;

public class PermissionCheckHelper {

    public static void externalCameraPermission(Context context, PermissionListener permissionListener) {
        // All three permissions are asked for in one check, so the listener gets a single result
        // covering storage read, storage write and camera together.
        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(R.string.permission_for_read_write_storage_and_camera)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }

    public static void calendarPermission(Context context, PermissionListener permissionListener) {
        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(R.string.permission_for_calendar)
                .setPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
                .check();
    }
}
