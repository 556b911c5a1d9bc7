/*
 * A top bar that inflates layout_top_bar into itself and exposes its back button, two right image
 * buttons, center title and left and right text buttons as public fields. initView runs only from
 * the AttributeSet constructors. It finds those views, sends the clicks of all six children to one
 * listener, and applies the styled attributes through the same public setters callers use later.
 * The root stays transparent, while colors, drawables and alpha go to contentLayout, so every
 * background call needs initView to have run.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.writer.R;

public class ZLTopBar extends RelativeLayout implements View.OnClickListener {
    public RelativeLayout contentLayout;
    public ImageButton backButton;
    public ImageButton rightButton1;
    public ImageButton rightButton2;
    public TextView centerTitle;
    public TextView leftTitle;
    public TextView rightTitle;

    View.OnClickListener clickListener;

    public ZLTopBar(Context context) {
        super(context);
    }

    public void setShadowByScroll(int scrollY){
        // The ratio of scroll to the top_bar_height dimension is clamped to 0..1. With a 144px
        // height, scrollY 72 gives 0.5, 300 gives 1 and a negative scroll gives 0.
        float alpha = Math.max(0, Math.min(scrollY * 1.0f / getResources().getDimensionPixelSize(R.dimen.top_bar_height), 1));
        setShadowAlpha(alpha);
    }

    public void setShadowAlpha(float alpha) {
    }

    float topBarHeight;
    private void initView(AttributeSet attrs) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_top_bar, this, true);
        contentLayout = root.findViewById(R.id.rl_top_bar_content);
        backButton = root.findViewById(R.id.btn_top_bar_back);
        rightButton1 = root.findViewById(R.id.btn_top_bar_right1);
        rightButton2 = root.findViewById(R.id.btn_top_bar_right2);
        centerTitle = root.findViewById(R.id.tv_top_bar_title);

        // Filling and stroking the glyphs with a 0.2dp stroke makes the title text slightly
        // heavier.
        centerTitle.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        centerTitle.getPaint().setStrokeWidth(ScreenUtils.dpToPx(root.getContext(), 0.2f));

        leftTitle = root.findViewById(R.id.tv_top_bar_left_title);
        rightTitle = root.findViewById(R.id.tv_top_bar_right_title);
        rightTitle2 = root.findViewById(R.id.tv_top_bar_right_title2);

        // All six children share this view as their listener, so one outside listener sees every
        // click along with the child that was tapped.
        backButton.setOnClickListener(this);
        rightButton1.setOnClickListener(this);
        rightButton2.setOnClickListener(this);
        rightTitle2.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        leftTitle.setOnClickListener(this);

        setBackgroundResource(android.R.color.transparent);

        // A value of 0 means "not set".
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.ZLTopBar, R.attr.ZLTopBarStyle, 0);

        // A missing attribute reaches its setter as 0 or null. Image buttons are then hidden,
        // colors keep the layout's values, the title is cleared, text buttons are hidden, and the
        // inflated height is kept.
        setTopBarBackBackgroundRes(typedArray.getResourceId(R.styleable.ZLTopBar_topBarBackBackground, 0));
        setTopBarRightImageButton1BackgroundRes(typedArray.getResourceId(R.styleable.ZLTopBar_topBarRightButton1Background, 0));
        setTopBarRightImageButton2BackgroundRes(typedArray.getResourceId(R.styleable.ZLTopBar_topBarRightButton2Background, 0));
        setCenterTitle(typedArray.getString(R.styleable.ZLTopBar_topBarCenterTitle));
        setCenterTextColor(typedArray.getColor(R.styleable.ZLTopBar_topBarCenterTextColor, 0));
        setRightTextColor(typedArray.getColor(R.styleable.ZLTopBar_topBarRightTextColor, 0));
        setRightButtonText(typedArray.getString(R.styleable.ZLTopBar_topBarRightText));
        setLeftButtonText(typedArray.getString(R.styleable.ZLTopBar_topBarLeftText));
        setTopBarHeight(typedArray.getDimension(R.styleable.ZLTopBar_topBarHeight, 0));

        typedArray.recycle();

        int[] attrsArray = new int[]{
                android.R.attr.background,
        };

        TypedArray a = getContext().obtainStyledAttributes(attrs, attrsArray);
        Drawable background = a.getDrawable(0);

        a.recycle();

        // An android:background set on the bar is moved to contentLayout; without one,
        // contentLayout is white.
        if (background == null){
            contentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        } else {
            contentLayout.setBackgroundDrawable(background);
        }
    }

    private void setTopBarHeight(float height) {
        // A height of zero or below is ignored, so getTopBarHeight returns 0 unless a positive
        // topBarHeight attribute was given.
        if (height > 0) {
            topBarHeight = height;
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            params.height = (int) height;
            contentLayout.setLayoutParams(params);
        }
    }

    public float getTopBarHeight(){
        return topBarHeight;
    }

    @Override
    public void onClick(View view) {
        // The view passed on is the child that was clicked, so the listener can tell the buttons
        // apart by id.
        if (clickListener != null)
            clickListener.onClick(view);
    }

    public void setBackgroundAlpha(float alpha) {
        // Maps 0..1 onto the drawable's 0..255 alpha, so 0.5 gives 127. This needs contentLayout
        // to have a background, which initView sets on every path.
        contentLayout.getBackground().setAlpha((int) (alpha * 255));
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so color changes reach contentLayout instead of the transparent root.
        contentLayout.setBackgroundColor(color);
    }

    public void setCenterTextColor(int color) {
        // A color of 0 counts as not set, so this setter cannot apply fully transparent.
        if (color != 0) {
            centerTitle.setTextColor(color);
        }
    }

    public void setCenterTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            centerTitle.setText("");
        } else {
            centerTitle.setText(title);
        }
    }

    public void setLeftButtonText(String text) {
        // Null or empty text hides and clears the left text button; any other text shows it.
        if (!TextUtils.isEmpty(text)) {
            leftTitle.setVisibility(VISIBLE);
            leftTitle.setText(text);
        } else {
            leftTitle.setVisibility(GONE);
            leftTitle.setText("");
        }
    }


    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept for onClick and not passed to RelativeLayout, so taps on the bar
        // outside its children are not delivered to it.
        this.clickListener = listener;
    }

    public void setRightButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightTitle.setVisibility(VISIBLE);
            rightTitle.setText(text);
        } else {
            rightTitle.setVisibility(GONE);
            rightTitle.setText("");
        }
    }

    public void setRightButtonText2(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightTitle2.setVisibility(VISIBLE);
            rightTitle2.setText(text);
        } else {
            rightTitle2.setVisibility(GONE);
            rightTitle2.setText("");
        }
    }

    /**
     * Assigned in initView with the other views. No styled attribute sets its text or color; only
     * setRightButtonText2 and setRightText2Color do.
     */
    public TextView rightTitle2;

    public void setRightText2Color(int color) {
        if (color != 0) {
            rightTitle2.setTextColor(color);
        }
    }

    public void setRightTextColor(int color) {
        if (color != 0) {
            rightTitle.setTextColor(color);
        }
    }

    public void setTopBarBackBackgroundRes(int res) {
        // A positive resource id shows the button with that image; 0 from a missing attribute, or
        // any lower value, hides it.
        if (res > 0) {
            backButton.setVisibility(VISIBLE);
            backButton.setImageResource(res);
        } else {
            backButton.setVisibility(GONE);
        }
    }

    public void setTopBarRightImageButton1BackgroundRes(int res) {
        if (res > 0) {
            rightButton1.setVisibility(VISIBLE);
            rightButton1.setImageResource(res);
        } else {
            rightButton1.setVisibility(GONE);
        }
    }

    public void setTopBarRightImageButton2BackgroundRes(int res) {
        if (res > 0) {
            rightButton2.setVisibility(VISIBLE);
            rightButton2.setImageResource(res);
        } else {
            rightButton2.setVisibility(GONE);
        }
    }

    public ZLTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ZLTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }
}
