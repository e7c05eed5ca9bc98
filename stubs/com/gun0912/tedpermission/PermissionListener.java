package com.gun0912.tedpermission;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission's com.gun0912.tedpermission.PermissionListener (its old API is not served
 * by any registry): the answer to TedPermission.check().
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
