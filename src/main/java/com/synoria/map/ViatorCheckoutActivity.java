/*
 * Shows a checkout screen for a cart passed in the intent under "cart", builds a CheckOutBean from
 * it, and renders the title, image, age-band prices, totals, one name form per guest and one
 * clickable row per booking question. Name edits are written straight into the guest list, while
 * question answers, the pickup hotel and the language service come back through onActivityResult
 * and are held in questionMap, selectHotel and selectLangService. The card button runs
 * checkInformation, copies those values into the CheckOutBean and opens CreditCardPayActivity; an
 * OK result from it closes this screen. bookCalculateprice posts the travellers for a price
 * calculation and, on code "200", turns the returned item summaries into booking items sent to
 * bookTourgrades.
 */
package com.synoria.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.ViatorQuestionActivity;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.VaitorBookingQuestionAnswer;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initView as the click listener for the back button, card button, gift row, hotel
 * pickup row and language-service row, all handled in onClick.
 */
public class ViatorCheckoutActivity extends BaseActivity implements View.OnClickListener {

    public TextView nameTv;
    public TextView taxFeeValueTv;
    public TextView totalVauleTv;
    public View travelDateLayout,optionLayout,dateBirthLayout,additionalRequestLayout, hotelPickupLayout,langServiceLayout;
    public TextView optionTv,childTv,adultTv,travelDateTv;
    public TextView giftTv;
    public LinearLayout peopleInfoLayout,ageBandLayout;
    public ImageView poiImg;
    public View questionLayout;
    public View giftLayout;
    public TextView totalPriceBottomTv;
    /**
     * Read from the intent in getIntentData; initData calls getLangService on it without a null
     * check, so the intent must carry a "cart" extra.
     */
    private CartBean cartBean;
    private CheckOutBean checkOutBean;
    /**
     * Set once in fillView from the bean's booking total, and sent to the pay screen as the
     * "price" extra.
     */
    private float totalPrice;
    private EditText telEt,emailEt;
    /**
     * Taken from checkOutBean in initData; checkInformation requires a first and last name on each
     * entry, and bookCalculateprice reads names from it by index.
     */
    private List<GuestInfoBean> guestList;
    private ViatorBookerBean viatorBookerBean;
    private ViatorPayDetailBean viatorPayDetailBean;
    /**
     * Request code for ViatorQuestionActivity; onActivityResult matches it to store the returned
     * answer in questionMap.
     */
    private int questionCode =222;
    /**
     * Keyed by question id and filled in fillView; a second question with the same id replaces the
     * first entry, so only one answer slot per id is kept even though both rows are shown.
     */
    private Map<Integer,ViatorBookingQuestions> questionMap=new HashMap<>();
    private Map<String,String> langServices;
    /**
     * True only when the cart offers two or more language services; then the row is shown and
     * checkInformation requires a choice. With exactly one, initData preselects it; with null or
     * none, nothing is selected and no choice is required.
     */
    private boolean bSelectLangService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viator_checkout);
        // getIntentData must run before initData, which reads cartBean, and initView before
        // initData, because fillView writes into the views found there.
        getIntentData();
        initView();
        initData();

    }

    private void initView() {
        nameTv = (TextView)findViewById(R.id.textview_name);
        taxFeeValueTv = (TextView)findViewById(R.id.textview_tax_price);
        // The tax row is hidden in every case; only the total is shown.
        taxFeeValueTv.setVisibility(View.GONE);
        totalVauleTv = (TextView) findViewById(R.id.textview_total_price);
        travelDateLayout = findViewById(R.id.layout_travel_date);
        optionLayout = findViewById(R.id.layout_options);
        optionTv = (TextView)findViewById(R.id.textview_options);
        childTv = (TextView)findViewById(R.id.textview_child_price);
        adultTv = (TextView)findViewById(R.id.textview_adult_price);
        travelDateTv = (TextView)findViewById(R.id.textview_travel_date);
        dateBirthLayout = findViewById(R.id.layout_date_birth);
        additionalRequestLayout = findViewById(R.id.layout_additional_request);
        poiImg = (ImageView)findViewById(R.id.img);
        ageBandLayout = (LinearLayout) findViewById(R.id.layout_age_band);
        giftTv = (TextView)findViewById(R.id.textview_boobuz_gift);
        peopleInfoLayout = (LinearLayout)findViewById(R.id.layout_people_info);
        totalPriceBottomTv = (TextView)findViewById(R.id.textview_price);
        ((TextView)findViewById(R.id.top_bar_title)).setText(R.string.sPurchaseCheckout);
        findViewById(R.id.btnBack).setOnClickListener(this);
        // The card button starts validation and, if it passes, the payment screen.
        findViewById(R.id.textview_card).setOnClickListener(this);
        telEt = (EditText)findViewById(R.id.edittext_book_phone);
        emailEt = (EditText)findViewById(R.id.edittext_book_email);
        giftLayout = findViewById(R.id.layout_boobuz_gift);
        giftLayout.setOnClickListener(this);
        hotelPickupLayout = findViewById(R.id.layout_hotel_pick_up);
        questionLayout = findViewById(R.id.layout_booking_question);
        hotelPickupLayout.setOnClickListener(this);
        langServiceLayout = findViewById(R.id.layout_langService);
        langServiceLayout.setOnClickListener(this);
    }

    private void getIntentData() {
        // getSerializableExtra returns null when the extra is absent, which makes initData fail on
        // its first cart call.
        cartBean = (CartBean) getIntent().getSerializableExtra("cart");
    }

    private void initData() {
        checkOutBean = new CheckOutBean();
        checkOutBean.setCartBean(cartBean);
        guestList = checkOutBean.getGuestList();
        langServices = cartBean.getLangService();
        // With exactly one entry, the loop below copies its only value into selectLangService, so
        // the user never has to pick and the check in checkInformation is skipped.
        bSelectLangService = (langServices!=null&&langServices.size()>1);
        if(langServices!=null&&langServices.size()==1){
            for(String key : langServices.keySet()){
                selectLangService = langServices.get(key);
            }
        }
        fillView(checkOutBean);
    }

    public void fillView(final CheckOutBean bean){
        // The language row is only useful when there is a real choice, matching
        // bSelectLangService.
        if(bSelectLangService){
            langServiceLayout.setVisibility(View.VISIBLE);
        }else{
            langServiceLayout.setVisibility(View.GONE);
        }
        if(bean.isHotelPickup()){
            hotelPickupLayout.setVisibility(View.VISIBLE);
        }else{
            hotelPickupLayout.setVisibility(View.GONE);
        }
        // A picture id of 0 skips the image lookup; a null bitmap leaves the layout's default
        // image in place.
        if(bean.getPictureId()!=0){
            // Density is truncated to an int, so a 2.75 density is passed as 2.
            Bitmap bitmap = Tools.getZipPicByZipPath(bean.getPictureId(), bean.getPath(), (int) getResources().getDisplayMetrics().density);
            if(bitmap != null ){
                poiImg.setImageBitmap(bitmap);
            }
        }
        // This local list shadows the field and is final so the text watchers below can capture
        // it.
        final List<GuestInfoBean> guestList = bean.getGuestList();
        for(int i=0;i<guestList.size();i++){
            // Each row captures its own index p, so typing in row 2 only updates guest 2.
            final int p = i;
            GuestInfoBean guestInfoBean = guestList.get(i);
            View infoItemView = LayoutInflater.from(this).inflate(R.layout.item_people_info,null);
            EditText editText1 = (EditText) infoItemView.findViewById(R.id.edittext1);
            editText1.setHint(R.string.sFirstName);
            // The name is stored on every change, so the guest list always matches the field
            // without a separate save step before checkout.
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    guestList.get(p).setFirstName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            EditText editText2 = (EditText) infoItemView.findViewById(R.id.edittext2);
            editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    guestList.get(p).setLastName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            editText2.setHint(R.string.sLastName);
            // setText runs after the watchers are attached, so prefilled names go through
            // onTextChanged and are written back into the same guest.
            if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                editText1.setText(guestInfoBean.getFirstName());
            }
            if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
                editText2.setText(guestInfoBean.getLastName());
            }
            TextView titleTv = (TextView) infoItemView.findViewById(R.id.textview_title);
            titleTv.setText(guestInfoBean.getDescriptionName());
            infoItemView.findViewById(R.id.viewId).setVisibility(View.GONE);
            // Rows are appended without clearing the container, so calling fillView a second time
            // would show every guest twice.
            peopleInfoLayout.addView(infoItemView);
        }
        nameTv.setText(bean.getTitle());
        travelDateTv.setText(DateUtils.getTimeStr(bean.getTravelDate(), DateUtils.TIME_FORMAT_TWO));
        if(TextUtils.isEmpty(bean.getOption())){
            optionTv.setText(R.string.sDefault);
        }else{
            optionTv.setText(bean.getOption());
        }
        if(bean.getViatorCartBeanMap() != null){
            // One summary row per age band, in the map's key order.
            for(long bandId:bean.getViatorCartBeanMap().keySet()){
                ViatorCartBean viatorCartBean = bean.getViatorCartBeanMap().get(bandId);
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_checkout_age_band,null);
                TextView titleTv = (TextView) itemView.findViewById(R.id.textview_title);
                TextView contentTv = (TextView) itemView.findViewById(R.id.textview_content);
                titleTv.setText(viatorCartBean.getBandName()+": ");
                String fprice = UnitConvert.getPriceWithUnit(viatorCartBean.getPrice(),bean.getUnit());
                // Shows the unit price times the count, e.g. a band with price 25 and count 2
                // reads as the formatted 25 followed by " * 2"; the row total is not computed
                // here.
                contentTv.setText(fprice+" * "+viatorCartBean.getCount());
                ageBandLayout.addView(itemView);
            }
        }
        // The total comes from the bean rather than from summing the band rows above.
        totalPrice = bean.getViatorBookingTotalPrice();
        // The gift line shows totalPrice passed through Tools.operFloat with the constant shown
        // and mode 3, formatted with the same unit as the total.
        String showPriceWithUnit = UnitConvert.getPriceWithUnit(Tools.operFloat(totalPrice,0.100000024f,3),bean.getUnit());
        giftTv.setText(String.format(getString(R.string.sBoobuzGift),showPriceWithUnit));
        totalVauleTv.setText(UnitConvert.getPriceWithUnit(totalPrice,bean.getUnit()));
        totalPriceBottomTv.setText(UnitConvert.getPriceWithUnit(totalPrice,bean.getUnit()));
        final List<ViatorBookingQuestions> questionsList = bean.getQuestionses();
        // With no questions, no rows are added and questionMap stays empty, so checkInformation
        // has no answers to require.
        if(questionsList != null&&questionsList.size() != 0){
            for(int i =0;i<questionsList.size();i++){
                final ViatorBookingQuestions questions =  questionsList.get(i);
                questionMap.put(questions.getQuestionId(),questions);
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_booking_question,null);
                // Tapping a question row opens the question screen with that question; the answer
                // comes back under questionCode.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ViatorCheckoutActivity.this, ViatorQuestionActivity.class);
                        intent.putExtra("question",questions);
                        startActivityForResult(intent, questionCode);
                    }
                });
                TextView tipTv = (TextView) itemView.findViewById(R.id.textview_tip);
                tipTv.setText(questions.getTitle());
                ((LinearLayout)questionLayout).addView(itemView);

            }

        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                finish();
                break;
            case R.id.layout_boobuz_gift:
                Tools.jump2BoobuzGiftInstruction(this,false);
                break;
            case R.id.textview_card:
                // Nothing is launched unless every required field passes checkInformation.
                if(checkInformation()){
                    Intent intent = new Intent(this, CreditCardPayActivity.class);
                    intent.putExtra("hotelId",checkOutBean.getHotelId());
                    intent.putExtra("supplierType",checkOutBean.getSupplierType());
                    intent.putExtra("price",totalPrice);
                    intent.putExtra("unit",checkOutBean.getUnit());
                    // The answers, email, phone, hotel and language are only written into
                    // checkOutBean here, so the pay screen sees them as they are at this click.
                    checkOutBean.setQuestionMap(questionMap);
                    checkOutBean.setEmail(emailEt.getText().toString());
                    checkOutBean.setPhone(telEt.getText().toString());
                    checkOutBean.setSelectHotel(selectHotel);
                    checkOutBean.setSelectLangService(selectLangService);
                    intent.putExtra("checkout", checkOutBean);
                    // Request 111: an OK result from the pay screen closes this one in
                    // onActivityResult.
                    startActivityForResult(intent, 111);
                }

                break;
            case R.id.layout_free_cancel:
            case R.id.layout_free_cancellation:{
                // The cancellation policy text is shown read-only in a web view.
                Intent intent = new Intent(this, TbWebViewActivity.class);
                intent.putExtra("title",getString(R.string.sCancelPolicy));
                intent.putExtra("isOnlyDisplay", true);
                intent.putExtra("text", checkOutBean.getCancellationPolicyStr());
                startActivity(intent);
                break;
            }
            case R.id.layout_hotel_pick_up:
                Intent mIntent = new Intent(this, PickupHotelListActivity.class);
                // The product code lets the pickup screen list its hotels; the chosen hotel
                // returns under request 333.
                mIntent.putExtra("productCode",checkOutBean.getProductCode());
                startActivityForResult(mIntent,333);
                break;
            case R.id.layout_langService:
                Intent langIntent = new Intent(this, ViatorLangServiceSelectActivity.class);
                // The cast fails at runtime if the cart's map class is not Serializable.
                langIntent.putExtra("map", (Serializable) langServices);
                startActivityForResult(langIntent,444);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading dialog and marks isBooking until the booking callback clears it; success
     * closes the screen, failure only shows a toast.
     */
    private void checkOut(){
        DialogShowLogic.showDialog(this,getString(R.string.sLoading),true);
        isBooking = true;
        bookCalculateprice(checkOutBean, new CheckOutActivity.CheckOutResultCallBack() {
            @Override
            public void result(boolean isSuccess, NewOrderBean bean) {
                isBooking = false;
                DialogShowLogic.dimissDialog();
                if(isSuccess){
                    Tools.showToast(R.string.sSuccessPayment);
                    finish();
                }else{
                    Tools.showToast(R.string.sFailed);
                }
            }
        });

    }

    /**
     * Runs two requests in sequence: a price calculation for the cart's travellers, then a
     * tour-grade booking built from the calculated item summaries. callBack gets exactly one
     * result on each path, with a null order bean in every case.
     */
    private  void bookCalculateprice(final CheckOutBean bean,final CheckOutActivity.CheckOutResultCallBack callBack){

        Map<Long,ViatorCartBean> bandMap = bean.getViatorCartBeanMap();
        List<Traveller> travellers = new ArrayList<>();
        CalculateItem item = new CalculateItem();
        List<CalculateItem> calculateItemList =new ArrayList<>();
        // Expands each band's count into that many travellers, e.g. band 1 with count 2 and band 2
        // with count 1 gives travellers with band ids 1, 1, 2, in the map's key order.
        for(Long l:bandMap.keySet()){
            long bandId = l;
            ViatorCartBean viatorCartBean = bandMap.get(bandId);
            for(int i =0;i<viatorCartBean.getCount();i++){
                Traveller traveller = new Traveller();
                traveller.bandId = bandId;
                travellers.add(traveller);
            }
        }
        item.travellers = travellers;
        // The tour grade is taken from the bean's room type code.
        item.tourGradeCode = bean.getRoomTypeCode();
        item.productCode = bean.getProductCode();
        // The travel date is sent as a plain year-month-day string.
        item.travelDate = DateUtils.getTimeStr(bean.getTravelDate(), "yyyy-MM-dd");
        calculateItemList.add(item);
        HttpServicesImp.getInstance().bookCalculateprice(calculateItemList, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    // optString gives "" when "code" is missing, so a missing code fails here as
                    // well as any value other than "200".
                    if(!TextUtils.equals("200",code)){
                        callBack.result(false, null);
                        return;
                    }
                    // "response" holds JSON as a string, so it is parsed a second time before
                    // reading data.itinerary; any missing key throws and ends in the failure
                    // report below.
                    String response  = jsonObject.getString("response");
                    JSONObject response2 = new JSONObject(response);
                    JSONObject data = response2.getJSONObject("data");
                    JSONObject itinerary = data.getJSONObject("itinerary");
                    Gson gson= new Gson();
                    ViatorCalculateBean calculateBean = gson.fromJson(itinerary.toString(), ViatorCalculateBean.class);
                    if(calculateBean != null){
                        List<ViatorItemBean> mList = new ArrayList<>();
                        // One booking item is built for each item summary the calculation
                        // returned.
                        for(int i=0;i<calculateBean.getItemSummaries().size();i++){
                            ViatorCalculateItem calculateItem = calculateBean.getItemSummaries().get(i);
                            ViatorItemBean bookItem = new ViatorItemBean();
                            bookItem.setLanguageOptionCode(Tools.getHotelLocale());
                            bookItem.setProductCode(calculateItem.getProductCode());
                            bookItem.setSpecialReservation(false);
                            bookItem.setTravelDate(calculateItem.getTravelDate());
                            // An empty tour grade from the calculation is sent as "DEFAULT".
                            if(!TextUtils.isEmpty(calculateItem.getTourGradeCode())){
                                bookItem.setTourGradeCode(calculateItem.getTourGradeCode());
                            }else{
                                bookItem.setTourGradeCode("DEFAULT");
                            }
                            List<ViatorTraveller> viatorTravellers = new ArrayList<>();
                            // Age-band entry j is paired with guest j by position, and entry 0 is
                            // the lead traveller; an index past the guest list throws inside this
                            // try and ends as a failure.
                            for(int j=0;j<calculateItem.getTravellerAgeBands().size();j++){
                                TravellerAgeBandsBean traveller = calculateItem.getTravellerAgeBands().get(j);
                                ViatorTraveller viatorTraveller = new ViatorTraveller();
                                viatorTraveller.setBandId(traveller.getAgeBandId());
                                if(j==0){
                                    viatorTraveller.setLeadTraveller(true);
                                }
                                viatorTraveller.setFirstname(guestList.get(j).getFirstName());
                                viatorTraveller.setSurname(guestList.get(j).getLastName());
                                viatorTravellers.add(viatorTraveller);
                            }
                            bookItem.setTravellers(viatorTravellers);
                            // Every booking item gets answers to every stored question, taken from
                            // the answers set in onActivityResult.
                            if(questionMap.size() != 0){
                                List<VaitorBookingQuestionAnswer> answers = new ArrayList<>();
                                for(int id:questionMap.keySet()){
                                    ViatorBookingQuestions questions = questionMap.get(id);
                                    VaitorBookingQuestionAnswer answer = new VaitorBookingQuestionAnswer();
                                    answer.setAnswer(questions.getAnswer());
                                    answer.setQuestionId(questions.getQuestionId());
                                    answers.add(answer);
                                }
                                bookItem.setBookingQuestionAnswers(answers);
                            }
                            if(bean.isHotelPickup()){
                            }
                            mList.add(bookItem);
                        }
                        // The final result comes from this second request, so the outer callback
                        // must not report again once it is sent.
                        HttpServicesImp.getInstance().bookTourgrades(viatorBookerBean, viatorPayDetailBean, mList, new HttpServicesImp.HttpRequestCallBack() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    // Only the string code "200" counts as a booked order; other
                                    // codes and parse errors fall through to the failure report.
                                    if(code.equals("200")){
                                        callBack.result(true, null);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callBack.result(false, null);
                            }

                            @Override
                            public void onFailure(HttpException exception, String result) {
                                Debuglog.i("@@@!!!", result);
                                callBack.result(false, null);
                            }
                        });
                        // Returns so the failure report at the end of the outer handler is skipped
                        // when the booking request has been sent.
                        return;
                    }else{
                        Debuglog.i("dd","dd");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached when the calculation body could not be read or mapped, or its bean came
                // back null.
                Debuglog.i("!!!", result);
                callBack.result(false, null);
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                callBack.result(false, null);
            }
        });

    }



    /**
     * Checks in a fixed order: each guest's first and last name, phone, pickup hotel if required,
     * language if there is a choice, email, then each question's answer; the first failure shows
     * its own toast and returns false.
     */
    private boolean checkInformation(){
        for(int i =0;i<guestList.size();i++){
            GuestInfoBean guestInfoBean = guestList.get(i);
            if(TextUtils.isEmpty(guestInfoBean.getFirstName())){
                Tools.showToast(R.string.sAlertContentNotNull);
                return false;
            }
            if(TextUtils.isEmpty(guestInfoBean.getLastName())){
                Tools.showToast(R.string.sAlertContentNotNull);
                return false;
            }
        }
        // The phone only has to be non-empty; its format is not checked.
        if(TextUtils.isEmpty(telEt.getText())){
            Tools.showToast(R.string.sInvalidPhoneNumber);
            return false;
        }
        if(checkOutBean.isHotelPickup() && TextUtils.isEmpty(selectHotel)){
            Tools.showToast(String.format(getString(R.string.sPleaseEnter),getString(R.string.sHotelPickUp)));
            return false;
        }
        if(bSelectLangService&&TextUtils.isEmpty(selectLangService)){
            Tools.showToast(String.format(getString(R.string.sPleaseEnter),getString(R.string.sViatorLanguageService)));
            return false;
        }
        // The email must be non-empty and accepted by Tools.isEmail.
        if(TextUtils.isEmpty(emailEt.getText())||!Tools.isEmail(emailEt.getText().toString())){
            Tools.showToast(R.string.sAlertInputCorrectEmail);
            return false;
        }
        // Questions are checked in the map's key order, so which missing answer is reported first
        // follows that order.
        for(int id : questionMap.keySet()){
            ViatorBookingQuestions questions = questionMap.get(id);
            if(TextUtils.isEmpty(questions.getAnswer())){
                Tools.showToast(String.format(getString(R.string.sPleaseEnter),questions.getTitle()));
                return false;
            }
        }

        return true;
    }

    private String selectHotel;
    private String selectLangService;
    private boolean isBooking = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result from the pay screen keeps this screen open.
        if (requestCode == 111&&resultCode==-1){
            finish();
        }else if(requestCode == questionCode&&resultCode == -1){
            if(data!= null){
                // The returned id falls back to 0 when the extra is missing.
                int questionId = data.getIntExtra("questionId",0);
                String answer = data.getStringExtra("questionStr");
                // The answer is stored on the same question object that checkInformation and
                // bookCalculateprice later read.
                questionMap.get(questionId).setAnswer(answer);
            }
        }else{
            // Hotel (333) and language (444) results are only stored when the screen returned OK
            // with data; cancelling keeps the earlier choice.
            if(requestCode == 333&&resultCode==-1){
                if(data != null){
                    selectHotel = data.getStringExtra("hotel");
                }
            }
            if(requestCode==444&&resultCode==-1){
                if(data != null){
                    selectLangService = data.getStringExtra("selectLangService");
                }
            }
        }
    }
}
