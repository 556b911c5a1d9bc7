/*
 * Gives an AppCompat activity swipe-to-go-back support by handing the work to a
 * SwipeBackActivityHelper. The helper is built and started in onCreate and finished in
 * onPostCreate, so mHelper stays null until onCreate has run. View lookups that miss in the
 * activity fall back to the helper. Gesture toggling and closing the activity in code both go
 * through the helper's CustomSwipeBackLayout.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.CustomSwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackLayout;
import com.dorrezo.m.swipebacklib.SwipeBackUtils;

/**
 * Activity's base class providing the activity sliding back ability.
 *
 */
public class CustomSwipeBackActivity extends AppCompatActivity {
    /**
     * Null until onCreate assigns it, so the layout accessors below need onCreate to have run
     * first.
     */
    public SwipeBackActivityHelper mHelper;

    public CustomSwipeBackActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostActivityCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The null check covers lookups made during super.onCreate, which runs before mHelper is
        // assigned.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    public CustomSwipeBackLayout getCustomSwipeBackLayout() {
        return mHelper.getCustomSwipeBackLayout();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return null;
    }

    public void setSwipeBackEnable(boolean enable) {
        getCustomSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动返回
     * */
    public void scrollToFinishActivity() {
        // Runs the activity through SwipeBackUtils before the layout starts its scroll, in this
        // order.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getCustomSwipeBackLayout().scrollToFinish();
    }
}
