/*
 * Wires the prompt activity's left toolbar button to the activity's onClick(). unbind() removes
 * that listener and must be called only once.
 */
package com.belnenix.smartsensor.view.preference;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnenix.smartsensor.R;

public class PromptActivity_ViewBinding implements Unbinder {
  private PromptActivity target;

  private View toolbarFunctionLeftView;

  public PromptActivity_ViewBinding(PromptActivity target) {
    // Uses the window's decor view as the root, so the lookup covers the whole content view that
    // setContentView installed.
    this(target, target.getWindow().getDecorView());
  }

  public PromptActivity_ViewBinding(final PromptActivity target, View source) {
    this.target = target;

    View view;
    // No field is assigned; the view is looked up only to attach the click handler, so its id must
    // be present or binding fails.
    view = Utils.findRequiredView(source, R.id.toolbar_function_left, "method 'onClick'");
    toolbarFunctionLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener drops the reference to the activity that the anonymous class holds.
    toolbarFunctionLeftView.setOnClickListener(null);
    toolbarFunctionLeftView = null;
  }
}
