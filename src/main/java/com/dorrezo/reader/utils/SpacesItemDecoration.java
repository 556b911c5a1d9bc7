/*
 * Supplies RecyclerView item offsets: every side of every item is set to 0 in each branch,
 * whichever remainder (position + 1) % 3 gives.
 */
package com.dorrezo.reader.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // For a view being removed this can be NO_POSITION (-1); (-1 + 1) % 3 is 0, which takes
        // the first case.
        int position = parent.getChildLayoutPosition(view);
        outRect.bottom = 0 ;
        outRect.top = 0 ;
        outRect.left = 0 ;
        outRect.right = 0 ;
        switch ((position + 1) % 3){
            case 0:
                outRect.left = 0 ;
                outRect.right = 0 ;
                break;
            case 1:
                outRect.left = 0 ;
                outRect.right = 0 ;
                break;
            case 2:
                outRect.left = 0 ;
                outRect.right = 0 ;
                break;

        }
    }
}
