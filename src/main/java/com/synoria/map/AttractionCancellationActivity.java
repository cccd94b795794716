/*
 * Shows a request form for a booked attraction and sends the typed message to the server as a
 * cancellation or an amendment. onCreate reads the order beans and the isCancel flag from the
 * intent, binds the views and fills them. onClick then handles two views: the submit button, which
 * validates the text, shows a loading dialog and posts the request, and the gift row, which opens
 * the gift instructions. The request callback dismisses the dialog, reports the result in a toast
 * and closes the screen only on success.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class AttractionCancellationActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView nameTv;
    private TextView infoTv;
    private TextView requestTitleTv;
    private TextView policyTv;
    private TextView giftTv;
    private EditText mEditText;
    private ViatorOrderDetailBean viatorOrderDetailBean;
    private MyOrderBean bean;
    /**
     * Defaults to false when the extra is missing, which sends "AMEND" instead of "CANCEL".
     */
    private boolean isCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_amendment);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bean = (MyOrderBean) intent.getSerializableExtra("MyOrderBean");
        viatorOrderDetailBean = (ViatorOrderDetailBean) intent.getSerializableExtra("ViatorOrderDetailBean");
        isCancel = intent.getBooleanExtra("isCancel",false);
    }

    private void initView() {
        ((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sCancellation);
        nameTv = (TextView) findViewById(R.id.amendment_title);
        infoTv = (TextView) findViewById(R.id.order_detail);
        requestTitleTv = (TextView) findViewById(R.id.request_amendment);
        policyTv = (TextView) findViewById(R.id.amendment_policy);
        giftTv = (TextView) findViewById(R.id.textview_boobuz_gift);
        mEditText = (EditText) findViewById(R.id.edittext);
        findViewById(R.id.layout_boobuz_gift).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    private void initData() {
        // Takes the title from the first item summary, so the order must contain at least one
        // item.
        nameTv.setText(String.format(getString(com.common.utils.R.string.sAmendmentRequestFor), bean.getViator().getItemSummaries().get(0).getProductTitle()));
        // The order details come from the detail bean, while the title and price come from
        // MyOrderBean.
        infoTv.setText(viatorOrderDetailBean.getOrderInfo(this));
        requestTitleTv.setText(com.common.utils.R.string.sRequestCancellation);
        // Unlike the amendment screen, the gift amount here uses the order's own currency code,
        // and the total price is passed with 0.100000024f and 3 to Tools.operFloat.
        String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getViator().getTotalPrice(), 0.100000024f, 3), UnitConvert.getCurrencyByStr(bean.getViator().getCurrencyCode()), false, true);
        giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), showPriceWithUnit));
        giftTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // An empty message stops here with a toast, and no request is sent.
                if (TextUtils.isEmpty(mEditText.getText())) {
                    Tools.showToast(com.common.utils.R.string.sAlertContentNotNull);
                    break;
                }
                // The dialog is shown before the request, and both callbacks dismiss it.
                DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), true);
                HttpServicesImp.getInstance().bookMybookingsMsg(bean.getViator().getItineraryId(), bean.getViator().getItemSummaries().get(0).getItemId(), isCancel ? "CANCEL" : "AMEND", mEditText.getText().toString(), new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        Debuglog.i("@@@", result);
                        DialogShowLogic.dimissDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success requires code "200" and an empty "responseObj" inside
                            // "response", which is itself a JSON string parsed a second time. For
                            // example, {"code":"200","response":"{\"data\":\"ok\"}"} shows "ok"
                            // and finishes the screen.
                            if (TextUtils.equals(jsonObject.optString("code"), "200")) {
                                JSONObject responseObj = new JSONObject(jsonObject.optString("response"));
                                if (TextUtils.isEmpty(responseObj.optString("responseObj"))) {
                                    Tools.showToast(responseObj.optString("data"));
                                    AttractionCancellationActivity.this.finish();
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for a non-200 code, a non-empty "responseObj", or unparsable
                        // JSON.
                        Tools.showToast(com.common.utils.R.string.sFailed);
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        Tools.showToast(com.common.utils.R.string.sFailed);
                        DialogShowLogic.dimissDialog();
                        Debuglog.i("@@@", result);
                    }
                });
                break;

            case R.id.layout_boobuz_gift:
                // Opens the gift instructions with false as the flag.
                Tools.jump2BoobuzGiftInstruction(this, false);
                break;
        }
    }
}
