/*
 * Renders a list of recommended POI beans as ListView rows in two styles: section-title rows with
 * a "view more" control, and general POI rows with title, rating, review/read/like counts, open
 * state, hotel price and discount, and distance. The map position is read once when the adapter is
 * built, so every distance is measured from that point for the adapter's lifetime. getView picks
 * the style from each bean's viewType and reuses recycled rows through holder objects kept as view
 * tags. Each holder's fillView resets and fills its row and installs click handlers. Those
 * handlers either pass the section's POI type to the hosting activity or convert the whole list
 * into info-bar items, save the clicked one to history and hand both to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CommonSearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<RecommendPOIBean> searchList;
	private BitmapUtils bitmapUtils;
	private String keyWord;
	/**
	 * Captured in the constructor and never refreshed, so later map moves do not change the
	 * distances shown.
	 */
	private float centerx, centery;
	/**
	 * Stores the keyword and redraws every visible row through notifyDataSetChanged.
	 */
	public void notifiData(String keyWord) {
		this.keyWord = keyWord;
		notifyDataSetChanged();
	}
	/**
	 * The click handlers cast this context to Activity and RecomendSearchActivity, so the adapter
	 * must be built with such an activity.
	 */
	public CommonSearchAdapter(Context mContext, List<RecommendPOIBean> searchList) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.searchList = searchList;
		MPoint mapPosition = CTopWnd.GetPosition();
		this.centerx = mapPosition.x;
		this.centery = mapPosition.y;
		// The field is still null here, so the returned instance is the one kept and used for row
		// images.
		bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
	}
	
	/**
	 * Row-type values must stay in the range 0 to getViewTypeCount() minus 1, because ListView
	 * uses them to index its recycled-view pools.
	 */
	private final int TYPE_GENERA_ITEM = 0;
	private final int TYPE_TITLE = 1;
	private int TYPE_COUNT = 2;

	@Override
	public int getItemViewType(int position) {
		// A bean's viewType of 1 gives a title row; 0 and any other value, for example 7, give a
		// general row.
		RecommendPOIBean bean = searchList.get(position);
		int viewType = bean.viewType;
		if (viewType == 0) {
			return TYPE_GENERA_ITEM;
		} else if (viewType == 1) {
			return TYPE_TITLE;
		}
		return TYPE_GENERA_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the methods that index the list are only reached
		// when it is non-null.
		return searchList == null ? 0: searchList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItemViewType returns only 0 or 1, so the default branch is not reached and the view
		// is always built by one of the two helpers.
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_GENERA_ITEM:
			convertView = createGeneraSearchItemView(convertView, position);
			break;
		case TYPE_TITLE:
			convertView = createMoreSearchItemView(convertView, position);
			break;
		default:
			break;
		}
		return convertView;
	}

	private View createMoreSearchItemView(View convertView, int position) {
		MoreSearchHolder moreSearchHolder = null;
		// ListView only passes back views of the same row type, so a tagged view here carries a
		// MoreSearchHolder.
		if (convertView != null && convertView.getTag() != null) {
			moreSearchHolder = (MoreSearchHolder) convertView.getTag();
		} else {
			moreSearchHolder = new MoreSearchHolder();
			// Inflated with no parent, so the layout parameters of the XML root are not applied.
			convertView = mInflater.inflate(R.layout.item_search_result_more, null);
			moreSearchHolder.tipTv = (TextView) convertView.findViewById(R.id.textview_search);
			moreSearchHolder.viewMoreView = (TextView) convertView.findViewById(R.id.textview_view_more);
			moreSearchHolder.iconImg = (ImageView) convertView.findViewById(R.id.imageview_icon);
			moreSearchHolder.rootView = convertView.findViewById(R.id.view_more_root_view);
			moreSearchHolder.nextView = convertView.findViewById(R.id.imageview_next);
			convertView.setTag(moreSearchHolder);
		}
		RecommendPOIBean searchResultItem = searchList.get(position);
		moreSearchHolder.fillView(searchResultItem, position);
		return convertView;
	}
	private View createGeneraSearchItemView(View convertView, int position) {
		GeneraViewHolder generaViewHolder = null;
		// Every general row gets its holder tag when it is inflated, so a non-null recycled view
		// can be cast directly.
		if (convertView == null) {
			generaViewHolder = new GeneraViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			generaViewHolder.imgView = (ImageView) convertView.findViewById(R.id.img);
			generaViewHolder.llHotelInfoView = convertView.findViewById(R.id.layout_fooptprint_info);
			generaViewHolder.nameView = (TextView) convertView.findViewById(R.id.textview_title);
			generaViewHolder.priceView = (TextView) convertView.findViewById(R.id.price);
			generaViewHolder.llStarLayout = (RelativeLayout)convertView.findViewById(R.id.llRating);
			generaViewHolder.contentDescView = (TextView) convertView.findViewById(R.id.textview_content);
			generaViewHolder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			generaViewHolder.hotelRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			generaViewHolder.couText=(TextView) convertView.findViewById(R.id.percentage);
			generaViewHolder.couText.setVisibility(View.VISIBLE);
			generaViewHolder.avisTextView = (TextView) convertView.findViewById(R.id.textview_avis);
			generaViewHolder.readNumber = (TextView) convertView.findViewById(R.id.textview_read);
			generaViewHolder.likeNumber = (TextView) convertView.findViewById(R.id.textview_like);
			generaViewHolder.starLayout = convertView.findViewById(R.id.layout_star);
			generaViewHolder.ownerTextView = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
			generaViewHolder.starView = (ImageView) convertView.findViewById(R.id.imageview_star);
			// These visibilities are only initial values: fillView sets starLayout and
			// ownerTextView again on every bind, while textview_time stays hidden for the view's
			// lifetime.
			generaViewHolder.starLayout.setVisibility(View.GONE);
			generaViewHolder.ownerTextView.setVisibility(View.VISIBLE);
			generaViewHolder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
			convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			generaViewHolder.netImageView = (ImageView) convertView.findViewById(R.id.img_net);
			generaViewHolder.roomRemainTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_room_remain);
			generaViewHolder.hotelCouponLayout = convertView.findViewById(com.common.utils.R.id.layout_hotel_coupon);
			generaViewHolder.hotelCouponTv = (TextView) convertView.findViewById(com.common.utils.R.id.coupon_text);
			generaViewHolder.hotelBasePriceTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_original_price);
			generaViewHolder.openTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_open);
			generaViewHolder.closeTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_close);
			generaViewHolder.divideView = convertView.findViewById(R.id.divide);
			convertView.setTag(generaViewHolder);
		} else {
			generaViewHolder = (GeneraViewHolder) convertView.getTag();
		}
		// Set here and again inside fillView, where netImageView is tagged too.
		generaViewHolder.imgView.setTag(position);
		generaViewHolder.fillView(searchList.get(position),position);
		return convertView;
	}
	public void fillView() {
	};

	public class MoreSearchHolder {
		public TextView tipTv;
		public TextView viewMoreView;
		public ImageView iconImg;
		public View rootView;
		public View nextView;
		
		public void fillView(final RecommendPOIBean bean, int position) {
			// Maps the bean's original POI type to a section label; unlisted types get empty text.
			switch (bean.m_OrigPoitype) {
			case 1:
				tipTv.setText(mContext.getString(com.common.utils.R.string.sTravelBook));
				break;
			case 8: 
				tipTv.setText(mContext.getString(com.common.utils.R.string.sTrip));
				break;
			case 5:
				tipTv.setText(mContext.getString(com.common.utils.R.string.sVisit));
				break;
			case 6:
				tipTv.setText(mContext.getString(com.common.utils.R.string.s3005));
				break;
			case 3: 
				tipTv.setText(mContext.getString(com.common.utils.R.string.sHotel));
				break;
			case 4: 
				tipTv.setText(mContext.getString(com.common.utils.R.string.s3003));
				break;
			default:
				tipTv.setText("");
				break;
			}
			// A zero searchResult shows the generic "view more" text with the arrow. Any other
			// count, for example 12, is formatted into sMoreResults, and the arrow is made
			// invisible while keeping its space.
			if (bean.searchResult == 0) {
				viewMoreView.setText(mContext.getString(com.common.utils.R.string.sViewMore));
				nextView.setVisibility(View.VISIBLE);
			} else {
				String resultString = String.format(mContext.getString(com.common.utils.R.string.sMoreResults), bean.searchResult);
				viewMoreView.setText(resultString);
				nextView.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on each bind and replaces the old one, so a recycled row
			// always opens the section of the bean it now shows.
			rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Throws ClassCastException unless the adapter was built with a
					// RecomendSearchActivity.
					RecomendSearchActivity moreSearchResultActivity = (RecomendSearchActivity) mContext;
					moreSearchResultActivity.showFragmentData( bean.m_OrigPoitype);
				}
			});
		}
	}
	
	public class GeneraViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView priceView;
		View hotelCouponLayout;
		TextView hotelCouponTv;
		TextView hotelBasePriceTv;
		ImageView netImageView;
		TextView contentDescView;
		TextView distanceView;
		RatingBar hotelRating;
		TextView couText;
		TextView avisTextView;
		TextView readNumber;
		TextView likeNumber;
		View llHotelInfoView;
		View starLayout;
		RelativeLayout llStarLayout;
		ImageView starView;
		TextView ownerTextView;
		TextView giftTv;
		TextView roomRemainTv;
		TextView closeTv;
		TextView openTv;
		View divideView;
		
		/**
		 * Rows are recycled across beans, so every view whose state depends on the bean is reset
		 * here before being filled.
		 */
		public void fillView(final RecommendPOIBean bean, final int position) {
			divideView.setVisibility(View.VISIBLE);
			// An empty opening time hides both labels; otherwise isOpenToday chooses between the
			// open and closed label.
			if (TextUtils.isEmpty(bean.m_sOpeningTime)) {
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.GONE);
			} else if(bean.isOpenToday()){
				openTv.setVisibility(View.VISIBLE);
				closeTv.setVisibility(View.GONE);
			}else{
				openTv.setVisibility(View.GONE);
				closeTv.setVisibility(View.VISIBLE);
			}
			// Hidden by default and only shown again in the hotel branch below.
			hotelCouponLayout.setVisibility(View.GONE);
			roomRemainTv.setVisibility(View.GONE);
			nameView.setText(bean.m_strTitle);
			avisTextView.setText(bean.m_nReviewNumber + mContext.getString(R.string.sAvis));
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			likeNumber.setText(bean.m_nLikeNumber + "");
			contentDescView.setMaxLines(2);
			ownerTextView.setVisibility(View.GONE);
			if(bean.m_bHasStarCuisine){
				starLayout.setVisibility(View.VISIBLE);
				// Star levels outside 1 to 5 fall back to 5: 0 or 7 loads icon_star5_night, and 3
				// loads icon_star3_night. The drawable is looked up by name at runtime.
				int nStar = 5;
				if(bean.m_nStarCuisine >= 1 && bean.m_nStarCuisine <= 5)
					nStar = bean.m_nStarCuisine;
				starView.setImageResource(mContext.getResources().getIdentifier("icon_star"+nStar+"_night", "drawable", mContext.getPackageName()));
				contentDescView.setMaxLines(2);
			} else {
				starLayout.setVisibility(View.GONE);
			}
			imgView.setTag(position);
			netImageView.setTag(position);
			readNumber.setText(bean.m_nReadNumber + "");
			contentDescView.setMaxLines(2);
			giftTv.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			// m_nCoupon is read as a percentage of full price: 100 hides the badge, and 80 shows
			// "-20%".
			if(bean.m_nCoupon == 100){
				couText.setVisibility(View.GONE);
			}else{
				couText.setVisibility(View.VISIBLE);
				couText.setText("-"+(100-bean.m_nCoupon)+"%");
			}
			priceView.setText("");
			// A present summary makes the price view visible, but its text is only set when
			// getLowRate is non-null; otherwise it stays empty.
			if(bean.hotelSummary != null){
				priceView.setVisibility(View.VISIBLE);
				if(bean.hotelSummary.getLowRate() != null){
					// Any exception in this block is swallowed. Views already changed before the
					// throw keep their new state, and the price is not recorded on the bean.
					try {
						float giftPrice = bean.hotelSummary.getGrossProfitOnline();
						float price = bean.hotelSummary.getDisplayPrice();
						Tools.setPrice(mContext, priceView, price,
								UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), true, false, true);
						//remain room count
						int count = bean.hotelSummary.getCurrentAlloment();
						// Shown only for a non-zero count below 5: a count of 3 uses sRoomRemain
						// with 3, and a count of 1 uses the singular string.
						if(count != 0 && count < 5){
							roomRemainTv.setVisibility(View.VISIBLE);
							if(count != 1)
								roomRemainTv.setText(String.format(mContext.getString(com.common.utils.R.string.sRoomRemain), count));
							else
								roomRemainTv.setText(com.common.utils.R.string.s1RoomRemain);
						}
						//discount
						float basePrice = bean.hotelSummary.getBasePrice();
						int couNum = bean.hotelSummary.getCoupon();
						// Same coupon rule as above, applied to the hotel summary; the base price
						// is drawn struck through next to the percentage.
						if(couNum == 100){
							hotelCouponLayout.setVisibility(View.GONE);
						}else{
							hotelBasePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							hotelCouponLayout.setVisibility(View.VISIBLE);
							hotelCouponTv.setText("-"+(100-couNum)+"%");
							Tools.setPrice(mContext, hotelBasePriceTv, basePrice,
									UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, false, true);
						}
						// A gift amount adds its line and shrinks the description to one line.
						// Without a gift, the room-remaining note is also hidden again, even when
						// it was set above.
						if(giftPrice != 0){
							String strGift = UnitConvert.getShowPriceWithUnit(giftPrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, true);
							giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sBoobuzGift), strGift));
							giftTv.setVisibility(View.VISIBLE);
							contentDescView.setMaxLines(1);
						}else{
							giftTv.setVisibility(View.GONE);
							roomRemainTv.setVisibility(View.GONE);
						}
						// Writes the displayed price back onto the bean in the shared list, so
						// later readers of the list see it.
						bean.m_fExpediaPrice = price;
						bean.m_bHasExpediaPrice  = true;
					} catch (Exception e) {
					}
				} 
			} else {
				// Without a hotel summary, the price view only appears to show the no-vacancy
				// text.
				if(bean.bNoVacancy){
					priceView.setVisibility(View.VISIBLE);
					priceView.setText(com.common.utils.R.string.sNoVacancy);
				}else{
					priceView.setVisibility(View.GONE);
				}
			}
			hotelRating.setRating(bean.m_fRank);
			String strContent = bean.m_strSummary;
			// Line breaks become spaces so the summary fits the two-line limit; m_strSummary must
			// be non-null here.
			strContent = strContent.replace("\r\n", " ");
			contentDescView.setText(strContent);
			// Computed once per bind and captured as final, so the click handlers reuse it for the
			// clicked item.
			final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(disStr);
			PoiUtils.setPoiListImage(mContext, bitmapUtils, position, bean, imgView, netImageView);
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked bean is converted on its own so its distance and result text can
					// be set for the history entry.
					InfoBarItem clItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
					clItem.poiDistance = disStr;
					clItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
					// The whole result list is converted on every click, and each entry gets its
					// own distance string.
					List<InfoBarItem> infoBarlist = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
					// Assumes the converted list is index-aligned with searchList and no longer
					// than it, since entry i gets the distance of bean i.
					for (int i = 0; i < infoBarlist.size(); i++) {
						RecommendPOIBean b = searchList.get(i);
						infoBarlist.get(i).poiDistance = SearchLogic.getInstance().getDis(b.m_fPtX, b.m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().saveHistoryItem(clItem);
					// Receives the full converted list plus the clicked item and its row position.
					SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, infoBarlist, clItem, 2, position, 0, clItem.m_poiRecommendedType);
				}
			});
			netImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegates to imgView so both image views behave the same on click.
					imgView.performClick();
				}
			});
			 
			// Builds the same data as the image click, but ends in clickItemHightShowFullPoiInfo
			// instead.
			llHotelInfoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoBarItem clItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, new FilterConditionBean(), "", true);
					clItem.poiDistance = disStr;
					clItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
					List<InfoBarItem> infoBarlist = PoiLogic.getInstance().recommendPOI2InfoBarList(searchList, new FilterConditionBean(), "", true);
					for (int i = 0; i < infoBarlist.size(); i++) {
						RecommendPOIBean b = searchList.get(i);
						infoBarlist.get(i).poiDistance = SearchLogic.getInstance().getDis(b.m_fPtX, b.m_fPtY, centerx, centery);
					}
					SearchLogic.getInstance().saveHistoryItem(clItem);
					SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) mContext, infoBarlist, clItem, 2, position, 0, clItem.m_poiRecommendedType);
				}
			});
		}
	}
}
