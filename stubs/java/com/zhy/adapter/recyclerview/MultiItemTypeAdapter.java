// Stand-in for the base-rvadapter library (no registry serves it): a RecyclerView adapter whose
// rows are drawn by the first registered delegate that accepts the item (the first one registered
// takes the items no delegate accepts), plus an optional footer row. Keeps the names the app calls:
// a(delegate) registers, a(footer) sets the footer, b(list) replaces it and
// a(list) appends.
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.base.a_2;

import java.util.ArrayList;
import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private static final int FOOTER = -1;

    private final Context context;
    private final List<T> items;
    private final boolean showFooter;
    private final List<a_2<T>> delegates = new ArrayList<>();
    private View footer;

    /** showFooter: whether a footer set with a(View) is shown under the rows. */
    public MultiItemTypeAdapter(Context context, List<T> items, boolean showFooter) {
        this.context = context;
        this.items = items;
        this.showFooter = showFooter;
    }

    public MultiItemTypeAdapter<T> a(a_2<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void a(View footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void b(List<? extends T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void a(List<? extends T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return showFooter && footer != null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) return FOOTER;
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).a(items.get(position), position)) return i;
        }
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) return new ViewHolder(footer);
        View row = LayoutInflater.from(context).inflate(delegates.get(viewType).a(), parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < items.size()) {
            delegates.get(holder.getItemViewType()).a(holder, items.get(position), position);
        }
    }
}
