/*
 * Butter Knife binding for BookStoreActivity that fills its view fields from a root view and wires
 * three of those views to the activity's onClick. Each clickable view is found once, cast into its
 * field, kept in a private field of the binding, and given a debouncing click listener. The
 * remaining views are only looked up and assigned. unbind runs in reverse. It checks that it has
 * not already run, drops the activity reference, nulls every target field, and then detaches and
 * forgets the three stored views. The stored views are kept because the target's fields are
 * already null by that point, and without them the listeners could not be removed.
 */
package com.dorrezo.reader.ui.webstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrezo.writer.R;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.widget.ZLTopBar;

public class BookStoreActivity_ViewBinding implements Unbinder {
  /**
   * A null value means unbind has already run.
   */
  private BookStoreActivity target;

  /**
   * These three views are kept only so unbind can remove the click listeners installed below.
   */
  private View btnRetryView;
  private View btnGo2BookShelfView;
  private View llErrorView;

  @UiThread
  public BookStoreActivity_ViewBinding(BookStoreActivity target, View source) {
    this.target = target;

    View view;
    // The lookup message names both the field and the onClick handler, since this id serves both.
    view = Utils.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
    // castView checks that the view found above is a Button before assigning it to the field.
    target.btnRetry = Utils.castView(view, R.id.btnRetry, "field 'btnRetry'", Button.class);
    btnRetryView = view;
    // The listener captures the constructor's target parameter, not the field, so it keeps calling
    // the activity until unbind detaches it. DebouncingOnClickListener comes from Butter Knife and
    // filters out rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf' and method 'onClick'");
    target.btnGo2BookShelf = Utils.castView(view, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
    btnGo2BookShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The error container is also clickable and routes to the same onClick as both buttons, so
    // onClick has to tell the three apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.llError, "field 'llError' and method 'onClick'");
    target.llError = Utils.castView(view, R.id.llError, "field 'llError'", LinearLayout.class);
    llErrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on the views are bound only, with no listeners, so unbind only needs to null them.
    target.webview = Utils.findRequiredViewAsType(source, R.id.progress_web_view, "field 'webview'", ProgressBarWebView.class);
    target.ll_catalogue_tab = Utils.findRequiredViewAsType(source, R.id.ll_catalogue_tab, "field 'll_catalogue_tab'", LinearLayout.class);
    target.ll_sub_catalogue = Utils.findRequiredViewAsType(source, R.id.ll_sub_catalogue, "field 'll_sub_catalogue'", LinearLayout.class);
    target.tv_sub_catalogue = Utils.findRequiredViewAsType(source, R.id.tv_sub_catalogue, "field 'tv_sub_catalogue'", TextView.class);
    target.ll_sort = Utils.findRequiredViewAsType(source, R.id.ll_sort, "field 'll_sort'", LinearLayout.class);
    target.tv_sort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'tv_sort'", TextView.class);
    target.ll_sift = Utils.findRequiredViewAsType(source, R.id.ll_sift, "field 'll_sift'", LinearLayout.class);
    target.tv_sift = Utils.findRequiredViewAsType(source, R.id.tv_sift, "field 'tv_sift'", TextView.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreActivity target = this.target;
    // A repeated unbind call is rejected here, before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.webview = null;
    target.ll_catalogue_tab = null;
    target.ll_sub_catalogue = null;
    target.tv_sub_catalogue = null;
    target.ll_sort = null;
    target.tv_sort = null;
    target.ll_sift = null;
    target.tv_sift = null;
    target.zlTopBar = null;

    // Listeners are detached through the stored views because target.btnRetry and the others were
    // nulled just above.
    btnRetryView.setOnClickListener(null);
    btnRetryView = null;
    btnGo2BookShelfView.setOnClickListener(null);
    btnGo2BookShelfView = null;
    llErrorView.setOnClickListener(null);
    llErrorView = null;
  }
}
