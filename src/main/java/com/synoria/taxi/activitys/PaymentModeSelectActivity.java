/*
 * Lists the payment modes a user can choose and returns the chosen one to the caller with result
 * code 300. The list is rebuilt on every onResume from an optional balance row, the user's stored
 * card and account records in PaymentOperDb, and, when isShowAli is set, three fixed rows of
 * styles 4, 3 and 5. The caller's current mode, passed as "data", decides which row starts
 * selected. Adding a mode opens PaymentModeSettingActivity in select mode, and its RESULT_OK
 * intent is passed straight back under code 300.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.adapters.PaymentModeSelectAdapter;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentModeSelectActivity extends BaseActivity implements View.OnClickListener {
    private ListView modelList;
    /**
     * The caller's current payment mode; may be null, in which case the starting row is not
     * searched for.
     */
    private DefaultPaymentModeBean dpmBean;
    /**
     * Index of the highlighted row; it is a field, so when dpmBean is null a value from an earlier
     * onResume is kept.
     */
    private int selectPos = 0;
    private List<DefaultPaymentModeBean> datas;
    private List<CreditCardBean> payment2List;
    private List<OrangePayBean> paymentList;
    /**
     * When false, the balance row cannot be picked; the flag is also handed to the adapter.
     */
    private boolean isBalanceClickabel;
    private boolean isShowBalance;
    /**
     * Request code for the add-mode screen, matched in onActivityResult.
     */
    private final int CREATPAYMENT = 201;
    private boolean isShowAli = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentmode_select);
        dpmBean = (DefaultPaymentModeBean)getIntent().getSerializableExtra("data");
        initView();
        // These extras are read after initView but before onResume, where they are first used;
        // each defaults to true.
        isBalanceClickabel = getIntent().getBooleanExtra("isBalanceClickabel", true);
        isShowBalance = getIntent().getBooleanExtra("isShowBalance", true);
        isShowAli = getIntent().getBooleanExtra("isShowAli", true);
    }



    private void initView() {
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        ((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPaymentMode);
        modelList = (ListView) findViewById(R.id.pay_model_list);
        findViewById(R.id.layout_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            case R.id.layout_add:
                Intent intent = new Intent();
                intent.setClass(this, PaymentModeSettingActivity.class);
                intent.putExtra("isSelect",true);
                startActivityForResult(intent, CREATPAYMENT);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化付款方式
        initBindPaymentStyle();
    }

    private void initBindPaymentStyle() {
        final long userId = SettingUtil.getInstance().getUserId();
        datas = new ArrayList<DefaultPaymentModeBean>();
        // The balance row has style 1 and is always the first row when present.
        if (isShowBalance){
            DefaultPaymentModeBean dbean = new DefaultPaymentModeBean();
            dbean.setUserId(userId);
            dbean.setStyle(1);//余额
            datas.add(dbean);
        }
        // Cards are added before orangepay accounts, so the order is balance, cards, accounts,
        // then the fixed rows.
        payment2List = PaymentOperDb.getInstance().getAllPayment2(userId);
        paymentList = PaymentOperDb.getInstance().getAllPayment(userId);
        if (payment2List != null){
            for (int i = 0; i < payment2List.size(); i++) {
                CreditCardBean cardBean = payment2List.get(i);
                DefaultPaymentModeBean dbean = new DefaultPaymentModeBean();
                dbean.setAccountNumber(cardBean.getCardNum());
                dbean.setStyle(cardBean.getStyle());//信用卡
                dbean.setUserId(userId);
                dbean.setAccuontId(cardBean.getId());
                datas.add(dbean);
            }
        }
        if (paymentList != null){
            for (int i = 0; i < paymentList.size(); i++) {
                OrangePayBean gBean = paymentList.get(i);
                DefaultPaymentModeBean dbean = new DefaultPaymentModeBean();
                dbean.setAccountNumber(gBean.getAccountNumber());
                dbean.setStyle(gBean.getStyle());//orangepay
                dbean.setUserId(userId);
                dbean.setAccuontId(gBean.getId());
                datas.add(dbean);
            }
        }
        // The fixed rows carry id 0, account id 0 and an empty account number, because they are
        // not tied to stored records.
        if (isShowAli){
            DefaultPaymentModeBean wechatb = new DefaultPaymentModeBean();
            wechatb.setStyle(4);
            wechatb.setUserId(userId);
            wechatb.setId(0);
            wechatb.setAccuontId(0L);
            wechatb.setAccountNumber("");
            datas.add(wechatb);
            DefaultPaymentModeBean ali =  new DefaultPaymentModeBean();
            ali.setStyle(3);
            ali.setUserId(userId);
            ali.setId(0);
            ali.setAccuontId(0L);
            ali.setAccountNumber("");
            datas.add(ali);
            DefaultPaymentModeBean paypalBean = new DefaultPaymentModeBean();
            paypalBean.setStyle(5);
            paypalBean.setUserId(userId);
            paypalBean.setId(0);
            paypalBean.setAccuontId(0L);
            paypalBean.setAccountNumber("");
            datas.add(paypalBean);
        }

        if (dpmBean != null){
            // List.indexOf relies on DefaultPaymentModeBean's equals; if no row matches, the
            // result is -1.
            selectPos = datas.indexOf(dpmBean);
        }
        // If the selection is row 0 but balance is not selectable, it moves to row 1. For example,
        // with balance shown, balance not clickable and no dpmBean, row 0 is the balance and the
        // first card becomes selected.
        if (selectPos == 0){
            if (!isBalanceClickabel){
                selectPos = 1;
            }
        }
        PaymentModeSelectAdapter adapter = new PaymentModeSelectAdapter(this, datas, selectPos, new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                Intent intent = new Intent();
                intent.putExtra("payment",(Serializable)datas.get(pos));
                setResult(300, intent);
                finish();
            }
        }, isBalanceClickabel);
        modelList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A mode added in the setting screen is forwarded unchanged under code 300, so the caller
        // receives the newly bound mode.
        if (requestCode == CREATPAYMENT && resultCode == RESULT_OK){
            setResult(300,data);
            finish();
        }
    }

}
