package com.dorrezo.writer.ui.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycler for WheelView
 */
public class ItemRecycler {

	// Cached items
	private List<View> itemViews;
	private List<View> emptyViews;

	// Wheel view
	private WheelView wheelView;

	public ItemRecycler(WheelView wheel) {
		this.wheelView = wheel;
	}

	/**
	 * Drops the child views whose item index the filter rejects, caches them for reuse, and
	 * returns the item index now shown by the first child. For example, with firstIndex 5,
	 * children for items 5, 6 and 7, and only 7 kept, it returns 7.
	 */
	public int recycleItems(LinearLayout itemsLayout, int firstIndex,
							RecycleFilter filter) {
		int index = firstIndex;
		// Removing child i shifts the later children down, so i advances only when a child is
		// kept. The item index advances on every pass.
		for (int i = 0; i < itemsLayout.getChildCount();) {
			if (!filter.shouldKeep(index)) {
				recycleView(itemsLayout.getChildAt(i), index);
				itemsLayout.removeViewAt(i);
				// Only removals at the head of the layout change which item comes first.
				if (i == 0) { // first item
					firstIndex++;
				}
			} else {
				i++; // go to next item
			}
			index++;
		}
		return firstIndex;
	}

	public View getEmptyItem() {
		return pollView(emptyViews);
	}

	public View getItem() {
		return pollView(itemViews);
	}

	public void clearAll() {
		if (itemViews != null) {
			itemViews.clear();
		}
		if (emptyViews != null) {
			emptyViews.clear();
		}
	}

	private List<View> addToList(View item, List<View> list) {
		if (list == null) {
			list = new LinkedList<View>();
		}
		list.add(item);
		return list;
	}

	/**
	 * Caches view for specified item to reuse it later
	 * @param view view to be cached
	 * @param index index of item
	 */
	private void recycleView(View view, int index) {
		int count = wheelView.getViewAdapter().count();
		// On a non-cyclic wheel, indexes outside 0..count-1 belong to placeholder views. These are
		// cached apart from real item views so that getEmptyItem and getItem never mix them.
		if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
			// empty view
			emptyViews = addToList(view, emptyViews);
		} else {
			while (index < 0) {
				index = count + index;
			}
			index %= count;
			itemViews = addToList(view, itemViews);
		}
	}

	/**
	 * Return cached view
	 * @param list list of cache views;
	 * @return first view from list
	 */
	private View pollView(List<View> list) {
		// Returns null when nothing is cached, so the caller has to create a new view.
		View view = null;
		if (list != null && list.size() > 0) {
			view = list.get(0);
			list.remove(0);
		}
		return view;
	}
}
