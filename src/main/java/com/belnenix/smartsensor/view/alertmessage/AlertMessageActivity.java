/*
 * Shows the stored alerts of one device as a list and reads further pages as the user reaches the
 * bottom. onCreate copies the first page from AlertMessageDatabaseManager into mAlerts, which
 * AlertAdapter renders row by row. The scroll listener calls loadMore whenever the last row is
 * visible, and loadMore appends the manager's next page until an empty page comes back. Each row's
 * title comes from getAlertTitle, which picks humidity or temperature and converts temperature to
 * Fahrenheit when the setting asks for it.
 */
package com.belnenix.smartsensor.view.alertmessage;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertBean;
import com.belnenix.smartsensor.persistence.alert_message_datebase.AlertMessageDatabaseManager;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stored alerts of one device (extra "deviceAddress"), newest first. The first page of ten comes
 * with the screen; the next page is read when the list is scrolled to its end.
 */
public class AlertMessageActivity extends AppCompatActivity {
    public static final String ADDRESS_PARAMETER = "deviceAddress";

    /**
     * Rows the adapter shows; it only grows, by whole pages, in the order the manager returns
     * them.
     */
    private final List<AlertBean> mAlerts = new ArrayList<>();
    private String mDeviceAddress;
    /**
     * Turns false on the first empty page and never turns true again, so later scrolls to the end
     * make no more database reads.
     */
    private boolean mHasMore = true;
    private AlertAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_message);
        mDeviceAddress = getIntent().getStringExtra(ADDRESS_PARAMETER);
        findViewById(R.id.toolbar_function_left).setOnClickListener(v -> finish());
        // A copy, since the manager keeps appending later pages to its own cached list.
        mAlerts.addAll(AlertMessageDatabaseManager.getInstance().getNewAlertMessage(mDeviceAddress));
        mAdapter = new AlertAdapter();
        ListView listView = findViewById(R.id.alert_message_list);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This runs on every scroll callback while the last row is visible, not once per
                // page, and mHasMore stops the reads after the end. The totalItemCount > 0 test
                // keeps an empty list from asking for a page. Example: 10 rows, first visible 4, 6
                // visible gives 4 + 6 >= 10, so loadMore runs.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!mHasMore) {
            return;
        }
        List<AlertBean> page = AlertMessageDatabaseManager.getInstance().readMoreAlertMessage(mDeviceAddress);
        // An empty page ends paging without touching the list; a non-empty one is appended and the
        // adapter is told to redraw.
        mHasMore = !page.isEmpty();
        if (mHasMore) {
            mAlerts.addAll(page);
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getAlertTitle(AlertBean alert) {
        // Only humidity alerts show a humidity value; every other alert type goes to the
        // temperature branch.
        if (alert.getAlertType() == AlertMessageDatabaseManager.ALERT_TYPE_HUMIDITY) {
            return String.format(Locale.ENGLISH, "%s %.1f%s", getString(R.string.alert_type_title_humidity),
                    alert.getAlertHumidity(), getString(R.string.unit_humidity));
        }
        boolean isFahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();
        // The stored value goes through convertToF only when the Fahrenheit setting is on, and the
        // unit label follows the same flag, so number and unit always agree.
        float temperature = isFahrenheit ? Converter.convertToF(alert.getAlertTemperature()) : alert.getAlertTemperature();
        return String.format(Locale.ENGLISH, "%s %.1f%s", getString(R.string.alert_type_title_temperature),
                temperature, getString(isFahrenheit ? R.string.unit_fahrenheit : R.string.unit_celsius));
    }

    private class AlertAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAlerts.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlerts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows are only ever appended, so an existing row keeps
            // its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and both its text fields are overwritten below, so no text
            // from an earlier alert stays.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.list_item_alert_message, null);
            }
            AlertBean alert = mAlerts.get(position);
            // The timestamp is read as milliseconds since the epoch; date and time are then
            // formatted with the device's own date and time formats.
            Date time = new Date(alert.getAlertTimestamp());
            ((TextView) convertView.findViewById(R.id.alert_message_title)).setText(getAlertTitle(alert));
            ((TextView) convertView.findViewById(R.id.alert_message_time)).setText(String.format("%s %s",
                    DateFormat.getDateFormat(parent.getContext()).format(time),
                    DateFormat.getTimeFormat(parent.getContext()).format(time)));
            return convertView;
        }
    }
}
