package com.belnenix.smartsensor.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

/**
 * Binds the login screen's view fields and click handlers, and undoes both in unbind(); one
 * instance serves one binding.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These views are kept only so unbind() can detach the click listeners set on them.
   */
  private View viewSubmit;

  private View viewPasswordSwitch;

  private View viewSelectCountryRegion;

  private View viewCreateAccount;

  private View viewForgetPwd;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.activity_login_submit, "field 'mSubmitBtn' and method 'onClick'");
    target.mSubmitBtn = Utils.castView(view, R.id.activity_login_submit, "field 'mSubmitBtn'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mNameEdit = Utils.findRequiredViewAsType(source, R.id.activity_login_name_tv, "field 'mNameEdit'", EditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.activity_login_password_edit, "field 'mPasswordEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.activity_login_password_switch, "field 'mPasswordSwitch' and method 'onClick'");
    target.mPasswordSwitch = Utils.castView(view, R.id.activity_login_password_switch, "field 'mPasswordSwitch'", ImageView.class);
    viewPasswordSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCountryNameTv = Utils.findRequiredViewAsType(source, R.id.select_country_region_text, "field 'mCountryNameTv'", TextView.class);
    target.mLoginResult = Utils.findRequiredViewAsType(source, R.id.login_result, "field 'mLoginResult'", TextView.class);
    target.mToolbarSettings = Utils.findRequiredViewAsType(source, R.id.toolbar_function_left, "field 'mToolbarSettings'", ImageView.class);
    // These three views get a click listener but no field on the activity.
    view = Utils.findRequiredView(source, R.id.select_country_region, "method 'onClick'");
    viewSelectCountryRegion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_create_account, "method 'onClick'");
    viewCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_login_forget_pwd, "method 'onClick'");
    viewForgetPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubmitBtn = null;
    target.mNameEdit = null;
    target.mPasswordEdit = null;
    target.mPasswordSwitch = null;
    target.mCountryNameTv = null;
    target.mLoginResult = null;
    target.mToolbarSettings = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewPasswordSwitch.setOnClickListener(null);
    viewPasswordSwitch = null;
    viewSelectCountryRegion.setOnClickListener(null);
    viewSelectCountryRegion = null;
    viewCreateAccount.setOnClickListener(null);
    viewCreateAccount = null;
    viewForgetPwd.setOnClickListener(null);
    viewForgetPwd = null;
  }
}
