package lib.common.base;

import com.dorrezo.writer.R;

/** Styleable arrays read by PressedViewHelper (res/values/attrs.xml). */
public final class Styleables {
    public static final int[] ZLPressedView = R.styleable.ZLPressedView;
}
