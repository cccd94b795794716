/*
 * Binds a list of bookable products, with hotel rates among them, and reuses row views through a
 * ViewHolder. getView binds each row in a fixed order: it clears the description, loads the
 * picture, wires the cart counter and then fills the fields by product kind. That kind decides
 * whether the cart counter, the options label or the book button is left showing. An externally
 * set pay-now flag picks which hotel rate every price, coupon, refund and room-count getter reads.
 * Counter selections become a CartBean handed to the count listener, and taps go to the item click
 * listener or open the full POI page.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.LinkedList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Rows shown by the adapter. It may be null, which getCount reports as zero rows, but getItem
	 * and getView index it directly.
	 */
	private List<POIDetailBookInfoBean> bookInfos;
	private BitmapUtils bitmapUtils;
	/**
	 * Receives every counter selection built in ViewHolder.setCountListener. When it is null, a
	 * selection only updates the bean's selected count and the shared cartBean.
	 */
	private OnCountChangedListener onChangedListener;
	public void setProductIntentBean(
			ProductIntentBean productIntentBean) {
		this.productIntentBean = productIntentBean;
	}

	private ProductIntentBean productIntentBean;
	/**
	 * Replaces the list reference rather than appending to it, then asks the list view to rebind
	 * the visible rows.
	 */
	public void addDatas(List<POIDetailBookInfoBean> bookInfos)
	{
		this.bookInfos = bookInfos;
		notifyDataSetChanged();
	}

	public List<POIDetailBookInfoBean> getBookInfos() {
		return bookInfos;
	}
	/**
	 * Selects the pay-now rate (true) or the pay-later rate (false) for all hotel getters in
	 * fillExpediaProduct and the counter callback. Rows read it only when they are bound or when a
	 * count is selected.
	 */
	private boolean bPayNow;
	public boolean isbPayNow() {
		return bPayNow;
	}

	public void setbPayNow(boolean bPayNow) {
		this.bPayNow = bPayNow;
	}

	private String hotelId;
	public String getHotelId() {
		return hotelId;
	}
	
	public void setHotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public ProductAdapter(Context context,List<POIDetailBookInfoBean> bookInfos)
	{
		this.bookInfos = bookInfos;
		mContext = context;
		// Sets up the image loader with the app's photo path. Both picture branches in
		// fillProductPic display through it.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(mContext));
	}
	
	@Override
	public int getCount() {
		return bookInfos == null?0:bookInfos.size();
	}
	
	
	private int poiType ;
	public int getPoiType() {
		return poiType;
	}

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	@Override
	public Object getItem(int position) {
		
		// Unlike getCount, this does no null check. Call it only while a list is set and the
		// position is in range.
		return bookInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids change whenever addDatas swaps the list.
		return position;
	}
/**
 * Receives row taps (bReservation false) for rows without a trip id, and book-button taps (true)
 * for every row.
 */
private OnItemViewClickListerner buttonClickListerner;

/**
 * Holds one row's views, found once in getView and kept in the row's tag. Each fill method sets
 * visibility for the views it handles, because a recycled row keeps whatever state the previous
 * product left.
 */
