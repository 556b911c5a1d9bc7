/*
 * Builds wheel rows that show text, leaving count() and getItemText to subclasses. Each row comes
 * from createView, and a TextView is found in it. getItem writes the item's text into that
 * TextView, using selectedTextSize for currentItem and unselectedTextSize for the rest. Every
 * TextView it fills is recorded in itemViews.
 */
package com.dorrezo.writer.ui.widget.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Abstract Wheel adapter.
 */
public abstract class TextWheelAdapter extends BaseWheelAdapter {

	// Text size of the current item
	private int selectedTextSize = 24;

	// Text size of the other items
	private int unselectedTextSize = 14;
	// Text color
	private int textColor = 0xFF101010;
	// Default text size
	private int defaultTextSize = 24;
	/**
	 * Stays 0, which is NO_RESOURCE, unless a subclass assigns it; in that case getEmptyView
	 * builds no view of its own.
	 */
	protected int emptyItemResource;
	// Items resources
	protected int itemResourceId;
	/**
	 * 0 means the row view itself is the TextView.
	 */
	protected int itemTextResourceId;
	// view inflater
	protected LayoutInflater inflater;
	private int currentItem = 0;

	// context
	protected Context context;
	/**
	 * Each distinct TextView that getItem has filled; the contains check stops a reused row from
	 * being added twice.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>();

	protected TextWheelAdapter(Context context, int itemResource, int itemTextResId, int initialItem, int selectedItem, int unselectedItem) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResId;
		this.currentItem = initialItem;
		// Both sizes belong to this adapter only.
		selectedTextSize = selectedItem;
		unselectedTextSize = unselectedItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0 to count()-1 get null.
		if (index >= 0 && index < count()) {
			if (convertView == null) {
				convertView = createView(itemResourceId, parent);
			}

			TextView textView = getTextView(convertView, itemTextResourceId);
			if (!itemViews.contains(textView)) {
				itemViews.add(textView);
			}
			if (textView != null) {
				CharSequence text = getItemText(index);
				if (text == null) {
					text = "";
				}
				textView.setText(text);
				// configureTextView runs before the size is chosen, so for plain TextView items the
				// selected or unselected size is the one that stays.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
				// Only the row at currentItem gets selectedTextSize; e.g. with sizes 24 and 14 and
				// currentItem 2, rows 0, 1 and 3 show at 14.
				if (index == currentItem) {
					textView.setTextSize(selectedTextSize);
				} else {
					textView.setTextSize(unselectedTextSize);
				}
			}

			return convertView;
		}
		return null;
	}

	public ArrayList<View> getItemViews() {
		return itemViews;
	}

	@Override
	public View getEmptyView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(emptyItemResource, parent);
		}
		if (emptyItemResource == TEXT_VIEW_ITEM_RESOURCE
				&& convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}

		return convertView;
	}

	protected abstract CharSequence getItemText(int index);

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(defaultTextSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		TextView text = null;
		try {
			// With no text id the row must itself be a TextView; otherwise null is returned and
			// getItem sets no text.
			if (textResource == 0 && view instanceof TextView) {
				text = (TextView) view;
			} else if (textResource != 0) {
				text = view.findViewById(textResource);
			}
		} catch (ClassCastException e) {
			Log.e("AbstractWheelAdapter",
					"You must supply a resource ID for a TextView");
			throw new IllegalStateException(
					"AbstractWheelAdapter requires the resource ID to be a TextView",
					e);
		}
		return text;
	}

	private View createView(int viewResource, ViewGroup parent) {
		// NO_RESOURCE yields no view and TEXT_VIEW_ITEM_RESOURCE yields a new TextView; any other
		// value is inflated as a layout without attaching it to parent.
		switch (viewResource) {
			case TextWheelAdapter.NO_RESOURCE:
				return null;
			case TextWheelAdapter.TEXT_VIEW_ITEM_RESOURCE:
				return new TextView(context);

			default:
				return inflater.inflate(viewResource, parent, false);
		}
	}

	public static final int NO_RESOURCE = 0;

	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
}
