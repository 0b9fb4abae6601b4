/*
 * Supplies settings rows of two kinds, chosen per row. A row with non-empty content text shows
 * that text and an arrow, and any other row shows a switch. Content rows are colored from the
 * alarm state read from Settings each time they are drawn. Callers add rows with addPreference,
 * empty them with clear, and change one row's switch state or content through the change methods,
 * which then call notifyDataSetChanged. getView reuses recycled rows through a holder in the row's
 * tag and resets every view that differs between the two kinds.
 */
package com.belnenix.smartsensor.view.preference.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceSettingSwitchAdapter extends BaseAdapter {
    private final List<PreferenceObject> mPreferenceList = Collections.synchronizedList(new ArrayList<>());
    public DeviceSettingSwitchAdapter() {
    }

    public DeviceSettingSwitchAdapter(Typeface myTypeface) {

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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The parent's context serves both for inflating new rows and for resolving colors.
        Context context = parent.getContext();
        PreferenceViewHolder holder;

        if (convertView != null) {
            holder = (PreferenceViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.list_item_switch_settings, null);
            holder = new PreferenceViewHolder(convertView);
            convertView.setTag(holder);
        }

        // The title must be non-null because it is trimmed.
        PreferenceObject preference = mPreferenceList.get(position);
        holder.titleTextView.setText(preference.title.trim());

        // For example, content "On" gives a content row, while null or "" gives a switch row.
        if (preference.content!=null && !TextUtils.isEmpty(preference.content)) {
            // Read on every bind, so after the setting changes, content rows change color only
            // when the list redraws. On means black text and off means gray.
            boolean isAlarmOn = Settings.getInstance().getAlarmStateSettings();
            // Both branches set all three visibilities, so a recycled view of the other kind is
            // fully switched over.
            holder.mContent.setVisibility(View.VISIBLE);
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mContent.setText(preference.content);
            if (isAlarmOn) {
                holder.titleTextView.setTextColor(context.getColor(R.color.black));
                holder.mContent.setTextColor(context.getColor(R.color.black));
            } else {
                holder.titleTextView.setTextColor(context.getColor(R.color.graycolor));
                holder.mContent.setTextColor(context.getColor(R.color.graycolor));
            }
        } else {
            holder.mContent.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            // Content rows tint the title black or gray, so switch rows reset it to the dark font
            // color.
            holder.titleTextView.setTextColor(context.getColor(R.color.font_dark));
            // The checked state is set after the recycled view's listener is removed and before
            // this row's listener is attached, so restoring it reports a change to neither.
            holder.mSwitch.setOnCheckedChangeListener(null);
            holder.mSwitch.setChecked(preference.mIsChecked);
            holder.mSwitch.setOnCheckedChangeListener(preference.mChangeListener);
        }

        // The row click listener is optional. A row without one clears the recycled view's.
        if (preference.mViewClickListener!=null) {
            convertView.setOnClickListener(preference.mViewClickListener);
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    public void clear() {
        mPreferenceList.clear();
    }

    public void addPreference(String title, CompoundButton.OnCheckedChangeListener changeListener, boolean isChecked, String content, View.OnClickListener viewClickListener) {
        mPreferenceList.add(new PreferenceObject(title, changeListener, isChecked, content, viewClickListener));
    }


    /**
     * The state is stored and applied on the next getView while the change listener is detached,
     * so this programmatic update does not reach mChangeListener.
     */
    public void changeCheckedState(int position, boolean isChecked) {
        PreferenceObject preferenceObject = mPreferenceList.get(position);
        preferenceObject.setChecked(isChecked);
        notifyDataSetChanged();
    }

    /**
     * Null or empty content turns the row into a switch row on the redraw, and non-empty content
     * turns it into a content row.
     */
    public void changeContent(int position, String content) {
        PreferenceObject preferenceObject = mPreferenceList.get(position);
        preferenceObject.setContent(content);
        notifyDataSetChanged();
    }

    /**
     * Data for one row. The title and both listeners are fixed at construction, while the checked
     * state and content can change through the adapter's change methods.
     */
    private static class PreferenceObject {

        private String title;
        private final CompoundButton.OnCheckedChangeListener mChangeListener;
        /**
         * Stored checked state that getView reapplies, because a recycled switch view would
         * otherwise show the previous row's state.
         */
        boolean mIsChecked;
        private final View.OnClickListener mViewClickListener;
        private String content;


        private PreferenceObject(String title, CompoundButton.OnCheckedChangeListener changeListener, boolean isChecked, String content, View.OnClickListener viewClickListener) {
            this.title = title;
            this.mChangeListener = changeListener;
            this.content = content;
            this.mIsChecked = isChecked;
            this.mViewClickListener = viewClickListener;
        }

        public void setChecked(boolean checked) {
            this.mIsChecked = checked;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Holder kept in a row's tag, whose four fields ButterKnife fills through the generated
     * binding class.
     */
    static class PreferenceViewHolder {

        @BindView(R.id.preference_title)
        TextView titleTextView;
        @BindView(R.id.settings_list_item_switch)
        SwitchCompat mSwitch;
        @BindView(R.id.preference_content)
        TextView mContent;
        @BindView(R.id.icon_arrow)
        ImageView mArrow;

        PreferenceViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
