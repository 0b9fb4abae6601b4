/*
 * Contract for a contact entry that exposes an index string, a number and a key.
 */
package com.belnenix.utils;

public interface ContactItemInterface {

    String getItemForIndex();
    String getNumber();
    String getKey();
}
