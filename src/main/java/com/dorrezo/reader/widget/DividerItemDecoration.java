package com.dorrezo.reader.widget;

import android.content.Context;

/**
 * Divider line between the rows of a list, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
