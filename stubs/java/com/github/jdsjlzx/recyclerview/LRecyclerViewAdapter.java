// Stands in for the LRecyclerView library's LRecyclerViewAdapter (served by no registry): wraps an adapter and puts header views before its items.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Only header views are kept; unlike the library's adapter there are no footer views, load-more
 * footer or item click listener.
 */
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER_BASE = 10002;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<View>();

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter, Context context) {
        this(innerAdapter);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View view) {
        if (view == null || headerViews.contains(view)) return;
        headerViews.add(view);
        notifyDataSetChanged();
    }

    /** Removes all header views. */
    public void removeHeaderView() {
        if (headerViews.isEmpty()) return;
        headerViews.clear();
        notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (headerViews.remove(view)) notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return TYPE_HEADER_BASE + position;
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) return RecyclerView.NO_ID;
        return innerAdapter.getItemId(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int header = viewType - TYPE_HEADER_BASE;
        if (header >= 0 && header < headerViews.size()) {
            View view = headerViews.get(header);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) return;
        innerAdapter.onBindViewHolder(holder, position - headerViews.size());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