public class ViewHolder
{
	TextView priceTv;
	TextView nameTv;
	TextView resDesc;
	ImageView hotelImg;
	TextView couponText;
	TextView avisText;
	TextView reservationBtn;
	AddCountView cartView;
	TextView optionTv;
	View ratingLayout;
	RatingBar score;
	ImageView playImg;
	ImageView netImg;
	TextView roomRemainTv;
	TextView origalPriceTv;
	ImageView peopleImgeView;
	View peopleLayout;
	View couponLayout;
	TextView giftTv;
	TextView freeCancelTv;
	TextView payLaterTv;
	/**
	 * Shows the book button in place of the cart counter and hides the hotel-only lines. Prices
	 * come from the Tools helpers applied to m_fPrice, and the original price is drawn struck
	 * through.
	 */
	public void fillViatorProduct(POIDetailBookInfoBean bookInfo,int position)
	{
		reservationBtn.setVisibility(View.VISIBLE);
		cartView.setVisibility(View.GONE);
		reservationBtn.setText(com.common.utils.R.string.sBook);
		peopleLayout.setVisibility(View.GONE);
		freeCancelTv.setVisibility(View.GONE);
		payLaterTv.setVisibility(View.GONE);
		roomRemainTv.setVisibility(View.GONE);
		nameTv.setText(bookInfo.m_PartnerName);
		origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		score.setRating(bookInfo.m_fRank);
		avisText.setText(bookInfo.m_nReviewNumber+mContext.getString(R.string.sAvis));
		resDesc.setMaxLines(2);
		resDesc.setMaxLines(2);
		resDesc.setText(bookInfo.m_strDescption);
		float price = Tools.getViatorShowPrice(bookInfo.m_fPrice);
		float oriPrice = Tools.getViatorOriPrice(bookInfo.m_fPrice,bookInfo.m_nCoupon);
		float giftPrice = Tools.getViatorGiftPrice(bookInfo.m_fPrice);
		String giftPriceStr = UnitConvert.getShowPriceWithUnit(
				giftPrice, bookInfo.m_nUnit, false, true);
		// The gift line appears only when the gift amount is nonzero. Its price, with its unit, is
		// formatted into the placeholder of the string resource.
		String giftStr = giftPrice!=0?
				 mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift): "";
		 if(giftPrice !=0)
		 {
			 giftTv.setVisibility(View.VISIBLE);
			 String gift = String.format(giftStr, giftPriceStr); 
			 giftTv.setText(gift);
		 }else 
		 {
			 giftTv.setVisibility(View.GONE);
		 }
			Tools.setPrice(mContext, priceTv, price, bookInfo.m_nUnit, true, false,true);
			Tools.setPrice(mContext, origalPriceTv,oriPrice ,bookInfo.m_nUnit, true, false,true);
			int coupon = bookInfo.getViatorCoupon();
			// A coupon of 100 means full price, so no badge is shown. Otherwise the badge shows
			// the discount: a coupon of 80 gives "-20%".
			if (coupon==100) {
				couponLayout.setVisibility(View.GONE);
			}else {
				couponLayout.setVisibility(View.VISIBLE);
				 couponText.setText("-"+(100-coupon)+"%");
			}
			resDesc.setText(bookInfo.m_Summary);
			avisText.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			score.setVisibility(View.VISIBLE);
			CartBean cartBean = new CartBean();
			cartBean.setProductId(bookInfo.m_lProductId);
			cartBean.setType(0);
			cartBean.setUnit(bookInfo.m_nUnit);
			cartBean.setName(bookInfo.m_PartnerName);
	}
