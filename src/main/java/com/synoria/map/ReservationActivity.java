/*
 * Shows the bookable products of one place (hotel rooms, tickets, tours and other items) in a list
 * under a date and people filter header, and lets the user add them to a cart held in the static
 * fields of CartUtils. onCreate reads the ProductIntentBean first, then binds views, then fills
 * the list. Row counter changes and cart sheet changes both update CartUtils.cartBeanList,
 * cartCount and cartPrice and redraw the bottom bar. For hotels, rooms are split into pay-now and
 * pay-later lists, and a change of dates or rooms saves the filter, posts a FilterChangeBean on
 * EventBus and searches rooms again through HotelLogic. A draggable partner button floats over the
 * screen and is kept inside the layout bounds.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.CartOperDb;
import com.synoria.db.FilterOperDb;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.ProductAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.HotelLogic;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.SelectDialog;
import com.synoria.views.SwipeBackActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ReservationActivity extends SwipeBackActivity implements View.OnClickListener {

	private LinearLayout filterLayout;
	private HotelPaySelectView paySelectView;
	
	/**
	 * True when the last touch on the partner button ended within 5 px of where it started, so the
	 * click listener treats it as a tap rather than the end of a drag.
	 */
	private boolean clickormove;
	private CartAdapter cartAdapter;
	private List<POIDetailBookInfoBean> productList;
	private TextView cartCountTv;
	private TextView cartPriceTv,reservationTv;
	/**
	 * Set to false once the cart sheet's list and adapter are built, so createCartsView runs only
	 * on the first open.
	 */
	private boolean isFirst = true;
	private MaxHeightListView cartListView;
	private View cartsView, headView,cartEmptyView,cartView;
	private ProductAdapter productAdapter;
	private ListView productListView;
	private TextView preDateTv,nextDateTv,adultTv,childTv;
	
	private ProductIntentBean productIntentBean;
	private FilterConditionBean filterConditionBean;
	private DBFilterBean dbFilterBean;
	private int cityId;
	
	private ImageView childImage;
	private TextView lineTv;
	private List<POIDetailBookInfoBean>payNowList=new ArrayList<POIDetailBookInfoBean>();//支付方式为预付的类列表
	private List<POIDetailBookInfoBean>payLaterList=new ArrayList<POIDetailBookInfoBean>();//支付方式为到期付的列表
	private boolean bPayNow;//支付方式是否使用现付
	
	private View loadingView,loadFailView,noVacancyView;
	private Context mContext;
	
	/**
	 * Size of the fragment layout as last reported by its size listener. The drag clamp and the
	 * margin limits come from it, and both stay 0 until the first report.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Largest left and top margins that keep the 60 dp partner button fully inside the fragment
	 * layout, used to pull it back after a configuration change.
	 */
	private int maxLeftMargin;
	private int maxTopMargin;
	
	public ImageButton alertWinImg;
	/**
	 * Raw touch coordinates: lastX and lastY follow the previous move event for the drag delta,
	 * while downX and downY keep the press point for the tap test.
	 */
	private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult passes only these three on to
	 * setDateAndPeople.
	 */
	private final int TICKET_FILTER = 201;
	private final int HOTEL_FILTER = 202;
	private final int PEOPLE_SELECT = 1000;
	/**
	 * Written when a drag ends, holding the button's final left and top as margins. It stays null
	 * until the first touch ends, which makes onConfigurationChanged skip its clamp.
	 */
	private RelativeLayout.LayoutParams alertImgBtnParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: getIntentData must run before initView, because initHeadView reads
		// the intent bean's type and bPayNow, and initView must run before initData, which fills
		// the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation);
		mContext = ReservationActivity.this;
		getIntentData();
		initView();
		initData();
	}
	
	/**
	 * Shows the partner button with the Expedia or the Viator background and wires dragging and
	 * tapping. A tap opens UserAgreementActivity with type 5 for Expedia and 6 otherwise.
	 */
	public void showFloatButton(final boolean bExpedia)
	{
		alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia?R.drawable.partner_expedia:R.drawable.partner_viator);		
		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
	                case MotionEvent.ACTION_DOWN: { 
	                	lastX = (int) event.getRawX(); 
	                	lastY = (int) event.getRawY();
	                	downX = lastX;
	                	downY = lastY;
	                	break; 
	                } 
	                // Moves the button by the finger's delta since the last event, then clamps
	                // each edge to the layout. Example: a 180 px wide button at left 880 moved by
	                // dx 70 gives right 1130 on a 1080 px layout, so right becomes 1080 and left
	                // 900.
	                case MotionEvent.ACTION_MOVE: { 
	                	int dx = (int) event.getRawX() - lastX; 
	                	int dy = (int) event.getRawY() - lastY; 
	                	int left = v.getLeft() + dx; 
	                	int top = v.getTop() + dy; 
	                	int right = v.getRight() + dx; 
	                	int bottom = v.getBottom() + dy; 
	                	
		                if(left<0){
		                	left = 0;
		                	right = left + v.getWidth();
		                }
		                if(right>screenWidth){
		                	right = screenWidth;
		                	left = right - v.getWidth();
		                }
		                if(top<0){
		                	top = 0;
		                	bottom = top + v.getHeight();
		                }
		                if(bottom>screenHeight){
		                	bottom = screenHeight;
		                	top = bottom - v.getHeight();
		                }
		                // layout() moves the view only until the next layout pass; the params set
		                // on ACTION_UP make the new position last.
		                v.layout(left, top, right, bottom); 
		                lastX = (int) event.getRawX(); 
		                lastY = (int) event.getRawY(); 
		                break; 
	                }
	                // The listener returns false, so the view still handles the event and fires
	                // onClick after this. clickormove is set here first and decides whether that
	                // click counts: moves of 4 px and 3 px are a tap, 6 px on either axis is a
	                // drag.
	                case MotionEvent.ACTION_UP:{    	
	        			if(Math.abs((int)(event.getRawX() - downX)) <=5
	        			   &&Math.abs((int)(event.getRawY() - downY))<=5){
	        				clickormove = true;
	        			}else{
	        				clickormove = false;
	        			}
	        			// The 60 dp size here is the same size that onSizeChanged subtracts when
	        			// computing maxLeftMargin and maxTopMargin.
	        			alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(ReservationActivity.this, 60), 
	        																				        Tools.dip2px(ReservationActivity.this, 60));
	        			alertImgBtnParams.leftMargin = v.getLeft();
	        			alertImgBtnParams.topMargin = v.getTop();
	        			Debuglog.i("buttonmargin", "onTounch leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+v.getTop());
	        			alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
	        			v.setLayoutParams(alertImgBtnParams);
	        			break;
	                }
				}
				return false;
			}
		});
		
		alertWinImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(clickormove==true){
					Intent intent = new Intent(ReservationActivity.this, UserAgreementActivity.class);
					intent.putExtra("type", bExpedia?5:6);
					startActivity(intent);
				}
						
			}
		});
	}
	
	/**
	 * Every later step uses the ProductIntentBean and its filterBean, so both must be present in
	 * the intent. For hotels, a saved filter record for this city (record type 2) is applied over
	 * the passed filter when one exists.
	 */
	private void getIntentData(){
		Intent intent = getIntent();
		productIntentBean = (ProductIntentBean) intent.getSerializableExtra("productIntentBean");
		filterConditionBean = productIntentBean.filterBean;
		cityId = productIntentBean.cityId;
		bPayNow = productIntentBean.bPayNow;
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
			dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
			if(dbFilterBean!=null)
				filterConditionBean.setDbFilterBean(dbFilterBean);
		}
	}
	
	/**
	 * With no products, hides the list and returns before the filter header is set up. Hotel rooms
	 * are sorted by whether a rate exists for each pay mode, so one room can appear in both lists,
	 * and the adapter shows only the list for bPayNow. Example: 3 rooms with prepay rates, none
	 * with pay-later rates and bPayNow false give an empty list and the no-vacancy text. The mode
	 * selector stays hidden here because it needs both lists to be non-empty.
	 */
	private void initData() {
		if(productIntentBean==null || productIntentBean.bookInfoBeans == null || productIntentBean.bookInfoBeans.length == 0){
			productListView.setVisibility(View.GONE);
			return;
		}
			
		productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
		if (productList != null && productList.size() > 0) {
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
			{
				for(int i = 0;i < productList.size(); i++){
					POIDetailBookInfoBean entity= productList.get(i);
					if(entity.getRateInfoBean(true)!=null){
						payNowList.add(entity);
					}				
					if(entity.getRateInfoBean(false)!=null){
						payLaterList.add(entity);
					}
				}
				if(bPayNow){
					productAdapter = new ProductAdapter(mContext, payNowList);
					if(payNowList.size()==0){//当前支付方式下没有可预订房型,则显示无空房提示
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				}else{
					productAdapter = new ProductAdapter(mContext, payLaterList);
					if(payLaterList.size()==0){
						noVacancyView.setVisibility(View.VISIBLE);
						productListView.setVisibility(View.GONE);
					}
				}
				if(payNowList.size()!=0 && payLaterList.size()!=0){
					paySelectView.setVisibility(View.VISIBLE);
				}else{
					paySelectView.setVisibility(View.GONE);
				}
				
				productAdapter.setbPayNow(bPayNow);
			}else{
				productAdapter = new ProductAdapter(mContext, productList);
			}
			
			productAdapter.setProductIntentBean(productIntentBean);
			productListView.setVisibility(View.VISIBLE);
			productAdapter.setHotelId(productIntentBean.expediaBookingId);
			productAdapter.setPoiType(productIntentBean.poiRecommendedType);

			productListView.setAdapter(productAdapter);
			// position indexes the list the adapter was given, so for hotels it reads from the
			// current pay-mode list, not productList. A button tap on an item with a booking id
			// opens the Viator price page. Otherwise an Expedia item with no check-in date turns
			// both date texts red instead of opening anything, and any other item opens
			// ProductDetailActivity with the bean set as currBookInfoBean.
			productAdapter.setOnItemViewClickListerner(new ProductAdapter.OnItemViewClickListerner() {
				
				@Override
				public void viewClick(int position, boolean bButton) {
					if(productList==null||productList.size()==0){
						return;
					}
					POIDetailBookInfoBean bean;
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
						if(bPayNow){
							bean =payNowList.get(position);
						}else{
							bean =payLaterList.get(position);
						}	
					}else{
						bean =productList.get(position);
					}
					Intent intent=new Intent();
					if(bButton &&!TextUtils.isEmpty(bean.m_sBookingId)){
						intent.setClass(mContext, ViatorPriceDisplayActivity.class);
						intent.putExtra("productCode", bean.m_sBookingId);
						intent.putExtra("tripName", bean.m_PartnerName);
						intent.putExtra("pictureId", bean.m_lBigPicId);
						intent.putExtra("path", bean.m_sZipFullPath);
						startActivity(intent);
					}else{
						if(bean.m_bIsExpedia && filterConditionBean.getCheckIn()==0){
							preDateTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
							nextDateTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
						}else{
							intent.setClass(mContext, ProductDetailActivity.class);
							productIntentBean.currBookInfoBean = bean;
							intent.putExtra("productIntentBean", productIntentBean);
							startActivity(intent);
						}
					}
				}
			});
			
			// Called after a row's counter has already changed to count. For an Expedia item with
			// no check-in date the change is undone on both the view and m_nSelectCount: an add
			// from 0 to 1 goes back to 0, and the cart is left as it was.
			productAdapter.setOnCountChangedListener(new ProductAdapter.OnCountChangedListener() {
				
				@Override
				//时刻注意productlistview有headerview
				public void countChange(AddCountView addCountView,POIDetailBookInfoBean datas,CartBean cartbean,int count,boolean bAdd) {
					//先判断是否选择了时间
					if(datas.m_bIsExpedia && filterConditionBean.getCheckIn()==0){
						preDateTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
						nextDateTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
						addCountView.setCount(bAdd?count-1:count+1);
						datas.m_nSelectCount = bAdd?count-1:count+1;
					}else{
						
						if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
						{
							// Hotel entries are tagged type 1 and carry the room bean, which the
							// cart sheet's price switch and row lookup in createCartsView depend
							// on.
							cartbean.setType(1);
							cartbean.setName(productIntentBean.title);
							cartbean.poiDetailBookInfoBean = datas;
						}
						// Adds the entry on its first positive count, drops it at zero, and
						// otherwise updates the count of the equal entry already in the list;
						// contains and indexOf use CartBean's equals.
						if(count>0 && !CartUtils.cartBeanList.contains(cartbean)){
							CartUtils.cartBeanList.add(cartbean);
						}else if(count==0&&CartUtils.cartBeanList.contains(cartbean)){
							CartUtils.cartBeanList.remove(cartbean);
						}else{
							int index = CartUtils.cartBeanList.indexOf(cartbean);
							CartUtils.cartBeanList.get(index).setCount(count);
						}
						// Each tap changes the total by one unit: nights times price, with a
						// negative price counted as 0. Building each BigDecimal from
						// Float.toString uses the float's short decimal form, so 2 nights at 99.9
						// adds 199.8 and not a long binary fraction.
						float price = cartbean.getPrice();
						if(price < 0){//价格为负时按0计算
							price = 0;
						}
						BigDecimal itemAmount= new BigDecimal(Float.toString(cartbean.getNights() * price));
						BigDecimal nowPrice = new BigDecimal(Float.toString(CartUtils.cartPrice));
						if(bAdd){
							CartUtils.cartCount++;
							CartUtils.cartPrice = nowPrice.add(itemAmount).floatValue();
						}else{
							CartUtils.cartCount--;
							CartUtils.cartPrice = nowPrice.subtract(itemAmount).floatValue();
						}
						cartCountTv.setText(CartUtils.cartCount+"");
						Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
						// The bottom bar shows the empty-cart view at zero items and the cart bar
						// otherwise; the open cart sheet is closed as well when the count drops to
						// zero.
						if(CartUtils.cartCount==0){
							if(cartEmptyView.getVisibility()==View.GONE)
								cartEmptyView.setVisibility(View.VISIBLE);
							if(cartsView.getVisibility()==View.VISIBLE)
								cartsView.setVisibility(View.GONE);
							if(cartView.getVisibility()==View.VISIBLE)
								cartView.setVisibility(View.GONE);
						}else{
							if(cartEmptyView.getVisibility()==View.VISIBLE)
								cartEmptyView.setVisibility(View.GONE);
							if(cartView.getVisibility()==View.GONE)
								cartView.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}else {
			productListView.setVisibility(View.GONE);
		}
		// Without a filter bean the header filter row is hidden. Restaurant POIs skip this whole
		// block. Hotels show the row; types that are neither attractions nor trip POIs hide it,
		// but all types that enter still get their texts and handlers below.
		if(filterConditionBean==null){
			filterLayout.setVisibility(View.GONE);
		}else if(filterConditionBean!=null && !Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)){
		    if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType))
		    	filterLayout.setVisibility(View.VISIBLE);
		    else if(!Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)
		    		&&productIntentBean.origPoitype != Constant.POI_TYPE_TRIP)
		    	filterLayout.setVisibility(View.GONE);
			// startStrId and endStrId stay 0 when a date is set, so the placeholder texts below
			// are applied only while no check-in is chosen. Hotels also fill the check-out text
			// and the adult and child counts, other types a single people count.
			int startStrId = 0;
			int endStrId = 0;
			if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
				if(filterConditionBean.getCheckIn()==0){
					startStrId = com.common.utils.R.string.sHotelCheckIn;
					endStrId = com.common.utils.R.string.sHotelCheckOut;
				}else{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
					nextDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckOut(),DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getAdultCount()+"");
				childTv.setText(filterConditionBean.getChildCount()+"");
			}else if(Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)){
				if(filterConditionBean.getCheckIn()==0){
					startStrId = com.common.utils.R.string.sRestaurantCheckIn;
				}else{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(),DateUtils.TIME_FORMAT_ONE));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
				if(filterConditionBean.getCheckIn()==0){
					startStrId = com.common.utils.R.string.sAttractionCheckIn;
				}else{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}else if(productIntentBean.origPoitype == Constant.POI_TYPE_TRIP){
				if(filterConditionBean.getCheckIn()==0){
					startStrId = com.common.utils.R.string.sTravelDate;
				}else{
					preDateTv.setText(DateUtils.longToStr(filterConditionBean.getCheckIn(),DateUtils.TIME_FORMAT_TWO));
				}
				adultTv.setText(filterConditionBean.getPeopleCount()+"");
			}
			if(startStrId!=0)
				preDateTv.setText(startStrId);
			if(endStrId!=0)
				nextDateTv.setText(endStrId);
			// The date row opens a picker by type: hotels get CalendarActivity with the current
			// range and reply under HOTEL_FILTER, and other types get TripCalendarActivity and
			// reply under TICKET_FILTER. Both answers are applied in setDateAndPeople, while the
			// dialog path stores the check-in at once.
			findViewById(com.common.utils.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CalendarActivity.class);
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
						Bundle bundle = new Bundle();
						bundle.putSerializable("firstdate", new Date(filterConditionBean.getCheckIn()));
						bundle.putSerializable("lastdate", new Date(filterConditionBean.getCheckOut()));
						intent.putExtras(bundle);
						((Activity)mContext).startActivityForResult(intent, HOTEL_FILTER);
					}else if(Constant.IsRecom_RESTAURANT(productIntentBean.poiRecommendedType)){
						final SelectDialog dateDialog = new SelectDialog(mContext, SelectDialog.STYLE_DATE_WITHOUT_NOW);
						dateDialog.showDialog(new SelectDialog.SelectDialogCallback() {
							
							@Override
							public void onClickCallback(int btnId) {
								if(btnId == R.id.btn_ok){
									preDateTv.setText(DateUtils.longToStr(dateDialog.getDateTime(), DateUtils.TIME_FORMAT_TWO));
									filterConditionBean.setCheckIn(dateDialog.getDateTime());
								}
								dateDialog.dismiss();
							}
						});
					}
					else{
						Intent calendarIntent = new Intent(mContext, TripCalendarActivity.class);
						calendarIntent.putExtra("date", new Date(filterConditionBean.getCheckIn()));
						((Activity)mContext).startActivityForResult(calendarIntent, TICKET_FILTER);
					}
				}
			});
			
			// Hotels edit rooms in HotelPeopleSetActivity, starting from the list rebuilt from the
			// current room group string, and the answer comes back under PEOPLE_SELECT. Other
			// types pick a count in a dialog opened at the current people count and applied at
			// once on OK.
			findViewById(com.common.utils.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
						Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
						intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(filterConditionBean.getRoomGroup()));
						((Activity)mContext).startActivityForResult(intent, PEOPLE_SELECT);
					 }else{
						 final SelectDialog peopleDialog = new SelectDialog(mContext, SelectDialog.STYLE_PEOPLE,12);
						 peopleDialog.setCurrentItem(filterConditionBean.getPeopleCount(), 0);
						 peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {
							
							@Override
							public void onClickCallback(int btnId) {
								if(btnId == R.id.btn_ok){
									filterConditionBean.setPeopleCount(peopleDialog.getPeopleCount());
									adultTv.setText(peopleDialog.getPeopleCount()+"");
								}
								peopleDialog.dismiss();
							}
						});
					 }
					
				}
			});
		}
	}

	/**
	 * Finds the top bar, cart bar and list views and routes their clicks to this activity's
	 * onClick. initHeadView must run after productListView is found, since it adds the header to
	 * that list.
	 */
	private void initView() {
		TextView topbar_title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topbar_title.setText(com.common.utils.R.string.sShop);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		
		cartView = findViewById(R.id.layout_cart);
		cartEmptyView = findViewById(R.id.layout_cart_empty);
		findViewById(R.id.imageview).setOnClickListener(this);
		findViewById(R.id.layout_delall).setOnClickListener(this);
		findViewById(R.id.view_translucent).setOnClickListener(this);
		cartPriceTv = (TextView) findViewById(R.id.textview_price);
		findViewById(R.id.textview_total);
		findViewById(R.id.layout_price).setOnClickListener(this);
		cartCountTv = (TextView) findViewById(R.id.textview_count2);
		
		productListView = (ListView) findViewById(R.id.listview_product);
		initHeadView();//初始化listviewhead
		
		cartsView = findViewById(R.id.cart_list);
		findViewById(R.id.button_buy).setOnClickListener(this);
		
		loadingView = findViewById(com.common.utils.R.id.progress_img);
		loadFailView = findViewById(R.id.textview_load_failed);
		loadFailView.setOnClickListener(this);
		noVacancyView = findViewById(R.id.textview_no_vacancy);
		
		CustomRelativeLayout rl = (CustomRelativeLayout)findViewById(com.common.utils.R.id.fragment_layout);
		// The layout's size gives the drag bounds and the maximum margins. For example, a 1080 by
		// 1920 px layout with a 180 px button gives maxLeftMargin 900 and maxTopMargin 1740.
		rl.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = w - Tools.dip2px(ReservationActivity.this, 60);
				maxTopMargin = h - Tools.dip2px(ReservationActivity.this, 60);
			}
		});
	}
	
	/**
	 * Inflates the filter header and adds it as the list's header view, which shifts every data
	 * row's list position by one. Hotels show the Expedia button and the pay mode selector,
	 * attractions the Viator button.
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(mContext).inflate(R.layout.headview_reservation, null);
		preDateTv = (TextView) headView.findViewById(com.common.utils.R.id.show_pre_date);
		nextDateTv = (TextView) headView.findViewById(com.common.utils.R.id.show_lat_date);
		adultTv = (TextView) headView.findViewById(com.common.utils.R.id.txt_show_adultes_count);
		childTv = (TextView) headView.findViewById(com.common.utils.R.id.txt_show_child_count);
		filterLayout = (LinearLayout) headView.findViewById(com.common.utils.R.id.filter_layout);
		lineTv = (TextView) headView.findViewById(com.common.utils.R.id.lineview);
		childImage = (ImageView) headView.findViewById(com.common.utils.R.id.child_left_img);
		filterLayout.setOnClickListener(this);
		reservationTv = (TextView) headView.findViewById(R.id.reservation_text);
		if(!Constant.IsRecommendedPoiType(productIntentBean.poiRecommendedType)){
			reservationTv.setText(getString(com.common.utils.R.string.sShop));
		}
		
		paySelectView = (HotelPaySelectView) headView.findViewById(R.id.layout_pay_select);
		paySelectView.setPayStatus(bPayNow);
		// Switching pay mode sets the adapter's mode before handing it the matching list. When
		// that list is empty, the no-vacancy text is shown and the method returns before the other
		// status views are reset.
		paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
					
			@Override
			public void payModeChange(boolean isPayNow) {
				bPayNow = isPayNow;
				productAdapter.setbPayNow(bPayNow);//adapter内部加载数据的时候需知道用哪种支付方式（现付or预付）
				if(bPayNow){
					productAdapter.addDatas(payNowList);
					if(payNowList.size() == 0){
						loadingView.setVisibility(View.GONE);
						noVacancyView.setVisibility(View.VISIBLE);
						loadFailView.setVisibility(View.GONE);
						return;
					}
				}else{
					productAdapter.addDatas(payLaterList);
					if(payLaterList.size() == 0){
						loadingView.setVisibility(View.GONE);
						noVacancyView.setVisibility(View.VISIBLE);
						loadFailView.setVisibility(View.GONE);
						return;
					}
				}
				loadingView.setVisibility(View.GONE);
				noVacancyView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				paySelectView.setVisibility(View.VISIBLE);
			}
		});
		if(Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
			showFloatButton(true);//true:expedia,false:viator
			paySelectView.setVisibility(View.VISIBLE);
		}else if(Constant.IsRecom_ATTRACTION(productIntentBean.poiRecommendedType)){
			 showFloatButton(false);
		}
		
		productListView.addHeaderView(headView);
	}

	/**
	 * The price area and cart icon toggle the cart sheet, building it on the first open. The
	 * load-failed text retries the room search, the buy button opens checkout, the translucent
	 * backdrop only closes the sheet, and the delete-all row empties the cart.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.layout_price:
		case R.id.imageview:
			if(isFirst){
				createCartsView();
				cartsView.setVisibility(View.VISIBLE);
			}else{
				if(cartsView.getVisibility()==View.GONE){
					cartsView.setVisibility(View.VISIBLE);
					// The sheet is refreshed on reopen because product row changes edit
					// CartUtils.cartBeanList while the sheet is hidden.
					cartAdapter.notifyDataSetChanged();
				}else if(cartsView.getVisibility()==View.VISIBLE){
					cartsView.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.textview_load_failed:
			getExpediaAvailableRoom();
			break;
		case R.id.button_buy:
			Intent intent = new Intent(this, CheckOutActivity.class);
			startActivity(intent);
			break;
		case R.id.view_translucent:
			if(cartsView.getVisibility()==View.VISIBLE){
				cartsView.setVisibility(View.GONE);
			}
			break;
		case R.id.layout_delall:
			deleteCart();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the shared cart list on a new background thread after teardown, so the database write
	 * does not run on the main thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CartOperDb.getInstance().saveAll(CartUtils.cartBeanList);
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((requestCode == HOTEL_FILTER
				||requestCode == TICKET_FILTER
				||requestCode == PEOPLE_SELECT)&&data != null){
			setDateAndPeople(requestCode, data);
		}
	}
	
	/**
	 * For hotels, the first and last dates of the returned list become check-in and check-out, and
	 * the date texts lose their red warning color. Only when the range differs from the current
	 * one is it saved for this city as record type 2, announced through a FilterChangeBean on
	 * EventBus, and followed by a new room search.
	 */
	public void setDateAndPeople(int requestCode,Intent data){
		if(requestCode == HOTEL_FILTER){//酒店日期选择
			List<Date> dates =  (List<Date>) data.getSerializableExtra("dates");
			preDateTv.setTextColor(preDateTv.getHintTextColors());
			nextDateTv.setTextColor(nextDateTv.getHintTextColors());
			SimpleDateFormat sdfDate=new SimpleDateFormat("dd-MM-yyyy", Tools.getAppLocale());
			Date date1 = dates.get(0);
			Date date2 = dates.get(dates.size() - 1);
			long begin = date1.getTime();
			long end = date2.getTime();
			if(filterConditionBean.getCheckIn()!=begin||filterConditionBean.getCheckOut()!=end){
				//存入数据库
				if(dbFilterBean==null){
					dbFilterBean = new DBFilterBean();
					dbFilterBean.setCityId(cityId);
					dbFilterBean.setType(2);
				}

				dbFilterBean.setCheckIn(begin);
				dbFilterBean.setCheckOut(end);
				FilterOperDb.getInstance().insert(dbFilterBean);
				//发送eventBus
				FilterChangeBean filterChangeBean = new FilterChangeBean();
				filterChangeBean.cityId = cityId;
				EventBus.getDefault().post(filterChangeBean);
				
				filterConditionBean.setCheckOut(end);
				filterConditionBean.setCheckIn(begin);

				preDateTv.setText(sdfDate.format(date1));
				nextDateTv.setText(sdfDate.format(date2));
				getExpediaAvailableRoom();
			}
		}else if(requestCode == TICKET_FILTER){
			Date date =  (Date) data.getSerializableExtra("date");
			long begin = date.getTime();
			filterConditionBean.setCheckIn(begin);
			
			SimpleDateFormat sdfDate=new SimpleDateFormat("dd-MM-yyyy");
			preDateTv.setText(sdfDate.format(begin));
		}else if(PEOPLE_SELECT == requestCode){
			if(data != null){
				List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
				String roomGroup = Tools.getRoomGroupStr(mList);
				if(!TextUtils.equals(roomGroup, filterConditionBean.getRoomGroup())){
					int[] count = Tools.getChildAndAdultCount(mList);
					
					filterConditionBean.setAdultCount(count[0]);
					filterConditionBean.setChildCount(count[1]);
					adultTv.setText(count[0]+"");
					childTv.setText(count[1]+"");
					filterConditionBean.setRoomGroup(roomGroup);
					if(filterConditionBean.getCheckIn()!=0){
						//存入数据库
						if(dbFilterBean==null){
							dbFilterBean = new DBFilterBean();
							dbFilterBean.setCityId(cityId);
							dbFilterBean.setType(2);
						}
						dbFilterBean.setAdultCount(count[0]);
						dbFilterBean.setChildCount(count[1]);
						dbFilterBean.setRoomGroup(roomGroup);
						FilterOperDb.getInstance().insert(dbFilterBean);
						FilterChangeBean filterChangeBean = new FilterChangeBean();
						filterChangeBean.cityId = cityId;
						EventBus.getDefault().post(filterChangeBean);
					}
					getExpediaAvailableRoom();
				}
			}
			
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes the activity and reports the key as handled; repeats and
		// other keys go to the default handling.
		boolean backFlag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			backFlag = super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}

	/**
	 * Builds the cart sheet once, with its list capped at half the screen height and bound to the
	 * shared cart list. A change in the sheet is mirrored onto the product list by finding the
	 * matching row in the adapter's current data and setting its m_nSelectCount.
	 */
	private void createCartsView() {
		cartListView =(MaxHeightListView) findViewById(R.id.mListView);
		cartListView.setListViewHeight((Tools.getScreenHeight(mContext)*1/2));
		isFirst=false;
		cartAdapter = new CartAdapter(ReservationActivity.this, CartUtils.cartBeanList);
		cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
			
			@Override
			public void countChange(CartBean datas, int count,boolean bAdd) {
				try {
					int currentPosition=-1;
					List<POIDetailBookInfoBean> bookInfos = productAdapter.getBookInfos();
					for (int i=0;i<bookInfos.size();i++) {
						POIDetailBookInfoBean itemInfo = bookInfos.get(i);
						if(!Constant.IsRecom_HOTEL(productIntentBean.poiRecommendedType)){
							// Non-hotel items match by product id. Hotel rooms must also match the
							// cart entry's check-in and check-out dates, so cart entries from other
							// dates leave the visible rows untouched.
							if(itemInfo.m_lProductId==datas.getProductId()){
								currentPosition=i;
								bookInfos.get(i).m_nSelectCount=count;
								break;
							}
						}else{
							if(TextUtils.equals(itemInfo.rateCode, datas.getRateCode()) 
									&&TextUtils.equals(itemInfo.roomTypeCode, datas.getRoomTypeCode())
									&&datas.getCheckIn()==itemInfo.checkIn
									&&datas.getCheckOut()==itemInfo.checkOut){
								///判断是否当前的日期
								currentPosition=i;
								bookInfos.get(i).m_nSelectCount=count;
								break;
							}
						}
					}
					int wantedPosition = currentPosition+1; // +1 for the list header view
					int firstPosition = productListView.getFirstVisiblePosition();
					int wantedChild = wantedPosition - firstPosition;
					// Only a row that is on screen is updated directly. Example: a match at data
					// index 4 with first visible position 2 gives child 3. Off-screen rows show
					// the new m_nSelectCount when rebound. Any exception in the lookup is ignored,
					// so the cart totals below still update.
					if (currentPosition >= 0 && wantedChild >=0 && wantedChild < productListView.getChildCount())
					{
					  View child= productListView.getChildAt(wantedChild) ;
					  if(child!=null){
						  AddCountView countView = (AddCountView) child.findViewById(R.id.cartview);  
						  if(countView!=null)
								countView.setCount(count);
					  }
					 
					}
				} catch (Exception e) {
				}
				
				// A count of 0 removes the entry from the shared list and refreshes the sheet.
				if(count==0){
					CartUtils.cartBeanList.remove(datas);
					cartAdapter.notifyDataSetChanged();
				}
				float price =0;
				// Type 1 uses the plain price times nights, as the product rows add it, type 2 the
				// display price, and any other type its price.
				if(datas.getType()==1){
					price = datas.getNights() * datas.getPrice();
				}else if(datas.getType()==2){
					price = datas.getViatorDisplayPrice();
				}else{
					price = datas.getPrice();
				}
				
				// Same BigDecimal steps as the product rows: one unit per tap is added to or taken
				// from CartUtils.cartPrice, then the bar and the empty state are redrawn.
				BigDecimal itemAmount= new BigDecimal(Float.toString(price));
				BigDecimal nowPrice = new BigDecimal(Float.toString(CartUtils.cartPrice));
				if(bAdd){
					CartUtils.cartCount++;
					CartUtils.cartPrice = nowPrice.add(itemAmount).floatValue();
				}else{
					CartUtils.cartCount--;
					CartUtils.cartPrice = nowPrice.subtract(itemAmount).floatValue();
				}
				cartCountTv.setText(CartUtils.cartCount+"");
				Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
				if(CartUtils.cartCount==0){
					if(cartsView.getVisibility()==View.VISIBLE)
						cartsView.setVisibility(View.GONE);
					if(cartView.getVisibility()==View.VISIBLE)
						cartView.setVisibility(View.GONE);
					if(cartEmptyView.getVisibility()==View.GONE)
						cartEmptyView.setVisibility(View.VISIBLE);
				}else{
					if(cartEmptyView.getVisibility()==View.VISIBLE)
						cartEmptyView.setVisibility(View.GONE);
					if(cartView.getVisibility()==View.GONE)
						cartView.setVisibility(View.VISIBLE);
				}
			}
		});
		cartListView.setAdapter(cartAdapter);
	}
	
	/**
	 * Empties the shared cart, sets every loaded product's count back to 0, refreshes both lists
	 * and shows the empty-cart view, then resets the shared count and price.
	 */
	public void deleteCart() {
		CartUtils.cartBeanList.clear();
		if (productList!=null) {
			for (int i= 0; i < productList.size(); i++) {
				if(productList.get(i).m_nSelectCount!=0)
					productList.get(i).m_nSelectCount = 0;
			}
		}
		productAdapter.notifyDataSetChanged();
		cartAdapter.notifyDataSetChanged();
		if(cartsView.getVisibility()==View.VISIBLE)
			cartsView.setVisibility(View.GONE);
		if(cartView.getVisibility()==View.VISIBLE)
			cartView.setVisibility(View.GONE);
		if(cartEmptyView.getVisibility()==View.GONE)
			cartEmptyView.setVisibility(View.VISIBLE);
		CartUtils.cartCount = 0;
		CartUtils.cartPrice = 0;
	}
	
	/**
	 * Copies counts from the shared cart back onto the loaded products, matching by product id
	 * only; products not in the cart keep their current count.
	 */
	public void setListCart() {
		for (int i = 0; i < CartUtils.cartBeanList.size(); i++) {
			CartBean cartBean = CartUtils.cartBeanList.get(i);
			long productId = cartBean.getProductId();
			if(productList!=null)
				for (int j = 0; j < productList.size(); j++) {
					if (productList.get(j).m_lProductId == productId) {
						productList.get(j).m_nSelectCount = cartBean.getCount();
					}
				}
		}
		if(productAdapter!=null)
			productAdapter.notifyDataSetChanged();
	}
	/**
	 * On each return to the screen, restores product counts from the cart and redraws the bottom
	 * bar from the shared count and price, which another screen may have changed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setListCart();
		if(CartUtils.cartCount!=0){
			if(cartEmptyView.getVisibility()==View.VISIBLE)
				cartEmptyView.setVisibility(View.GONE);
			if(cartView.getVisibility()==View.GONE)
				cartView.setVisibility(View.VISIBLE);
			cartCountTv.setText(CartUtils.cartCount+"");
			Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
		}else{
			if(cartEmptyView.getVisibility()==View.GONE)
				cartEmptyView.setVisibility(View.VISIBLE);
			if(cartView.getVisibility()==View.VISIBLE)
				cartView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the cart sheet at half the new screen height and, after a 100 ms delay, pulls the
	 * partner button's saved margins back within maxLeftMargin and maxTopMargin. Example: a top
	 * margin of 1500 with maxTopMargin 900 becomes 900, while a smaller margin stays as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(cartListView!=null){
			cartListView.setListViewHeight((Tools.getScreenHeight(mContext)*1/2));
		}
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(alertImgBtnParams == null){
					return;
				}
				int leftMargin = alertImgBtnParams.leftMargin;
				int topMargin = alertImgBtnParams.topMargin;
				Debuglog.i("buttonmargin", "leftMargin="+leftMargin+",topMargin="+topMargin);
				alertImgBtnParams.topMargin = (maxTopMargin <= topMargin ? maxTopMargin :topMargin);
				alertImgBtnParams.leftMargin = (maxLeftMargin <= leftMargin ? maxLeftMargin :leftMargin);
				Debuglog.i("buttonmargin", "maxLeft="+maxLeftMargin+",maxTop="+maxTopMargin+",leftMargin="+alertImgBtnParams.leftMargin+",topMargin="+alertImgBtnParams.topMargin);
				alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
				alertWinImg.setLayoutParams(alertImgBtnParams);
			}
		}, 100);
	}
	
	/**
	 * Searches available rooms for the hotel with the current filter, hiding the list, selector
	 * and status views and showing the loader until the reply. With no check-in date it asks for
	 * the range from one to two days after the current moment, keeping the current time of day.
	 */
	private void getExpediaAvailableRoom(){
		
		paySelectView.setVisibility(View.GONE);
		noVacancyView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		productListView.setVisibility(View.GONE);
		long checkInDate = 0;
		long checkOutDate = 0;
		if(filterConditionBean != null){
			checkInDate = filterConditionBean.getCheckIn();
			checkOutDate = filterConditionBean.getCheckOut();
		}
		String sRoomGroup = filterConditionBean.getRoomGroup();
		if(checkInDate == 0){
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动  
			checkInDate =  calendar.getTime().getTime();
			calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动  
			checkOutDate = calendar.getTime().getTime();
		}
		// The old pay-mode lists are emptied before the request; a successful reply with rooms
		// replaces them with the lists it carries.
		payLaterList.clear();
		payNowList.clear();
		HotelLogic.getInstance().searchAvailableRoom(productIntentBean.expediaBookingId, checkInDate, checkOutDate,sRoomGroup,productIntentBean.title,"", new HotelLogic.HotelRoomCallBack() {
			
			@Override
			public void callBack(final boolean isSuccess, final HotelRoomCallBackBean bean) {

				// The reply is applied through runOnUiThread because it changes views.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Success without rooms shows the no-vacancy text with an empty adapter.
						// With rooms, the selector shows only when both modes have rooms. When
						// just one mode has rooms, bPayNow switches to it and the selector is set
						// to match, so a pay-later choice with only prepay rooms comes back in
						// pay-now mode.
						if(isSuccess){
							productIntentBean.bookInfoBeans = bean.rooms;
							if(productIntentBean.bookInfoBeans == null){
								productList = null;
								productAdapter.notifyDataSetChanged();
								loadingView.setVisibility(View.GONE);
								noVacancyView.setVisibility(View.VISIBLE);
								loadFailView.setVisibility(View.GONE);
								productListView.setVisibility(View.VISIBLE);
								productAdapter.addDatas(null);
							}else{
								productList = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(productIntentBean.bookInfoBeans));
								payNowList = bean.payNowList;
								payLaterList = bean.payLaterList;
								if(payNowList.size()!=0 && payLaterList.size()!=0){
									paySelectView.setVisibility(View.VISIBLE);
									if(bPayNow){
										productAdapter.addDatas(payNowList);
									}else{
										productAdapter.addDatas(payLaterList);
									}
								}else{
									paySelectView.setVisibility(View.GONE);
									if(payNowList.size() == 0 && payLaterList.size() != 0){
										bPayNow = false;
										paySelectView.setPayStatus(bPayNow);
										productAdapter.addDatas(payLaterList);
									}
									if(payNowList.size() != 0 && payLaterList.size() == 0){
										bPayNow = true;
										paySelectView.setPayStatus(bPayNow);
										productAdapter.addDatas(payNowList);
									}
								}
								loadingView.setVisibility(View.GONE);
								noVacancyView.setVisibility(View.GONE);
								loadFailView.setVisibility(View.GONE);
								productListView.setVisibility(View.VISIBLE);
							}
						}else{
							productIntentBean.bookInfoBeans = null;
							productList = null;
							productListView.setVisibility(View.VISIBLE);
							productAdapter.addDatas(null);
							productAdapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							noVacancyView.setVisibility(View.GONE);
							loadFailView.setVisibility(View.VISIBLE);
						}
						
					}
				});
			}
		});

		
	}
	
}
