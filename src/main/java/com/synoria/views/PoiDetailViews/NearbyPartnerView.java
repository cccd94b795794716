/*
 * Builds a panel of nearby partner points of interest under a detail screen, showing at most five
 * rows. The constructor inflates the layout at once, with the spinner hidden, then calls getData.
 * getData posts a query runnable to the front of the shared zorroHandler queue. The runnable
 * stores its result in recommendPOIBeans and messages mHandler, which builds the rows through
 * fillView and fillItemView. Call removeLoadRunnable when the view is discarded, so that a queued
 * query or undelivered message is dropped.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Arrays;

public class NearbyPartnerView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private LayoutInflater mInflater;
	private static final int GET_DATA_SUCCESS=1;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;
	private LinearLayout nearbyPlaceItemContainer;
	private RecommendPOIBean[] recommendPOIBeans;
	private BitmapUtils bitmapUtils;
	private Runnable loadOfflineRunnable;
	/**
	 * initView runs before getData, so mInflater and the container exist before any result message
	 * can reach fillView.
	 */
	public NearbyPartnerView(Context context, InfoBarItem infoBarItem,MPoint point) {
		super(context);
		this.mContext = context;
		this.mInfoItem=infoBarItem;
		this.mPoint=point;
		initView();
		getData();
	}
	public void getData(){
		// The runnable is kept in a field so that removeLoadRunnable can take it back off the
		// zorroHandler queue.
		loadOfflineRunnable=new Runnable() {
			public void run() {
				int poiId=mInfoItem.m_nPoiId;
				//start loading
				if(Constant.POI_TYPE_EXPERIENCE==mInfoItem.m_OrigPoitype || Constant.POI_TYPE_TRAVELBOOK==mInfoItem.m_OrigPoitype)
				{
					poiId=0;
				}
				float x=0;
				float y=0;
				// The item's coordinates are used only when both are nonzero. For example, m_fx =
				// 2.35 and m_fy = 0 falls back to mPoint.
				if(0!=mInfoItem.m_fx && 0!=mInfoItem.m_fy)
				{
					x=(float) mInfoItem.m_fx;
					y=(float)mInfoItem.m_fy;
				}
				else
				{
					x=mPoint.x;
					y=mPoint.y;
				}
				long time=System.currentTimeMillis();
				// The last argument is 12, but fillView still shows no more than five beans.
				recommendPOIBeans = CTopWnd.GetPOINearbyInfo(poiId, x, y,12);
				Message message = mHandler.obtainMessage();
				long elapsedMillis=System.currentTimeMillis()-time;
				message.what = GET_DATA_SUCCESS;
				message.arg1 = (int)elapsedMillis;
				mHandler.sendMessage(message);
			}
		};
		// postAtFrontOfQueue makes this query run ahead of every other task already waiting on
		// zorroHandler.
		SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
	}
	/**
	 * The field initializer runs before the constructor body, so mHandler exists before getData
	 * posts work that uses it. The no-argument Handler binds to the looper of the thread that
	 * builds the view.
	 */
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				long currTime=System.currentTimeMillis();
				// A null or empty result leaves the container as it was inflated, with no rows.
				if(null!=recommendPOIBeans &&recommendPOIBeans.length>0)
					fillView();
				// Logs how long fillView took, measured from currTime.
				Debuglog.i("getPicRes", "nearby partner end time=="+(System.currentTimeMillis()-currTime));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * This is the layout-inflation path. It only inflates the layout and never calls getData, so
	 * no rows are ever loaded.
	 */
	public NearbyPartnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		// The layout is inflated with no parent and then attached with addView, so this view is
		// the only container.
		View rootView = mInflater.inflate(R.layout.poi_nearby_place_layout, null);
		addView(rootView);
		nearbyPlaceItemContainer = (LinearLayout)rootView.findViewById(R.id.nearby_place_item_container);
		View progress = rootView.findViewById(R.id.progress_place_nearby);
		// This panel never shows the loading spinner.
		progress.setVisibility(View.GONE);
		TextView textView = (TextView) rootView.findViewById(R.id.nearby_text);
		textView.setText(com.common.utils.R.string.sPartnerNearby);
		rootView.findViewById(R.id.nearby_place_layout).setOnClickListener(this);
	}
	
	/**
	 * The row count is capped at five, so 12 beans give 5 rows. removeAllViews runs first, so a
	 * second fill replaces the rows instead of adding to them.
	 */
	private void fillView(){
		if (null!=recommendPOIBeans && recommendPOIBeans.length>0) {
			int count = recommendPOIBeans.length;
			if (count>5) {
				count=5;
			}
			nearbyPlaceItemContainer.removeAllViews();
			nearbyPlaceItemContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < count; i++) {
				fillItemView(recommendPOIBeans, recommendPOIBeans[i], nearbyPlaceItemContainer);
			}
		}
	}
	/**
	 * The whole array is passed along with the one bean, so a tap can open the full list
	 * positioned on that bean.
	 */
	private void fillItemView(final RecommendPOIBean[] placeNearbys , final RecommendPOIBean bean ,LinearLayout container){
		View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		// The row is attached before its fields are set, so the steps below change a view that is
		// already in the container.
		container.addView(itemView);
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		TextView resLikeNumber = (TextView) itemView.findViewById(R.id.textview_like);
		TextView readNumber = (TextView) itemView.findViewById(R.id.textview_read);
		// A like count of zero or less hides the whole like group, not just the number.
		if(bean.m_nLikeNumber>0){
			resLikeNumber.setText(bean.m_nLikeNumber+"");
		}else{
			itemView.findViewById(com.common.utils.R.id.layout_like).setVisibility(View.GONE);
		}
		if(bean.m_nReadNumber>0){
			readNumber.setText(bean.m_nReadNumber+"");
		}else{
			itemView.findViewById(com.common.utils.R.id.layout_read).setVisibility(View.GONE);
		}
		TextView titleNear=(TextView)itemView.findViewById(R.id.textview_title);
		titleNear.setText(bean.m_strTitle);
		TextView priceNear=(TextView)itemView.findViewById(R.id.price);
		priceNear.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit, true, true, true);
		RatingBar recScore=(RatingBar)itemView.findViewById(R.id.footprint_rating);
		recScore.setRating(bean.m_fRank);
		TextView saleText=(TextView)itemView.findViewById(R.id.percentage);
		saleText.setVisibility(View.VISIBLE);

		// A coupon of 100 hides the badge. Any other value shows the difference from 100, so a
		// coupon of 80 reads "-20%".
		if(bean.m_nCoupon == 100) {
			saleText.setVisibility(View.GONE);
		} else {
			saleText.setVisibility(View.VISIBLE);
			saleText.setText("-" + (100 - bean.m_nCoupon) + "%");
		}
		TextView descInfoTv=(TextView)itemView.findViewById(R.id.textview_content);
		// Carriage-return/line-feed pairs become spaces, so the summary has no hard line breaks.
		descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
		TextView distanceTv=(TextView)itemView.findViewById(R.id.textview_distance);
		// Distance is measured from the bean to mPoint, even when the query used the item's own
		// coordinates.
		distanceTv.setText(SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y));

		final ImageView netImageView=(ImageView)itemView.findViewById(R.id.img_net);
		// One BitmapUtils is created on the first row and reused for every later row.
		if(bitmapUtils==null)
			bitmapUtils=Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		if(bean.m_nReviewNumber>0){
			TextView avisTv = (TextView) itemView.findViewById(R.id.textview_avis);
			avisTv.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
		}else {
			itemView.findViewById(R.id.textview_avis).setVisibility(View.GONE);
		}
		final ImageView photoImg=(ImageView)itemView.findViewById(R.id.img);
		// With a picture id, both the online image and the offline zip image are requested. The
		// online request is started first.
		if(0!=bean.m_lPicId)
		{
			//网络图片
			String pathStr = bean.m_sOnlineRelativePath.substring(0,bean.m_sOnlineRelativePath.length()-1)+"s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, bean.m_lPicId+"", false), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
							// Only a non-null bitmap swaps the views. A null bitmap or a failed
							// load leaves the offline photo showing.
							if(bitmap != null){//bitmap可能为空
								photoImg.setVisibility(View.GONE);
								netImageView.setVisibility(View.VISIBLE);
								netImageView.setImageBitmap(bitmap);
							}
						}
						@Override
						public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {}
					});
			//离线数据
			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density,com.common.utils.R.drawable.poiphoto_loading_s);

		} else {
			// Without a picture id, PoiLogic picks a placeholder from the sponsor, recommended and
			// original types. These are copied into a throwaway InfoBarItem.
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
			infoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoBarItem.m_OrigPoitype =  bean.m_OrigPoitype;
			PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
		}
		photoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts every nearby bean to an info bar entry and passes the tapped bean as
				// the current one.
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys),null,"",false), PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",false), 1, -1);

			}
		});
		netImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network image delegates to photoImg, so both pictures open the same screen
				// even while photoImg is hidden.
				photoImg.performClick();
			}
		});
		itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the info area opens the full POI page instead of the map-item path used
				// by the pictures.
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
						PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys), null, "", false),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_place_layout:
			Intent placeNearbyIntent = new Intent(mContext, PlaceNearbyActivity.class);
			placeNearbyIntent.putExtra("infoItem", mInfoItem);
			// false marks this launch as the partner list rather than the places list.
			placeNearbyIntent.putExtra("isPlaceNearby", false);
			mContext.startActivity(placeNearbyIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Removes the queued result message and the queued runnable. A runnable that is already
	 * running is not stopped, and it still sends its message.
	 */
	public void removeLoadRunnable(){
		//remove message
		mHandler.removeMessages(GET_DATA_SUCCESS);
        //remove runnable
        if(loadOfflineRunnable!=null){
        	SynoriaApplication.zorroHandler.removeCallbacks(loadOfflineRunnable);
        }
	}
}
