/*
 * Lists a passenger's orders as rows showing a date, start and destination lines, and a status
 * label. Each MyOrderBean supplies its ECabOrderBean and pay status. Like the comment adapter, it
 * calls a ScrollToLastCallback while the list view's last visible row is within 20 of the end, but
 * only once setListView and setCallback have both been given non-null values. setData clears and
 * refills the same list object rather than swapping it, and showOrderState maps order and pay
 * states to display strings.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

public class ECabOrderListAdapter extends BaseAdapter {
    /**
     * This is the constructor's list, not a copy, so setData empties and refills the caller's
     * list. Passing this same object to setData leaves it empty, because clear runs before addAll.
     */
    private List<MyOrderBean> mList;

    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    private ListView mListView;

    private ScrollToLastCallback callback;

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    private Context context;
    private LayoutInflater mInflater;

    public ECabOrderListAdapter(List<MyOrderBean> result, Context context) {
        this.mList = result;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<MyOrderBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // The bean is read before the view is prepared, so a position out of range throws before
        // any inflation.
        MyOrderBean orderBean = mList.get(position);
        // A recycled view with no tag is inflated again, so the cast below only ever sees a
        // ViewHolder.
        if (contentView == null || contentView.getTag() == null) {
            viewHolder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.passenger_order_item, null);
            viewHolder.showDate = (TextView) contentView.findViewById(R.id.show_order_date);
            viewHolder.showStartPos = (TextView) contentView.findViewById(R.id.show_start_pos);
            viewHolder.showDesPos = (TextView) contentView.findViewById(R.id.show_des_pos);
            viewHolder.showOrderState = (TextView) contentView.findViewById(R.id.show_order_money);

            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        if (mListView != null && callback != null) {
            int lastVisible = mListView.getLastVisiblePosition();
            // This is the same window check as in the comment adapter. For example, with 40 orders
            // it fires while the last visible row is between 20 and 40, and with fewer than 20
            // orders it fires on every bind.
            if (getCount() - 20 <= lastVisible && lastVisible <= getCount()) {
                callback.onScrollToLast(position);
            }
        }
        viewHolder.fillView(orderBean);

        return contentView;
    }

    public class ViewHolder {
        public TextView showDate;
        public TextView showDesPos;
        public TextView showOrderState;
        public TextView showStartPos;

        public void fillView(MyOrderBean data) {
            ECabOrderBean orderBean = data.getECab();
            // A non-zero createTime is treated as milliseconds and divided by 1000 before
            // formatting, so 90,000 becomes 90. Otherwise the createDate string is used. If
            // neither is set, the recycled row keeps its old date.
            if (orderBean.getCreateTime() != 0) {
                String time = Tools.getChatShowTimeStr(context, orderBean.getCreateTime() / 1000);
                showDate.setText(time);
            } else if (orderBean.getCreateDate() != null) {
                showDate.setText(orderBean.getCreateDate());
            }
            // The start line has the form number, space, street name, hyphen, city, then the ride
            // reference in brackets. A null part appears as the text "null".
            String start = (orderBean.getDepStreetNum() + " " + orderBean.getDepStreetName() + "-" + orderBean.getDepCity()) + " (" + orderBean.getRideReferencePartner() + ")";
            // The destination line follows the same number, name and city pattern but has no
            // bracketed part.
            String end = (orderBean.getDesStreetNum() + " " + orderBean.getDesStreetName() + "-" + orderBean.getDepCity());
            showStartPos.setText(start);
            showDesPos.setText(end);
            showOrderState(context, showOrderState, data.getPayStatus(), orderBean.geteCabOrderState());

        }
        /**根据订单状态显示状态文字(未创建的订单再看支付状态)*/
        public void showOrderState(Context context, TextView show_order_state_text, String payMode,
                                   String state) {
            // A missing view or an empty state returns early and leaves the label's previous text.
            if (show_order_state_text == null || TextUtils.isEmpty(state)) {
                return;
            }

            // The switch on the state string is case-sensitive, so a state in different letter
            // case falls through to the default branch.
            switch (state) {
                //未支付
                case "NOT_PAY":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sPending));

                    break;
                case "NOT_CREATE":
                    // NOT_CREATE orders look at the pay status: "NOT_PAY" shows pending and any
                    // other value shows not submitted. payMode must be non-null here, since equals
                    // is called on it.
                    if (payMode.equals("NOT_PAY")) {
                        show_order_state_text.setText(context.getString(com.common.utils.R.string.sPending));
                    } else {
                        show_order_state_text.setText(context.getString(com.common.utils.R.string.sNotSubmitted));
                    }
                    break;
                // These four states all show the cancelled string.
                case "ABORTED":
                case "NOTSERVED":
                case "NOSHOW":
                case "CUSTOMERCANCELLED":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sCanceled));
                    break;
                // These four states all show the waiting-for-response string.
                case "REGISTERED":
                case "VALIDATED":
                case "PENDING":
                case "SEARCHING":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sWaitingForResponse));
                    break;
                // These four states all show the waiting-for-pickup string.
                case "ASSIGNED":
                case "APPROACHING":
                case "IMMINENT":
                case "ARRIVED":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sWaitingForPickup));
                    break;
                case "ONBOARD":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sOnGoing));
                    break;
                // FINISHED and PAYED show the same string, and COMMENTED shows the completed
                // string.
                case "FINISHED":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sNoComment));
                    break;
                case "PAYED":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sNoComment));
                    break;
                case "COMMENTED":
                    show_order_state_text.setText(context.getString(com.common.utils.R.string.sCompleted));
                    break;
                // An unknown state code is shown as its raw text, for example "SOME_NEW_STATE"
                // exactly as received.
                default:
                    show_order_state_text.setText(state);
                    break;
            }

        }
    }

}
