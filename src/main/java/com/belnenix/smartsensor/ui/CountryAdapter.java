/*
 * Binds country rows in a list: the base ContactListAdapter holds the contacts, and
 * populateDataForRow writes each country's name into the row's nameView.
 */
package com.belnenix.smartsensor.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belnenix.bean.CountryViewBean;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.view.ContactListAdapter;
import com.belnenix.utils.ContactItemInterface;
import com.tuya.smart.android.common.utils.L;

import java.util.List;

public class CountryAdapter extends ContactListAdapter {
    private final static String TAG ="CountryAdpater";


    public CountryAdapter(Context parent, int layoutResourceId, List<ContactItemInterface> contacts) {
        super(parent, layoutResourceId, contacts);

    }

    @Override
    public void populateDataForRow(View itemRow, ContactItemInterface contactItem, int position) {
        TextView textView = itemRow.findViewById(R.id.nameView);

        // Items that are not CountryViewBean are skipped, so the row keeps whatever text it
        // already had.
        if (contactItem instanceof CountryViewBean){
            textView.setText(((CountryViewBean) contactItem).getCountryName());
            L.d(TAG,"countryItem"+ textView);
        }

    }
}
