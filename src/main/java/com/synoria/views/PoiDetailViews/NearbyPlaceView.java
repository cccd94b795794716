/*
 * Builds a panel of up to five nearby places for a detail screen, fetched the same way as the
 * partner panel. Unlike the partner panel, the data constructor does not inflate anything. The
 * layout is inflated in mHandler once the result message arrives, so the panel stays empty until
 * then. setLoadingIsShow has effect only after that inflation, because progressPlaceView is set
 * inside initView.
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
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Arrays;

public class NearbyPlaceView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private static final int GET_DATA_SUCCESS=1;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;
	private LinearLayout nearbyPlaceItemContainer;
	private RecommendPOIBean[] recommendPOIBeans;
	private View progressPlaceView;
	private BitmapUtils bitmapUtils;
	private Runnable loadOfflineRunnable;
	public NearbyPlaceView(Context context, InfoBarItem infoBarItem,MPoint point) {
		super(context);
		this.mContext = context;
		this.mInfoItem=infoBarItem;
		this.mPoint=point;
		// No initView call here. mInflater and the container are first set when the result message
		// is handled.
		getData();
	}
	/**
	 * This is the layout-inflation path. It inflates immediately but never queries, so the rows
	 * stay empty.
	 */
	public NearbyPlaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	public void getData(){
		// The query runs on zorroHandler and hands its result back through the recommendPOIBeans
		// field before messaging mHandler.
		loadOfflineRunnable=new Runnable(){
			public void run() {
				int poiId=mInfoItem.m_nPoiId;
				//start loading
				if(Constant.POI_TYPE_EXPERIENCE==mInfoItem.m_OrigPoitype || Constant.POI_TYPE_TRAVELBOOK==mInfoItem.m_OrigPoitype)
				{
					poiId=0;
				}
				float x=0;
				float y=0;
				// Both item coordinates must be nonzero to be used. Otherwise mPoint supplies the
				// query point.
				if(0!=mInfoItem.m_fx && 0!=mInfoItem.m_fy)
				{
					x=(float)mInfoItem.m_fx;
					y=(float)mInfoItem.m_fy;
				}
				else
				{
					x=mPoint.x;
					y=mPoint.y;
				}
				long time=System.currentTimeMillis();
				// Asks with a last argument of 5, which matches the display cap in fillView.
				recommendPOIBeans = CTopWnd.GetPOINearbyInfo(poiId, x, y,5);
				Message message = mHandler.obtainMessage();
				long elapsedMillis=System.currentTimeMillis()-time;
				message.what = GET_DATA_SUCCESS;
				mHandler.sendMessage(message);
			}
		};
		// The query is placed ahead of every task already waiting on zorroHandler.
		SynoriaApplication.zorroHandler.postAtFrontOfQueue(loadOfflineRunnable);
	}
	/**
	 * Built by the field initializer before the constructor body, so it exists before getData
	 * posts the runnable.
	 */
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// The layout is inflated before the empty check, so the header and its click
				// target appear even when no beans come back.
				initView();
				if(null!=recommendPOIBeans &&recommendPOIBeans.length>0)
					fillView();
				break;
			default:
				break;
			}
		}
	};
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		View rootView = mInflater.inflate(R.layout.poi_nearby_place_layout, null);
		addView(rootView);
		progressPlaceView = rootView.findViewById(R.id.progress_place_nearby);
		nearbyPlaceItemContainer = (LinearLayout)rootView.findViewById(R.id.nearby_place_item_container);
		TextView textView = (TextView) rootView.findViewById(R.id.nearby_text);
		textView.setText(com.common.utils.R.string.sPlaceNearby);
		rootView.findViewById(R.id.nearby_place_layout).setOnClickListener(this);
	}
	/**
	 * This is a no-op until initView has run, because progressPlaceView is still null before the
	 * result arrives.
	 */
	public void setLoadingIsShow(boolean isShow){
		if (null!=progressPlaceView) {
			progressPlaceView.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * Caps the rows at five and clears old rows first, so a repeated fill replaces the list.
	 */
	private void fillView(){
		if (null!=recommendPOIBeans && recommendPOIBeans.length>0) {
			int count = recommendPOIBeans.length;
			if (count>5) {
				count=5;
			}
			nearbyPlaceItemContainer.setVisibility(View.VISIBLE);
			nearbyPlaceItemContainer.removeAllViews();
			for (int i = 0; i < count; i++) {
				fillItemView(recommendPOIBeans, recommendPOIBeans[i], nearbyPlaceItemContainer);
			}
		}
	}
	
	/**
	 * The row is filled completely and only added to the container at the end.
	 */
	private void fillItemView(final RecommendPOIBean[] placeNearbys , final  RecommendPOIBean bean ,LinearLayout container){
		View itemView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		TextView resLikeNumber = (TextView) itemView.findViewById(R.id.textview_like);
		TextView readNumber = (TextView) itemView.findViewById(R.id.textview_read);
		// Zero or negative like and read counts hide their whole group.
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
		Tools.setPrice(mContext, priceNear,bean.m_nPrice, bean.m_nUnit, true, true, true);
		RatingBar recScore=(RatingBar)itemView.findViewById(R.id.footprint_rating);
		recScore.setRating(bean.m_fRank);
		TextView saleText=(TextView)itemView.findViewById(R.id.percentage);
		saleText.setVisibility(View.VISIBLE);
		// A coupon of 100 hides the badge. A coupon of 70 shows "-30%".
		if(bean.m_nCoupon == 100) {
			saleText.setVisibility(View.GONE);
		} else {
			saleText.setVisibility(View.VISIBLE);
			saleText.setText("-" + (100 - bean.m_nCoupon) + "%");
		}
		TextView descInfoTv=(TextView)itemView.findViewById(R.id.textview_content);
		descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
		TextView distanceTv=(TextView)itemView.findViewById(R.id.textview_distance);
		// Distance is always measured to mPoint, not to the item's coordinates.
		distanceTv.setText(SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y));
		TextView avisTv = (TextView) itemView.findViewById(R.id.textview_avis);
		if(bean.m_nReviewNumber>0){
			avisTv.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
		}else{
			itemView.findViewById(R.id.textview_avis).setVisibility(View.GONE);
		}
		final ImageView netImageView=(ImageView)itemView.findViewById(R.id.img_net);
		// A single BitmapUtils is created lazily and shared by all rows.
		if(bitmapUtils==null)
			bitmapUtils=Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		final ImageView photoImg=(ImageView)itemView.findViewById(R.id.img);
		// The offline zip picture is requested first, then the online one. A later non-null online
		// bitmap replaces it.
		if(0!=bean.m_lPicId)
		{
			// 离线图片
			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density,com.common.utils.R.drawable.poiphoto_loading_s);
			//网络图片
			String pathStr = bean.m_sOnlineRelativePath.substring(0,bean.m_sOnlineRelativePath.length()-1)+"s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, bean.m_lPicId+"", false), new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig displayConfig, BitmapLoadFrom loadFrom) {
							// Only a non-null bitmap swaps photoImg for netImageView.
							if(bitmap != null){//云图可能会空
								photoImg.setVisibility(View.GONE);
								netImageView.setVisibility(View.VISIBLE);
								netImageView.setImageBitmap(bitmap);
							}
						}
						@Override
						public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {}
					});

		} else {
			// Without a picture id, the placeholder is chosen from the bean's sponsor, recommended
			// and original types.
			InfoBarItem infoBarItem = new InfoBarItem();
			infoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
			infoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
			PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
		}
		photoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tapped bean with the whole nearby list converted to info bar entries.
				SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys),null,"",false), PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",false), 1, -1);
			}
		});
		itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info area opens the full POI page with the same list and bean.
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
						PoiLogic.getInstance().recommendPOI2InfoBarList(Arrays.asList(placeNearbys), null, "", false),
						PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, "", false), 1, -1);
			}
		});
		netImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards to photoImg so both images share one tap action.
				photoImg.performClick();
			}
		});
		container.addView(itemView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_place_layout:
			Intent placeNearbyIntent = new Intent(mContext, PlaceNearbyActivity.class);
			placeNearbyIntent.putExtra("infoItem", mInfoItem);
			// true marks this launch as the places list.
			placeNearbyIntent.putExtra("isPlaceNearby", true);
			mContext.startActivity(placeNearbyIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Drops a pending result message and a still-queued query. A query already running still sends
	 * its message.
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
