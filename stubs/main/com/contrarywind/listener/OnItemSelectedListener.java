/*
 * Stand-in for contrarywind WheelView's listener (no registry serves it): the index the user
 * settled on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
