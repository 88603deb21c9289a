/*
 * Connects an AlbumFragment to its inflated layout. The constructor looks up each required view in
 * the source hierarchy and stores the typed views in the fragment's fields. It also attaches
 * debounced click listeners that forward to the fragment's onClickEdit, onClickAdd, onClickDelete,
 * onClickShare and onClickCamera methods. Every clicked view is also kept here, so unbind can
 * later detach its listener and drop the fragment's view references. Call unbind only once after
 * construction; a second call throws.
 */
package com.pellevan.inmage.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class AlbumFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private AlbumFragment target;

  /**
   * Each view field below holds one clickable view until unbind removes its listener: edit, add,
   * delete, share and then the camera view.
   */
  private View view2131492966;

  private View view2131492968;

  private View view2131492969;

  private View view2131492970;

  private View view2131492967;

  @UiThread
  public AlbumFragment_ViewBinding(final AlbumFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups throw, with the quoted field description in the message, if the id is
    // absent or has another type, so binding fails early on a mismatched layout.
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mThumbView'", AlbumView.class);
    view = Utils.findRequiredView(source, R.id.album_edit, "field 'mEditButton' and method 'onClickEdit'");
    target.mEditButton = Utils.castView(view, R.id.album_edit, "field 'mEditButton'", MyTextView.class);
    view2131492966 = view;
    // The debouncing listener suppresses rapid repeated clicks before forwarding to onClickEdit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.album_add, "field 'mAddButton' and method 'onClickAdd'");
    target.mAddButton = Utils.castView(view, R.id.album_add, "field 'mAddButton'", MyTextView.class);
    view2131492968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.album_delete, "field 'mDeleteButton' and method 'onClickDelete'");
    target.mDeleteButton = Utils.castView(view, R.id.album_delete, "field 'mDeleteButton'", ImageButton.class);
    view2131492969 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.album_share, "field 'mShareButton' and method 'onClickShare'");
    target.mShareButton = Utils.castView(view, R.id.album_share, "field 'mShareButton'", MyTextView.class);
    view2131492970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.mButtonLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar2, "field 'mButtonLayout'", LinearLayout.class);
    // The shoot view is bound only for its click; the fragment gets no field for it, so only
    // view2131492967 references it.
    view = Utils.findRequiredView(source, R.id.shoot, "method 'onClickCamera'");
    view2131492967 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCamera();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the fragment from holding views of a layout it no longer uses.
    target.mThumbView = null;
    target.mEditButton = null;
    target.mAddButton = null;
    target.mDeleteButton = null;
    target.mShareButton = null;
    target.mButtonLayout = null;

    // Each anonymous listener captures target, so listeners are removed to keep the views from
    // referencing the fragment.
    view2131492966.setOnClickListener(null);
    view2131492966 = null;
    view2131492968.setOnClickListener(null);
    view2131492968 = null;
    view2131492969.setOnClickListener(null);
    view2131492969 = null;
    view2131492970.setOnClickListener(null);
    view2131492970 = null;
    view2131492967.setOnClickListener(null);
    view2131492967 = null;
  }
}
