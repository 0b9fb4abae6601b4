/*
 * Array adapter of contact items that reuses a recycled row or inflates the row layout given to
 * the constructor. It then calls populateDataForRow to fill the row. The base version fills
 * nothing, so subclasses override it.
 */
package com.belnenix.smartsensor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.belnenix.utils.ContactItemInterface;

import java.util.List;

/**
 * List adapter that inflates the given row layout and lets subclasses fill each row.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {
    /**
     * Kept for inflating rows in getView.
     */
    private final int mResource;

    public ContactListAdapter(Context parent, int layoutResourceId, List<ContactItemInterface> contacts) {
        super(parent, layoutResourceId, contacts);
        mResource = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching, because the list view adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        }
        populateDataForRow(convertView, getItem(position), position);
        return convertView;
    }

    public void populateDataForRow(View itemRow, ContactItemInterface item, int position) {
    }
}
