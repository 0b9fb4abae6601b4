/*
 * Supplies list rows that show a title, a summary and a tip icon, each row with its own click
 * listener. Callers fill the row list with addPreference and empty it with clear, and neither of
 * these calls notifyDataSetChanged. changeItemSummary edits one row in place and then does call
 * it. getView reuses recycled rows through a holder kept in the row's tag and rewrites every view
 * from that row's data.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnenix.smartsensor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSettingAdapter extends BaseAdapter {
    /**
     * Row data in display order. Every position passed to the adapter methods indexes straight
     * into this list.
     */
    private final List<PreferenceObject> mPreferenceList = Collections.synchronizedList(new ArrayList<>());

    public DeviceSettingAdapter() {
    }

    public DeviceSettingAdapter(Typeface myTypeface) {

    }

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
        // The id is just the position, so the same id names a different row after clear and
        // re-adding.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PreferenceViewHolder holder;

        // A recycled row already carries its holder in its tag. Otherwise the row layout is
        // inflated without a parent and a new holder is stored in the tag.
        if (convertView != null) {
            holder = (PreferenceViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.list_item_device_setting, null);
            holder = new PreferenceViewHolder(convertView);
            convertView.setTag(holder);
        }

        PreferenceObject preference = mPreferenceList.get(position);

        holder.summaryTextView.setText(preference.summary);
        // The title must be non-null because it is trimmed, while the summary may be null.
        holder.titleTextView.setText(preference.title.trim());
        // A null summary shows as empty text. Otherwise it is trimmed, so " 5 min " shows as "5
        // min".
        if (preference.summary == null) {
            holder.summaryTextView.setText("");
        } else {
            holder.summaryTextView.setText(preference.summary.trim());
        }

        // Rows added through the three-argument addPreference keep the default true and hide the
        // tip icon, and false shows it. Both branches set the visibility, so a recycled row does
        // not keep the previous row's icon state.
        if(preference.setState == true)
            holder.icon_tip.setVisibility(View.GONE);
        else
            holder.icon_tip.setVisibility(View.VISIBLE);

        // Set on every bind, so it replaces the listener left by whichever row used this view
        // before.
        convertView.setOnClickListener(preference.clickListener);

        return convertView;
    }

    public void clear() {
        mPreferenceList.clear();
    }

    public void addPreference(String title, String summary, View.OnClickListener onClickListener) {
        mPreferenceList.add(new PreferenceObject(title, summary, onClickListener));
    }

    public void addPreference(String title, String summary, View.OnClickListener onClickListener,boolean setState) {
        mPreferenceList.add(new PreferenceObject(title, summary, onClickListener,setState));
    }

    /**
     * The position must be a current index or the list throws. The new summary and flag are
     * stored, and the list is then asked to redraw.
     */
    public void changeItemSummary(int position, String summary,boolean setState) {
        PreferenceObject preferenceObject = mPreferenceList.get(position);
        preferenceObject.setSummary(summary);
        preferenceObject.setState(setState);
        notifyDataSetChanged();
    }

    /**
     * Data for one row. Title and listener are set once at construction, while summary and the tip
     * flag can change through changeItemSummary.
     */
    private static class PreferenceObject {

        private String title;
        private String summary;
        private final View.OnClickListener clickListener;
        private boolean setState = true;


        private PreferenceObject(String title, String summary, View.OnClickListener clickListener) {
            this.title = title;
            this.summary = summary;
            this.clickListener = clickListener;
        }

        private PreferenceObject(String title, String summary, View.OnClickListener clickListener,Boolean setState) {
            this.title = title;
            this.summary = summary;
            this.clickListener = clickListener;
            this.setState = setState;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setState(Boolean setState) {
            this.setState = setState;
        }
    }

    static class PreferenceViewHolder {

        @BindView(R.id.preference_summary)
        TextView summaryTextView;

        @BindView(R.id.preference_title)
        TextView titleTextView;

        @BindView(R.id.icon_tip)
        ImageView icon_tip;

        /**
         * ButterKnife runs the generated binding class for this holder, which fills the three
         * fields from this row view.
         */
        PreferenceViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
