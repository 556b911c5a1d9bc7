// Stand-in for the base-rvadapter library: a row holder with look-ups by view id. Keeps the names
// the app calls: a(id) finds a view, a(id, text) sets text, a(id, visible) and b(id, visible) show
// or hide a view.
package com.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder a(int viewId, String text) {
        ((TextView) a(viewId)).setText(text);
        return this;
    }

    public ViewHolder a(int viewId, boolean visible) {
        a(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder b(int viewId, boolean visible) {
        return a(viewId, visible);
    }
}
