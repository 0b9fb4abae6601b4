/*
 * Stand-in for henley permissionhelper's rationale handle (no registry serves it). Handed to
 * OnPermissionsCallback.onShowRequestPermissionRationale as a notice only: the request goes on by
 * itself, so it carries no members.
 */
package com.henley.permissionhelper;

public interface Rationale {
}
