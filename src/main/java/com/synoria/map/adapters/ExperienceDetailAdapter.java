/*
 * Shows a mixed list of nearby places, nearby partners, their section headers and a review block,
 * with each DetailInfoBean's viewType choosing both the inflated layout and the method that fills
 * it. onBindItemHolder sends each row to fillPlaceNearby, fillTitle or fillReview. The rows share
 * the data list, the position read once in the constructor, a lazily built BitmapUtils and a
 * single ReviewsView. destroyExperienceView should be called when the screen goes away, so the
 * review view's pending load is stopped.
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
import com.synoria.map.PlaceNearbyActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ExperienceDetailAdapter extends ListBaseAdapter<DetailInfoBean>{

	private LayoutInflater mInflater;
	private Context mContext;
	private MomentBean momentBean;
	private MPoint mPoint;
	/**
	 * Set once the review view has been added, so later binds of a review row do not add it again.
	 */
	boolean isReviewLoad = false;
	private ReviewsView cusReviewView;
	private InfoBarItem mInfoItem;
	private BitmapUtils bitmapUtils;
	public ExperienceDetailAdapter(Context context, InfoBarItem infoItem) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The position is read only here, so every distance in the list is measured from where the
		// user was when the adapter was built.
		mPoint = CTopWnd.GetPosition();
		mInfoItem = infoItem;
	}

	public void setMomentBean(MomentBean momentBean) {
		this.momentBean = momentBean;
	}
	
	@Override
	public int getItemViewType(int position) {
		DetailInfoBean bean = mDataList.get(position);
		return bean.viewType;
	}
	
	// View types: 1 nearby place, 2 nearby partner, 3/4 their titles, 13 review title, 5 reviews
	@Override
	public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SuperViewHolder holder = null;
		View convertView = null;
		// Each holder starts with the place layout. Header and review types replace it below, and
		// unknown types keep it.
		convertView = mInflater.inflate(R.layout.poi_nearby_place_item_layout, null);
		switch (viewType) {
			case 1:
			case 2:
				holder = new SuperViewHolder(convertView);
				break;
			case 3:
			case 4:
			case 13:
				convertView = mInflater.inflate(R.layout.common_title, null);
				holder = new SuperViewHolder(convertView);
				break;
			case 5:
				convertView = mInflater.inflate(R.layout.review_container, null);
				holder = new SuperViewHolder(convertView);
				break;
			default:
				holder = new SuperViewHolder(convertView);
				break;
		}		
		return holder;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.null_view;
	}

	@Override
	public void onBindItemHolder(SuperViewHolder holder, final int position) {
		// Type 13 headers match no case here, so they keep whatever the common_title layout shows
		// by default.
		int viewType = getItemViewType(position);
		switch (viewType) {
			case 1:
			case 2:
				fillPlaceNearby(holder, position);
				break;
				
			case 3:
			case 4:
				
				fillTitle(holder, position);
				break;
			case 5:
				fillReview(holder, position);
				break;
				
	
		}
	
	
	}

	/**
	 * Builds one ReviewsView on the first bind of a review row and adds it to that holder's
	 * container. Later binds leave the holder as it is.
	 */
	public void  fillReview(SuperViewHolder holder, int position){
		if (!isReviewLoad)
		{
			isReviewLoad = true;
			cusReviewView = new ReviewsView(mContext, mInfoItem);
			cusReviewView.setPoiInfoBeanData(null);
			LinearLayout reviewsLy = (LinearLayout)holder.getView(R.id.reviews_container);
			reviewsLy.addView(cusReviewView);
		}
	}
	public void fillTitle(SuperViewHolder holder, int position){
		DetailInfoBean bean = mDataList.get(position);
		
		View  title_layout = holder.getView(R.id.title_layout);
		TextView title_text = (TextView)holder.getView(R.id.title_text);
		View view_more = holder.getView(R.id.view_more);
		// Only one header type is handled per call. The "more" link appears once its section has
		// at least five rows, for example six type 1 rows under a type 3 header.
		if (bean.viewType == 3)
		{
			title_text.setText(mContext.getString(com.common.utils.R.string.sPlaceNearby));
			int size = 0;
			// Counts the place rows (type 1) across the whole list on every bind, so the cost
			// grows with the list length.
			for(int i = 0; i < getDataList().size(); i++)
			{
				DetailInfoBean beanCur = getDataList().get(i);
				if (beanCur.viewType == 1)
					size++;
			}
			if (size >= 5)
				view_more.setVisibility(View.VISIBLE);
			// Opens the full nearby list for the same item, with isPlaceNearby telling the
			// activity to show places (true) or partners (false).
			title_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", true);
					mContext.startActivity(intent);
				}
			});
		}
		else if (bean.viewType == 4)
		{
			title_text.setText(mContext.getString(com.common.utils.R.string.sPartnerNearby));
			int size = 0;
			for(int i = 0; i < getDataList().size(); i++)
			{
				DetailInfoBean beanCur = getDataList().get(i);
				if (beanCur.viewType == 2)
					size++;
			}
			if (size >= 5)
				view_more.setVisibility(View.VISIBLE);
			title_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlaceNearbyActivity.class);
					intent.putExtra("infoItem", mInfoItem);
					intent.putExtra("isPlaceNearby", false);
					mContext.startActivity(intent);
				}
			});
		}
		
	}
	public void fillPlaceNearby(SuperViewHolder holder, int position){
		final DetailInfoBean bean = mDataList.get(position);
		holder.getView(R.id.textview_time).setVisibility(View.GONE);
		TextView resLikeNumber =(TextView) holder.getView(R.id.textview_like);
		TextView readNumber =(TextView) holder.getView(R.id.textview_read);
		holder.getView(R.id.textview_time);

		// Both counters are made visible first, then hidden again when their count is zero or
		// less, so a recycled holder never keeps a stale state.
		holder.getView(com.common.utils.R.id.layout_like).setVisibility(View.VISIBLE);
		holder.getView(com.common.utils.R.id.layout_read).setVisibility(View.VISIBLE);
		if (bean.m_nLikeNumber > 0)
			resLikeNumber.setText(bean.m_nLikeNumber + "");
		else
			holder.getView(com.common.utils.R.id.layout_like).setVisibility(View.GONE);
		if (bean.m_nReadNumber > 0)
			readNumber.setText(bean.m_nReadNumber + "");
		else
			holder.getView(com.common.utils.R.id.layout_read).setVisibility(View.GONE);
		TextView titleNear = (TextView) holder.getView(R.id.textview_title);
		titleNear.setText(bean.m_strTitle);
		TextView priceNear = (TextView) holder.getView(R.id.price);
		priceNear.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext, priceNear, bean.m_nPrice, bean.m_nUnit, true, true, true);
		RatingBar recScore = (RatingBar) holder.getView(R.id.footprint_rating);
		recScore.setRating(bean.m_fRank);
		TextView saleText = (TextView) holder.getView(R.id.percentage);
		saleText.setVisibility(View.VISIBLE);
		// m_nCoupon is a percentage of the full price, with 100 meaning no discount. For example,
		// 75 shows "-25%".
		if (bean.m_nCoupon == 100)
		{
			saleText.setVisibility(View.GONE);
		}
		else
		{
			saleText.setVisibility(View.VISIBLE);
			saleText.setText("-" + (100 - bean.m_nCoupon ) + "%");
		}
		TextView descInfoTv = (TextView) holder.getView(R.id.textview_content);
		// Windows line breaks in the summary become spaces so it renders as one line of text.
		descInfoTv.setText(bean.m_strSummary.replace("\r\n", " "));
		String disStr = "";
		TextView distanceTv = (TextView) holder.getView(R.id.textview_distance);
		// Distance from this row's coordinates to the position stored at construction, formatted
		// by SearchLogic.
		disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, mPoint.x, mPoint.y);
		distanceTv.setText(disStr);
		
		TextView avisTv = (TextView) holder.getView(R.id.textview_avis);
		avisTv.setVisibility(View.VISIBLE);
		if (bean.m_nReviewNumber > 0)
			avisTv.setText((bean.m_nReviewNumber + mContext.getString(R.string.sAvis)));
		else
			holder.getView(R.id.textview_avis).setVisibility(View.GONE);
		
		

		final ImageView netImageView = (ImageView)holder.getView(R.id.img_net);
		// Created on the first place row and reused by later rows, with the photo path as its
		// cache directory.
		if ((bitmapUtils == null))
		{
			bitmapUtils =	Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
		}
		final ImageView photoImg = (ImageView)holder.getView(R.id.img);
		photoImg.setVisibility(View.VISIBLE);
		netImageView.setVisibility(View.GONE);
		// A non-zero picture id first loads the packaged picture into photoImg, sized by screen
		// density, with a loading placeholder. It then asks for the online thumbnail, which
		// replaces it only if a bitmap arrives.
		if (bean.m_lPicId != 0)
		{

			Tools.getPoiZipPicByPathInTask(photoImg, bean.m_lPicId, bean.m_sZipFullPath
					, (int)(mContext.getResources().getDisplayMetrics().density), com.common.utils.R.drawable.poiphoto_loading_s);
			// Small online thumbnail: swap the trailing path character for "s/"
			String thumbPath = bean.m_sOnlineRelativePath.substring(0, bean.m_sOnlineRelativePath.length() -1);
			// Drops the last character and appends "s/", so "pics/a" becomes "pics/s/".
			thumbPath += "s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(thumbPath, bean.m_lPicId + "", false),
					new BitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							// A null bitmap or a failed load leaves the local picture showing.
							if (bitmap != null)
							{
								photoImg.setVisibility(View.GONE);
								netImageView.setVisibility(View.VISIBLE);
								netImageView.setImageBitmap(bitmap);
							}

						}
						@Override
						public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
						}
					});
		}
		else
		{
			// With no picture id, a throwaway InfoBarItem carries only the three type fields that
			// PoiLogic uses to set a default image.
			InfoBarItem infoItem = new InfoBarItem();
			infoItem.m_poiRecommendedType = bean.m_poiRecommendedType;
			infoItem.m_OrigPoitype = bean.m_OrigPoitype;
			infoItem.m_poiSponsorType = bean.m_poiSponsorType;
			PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg ,infoItem);
			
		}
		
		photoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// mContext must be an Activity for this cast. The whole data list and this row are
				// converted to info bar items, so the next screen gets the list and the chosen
				// entry.
				SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext
						, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList)
						, PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1, -1);
				
			}
		});
		// Tapping the text area opens the full info view for the row, not the photo action.
		holder.getView(R.id.layout_fooptprint_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext
						, PoiLogic.getInstance().detailInfoBean2InfobarList(mDataList)
						, PoiLogic.getInstance().detailInfoBean2InfoBar(bean), 1,  -1);
			}
		});
		netImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The online thumbnail covers photoImg once loaded, so it forwards taps to keep
				// the same action.
				photoImg.performClick();
			}
		});	
	
	}
	
	/**
	 * Stops the review view's pending load and drops the reference. isReviewLoad stays true, so
	 * later binds do not build a new review view.
	 */
	public void destroyExperienceView(){
		if (cusReviewView != null){
			cusReviewView.removeLoadRunnable();
			cusReviewView = null;
		}
	}
}
