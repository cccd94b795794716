/*
 * Loads a ride's comments once, when the screen opens, and shows them in a list. The request is
 * built from the ECabOrderBean passed as "eCabOrderBean". A loading view stays up until the
 * request calls back, and showEmpty then shows or hides a message. On success the JSON "comments"
 * array is parsed and appended to the adapter; an empty result shows sNoComment and a failed
 * request shows sAlertNetError.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ECabCommentListAdapter;
import com.synoria.taxi.bean.ECabCommentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.utils.HttpServicesImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What passengers have said about the driver of a partner cab ride: grade, date and text.
 */
public class ECabCommentListActivity extends BaseActivity {
    /**
     * Starts with an empty list; loadComments fills it through addData.
     */
    private ECabCommentListAdapter adapter;
    private TextView emptyView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_list_layout);
        SetTitleText(R.string.sAssessDriver);
        ListView listView = (ListView) findViewById(com.synoria.trip.R.id.taxi_list);
        emptyView = (TextView) findViewById(com.synoria.trip.R.id.taxi_list_empty);
        loadingView = findViewById(com.synoria.trip.R.id.taxi_list_loading);
        adapter = new ECabCommentListAdapter(this, new ArrayList<ECabCommentBean>());
        listView.setAdapter(adapter);
        // Without an order bean no request is made and the list stays empty with no message.
        ECabOrderBean orderBean = (ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");
        if (orderBean != null) {
            loadComments(orderBean);
        }
    }

    private void loadComments(ECabOrderBean orderBean) {
        loadingView.setVisibility(View.VISIBLE);
        HttpServicesImp.getInstance().getECabOrderComment(orderBean.getRideReference(), orderBean.getUserId(),
                orderBean.getDriverId(), new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        loadingView.setVisibility(View.GONE);
                        // Starting empty means a failed response, a missing "comments" array or a
                        // parse error all end as an empty list, shown as sNoComment.
                        List<ECabCommentBean> comments = new ArrayList<ECabCommentBean>();
                        if (isSuccess) {
                            try {
                                JSONArray array = new JSONObject(result).optJSONArray("comments");
                                if (array != null) {
                                    comments = new Gson().fromJson(array.toString(), new TypeToken<List<ECabCommentBean>>() {
                                    }.getType());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // addData appends to what the adapter already holds.
                        adapter.addData(comments);
                        // 0 hides the message when there are comments.
                        showEmpty(comments.isEmpty() ? R.string.sNoComment : 0);
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        loadingView.setVisibility(View.GONE);
                        // A network failure leaves the list untouched and shows the error text.
                        showEmpty(R.string.sAlertNetError);
                    }
                });
    }

    /**
     * A text id of 0 hides the message; any other id shows that text.
     */
    private void showEmpty(int textId) {
        emptyView.setVisibility(textId == 0 ? View.GONE : View.VISIBLE);
        if (textId != 0) {
            emptyView.setText(textId);
        }
    }
}
