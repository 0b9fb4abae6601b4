/*
 * Orders contact items by the key returned from getItemForIndex, using that key's natural
 * compareTo.
 */
package com.belnenix.smartsensor.view;

import com.belnenix.utils.ContactItemInterface;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        // Orders by getItemForIndex. Items with a null key come first.
        if (lhs.getItemForIndex() == null || rhs.getItemForIndex() == null) {
            // Example: a null left key with right key "B" gives -1, left "A" with a null right key
            // gives 1, and two null keys give 0.
            return lhs.getItemForIndex() == null ? (rhs.getItemForIndex() == null ? 0 : -1) : 1;
        } else {
            return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
        }
    }
}
