/*
 * Contract a wheel uses to fill its rows: count() gives the item total, getItem makes or reuses a
 * row for an index, and getEmptyView fills slots outside that range.
 */
package com.dorrezo.writer.ui.widget.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
    int count();
    
    View getItem(int index, View convertView, ViewGroup parent);
    
    View getEmptyView(View convertView, ViewGroup paramViewGroup);
    
    void registerDataSetObserver(DataSetObserver paramDataSetObserver);
    
    void unregisterDataSetObserver(DataSetObserver paramDataSetObserver);
}
