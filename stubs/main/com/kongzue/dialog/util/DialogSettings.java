/*
 * Stand-in for kongzue DialogV3's settings holder (no registry serves it). Only the colour theme
 * that wait and tip dialogs take.
 */
package com.kongzue.dialog.util;

public final class DialogSettings {

    public enum THEME {
        LIGHT, DARK
    }

    private DialogSettings() {
    }
}
