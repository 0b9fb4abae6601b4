package com.belnenix.smartsensor.view;

import com.belnenix.utils.ContactItemInterface;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {

    @Override
    public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
        // Orders by getItemForIndex. When either key is null, the left item is placed first.
        if (lhs.getItemForIndex() == null || rhs.getItemForIndex() == null) {
            return -1;
        } else {
            return lhs.getItemForIndex().compareTo(rhs.getItemForIndex());
        }
    }
}
