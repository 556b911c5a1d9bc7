/*
 * Draws a wheel by hand. On each draw, buildItems keeps adapter views for the current item and its
 * neighbours in an off-screen vertical LinearLayout, and onDraw paints that layout shifted so the
 * current item is centred between two lines. WheelScroller turns touches into distances, and
 * doScroll adds them to scrollingOffset, moving currentItem one step per full item height. When
 * scrolling ends, justify starts a scroll of the remainder toward the nearest item, and onFinished
 * clears the offset.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrezo.writer.ui.widget.adapter.WheelViewAdapter;

/**
 * A vertical wheel of items from a WheelViewAdapter. The current item sits in the middle between
 * two lines; dragging or flinging turns the wheel (WheelScroller) and it settles on the nearest
 * item. Item views scrolled out are kept by ItemRecycler for reuse.
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * 40 dp converted to pixels, fixed at construction. All scroll and position arithmetic uses
     * this height.
     */
    private final int itemHeight;
    /**
     * Pixels the items are drawn away from their resting place. After doScroll it is smaller than
     * one item height, and a positive value means lower indexes are coming into view.
     */
    private int scrollingOffset;
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout. It can be negative or past the end; such
     * indexes get empty views unless the wheel is cyclic.
     */
    private int firstItem;
    private final ItemRecycler recycle = new ItemRecycler(this);
    private final WheelScroller scroller;
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        scroller = new WheelScroller(context, new WheelScroller.ScrollingListener() {
            @Override
            public void onScroll(int distance) {
                doScroll(distance);
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
                scrollingOffset = 0;
                invalidate();
            }

            @Override
            public void onJustify() {
                justify();
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        resetItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        resetItems();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.count();
        if (count == 0) return;
        if (cyclic) {
            // The double modulo keeps negative input in range: with count 60, -1 becomes 59.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    private void resetItems() {
        recycle.clearAll();
        if (itemsLayout != null) itemsLayout.removeAllViews();
        scrollingOffset = 0;
        invalidate();
    }

    private void doScroll(int distance) {
        int count = viewAdapter == null ? 0 : viewAdapter.count();
        if (count == 0) return;
        scrollingOffset += distance;
        // Integer division truncates toward zero, so steps counts whole items in either direction.
        // For example, with itemHeight 120 and offset 250, steps is 2, the index drops by two, and
        // 10 pixels stay in the offset.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (!cyclic) {
            // A non-cyclic wheel stops at its ends: steps is cut to what reaches index 0 or count
            // - 1.
            if (pos < 0) {
                steps = currentItem;
                pos = 0;
            } else if (pos >= count) {
                steps = currentItem - count + 1;
                pos = count - 1;
            }
        }
        scrollingOffset -= steps * itemHeight;
        // At an end, any pull beyond the item is dropped, so the wheel cannot be dragged past its
        // first or last item.
        if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
        }
        setCurrentItem(pos);
        invalidate();
    }

    private void justify() {
        int offset = scrollingOffset;
        int distance = -offset;
        // An offset over half an item is carried on to the neighbouring item; a smaller one goes
        // back to zero. For example, with itemHeight 120, offset 70 gives distance 50 and offset
        // 40 gives -40.
        if (Math.abs(offset) > itemHeight / 2) {
            distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        }
        if (distance != 0) scroller.startScroll(-distance, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    /** Keeps views for the items around the current one (one more on each side for scrolling). */
    private void buildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // For example, 5 visible items give half 3, so the views for current - 3 through current +
        // 3, seven in all, are kept.
        int half = visibleItems / 2 + 1;
        final int first = currentItem - half, last = currentItem + half;
        // The recycler gets the views whose index fails the filter, and its return value becomes
        // the new firstItem.
        firstItem = recycle.recycleItems(itemsLayout, firstItem, new RecycleFilter() {
            @Override
            public boolean shouldKeep(int index) {
                return index >= first && index <= last;
            }
        });
        if (itemsLayout.getChildCount() == 0) firstItem = first;
        while (firstItem > first) addItem(--firstItem, true);
        // Appends from just after the last kept view up to last. Together with the prepend loop
        // above, the children then cover first..last with no gaps.
        for (int i = firstItem + itemsLayout.getChildCount(); i <= last; i++) addItem(i, false);
        // Width is fixed to the wheel's width and height is unbounded, so each item keeps its
        // fixed itemHeight.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
    }

    private void addItem(int index, boolean atTop) {
        int count = viewAdapter.count();
        View view;
        // Modulo maps any index into the adapter's range on a cyclic wheel. On a plain wheel, an
        // out-of-range index gets the adapter's empty view, or a bare View if there is none.
        if (count > 0 && (cyclic || (index >= 0 && index < count))) {
            view = viewAdapter.getItem(((index % count) + count) % count, recycle.getItem(), itemsLayout);
        } else {
            view = viewAdapter.getEmptyView(recycle.getEmptyItem(), itemsLayout);
            if (view == null) view = new View(getContext());
        }
        itemsLayout.addView(view, atTop ? 0 : itemsLayout.getChildCount(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) return;
        buildItems();
        int center = getHeight() / 2;
        canvas.save();
        // Moves the current item's row, which is (currentItem - firstItem) rows down the layout,
        // to the centre, then adds the scroll offset. For example, with height 200, itemHeight 40,
        // current 10 and firstItem 7: 100 - 120 - 20 = -40.
        canvas.translate(0, center - (currentItem - firstItem) * itemHeight - itemHeight / 2f + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel, or one with no adapter, still consumes the touch.
        if (!isEnabled() || viewAdapter == null) return true;
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }
}
