/*
 * Fills a HistoryFragment's layout fields, text sizes and progress strings from a root view and
 * its resources, and routes the export button's clicks to the fragment's onClick. The constructor
 * does every lookup at once, so a missing view fails at bind time rather than on first use. unbind
 * undoes only the view side: it nulls the three layout fields and detaches the button's listener.
 * Because target is nulled there, unbind may run only once per binding.
 */
package com.belnenix.smartsensor.view.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

/**
 * Binds HistoryFragment's tab rows, plot container, text sizes and progress texts, and the export
 * button's click. unbind clears the views and detaches the click listener.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  /**
   * Kept only so unbind can reach the button and take its listener off.
   */
  private View exportDataButtonView;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    // Held so unbind can reach the fragment; its null value after unbind marks the binding as
    // spent.
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view's type differs.
    target.mValueTabs = Utils.findRequiredViewAsType(source, R.id.history_type_of_value_tabs, "field 'mValueTabs'", LinearLayout.class);
    target.mIntervalTabs = Utils.findRequiredViewAsType(source, R.id.history_interval_tabs, "field 'mIntervalTabs'", LinearLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.history_plot_container, "field 'mContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.history_fragment_export_data_button, "method 'onClick'");
    exportDataButtonView = view;
    // The debouncing listener drops a second click that lands before the first one's posted reset,
    // so a quick double tap runs the export once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });

    // Resource values are read once, at bind time; unbind leaves them on the fragment.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.VALUE_TABS_TEXT_SIZE = res.getInteger(R.integer.history_fragment_value_tabs_text_size);
    target.INTERVAL_TABS_TEXT_SIZE = res.getInteger(R.integer.history_fragment_interval_tabs_text_size);
    target.CONNECTING_TO_DEVICE_PREFIX = res.getString(R.string.connecting_to_device_prefix);
    target.UPDATE_DATA_TITLE = res.getString(R.string.update_data_title);
    target.PROGRESS_PERCENT = res.getString(R.string.unit_humidity);
    target.DATA_UPDATE_START = res.getString(R.string.data_update_start);
    target.DATA_UPDATE_CONNECTED = res.getString(R.string.data_update_connected);
    target.DATA_UPDATE_UPDATING = res.getString(R.string.data_update_updating);
    target.DATA_UPDATE_DISCOVERY_FOUND = res.getString(R.string.data_update_discovery_found);
    target.DATA_UPDATE_DISCOVERY_FAILED = res.getString(R.string.data_update_discovery_failed);
    target.DATA_UPDATE_CONNECTING = res.getString(R.string.data_update_connecting);
    target.DATA_UPDATE_CONNECTING_FAILED = res.getString(R.string.data_update_connecting_failed);
    target.DATA_UPDATE_FINISHED = res.getString(R.string.data_update_finished);
    target.DATA_UPDATE_FAILED = res.getString(R.string.data_update_failed);
    target.DATA_UPDATE_DISCOVERY = res.getString(R.string.data_update_discovery);
    target.PREPARING_DATA = res.getString(R.string.preparing_data);
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mValueTabs = null;
    target.mIntervalTabs = null;
    target.mContainer = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // fragment reachable.
    exportDataButtonView.setOnClickListener(null);
    exportDataButtonView = null;
  }
}
