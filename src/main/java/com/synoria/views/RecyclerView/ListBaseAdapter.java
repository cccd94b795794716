/*
 * Keeps items in mDataList and reports its size as the row count. It inflates getLayoutId for each
 * row without attaching it to the parent, then hands each bind to onBindItemHolder with the same
 * position. getDataList returns the live list, so callers change it and then call a notify method.
 */
package com.synoria.views.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of beans. Subclasses give the row layout (or override
 * onCreateViewHolder for several row types) and fill each row in onBindItemHolder.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Never null; filled through getDataList.
     */
    protected List<T> mDataList = new ArrayList<T>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent, because RecyclerView adds the row itself; passing the parent
        // still applies its layout params.
        View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        // Returns the live list itself; rows update only after a notify call.
        return mDataList;
    }
}
