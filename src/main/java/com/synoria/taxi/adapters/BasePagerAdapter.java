/*
 * Adapts a list of items to a ViewPager. instantiateItem asks the subclass for each page's view
 * and adds it to the container, destroyItem removes it and hands it back through onDestroyItem,
 * and setItems swaps the whole list.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items: subclasses build each page's view in newView and release it
 * in onDestroyItem.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    private List<T> items = new ArrayList<T>();

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getCount never fails.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public abstract View newView(Context context, int pos, T item);

    public abstract void onDestroyItem(int position, T item, View object);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newView(container.getContext(), position, items.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After setItems shrinks the list, a page being destroyed may lie past the list's end, and
        // the subclass then gets a null item.
        onDestroyItem(position, position < items.size() ? items.get(position) : null, (View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
