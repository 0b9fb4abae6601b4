/*
 * Stand-in for henley permissionhelper's callback (no registry serves it). grantType is
 * PermissionHelper.GRANT_HELD when every permission was held already and
 * PermissionHelper.GRANT_REQUESTED when the user granted them on request. The rationale call is a
 * notice before the system asks again for permissions the user refused before.
 */
package com.henley.permissionhelper;

import java.util.List;

public interface OnPermissionsCallback {

    void onPermissionsGranted(int requestCode, List<String> permissions, int grantType);

    void onPermissionsDenied(int requestCode, List<String> permissions);

    void onShowRequestPermissionRationale(int requestCode, List<String> permissions, Rationale rationale);
}
