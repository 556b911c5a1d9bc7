// Stand-in for the base-rvadapter library (no registry serves it): one row type of a
// MultiItemTypeAdapter. Keeps the names the app implements: a() is the row layout, a(item, position)
// says whether this delegate shows the item, a(holder, item, position) binds it.
package com.zhy.adapter.recyclerview.base;

public interface a_2<T> {
    int a();

    boolean a(T item, int position);

    void a(ViewHolder holder, T item, int position);
}
