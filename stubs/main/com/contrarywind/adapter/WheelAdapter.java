/*
 * Stand-in for contrarywind WheelView's adapter type (no registry serves it): the items a wheel
 * shows.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
