/*
 * Edits hotel search filters: stay dates, guests and room layout, price range, minimum discount,
 * star ratings, search centre and administrative area. The launching intent's "filterBean" is
 * copied into fields by loadData, and initData shows them in the views bound by initView. Calendar
 * and guest screens report back through onActivityResult. The search button saves a DBFilterBean
 * through FilterOperDb and returns the updated bean with RESULT_OK. Map-centre changes arrive
 * through a MapCenterLogic listener that lives from onCreate to onDestroy; CTopWnd lookups run on
 * SynoriaApplication.zorroHandler and post their results back through mHandler.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.HotelStarView;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the star view's callback, so star picks land in selectStar and are read again when the
 * search button builds the result.
 */
public class HotelFilterActivity extends BaseActivity implements View.OnClickListener, ChooseStarCallback {
	private SelectAdminDialog adminDialog;
	private AdminInfo selectAdminInfo;
	private AdminInfo[] adminInfos;
	private TextView topTitle;
	private int adultCount;
	private int childCount;
	/**
	 * Check-in and check-out as epoch milliseconds; 0 means no date is chosen yet, which hides the
	 * nights label and blocks the search.
	 */
	private long checkInValue;
	private long checkOutValue;
	private TextView checkInTv;
	private TextView checkOutTv;
	private TextView adultTv;
	private TextView childTv;
	private TextView centerTv;
	private TextView adminTv;
	private View adminLayout;
	private SeekBar discountBar;
	/**
	 * Upper discount bound; the discount bar listener pins it to 50, matching the bar's maximum.
	 */
	private int maxPercent = 100; 
	private int minPercent = 0;
	private RangeBar priceBar;
	private TextView maxPriceTv;
	private TextView minPriceTv;
	private TextView maxDiscountTv;
	private TextView minDiscountTv;
	private TextView selectDaysTv;
	private int maxPrice = 1000;
	private int minPrice = 0;
	/**
	 * Read from the incoming bean and written back unchanged on search.
	 */
	private boolean isBuxian;
	private FilterConditionBean filterBean;
	private MPoint mPoint;
	private int cityId;
	private HotelStarView hotelStarView;
	private Context context = this;
	/**
	 * Set by the background lookup in getCenterName and read by the SET_NEARBY_TITLE branch of
	 * mHandler, which clears it again once handled.
	 */
	private boolean bChangeAdmin = false;
	/**
	 * Price RangeBar thumb indices, kept so that both the saved record and the returned bean can
	 * restore the thumbs.
	 */
	private int leftIndex = 0;
	private int rightIndex = 0;
	/**
	 * loadData replaces this list with the bean's list; chooseStarCallback then changes it in
	 * place.
	 */
	List<Integer> selectStar = new LinkedList<Integer>();
	/**
	 * loadData must run before initData, which reads the copied fields, and initView must run
	 * before it too, because initData writes into the views. The listener is removed again in
	 * onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter);
		MapCenterLogic.getInstance().addListener(mDataChangeListener);
		filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
		loadData();
		initView();
		initData();
	}

	/**
	 * Resolves city, admin levels and the centre's display name for a point off the main thread,
	 * then hands the name to mHandler.
	 */
	private void getCenterName(final MPoint mPoint){
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				AdminInfo[] newAdminInfo = CTopWnd.GetAdminLevels();
				// Arrays.equals compares element by element and counts two nulls as equal, so the
				// flag is set only when the level list really differs.
				bChangeAdmin = !Arrays.equals(newAdminInfo, adminInfos);
				adminInfos = newAdminInfo;
				// Each new lookup defaults the selection to the first level, or to none when the
				// list is null or empty.
				if(adminInfos == null || adminInfos.length == 0)
					selectAdminInfo = null;
				else
					selectAdminInfo = adminInfos[0];
				// The SET_NEARBY_TITLE case shows the name and then falls through into the admin
				// refresh, which uses the flag computed above.
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE, CTopWnd.GetSearchCenterName()));
			}
		});
	}
	/**
	 * With no incoming bean every field keeps its initial value, such as the 0 to 1000 price
	 * range.
	 */
	private void loadData(){
		if(filterBean!=null){
			adultCount = filterBean.getAdultCount();
			childCount = filterBean.getChildCount();
			checkInValue = filterBean.getCheckIn();
			checkOutValue = filterBean.getCheckOut();
			
			maxPercent = filterBean.getMaxDiscount();
			minPercent = filterBean.getMinDiscount();
			maxPrice = filterBean.getMaxPrice();
			minPrice = filterBean.getMinPrice();
			isBuxian = filterBean.isBuxian();
			minPrice = filterBean.getMinPrice();
			maxPrice = filterBean.getMaxPrice();
			mPoint = filterBean.getmPoint();
			cityId = filterBean.getCityId();
			
			childCount = filterBean.getChildCount();
			adultCount = filterBean.getAdultCount();
			
			selectAdminInfo = filterBean.getSelectAdmin();
			adminInfos = filterBean.getAdminInfos();
			selectStar = filterBean.getSelectStar();
			roomGroup  = filterBean.getRoomGroup();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as from a screen closed without choosing, leaves all values untouched.
		if(data != null)
			switch (requestCode) {
			case 1:
				List<Date> dates = (List<Date>) data.getSerializableExtra("dates");
				// The first date is check-in and the last is check-out. Three returned dates, for
				// example, give 3 - 1 = 2 nights and the plural label.
				checkInValue = dates.get(0).getTime();
				checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
				checkOutValue = dates.get(dates.size()-1).getTime();
				checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
				int selectDay = dates.size()-1;
				selectDaysTv.setText(selectDay > 1 ? selectDay+" "+getString(com.common.utils.R.string.sNights):selectDay+" "+getString(com.common.utils.R.string.sNight));
				selectDaysTv.setVisibility(View.VISIBLE);
				TypedArray typeArray = ThemeChangeLogic.getViewTyped(this);
				// Resets both date labels to the hint colour, undoing the red set when search was
				// pressed without dates.
				int color = checkInTv.getHintTextColors().getDefaultColor();
				checkInTv.setTextColor(color);
				checkOutTv.setTextColor(color);
				typeArray.recycle();
				
				break;
			case PEOPLE_SELECT:
				List<HotelPeopleSetBean> mList = (List<HotelPeopleSetBean>) data.getSerializableExtra("people");
				roomGroup = Tools.getRoomGroupStr(mList);
				// Index 0 holds the adult count and index 1 the child count.
				int[] count = Tools.getChildAndAdultCount(mList);
				adultCount = count[0];
				childCount = count[1];
				adultTv.setText(adultCount+"");
				childTv.setText(childCount+"");
				break;
			}
	
	}
	
	private void initView(){
		adminTv = (TextView) findViewById(R.id.textview_admin);
		adminLayout = findViewById(R.id.layout_admin);
		adminLayout.setOnClickListener(this);
		centerTv = (TextView) findViewById(R.id.textview_center);
		findViewById(R.id.layout_center).setOnClickListener(this);
		View btnBack = findViewById(com.common.utils.R.id.btnBack);
		btnBack.setOnClickListener(this);
		topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sFilter);
		findViewById(com.common.utils.R.id.viewId).setOnClickListener(this);
		checkInTv = (TextView) findViewById(R.id.textview_checkIn);
		checkOutTv = (TextView) findViewById(R.id.textview_checkout);
		findViewById(R.id.choose_people_layout).setOnClickListener(this);
		adultTv = (TextView) findViewById(com.common.utils.R.id.txt_show_adultes_count);
		childTv = (TextView) findViewById(com.common.utils.R.id.txt_show_child_count);
		findViewById(R.id.search_btn).setOnClickListener(this);
		discountBar = (SeekBar) findViewById(R.id.coupon_seek);
		priceBar = (RangeBar) findViewById(R.id.price_seek);
		maxPriceTv = (TextView) findViewById(R.id.price_max_show);
		minPriceTv = (TextView) findViewById(R.id.price_min_show);
		maxDiscountTv = (TextView) findViewById(R.id.coupon_max_show);
		minDiscountTv = (TextView) findViewById(R.id.coupon_min_show);
		selectDaysTv = (TextView) findViewById(R.id.show_select_day);
		
		// The discount bar runs from 0 to 50 percent.
		maxDiscountTv.setText("-50%");
		discountBar.setMax(50);
		discountBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The progress becomes the minimum discount: 20 shows ">-20%", while 0 shows ">0%"
				// with no minus sign.
				maxPercent = 50;
				minPercent = progress;
				if(minPercent != 0)
					minDiscountTv.setText(">-"+minPercent+"%");
				else
					minDiscountTv.setText(">"+minPercent+"%");
				
			}
		});
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
					leftIndex = leftThumbIndex;
					rightIndex = rightThumbIndex;
					List<Integer> integers = Utils.showRangebar(maxPriceTv, minPriceTv, leftThumbIndex, rightThumbIndex);
				// Prices change only when the helper returns exactly two values, read as min then
				// max.
				if(integers != null && integers.size()==2){
					minPrice = integers.get(0);
					maxPrice = integers.get(1);
				}
			}
		});

		findViewById(R.id.calendar).setOnClickListener(this);
		hotelStarView = (HotelStarView) findViewById(R.id.star_view);
	}

	private void initData() {
		// Labels go plural only above one, so both 0 and 1 use the singular.
		if (childCount > 1){
			childTv.setText(childCount + " " + getString(com.common.utils.R.string.sChildren));
		}else{
			childTv.setText(childCount + " " + getString(com.common.utils.R.string.sChild));
		}
		if (adultCount > 1){
			adultTv.setText(adultCount + " " + getString(com.common.utils.R.string.sAdults));
		}else{
			adultTv.setText(adultCount + " " + getString(com.common.utils.R.string.sAdult));
		}
		if(checkInValue != 0 && checkOutValue != 0){
			checkInTv.setText(DateUtils.getHotelFilterStr(checkInValue));
			checkOutTv.setText(DateUtils.getHotelFilterStr(checkOutValue));
			long selectDay = DateUtils.nights(checkInValue, checkOutValue);
			if(selectDay>1)
				selectDaysTv.setText(selectDay+ " "+ getString(com.common.utils.R.string.sNights));
			else
				selectDaysTv.setText(selectDay+ " "+ getString(com.common.utils.R.string.sNight));
		}else{
			selectDaysTv.setVisibility(View.GONE);
		}
		// Prices are taken again from the bean returned by Utils.getFilterBean, replacing those
		// copied in loadData.
		filterBean = Utils.getFilterBean(filterBean, maxPriceTv);
		minPrice = filterBean.getMinPrice();
		maxPrice = filterBean.getMaxPrice();
		
		// The bar is set up again here because this method also runs on FLUSH_VIEW, where the
		// thumbs must follow the reloaded bean.
		priceBar = Utils.initRangeBar(priceBar);
		priceBar.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean.getThumbRightIndex());
		discountBar.setMax(50);
		discountBar.setProgress(filterBean.getMinDiscount());
		if(filterBean.getMinDiscount() != 0)
			minDiscountTv.setText(">-"+filterBean.getMinDiscount()+"%");
		else
			minDiscountTv.setText(">"+filterBean.getMinDiscount()+"%");
		// A stored centre name is shown as is; otherwise a known point is resolved in the
		// background, and with neither the label is left alone.
		if(filterBean.getCenterName() != null)
			centerTv.setText(filterBean.getCenterName());
		else if(mPoint != null){
			getCenterName(mPoint);
		}
		// The area row is hidden when there are no admin levels.
		if(adminInfos == null || adminInfos.length == 0)
			adminLayout.setVisibility(View.GONE);
		else if(selectAdminInfo != null && selectAdminInfo.m_sAdminName != null)
			adminTv.setText(selectAdminInfo.m_sAdminName);
		hotelStarView.setData(context, selectStar, this);
	}
	/**
	 * Removes the listener added in onCreate and resets the state value that the centre button
	 * sets to 6.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MapCenterLogic.getInstance().removeListener(mDataChangeListener);
		SynoriaApplication.currState = 0;
	}
	
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case com.common.utils.R.id.btnBack:
		case com.common.utils.R.id.viewId:
			finish();
			break;
		// currState 6 is set before SearchActivity opens; the centre listener sets it back to 0
		// when a new centre arrives.
		case R.id.layout_center:
			SynoriaApplication.currState = 6;
			Intent searchIntent = new Intent(this,SearchActivity.class);
			searchIntent.putExtra("isShowMapSelectedBtn", true);
			startActivity(searchIntent);
			break;
		case R.id.layout_admin:
			adminDialog = new SelectAdminDialog(this,adminInfos);
			adminDialog.setSelectAdmin(selectAdminInfo);
			adminDialog.showDialog(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The dialog was built from adminInfos, so the clicked position indexes that
					// same array.
					selectAdminInfo = adminInfos[position];
					filterBean.setSelectAdmin(selectAdminInfo);
					adminTv.setText(selectAdminInfo.m_sAdminName);
					adminDialog.dismiss();
				}
			});
			break;
		case R.id.search_btn:
			Intent intent = new Intent();
			// Without both dates the labels turn red and the screen stays open; nothing is saved.
			if(checkInValue == 0 || checkOutValue == 0){
				checkInTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
				checkOutTv.setTextColor(getResources().getColor(com.common.utils.R.color.red));
				break;
			}
			DBFilterBean dbFilterBean = new DBFilterBean();
			dbFilterBean.setCheckIn(checkInValue);
			dbFilterBean.setCheckOut(checkOutValue);
			dbFilterBean.setCityId(cityId);
			dbFilterBean.setAdultCount(adultCount);
			dbFilterBean.setChildCount(childCount);
			dbFilterBean.setMaxPrice(maxPrice);
			dbFilterBean.setMinPrice(minPrice);
			dbFilterBean.setMaxCoupon(maxPercent);
			dbFilterBean.setMinCoupon(minPercent);
			dbFilterBean.setRoomGroup(roomGroup);
			dbFilterBean.setCurrencyCode(SettingUtil.getInstance().getCurrency());
			// Joins the stars with commas, e.g. [3, 5] becomes "3,5"; with no stars selected no
			// string is set.
			if(null != selectStar && selectStar.size() != 0){
				String starStr = "";
				for(int i = 0; i<selectStar.size();i++){
					starStr += String.valueOf(selectStar.get(i));
					if(i!=selectStar.size()-1)
						starStr += ",";
				}
				dbFilterBean.setStarListStr(starStr);
			}
			dbFilterBean.setLeftIndex(leftIndex);
			dbFilterBean.setRightIndex(rightIndex);
			// Type 2 is the same key the centre listener uses in getRecord to load a city's saved
			// hotel filter.
			dbFilterBean.setType(2);
			FilterOperDb.getInstance().insert(dbFilterBean);
			// The change flags must be worked out before the setters below overwrite the bean's
			// old dates and guest counts.
			if(checkInValue == filterBean.getCheckIn() && checkOutValue == filterBean.getCheckOut())
				filterBean.setHotelDateChanged(false);
			else
				filterBean.setHotelDateChanged(true);
			
			if(childCount == filterBean.getChildCount() && adultCount == filterBean.getAdultCount())
				filterBean.setHotelPeopleChanged(false);
			else
				filterBean.setHotelPeopleChanged(true);
		
			filterBean.setChildCount(childCount);
			filterBean.setAdultCount(adultCount);
			filterBean.setCheckIn(checkInValue);
			filterBean.setCheckOut(checkOutValue);
			filterBean.setMaxPrice(maxPrice);
			filterBean.setMinPrice(minPrice);
			filterBean.setMaxDiscount(maxPercent);
			filterBean.setMinDiscount(minPercent);
			filterBean.setIsBuxian(isBuxian);
			filterBean.setRoomGroup(roomGroup);
			filterBean.setmPoint(mPoint);
			filterBean.setCityId(cityId);
			filterBean.setCenterName(centerTv.getText().toString());
			filterBean.setCityId(cityId);
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(selectAdminInfo);
			filterBean.setThumbRightIndex(rightIndex);
			filterBean.setThumbLeftIndex(leftIndex);
			filterBean.setSelectStar(selectStar);
			intent.putExtra("filterBean", filterBean);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.calendar:
			Intent calendarIntent = new Intent(this, CalendarActivity.class);
			Bundle bundle = new Bundle();
			// Unset dates, stored as 0, are passed as Date(0).
			bundle.putSerializable("firstdate", new Date(checkInValue));
			bundle.putSerializable("lastdate", new Date(checkOutValue));
			calendarIntent.putExtras(bundle);
			startActivityForResult(calendarIntent, 1);
			break;
		case R.id.choose_people_layout:
			Intent peopleIntent = new Intent(this,HotelPeopleSetActivity.class);
			// The room-group string is turned back into per-room guest entries so the guest screen
			// opens with the current setup.
			peopleIntent.putExtra("list",(Serializable)Tools.getPeoleListByRooms(roomGroup));
			startActivityForResult(peopleIntent, PEOPLE_SELECT);
			break;
		default:
			break;
		}
	}
	/**
	 * Reapplies the activity window to an admin dialog that is showing when the configuration
	 * changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if (adminDialog != null && adminDialog.isShowing()) {
			adminDialog.setWindow(HotelFilterActivity.this);
		}
	}
	
	/**
	 * Replaces the contents in place, keeping the list object that was handed to hotelStarView in
	 * initData.
	 */
	@Override
	public void chooseStarCallback(List<Integer> currSelectStars) {
		selectStar.clear();
		selectStar.addAll(currSelectStars);
	}
	
	/**
	 * Runs when a new map centre is picked. It flags whether the point moved, then reloads the
	 * admin levels and city in the background.
	 */
	private DataChangeListener mDataChangeListener = new DataChangeListener(){

		@Override
		public void onChange(Object obj) {
			SynoriaApplication.currState = 0;
			final CenterMapBean bean = (CenterMapBean) obj;
			// A first point, or one that is not equal to the current one, counts as a change and
			// is pushed to CTopWnd.
			if(mPoint == null || !mPoint.equals(bean.mPoint)){	
				filterBean.setCenterChange(true);
				mPoint = bean.mPoint;
				filterBean.setmPoint(mPoint);
				CTopWnd.SetPosition(mPoint.x, mPoint.y);
			}else
				filterBean.setCenterChange(false);
			filterBean.setCenterName(bean.centerMapName);
			
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					AdminInfo[] newAdminInfo = CTopWnd.GetAdminLevels();
					mHandler.sendMessage(mHandler.obtainMessage(SET_ADMIN, newAdminInfo));
					int newCityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
					// Only a city change loads that city's saved type-2 filter; when none exists,
					// or the city is unchanged, the views are not reloaded.
					if(newCityId != cityId){
						cityId = newCityId;
						DBFilterBean bean = FilterOperDb.getInstance().getRecord(newCityId,2);
						if(bean != null){
							filterBean.setDbFilterBean(bean);
							mHandler.sendEmptyMessage(FLUSH_VIEW);
						}else
							return;
					}else
						return;
				}
			});
			centerTv.setText(bean.centerMapName);
		}
	};
	/**
	 * Request code for the guest screen; the calendar uses 1.
	 */
	private final int PEOPLE_SELECT = 1000;
	private String roomGroup;
	/**
	 * SET_DATE shares value 1 and SET_STAR shares value 2, so mHandler routes them to the
	 * SET_NEARBY_TITLE and SET_ADMIN cases.
	 */
	private final int SET_NEARBY_TITLE = 1;
	private final int SET_DATE = 1;
	private final int SET_STAR = 2;
	private final int SET_ADMIN = 2;
	private final int FLUSH_VIEW = 3;

	/**
	 * Carries background lookup results back to the views: a centre name, new admin levels, or a
	 * request to reload everything.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				centerTv.setText((String)msg.obj);
			// For SET_ADMIN the change flag comes from the message's array; when arriving from the
			// fall-through, the flag set in getCenterName is used.
			case SET_ADMIN:
				if(msg.what == SET_ADMIN){
					bChangeAdmin = !Arrays.equals((AdminInfo[]) msg.obj, adminInfos);
					adminInfos = (AdminInfo[]) msg.obj;
					filterBean.setAdminInfos(adminInfos);
				}
				// On a change, an empty list hides the area row and clears the selection, while a
				// non-empty list shows the row and picks the first level.
				if(bChangeAdmin){
					if (adminInfos == null || adminInfos.length == 0) {
						adminLayout.setVisibility(View.GONE);
						filterBean.setSelectAdmin(null);
						filterBean.setAdminInfos(adminInfos);
					}else {
						adminLayout.setVisibility(View.VISIBLE);
						selectAdminInfo = adminInfos[0];
						filterBean.setSelectAdmin(selectAdminInfo);
						if(selectAdminInfo != null && selectAdminInfo.m_sAdminName != null )
							adminTv.setText(selectAdminInfo.m_sAdminName);
					}
					filterBean.setAdminChange(bChangeAdmin);
				}
				// Cleared so a stale flag does not affect the next message.
				bChangeAdmin = false;
				break;
			// Reloads the fields from filterBean, which the listener just filled with the saved
			// record, and then refreshes every view.
			case FLUSH_VIEW:
				loadData();
				initData();
				break;
			}
		}
	};
	
	
	
}
