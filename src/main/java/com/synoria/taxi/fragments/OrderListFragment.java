/*
 * Lists open orders near the driver's car and lets the driver take one. updateData reads
 * CTopWnd.GetCarPosition, asks HttpServicesImp for orders around it and parses the same "orders"
 * JSON twice: as AroundOrderBean rows for the DriverOrderListViewAdapter and as OrderBean objects
 * kept in the orders field. When the adapter reports a click through driverOrderListClick, the
 * matching OrderBean is found by id, given state 2 and the driver's user id, and sent to
 * DriverOperMapActivity.
 */
package com.synoria.taxi.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.taxi.activitys.DriverOperMapActivity;
import com.synoria.taxi.adapters.DriverOrderListViewAdapter;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.DriverOrderListClickListener;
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
 * The orders waiting for a driver around the driver's position. "I want" opens the order on the
 * driver's map, where he takes it.
 */
public class OrderListFragment extends Fragment implements DriverOrderListClickListener {
    private ListView listView;
    private TextView emptyView;
    private View loadingView;
    private DriverOrderListViewAdapter adapter;
    /**
     * Filled from the same response as the adapter's rows, so click lookups by order id match what
     * is shown.
     */
    private List<OrderBean> orders = new ArrayList<OrderBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_fragment_list, container, false);
        listView = (ListView) view.findViewById(R.id.taxi_list);
        emptyView = (TextView) view.findViewById(R.id.taxi_list_empty);
        loadingView = view.findViewById(R.id.taxi_list_loading);
        adapter = new DriverOrderListViewAdapter(new ArrayList<AroundOrderBean>(), getActivity(), this);
        listView.setAdapter(adapter);
        updateData();
        return view;
    }

    /** Reloads the orders around the driver's current (GPS) position. */
    public void updateData() {
        // Returns before onCreateView has built the views.
        if (adapter == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        MPoint point = CTopWnd.GetCarPosition();
        // point.x and point.y are sent in that order as the search centre.
        HttpServicesImp.getInstance().getAroundOrders(SettingUtil.getInstance().getUserId(), point.x, point.y,
                new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (getView() == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        List<AroundOrderBean> around = new ArrayList<AroundOrderBean>();
                        // Reset before parsing, so a failed load leaves no earlier orders for
                        // clicks to match.
                        orders = new ArrayList<OrderBean>();
                        if (isSuccess) {
                            try {
                                JSONArray array = new JSONObject(result).optJSONArray("orders");
                                if (array != null) {
                                    Gson gson = new Gson();
                                    around = gson.fromJson(array.toString(), new TypeToken<List<AroundOrderBean>>() {
                                    }.getType());
                                    // A second parse of the same JSON string builds separate
                                    // OrderBean objects, matched to the rows by order id.
                                    orders = gson.fromJson(array.toString(), new TypeToken<List<OrderBean>>() {
                                    }.getType());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.setData(around);
                        // An empty result shows the no-result text; any rows hide the message.
                        showEmpty(around.isEmpty() ? com.common.utils.R.string.sNoResult : 0);
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        if (getView() == null) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        showEmpty(com.common.utils.R.string.sAlertNetError);
                    }
                });
    }

    private void showEmpty(int textId) {
        // textId 0 hides the view; any other value is a string resource id that is shown, e.g.
        // sAlertNetError on failure.
        emptyView.setVisibility(textId == 0 ? View.GONE : View.VISIBLE);
        if (textId != 0) {
            emptyView.setText(textId);
        }
    }

    @Override
    public void driverOrderListClick(long orderId, int position) {
        // Linear search by id; if nothing matches, the click does nothing.
        for (OrderBean order : orders) {
            if (order.getOrderId() == orderId) {
                // State 2 is set only on the local copy before the map screen opens; nothing is
                // sent to the server here.
                order.setState(2);
                // the order goes to the driver who takes it
                order.setToUserId(SettingUtil.getInstance().getUserId());
                Intent intent = new Intent(getActivity(), DriverOperMapActivity.class);
                intent.putExtra("orderBean", order);
                startActivity(intent);
                // Stops at the first match, so a duplicate id opens only one screen.
                return;
            }
        }
    }
}
