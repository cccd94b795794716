/*
 * Turns a list of AroundOrderBean orders into driver list rows. Each row shows a time or "now"
 * label, the start and destination addresses, the distance from the car and a passenger count,
 * plus a button that reports the order id and row position to a DriverOrderListClickListener.
 * loadData appends, flushData prepends and setData replaces the backing list, and each then calls
 * notifyDataSetChanged so the list redraws. getView reuses recycled rows through a ViewHolder kept
 * as the row's tag and hands the binding to ViewHolder.fillView, which reads the car position from
 * CTopWnd for every row.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.MathLib;

import java.util.List;

public class DriverOrderListViewAdapter extends BaseAdapter {

    /**
     * This is the list object the caller passed in, not a copy, so loadData and flushData change
     * the caller's list in place. Because of that it must be modifiable, or addAll throws
     * UnsupportedOperationException. setData swaps the reference instead of changing the list.
     */
    private List<AroundOrderBean> mList;
    private LayoutInflater inflater;
    private DriverOrderListClickListener listener;
    private Context context;

    public DriverOrderListViewAdapter(List<AroundOrderBean> driverOrderBeans, Context context, DriverOrderListClickListener driverOrderListClickListener) {
        this.context = context;
        mList = driverOrderBeans;
        inflater = LayoutInflater.from(context);
        listener = driverOrderListClickListener;
    }

    /**追加数据到列表末尾*/
    public void loadData(List<AroundOrderBean> driverOrderBeans) {
        mList.addAll(driverOrderBeans);
        notifyDataSetChanged();
    }

    /*插入数据到列表开头*/
    public void flushData(List<AroundOrderBean> driverOrderBeans) {
        // Inserting at index 0 keeps the new items in their own order ahead of the old ones and
        // shifts every old position. For example, prepending 3 orders moves the old row 0 to row
        // 3.
        mList.addAll(0, driverOrderBeans);
        notifyDataSetChanged();
    }

    public void setData(List<AroundOrderBean> list) {
        mList = list;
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
        // A recycled view with no tag is inflated again rather than cast, so the cast in the else
        // branch only ever sees a ViewHolder.
        if (contentView == null || contentView.getTag() == null) {
            viewHolder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_dirver_order, null);
            viewHolder.showState = (TextView) contentView.findViewById(R.id.show_state_text);
            viewHolder.showStartPos = (TextView) contentView.findViewById(R.id.show_start_pos_text);
            viewHolder.showDesPos = (TextView) contentView.findViewById(R.id.show_end_pos_text);
            viewHolder.showJuLi = (TextView) contentView.findViewById(R.id.show_juli_pos);
            viewHolder.showPassengers = (TextView) contentView.findViewById(R.id.show_passengers_text);
            viewHolder.wantBtn = (TextView) contentView.findViewById(R.id.wantBtn);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // The listener is set again on every bind so that it captures this call's position. A
        // recycled button would otherwise still report the row it showed before.
        viewHolder.wantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viwe) {
                /**这里触发I WANT 按钮点击事件,然后通知外界*/
                if (listener != null) {
                    // The order is looked up in mList when the click happens, using the position
                    // captured at bind time, so the id comes from whatever list is current at that
                    // moment.
                    listener.driverOrderListClick(mList.get(position).getOrderId(), position);
                }
            }
        });
        viewHolder.fillView(mList.get(position));

        return contentView;
    }

    /**
     * 初始化View
     */
    class ViewHolder {
        public TextView showDesPos;
        public TextView showJuLi;
        public TextView showPassengers;
        public TextView showStartPos;
        public TextView showState;
        public TextView wantBtn;

        public void fillView(AroundOrderBean aroundOrderBean) {
            // Type 0 shows the "now" string and type 1 shows the formatted pickup time. Any other
            // value leaves whatever text the recycled row held before.
            if (aroundOrderBean.getOrderType() == 0) {
                showState.setText(com.common.utils.R.string.sNow);
            } else if (aroundOrderBean.getOrderType() == 1) {
                showState.setText(DateUtils.longToStr(aroundOrderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE));
            }

            float centerx;
            float centery;
            // The car position is fetched for each row, so distances follow the car as rows are
            // rebound.
            MPoint point = CTopWnd.GetCarPosition();
            centerx = point.x;
            centery = point.y;
            // The departure coordinates go into LatLon2Mercat as DepY then DepX. getDis then
            // measures from that Mercator point to the car's point, and its result is the distance
            // text.
            MPoint mPoint = MathLib.LatLon2Mercat(aroundOrderBean.getDepY(), aroundOrderBean.getDepX());
            showJuLi.setText(SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, centerx, centery));
            showDesPos.setText(CTopWnd.GetAddressFromDBstr(aroundOrderBean.getDesAdd()));
            showStartPos.setText(CTopWnd.GetAddressFromDBstr(aroundOrderBean.getDepAdd()));
            // Counts above 1 use the plural string and anything else uses the singular. For
            // example, 3 gives "3 " plus the plural word, while 1 or 0 gives the number plus the
            // singular word.
            if (aroundOrderBean.getPassengeNum() > 1) {
                showPassengers.setText(aroundOrderBean.getPassengeNum() + " " + context.getString(com.common.utils.R.string.sPassengers));
            } else {
                showPassengers.setText(aroundOrderBean.getPassengeNum() + " " + context.getString(com.common.utils.R.string.sPassenger));
            }

        }
    }

}
