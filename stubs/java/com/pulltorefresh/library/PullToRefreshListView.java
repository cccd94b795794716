// Stands in for the pull-to-refresh library's PullToRefreshListView (served by no registry): a ListView that refreshes when pulled.
package com.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context);
        setMode(mode);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // As in the library, the list carries a (here empty) loading header and footer of its own,
        // so item positions start at 1.
        listView.addHeaderView(new FrameLayout(context), null, false);
        listView.addFooterView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        if (lv.getAdapter() == null || lv.getCount() <= 2) return true;
        View first = lv.getChildAt(0);
        return lv.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int count = lv.getCount();
        if (lv.getAdapter() == null || count <= 2) return true;
        View last = lv.getChildAt(lv.getChildCount() - 1);
        return lv.getLastVisiblePosition() == count - 1 && (last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Only hands the view to the inner ListView. The library's version also takes the view out of
     * its current parent and adds it to its own frame around the list.
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }
}
