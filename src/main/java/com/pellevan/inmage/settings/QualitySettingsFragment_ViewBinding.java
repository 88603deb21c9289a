/*
 * Connects QualitySettingsFragment to its layout by attaching debounced click listeners. Taps on
 * the close button go to onClickClose, and taps on the low, medium and high quality options go to
 * onClickToggle1 through onClickToggle3. Each found view is kept in a field so unbind can detach
 * its listener. unbind nulls the target first and throws if run again.
 */
package com.pellevan.inmage.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;

public class QualitySettingsFragment_ViewBinding implements Unbinder {
  private QualitySettingsFragment target;

  private View view2131230793;

  private View view2131230857;

  private View view2131230858;

  private View view2131230856;

  @UiThread
  public QualitySettingsFragment_ViewBinding(final QualitySettingsFragment target, View source) {
    this.target = target;

    View view;
    // Every view here is required, so a layout lacking any of the four ids fails at construction,
    // with the quoted text naming the handler.
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view2131230793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.jpeg_low, "method 'onClickToggle1'");
    view2131230857 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggle1();
      }
    });
    view = Utils.findRequiredView(source, R.id.jpeg_medium, "method 'onClickToggle2'");
    view2131230858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggle2();
      }
    });
    view = Utils.findRequiredView(source, R.id.jpeg_high, "method 'onClickToggle3'");
    view2131230856 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggle3();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind already ran, so it throws here before touching the view fields,
    // which are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230793.setOnClickListener(null);
    view2131230793 = null;
    view2131230857.setOnClickListener(null);
    view2131230857 = null;
    view2131230858.setOnClickListener(null);
    view2131230858 = null;
    view2131230856.setOnClickListener(null);
    view2131230856 = null;
  }
}
