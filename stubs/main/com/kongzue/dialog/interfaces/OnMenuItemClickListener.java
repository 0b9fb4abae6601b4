/*
 * Stand-in for kongzue DialogV3 (no registry serves it): an entry of a bottom menu was chosen.
 */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
