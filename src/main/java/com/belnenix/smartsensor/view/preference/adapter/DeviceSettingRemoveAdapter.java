/*
 * Supplies list rows that show only a trimmed title and run a per-row click listener. Rows are
 * appended with addPreference and dropped with clear, and neither of these calls
 * notifyDataSetChanged. getView reuses recycled rows by keeping a holder in each row's tag.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnenix.smartsensor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSettingRemoveAdapter extends BaseAdapter {

    private final List<PreferenceObject> mPreferenceList = Collections.synchronizedList(new ArrayList<PreferenceObject>());

    @Override
    public int getCount() {
        return mPreferenceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPreferenceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across clear and re-adding.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PreferenceViewHolder holder;

        // A recycled row brings its holder in its tag. Otherwise the remove-device row layout is
        // inflated and a new holder is stored in its tag.
        if (convertView != null) {
            holder = (PreferenceViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.list_item_remove_device, null);
            holder = new PreferenceViewHolder(convertView);
            convertView.setTag(holder);
        }

        PreferenceObject preference = mPreferenceList.get(position);

        // The title must be non-null because it is trimmed.
        holder.titleTextView.setText(preference.title.trim());

        // Setting the listener on every bind replaces the one left by whichever row used this view
        // before.
        convertView.setOnClickListener(preference.clickListener);

        return convertView;
    }

    public void clear() {
        mPreferenceList.clear();
    }

    public void addPreference(String title, View.OnClickListener onClickListener) {
        mPreferenceList.add(new PreferenceObject(title, onClickListener));
    }

    /**
     * Immutable data for one row: the title text and its click listener.
     */
    private static class PreferenceObject {

        private final String title;
        private final View.OnClickListener clickListener;

        private PreferenceObject(String title, View.OnClickListener clickListener) {
            this.title = title;
            this.clickListener = clickListener;
        }
    }

    static class PreferenceViewHolder {

        @BindView(R.id.preference_title)
        TextView titleTextView;

        PreferenceViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
