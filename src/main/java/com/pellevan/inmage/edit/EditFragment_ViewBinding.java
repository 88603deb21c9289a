/*
 * Wires an EditFragment to its layout: the constructor looks up six views by id into the
 * fragment's fields and attaches click handlers to four buttons that call the matching fragment
 * methods. ButterKnife's required-view lookups throw if an id is missing or has the wrong type,
 * quoting the field or method string in the message. unbind is called once when the fragment's
 * views go away; it clears the fields and listeners so the fragment stops holding them.
 */
package com.pellevan.inmage.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;

public class EditFragment_ViewBinding implements Unbinder {
  private EditFragment target;

  /**
   * Click views are kept only so that unbind can remove their listeners.
   */
  private View view2131230812;

  private View view2131230807;

  private View view2131230813;

  private View view2131230808;

  @UiThread
  public EditFragment_ViewBinding(final EditFragment target, View source) {
    this.target = target;

    View view;
    target.mProcessList = Utils.findRequiredViewAsType(source, R.id.process_list, "field 'mProcessList'", EditProcessView.class);
    target.mOrgView = Utils.findRequiredViewAsType(source, R.id.orgView, "field 'mOrgView'", ImageView.class);
    target.mOverlayView = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlayView'", OverlayView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'mGridView'", GridView.class);
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.filter_list, "field 'mFilterView'", EditFilterView.class);
    target.mAdjustmentContainer = Utils.findRequiredViewAsType(source, R.id.adjustment, "field 'mAdjustmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_reset, "method 'onClickReset'");
    view2131230812 = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click's re-enable is
    // still pending, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_close, "method 'onClickClose'");
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_save, "method 'onClickSave'");
    view2131230813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_delete, "method 'onClickDelete'");
    view2131230808 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditFragment target = this.target;
    // A second unbind throws IllegalStateException, so each binding is unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProcessList = null;
    target.mOrgView = null;
    target.mOverlayView = null;
    target.mGridView = null;
    target.mFilterView = null;
    target.mAdjustmentContainer = null;

    // Listeners are removed before the references are dropped, so the buttons stop calling into
    // the fragment.
    view2131230812.setOnClickListener(null);
    view2131230812 = null;
    view2131230807.setOnClickListener(null);
    view2131230807 = null;
    view2131230813.setOnClickListener(null);
    view2131230813 = null;
    view2131230808.setOnClickListener(null);
    view2131230808 = null;
  }
}
