/*
 * Connects the ShareFragment click handlers to their views in the inflated layout and detaches
 * them again. The constructor finds each required view, gives it a DebouncingOnClickListener that
 * calls the matching package-private method on the target, and keeps the view in a field. unbind
 * uses those fields to remove every listener and drop the references, and may run only once per
 * binding.
 */
package com.pellevan.inmage.album;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;

public class ShareFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value marks a binding that has already
   * been released.
   */
  private ShareFragment target;

  /**
   * Each field holds one clicked view so unbind can clear its listener without searching the
   * layout again.
   */
  private View view2131230949;
  private View view2131230761;
  private View view2131230793;
  private View view2131230926;
  private View view2131230925;
  private View view2131230764;
  private View view2131230763;
  private View view2131230821;
  private View view2131230820;
  private View view2131230996;
  private View view2131230995;
  private View view2131230852;
  private View view2131230851;
  private View view2131230815;
  private View view2131230814;
  private View view2131230896;
  private View view2131230895;

  @UiThread
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source; the string only names the member
    // in that error message.
    view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
    view2131230949 = view;
    // The debouncing listener drops a click that arrives right after another accepted one, across
    // all these views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The share handler does nothing, but attaching a listener still makes the view clickable,
        // so taps on it are consumed here.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_view, "method 'onClickBackView'");
    view2131230761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The same holds for back_view, the overlay shown while saving: its listener makes it take
        // the taps instead of the share buttons below it.
        target.onClickBackView();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view2131230793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    // The save button and the save label are bound separately, but both reach
    // startShareFiles(SHARE_SAVE). Each later target follows the same button and label pairing.
    view = Utils.findRequiredView(source, R.id.save_button, "method 'onClickSave'");
    view2131230926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'onClickSave2'");
    view2131230925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave2();
      }
    });
    view = Utils.findRequiredView(source, R.id.board_button, "method 'onClickBoard'");
    view2131230764 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBoard();
      }
    });
    view = Utils.findRequiredView(source, R.id.board, "method 'onClickBoard2'");
    view2131230763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBoard2();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_button, "method 'onClickFacebook'");
    view2131230821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebook();
      }
    });
    // onViewCreated may disable these views after binding. A disabled view delivers no clicks, so
    // its listener stays attached but is never called.
    view = Utils.findRequiredView(source, R.id.facebook, "method 'onClickFacebook2'");
    view2131230820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebook2();
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter_button, "method 'onClickTwitter'");
    view2131230996 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "method 'onClickTwitter2'");
    view2131230995 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwitter2();
      }
    });
    view = Utils.findRequiredView(source, R.id.instagram_button, "method 'onClickInstagram'");
    view2131230852 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInstagram();
      }
    });
    view = Utils.findRequiredView(source, R.id.instagram, "method 'onClickInstagram2'");
    view2131230851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInstagram2();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_button, "method 'onClickEmail'");
    view2131230815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "method 'onClickEmail2'");
    view2131230814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmail2();
      }
    });
    view = Utils.findRequiredView(source, R.id.other_button, "method 'onClickOther'");
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOther();
      }
    });
    view = Utils.findRequiredView(source, R.id.other, "method 'onClickOther2'");
    view2131230895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOther2();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding released before the listeners are removed.
    target = null;

    // Removing each listener releases the anonymous classes that captured the fragment, so the
    // views no longer keep it reachable.
    view2131230949.setOnClickListener(null);
    view2131230949 = null;
    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230793.setOnClickListener(null);
    view2131230793 = null;
    view2131230926.setOnClickListener(null);
    view2131230926 = null;
    view2131230925.setOnClickListener(null);
    view2131230925 = null;
    view2131230764.setOnClickListener(null);
    view2131230764 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
    view2131230821.setOnClickListener(null);
    view2131230821 = null;
    view2131230820.setOnClickListener(null);
    view2131230820 = null;
    view2131230996.setOnClickListener(null);
    view2131230996 = null;
    view2131230995.setOnClickListener(null);
    view2131230995 = null;
    view2131230852.setOnClickListener(null);
    view2131230852 = null;
    view2131230851.setOnClickListener(null);
    view2131230851 = null;
    view2131230815.setOnClickListener(null);
    view2131230815 = null;
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131230895.setOnClickListener(null);
    view2131230895 = null;
  }
}
