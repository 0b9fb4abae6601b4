/*
 * Fills HomeActivity's three toolbar image fields and its title text field from a root view, and
 * loads four dialog strings from resources. Each view lookup is optional, so a missing id leaves
 * its field null. unbind clears the view fields and drops the target, and the string fields keep
 * their values.
 */
package com.belnenix.smartsensor.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.mToolbarSettings = Utils.findOptionalViewAsType(source, R.id.toolbar_function_left, "field 'mToolbarSettings'", ImageView.class);
    target.mToolbarRightState = Utils.findOptionalViewAsType(source, R.id.toolbar_function_state, "field 'mToolbarRightState'", ImageView.class);
    target.mToolbarAdd = Utils.findOptionalViewAsType(source, R.id.toolbar_function_right, "field 'mToolbarAdd'", ImageView.class);
    target.mTitleText = Utils.findOptionalViewAsType(source, R.id.tv_title, "field 'mTitleText'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.CONFIRMATION_TO_CLOSE_APPLICATION_STRING = res.getString(R.string.confirmation_to_close_application);
    target.DO_YOU_WANT_TO_QUIT_STRING = res.getString(R.string.quit);
    target.NEGATION_STRING = res.getString(R.string.no);
    target.AFFIRMATION_STRING = res.getString(R.string.yes);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind call throws, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarSettings = null;
    target.mToolbarRightState = null;
    target.mToolbarAdd = null;
    target.mTitleText = null;
  }
}
