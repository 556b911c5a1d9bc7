/*
 * Holds the DataSetObserver list shared by wheel adapters; the list is created on first
 * registration, and unregistering before that does nothing.
 */
package com.dorrezo.writer.ui.widget.adapter;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract Adapter for Wheel View
 */
public abstract class BaseWheelAdapter implements WheelViewAdapter {

	// Observers
	private List<DataSetObserver> observers;

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

}
