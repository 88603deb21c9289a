/*
 * Connects a camera fragment to its layout: it looks up the required views by id, assigns them to
 * the fragment's fields and attaches click listeners that forward to the fragment's handler
 * methods. Each clickable view is also kept in a field of this binder, so unbind can detach its
 * listener later. The constructor must run before the fragment uses those fields. unbind reverses
 * the work once, clearing the fragment's fields and the listeners.
 */
package com.pellevan.inmage.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;
import com.pellevan.inmage.edit.EditFilterView;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CameraFragment target;

  /**
   * This field and the view fields below are kept only so unbind can remove the click listener
   * each one was given.
   */
  private View cameraFlashView;

  private View cameraSwitchView;

  private View filterView;

  private View libraryView;

  private View shootView;

  private View cameraSettingsView;

  private View cameraGridView;

  private View cameraContrastView;

  private View cameraExposureView;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not found in source or the view has the wrong
    // type; the quoted text names the field in that error message.
    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlay'", OverlayPreview.class);
    target.mFocusRectView = Utils.findRequiredViewAsType(source, R.id.focusRect, "field 'mFocusRectView'", FocusRectView.class);
    view = Utils.findRequiredView(source, R.id.camera_flash, "field 'mFlashButton' and method 'onClickFlash'");
    target.mFlashButton = Utils.castView(view, R.id.camera_flash, "field 'mFlashButton'", ImageButton.class);
    cameraFlashView = view;
    // ButterKnife's DebouncingOnClickListener drops extra clicks that arrive before it re-enables
    // itself, so a quick double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFlash(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_switch, "field 'mSwitchButton' and method 'onClickSwitch'");
    target.mSwitchButton = Utils.castView(view, R.id.camera_switch, "field 'mSwitchButton'", ImageButton.class);
    cameraSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitch(p0);
      }
    });
    // mFlashView is a separate view from the camera_flash button bound above, and it gets a field
    // only, with no click handler.
    target.mFlashView = Utils.findRequiredView(source, R.id.flashView, "field 'mFlashView'");
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.filter_list, "field 'mFilterView'", EditFilterView.class);
    // From here on each view gets only a click handler and no fragment field, so this binder holds
    // the only reference it needs for unbinding.
    view = Utils.findRequiredView(source, R.id.filter, "method 'onClickFilter'");
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.library, "method 'onClickAlbum'");
    libraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.shoot, "method 'onClickShoot'");
    shootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_settings, "method 'onClickSettings'");
    cameraSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_grid, "method 'onClickGrid'");
    cameraGridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGrid(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_contrast, "method 'onClickContrast'");
    cameraContrastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContrast(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_exposure, "method 'onClickExposure'");
    cameraExposureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExposure(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFragment target = this.target;
    // The target is cleared before anything else, so a repeated unbind fails at once instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the views so they do not outlive the layout they came
    // from.
    target.mOverlay = null;
    target.mFocusRectView = null;
    target.mFlashButton = null;
    target.mSwitchButton = null;
    target.mFlashView = null;
    target.mFilterView = null;

    // Each listener holds a reference to the fragment, so it is removed from its view before the
    // view reference is dropped.
    cameraFlashView.setOnClickListener(null);
    cameraFlashView = null;
    cameraSwitchView.setOnClickListener(null);
    cameraSwitchView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    libraryView.setOnClickListener(null);
    libraryView = null;
    shootView.setOnClickListener(null);
    shootView = null;
    cameraSettingsView.setOnClickListener(null);
    cameraSettingsView = null;
    cameraGridView.setOnClickListener(null);
    cameraGridView = null;
    cameraContrastView.setOnClickListener(null);
    cameraContrastView = null;
    cameraExposureView.setOnClickListener(null);
    cameraExposureView = null;
  }
}
