package app.ids;

import com.dorrezo.writer.R;

/** Styleable arrays of the app's own views (res/values/attrs.xml). */
public final class b_2 {
    public static final int[] ZLTopBar = R.styleable.ZLTopBar;
}
