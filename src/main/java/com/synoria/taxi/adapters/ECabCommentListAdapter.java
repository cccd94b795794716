/*
 * Shows ECabCommentBean comments as rows with a rating bar, a creation date and the text, and asks
 * a ScrollToLastCallback for more as the list view nears its end. The paging check runs only after
 * both setListView and setCallback have been given non-null values. Until then, rows render
 * without it. addData appends to the current list and refreshes the view.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.taxi.bean.ECabCommentBean;
import com.synoria.trip.R;

import java.util.List;

public class ECabCommentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ECabCommentBean> mList;
    private final LayoutInflater inflater;

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    private ListView mListView;

    private ScrollToLastCallback callback;

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ECabCommentListAdapter(Context context, List<ECabCommentBean> list) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.mList = list;
    }


    public void addData(List<ECabCommentBean> list) {
        // Appends to the current list and never replaces it.
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the view shows nothing instead of failing on
        // size().
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a null convertView leads to inflation. Recycled rows are expected to carry the
        // ViewHolder tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.commnet_item_layout, null);
            viewHolder.rating = (RatingBar) convertView.findViewById(R.id.comment_rating);
            viewHolder.time =(TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fillContent(mList.get(position));
        if (mListView != null && callback != null) {
            int lastVisible = mListView.getLastVisiblePosition();
            // With 50 comments, the callback fires while the last visible position is between 30
            // and 50. With fewer than 20 comments the lower bound is negative, so it fires on
            // every bind once any row is visible. It is called once for each row bound while the
            // condition holds, and it receives that row's position rather than the last visible
            // one.
            if (getCount() - 20 <= lastVisible && lastVisible <= getCount()) {
                callback.onScrollToLast(position);
            }
        }
        return convertView;
    }

    public class ViewHolder{
        RatingBar rating;
        TextView time;
        TextView content;
        public void fillContent(ECabCommentBean mEcabCommentBean){
            // The grade value is passed straight to setRating, so its range must suit the
            // RatingBar's star count.
            rating.setRating(mEcabCommentBean.getGrade());
            time.setText(mEcabCommentBean.getCreateDate());
            content.setText(mEcabCommentBean.getContent());
        }
    }
}
