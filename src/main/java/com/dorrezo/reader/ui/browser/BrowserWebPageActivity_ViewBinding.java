/*
 * Butter Knife binding that fills six view fields of a BrowserWebPageActivity from a root view and
 * later clears them. The constructor looks up each id under source and assigns it to the matching
 * target field. unbind drops the link to the activity and nulls every field it set, so the views
 * are no longer held through the activity. It may run only once per binding.
 */
package com.dorrezo.reader.ui.browser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.writer.R;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;

public class BrowserWebPageActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value means the bindings have already
   * been released.
   */
  private BrowserWebPageActivity target;

  @UiThread
  public BrowserWebPageActivity_ViewBinding(BrowserWebPageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is missing or the view has another type. The
    // quoted field name appears in that error message.
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", CustomSwipeToRefresh.class);
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btnRetry, "field 'btnRetry'", Button.class);
    target.btnGo2BookShelf = Utils.findRequiredViewAsType(source, R.id.btnGo2BookShelf, "field 'btnGo2BookShelf'", Button.class);
    target.llError = Utils.findRequiredViewAsType(source, R.id.llError, "field 'llError'", LinearLayout.class);
    target.rl_content = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rl_content'", RelativeLayout.class);
    target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowserWebPageActivity target = this.target;
    // A second unbind call is rejected here instead of nulling fields that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields is what makes the check above work on any later
    // call.
    this.target = null;

    target.refresh = null;
    target.btnRetry = null;
    target.btnGo2BookShelf = null;
    target.llError = null;
    target.rl_content = null;
    target.zlTopBar = null;
  }
}
