/*
 * Hosts the chapter-editing screen: onCreate sets a fixed base layout, binds the shared header,
 * content and loading views, and enables layout animations on the content background. Subclasses
 * then call the helpers to show the chapter's character count, toggle the loading overlay,
 * undo/redo buttons and the top/bottom bars, recolor the content and status bar, and inflate their
 * own layout into the root FrameLayout. Every view field stays null until onCreate has run, so the
 * helpers must not be called earlier. On destroy, the stored RxJava subscription is unsubscribed.
 */
package com.dorrezo.writer.ui.chapter.edit;

import android.animation.LayoutTransition;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.writer.R;

import rx.Subscription;

public abstract class BaseEditChapterActivity extends BaseActivity  {

    protected View closeButton;
    protected TextView chapterSizeText;
    protected TextView chapterSaveText;
    protected TextView rightText;
    protected ImageView undoButton;
    protected ImageView redoButton;
    protected View contentBg;
    protected TextView saveText;
    protected FrameLayout rootLayout;
    protected View loadingGroup;
    /**
     * Unsubscribed by cancel() when the activity is destroyed; nothing in this class assigns it,
     * so it stays null unless set from outside.
     */
    protected Subscription subscription;
    protected View topBar;
    protected View bottomBar;
    protected View spacerView;

    /**
     * The count gets the suffix 字, so 1200 shows as "1200字"; the save label shows only when
     * oldChapter is true.
     */
    protected void updateChapterSize(int size, boolean oldChapter) {
        chapterSizeText.setText(size + "字");

        chapterSaveText.setVisibility(oldChapter ? View.VISIBLE : View.GONE);
    }

    /**
     * A null argument hides rightText; a non-null one only sets its text and leaves visibility as
     * it is, so a view hidden by an earlier null call stays hidden.
     */
    protected void startDownloadService(final String daysLeft) {
        if(daysLeft != null) {
            rightText.setText(daysLeft);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    protected void setContentBackgroundColor(int color) {
        contentBg.setBackgroundColor(color);
    }


    /**
     * Can be called more than once: a null or already-unsubscribed subscription is left untouched.
     */
    public void cancel() {
        if(subscription != null) {
            if(!subscription.isUnsubscribed())
                subscription.unsubscribe();
        }
    }

    /**
     * Binds the header labels and undo/redo buttons; it runs at the end of onCreate, after
     * setContentView, so these fields are null before then.
     */
    private void adjustStatusBarPadding() {
        chapterSizeText = findView(R.id.tv_chapter_size);
        chapterSaveText = findView(R.id.tv_chapter_save);
        rightText = findView(R.id.tv_right);
        saveText = findView(R.id.tv_save);
        undoButton = findViewById(R.id.iv_write_undo);
        redoButton = findViewById(R.id.iv_write_redo);
    }

    @Override
    public <T extends View> T findView(int viewId) {
        // Unchecked cast to whatever type the caller assigns to; a mismatch fails with
        // ClassCastException at the call site.
        return (T) findViewById(viewId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before every findViewById below, which look up views in this layout.
        setContentView(R.layout.base_edit_activity);

        closeButton = findViewById(R.id.iv_close);
        contentBg = findViewById(R.id.rl_content_bg);
        rootLayout = findViewById(R.id.root_layout);
        loadingGroup = findViewById(R.id.ll_loading_group);
        topBar = findView(R.id.top_bar);

        //Animator
        ViewGroup mContainer = findViewById(R.id.rl_content_bg);
        // Layout changes inside the content background are animated; CHANGING is enabled only on
        // API 16 and up, where enableTransitionType exists, so children that change bounds are
        // animated as well.
        LayoutTransition transition = new LayoutTransition();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            transition.enableTransitionType(LayoutTransition.CHANGING);
        }
        mContainer.setLayoutTransition(transition);

        adjustStatusBarPadding();
    }

    @Override
    protected void onDestroy() {

        // Unsubscribes before the base class tears down, so no emission reaches views of a
        // destroyed activity.
        cancel();

        super.onDestroy();
    }

    @Override
    public void pdDismisLoadingDialog() {
        if(loadingGroup != null)
            loadingGroup.setVisibility(View.GONE);
    }

    /**
     * The null check lets this run even if the layout has no ll_loading_group.
     */
    protected void showLoading(boolean show) {
        if (loadingGroup != null) {
            if (show) {
                loadingGroup.setVisibility(View.VISIBLE);
            } else {
                loadingGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showLoadingDialog(String tip) {
        showLoading(true);
    }

    protected void showPermissionDialog() {
       // Shows both bars only when topBar is GONE; bottomBar must be non-null at that point or
       // this throws.
       if(topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }


    protected void setUndoRedoVisible(boolean visible) {
        if (visible) {
            undoButton.setVisibility(View.VISIBLE);
           redoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        }
    }

    /**
     * The content background and the status bar get the same color.
     */
    protected void setThemeColor(int color) {
        setContentBackgroundColor(color);
        setStatusBarColor2(color);
    }

    protected void clearBadgeNumber() {
        // The inverse of showPermissionDialog: both bars are hidden only when topBar is VISIBLE.
        if(topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    protected void addContentLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent the inflated root's XML layout params are dropped, and addView gives
        // it FrameLayout's default params.
        View view = inflater.inflate(layoutId, null);

        rootLayout.addView(view);
    }

    protected void setStatusBarColor2(int color) {
        // Window.setStatusBarColor exists only from API 21; on older devices the status bar keeps
        // its color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }
}
