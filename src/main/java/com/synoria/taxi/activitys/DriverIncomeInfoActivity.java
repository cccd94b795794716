/*
 * Lists the current user's bill records from the local BillOperDb in a ListView under a financial
 * statement title, with a back button that closes the screen. initView reads the bills for the
 * user id held by SettingUtil and hands them to DriverIncomeAdapter.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.BillOperDb;
import com.synoria.taxi.adapters.DriverIncomeAdapter;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SwipeBackActivity;

import java.util.LinkedList;
import java.util.List;

public class DriverIncomeInfoActivity extends SwipeBackActivity implements View.OnClickListener {
    private Context context;
    private ListView showTaxiCountList;
    private List<DriverIncomeBean> driverIncomeBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            setContentView(R.layout.activity_taxi_driver_income_info);
        }

        context = this;
        initView();
    }

    private void initView(){
        TextView title =  (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        title.setText(context.getResources().getString(com.common.utils.R.string.sFinancialStatement));
        View back = findViewById(com.common.utils.R.id.btnBack);
        back.setOnClickListener(this);

        BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);
        showTaxiCountList = (ListView)findViewById(R.id.show_taxi_count_listview);
        driverIncomeBeans =new LinkedList<>();
        // 从数据库拿到司机订单信息

        List<DriverIncomeBean> bills = BillOperDb.getInstance().getBillInfoByUserId(SettingUtil.getInstance().getUserId());
        // A null or empty result leaves the list empty, so the adapter always receives a non-null
        // list.
        if (bills != null && bills.size() > 0) {
            driverIncomeBeans.addAll(bills);
        }
        DriverIncomeAdapter incomeAdapter = new DriverIncomeAdapter(driverIncomeBeans,context);
        showTaxiCountList.setAdapter(incomeAdapter);
    }
    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; any other id is ignored.
        switch (v.getId()){
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            default:break;
        }
    }
}
