/*
 * Connects a NewsFragment to its inflated layout. The constructor looks up two RecyclerViews, the
 * top and bottom bars and a WebView, stores them in the fragment's fields, and attaches click
 * listeners that forward taps on five buttons to the fragment's handlers. unbind undoes all of
 * this and may be called only once, after construction. The view fields kept here exist so their
 * listeners can be removed at that point.
 */
package com.pellevan.inmage.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.inmage.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  private View view2131230950;

  private View view2131230868;

  private View view2131230879;

  private View view2131230793;

  private View view2131230763;

  @UiThread
  public NewsFragment_ViewBinding(final NewsFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type fails here, and the quoted text
    // names the field in that error.
    target.mNewsListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mNewsListView'", RecyclerView.class);
    target.mNewsArticleView = Utils.findRequiredViewAsType(source, R.id.listView2, "field 'mNewsArticleView'", RecyclerView.class);
    target.mTopBarView = Utils.findRequiredView(source, R.id.top_bar, "field 'mTopBarView'");
    target.mBottomBarView = Utils.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBarView'");
    target.mBoardWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mBoardWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.shoot, "method 'onClickCamera'");
    view2131230950 = view;
    // The debouncing listener ignores clicks that arrive in quick succession after the first, so a
    // fast double tap calls onClickCamera once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.library, "method 'onClickAlbum'");
    view2131230868 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu, "method 'onClickMenu'");
    view2131230879 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu();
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
    view = Utils.findRequiredView(source, R.id.board, "method 'onClickBoard'");
    view2131230763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBoard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local because the field is cleared before the fragment's fields are
    // nulled. The null check makes a second unbind throw instead of acting on nothing.
    NewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsListView = null;
    target.mNewsArticleView = null;
    target.mTopBarView = null;
    target.mBottomBarView = null;
    target.mBoardWebView = null;

    // Removing each listener drops its reference to the fragment, so the views no longer keep it
    // reachable.
    view2131230950.setOnClickListener(null);
    view2131230950 = null;
    view2131230868.setOnClickListener(null);
    view2131230868 = null;
    view2131230879.setOnClickListener(null);
    view2131230879 = null;
    view2131230793.setOnClickListener(null);
    view2131230793 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
  }
}
