package com.belnenix.smartsensor.utils.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

/**
 * Base of the app's plain fragment pages. A subclass keeps its ButterKnife binding in unbinder;
 * the binding is released when the view is destroyed.
 */
public class ParentFragment extends Fragment {

    protected Unbinder unbinder;

    /**
     * The hosting activity, or null while the fragment is not attached.
     */
    public Activity getParent() {
        return getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
