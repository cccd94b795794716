/*
 * Caches findViewById results per id in a SparseArray, so each row searches its view tree only
 * once per id, and returns them cast to the type the caller asks for.
 */
package com.synoria.views.RecyclerView;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder that finds child views by id once and keeps them.
 */
public class SuperViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<View>();

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, which reads as not cached, so it is searched again on the
            // next call.
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
        // assignment.
        return (T) view;
    }
}