//	在线
	public void fillOnLineProduct(POIDetailBookInfoBean bookInfo,int position)
	{
		// Online non-hotel products hide the hotel lines, the coupon badge, the rating and the
		// review count. They rely on the cart counter instead of the book button.
		roomRemainTv.setVisibility(View.GONE);
		giftTv.setVisibility(View.GONE);
		freeCancelTv.setVisibility(View.GONE);
		payLaterTv.setVisibility(View.GONE);
		peopleLayout.setVisibility(View.GONE);
		resDesc.setMaxLines(2);
		nameTv.setText(bookInfo.m_PartnerName);
		couponLayout.setVisibility(View.GONE);
		resDesc.setText(bookInfo.m_Detailinfo);
		score.setVisibility(View.GONE);//现在强制隐藏星级
		avisText.setVisibility(View.GONE);//现在强制隐藏有关信息
		
		origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		score.setRating(bookInfo.m_fRank);
		avisText.setText(bookInfo.m_nReviewNumber+mContext.getString(R.string.sAvis));
		CartBean cartBean = new CartBean();
		cartBean.setProductId(bookInfo.m_lProductId);
		cartBean.setType(0);
		cartBean.setUnit(bookInfo.m_nUnit);
		cartBean.setName(bookInfo.m_PartnerName);
		// Asks CartUtils for the cart count of a bean holding this product's id, type 0, unit and
		// name, so the counter starts from that number.
		int count = CartUtils.getProductCount(cartBean);
		cartView.setCount(count);
		reservationBtn.setVisibility(View.GONE);
		// The counter stays hidden where setCountListener shows the options label instead.
		cartView.setVisibility(optionTv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fills a hotel rate row. Every rate-specific getter is passed bPayNow, so the same bean shows
	 * different prices, coupon, refund state and room count for pay now and pay later.
	 */
	public void fillExpediaProduct(final POIDetailBookInfoBean bookInfo,final int position)
	{
		
		origalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		int coupon = bookInfo.getHotelCoupon(bPayNow);
		// Writes the computed coupon back into the bean, so later readers of m_nCoupon see the
		// rate chosen by the current pay-now flag.
		bookInfo.m_nCoupon = coupon;
		nameTv.setText(bookInfo.m_PartnerName);
		peopleLayout.setVisibility(View.GONE);
		resDesc.setMaxLines(2);
		 if (coupon==100) {
			 couponLayout.setVisibility(View.GONE);
		 }else {
			 couponLayout.setVisibility(View.VISIBLE);
			 couponText.setText("-"+(100-coupon)+"%");
		 }
		 // The struck-through price is the rate's base price, in that rate's unit.
		 Tools.setPrice(mContext, origalPriceTv, bookInfo.getHotelBasePrice(isbPayNow()), bookInfo.getHotelUnit(isbPayNow()), false, false,true);
		 
		 ratingLayout.setVisibility(View.GONE);
		 score.setVisibility(View.GONE);
		 avisText.setVisibility(View.GONE);
				// Tracks whether the gift line shows. It ends false when the rate is
				// non-refundable or has no gift, and the description then gets three lines instead
				// of two.
				boolean bGiftTv = true;
		if(bookInfo.isNonRefundable(isbPayNow()))
		{
			freeCancelTv.setVisibility(View.GONE);
			bGiftTv = false;
		}else {
			freeCancelTv.setVisibility(View.VISIBLE);
		}
		resDesc.setText(bookInfo.m_strDescption);

		if(bookInfo.getGrossProfitOnline(bPayNow) != 0)
		{
			 String price = UnitConvert.getShowPriceWithUnit(bookInfo.getGrossProfitOnline(bPayNow), 
					 bookInfo.getHotelUnit(bPayNow), false, true);
			 String gift = mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift);
			 gift = String.format(gift, price);
			 
			 giftTv.setText(gift);
			 giftTv.setVisibility(View.VISIBLE);
		}else 
		{
			giftTv.setVisibility(View.GONE);
			bGiftTv = false;
		}
		 

		// The pay-later label shows only for pay-later rates.
		if(isbPayNow())
			payLaterTv.setVisibility(View.GONE);
		else
			payLaterTv.setVisibility(View.VISIBLE);

		Tools.setPrice(mContext, priceTv, bookInfo.getHotelDisplayPrice(bPayNow), bookInfo.getHotelUnit(bPayNow), 
					 true, false,true);
		if(!bGiftTv)//大的高度
			resDesc.setMaxLines(3);
			
		 //剩余房间数
		 int roomRemainCount = bookInfo.getCurrentAlloment(isbPayNow());  
		 // Shows the low-stock notice for a nonzero count under 5. A count of 1 uses its own
		 // singular string, while other counts, such as 3, fill the placeholder of the plural
		 // string.
		 if (roomRemainCount!=0&&roomRemainCount<5) {
			 roomRemainTv.setVisibility(View.VISIBLE);
			 if (roomRemainCount!=1) {
				 String roomCount = mContext.getString(com.common.utils.R.string.sRoomRemain);
				 roomCount = String.format(roomCount, roomRemainCount);
				 roomRemainTv.setText(roomCount);
			}else {
				 roomRemainTv.setText(com.common.utils.R.string.s1RoomRemain);
			}
		}else {
			 roomRemainTv.setVisibility(View.GONE);
		}
		 //可住入人数
		 int maxPeople = bookInfo.m_nMaxPeople>6?6:bookInfo.m_nMaxPeople;
		 // The guest count is capped at 6 and picks a drawable by name. For example, m_nMaxPeople
		 // 8 becomes 6 and loads icon_hotel_people_num6, while 0 hides the row.
		 if (maxPeople==0) {
			peopleLayout.setVisibility(View.GONE);
		}else {
			peopleLayout.setVisibility(View.VISIBLE);
			peopleImgeView.setImageResource(mContext.getResources().getIdentifier("icon_hotel_people_num"+maxPeople, "drawable", mContext.getPackageName()));
		}
		// A type 1 bean keyed by rate code, hotel, dates, room group, room type and pay-now flag
		// is used here only to read this rate's current cart count.
		CartBean cartBean = new CartBean();
		cartBean.setType(1);
		cartBean.setRateCode(bookInfo.rateCode);
		cartBean.setHotelId(bookInfo.hotelId);
		cartBean.setCheckIn(bookInfo.checkIn);
		cartBean.setCheckOut(bookInfo.checkOut);
		
		cartBean.setName(bookInfo.hotelName);
		cartBean.setRoomGroup(bookInfo.roomGroup);
		cartBean.setbPayNow(bPayNow);
		cartBean.setRoomTypeCode(bookInfo.roomTypeCode);
		int count = CartUtils.getProductCount(cartBean);
		cartView.setCount(count);

		reservationBtn.setVisibility(View.GONE);
		// Hotel rows always show the counter, whatever setCountListener chose.
		cartView.setVisibility(View.VISIBLE);
		 
	}
	
	/**
	 * Tags both image views with the row position so the asynchronous load can tell whether the
	 * row has since been recycled for another position.
	 */
	public void fillProductPic(final POIDetailBookInfoBean bookInfo,final int position)
	{
		netImg.setTag(position);
		hotelImg.setTag(position);
		if (bookInfo.m_bIsLocal) {
			// Local products first show the small picture from the zip package, sized by screen
			// density. They then load the online copy into netImg.
			Bitmap smallPic = Tools.getZipPicByZipPath(bookInfo.m_lSmallPicId, bookInfo.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
			playImg.setVisibility(View.GONE);
			if (smallPic!=null) {
				hotelImg.setImageBitmap(smallPic);
			}
			final ImageView localImg = hotelImg;
			bitmapUtils.display(netImg, Tools.getOnlinePicUrl(bookInfo.m_sOnlineRelativePath,bookInfo.m_lSmallPicId+"", false), new BitmapLoadCallBack<ImageView>(){
				@Override
				public void onLoadCompleted(ImageView imageView, String uri,
						Bitmap loadedBitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					if (loadedBitmap!=null) {
						int tag = (Integer) imageView.getTag();
						// Swaps in the downloaded picture only if the view still carries this
						// position. A row rebound to another position carries a different tag, so
						// a late load for the old position is dropped.
						if (tag==position) {
							localImg.setVisibility(View.GONE);
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageBitmap(loadedBitmap);
						}
						
					}
					
				}
				@Override
				public void onLoadFailed(ImageView imageView, String uri,
						Drawable drawable) {
				}});
		}else {
			hotelImg.setVisibility(View.VISIBLE);
			netImg.setVisibility(View.GONE);
			try {
				// Online products use the first photo. A null or empty photo list throws here and
				// falls into the catch, which shows the default room picture, and the play icon
				// appears only when that photo has a video URL.
				PhotoInfo photoInfo = bookInfo.m_strOnlineUrl.get(0);
				String videoUrl = photoInfo.getVideoUrl();
				if (!TextUtils.isEmpty(videoUrl)) {
					playImg.setVisibility(View.VISIBLE);
				}else {
					playImg.setVisibility(View.GONE);
				}
				bitmapUtils.display(hotelImg, photoInfo.getThumUrl());
			} catch (Exception e) {
				hotelImg.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.defaultroom));
				
			}
		}
	}
	
	/**
	 * Chooses between the options label and the counter, then installs the counter callback that
	 * turns each selection into a CartBean for onChangedListener. Non-local products that have
	 * options but no multi-option array show the label instead of the counter.
	 */
	public void setCountListener(final POIDetailBookInfoBean bookInfo,final int position)
	 {
		 if (bookInfo.m_bHasOptions&&bookInfo.m_MultiOptionsArray==null) {
			 if (!bookInfo.m_bIsLocal) {
				optionTv.setVisibility(View.VISIBLE); 
				cartView.setVisibility(View.GONE);
			}
		 }else {
			 optionTv.setVisibility(View.GONE);
			 cartView.setVisibility(View.VISIBLE);
		}
		 
		 final AddCountView addCountView = cartView;
		 cartView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
			@Override
			public void countSelect(int countSelected,boolean bAdd) {
				// Stores the selection on the bean itself, so code reading m_nSelectCount later
				// sees it.
				bookInfo.m_nSelectCount = countSelected;
				// Replaces the adapter-wide cartBean on every selection, so that field holds only
				// the most recent selection from any row.
				cartBean = new CartBean();
				if(bookInfo.m_bIsExpedia)
				{
					cartBean.setType(1);
					cartBean.setRateCode(bookInfo.rateCode);
					cartBean.setRoomTypeCode(bookInfo.roomTypeCode);
					cartBean.setHotelId(bookInfo.hotelId);
					cartBean.setCheckIn(bookInfo.checkIn);
					cartBean.setAddress(bookInfo.hotelAddress);
					cartBean.setCheckOut(bookInfo.checkOut);

					cartBean.setRoomName(bookInfo.m_PartnerName);//房间类型描述
					
					cartBean.setRoomUrl(bookInfo.roomUrl);
					cartBean.setTaxPrice(bookInfo.getSurchargeTotal(bPayNow));
					cartBean.setUnit(bookInfo.getHotelUnit(bPayNow));
					
					cartBean.setBedTypeBean(bookInfo.bedTypeBean);
					cartBean.setBedTypeBeanList(bookInfo.bedTypeList);
					cartBean.setSupplierType(bookInfo.supplierType);
					cartBean.setSmokingPreferences(bookInfo.smokingPreferences);
					cartBean.setRoomGroup(bookInfo.roomGroup);
					cartBean.setbPayNow(bPayNow);
					cartBean.setBasePrice(bookInfo.getHotelBasePrice(bPayNow));
					cartBean.setCoupon(bookInfo.getHotelCoupon(bPayNow));
					cartBean.setbFreeCancel(!bookInfo.isNonRefundable(bPayNow));
					cartBean.setCancellationPolicyStr(bookInfo.getCancellationPolicyStr(bPayNow));
					cartBean.setSurchargeList(bookInfo.getSurchargeList(bPayNow));
					cartBean.setGrossProfitOnline(bookInfo.getGrossProfitOnline(bPayNow));
					cartBean.setCheckInInstruction(bookInfo.checkInInstruction);
					cartBean.setRoomArea(bookInfo.roomArea);
					cartBean.setRateKey(bookInfo.getRateKey(bPayNow));
					
					// Pay-now rates carry the display price as the price. Pay-later rates set the
					// price to 0 and carry the display price as the pay-later price instead.
					if(bPayNow)
					{
						cartBean.setPrice(bookInfo.getHotelDisplayPrice(bPayNow));
					}else {
						cartBean.setPrice(0);
						cartBean.setPayLaterPrice(bookInfo.getHotelDisplayPrice(bPayNow));
					}
					
				}else {
					cartBean.setProductId(bookInfo.m_lProductId);
					cartBean.setType(0);
					cartBean.setUnit(bookInfo.m_nUnit);
					cartBean.setName(bookInfo.m_PartnerName);
					cartBean.setPrice(bookInfo.m_fPrice);
				}
				// The listener receives the counter view, the bean, the freshly built CartBean,
				// the count and the bAdd flag from the counter.
				cartBean.setCount(countSelected);
				if (onChangedListener!=null) {
					onChangedListener.countChange(addCountView, bookInfo, cartBean, countSelected,bAdd);
				}
				
			}
		});
	 }

	
}
/**
 * Shared by all rows and written only by the counter callback in setCountListener.
 */
