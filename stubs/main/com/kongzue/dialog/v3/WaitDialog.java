/*
 * Stand-in for kongzue DialogV3's WaitDialog (no registry serves it). A modal "please wait" box
 * with a spinner and a text; it stays until TipDialog/WaitDialog.dismiss() or doDismiss closes it
 * or another wait/tip box replaces it.
 */
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {

    private WaitDialog(AppCompatActivity activity, String text) {
        super(activity, text, null);
    }

    public static WaitDialog show(AppCompatActivity activity, String text) {
        WaitDialog waitDialog = new WaitDialog(activity, text);
        waitDialog.showAsCurrent();
        return waitDialog;
    }
}
