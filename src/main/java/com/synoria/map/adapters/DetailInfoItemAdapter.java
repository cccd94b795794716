/*
 * Drives a RecyclerView for a place's detail screen, where each DetailInfoBean's viewType picks
 * one of three row kinds: a list entry for a nearby or related place, a section title, or a
 * container row that holds one custom panel (reviews, travel book, trip, reservation, information,
 * profile, footer). Data for the panels arrives through setters, which may run before or after a
 * panel exists. Each setter stores its value in a field and, if the panel is already built, pushes
 * the value into it straight away. Each fill method builds its panel once, behind a boolean flag,
 * and hands it whatever the fields hold at that moment. destroyAdapterView cancels pending loads
 * in the review, reservation and information panels.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.PoiDetailViews.InformationView;
import com.synoria.views.PoiDetailViews.ReservationView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.PoiDetailViews.TravelBookView;
import com.synoria.views.PoiDetailViews.TripView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class DetailInfoItemAdapter extends ListBaseAdapter<DetailInfoBean> {
	/**
	 * Read only when the reservation panel is built, so setDetailItemView must run before the
	 * type-21 row binds for the panel to get it.
	 */
	private View detailItemView;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Stays null until the type-22 row binds, which is why every information setter checks it
	 * before forwarding.
	 */
	private InformationView cusInformationView;
	private DetailInfoItemView detailView;
	private DetailViewCallBack detailCallBack;
	private BitmapUtils bitmapUtils;
	private MPoint mPoint;
	private FilterConditionBean filterBean;
	private POIDetailInfoBean poiDetailInfoBean;
	private PoiGenInfoBean poiGenInfoBean;
	private PoiOnlineInfoBean poiOnlineInfoBean;
	private ProfileBean onLinPoiInfoBean;
	/**
	 * Read only when the trip panel is built; setting it afterwards does not reach the panel.
	 */
	private TripPoiInfoBean[] tripInfos;
	private View bottomView;
	private ReservationView cusReservationView;
	private TripView tripView;
	private POIDetailInfoBean profileDetailBean;
	private BoobuzInfoBean boobuzInfoBean;
	/**
	 * Zero means the value has not been set, and fillInformation forwards it only when it is
	 * nonzero.
	 */
	private int updateCode;

	private TravelBookDetailBean travelBookDetailBean;
	private TravelBookView travelBookView;
	private BoobuzProfileView boobuzProfileView;

	private ReviewsView cusReviewView;

	/**
	 * The place this screen describes; it is handed to each panel and to the nearby-list activity.
	 */
	private InfoBarItem mInfoItem;

	public void setDetailItemView(View detailItemView) {
		this.detailItemView = detailItemView;
	}

	public DetailInfoItemAdapter(Context context,InfoBarItem infoBarItem) {
		super(context);
		mContext =  context;
		mInflater = LayoutInflater.from(mContext);
		// The position is captured once here, and every distance shown in list rows is measured
		// from it, so later movement is not reflected.
		mPoint = CTopWnd.GetPosition();
        mInfoItem = infoBarItem;
	}

	//尾部加载view的状态
	private boolean isFooterLoad = false;

	/**
	 * One flag per panel type, set before the panel is built, so rebinding the same viewType adds
	 * nothing a second time.
	 */
	boolean isBoobuzProfileLoad = false;
	boolean isInformationLoaded = false;
	boolean isReservationLoad = false;
	boolean isTripLoaded = false;
	boolean isTravleBookLoad = false;
	boolean isReviewLoad = false;

	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean){
		// Only the profile panel receives this value immediately; the other panels read the field
		// only when they are first built.
		this.poiDetailInfoBean = poiDetailInfoBean;
		if(boobuzProfileView != null)
			boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
	}

	public void setProfileDetailBean(POIDetailInfoBean profileDetailBean, BoobuzInfoBean boobuzInfoBean){
		this.profileDetailBean = profileDetailBean;
		this.boobuzInfoBean = boobuzInfoBean;
		if(boobuzProfileView != null){
			boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
		}
	}

	/**
	 *
	 * @param key(requestcode)
	 * @param data
	 */
	public void setDateAndPeople(int key, Intent data){
		// Forwards an activity result, identified by its request code, to the reservation panel;
		// it is dropped if that panel has not been built yet.
		if(cusReservationView != null){
			cusReservationView.setDateAndPeople(key, data);
		}
	}


	public void setReservationData(DetailViewCallBack detailCallBack,
								   BitmapUtils bitmapUtils, DetailInfoItemView detailView,
								   FilterConditionBean filterBean) {
		// None of these values is pushed to an existing panel, so this must run before the
		// reservation row binds. bitmapUtils is also used by the list rows, which create their own
		// if it is still null.
		this.detailCallBack = detailCallBack;
		this.filterBean = filterBean;
		this.detailView = detailView;
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * 设置底部view,并传给预订view
	 * @param bottomView
	 */
	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
		if(cusReservationView != null){
			cusReservationView.setBottomView(bottomView);
		}
	}


	public void setTravelBookbean(TravelBookDetailBean travelBookDetailBean){
		this.travelBookDetailBean = travelBookDetailBean;
		if(travelBookView != null){
			travelBookView.setTravelBookBean(travelBookDetailBean);
		}
	}

	
	public void setInformationData(POIDetailInfoBean poi, FilterConditionBean filterBean){
		// Unlike the other setters, this only stores the values, so it takes effect only if called
		// before the type-22 row binds.
		this.poiDetailInfoBean = poi;
		this.filterBean = filterBean;
	}

	public void setOnLinePoiInformation(  PoiGenInfoBean poiGenInfoBean){
		this.poiGenInfoBean = poiGenInfoBean;
		if(cusInformationView != null)
			cusInformationView.setOnlineBaseData(poiGenInfoBean);
	}

	
	public void setInformationPoiOnlineInfo(final PoiOnlineInfoBean poiOnlineInfoBean){
		this.poiOnlineInfoBean = poiOnlineInfoBean;
		if(cusInformationView != null)
			cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
	}

	
	public void setIsShowShareInfo(int updateCode){
		this.updateCode = updateCode;
		if(cusInformationView != null){
			cusInformationView.setIsShowShareInfo(updateCode);
		}
	}

	
	public void setOnlinePhotoData(ProfileBean onlinPoiInfoBean){
		this.onLinPoiInfoBean = onlinPoiInfoBean;
		if(cusInformationView != null)
			cusInformationView.setOnlinePhotoData(onlinPoiInfoBean);
	}


	public void setTripInfos(TripPoiInfoBean[] tripInfos){
		this.tripInfos = tripInfos;
	}


	@Override
	public int getLayoutId() {
		// Layouts are chosen per view type in onCreateViewHolder instead of coming from a single
		// layout id.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// The data list itself decides the row kind through each bean's viewType field, so the
		// order and mix of rows is set by whoever fills mDataList.
		return mDataList.get(position).viewType;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, int position) {
		int viewType = getItemViewType(position);

		// Types 1, 2, 6–9, 14 and 15 are place rows, and types 3, 4, 10–13 and 16–18 are section
		// titles. Any type not listed (for example 23) gets a holder in onCreateViewHolder but is
		// never filled here.
		switch (viewType) {
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			fillPlaceNearby(holder,position);
			break;
		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
			fillTitle(holder,position);
			break;

		case 5:
			fillReview(holder,position);
			break;

		case 19:
			fillTravelBookView(holder,position);
			break;

		case 20:
			fillTrip(holder,position);
			break;

		case 21:
			fillReservation(holder,position);
			break;

		case 22:
			fillInformation(holder,position);
			break;

		case 24:
			fillBoobuzProfile(holder,position);
			break;

		case 25:
			fillFooterView(holder,position);
			break;
		}
	}

	public void fillFooterView(SuperViewHolder holder,int position){
		// The flag means only the first holder bound for this type receives the footer.
		if(!isFooterLoad){
			isFooterLoad = true;

			// Every panel-type row inflates review_container, so each fill method finds the same
			// reviews_container LinearLayout and appends its panel to it.
			LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
			View footerView = mInflater.inflate(R.layout.footer_view, null, false);
			container.addView(footerView);
		}
	}
	public void fillBoobuzProfile(SuperViewHolder holder,int position){
		if(!isBoobuzProfileLoad){
			isBoobuzProfileLoad = true;

			LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
			boobuzProfileView = new BoobuzProfileView(mContext, mInfoItem);

			if(poiDetailInfoBean != null){
				boobuzProfileView.setPoiDetailBean(poiDetailInfoBean);
			}
			if(profileDetailBean != null || boobuzInfoBean != null){
				boobuzProfileView.fillMile(profileDetailBean, boobuzInfoBean);
			}

			container.addView(boobuzProfileView);
		}
	}

	public void fillInformation(SuperViewHolder holder,int position){
		if(!isInformationLoaded){
			isInformationLoaded = true;

			cusInformationView = new InformationView(mContext, mInfoItem);
			// Offline data is set first, then any online values that arrived before this row bound
			// are replayed. Later arrivals reach the panel through the setters instead.
			cusInformationView.setOffineData(poiDetailInfoBean, filterBean, mPoint);
			if(poiGenInfoBean != null)
				cusInformationView.setOnlineBaseData(poiGenInfoBean);
			if(poiOnlineInfoBean != null)
				cusInformationView.setPoiOnlineInfo(poiOnlineInfoBean);
			if(onLinPoiInfoBean != null)
				cusInformationView.setOnlinePhotoData(onLinPoiInfoBean);
			if(updateCode != 0)
				cusInformationView.setIsShowShareInfo(updateCode);
			LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
			container.addView(cusInformationView);
		}
	}

	public void fillReservation(SuperViewHolder holder,int position){
		if(!isReservationLoad){
			isReservationLoad = true;

			LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
			cusReservationView = new ReservationView(mContext);
			// The detail item view and the bottom view are handed over at construction; bottomView
			// can also arrive later through setBottomView.
			cusReservationView.setDetailItemView(detailItemView);
			if(bottomView != null)
				cusReservationView.setBottomView(bottomView);
			cusReservationView.setOfflineData(poiDetailInfoBean, mInfoItem, bitmapUtils, detailCallBack, detailView, filterBean);
			container.addView(cusReservationView);
		}
	}

	public void fillTrip(SuperViewHolder holder,int position){
		if(!isTripLoaded){
			isTripLoaded = true;

			LinearLayout container = (LinearLayout) holder.getView(R.id.reviews_container);
			tripView = new TripView(mContext);
			tripView.setData(tripInfos, poiDetailInfoBean, mInfoItem, mPoint);
			container.addView(tripView);
		}
	}

	public void clickTripRoutePlan(){
		// Does nothing until the trip row has been bound and its panel built.
		if(tripView != null){
			tripView.clickRoutePlan();
		}
	}

	public void fillTravelBookView(SuperViewHolder holder,int position){
		if(!isTravleBookLoad){
			isTravleBookLoad = true;

			travelBookView = new TravelBookView(mContext, mInfoItem, mPoint);
			if(travelBookDetailBean != null)
				travelBookView.setTravelBookBean(travelBookDetailBean);
			LinearLayout travelBookContainer = (LinearLayout) holder.getView(R.id.reviews_container);
			travelBookContainer.addView(travelBookView);
		}
	}

	public void fillReview(SuperViewHolder holder,int position){
		if(!isReviewLoad){
			isReviewLoad = true;

			cusReviewView = new ReviewsView(mContext, mInfoItem);
			cusReviewView.setPoiInfoBeanData(poiDetailInfoBean);
			LinearLayout reviewContainer = (LinearLayout) holder.getView(R.id.reviews_container);
			reviewContainer.addView(cusReviewView);
		}
	}

	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		SuperViewHolder holder = null;
		// Types 19–25 (except 23) each inflate the same container layout, separately listed;
		// unknown types fall back to the place-row layout.
		switch (viewType) {
		case 1:
		case 2:
		case 6:
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
			itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout,null);
			holder = new SuperViewHolder(itemView);
			break;

		case 3:
		case 4:
		case 10:
		case 11:
		case 12:
		case 13:
		case 16:
		case 17:
		case 18:
			itemView = mInflater.inflate(R.layout.common_title, null);
			holder = new SuperViewHolder(itemView);
			break;

		case 5:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;

		case 19:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		case 20:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		case 21:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		case 22:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		case 24:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		case 25:
			itemView = mInflater.inflate(R.layout.review_container, null);
			holder = new SuperViewHolder(itemView);
			break;
		default:
			itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout,null);
			holder = new SuperViewHolder(itemView);
			break;
		}
		return holder;
	}

	public void fillTitle(SuperViewHolder holder, int position) {
		// A title row's "view more" marker depends on how many rows of its paired type exist. The
		// marker is reset to GONE first because recycled holders may still show it from a previous
		// bind.
		final DetailInfoBean bean = mDataList.get(position);
		View titleLayout = holder.getView(R.id.title_layout);
		TextView titleTv = (TextView) holder.getView(R.id.title_text);
		View viewMoreView = holder.getView(R.id.view_more);
		viewMoreView.setVisibility(View.GONE);
		int count = 0;
		switch (bean.viewType) {

		case 3:
			// With five or more type-1 rows, for example, the marker appears; four or fewer leave
			// it hidden. The title stays clickable either way.
			titleTv.setText(mContext.getString(com.common.utils.R.string.sPlaceNearby));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 1){
					count++;
				}
			}
			if(count >=5){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					// The same activity serves both nearby lists, and this flag (true here, false
					// for partners) tells it which one to show.
					intent.putExtra("isPlaceNearby", true);
					mContext.startActivity(intent);
				}
			});
			break;
		case 4:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sPartnerNearby));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 2){
					count++;
				}
			}
			if(count >=5){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", false);
					mContext.startActivity(intent);
				}
			});
			break;

		case 10:
			// Category titles show the marker from three rows of the paired type: attractions 7,
			// restaurants 8, hotels 9, shopping 6.
			titleTv.setText(mContext.getString(com.common.utils.R.string.sAttraction));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 7){
					count++;
				}
			}
			if(count >=3){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
				}
			});
			break;
		case 11:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sRestaurant));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 8){
					count++;
				}
			}
			if(count >=3){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
				}
			});
			break;
		case 12:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sHotel));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 9){
					count++;
				}
			}
			if(count >=3){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
				}
			});
			break;
		case 13:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sShopping));
			count = 0;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 6){
					count++;
				}
			}
			if(count >=3){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
				}
			});
			break;

		case 16:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sTravelBook));
			// The travel book title shows the marker as soon as any single type-15 row exists,
			// unlike the count thresholds above.
			boolean haveTravelBook = false;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 15){
					haveTravelBook = true;
					break;
				}
			}
			if(haveTravelBook){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
				}
			});
			break;
		case 17:
			titleTv.setText(mContext.getString(com.common.utils.R.string.sTrip));
			boolean haveTrip = false;
			for(int i = 0;i<getDataList().size();i++){
				if(getDataList().get(i).viewType == 14){
					haveTrip = true;
					break;
				}
			}
			if(haveTrip){
				viewMoreView.setVisibility(View.VISIBLE);
			}
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TripFragmentActivity.class);
					// The value selects the page the trip activity opens on: 1 for this title, 0
					// for the "my trip" title below.
					intent.putExtra("currentItem", 1);
					mContext.startActivity(intent);
				}
			});
			break;
		case 18:
			// This title never shows the "view more" marker; only its click target is set.
			titleTv.setText(mContext.getString(com.common.utils.R.string.sMyTrip));
            titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TripFragmentActivity.class);
					intent.putExtra("currentItem", 0);
					mContext.startActivity(intent);
				}
			});
			break;
		}

	}

	public void fillPlaceNearby(final SuperViewHolder holder, int position) {
		// Fills a place row from its bean, shows the right picture, and wires clicks that open the
		// place's full info. The behaviour differs for travel book rows (15) and trip rows (14).
		final DetailInfoBean bean = mDataList.get(position);
		TextView timeTv = (TextView) holder.getView(R.id.textview_time);
		TextView descInfoTv = (TextView) holder.getView(R.id.textview_content);
		TextView resLikenumberTv,readNumberTv;

		// Only travel book rows show a time; all other rows hide the field so a recycled holder
		// does not keep an old value.
		if ((bean.viewType == 15)) {
			timeTv.setVisibility(View.VISIBLE);
            String time = Tools.getShowTimeString(mContext,bean.m_lDateTime);
			timeTv.setText(time);
		} else {
			timeTv.setVisibility(View.GONE);
		}
		resLikenumberTv = (TextView) holder.getView(R.id.textview_like);
		readNumberTv = (TextView) holder.getView(R.id.textview_read);
		// A count of zero or below hides the whole like block rather than showing "0"; read counts
		// below follow the same rule.
		if (bean.m_nLikeNumber > 0) {
			holder.getView(com.common.utils.R.id.layout_like).setVisibility(View.VISIBLE);
			resLikenumberTv.setText(""+bean.m_nLikeNumber);
		}
		else {
			holder.getView(com.common.utils.R.id.layout_like).setVisibility(View.GONE);
		}
		if (bean.m_nReadNumber > 0) {
			holder.getView(com.common.utils.R.id.layout_read).setVisibility(View.VISIBLE);
			readNumberTv.setText(""+bean.m_nReadNumber);
		}
		else {
			holder.getView(com.common.utils.R.id.layout_read).setVisibility(View.GONE);
		}
		TextView titleNear = (TextView) holder.getView(R.id.textview_title);
		titleNear.setText(bean.m_strTitle);
			TextView priceNear = (TextView) holder.getView(R.id.price);
		priceNear.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext,priceNear,bean.m_nPrice,bean.m_nUnit,true,false,true);
        RatingBar recScore = (RatingBar) holder.getView(R.id.footprint_rating);
		recScore.setRating(bean.m_fRank);
		TextView saleText = (TextView) holder.getView(R.id.percentage);
		saleText.setVisibility(View.VISIBLE);
        // m_nCoupon is read as the percent of the full price that is charged. 100 means no
        // discount, while 80 would show "-20%".
        if(bean.m_nCoupon == 100){
        	saleText.setVisibility(View.GONE);
        }else{
        	saleText.setVisibility(View.VISIBLE);
        	saleText.setText("-" + (100 - bean.m_nCoupon) + "%");
        }

		// m_strSummary must be non-null here. Line breaks are replaced with spaces so the summary
		// reads as one line.
		descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
		TextView distanceTv = (TextView) holder.getView(R.id.textview_distance);
		String disStr;
		// Distance is from the position captured in the constructor to the place's coordinates.
		disStr = SearchLogic.getInstance().getDis(bean.m_fPtX,bean.m_fPtY, mPoint.x, mPoint.y);
		distanceTv.setText(disStr);

		TextView avisTv = (TextView) holder.getView(R.id.textview_avis);
		if(bean.m_nReviewNumber > 0){
			avisTv.setVisibility(View.VISIBLE);
			avisTv.setText(bean.m_nReviewNumber + mContext.getString(R.string.sAvis));
		}else{
			holder.getView(R.id.textview_avis).setVisibility(View.GONE);
		}

		final ImageView netImageView = (ImageView) holder.getView(R.id.img_net);
		// Creates the loader lazily when setReservationData was never called or passed null; the
		// result is kept for later rows.
		if (bitmapUtils == null) {
			bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils,
					true,Tools.getPhotoPath(mContext));
		}
		final ImageView photoImg = (ImageView) holder.getView(R.id.img);
		// The local picture is shown first and the network view hidden. They swap only when the
		// online thumbnail actually loads, so a failed load leaves the local picture in place.
		photoImg.setVisibility(View.VISIBLE);
		netImageView.setVisibility(View.GONE);
		if(bean.m_lPicId != 0){
			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId,bean.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density, com.common.utils.R.drawable.poiphoto_loading_s);
			// The thumbnail folder is built by dropping the last character of the relative path
			// and appending "s/". For example, "pic/" becomes "pics/". The path must not be empty,
			// or substring throws.
			String thumbPath = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() - 1) + "s/";
			bitmapUtils.display(netImageView,
					Tools.getOnlinePicUrl(thumbPath,bean.m_lPicId+"",false),
					new BitmapLoadCallBack<ImageView>() {

						@Override
						public void onLoadCompleted(
								ImageView container,
								String uri,
								Bitmap bitmap,
								BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							if (bitmap != null) {
								photoImg.setVisibility(View.GONE);
								netImageView.setVisibility(View.VISIBLE);
								netImageView.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadFailed(ImageView container, String uri,
												 Drawable drawable) {
						}
					});
		}else {
			// With no picture id, a throwaway InfoBarItem carries only the type fields PoiLogic
			// needs to choose a default picture for this kind of place.
			InfoBarItem infoItem = new InfoBarItem();
			infoItem.m_OrigPoitype = bean.m_OrigPoitype;
			infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoItem.m_poiSponsorType = bean.m_poiSponsorType;
			PoiLogic.getInstance().setPoiListImgPicture(mContext,photoImg,infoItem);
		}

		if ((bean.viewType == 15)) {
			// For travel book rows the whole row is the click target and opens full info for this
			// one item alone, with 0 as the last argument rather than -1.
			holder.getView(com.common.utils.R.id.root_view).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					List<DetailInfoBean> detailList = new LinkedList<DetailInfoBean>();
					detailList.add(bean);
					List<InfoBarItem> poiList = PoiLogic.getInstance().detailInfoBean2InfobarList(detailList);
					InfoBarItem poi = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, poiList, poi, 1, 0);
				}
			});
		}
		else {
			holder.getView(com.common.utils.R.id.layout_img).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// A trip row is opened as a one-item list. Other rows pass the whole
							// mDataList, so the next screen gets every row of every type.
							if (bean.viewType == 14)
							{
								List<DetailInfoBean> detailList = new LinkedList<DetailInfoBean>();
								detailList.add(bean);
								List<InfoBarItem> poiList = PoiLogic.getInstance().detailInfoBean2InfobarList(detailList);
								InfoBarItem poi = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
								SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext,poiList,poi,1,-1);
							}
							else {
								SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext,PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList),PoiLogic.getInstance().detailInfoBean2InfoBar(bean),1,-1);
								// The network image gets its click forwarder only after the first
								// click on the image area; from then on, tapping it repeats that
								// click.
								netImageView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												holder.getView(com.common.utils.R.id.layout_img).performClick();
											}
										});
							}
						}
					});

			holder.getView(R.id.layout_fooptprint_info).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (bean.viewType == 14)
							{
								List<DetailInfoBean> detailList = new LinkedList<DetailInfoBean>();
								detailList.add(bean);
								List<InfoBarItem> poiList = PoiLogic.getInstance().detailInfoBean2InfobarList(detailList);
								InfoBarItem poi = PoiLogic.getInstance().detailInfoBean2InfoBar(bean);
								SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, poiList, poi, 1, -1);

							}
							else {
								// Here only rows with the same viewType as the tapped one are
								// collected, so the full-info screen pages within one category.
								// The image click above, by contrast, passes every row.
								List<DetailInfoBean> list = new LinkedList<DetailInfoBean>();
								for(int i=0;i<mDataList.size();i++)
								{
									if (mDataList.get(i).viewType == bean.viewType)
									{
										list.add(mDataList.get(i));
									}
								}
								SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,PoiLogic.getInstance().detailInfoBean2InfobarList(list),PoiLogic.getInstance().detailInfoBean2InfoBar(bean),1,-1);

								netImageView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												holder.getView(com.common.utils.R.id.layout_img).performClick();
											}
										});
							}
						}
					});
		}
	}


	public void destroyAdapterView(){
		// Cancels pending loads and drops references for the review, reservation and information
		// panels. The load flags stay set, so later binds do not rebuild these panels, and setters
		// then only store values in fields.
		if(cusReviewView != null ){
			cusReviewView.removeLoadRunnable();
			cusReviewView = null;
		}
		if(cusReservationView != null){
			cusReservationView.removeLoadRunnable();
			cusReservationView = null;
		}
		if(cusInformationView != null){
			cusInformationView.removeLoadRunnable();
			cusInformationView.removeListener();
			cusInformationView = null;
		}

	}

}
