/*
 * Stand-in for henley permissionhelper's permission groups (no registry serves it): the runtime
 * permissions the app asks for together.
 */
package com.henley.permissionhelper;

import android.Manifest;

public final class Permission {

    public static final String[] GROUP_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] GROUP_CAMERA = {
            Manifest.permission.CAMERA
    };

    private Permission() {
    }
}
