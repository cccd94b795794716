/*
 * Shows card types for the user to pick, and returns the tapped row's CreditCardBean under
 * "creditCardBean" with RESULT_OK. The isExpedia extra chooses the source. When it is true, the
 * types are fetched through HttpServicesImp for the hotelId and supplierType extras and parsed
 * from JSON; otherwise four fixed entries are built locally. creditCardBeen is the one list the
 * adapter shows, so both paths fill it in place and call notifyDataSetChanged. A failed request
 * shows a view that repeats the request when tapped.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.map.adapters.CreditCardListAdapter;
import com.synoria.trip.R;
import com.synoria.utils.CreditCardUtils;
import com.synoria.utils.DividerItemDecoration;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardListActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;


    private RecyclerView recyclerView;
    private CreditCardListAdapter creditCardListAdapter;
    private View progressImg, failedView;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced.
     */
    final List<CreditCardBean> creditCardBeen = new LinkedList<>();
    private String hotelId;
    private String supplierType;
    /**
     * Defaults to false, so an intent without the flag, or no intent, uses the local list.
     */
    private boolean isExpedia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_creditcard_list);
        // Extras are read first because the loader chosen below depends on isExpedia; initView
        // must run before loading because both loaders use the adapter and progressImg.
        getIntentData();
        initView();
        if (isExpedia) {
            getExpediaCreditCardList();
        } else {
            initViatorData();
        }
    }


    public void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            hotelId = intent.getStringExtra("hotelId");
            supplierType = intent.getStringExtra("supplierType");
            isExpedia = intent.getBooleanExtra("isExpedia", false);
        }
    }

    public void initView() {
        TextView title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        title.setText(mContext.getString(com.common.utils.R.string.sCreditCardType));
        recyclerView = (RecyclerView) findViewById(R.id.creditcard_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 2, true));
        creditCardListAdapter = new CreditCardListAdapter(creditCardBeen, mContext);
        recyclerView.setAdapter(creditCardListAdapter);
        creditCardListAdapter.setOnItemClickListener(new CreditCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Intent intent = new Intent();
                // pos indexes the same list the adapter displays, so the returned bean matches the
                // tapped row.
                intent.putExtra("creditCardBean", creditCardBeen.get(pos));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        progressImg = findViewById(com.common.utils.R.id.progress_img);
        failedView = findViewById(R.id.failed_layout);
        failedView.setOnClickListener(this);
    }

    /**
     * Adds four entries in fixed order, each with a localized name, a code string and a drawable;
     * the list shows them in that order.
     */
    public void initViatorData() {
        CreditCardBean visaBean = new CreditCardBean();
        visaBean.setName(mContext.getString(com.common.utils.R.string.sVisaCard));
        visaBean.setCode("Visa");
        visaBean.setResourceId(R.drawable.creditcard_vi);
        creditCardBeen.add(visaBean);


        CreditCardBean masterBean = new CreditCardBean();
        masterBean.setName(mContext.getString(com.common.utils.R.string.sMasterCard));
        masterBean.setCode("Mastercard");
        masterBean.setResourceId(R.drawable.creditcard_ca);
        creditCardBeen.add(masterBean);


        CreditCardBean amexBean = new CreditCardBean();
        amexBean.setName(mContext.getString(com.common.utils.R.string.sCardAmericanExpress));
        amexBean.setCode("Amex");
        amexBean.setResourceId(R.drawable.creditcard_ax);
        creditCardBeen.add(amexBean);

        CreditCardBean discoverBean = new CreditCardBean();
        discoverBean.setName(mContext.getString(com.common.utils.R.string.sCardDiscover));
        discoverBean.setCode("Discover");
        discoverBean.setResourceId(R.drawable.creditcard_ds);
        creditCardBeen.add(discoverBean);


        creditCardListAdapter.notifyDataSetChanged();

    }

    public void getExpediaCreditCardList() {
        // The progress view stays visible until a 200 response, a parse error or a failure hides
        // it.
        progressImg.setVisibility(View.VISIBLE);
        HttpServicesImp.getInstance().getExpediaPaymode(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), hotelId, supplierType, "", new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // optInt yields 0 when "code" is missing, and only 200 changes the views; any
                    // other code leaves the progress view showing and the list untouched.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        progressImg.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        failedView.setVisibility(View.GONE);
                        String response = jsonObject.optString("response");
                        // "response" holds JSON as text, so it is parsed a second time; a missing
                        // HotelPaymentResponse or PaymentType produces an empty list.
                        JSONObject hotelObj = new JSONObject(response).optJSONObject("HotelPaymentResponse");
                        JSONArray paymentType = hotelObj == null ? null : hotelObj.optJSONArray("PaymentType");
                        // Cleared before refilling, so a repeated request does not duplicate rows.
                        creditCardBeen.clear();
                        if (paymentType != null && paymentType.length() > 0) {
                            // Each PaymentType object becomes one bean in array order; for
                            // example, two objects give two rows. Missing fields become empty
                            // strings through optString.
                            for (int i = 0; i < paymentType.length(); i++) {
                                CreditCardBean creditCardBean = new CreditCardBean();
                                JSONObject payObject = paymentType.getJSONObject(i);
                                String cardCode = payObject.optString("code");
                                String cardName = payObject.optString("name");
                                String mandatoryDisplayText = payObject.optString("mandatoryDisplayText");
                                String processorCountryCode = payObject.optString("processorCountryCode");
                                creditCardBean.setCode(cardCode);
                                creditCardBean.setName(cardName);
                                creditCardBean.setProcessorCountryCode(processorCountryCode);
                                creditCardBean.setMandatoryDisplayText(mandatoryDisplayText);
                                // The icon is chosen from the card code by CreditCardUtils.
                                int creditCardImageId = CreditCardUtils.getCreditCardImageId(cardCode);
                                creditCardBean.setResourceId(creditCardImageId);
                                creditCardBeen.add(creditCardBean);
                            }
                        }
                        creditCardListAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows the retry view instead of the list.
                    progressImg.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                // A transport failure gets the same retry view as a parse error.
                progressImg.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.failed_layout:
                // Tapping the failure view repeats the same request with the same hotel and
                // supplier.
                getExpediaCreditCardList();
                break;
        }
    }
}
