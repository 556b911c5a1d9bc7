/*
 * Shows the top and bottom bars of a chapter editor with slide animations, and opens the style or
 * option dialog. The four animations are loaded lazily on the first hideBars or showBars call.
 * Their listeners flip the bars' visibility only when each slide ends, and they record in two
 * flags whether the top bar is sliding in or out. hideBars and showBars read that visibility and
 * the flags to ignore repeated calls or to reverse a slide already in progress. On destroy, the
 * last subscription is unsubscribed and the binder is released.
 */
package com.dorrezo.writer.ui.chapter.edit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.utils.ActivityBinder;
import com.dorrezo.writer.R;

import rx.Subscription;

/**
 * 基础编辑章节界面
 */
public class BaseEditChapterActivity2 extends BaseActivity {

    /**
     * topView and bottomView must be non-null before hideBars, showBars or the bottom-view helpers
     * run, and shadowView before the bottom-view helpers run.
     */
    View topView;
    View bottomView;
    View shadowView;

    /**
     * Released through unbind(this) in onDestroy and then set to null, so a second destroy pass
     * does nothing.
     */
    ActivityBinder listener;
    protected Subscription subscription;

    protected Animation slideOutBottomAnim;
    protected Animation slideInBottomAnim;
    protected Animation slideOutTopAnim;
    protected Animation slideInTopAnim;

    /**
     * Set only by the top-bar animation listeners; the bottom bar has no flags of its own, and its
     * state is inferred from the top bar's.
     */
    boolean topAnimatingIn = false;
    boolean topAnimatingOut = false;

    /**
     * Slides both bars out. If they are already sliding out, nothing happens. If the top is still
     * sliding in (still GONE), it is reversed. Clearing topAnimatingIn first lets
     * showBars start the in animation again.
     */
    protected void hideBars() {
        // Lazy load on first use; initAnimations also returns early once loaded.
        if(slideOutTopAnim == null) {
            initAnimations();
        }

        if (topView.getVisibility() == View.VISIBLE) {
            if (topAnimatingOut) {
                return;
            }
            topView.startAnimation(slideOutTopAnim);
            bottomView.startAnimation(slideOutBottomAnim);
        } else if (topAnimatingIn) {
            topAnimatingIn = false;
            topView.startAnimation(slideOutTopAnim);
            bottomView.startAnimation(slideOutBottomAnim);
        }
    }

    /**
     * Mirror of hideBars: slides both bars in, ignoring a repeat call and reversing a
     * slide-out in progress.
     */
    protected void showBars() {
        if(slideOutTopAnim == null) {
            initAnimations();
        }
        if(topView.getVisibility() == View.GONE) {
            if(topAnimatingIn)
                return;

            topView.startAnimation(slideInTopAnim);
            bottomView.startAnimation(slideInBottomAnim);
        } else if(topAnimatingOut) {
            topAnimatingOut = false;
            topView.startAnimation(slideInTopAnim);
            bottomView.startAnimation(slideInBottomAnim);
        }
    }



    /**
     * Builds all four animations once; the guard on slideInTopAnim keeps the listeners from being
     * attached a second time.
     */
    private void initAnimations() {
        if(slideInTopAnim != null) {
            return;
        }

        slideInTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        // Visibility changes only in onAnimationEnd, so while sliding in the top view still
        // reports GONE and while sliding out it still reports VISIBLE; hideBars and showBars
        // depend on this.
        slideInTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topAnimatingIn = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topAnimatingIn = false;
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutTopAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        slideOutTopAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topAnimatingOut = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topAnimatingOut = false;
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The bottom listeners only set the final visibility and keep no flags.
        slideInBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * A null or already-unsubscribed subscription is left alone, so repeated calls are harmless.
     */
    public void cancelLastObs() {
        if(subscription != null) {
            if (!subscription.isUnsubscribed())
                subscription.unsubscribe();
        }
    }

    protected void hideBottomViews() {
        // hideBottomViews hides both views, showBottomView shows only the bottom bar, and
        // showShadowView shows only the shadow.
        bottomView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
    }

    protected void showBottomView() {
        bottomView.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Order: cancel the subscription and unbind the listener before the base class tears down.
        cancelLastObs();
        if(listener != null) {

            listener.unbind(this);

            listener = null;
        }

        super.onDestroy();
    }

    protected void showOptionDialog() {
        // Does nothing unless the inherited resumed flag is true.
        if (!resumed) {
            return;
        }
        // Both dialog helpers use the tag "optionDialog", so an open dialog of either type is
        // dismissed before the new one is shown.
        StyleDialogFragment oldDialogFragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");
        if (oldDialogFragment != null) {
            oldDialogFragment.dismissDialog();
        }

        // Type 1 selects the option layout with the copy and outline entries.
        StyleDialogFragment dialogFragment = StyleDialogFragment.newInstance(1);
        dialogFragment.show(getSupportFragmentManager(), "optionDialog");
    }

    protected void showShadowView() {
        bottomView.setVisibility(View.GONE);
        shadowView.setVisibility(View.VISIBLE);
    }

    protected void showStyleDialog() {
        if (!resumed) {
            return;
        }
        StyleDialogFragment oldDialogFragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");

        if (oldDialogFragment != null) {
            oldDialogFragment.dismissDialog();
        }

        // Type 0 selects the style layout with the font-size and light seek bars and the style
        // radio group.
        StyleDialogFragment dialogFragment = StyleDialogFragment.newInstance(0);
        dialogFragment.show(getSupportFragmentManager(), "optionDialog");
    }
}
