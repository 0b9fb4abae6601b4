/*
 * Connects the account input screen's views to an AccountInputActivity and sends clicks from five
 * views to its single onClick handler. The constructor looks up each view by id under a root view,
 * casts it to the declared type and stores it in the activity's fields. The clickable views are
 * also kept in private fields so their listeners can be removed later. unbind reverses all of this
 * and may run only once per instance.
 */
package com.belnenix.smartsensor.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class AccountInputActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where setting it to null marks the bindings as cleared.
   */
  private AccountInputActivity target;

  /**
   * Each of these view fields keeps a clickable view only so unbind can detach its listener. The
   * activity never reads them.
   */
  private View view7f0a0107;

  private View view7f0a02a8;

  private View view7f0a0061;

  private View view7f0a005f;

  private View view7f0a005e;

  public AccountInputActivity_ViewBinding(AccountInputActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be set;
    // otherwise the first required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public AccountInputActivity_ViewBinding(final AccountInputActivity target, View source) {
    this.target = target;

    View view;
    target.mRegisterTitle = Utils.findRequiredViewAsType(source, R.id.register_title, "field 'mRegisterTitle'", TextView.class);
    target.mCountryNameTv = Utils.findRequiredViewAsType(source, R.id.register_select_country_region_text, "field 'mCountryNameTv'", TextView.class);
    // The view is looked up untyped first, so the same reference can be cast into the field and
    // also kept for unbinding.
    view = Utils.findRequiredView(source, R.id.activity_account_input_next, "field 'mNextBtn' and method 'onClick'");
    target.mNextBtn = Utils.castView(view, R.id.activity_account_input_next, "field 'mNextBtn'", Button.class);
    view7f0a0061 = view;
    // A DebouncingOnClickListener drops a click that arrives while an earlier one is still
    // pending, so rapid taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAccountEdit = Utils.findRequiredViewAsType(source, R.id.activity_account_input_account_edit, "field 'mAccountEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.privacy_text, "field 'mProtocolTv' and method 'onClick'");
    target.mProtocolTv = Utils.castView(view, R.id.privacy_text, "field 'mProtocolTv'", TextView.class);
    view7f0a02a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.children_privacy_text, "field 'mPrivacyChildrenTv' and method 'onClick'");
    target.mPrivacyChildrenTv = Utils.castView(view, R.id.children_privacy_text, "field 'mPrivacyChildrenTv'", TextView.class);
    view7f0a0107 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_account_input_login_tv, "field 'mLoginTv' and method 'onClick'");
    target.mLoginTv = Utils.castView(view, R.id.activity_account_input_login_tv, "field 'mLoginTv'", TextView.class);
    view7f0a005f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPrivacyCheckBox = Utils.findRequiredViewAsType(source, R.id.privacy_check_box, "field 'mPrivacyCheckBox'", CheckBox.class);
    target.mPrivacyLayout = Utils.findRequiredViewAsType(source, R.id.privacy_terms_layout, "field 'mPrivacyLayout'", RelativeLayout.class);
    // This row has no field in the activity. It only feeds clicks to onClick.
    view = Utils.findRequiredView(source, R.id.activity_account_input_country_ll, "method 'onClick'");
    view7f0a005e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountInputActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRegisterTitle = null;
    target.mCountryNameTv = null;
    target.mNextBtn = null;
    target.mAccountEdit = null;
    target.mProtocolTv = null;
    target.mPrivacyChildrenTv = null;
    target.mLoginTv = null;
    target.mPrivacyCheckBox = null;
    target.mPrivacyLayout = null;

    // Removing each listener drops the anonymous class that captures the target, so the views stop
    // referencing the activity.
    view7f0a0061.setOnClickListener(null);
    view7f0a0061 = null;
    view7f0a02a8.setOnClickListener(null);
    view7f0a02a8 = null;
    view7f0a0107.setOnClickListener(null);
    view7f0a0107 = null;
    view7f0a005f.setOnClickListener(null);
    view7f0a005f = null;
    view7f0a005e.setOnClickListener(null);
    view7f0a005e = null;
  }
}
