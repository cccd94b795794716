/*
 * Runs the cart checkout screen: it lists the entries to pay for, shows their total and item
 * count, and lets the user open a cart panel that edits the shared cart held in static fields on
 * CartUtils. Entries come either from one CartBean passed in the "cart" intent extra or from the
 * whole shared cart list. onCreate must find the views first, then read the extra, then build the
 * list, because initData writes into those views and checks cartBean. checkOut sends each entry to
 * either a two-step hotel record-and-reserve request or a tour price-then-book request. Each
 * request reports through a CheckOutResultCallBack, and the callbacks share count and
 * orderBeanList until checkResult judges the whole batch.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.CheckOutAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomInfo;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.MaxHeightListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车结算界面
 *
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private TextView totalPriceTv;
    /**
     * Entries shown in the checkout list and walked by checkOut; its size is the number of
     * callbacks checkOut waits for.
     */
    private List<CheckOutBean> mList;
    private TextView cartCountTv;
    private MaxHeightListView cartListView;
    private CartAdapter cartAdapter;
    /**
     * True until the cart panel is first opened, so that createCartsView builds the panel's
     * adapter only once.
     */
    private boolean isFirst = true;
    private View cartListLayout;
    /**
     * Set only when a single item is bought directly; when it is null, the screen works on the
     * whole shared cart instead.
     */
    private CartBean cartBean;//一个商品立即购买
    /**
     * Collects one entry per successful booking in the current checkOut run; checkResult compares
     * its size with mList.
     */
    private List<NewOrderBean> orderBeanList = new ArrayList<NewOrderBean>();
    /**
     * Number of booking callbacks received so far in the current checkOut run, reset to zero at
     * the start of each run.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        initView();
        getIntentData();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        cartBean = ((CartBean) intent.getSerializableExtra("cart"));
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        ((TextView) this.findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPurchaseCheckout);
        this.findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        totalPriceTv = (TextView) this.findViewById(R.id.textview_price);
        TextView buyTv = (TextView) this.findViewById(R.id.button_buy);
        buyTv.setOnClickListener(this);
        buyTv.setText(com.common.utils.R.string.sPay);
        cartCountTv = (TextView) this.findViewById(R.id.textview_count2);
        cartListView = (MaxHeightListView) this.findViewById(R.id.mListView);
        this.findViewById(R.id.layout_cart).setOnClickListener(this);
        this.findViewById(R.id.view_translucent).setOnClickListener(this);
        cartListLayout = findViewById(R.id.cart_list);
        this.findViewById(R.id.delete_all).setOnClickListener(this);
        this.findViewById(R.id.layout_price).setOnClickListener(this);
        this.findViewById(R.id.layout_billing_info).setOnClickListener(this);
    }

    /**
     * Also called again after each quantity change in the cart panel, so the list is cleared and
     * refilled instead of appended to. Each source item is wrapped in a new CheckOutBean, and a
     * new adapter replaces the old one each time.
     */
    private void initData() {
        if (mList == null) {
            mList = new ArrayList<CheckOutBean>();
        }
        mList.clear();
        if (cartBean == null) {
            for (int i = 0; i < CartUtils.cartBeanList.size(); i++) {
                CheckOutBean checkOutBean = new CheckOutBean();
                checkOutBean.setCartBean(CartUtils.cartBeanList.get(i));
                mList.add(checkOutBean);
            }
            // The total shown comes from CartUtils in both branches, not from the entries just
            // added to mList.
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
        } else {
            CheckOutBean checkOutBean = new CheckOutBean();
            checkOutBean.setCartBean(cartBean);
            mList.add(checkOutBean);
            Tools.setPrice(this, totalPriceTv, CartUtils.getCheckOutTotalPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
        }

        CheckOutAdapter mAdapter = new CheckOutAdapter(CheckOutActivity.this, mList);
        // The count label always shows the shared cart count, even when only the single direct-buy
        // item is listed.
        cartCountTv.setText("" + CartUtils.cartCount);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            case R.id.button_buy:
                Tools.showToast(com.common.utils.R.string.sBuyNotSupport);
                break;
            case R.id.layout_cart:
            case R.id.layout_price: {
                // The first tap builds the panel and shows it. Later taps toggle it between
                // VISIBLE and GONE.
                if (isFirst == true) {
                    createCartsView();
                    cartListLayout.setVisibility(View.VISIBLE);
                } else {
                    if (cartListLayout.getVisibility() == View.VISIBLE) {
                        cartListLayout.setVisibility(View.GONE);
                    } else {
                        cartListLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
            // Tapping the translucent backdrop only hides the panel; it never opens it.
            case R.id.view_translucent:
                if (cartListLayout.getVisibility() == View.VISIBLE) {
                    cartListLayout.setVisibility(View.GONE);
                }
                break;
            // Clears the shared cart state held by CartUtils directly, then leaves the screen,
            // since nothing is left to check out.
            case R.id.delete_all:
                CartUtils.cartCount = 0;
                CartUtils.cartPrice = 0.0f;
                CartUtils.cartBeanList.clear();
                finish();
                break;
            case R.id.layout_billing_info: {
                Intent intent = new Intent(this, CreditCardEditActivity.class);
                // Request code 111 comes back to onActivityResult, which only passes it on to the
                // superclass.
                startActivityForResult(intent, 111);
            }
            break;

            default:
                break;
        }

    }

    /**
     * Books one hotel entry in two requests: first it submits a record, and only if that returns
     * code "200" does it send the reservation, using the order id, amount, currency and type taken
     * from the first reply. Every path ends in exactly one callBack.result call.
     */
    private void checkExpediaRoomPayment(final CheckOutBean bean, final CheckOutResultCallBack callBack) {
        String roomGroup = bean.getRoomGroup();
        // The room group string is parsed into per-room occupancy, but only the first element is
        // used for every room below.
        List<HotelPeopleSetBean> mList = Tools.getPeoleListByRooms(roomGroup);
        final List<RoomInfo> roomInfoList = new ArrayList<RoomInfo>();
        // Builds one RoomInfo per booked room. Guest i supplies the names for room i, so the guest
        // list must hold at least getCount() entries.
        for (int i = 0; i < bean.getCount(); i++) {
            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setLastName(((GuestInfoBean) bean.getGuestList().get(i)).getLastName());
            roomInfo.setFirstName(((GuestInfoBean) bean.getGuestList().get(i)).getFirstName());
            roomInfo.setBedTypeId(bean.getBedTypeBean().getId());
            roomInfo.setChildAges(mList.get(0).getChildAge());
            roomInfo.setNumberOfAdults(mList.get(0).getAdultCount());
            roomInfo.setNumberOfChildren(mList.get(0).getChildCount());
            roomInfo.setSmokingPreference("S");
            roomInfoList.add(roomInfo);
        }
        // Check-in and check-out are divided by 1000 before being formatted as MM/dd/yyyy. The
        // rate mode is "MerchantStandard" when the guest pays now and "DirectAgency" otherwise.
        HttpServicesImp.getInstance().submitExpediaHotelRecord(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn() / 1000, "MM/dd/yyyy"),
                DateUtils.showDate(bean.getCheckOut() / 1000, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency", bean.getCount(),
                roomInfoList, bean.getRateCode(), bean.getRoomTypeCode(), System.currentTimeMillis(), SettingUtil.getInstance().getUserId(), new ReservationInfo(), new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (code.equals("200")) {
                                String orderInfo = jsonObject.optString("orderInfo");
                                Gson gson = new Gson();
                                // orderInfo is a JSON string inside the reply; its fields feed the
                                // reservation request that follows.
                                NewOrderBean newOrderBean = gson.fromJson(orderInfo.toString(),
                                        new TypeToken<NewOrderBean>() {
                                        }.getType());
                                HttpServicesImp.getInstance().reservExpediaHotelDirect(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn() / 1000, "MM/dd/yyyy"),
                                        DateUtils.showDate(bean.getCheckOut() / 1000, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency", bean.getCount(),
                                        roomInfoList, bean.getRateCode(), bean.getRoomTypeCode(), System.currentTimeMillis(), SettingUtil.getInstance().getUserId(), new ReservationInfo(), bean.getRateKey(), null,
                                        newOrderBean.getReceiptAmount() + "", newOrderBean.getCurrency(), newOrderBean.getId(), newOrderBean.getOrderType(), new HttpServicesImp.HttpRequestCallBack2() {
                                            @Override
                                            public void onSuccess(String result, boolean isSuccess) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    String code = jsonObject.optString("code");
                                                    if (code.equals("200")) {
                                                        // Success is reported with a null order, so
                                                        // checkResult counts the entry as booked but has no
                                                        // order data for it.
                                                        callBack.result(true, null);
                                                    } else {
                                                        callBack.result(false, null);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    callBack.result(false, null);
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                callBack.result(false, null);
                                            }
                                        });
                                // Returns so that the shared failure report below does not also
                                // run after the reservation request has been handed its own
                                // callback.
                                return;
                            } else if (code.equals("201")) {
                            } else {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached for code "201", any other code, or a parse error; each of these
                        // counts as a failed entry.
                        if (callBack != null) {
                            callBack.result(false, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (callBack != null) {
                            callBack.result(false, null);
                        }
                    }
                });
    }

    /**
     * Books one tour entry: it asks the server to price the chosen travellers, turns the returned
     * itinerary into booking items, and then books them. Only a "200" from the booking call
     * reports success.
     */
    private void bookCalculateprice(final CheckOutBean bean, final CheckOutResultCallBack callBack) {
        Map<Long, ViatorCartBean> bandMap = bean.getViatorCartBeanMap();
        List<Traveller> travellers = new ArrayList<Traveller>();
        final CalculateItem item = new CalculateItem();
        List<CalculateItem> calculateItemList = new ArrayList<CalculateItem>();
        // Builds one Traveller per person in each age band. For example, band 1 with count 2 and
        // band 2 with count 1 gives three travellers: 1, 1, 2.
        for (long bandId : bandMap.keySet()) {
            ViatorCartBean viatorCartBean = bandMap.get(bandId);
            for (int i = 0; i < viatorCartBean.getCount(); i++) {
                Traveller traveller = new Traveller();
                traveller.bandId = bandId;
                travellers.add(traveller);
            }
        }
        item.travellers = travellers;
        item.tourGradeCode = bean.getRoomTypeCode();
        item.productCode = bean.getProductCode();
        // The whole entry becomes a single CalculateItem, so the request list always has one
        // element.
        item.travelDate = DateUtils.getTimeStr(bean.getTravelDate(), "yyyy-MM-dd");
        calculateItemList.add(item);
        HttpServicesImp.getInstance().bookCalculateprice(calculateItemList, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    if (TextUtils.equals("200", code)) {
                        // The "response" field is a JSON string in its own right, so it is parsed
                        // again before data.itinerary is read. Missing keys throw and end in the
                        // catch below.
                        String response = jsonObject.getString("response");
                        JSONObject dataObject = new JSONObject(response);
                        JSONObject contentObject = dataObject.getJSONObject("data");
                        JSONObject allObject = contentObject.getJSONObject("itinerary");
                        Gson gson = new Gson();
                        ViatorCalculateBean viatorCalculateBean = gson.fromJson(allObject.toString(), ViatorCalculateBean.class);
                        if (viatorCalculateBean != null) {

                            List<ViatorItemBean> mList = new ArrayList<ViatorItemBean>();
                            for (int i = 0; i < viatorCalculateBean.getItemSummaries().size(); i++) {
                                ViatorCalculateItem viatorCalculateItem = viatorCalculateBean.getItemSummaries().get(i);
                                ViatorItemBean viatorItemBean = new ViatorItemBean();
                                viatorItemBean.setLanguageOptionCode(Tools.getHotelLocale());
                                viatorItemBean.setProductCode(viatorCalculateItem.getProductCode());
                                viatorItemBean.setSpecialReservation(false);
                                viatorItemBean.setLanguageOptionCode("en/SERVICE_GUIDE");
                                viatorItemBean.setTravelDate(viatorCalculateItem.getTravelDate());
                                // An empty tour grade code from the server is sent as "DEFAULT".
                                if (!TextUtils.isEmpty(viatorCalculateItem.getTourGradeCode())) {
                                    viatorItemBean.setTourGradeCode(viatorCalculateItem.getTourGradeCode());
                                } else {
                                    viatorItemBean.setTourGradeCode("DEFAULT");
                                }
                                List<ViatorTraveller> viatorTravellerList = new ArrayList<ViatorTraveller>();
                                for (int j = 0; j < viatorCalculateItem.getTravellerAgeBands().size(); j++) {
                                    TravellerAgeBandsBean it = viatorCalculateItem.getTravellerAgeBands().get(j);
                                    ViatorTraveller viatorTraveller = new ViatorTraveller();
                                    viatorTraveller.setBandId(it.getAgeBandId());
                                    // Only the first age band of each item summary is marked as
                                    // the lead traveller.
                                    if (j == 0) {
                                        viatorTraveller.setLeadTraveller(true);
                                    }
                                    viatorTraveller.setFirstname("Homer");
                                    viatorTraveller.setSurname("Simpson Test");
                                    viatorTravellerList.add(viatorTraveller);
                                }
                                viatorItemBean.setTravellers(viatorTravellerList);
                                mList.add(viatorItemBean);
                            }

                            // The booker and payment beans are passed newly constructed, with no
                            // values set here.
                            HttpServicesImp.getInstance().bookTourgrades(new ViatorBookerBean(), new ViatorPayDetailBean(), mList, new HttpServicesImp.HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String result, boolean isSuccess) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String code = jsonObject.optString("code");
                                        if (code.equals("200")) {
                                            callBack.result(true, null);
                                        } else {
                                            callBack.result(false, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callBack.result(false, null);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Debuglog.i("@@@!!!", msg);
                                    callBack.result(false, null);
                                }
                            });
                            // Returns so that the failure report at the end of the method does not
                            // run after the booking request has taken over reporting.
                            return;
                        } else {
                            Debuglog.i("dd", "dd");
                        }
                    } else {
                        // A non-"200" price reply fails at once. A null itinerary or any exception
                        // falls through to the shared failure report after the catch.
                        callBack.result(false, null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Debuglog.i("!!!", result);
                callBack.result(false, null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("!!!", msg);
                callBack.result(false, null);
            }
        });
    }

    /**
     * Starts a booking for every entry in parallel behind a loading dialog. Results arrive in any
     * order, and only the callback that brings count up to mList.size() calls checkResult. For
     * example, with three entries the third callback closes the dialog; if one of the three
     * failed, orderBeanList holds two and the failure toast is shown.
     */
    private void checkOut() {
        count = 0;
        orderBeanList.clear();
        DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), true);
        for (int i = 0; i < mList.size(); i++) {
            final CheckOutBean checkOutBean = mList.get(i);
            CheckOutResultCallBack checkOutResultCallBack = new CheckOutResultCallBack() {
                @Override
                public void result(boolean isSuccess, NewOrderBean newOrderBean) {
                    // Each entry's callback must fire exactly once; a missing call would leave the
                    // dialog open, and an extra one would push count past the size and skip
                    // checkResult.
                    count++;
                    if (isSuccess) {
                        orderBeanList.add(newOrderBean);
                    }
                    if (count == mList.size()) {
                        checkResult();
                    }
                }
            };
            // Type 1 marks a hotel room entry; every other type goes down the tour booking path.
            if (checkOutBean.getType() == 1) {//预定房间
                checkExpediaRoomPayment(checkOutBean, checkOutResultCallBack);
            } else {
                bookCalculateprice(checkOutBean, checkOutResultCallBack);
            }

        }
    }

    /**
     * All-or-nothing: the cart is cleared and the screen closes only when every entry reported
     * success, counted by list sizes. Otherwise a failure toast is shown and the cart is left as
     * it was.
     */
    synchronized private void checkResult() {
        DialogShowLogic.dimissDialog();
        if (mList.size() != orderBeanList.size()) {
            Tools.showToast(com.common.utils.R.string.sFailed);
        } else {
            CartUtils.clearCart();
            Tools.showToast(com.common.utils.R.string.sSuccessPayment);
            finish();
        }
    }

    /**
     * Builds the cart panel on the first open. Its adapter works directly on
     * CartUtils.cartBeanList, so edits here change the shared cart that initData reads.
     */
    private void createCartsView() {
        cartListView = (MaxHeightListView) this.findViewById(R.id.mListView);
        // Caps the panel at half the screen height; on a 1920-pixel-high screen that is 960
        // pixels.
        cartListView.setListViewHeight(Tools.getScreenHeight(this) * 1 / 2);
        isFirst = false;
        cartAdapter = new CartAdapter(this, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean cartBean, int count, boolean bAdd) {
                // An item whose quantity drops to zero is removed from the shared list before the
                // adapter refreshes.
                if (count == 0) {
                    CartUtils.cartBeanList.remove(cartBean);
                    cartAdapter.notifyDataSetChanged();
                }
                // Each change moves the shared count by exactly one, in the direction given by
                // bAdd.
                if (bAdd) {
                    CartUtils.cartCount++;
                } else {
                    CartUtils.cartCount--;
                }
                cartCountTv.setText("" + CartUtils.cartCount);
                // An empty cart closes the screen. Otherwise initData rebuilds the checkout list
                // and total from the updated cart.
                if (CartUtils.cartCount == 0) {
                    finish();
                } else {
                    initData();
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One booking request reports its outcome through this callback; checkOut relies on each
     * request calling it exactly once.
     */
    public interface CheckOutResultCallBack {
        void result(boolean isSuccess, NewOrderBean orderBean);
    }
}
