package com.belnenix.smartsensor.view.preference.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnenix.smartsensor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for plain preference rows: a title and a summary, each row clicked through its own
 * listener.
 */
public class PreferenceAdapter extends BaseAdapter {
    private final List<PreferenceObject> mPreferenceList = Collections.synchronizedList(new ArrayList<>());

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PreferenceViewHolder holder;

        if (convertView != null) {
            holder = (PreferenceViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.list_item_preference, null);
            holder = new PreferenceViewHolder(convertView);
            convertView.setTag(holder);
        }

        PreferenceObject preference = mPreferenceList.get(position);
        holder.titleTextView.setText(preference.title.trim());
        holder.summaryTextView.setText(preference.summary == null ? "" : preference.summary.trim());
        convertView.setOnClickListener(preference.clickListener);

        return convertView;
    }

    public void clear() {
        mPreferenceList.clear();
    }

    public void addPreference(String title, String summary, View.OnClickListener onClickListener) {
        mPreferenceList.add(new PreferenceObject(title, summary, onClickListener));
    }

    public void changeItemSummary(int position, String summary) {
        mPreferenceList.get(position).summary = summary;
        notifyDataSetChanged();
    }

    private static class PreferenceObject {
        private final String title;
        private String summary;
        private final View.OnClickListener clickListener;

        private PreferenceObject(String title, String summary, View.OnClickListener clickListener) {
            this.title = title;
            this.summary = summary;
            this.clickListener = clickListener;
        }
    }

    static class PreferenceViewHolder {
        final TextView summaryTextView;
        final TextView titleTextView;

        PreferenceViewHolder(View view) {
            summaryTextView = view.findViewById(R.id.preference_summary);
            titleTextView = view.findViewById(R.id.preference_title);
        }
    }
}
