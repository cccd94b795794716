/*
 * Shows a checkout screen for a hotel room booking and collects guest names, bed choices, phone
 * and email before handing off to card payment. onCreate reads a serialized cart from the
 * launching intent, binds the views, wraps the cart in a CheckOutBean and calls fillView, which
 * fills the room, surcharge, guest and price sections from that bean. Each guest entry row writes
 * into a guest object taken from the bean through text watchers and a bed listener, so the user's
 * input lands there as they type. Tapping the card button validates that input, copies phone and
 * email into the bean and starts CreditCardPayActivity for a result. An OK result closes this
 * screen as well.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.Surcharge;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BedChooseView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ExpediaCheckOutActivity extends BaseActivity implements OnClickListener{
	private TextView			nameTv, addressTv, totalVauleTv, checkInTv, averagePriceTv, roomTv, nightCountTv, nightPriceTv, bedTypeTv, roomTypeTv, roomGroupTv
							, checkOutTv, giftTv,roomAreaTv;
	private TextView payLaterTv;
	private TextView totalPriceBottomTv;
	private View  adultLayout, childLayout, checkInLayout, checkOutLayout, averageLayout, roomLayout, nightLayout, hotelPickUpLayout, dateBirthLayout, additionalRequestLayout, addressLayout
				, freeCancelLayout, instructionLayout, giftLayout ,freeCancelClickLayout;
	private View noteLayout;
	private View payLaterLayout;
	/**
	 * Read once in getIntentData and used only to build checkOutBean in initData.
	 */
	private CartBean cartBean;
	/**
	 * Feeds every section of the screen and is the object handed to the payment screen, so input
	 * stored on it travels with the booking.
	 */
	private CheckOutBean checkOutBean;
	private BitmapUtils bitmapUtils;
	private ImageView poiImg;
	private LinearLayout peopleInfoLayout, surChargeLayout;
	/**
	 * Guest objects from checkOutBean; the watchers in fillView write names and beds into these
	 * elements and checkInformation reads them back.
	 */
	List<GuestInfoBean> guestList;
	/**
	 * Assigned only in the pay-now branch of fillView; in pay-later mode it stays 0, and onClick
	 * sends 0 explicitly in that case.
	 */
	private float totalPrice;
	private EditText telEt, emailEt;
	/**
	 * Set while a booking request is in flight so that repeated calls to checkOut start no second
	 * request; cleared in the callback.
	 */
	private boolean isBooking = false;
	private ReservationInfo reservationInfo;
	private AddressInfoBean addressInfoBean;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // The order matters: initData needs cartBean from getIntentData, and fillView inside
        // initData writes into the views that initView looks up.
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_expedia_checkout);
        getIntentData();
        initView();
        initData();
    }  
    
    private void getIntentData(){
    	// Null when the launching intent carries no "cart" extra.
    	cartBean = (CartBean)getIntent().getSerializableExtra("cart");	
    }
    
    private void initView(){
    	nameTv = (TextView)findViewById(R.id.textview_name);
    	addressTv = (TextView)findViewById(R.id.textview_address);
    	totalVauleTv = (TextView)findViewById(R.id.textview_total_price);
    	adultLayout = findViewById(R.id.layout_adult_price);
    	childLayout = findViewById(R.id.layout_child_price);
    	checkInLayout = findViewById(R.id.layout_checkIn);
    	checkOutLayout = findViewById(R.id.layout_checkOut);
    	averageLayout = findViewById(R.id.layout_average_price);
    	roomLayout = findViewById(R.id.layout_rooms);
    	nightLayout = findViewById(R.id.layout_nights);
    	checkInTv = (TextView)findViewById(R.id.textview_checkIn);
    	checkOutTv = (TextView)findViewById(R.id.textview_checkOut);
    	averagePriceTv = (TextView)findViewById(R.id.textview_average_price);
    	roomTv = (TextView)findViewById(R.id.textview_rooms);
    	roomAreaTv = (TextView)findViewById(R.id.textview_roomarea);
    	nightCountTv = (TextView)findViewById(R.id.textview_night_title);
    	nightPriceTv = (TextView)findViewById(R.id.textview_night_price);
    	hotelPickUpLayout = findViewById(R.id.layout_hotel_pick_up);
    	dateBirthLayout = findViewById(R.id.layout_date_birth);
    	additionalRequestLayout = findViewById(R.id.layout_additional_request);
    	poiImg = (ImageView)findViewById(R.id.img);
    	addressLayout = findViewById(R.id.layout_address);
    	TextView checkInDesTv = (TextView)findViewById(R.id.checkin);
    	// The check-in and check-out labels are built from shared strings with ": " appended,
    	// instead of being fixed in the layout.
    	checkInDesTv.setText(getString(com.common.utils.R.string.sHotelCheckIn) + ": ");
    	TextView checkOutDesTv = (TextView)findViewById(R.id.checkout);
    	checkOutDesTv.setText(getString(com.common.utils.R.string.sHotelCheckOut) + ": ");
    	giftTv = (TextView)findViewById(R.id.textview_boobuz_gift);
    	peopleInfoLayout = (LinearLayout)findViewById(R.id.layout_people_info);
    	roomGroupTv = (TextView)findViewById(R.id.textview_roomgroup);
    	roomTypeTv = (TextView)findViewById(R.id.textview_room_name);
    	bedTypeTv = (TextView)findViewById(R.id.textview_bed_name);
    	freeCancelLayout = findViewById(R.id.layout_free_cancel);
    	// Registered here for every booking; fillView hides this layout when the booking has no
    	// free cancellation, so it can only be tapped when free cancellation applies.
    	freeCancelLayout.setOnClickListener(this);
    	surChargeLayout = (LinearLayout)findViewById(R.id.layout_surcharge);
    	payLaterTv = (TextView)findViewById(R.id.textview_pay_later);
    	instructionLayout = findViewById(R.id.layout_checkin_instructions);
		freeCancelClickLayout = findViewById(R.id.layout_free_cancellation);
		noteLayout = findViewById(R.id.layout_room_note);
		payLaterLayout = findViewById(R.id.layout_pay_later);
		totalPriceBottomTv = (TextView)findViewById(R.id.textview_price);
		TextView titleTv = (TextView)findViewById(com.common.utils.R.id.top_bar_title);
		titleTv.setText(com.common.utils.R.string.sPurchaseCheckout);
    	// Back, card button and gift layout all go through the shared onClick switch.
    	findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
    	findViewById(R.id.textview_card).setOnClickListener(this);
    	telEt = (EditText)findViewById(R.id.edittext_book_phone);
    	emailEt = (EditText)findViewById(R.id.edittext_book_email);
    	giftLayout = findViewById(R.id.layout_boobuz_gift);
    	giftLayout.setOnClickListener(this);
    }
    
    private void initData(){
    	checkOutBean = new CheckOutBean();
    	checkOutBean.setCartBean(cartBean);
    	// Must run before fillView, which uses bitmapUtils to load the room image.
    	bitmapUtils = Utils.configBitmapUtil(this, bitmapUtils, true, Tools.getPhotoPath(ExpediaCheckOutActivity.this));
    	guestList = checkOutBean.getGuestList();
    	fillView(checkOutBean);
    }
    
    public void fillView(final CheckOutBean bean){
    	// Without a room URL the bundled default room drawable is shown instead.
    	if(bean.getRoomUrl() != null) {
			bitmapUtils.display(poiImg, bean.getRoomUrl());
		}else {
			poiImg.setImageResource(com.common.utils.R.drawable.defaultroom);
		}
    	
    	String roomGroup;
    	// When the bean has no room group, the string "2" is passed to Tools.getPeoleListByRooms
    	// as it stands.
    	if(bean.getRoomGroup() == null){
    		roomGroup = "2";
    	}else{
    		roomGroup = bean.getRoomGroup();
    	}
    	List<HotelPeopleSetBean> hotelPeopleSetBeanList = Tools.getPeoleListByRooms(roomGroup);
    	if(hotelPeopleSetBeanList == null || hotelPeopleSetBeanList.size() == 0){
    		roomGroupTv.setVisibility(View.GONE);
    	}else{
    		// Only the first room's people set is summarized, even if the list holds several.
    		HotelPeopleSetBean hotelPeopleSetBean = hotelPeopleSetBeanList.get(0);
    		// For example, 2 adults and 1 child give the plural-adults string for 2, then ", ",
    		// the one-child string and the child age in parentheses.
    		StringBuffer sb = new StringBuffer();
    		int adultCount = hotelPeopleSetBean.getAdultCount();
    		if(adultCount == 1){
    			sb.append(getString(com.common.utils.R.string.s1Adult));
    		}else{
    			sb.append(String.format(getString(com.common.utils.R.string.sSeveralAdults), adultCount));
    		}
    		int childCount = hotelPeopleSetBean.getChildCount();
    		if(childCount != 0){
    			sb.append(", ");
    			if(childCount == 1){
    				sb.append(getString(com.common.utils.R.string.s1Child));
    			}else{
    				sb.append(String.format(getString(com.common.utils.R.string.sSeveralChildren), childCount));
    			}
    			sb.append("(" + hotelPeopleSetBean.getChildAge() + ")");
    		}
    		roomGroupTv.setText(sb.toString());
    		roomGroupTv.setVisibility(View.VISIBLE);
    	}
    	
    	List<BedTypeBean> bedTypeBeanList = bean.getBedTypeBeanList();
    	if(bedTypeBeanList == null || bedTypeBeanList.size() == 0){
    		bedTypeTv.setVisibility(View.GONE);
    	}else{
    		bedTypeTv.setVisibility(View.VISIBLE);
    		StringBuffer sb = new StringBuffer();
    		// Descriptions are joined with the localized "or"; three types A, B, C give "A or B or
    		// C", and no separator follows the last one.
    		for(int i = 0; i < bedTypeBeanList.size(); i++){
    			BedTypeBean bedTypeBean = bedTypeBeanList.get(i);
    			sb.append(bedTypeBean.getDescription());
    			if(i != bedTypeBeanList.size() - 1){
    				sb.append(" " + getString(com.common.utils.R.string.sOr) + " ");
    			}
    		}
    		bedTypeTv.setText(sb.toString());
    		// The room note is shown only when there is a real choice, that is, two or more bed
    		// types.
    		if(bedTypeBeanList.size() != 1){
    			noteLayout.setVisibility(View.VISIBLE);
    		}else{
    			noteLayout.setVisibility(View.GONE);
    			
    		}
    	}
    	
    	List<Surcharge> surchageList = bean.getSurchargeList();
    	if(surchageList == null || surchageList.size() == 0){
    		surChargeLayout.setVisibility(View.GONE);
    	}else{
    		surChargeLayout.setVisibility(View.VISIBLE);
    		// Each surcharge gets its own inflated row that is appended to surChargeLayout;
    		// nothing is removed first, so each call of fillView adds another set of rows.
    		for(int i = 0; i < surchageList.size(); i++){
    			Surcharge surcharge = surchageList.get(i);
    			View view = (View)LayoutInflater.from(this).inflate(R.layout.item_surcharge, null);
    			TextView titleTv = (TextView)view.findViewById(R.id.textview_title);
    			LayoutParams layoutParams = (LayoutParams) titleTv.getLayoutParams();
    			// The title's left margin from the item layout is zeroed, and the content is
    			// left-aligned, so rows line up here.
    			layoutParams.leftMargin = 0;
    			titleTv.setLayoutParams(layoutParams);
    			
    			TextView contentTv = (TextView)view.findViewById(R.id.textview_content);
    			contentTv.setGravity(Gravity.LEFT);
    			String str = "";
    			// A type outside these cases leaves the title empty, but the row and its amount
    			// are still shown.
    			switch (surcharge.getType()) {
				case "TaxAndServiceFee":
					str = getString(com.common.utils.R.string.sTaxRecoveryChargeAndServiceFee);
					break;
					
				case "ExtraPersonFee":
					str = getString(com.common.utils.R.string.sExtraPersonFee);
					break;
					
				case "Tax":
					str = getString(com.common.utils.R.string.sTax);
					break;
					
				case "ServiceFee":
					str = getString(com.common.utils.R.string.sServiceFee);
					break;
					
				case "SalesTax":
					str = getString(com.common.utils.R.string.sSalesTax);
					break;
					
				case "HotelOccupancyTax":
					str = getString(com.common.utils.R.string.sHotelOccupancyTax);
					break;
				
				case "PropertyFee":
					str = getString(com.common.utils.R.string.sPropertyFee);
					break;
	
				default:
					break;
				}
    			titleTv.setText(str);
    			Tools.setPrice(ExpediaCheckOutActivity.this, contentTv, surcharge.getAmount(), checkOutBean.getUnit(), false, true,true);
    			surChargeLayout.addView(view);
    		}
    	}
    	
    	if(!TextUtils.isEmpty(bean.getRoomName())){
    		roomTypeTv.setText(bean.getRoomName());
    		roomTypeTv.setVisibility(View.VISIBLE);
    	}else{
    		roomTypeTv.setVisibility(View.GONE);
    	}
    	
    	// Free cancellation shows the banner; the clickable policy link stays visible only when
    	// there is policy text to open.
    	if(bean.isbFreeCancel()){
    		freeCancelLayout.setVisibility(View.VISIBLE);
    		freeCancelClickLayout.setVisibility(View.VISIBLE);
    		if(!TextUtils.isEmpty(bean.getCancellationPolicyStr())){
    			freeCancelClickLayout.setOnClickListener(this);
    			freeCancelClickLayout.setVisibility(View.VISIBLE);
    		}else{
    			freeCancelClickLayout.setVisibility(View.GONE);
    		}
    	}else{
    		freeCancelLayout.setVisibility(View.GONE);
    		freeCancelClickLayout.setVisibility(View.GONE);
    	}
    	
    	// The listener captures the final bean and opens the instruction text in a display-only
    	// web view.
    	if(!TextUtils.isEmpty(bean.getCheckInInstructionStr())){
    		instructionLayout.setVisibility(View.VISIBLE);
    		instructionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExpediaCheckOutActivity.this, TbWebViewActivity.class);
					intent.putExtra("title", getString(com.common.utils.R.string.sCheckInInstruction));
					intent.putExtra("text", bean.getCheckInInstructionStr());
					intent.putExtra("isOnlyDisplay", true);
					startActivity(intent);
				}
			});
    	}else{
    		instructionLayout.setVisibility(View.GONE);
    	}
    	
    	// Loops over the bean's adult count and indexes guestList by it, so guestList must hold at
    	// least getAdultCount() entries or get(i) throws.
    	for(int i = 0; i < bean.getAdultCount(); i++){
    		final GuestInfoBean guestInfoBean = guestList.get(i);
    		View view = (View)LayoutInflater.from(this).inflate(R.layout.item_people_info, null);
    		final EditText et1 = (EditText)view.findViewById(R.id.edittext1);
    		et1.setHint(com.common.utils.R.string.sFirstName);
    		// Every keystroke stores the full current text as the guest's first name, so the guest
    		// object always matches the field.
    		et1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					guestInfoBean.setFirstName(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
    		
    		final EditText et2 = (EditText)view.findViewById(R.id.edittext2);
    		et2.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					guestInfoBean.setLastName(s.toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
    		et2.setHint(com.common.utils.R.string.sLastName);
    		// Names already stored on the guest are put back into the fields; the watchers are
    		// attached first, so this setText also writes the same value back.
    		if(!TextUtils.isEmpty(guestInfoBean.getFirstName())){
    			et1.setText(guestInfoBean.getFirstName());
    		}
    		
    		if(!TextUtils.isEmpty(guestInfoBean.getLastName())){
    			et2.setText(guestInfoBean.getLastName());
    		}
    		
    		boolean showBedChooseView = false;
    		// With more than one bed type, a chooser is shown with the guest's bed, or else the first
    		// id, preselected, and the guest's bed follows the selection. With exactly one type, it is assigned
    		// directly. With none, the guest's bed is left as it was.
    		if((bedTypeBeanList != null && bedTypeBeanList.size() > 1)){
    			showBedChooseView = true;
    			BedChooseView bedChooseView = (BedChooseView)view.findViewById(R.id.bedchooseview);
    			bedChooseView.setVisibility(View.VISIBLE);
    			if(guestInfoBean.getBedTypeBean() == null){
    				guestInfoBean.setBedTypeBean(bedTypeBeanList.get(0));
    			}
    			// Safe to dereference here because the block above fills in the first bed type
    			// whenever the guest had none.
    			bedChooseView.setBedList(bedTypeBeanList, guestInfoBean.getBedTypeBean().getId());
    			
    			bedChooseView.setOnBedSelectListener(new BedChooseView.onBedSelectListener() {
					
					@Override
					public void bedSelected(BedTypeBean bedTypeBean) {
						guestInfoBean.setBedTypeBean(bedTypeBean);
					}
				});
    		}else{
    			if(bedTypeBeanList != null && bedTypeBeanList.size() == 1){
    				// A single bed type is set on each guest without showing a chooser, so every
    				// guest ends up with that bed.
    				guestList.get(i).setBedTypeBean(bedTypeBeanList.get(0));
    			}
    		}
    		
    		TextView titleTv = (TextView)view.findViewById(R.id.textview_title);
    		titleTv.setText(String.format(getString(com.common.utils.R.string.sGuestInfoForRoom), i + 1));
    		
    		// The dashed divider is hidden only on the last guest row, and only when that row
    		// shows no bed chooser.
    		if(i == (bean.getGuestList().size() - 1) && !showBedChooseView){
    			View dashView =view.findViewById(com.common.utils.R.id.viewId);
    			dashView.setVisibility(View.GONE);
    		}
    		peopleInfoLayout.addView(view);
    	}
    	nameTv.setText(bean.getTitle());
    	addressTv.setText(bean.getAddress());
    	// Both dates are formatted with DateUtils.TIME_FORMAT_TWO.
    	checkInTv.setText(DateUtils.getTimeStr(bean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
    	checkOutTv.setText(DateUtils.getTimeStr(bean.getCheckOut(),DateUtils.TIME_FORMAT_TWO));
    	Tools.setPrice(ExpediaCheckOutActivity.this, averagePriceTv, Tools.operFloat(bean.getPrice(), bean.getGrossProfitOnline(), 1), checkOutBean.getUnit(), false, true,true);
    	roomTv.setText("" + bean.getCount());
    	// One night uses the singular string; any other count, including 0, uses the plural
    	// string.
    	int nights = bean.getNights();
    	if(nights == 1){
    		nightCountTv.setText(String.format(getString(com.common.utils.R.string.sNightStayWithColon), 1));
    	}else{
    		nightCountTv.setText(String.format(getString(com.common.utils.R.string.sNightsStayWithColon), nights));
    	}
    	
    	// The gift amount is grossProfitOnline × nights × rooms, e.g. 5 × 3 × 2 = 30, formatted
    	// with the user's currency from SettingUtil, not the bean's unit.
    	if (bean.getGrossProfitOnline() > 0) {
			float gift = bean.getGrossProfitOnline()*bean.getNights()*bean.getCount();
			int unit = SettingUtil.getInstance().getCurrency();
			String giftStr = UnitConvert.getShowPriceWithUnit(gift, unit, true, true);
			giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), giftStr));
			giftTv.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.VISIBLE);
		} else {
			giftLayout.setVisibility(View.GONE);
			giftTv.setVisibility(View.GONE);
		}
    	// In pay-now mode, the total is tax × rooms + price × nights × rooms + grossProfitOnline ×
    	// nights × rooms; with tax 10, 2 rooms, price 100, 3 nights and 5 gross, that is 20 + 600
    	// + 30 = 650, shown both at the top and in the bottom bar.
    	if(bean.isbPayNow()){
    		Tools.setPrice(ExpediaCheckOutActivity.this, averagePriceTv, Tools.operFloat(bean.getGrossProfitOnline(), bean.getPrice(), 1), checkOutBean.getUnit(), false, true,true);
        	Tools.setPrice(ExpediaCheckOutActivity.this, nightPriceTv, Tools.operFloat(bean.getGrossProfitOnline(), bean.getPrice(), 1) * bean.getNights() * bean.getCount(), checkOutBean.getUnit(), false, true,true);
        	totalPrice = bean.getTaxFeePrice() * bean.getCount() + bean.getPrice() * bean.getNights()*bean.getCount() +
        			+ bean.getGrossProfitOnline()*bean.getNights()*bean.getCount();
        	Tools.setPrice(ExpediaCheckOutActivity.this, totalVauleTv, totalPrice, checkOutBean.getUnit(), false, true,true);
        	payLaterLayout.setVisibility(View.GONE);
        	Tools.setPrice(ExpediaCheckOutActivity.this, totalPriceBottomTv, totalPrice, checkOutBean.getUnit(), false, true,true);
    	}else{
    		// In pay-later mode, both totals show 0 and the amount due later is tax × rooms +
    		// payLaterPrice × nights × rooms; with tax 10, 2 rooms, 120 per night and 3 nights,
    		// that is 20 + 720 = 740.
    		Tools.setPrice(ExpediaCheckOutActivity.this, averagePriceTv, bean.getPayLaterPrice(), checkOutBean.getUnit(), false, true,true);
    		Tools.setPrice(ExpediaCheckOutActivity.this, nightPriceTv, bean.getPayLaterPrice() * bean.getNights() * bean.getCount(), checkOutBean.getUnit(), false, true,true);
    		float pri = bean.getTaxFeePrice() * bean.getCount() + bean.getPayLaterPrice() * bean.getNights() * bean.getCount();
    		Tools.setPrice(ExpediaCheckOutActivity.this, totalVauleTv, 0, checkOutBean.getUnit(), false, true,true);
    		payLaterTv.setText(UnitConvert.getShowPriceWithUnit(pri, checkOutBean.getUnit(), true, true));
    		payLaterLayout.setVisibility(View.VISIBLE);
    		Tools.setPrice(ExpediaCheckOutActivity.this, totalPriceBottomTv, 0, checkOutBean.getUnit(), false, true,true);
    	}
    	
    	// The room area row appears only when the bean has area text.
    	if(!TextUtils.isEmpty(bean.getRoomArea())){
    		roomAreaTv.setVisibility(View.VISIBLE);
    		roomAreaTv.setText(bean.getRoomArea());
    	}else{
    		roomAreaTv.setVisibility(View.GONE);
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Routes the back button, gift layout, card button and both cancellation-policy views that
		// register this activity as their listener.
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
			
		case R.id.layout_boobuz_gift:
			Tools.jump2BoobuzGiftInstruction(this, false);
			break;
			
		case R.id.textview_card:
			// If any check fails, checkInformation has already shown a toast, and nothing is
			// launched.
			if(!checkInformation()){
				return;
			}else{
				Intent intent = new Intent(ExpediaCheckOutActivity.this, CreditCardPayActivity.class);
				intent.putExtra("hotelId", checkOutBean.getHotelId());
				intent.putExtra("supplierType", checkOutBean.getSupplierType());
				// The payment screen receives the computed total only for pay-now bookings;
				// pay-later bookings send 0.
				if(checkOutBean.isbPayNow()){
					intent.putExtra("price", totalPrice);
				}else{
					intent.putExtra("price", 0);
				}
				intent.putExtra("Expedia", true);
				intent.putExtra("unit", checkOutBean.getUnit()); 
				// Phone and email are stored on the bean before it is attached, so the payment
				// screen receives the values the user typed.
				checkOutBean.setEmail(emailEt.getText().toString());
				checkOutBean.setPhone(telEt.getText().toString());
				intent.putExtra("checkout", checkOutBean);
				// Request code 111 is matched in onActivityResult so that a successful payment
				// also closes this screen.
				startActivityForResult(intent, 111);
			}
			
			
			break;
			
		case R.id.layout_free_cancellation:
		// Both cancellation views open the same display-only page with the bean's policy text.
		case R.id.layout_free_cancel:
			Intent intent = new Intent(this, TbWebViewActivity.class);
			intent.putExtra("title", getString(com.common.utils.R.string.sCancelPolicy));
			intent.putExtra("isOnlyDisplay", true);
			intent.putExtra("text", checkOutBean.getCancellationPolicyStr());
			startActivity(intent);
			
		default:
			break;
		}
	}
	
	/**
	 * Checks the guests first, then the phone, then the email, and stops at the first failure with
	 * a toast. Every guest in guestList needs both names, not only the ones that have input rows.
	 * The phone only has to be non-empty, while the email must be non-empty and pass
	 * Tools.isEmail.
	 */
	private boolean checkInformation(){
		for(int i = 0; i < guestList.size(); i++){
			GuestInfoBean guestInfoBean = guestList.get(i);
			
			if(TextUtils.isEmpty(guestInfoBean.getFirstName())){
				Tools.showToast(com.common.utils.R.string.sAlertContentNotNull);
				return false;
			}
			
			if(TextUtils.isEmpty(guestInfoBean.getLastName())){
				Tools.showToast(com.common.utils.R.string.sAlertContentNotNull);
				return false;
			}
		}
		
		if(TextUtils.isEmpty(telEt.getText())){
			Tools.showToast(com.common.utils.R.string.sInvalidPhoneNumber);
			return false;
		}
		
		if(TextUtils.isEmpty(emailEt.getText()) || (!Tools.isEmail(emailEt.getText().toString()))){
			Tools.showToast(com.common.utils.R.string.sAlertInputCorrectEmail);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or a cancelled payment leave the checkout open so that the user can
		// edit and retry.
		if(requestCode == 111 && resultCode == RESULT_OK){
			finish();
		}
	}
	
	private void checkOut(){
		// Shows a loading dialog, sends the bean to HotelLogic.bookHotel, and in the callback
		// clears the flag and dismisses the dialog before showing success (and finishing) or
		// failure.
		if(!isBooking){
			isBooking = true;
			DialogShowLogic.showDialog(ExpediaCheckOutActivity.this, getString(com.common.utils.R.string.sLoading), true);
			HotelLogic.getInstance().bookHotel(checkOutBean, reservationInfo, addressInfoBean, new HotelLogic.HotelBookCallBack() {
				
				@Override
				public void result(boolean result, String desc) {
					isBooking = false;
					DialogShowLogic.dimissDialog();
					if(result){
						Tools.showToast(com.common.utils.R.string.sSuccessPayment);
						ExpediaCheckOutActivity.this.finish();
					}else{
						Tools.showToast(com.common.utils.R.string.sFailed);
					}
				}
			});
		}
		
	}
}
