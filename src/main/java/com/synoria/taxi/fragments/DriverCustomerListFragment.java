/*
 * Lists the orders a driver holds, one row per order, and routes a tap to a screen chosen by that
 * order's state. onCreateView builds the list around a CustomerAdapter and calls flushData, which
 * asks HttpServicesImp for the driver's orders, parses the "orders" array with Gson and hands the
 * result to the adapter. loadingView and emptyView show loading, no-result and network-error
 * states over one layout. onItemClick passes the whole OrderBean to the chosen activity as the
 * "orderBean" extra.
 */
package com.synoria.taxi.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's customers: the orders he has taken. A tap continues the order where it stands: on
 * the map while driving, on the price screen once arrived, else its receipt.
 */
public class DriverCustomerListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TextView emptyView;
    private View loadingView;
    /**
     * Null until onCreateView runs; flushData uses it as the sign that the views exist.
     */
    private CustomerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_fragment_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.taxi_list);
        emptyView = (TextView) view.findViewById(R.id.taxi_list_empty);
        loadingView = view.findViewById(R.id.taxi_list_loading);
        adapter = new CustomerAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Runs on every view creation, so coming back to the fragment refetches the list.
        flushData();
        return view;
    }

    /** Reloads the driver's orders. */
    public void flushData() {
        // Calls made before onCreateView return quietly, as the views are not built yet.
        if (adapter == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        HttpServicesImp.getInstance().getDriverOrders(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                // The response can arrive after the view is destroyed; then the update is dropped.
                if (getView() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Starts empty so a parse error, a missing "orders" key or isSuccess false all end
                // with an empty list and the no-result text.
                List<OrderBean> orders = new ArrayList<OrderBean>();
                if (isSuccess) {
                    try {
                        JSONArray array = new JSONObject(result).optJSONArray("orders");
                        if (array != null) {
                            // The TypeToken keeps the generic element type, so Gson builds
                            // OrderBean objects rather than maps.
                            orders = new Gson().fromJson(array.toString(), new TypeToken<List<OrderBean>>() {
                            }.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.setOrders(orders);
                emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setText(com.common.utils.R.string.sNoResult);
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                if (getView() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // On failure the adapter keeps its previous rows; only the message changes.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(com.common.utils.R.string.sAlertNetError);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderBean order = (OrderBean) adapter.getItem(position);
        Intent intent;
        // Unboxes the state; 12 and 20 open the driving map, 60 the price screen, any other state
        // the detail screen.
        switch (order.getState()) {
            case 12:
            case 20:
                intent = new Intent(getActivity(), DriverOperMapActivity.class);
                break;
            case 60:
                intent = new Intent(getActivity(), ReadyPayActivity.class);
                break;
            default:
                intent = new Intent(getActivity(), OrderDetailActivity.class);
                // For example, state 62 gives pageCode 2, state 100 or higher gives 3, and any
                // other such as 50 gives 1.
                intent.putExtra("pageCode", order.getState() == 62 ? 2 : order.getState() >= 100 ? 3 : 1);
                break;
        }
        // OrderBean is Serializable, so this resolves to the Serializable overload of putExtra.
        intent.putExtra("orderBean", order);
        startActivity(intent);
    }

    /** One row per order: where from and where to. */
    private static class CustomerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Starts empty so getCount works before the first load.
         */
        private List<OrderBean> orders = new ArrayList<OrderBean>();

        CustomerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setOrders(List<OrderBean> orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The server's order id serves as the row id.
            return orders.get(position).getOrderId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and inflates the platform two-line item only when none is
            // given.
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            OrderBean order = orders.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(CTopWnd.GetAddressFromDBstr(order.getDepAdd()));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(CTopWnd.GetAddressFromDBstr(order.getDesAdd()));
            return convertView;
        }
    }
}
