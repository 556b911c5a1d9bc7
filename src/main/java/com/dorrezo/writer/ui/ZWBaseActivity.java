/*
 * Base activity whose onCreate sets a shared frame: top bar, divider lines, content background,
 * content container and loading group. Subclasses fill the container through addContentLayout
 * after calling super.onCreate. The theme color methods color the top bar, the content background
 * and, from Lollipop, the status bar, choosing light or dark status styling by luminance. An Rx
 * subscription stored in subscription is cancelled in onDestroy.
 */
package com.dorrezo.writer.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;

import rx.Subscription;

public abstract class ZWBaseActivity extends BaseActivity {
    protected ZLTopBar topBar;
    /**
     * A subclass stores its running Rx call here; cancel unsubscribes it only if it is set and
     * still active.
     */
    protected Subscription subscription;
    protected View loadingGroup;
    protected View contentBg;
    protected FrameLayout contentContainer;
    View topLines;

    private boolean isLightColor(@ColorInt int color) {
        // Luminance runs from 0 to 1, and 0.5 or above counts as light. For example, white (1.0)
        // is light and black (0) is dark.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    protected void addContentLayout(int layoutResourceID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The layout is inflated with a null root, so the layout params on its root element are
        // dropped and the FrameLayout's defaults apply.
        View view = inflater.inflate(layoutResourceID, null);
        contentContainer.addView(view);
    }

    protected void setThemeColor(int color) {
        setContentBgColor(color);
        setTopBarColor(color);
    }

    protected void setContentBgColor(int color) {
        contentBg.setBackgroundColor(color);
    }

    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    protected void setTopBarColor(int color) {
        topBar.setBackgroundColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor needs Lollipop; on older versions only the top bar changes color.
            getWindow().setStatusBarColor(color);

            if (isLightColor(color)) {
                StatusBarUtil.setLightStatusBar(this);
            } else {
                StatusBarUtil.setDarkStatusBar(this);
            }
        }
    }

    /**
     * Takes a resource id, not a color. It also colors the fake_status_bar view when the layout
     * has one, and unlike setTopBarColor it leaves the window's status bar alone.
     */
    protected void setTopBarColorRes(int colorId) {
        topBar.setBackgroundColor(getResources().getColor(colorId));
        View fakeBar = findViewById(R.id.fake_status_bar);
        if (fakeBar != null) {
            fakeBar.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    @Override
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) findViewById(id);
    }

    public void hideTopBar() {
        topLines.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_base_activity);
        contentBg = findViewById(R.id.rl_content_bg);
        topLines = findView(R.id.top_lines);
        // The divider lines are drawn at 15% opacity.
        ViewHelper.setAlpha(topLines, 0.15f);
        contentContainer = findViewById(R.id.root_layout);
        topBar = findViewById(R.id.zl_top_bar);
        loadingGroup = findViewById(R.id.ll_loading_group);
    }

    @Override
    protected void onDestroy() {
        // The Rx subscription is cancelled before the base class tears down, so no callback
        // reaches a destroyed activity.
        cancel();
        super.onDestroy();
    }

    @Override
    public void pdDismisLoadingDialog() {
        // Hides the in-layout loading group; no dialog is involved.
        if (loadingGroup != null) {
            loadingGroup.setVisibility(View.GONE);
        }
    }

    protected void showLoading(boolean visible) {
        if (loadingGroup != null) {
            if (visible) {
                // Visibility is set only when it actually changes, so repeated calls do nothing.
                if (loadingGroup.getVisibility() != View.VISIBLE) {
                    loadingGroup.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingGroup.getVisibility() != View.GONE) {
                    loadingGroup.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void showLoadingDialog(String str) {
        // Shows the in-layout loading group in place of a dialog, and the message text is not
        // displayed.
        showLoading(true);
    }

    public void showTopBar() {
        topLines.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
    }
}
