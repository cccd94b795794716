/*
 * Wraps an inner adapter: position 0 is the header when one is set, and every other position is
 * shifted down by one before it is passed to the inner adapter. Any change the inner adapter
 * reports leads to a full notifyDataSetChanged on the wrapper, so its ranges never need shifting
 * by the header count. Adding or removing the header also refreshes everything, since all
 * positions move.
 */
package com.synoria.views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a row adapter and puts an optional header view above its rows. Changes announced by the
 * inner adapter are passed on as a full refresh.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the header row, placed at the far negative end of the int range.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    private RecyclerView.Adapter innerAdapter;
    private View headerView;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Registered once in the constructor; the reported ranges are ignored and a full refresh
        // is sent instead.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, Context context) {
        this(innerAdapter);
    }

    public void addHeaderView(View view) {
        headerView = view;
        // A full refresh is needed because every row position moves by one.
        notifyDataSetChanged();
    }

    public void removeHeaderView() {
        headerView = null;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header, wrapper position 3 is inner position 2; without one, the positions match.
        return innerAdapter.getItemViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The view may still sit in the parent of an earlier holder; a view can have only one
            // parent, so it is detached first.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has nothing to bind.
        if (position >= headerCount()) {
            innerAdapter.onBindViewHolder(holder, position - headerCount());
        }
    }

    @Override
    public int getItemCount() {
        // The inner count plus one when a header is set.
        return headerCount() + innerAdapter.getItemCount();
    }
}
