/*
 * Shows four selectable car-class rows with prices. initView inflates the layout, makes each row
 * container the click target, and starts with type 11 and nothing highlighted. Price results
 * arrive through setPriceState, but only for type 14 (the charming row) and type 11 (the ordinary
 * taxi row). Until one of these reports success, tapping its row only shows a wait toast. The
 * business and luxury rows can be picked at any time. Picking a row sets currType, posts a
 * SubwayCityEvent with that type on the default EventBus, highlights the row's image, type and
 * price views, and clears the other rows. getSelectedType and getOrderPrice expose the result, and
 * resetPrice puts the two priced rows back to loading.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.SubwayCityEvent;
import com.synoria.taxi.bean.EstimateECabRideBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import de.greenrobot.event.EventBus;

/**
 * 出租车\商务\豪华车
 */
public class CarTypeOptionsView extends LinearLayout implements View.OnClickListener {


    /**
     * Used for string lookups and toasts; every constructor sets it before initView runs.
     */
    private Context mContext;
    /**
     * 普通车型
     */
    private ImageView ordinaryTaxiImg;
    private TextView ordinaryTaxiTypeTv;
    private TextView ordinaryTaxiPriceTv;

    /**
     * 舒适车型
     */
    private ImageView charmingImg;
    private TextView charmingTypeTv;
    private TextView charmingPriceTv;
    /**
     * 商务车型
     */
    private ImageView businessImg;
    private TextView businessTypeTv;
    private TextView businessPriceTv;

    /**
     * 高端车型
     */
    private ImageView luxuryImg;
    private TextView luxuryTypeTv;
    private TextView luxuryPriceTv;
    /**
     * CarandTaxi 中的类型，默认：出租车（11）
     */
    private int currType = 11;

    /**
     * Formatted price string, saved when a type-11 estimate succeeds; it is copied into orderPrice
     * when the taxi row is picked.
     */
    private String taxiPrice;
    private String charmingPrice;
    /**
     * Gates taxi-row selection; it becomes true only on a successful type-11 estimate, and
     * resetPrice or a failure clears it.
     */
    private boolean isTaxiGetPriceSuccess = false;//出租车获取钱数状态
    private boolean isCharmingGetPriceSuccess = false;//舒适车获取钱数状态
    /**
     * Called with 0 when the user taps a failed price text to retry.
     */
    private ClickCallBack clickCallBack;
    /**
     * Starts as "0" and changes only when the taxi or charming row is picked. Business and luxury
     * picks keep whatever value it already holds.
     */
    String orderPrice = "0";

    public CarTypeOptionsView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CarTypeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CarTypeOptionsView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    /**
     * 初始化中部车辆布局信息
     */
    private void initView() {
        // Inflated with no parent. Click listeners go on the row containers so that taps anywhere
        // on a row select it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.car_type_option_view, null);
        view.findViewById(R.id.ll_ordinary_taxi_view).setOnClickListener(this);
        ordinaryTaxiImg = view.findViewById(R.id.ordinary_taxi_img);
        ordinaryTaxiTypeTv = view.findViewById(R.id.ordinary_taxi_type_tv);
        ordinaryTaxiPriceTv = view.findViewById(R.id.ordinary_taxi_price_tv);
        view.findViewById(R.id.ll_charming_view).setOnClickListener(this);
        charmingImg = view.findViewById(R.id.charming_img);
        charmingTypeTv = view.findViewById(R.id.charming_type_tv);
        charmingPriceTv = view.findViewById(R.id.charming_price_tv);
        view.findViewById(R.id.ll_business_view).setOnClickListener(this);
        businessImg = view.findViewById(R.id.business_img);
        businessTypeTv = view.findViewById(R.id.business_type_tv);
        businessPriceTv = view.findViewById(R.id.business_price_tv);
        // The business price from the layout gets the sPriceAbout text and a space in front of it,
        // so a layout text X becomes "sPriceAbout X". Only the constructors call initView, so the
        // prefix is added once.
        String businessPriceStr = businessPriceTv.getText().toString();
        businessPriceTv.setText(getContext().getString(com.common.utils.R.string.sPriceAbout) + " " + businessPriceStr);
        view.findViewById(R.id.ll_luxury_view).setOnClickListener(this);
        luxuryImg = view.findViewById(R.id.luxury_img);
        luxuryTypeTv = view.findViewById(R.id.luxury_type_tv);
        luxuryPriceTv = view.findViewById(R.id.luxury_price_tv);
        addView(view);
        // Runs after every view has been found, so the first state starts from type 11 with
        // nothing highlighted.
        initViewState();
    }

