/*
 * Turns a clicked push notification into navigation. onReceive marks the notification read and
 * dispatches on pushType to jump2BoobuzPage for user pages, to jumpToMomentPoi for moments of type
 * 2 or 8, or to replyAndLikeComm, which reads a JSON body and then calls one of those two. Both
 * jump helpers build a focused InfoBarItem plus a list built from stored notifications, keeping
 * the first per msgTypeId. They then call jumpToMap if the app is running, or startApp if not.
 * jump2BoobuzPage does its lookups on SynoriaApplication.zorroHandler, while jumpToMomentPoi does
 * them in an AsyncTask's doInBackground.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.Synoria;
import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on "com.synoria.noti.push" notifications. The clicked notification's data
 * arrives as the "realIntent" extra. The receiver marks that notification read by its time, then
 * routes on "pushType". Unlisted types do nothing.
 */
public class NoticPushReceiver extends BroadcastReceiver {
	/**
	 * When this activity is on top of the stack, jumpToMap routes through SplashActivity instead
	 * of starting MapActivity directly.
	 */
	private final String welcomActivity="com.synoria.map.WelcomePageActivity";
	@Override
	public void onReceive(final Context mContext, Intent mIntent) {
		String action=mIntent.getAction();
		if ("com.synoria.noti.push".equals(action)) {//notifi push
			Intent realIntent=mIntent.getParcelableExtra("realIntent");
			// A missing "time" becomes 0; the same time is reused by jumpToMomentPoi when it
			// deletes a published-moment notification.
			long time=realIntent.getLongExtra("time", 0);
			NotificationOperDb.getInstance().unreadToReaded(time);
			// A missing "fromId" becomes -1, which jump2BoobuzPage treats as no user and answers
			// with the sFriendLogin toast.
			final long msgTypeId=realIntent.getLongExtra("fromId", -1);
			String pushType=realIntent.getStringExtra("pushType");
			// While the app is running, the match screen starts directly with userId, nickName and
			// imgUrl.
			if ("match boobuz".equals(pushType)) {
				if (Tools.isAppRunning(mContext)) {
						Intent realInten=new Intent();
						realInten.setClass(mContext, BoobuzMatchActivity.class);
						realInten.putExtra("userId", msgTypeId);
						realInten.putExtra("nickName", realIntent.getStringExtra("nickName"));
						realInten.putExtra("imgUrl", realIntent.getStringExtra("imgUrl"));
						realInten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(realInten);
				}
				else {
					// When the app is not running, the match screen intent is wrapped in a
					// launcher intent for Synoria with "isStartApp", so the app starts first and
					// then forwards it.
					Intent realInten=new Intent();
					realInten.setClass(mContext, BoobuzMatchActivity.class);
					realInten.putExtra("userId", msgTypeId);
					realInten.putExtra("nickName", realIntent.getStringExtra("nickName"));
					realInten.putExtra("imgUrl", realIntent.getStringExtra("imgUrl"));
					realInten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent intent = new Intent (Intent.ACTION_MAIN);  
					intent.addCategory(Intent.CATEGORY_LAUNCHER);  
					intent.setClass(mContext,  Synoria.class);  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					intent.putExtra("realIntent", realInten);
					intent.putExtra("isStartApp", true);
					mContext.startActivity(intent); 
				}
			}
			else if ("like boobuz".equals(pushType)) {
				jump2BoobuzPage(mContext, msgTypeId);
			}
			else if ("like snapshot".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 2, false);
			}
			else if ("01022".equals(pushType)) {
				// no action for this push type
			}
			else if ("like experience".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 8, false);
			}
			else if ("comment boobuz".equals(pushType)) {
				
				// Comment notifications open the signed-in user's own page, not the sender's, so
				// the ids match and the photo check in jump2BoobuzPage passes.
				jump2BoobuzPage(mContext, SettingUtil.getInstance().getUserId());
			}
			else if ("comment snapshot".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 2, false);
			}
			else if ("01032".equals(pushType)) {
				// no action for this push type
			}
			else if ("comment experience".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 8, false);
			}
			else if ("experience published".equals(pushType)) {
				// The published types pass true, so the matching publish notification is deleted
				// by momentId and time.
				jumpToMomentPoi(mContext, realIntent, 8, true);
			}
			else if("boobuz update".equals(pushType)){
				jump2BoobuzPage(mContext, msgTypeId);
			}
			else if ("snapshot published".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 2, true);
			}
			else if ("famous boobuz".equals(pushType)) {
				jumpToMomentPoi(mContext, realIntent, 2, false);
			}
			else if ("reply comment".equals(pushType)) {
				replyAndLikeComm(mContext, realIntent);
			}
			else if ("like comment".equals(pushType)) {
				replyAndLikeComm(mContext, realIntent);
			}
			else if ("famous snapshot".equals(pushType)) {
				jump2BoobuzPage(mContext, msgTypeId);
			}
			else if ("read boobuz".equals(pushType)) {
				jump2BoobuzPage(mContext, msgTypeId);
			}
		}
	}
	/**
	 * Reads objType and objId from the "jsonResult" JSON. Type 3 opens the user page for objId,
	 * and types 2 and 8 open a moment of that type. Any other type does nothing, and malformed
	 * JSON is only logged. For example, {"objType":2,"objId":15,"x":1.5,"y":2.5} opens snapshot
	 * moment 15 at (1.5, 2.5).
	 */
	private void replyAndLikeComm( final Context mContext,Intent realIntent) {
		String jsonResult=realIntent.getStringExtra("jsonResult");
		try {
			JSONObject jsonObj=new JSONObject(jsonResult);
			int objType=jsonObj.optInt("objType");
			long objId=jsonObj.optLong("objId");
			switch (objType) {
			case 3:
				jump2BoobuzPage(mContext, objId);
				break;
			case 2:
				Intent realInten=new Intent();
				// Missing coordinates fall back to 0.
				realInten.putExtra("x", jsonObj.optDouble("x", 0));
				realInten.putExtra("y", jsonObj.optDouble("y", 0));
				realInten.putExtra("summary", jsonObj.optString("summary"));
				realInten.putExtra("momentId", objId);
				jumpToMomentPoi(mContext, realInten, 2, false);
				break;
			case 8:
				// Unlike type 2, the experience intent carries no summary.
				realInten=new Intent();
				realInten.putExtra("x", jsonObj.optDouble("x", 0));
				realInten.putExtra("y", jsonObj.optDouble("y", 0));
				realInten.putExtra("momentId", objId);
				jumpToMomentPoi(mContext, realInten, 8, false);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The checks run in order: -1 shows sFriendLogin, and another user's page shows
	 * sCompleteBoobuzPage while the caller's own photo is not filled. Only after both pass is the
	 * lookup posted to zorroHandler, so it runs off the broadcast call.
	 */
	private void jump2BoobuzPage( final Context mContext,final long userId) {
		if(userId==-1)
		{
			Tools.showToast(R.string.sFriendLogin);
			return;
		}
		else if(!SettingUtil.getInstance().getIsFilledBoobuzPhoto()&&SettingUtil.getInstance().getUserId()!=userId)
		{
			Tools.showToast(R.string.sCompleteBoobuzPage);
			return;
		}
		
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				SearchResultItem searchResult=CTopWnd.GetBoobuzInfoByUserId(userId);
				// The requested user goes in first, so index 0 of the list is always the focused
				// page.
				final InfoBarItem barItem=PoiLogic.getInstance().searchResult2Inforbar(searchResult,userId,"");
				barItem.isBoobuz=true;
				
				List<NotificationBean> notificationList=NotificationOperDb.getInstance().getNotificationByMsgType("notifi_boobuz");
				// keep one notification per user
				List<NotificationBean> notificationList2=new ArrayList<NotificationBean>();
				Set<Long> set2=new HashSet<Long>();
				Iterator<NotificationBean> iter= notificationList.iterator();
				while(iter.hasNext()){
					NotificationBean element=iter.next();
					// HashSet.add returns false for a repeat, so only the first notification per
					// user id in query order is kept; ids 7, 9, 7 give 7, 9.
					if (set2.add(element.getMsgTypeId())) {
						notificationList2.add(element);
					}
				}
				
				List<InfoBarItem> infoBarItems=new LinkedList<InfoBarItem>();
				infoBarItems.add(barItem);
				SearchResultItem notiResultItem;
				for (NotificationBean notification : notificationList2) {
					notiResultItem=CTopWnd.GetBoobuzInfoByUserId(notification.getMsgTypeId());
					InfoBarItem notiBarItem=PoiLogic.getInstance().searchResult2Inforbar(notiResultItem,notification.getMsgTypeId(),"");
					// Each item from a notification is labelled with sBoobuzNotification, which
					// sets it apart from the focused item.
					notiBarItem.typeNameRemark = mContext.getString(R.string.sBoobuzNotification);
					notiBarItem.isBoobuz=true;
					infoBarItems.add(notiBarItem);
				}
				// The running check is made when the posted runnable executes, not when the
				// broadcast arrived.
				if (Tools.isAppRunning(mContext)) {
						jumpToMap(mContext,barItem,infoBarItems);
				}
				else {
					startApp(mContext,barItem,infoBarItems);
				}
			}
		});
		
	}
	/**
	 * Builds the focused item from the intent's x, y and momentId, each defaulting to 0, and a
	 * list from stored "notifi_moment" notifications. Navigation happens only when that list is
	 * non-null and non-empty; otherwise the click opens nothing.
	 */
	private void jumpToMomentPoi(final Context mContext,final Intent realIntent, final int momentType,final boolean isDeleteNotification) {
		new AsyncTask<String, Void, List<NotificationBean>>() {
			@Override
			protected List<NotificationBean> doInBackground(String... params) {
				InfoBarItem barItem=null;
				
				List<InfoBarItem> infoBarList=new ArrayList<InfoBarItem>();
				barItem=new InfoBarItem();
				barItem.momentType=momentType;
				barItem.m_fx=realIntent.getDoubleExtra("x", 0);
				barItem.m_fy=realIntent.getDoubleExtra("y", 0);
				long momentId=realIntent.getLongExtra("momentId", 0);
				barItem.experienceId=momentId;
				// The online id is narrowed to int for the POI lookup, while m_lOnlinePoiId keeps
				// the full long.
				barItem.m_nPoiId=CTopWnd.GetPoiIdByOnLineId((int)momentId);
				barItem.m_lOnlinePoiId=momentId;
				barItem.experienceInfo=null;
				barItem.isClickNotification=true;
				barItem.m_OrigPoitype=Constant.POI_TYPE_EXPERIENCE;
				
				barItem.m_nSmallPicId=0;
				barItem.m_nPackageId=0;
				barItem.typeNameRemark = mContext.getString(R.string.sMomentsNotification);
				List<NotificationBean> notificationList=NotificationOperDb.getInstance().getNotificationByMsgType("notifi_moment");
				// The list was read before this delete, so the deleted notification can still
				// appear in it.
				if (isDeleteNotification) {
					NotificationOperDb.getInstance().deletePublishMomentNotification(realIntent.getLongExtra("momentId", 0),realIntent.getLongExtra("time", 0));
				}
				if (null != notificationList && notificationList.size() > 0) {
					// keep one notification per moment
					List<NotificationBean> notificationList2=new ArrayList<NotificationBean>();
					Set<Long> set=new HashSet<Long>();
					Iterator<NotificationBean> iter= notificationList.iterator();
					while(iter.hasNext()){
						NotificationBean element=iter.next();
						// Keeps the first notification per moment id, as in jump2BoobuzPage.
						if (set.add(element.getMsgTypeId())) {
							notificationList2.add(element);
						}
					}
					InfoBarItem infoBarItem=null;
					for (NotificationBean notificationBean : notificationList2) {
						// Each item is built from the notification body with the same momentType;
						// unlike jump2BoobuzPage, the focused item is not added to this list.
						infoBarItem=NotificationLogic.getInstance().moment2InfoBarItem(notificationBean.getMsgBody(),momentType);
						infoBarList.add(infoBarItem);
					}
					
					if (Tools.isAppRunning(mContext)) {
						jumpToMap(mContext,barItem,infoBarList);
					}
					else {
						startApp(mContext,barItem,infoBarList);
					}
				}
				return notificationList;
			}
		}.execute("hkjshk");
		
	}
	/**
	 * Both branches pass the same "search_result" extras: the focused item, the list, mode 1 and
	 * poiHighLight 1.
	 */
	private void jumpToMap(Context context,InfoBarItem barItem,List<InfoBarItem> infoBarItems)
    {
    	
    	Intent intent;
        if( !Tools.isInStackTop(context, welcomActivity))
        {
        	// Earlier map screens are cleared and highlights and flags removed, so the new
        	// MapActivity shows only this result.
        	if( ActivityUtils.isExist2Map())
        		ActivityUtils.clearMap2Map();
            
            MapLogic.cancelHighLight();
            MapLogic.removeAllFlags();
	    	intent = new Intent(context,MapActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.putExtra("isShowFullPoi", true);
	    	intent.setAction("search_result");
	    	intent.putExtra("InfoBarItem", barItem);
	    	intent.putExtra("InfoBarList", (Serializable)infoBarItems);
	        intent.putExtra("mode", 1);
	        intent.putExtra("poiHighLight", 1);
			context.startActivity(intent);
        }
        else
        {
        	// This intent has no target class; SplashActivity receives it as "realIntent" with
        	// isSetJumpClass false.
        	intent = new Intent();
        	intent.putExtra("isShowFullPoi", true);
	    	intent.setAction("search_result");
	    	intent.putExtra("InfoBarItem", barItem);
	    	intent.putExtra("InfoBarList", (Serializable)infoBarItems);
	        intent.putExtra("mode", 1);
	        intent.putExtra("poiHighLight", 1);
	        Intent realInten=new Intent();
	        realInten.setClass(context, SplashActivity.class);
	        realInten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			realInten.putExtra("realIntent", intent);
			realInten.putExtra("isSetJumpClass", false);
			context.startActivity(realInten);	
        }
    }
	/**
	 * Used when the app is not running: the launcher activity Synoria starts with "isStartApp"
	 * and carries the search intent as "realIntent".
	 */
	private void startApp( final Context mContext,InfoBarItem barItem, List<InfoBarItem> infoBarItems)
	{
		Intent intent = new Intent();
    	intent.putExtra("isShowFullPoi", true);
    	intent.setAction("search_result");
    	intent.putExtra("InfoBarItem", barItem);
    	intent.putExtra("InfoBarList", (Serializable)infoBarItems);
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
		Intent intent1 = new Intent (Intent.ACTION_MAIN);  
		intent1.addCategory(Intent.CATEGORY_LAUNCHER);  
		intent1.setClass(mContext,  Synoria.class);  
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent1.putExtra("realIntent", intent);
		intent1.putExtra("isStartApp", true);
		// isSetJumpClass is false here, matching the SplashActivity branch of jumpToMap.
		intent1.putExtra("isSetJumpClass", false);
		mContext.startActivity(intent1);
	}
}