private CartBean cartBean;
public void setOnCountChangedListener(OnCountChangedListener onChangedListener)
{
	this.onChangedListener = onChangedListener;
}
//count 按钮监听
public static interface OnCountChangedListener
{
	/**
	 * Called after each counter selection with the CartBean built for that row.
	 */
	public void countChange(AddCountView addCountView,POIDetailBookInfoBean bookInfo,CartBean cartBean, int countSelected,boolean bAdd);
}

public static interface OnItemViewClickListerner
{
	/**
	 * bReservation is true for the book button and false for a plain row tap.
	 */
	public void viewClick(int position,boolean bReservation);
}
public void setOnItemViewClickListerner(OnItemViewClickListerner buttonClickListerner)
{
	this.buttonClickListerner = buttonClickListerner;
}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once. Recycled rows take the holder back
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reservaiton_detail_item_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.res_content_title);
			holder.priceTv = (TextView) convertView.findViewById(R.id.res_detail_price);
			holder.resDesc = (TextView) convertView.findViewById(R.id.res_content_desc);
			holder.hotelImg = (ImageView) convertView.findViewById(R.id.res_content_pic);
			holder.couponText = (TextView) convertView.findViewById(com.common.utils.R.id.coupon_text);
			holder.reservationBtn = (TextView) convertView.findViewById(R.id.reservation_btn);
			holder.cartView = (AddCountView) convertView.findViewById(R.id.cartview);
			holder.optionTv = (TextView) convertView.findViewById(R.id.textview_options);
			holder.score = (RatingBar) convertView.findViewById(R.id.reservation_rating);
			holder.avisText = (TextView) convertView.findViewById(R.id.avisNum);
			holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
			holder.netImg = (ImageView) convertView.findViewById(R.id.res_content_pic_net);
			holder.peopleImgeView = (ImageView) convertView.findViewById(R.id.imageview_people);
			holder.peopleLayout = convertView.findViewById(R.id.layout_people);
			holder.roomRemainTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_room_remain);
			holder.origalPriceTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_original_price);
			holder.couponLayout = convertView.findViewById(R.id.layout_coupon);
			holder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
			holder.freeCancelTv = (TextView) convertView.findViewById(R.id.textview_free_cancellation);
			holder.payLaterTv = (TextView) convertView.findViewById(R.id.textview_pay_later);
			holder.ratingLayout = convertView.findViewById(R.id.rating);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.resDesc.setText("");
		final POIDetailBookInfoBean bookInfo = bookInfos.get(position);
		holder.fillProductPic(bookInfo,position);
		convertView.setClickable(true);
		// Must run before the fill methods. fillOnLineProduct reads the options-label visibility
		// set here, fillViatorProduct and fillExpediaProduct override the counter visibility, and
		// a recycled row would otherwise keep stale visibility.
		holder.setCountListener(bookInfo,position);
		if (bookInfo.m_bIsExpedia) {
			holder.fillExpediaProduct(bookInfo,position);
		}else {		
			// Non-hotel rows need productIntentBean set, since its recommended and original POI
			// types decide whether the Viator layout is used.
			if (Tools.IsViatorPOI(productIntentBean.poiRecommendedType, productIntentBean.origPoitype)) {
				holder.fillViatorProduct(bookInfo,position);
			}else {
				holder.fillOnLineProduct(bookInfo,position);
			}
		} 
		// Rows with a trip id open the full POI page themselves instead of notifying the click
		// listener. mContext must be an Activity for the cast in that handler.
		if(bookInfo.m_lTripId!=0)
		{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
					// Converts the row's bean into a one-item recommendation list plus its
					// info-bar form, both labelled "Recommendation", before handing off to
					// SearchLogic.
					RecommendPOIBean recommendPOIBean = PoiLogic.getInstance().bookInfo2Recommend(bookInfo);
					mList.add(recommendPOIBean);
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "Recommendation", false), PoiLogic.getInstance().recommendPOI2InfoBar(recommendPOIBean, null, "Recommendation", false), 1, 0);
				}
			});
		}else {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (buttonClickListerner!=null) {
						buttonClickListerner.viewClick(position,false);
					}
				}
			});
		}
		// The book button reports every row with bReservation true, including rows with a trip id.
		holder.reservationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonClickListerner!=null) {
					buttonClickListerner.viewClick(position,true);
				}
			}
		});
		
		return convertView;
	}

}
