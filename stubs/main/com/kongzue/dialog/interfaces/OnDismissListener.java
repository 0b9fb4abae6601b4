/*
 * Stand-in for kongzue DialogV3 (no registry serves it): called when a dialog has closed.
 */
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
