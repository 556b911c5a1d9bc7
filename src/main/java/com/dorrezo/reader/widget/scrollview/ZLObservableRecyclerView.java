package com.dorrezo.reader.widget.scrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The question-and-answer list of the feedback screens; its callers watch it through
 * RecyclerView.OnScrollListener.
 */
public class ZLObservableRecyclerView extends RecyclerView {
    public ZLObservableRecyclerView(Context context) {
        super(context);
    }

    public ZLObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
