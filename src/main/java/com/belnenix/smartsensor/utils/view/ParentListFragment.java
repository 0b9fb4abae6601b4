package com.belnenix.smartsensor.utils.view;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

/**
 * List screens hosted in HomeActivity. Their layouts hold a ListView with the id
 * {@code @android:id/list}, which setListAdapter fills.
 */
public class ParentListFragment extends ListFragment {

    /**
     * The host activity, or null while the fragment is not attached.
     */
    public Activity getParent() {
        return getActivity();
    }
}