    /**
     * Reapplies only the taxi and luxury labels; the charming and business labels keep their
     * current text.
     */
    public void languageSwitch() {
        ordinaryTaxiTypeTv.setText(com.common.utils.R.string.sTaxi);
        luxuryTypeTv.setText(com.common.utils.R.string.sVIPTaxi);
    }

    /**
     * 重置价格
     */
    public void resetPrice() {
        // Only the two priced rows are reset. currType, orderPrice, the saved price strings and
        // any business or luxury highlight stay as they were.
        charmingPriceTv.setText(mContext.getString(com.common.utils.R.string.sLoading));
        ordinaryTaxiPriceTv.setText(mContext.getString(com.common.utils.R.string.sLoading));
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);
        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);
        isTaxiGetPriceSuccess = false;
        isCharmingGetPriceSuccess = false;
    }

    /**
     * 设置车辆的价格状态，并设置价格
     */
    public void setPriceState(EstimateECabRideBean estimateECabRideBean) {
        // A null bean, or a car type other than 11 or 14, changes nothing in either branch.
        if (estimateECabRideBean != null) {
            if (estimateECabRideBean.isSuccess()) {//价格获取成功
                if (estimateECabRideBean.getCurrency().equals("EUR")) {
                }
                String priceText;
                // The displayed price is the maximum cost, formatted by UnitConvert with 2
                // decimals.
                priceText = UnitConvert.getShowPriceWithUnit(estimateECabRideBean.getCostMax(), 2, true, true);

                if (estimateECabRideBean.geteCabCarType() == 14) {
                    charmingPrice = priceText;
                    isCharmingGetPriceSuccess = true;
                    charmingPriceTv.setText(priceText);
                    // Turning clickability off makes any retry listener left from an earlier
                    // failure inert, so taps on the price reach the row and select it.
                    charmingPriceTv.setClickable(false);
                } else if (estimateECabRideBean.geteCabCarType() == 11) {
                    taxiPrice = priceText;
                    isTaxiGetPriceSuccess = true;
                    ordinaryTaxiPriceTv.setText(priceText);
                    ordinaryTaxiPriceTv.setClickable(false);
                }

            } else {//价格获取失败
                if (estimateECabRideBean.geteCabCarType() == 14) {
                    isCharmingGetPriceSuccess = false;
                    charmingPriceTv.setClickable(true);
                    charmingPriceTv.setText(mContext.getString(com.common.utils.R.string.sClickToTryAgain));
                    // Each failure installs a new listener in place of the old one. A tap asks the
                    // callback to retry once and then disables itself; while clickable, the price
                    // text takes the tap instead of the row. The retry text stays until
                    // setPriceState or resetPrice replaces it.
                    charmingPriceTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickCallBack != null) {
                                clickCallBack.onCallBack(0);
                            }
                            charmingPriceTv.setClickable(false);
                        }
                    });
                } else if (estimateECabRideBean.geteCabCarType() == 11) {
                    isTaxiGetPriceSuccess = false;
                    ordinaryTaxiPriceTv.setClickable(true);
                    ordinaryTaxiPriceTv.setText(mContext.getString(com.common.utils.R.string.sClickToTryAgain));
                    ordinaryTaxiPriceTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickCallBack != null) {
                                clickCallBack.onCallBack(0);
                            }
                            ordinaryTaxiPriceTv.setClickable(false);
                        }
                    });
                }
            }
        }
    }

    public void setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    /**
     * Sets the type back to 11 and clears every highlight; the price flags and orderPrice are not
     * touched.
     */
    public void initViewState() {
        currType = 11;
        ordinaryTaxiImg.setSelected(false);
        ordinaryTaxiPriceTv.setSelected(false);
        ordinaryTaxiTypeTv.setSelected(false);
        charmingImg.setSelected(false);
        charmingPriceTv.setSelected(false);
        charmingTypeTv.setSelected(false);
        businessImg.setSelected(false);
        businessPriceTv.setSelected(false);
        businessTypeTv.setSelected(false);
        luxuryImg.setSelected(false);
        luxuryPriceTv.setSelected(false);
        luxuryTypeTv.setSelected(false);

    }

    /**
     * 获取选中的车辆类型
     */
    public int getSelectedType() {
        return currType;
    }


    /**
     * Returns the formatted price of the last taxi or charming pick, or "0" if neither has been
     * picked.
     */
    public String getOrderPrice() {
        return orderPrice;
    }

    @Override
    public void onClick(View v) {
        // Each case highlights its own three views and clears the other nine, so at most one row
        // looks selected.
        switch (v.getId()) {
            case R.id.ll_ordinary_taxi_view:// 出租车
                // Without a successful estimate the tap only shows a toast; type, price and
                // highlights stay as they were.
                if (isTaxiGetPriceSuccess) {
                    currType = 11;
                    orderPrice = taxiPrice;
                    // Subscribers receive the type number: 11, 14, 2 or 3 depending on the row.
                    EventBus.getDefault().post(new SubwayCityEvent(currType));
                    ordinaryTaxiImg.setSelected(true);
                    ordinaryTaxiPriceTv.setSelected(true);
                    ordinaryTaxiTypeTv.setSelected(true);
                    charmingImg.setSelected(false);
                    charmingPriceTv.setSelected(false);
                    charmingTypeTv.setSelected(false);
                    businessImg.setSelected(false);
                    businessPriceTv.setSelected(false);
                    businessTypeTv.setSelected(false);
                    luxuryImg.setSelected(false);
                    luxuryPriceTv.setSelected(false);
                    luxuryTypeTv.setSelected(false);
                } else {
                    Tools.showToast(mContext.getString(com.common.utils.R.string.sPleaseWait));
                }
                break;

            case R.id.ll_charming_view://舒适车型
                if (isCharmingGetPriceSuccess) {
                    currType = 14;
                    orderPrice = charmingPrice;
                    EventBus.getDefault().post(new SubwayCityEvent(currType));
                    charmingImg.setSelected(true);
                    charmingPriceTv.setSelected(true);
                    charmingTypeTv.setSelected(true);
                    businessImg.setSelected(false);
                    businessPriceTv.setSelected(false);
                    businessTypeTv.setSelected(false);
                    luxuryImg.setSelected(false);
                    luxuryPriceTv.setSelected(false);
                    luxuryTypeTv.setSelected(false);
                    ordinaryTaxiImg.setSelected(false);
                    ordinaryTaxiPriceTv.setSelected(false);
                    ordinaryTaxiTypeTv.setSelected(false);
                } else {
                    Tools.showToast(mContext.getString(com.common.utils.R.string.sPleaseWait));
                }
                break;
            // Business and luxury need no price estimate and do not change orderPrice.
            case R.id.ll_business_view:
                currType = 2;
                EventBus.getDefault().post(new SubwayCityEvent(currType));
                businessImg.setSelected(true);
                businessPriceTv.setSelected(true);
                businessTypeTv.setSelected(true);
                charmingImg.setSelected(false);
                charmingPriceTv.setSelected(false);
                charmingTypeTv.setSelected(false);
                luxuryImg.setSelected(false);
                luxuryPriceTv.setSelected(false);
                luxuryTypeTv.setSelected(false);
                ordinaryTaxiImg.setSelected(false);
                ordinaryTaxiPriceTv.setSelected(false);
                ordinaryTaxiTypeTv.setSelected(false);
                break;
            case R.id.ll_luxury_view:
                currType = 3;
                EventBus.getDefault().post(new SubwayCityEvent(currType));
                luxuryImg.setSelected(true);
                luxuryPriceTv.setSelected(true);
                luxuryTypeTv.setSelected(true);
                businessImg.setSelected(false);
                businessPriceTv.setSelected(false);
                businessTypeTv.setSelected(false);
                charmingImg.setSelected(false);
                charmingPriceTv.setSelected(false);
                charmingTypeTv.setSelected(false);
                ordinaryTaxiImg.setSelected(false);
                ordinaryTaxiPriceTv.setSelected(false);
                ordinaryTaxiTypeTv.setSelected(false);
                break;
            default:
                break;
        }
    }

    public void setPriceByDis(int distance) {
        // The distance is rounded up to whole kilometres: 2500 gives 3, and the three rates then
        // give 3.0, 4.5 and 6.0.
        int kilom = (int) Math.ceil(distance / 1000.0);
        double charm = kilom * 1.0;
        double bussiness = kilom * 1.5;
        double lxury = kilom * 2.0;

        Tools.changeCurrency((float) charm, 2);
        Tools.changeCurrency((float) bussiness, 2);
        Tools.changeCurrency((float) lxury, 2);
    }
}
