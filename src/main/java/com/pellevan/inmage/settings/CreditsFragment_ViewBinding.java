/*
 * Wires the credits screen's close button to CreditsFragment.onClickClose through a debounced
 * click listener. The button is kept so unbind can remove the listener, and unbind throws if
 * called a second time.
 */
package com.pellevan.inmage.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;

public class CreditsFragment_ViewBinding implements Unbinder {
  private CreditsFragment target;

  private View view2131230793;

  @UiThread
  public CreditsFragment_ViewBinding(final CreditsFragment target, View source) {
    this.target = target;

    View view;
    // Fails at once if the layout has no close view.
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view2131230793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as spent before the listener is detached.
    target = null;

    view2131230793.setOnClickListener(null);
    view2131230793 = null;
  }
}
