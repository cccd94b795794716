/*
 * Turns a jump request from another app into navigation inside this one. dealJumpLogic parses the
 * launching intent's jumpInfo JSON into the shared SynoriaApplication.jumpInfoBean, and
 * jump2OtherPage switches on its action string. The first four actions post a native lookup. Those
 * runnables send mHandler a message whose what picks the screen and whose obj is the caller's
 * context; its data or arg1 carries an InfoBarItem under "infoBar" or a load-more type.
 * dealBackLogic returns to the source app and clears the bean, and the other methods handle the
 * booking and call-center jumps.
 */
package com.synoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.common.beans.AppJumpInfoBean;
import com.common.utils.R;
import com.common.utils.tools.Jump2BoobuzUtils;
import com.common.utils.tools.Jump2BookingUtils;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

/**
 * Routes a cross-app jump, held in SynoriaApplication.jumpInfoBean, to the matching screen.
 * CTopWnd lookups run on zorroHandler, and the results come back through mHandler, which starts
 * the activities.
 */
public class JumpUtils {
	/**
	 * Message what codes read by mHandler: GET_POIID shows a full POI info view,
	 * SET_POSITION_SUCCESS opens a list screen chosen by arg1, and GET_INFOBARITEM opens
	 * AddToMyTripActivity.
	 */
	public final static int GET_POIID = 1;
	public final static int SET_POSITION_SUCCESS = 2;
	public final static int GET_INFOBARITEM = 3;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads JumpUtils, so
     * that thread must have one, and handleMessage starts its activities there.
     */
    static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Context mContext;
			switch (msg.what) {
			case GET_POIID:
				List<InfoBarItem>  mList = new LinkedList<InfoBarItem>();
				InfoBarItem mInfoBarItem = (InfoBarItem) msg.getData().getSerializable("infoBar");
				// Snapshot POIs are flagged as shared before they are shown.
				if(mInfoBarItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT)
					mInfoBarItem.isSharePoi = true;
				mList.add(mInfoBarItem);
				// obj is cast to Activity on the next line, so a caller that reaches GET_POIID
				// must pass an Activity as the context, or a ClassCastException is thrown.
				mContext = (Context) msg.obj;
				// The list holds just this one item, and the same item is also passed as the
				// selected one.
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, mList, mInfoBarItem, 1, -1);
				break;
			case SET_POSITION_SUCCESS:
				 mContext = (Context) msg.obj;
				 // This reads the loadMoreType carried in arg1, taken from the bean when the
				 // message was posted. A loadMoreType with no case below starts
				 // nothing.
				 switch (msg.arg1) {
			      case 2:  // 如果是查找旅行书籍的
					Intent toTravelBookIntent = new Intent(mContext, TravelBookFragmentActivity.class);
					mContext.startActivity(toTravelBookIntent);
			      	break;
			      case 3:    // 如果是查找旅行路线的
			      	Intent toCityTripIntent = new Intent(mContext, TripFragmentActivity.class);
			      	// Cases 3 and 4 open the same TripFragmentActivity and differ only by this
			      	// currentItem extra, 1 here and 0 below.
			      	toCityTripIntent.putExtra("currentItem",1);
			      	mContext.startActivity(toCityTripIntent);
			      	break;
			      case 4:    // 如果是查找用户行程的
			    	  Intent toTripIntent = new Intent(mContext, TripFragmentActivity.class);
			    	  toTripIntent.putExtra("currentItem",0);
			    	  mContext.startActivity(toTripIntent);
						break;
			      case 5:    // 如果是查找推荐地点的
						Intent toEatIntent = new Intent(mContext, EatFragmentActivity.class);
						mContext.startActivity(toEatIntent);
						break;
			      case 6:    // 如果是查找住宿
						Intent toHotelIntent = new Intent(mContext, HotelFragmentActivity.class);
						mContext.startActivity(toHotelIntent);
						break;
			      case 7:    // 如果是查找吸引的
						Intent toAttractionIntent = new Intent(mContext, AttractionFragmentActivity.class);
						mContext.startActivity(toAttractionIntent);
						break;
			      case 9:    // 如果是查找优惠券的
			      	  Intent toCouponIntent = new Intent(mContext, CouponFragmentActivity.class);
			      	  mContext.startActivity(toCouponIntent);
						break;
			      }
				break;
			case GET_INFOBARITEM:
				mContext = (Context) msg.obj;
				// Read back from the same "infoBar" key that the click_add_trip_jump runnable
				// wrote.
				InfoBarItem infoBar =	 (InfoBarItem) msg.getData().getSerializable("infoBar");
				Intent toTripIntent = new Intent(mContext, AddToMyTripActivity.class);
				toTripIntent.putExtra("infoBarItem", infoBar);		
				mContext.startActivity(toTripIntent);
				break;
			}
		};
	};
	public static void dealJumpLogic(Activity mActivity){
		Intent intent = mActivity.getIntent();
		if(intent != null){
			// An absent or empty extra leaves any previously stored bean in place rather than
			// clearing it.
			String jumpInfo = intent.getStringExtra("jumpInfo");
			if (!TextUtils.isEmpty(jumpInfo)) {
				// Gson throws on malformed JSON, so a bad extra aborts the call before any jump is
				// made.
				SynoriaApplication.jumpInfoBean = new Gson().fromJson(jumpInfo, AppJumpInfoBean.class);
			}
		}
		// When the app is not yet marked as started, the bean is only stored and no jump is made
		// here.
		if(SynoriaApplication.isAlreadyStart){
			jump2OtherPage(mActivity);
		}
	}
	
	/**
	 * Dispatches on getAction(). A null or unknown action does nothing.
	 */
	public static void jump2OtherPage(final Context mContext){
		// The runnables below capture this local, so clearing SynoriaApplication.jumpInfoBean in
		// dealBackLogic after they are posted does not affect them.
		final AppJumpInfoBean jumpBean = SynoriaApplication.jumpInfoBean;
		// The action is checked for null first because a switch on a null String throws
		// NullPointerException.
		if(jumpBean != null && jumpBean.getAction() != null){
			switch (jumpBean.getAction()) {
			case "click_jump_trip_travelbook":
				// These are copied before posting, so the runnable uses their values at call time.
				// The other cases read the bean taken at call time inside run().
				final int tripOrTravelBookId = SynoriaApplication.jumpInfoBean.getTripOrTravelBookId();
				final int poiType = SynoriaApplication.jumpInfoBean.getPoiType();
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// A poiType that is neither travel book nor trip, or a lookup that returns
						// nothing, sends no message and so opens nothing.
						if(poiType == Constant.POI_TYPE_TRAVELBOOK){
						// Only the first returned bean is shown. The two branches differ only in
						// the lookup call and in the label string passed to recommendPOI2InfoBar.
						RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetTravelbookById(tripOrTravelBookId);
						if(recommendPOIBeen!=null&&recommendPOIBeen.length>0){
							RecommendPOIBean bean = recommendPOIBeen[0];
							InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sTravelBook),true);
					    	Bundle bundle = new Bundle();
							bundle.putSerializable("infoBar", infoBarItem);
							Message message = mHandler.obtainMessage();
							message.setData(bundle);
							message.what = GET_POIID;
							message.obj=mContext;
							mHandler.sendMessage(message);
						}
						}else if(poiType == Constant.POI_TYPE_TRIP){
							RecommendPOIBean[] recommendPOIBeen = CTopWnd.GetTripById(tripOrTravelBookId);
							if(recommendPOIBeen!=null&&recommendPOIBeen.length>0){
								RecommendPOIBean bean = recommendPOIBeen[0];
								InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, SynoriaApplication.getInstance().getApplicationContext().getString(R.string.sTrip),true);
						    	Bundle bundle = new Bundle();
								bundle.putSerializable("infoBar", infoBarItem);
								Message message = mHandler.obtainMessage();
								message.setData(bundle);
								message.what = GET_POIID;
								message.obj=mContext;
								mHandler.sendMessage(message);
							}
						}											
					}
				});
				break;

			case "click_rec_poi_jump":
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						InfoBarItem infoBarItem = new InfoBarItem();
						StaticPOIInfo info = new StaticPOIInfo();
						// The int casts drop any fraction, e.g. 31.9 becomes 31.
						info.m_nStaticLat = (int)jumpBean.getLat();
						info.m_nStaticLng  = (int)jumpBean.getLng();
						info.m_sStaticName = jumpBean.getM_sStaticName();
						int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
						// A zero id skips the description lookup, leaving an item that carries
						// only m_OrigPoitype set to POI_TYPE_TOUR.
						if(poiId == 0){
							infoBarItem.m_OrigPoitype = Constant.POI_TYPE_TOUR;
						}else{
							infoBarItem.m_nPoiId = poiId;
							TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
							infoBarItem.m_nSmallPicId = tripPoiInfoBean.m_lPicId;
							infoBarItem.m_sZipFullPath=tripPoiInfoBean.m_sZipFullPath;	
							infoBarItem.m_iconName = tripPoiInfoBean.m_iconName;
							infoBarItem.m_strSimpleName = tripPoiInfoBean.simpleName;
							infoBarItem.m_fx = tripPoiInfoBean.pointx;
							infoBarItem.m_fy = tripPoiInfoBean.pointy;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_POIID;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}
				});
				break;
			case "click_rec_show_more_jump":
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// The message is sent only after SetPosition returns, so the screen opened
						// from arg1 starts with the new position already applied.
						CTopWnd.SetPosition(jumpBean.getFx(), jumpBean.getFy());
						Message message = mHandler.obtainMessage();
						 message.obj=mContext;
						// With a loadMoreType of 5, for example, mHandler opens
						// EatFragmentActivity.
						message.arg1 = jumpBean.getLoadMoreType();
						message.what = SET_POSITION_SUCCESS;
						mHandler.sendMessage(message);
					}
				});
				break;
			case "click_add_trip_jump":
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// Uses the same lookup as click_rec_poi_jump. A found POI here also copies
						// the package id, original type, recommended and sponsor types and result
						// text, and the item goes to AddToMyTripActivity instead of the info view.
						InfoBarItem infoBarItem = new InfoBarItem();
						StaticPOIInfo info = new StaticPOIInfo();
						info.m_nStaticLat = (int)jumpBean.getLat();
						info.m_nStaticLng  = (int)jumpBean.getLng();
						info.m_sStaticName = jumpBean.getM_sStaticName();
						int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
						if(poiId == 0){
							infoBarItem.m_OrigPoitype = Constant.POI_TYPE_TOUR;
						}else{
							infoBarItem.m_nPoiId = poiId;
							TripPoiInfoBean tripPoiInfoBean = CTopWnd.GetTourPoiDescById(poiId);
							infoBarItem.m_nSmallPicId = tripPoiInfoBean.m_lPicId;
							infoBarItem.m_sZipFullPath=tripPoiInfoBean.m_sZipFullPath;	
							infoBarItem.m_iconName = tripPoiInfoBean.m_iconName;
							infoBarItem.m_strSimpleName = tripPoiInfoBean.simpleName;
							infoBarItem.m_fx = tripPoiInfoBean.pointx;
							infoBarItem.m_fy = tripPoiInfoBean.pointy;
							infoBarItem.m_nPackageId = tripPoiInfoBean.m_nPackageId;
							infoBarItem.m_OrigPoitype = tripPoiInfoBean.m_OrigPoitype;
							infoBarItem.m_poiRecommendedType = tripPoiInfoBean.m_poiRecommendedType;
							infoBarItem.m_poiSponsorType = tripPoiInfoBean.m_poiSponsorType;
							// The chained assignment sets both m_strResultText and m_strSimpleName
							// to the simple name.
							infoBarItem.m_strResultText=infoBarItem.m_strSimpleName = tripPoiInfoBean.simpleName;
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("infoBar", infoBarItem);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						message.what = GET_INFOBARITEM;
						message.obj = mContext;
						mHandler.sendMessage(message);
					}
				});
				break;
				case "click_trip_helicopter_jump":
					// This case runs on the caller's thread with no posted lookup. If the top
					// activity is already a MapActivity, it switches mode in place instead of
					// starting a new one.
					Activity topActivity = ActivityUtils.getTopActivity();
					if(topActivity instanceof MapActivity){
						((MapActivity)topActivity).enterHelicopterMode();
					}else
					{
						Intent intent = new Intent(mContext, MapActivity.class);
						intent.setAction(Intent.ACTION_MAIN);
						intent.putExtra("isHelicopter", true);
						intent.putExtra("isAddGpsPrompt", true);
						mContext.startActivity(intent);
					}
					break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * 跳转到Booking应用相应的POI界面
	 */
	public static void jump2BookingPoiPage(final Context mContext, final InfoBarItem infoBarItem){
		// Unlike the jump2OtherPage paths, the booking app is launched from the zorroHandler
		// thread itself after the static-info lookup, not through mHandler.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(infoBarItem.m_nPoiId);
				Jump2BookingUtils.jump2BookingPoiPage(mContext, poiInfo.m_nStaticLat, poiInfo.m_nStaticLng, poiInfo.m_sStaticName);
			}
		});
	}
	
	/**
	 * 处理按返回键的逻辑。跳转到上一个app
	 */
	public static void dealBackLogic(Context mContext){
		// Acts only when a jump bean exists. It switches to the app named by fromPackageName,
		// finishes the context (which must be an Activity) and clears the bean, so a later call
		// does nothing.
		if(SynoriaApplication.jumpInfoBean != null){
			SwitchAppUtils.jump2OtherBoobuApp(mContext, SynoriaApplication.jumpInfoBean.getFromPackageName());
			 ((Activity) mContext).finish();
			 SynoriaApplication.jumpInfoBean = null;
		}
	}
	/**
	 * 处理点击客户中心时的逻辑
	 */
	public static void jump2CallCenter(Context mContext,int type) {
		// A user id of zero or less sends the user to the login guide, and type is ignored.
		if (SettingUtil.getInstance().getUserId() <= 0) {
			Intent intent = new Intent(mContext, GuideLoginActivity.class);
			intent.putExtra("showPos", 0);
			intent.putExtra("finish", true);
			mContext.startActivity(intent);
		} else {
			// Types 1 to 3 each select a call center, and any other type falls back to the same
			// one as type 1.
			switch (type) {
			case 1:
				Jump2BoobuzUtils.jump2BoobuzCallCenter(mContext);
				break;
			case 2:
				Jump2BoobuzUtils.jump2BoobuzExpediaCallCenter(mContext);
				break;
			case 3:
				Jump2BoobuzUtils.jump2BoobuzViatorCallCenter(mContext);
				break;
			default:
				Jump2BoobuzUtils.jump2BoobuzCallCenter(mContext);
					break;
			}
		}
	}
}
