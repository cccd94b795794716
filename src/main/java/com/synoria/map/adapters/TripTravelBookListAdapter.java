/*
 * Binds RecommendPOIBean entries to general list rows that show a title, review/read/like counts,
 * a rating, a summary, distance, a coupon percentage, a price, an optional gift line and an image
 * loaded through xUtils BitmapUtils. The distance reference point starts at the CTopWnd position
 * and can be moved with setCenter or addDatas. addDatas clears and refills the list object passed
 * to the constructor, so the caller's list changes too. getView caches row views in a ViewHolder
 * tag and fillTripView rebinds them. Clicks on the image or text convert the whole list with
 * typeName and pass the clicked position to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class TripTravelBookListAdapter extends BaseAdapter {
	private Context context;
	private List<RecommendPOIBean> tripBeans;
	private LayoutInflater mInflater;
	private FilterConditionBean filterConditionBean;
	private float centerx;
	private float centery;
	private String typeName;

	/**
	 * Defaults to false; only when true, and the price is positive, does a row show the gift line.
	 */
	private boolean isTrip;

	/**
	 * Image loader configured once in the constructor with the photo path from Tools.getPhotoPath,
	 * and shared by all rows.
	 */
	private BitmapUtils bitmapUtils;

	public TripTravelBookListAdapter(Context context, List<RecommendPOIBean> tripBeans,
									 FilterConditionBean filterConditionBean, String typeName) {
		this.context = context;
		this.typeName = typeName;
		this.tripBeans = tripBeans;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx = point.x;
		centery = point.y;
		this.filterConditionBean = filterConditionBean;
		// The still-null field is passed in and the returned instance is kept.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}

	/**
	 * Does not call notifyDataSetChanged, so the new center shows only when rows are next bound.
	 */
	public void setCenter(float centerx, float centery) {
		this.centerx = centerx;
		this.centery = centery;
	}

	public boolean isTrip() {
		return isTrip;
	}

	public void setTrip(boolean isTrip) {
		this.isTrip = isTrip;
	}

	@Override
	public int getCount() {
		// Null-safe count: a null list shows an empty list.
		return tripBeans == null ? 0 : tripBeans.size();
	}

	/**
	 * A null mPoint keeps the current center. The existing list is cleared in place, so it must be
	 * non-null and mutable, and a null or empty infoBars leaves the list empty.
	 */
	public void addDatas(List<RecommendPOIBean> infoBars, FilterConditionBean bean, MPoint mPoint) {
		filterConditionBean = bean;
		if (mPoint != null) {
			centerx = mPoint.x;
			centery = mPoint.y;
		}
		tripBeans.clear();
		if (infoBars != null && infoBars.size() > 0) {
			tripBeans.addAll(infoBars);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.infoView = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			// Price and distance are made visible and time is hidden once at inflation, so the
			// visibility stays the same on recycled rows.
			holder.priceView.setVisibility(View.VISIBLE);
			holder.contentDescView = (TextView) convertView.findViewById(R.id.textview_content);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			holder.scoreRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			holder.timeView = (TextView) convertView.findViewById(R.id.textview_time);
			holder.timeView.setVisibility(View.GONE);
			holder.avisTextView = (TextView) convertView.findViewById(R.id.textview_avis);
			holder.readNumber = (TextView) convertView.findViewById(R.id.textview_read);
			holder.likeNumber = (TextView) convertView.findViewById(R.id.textview_like);

			holder.coupTextView = (TextView) convertView.findViewById(R.id.percentage);
			holder.distanceView.setVisibility(View.VISIBLE);
			holder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
			holder.netImageView = (ImageView) convertView.findViewById(R.id.img_net);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag is rewritten on every bind so it matches the current row after
		// recycling.
		holder.imgView.setTag(position);
		RecommendPOIBean infoBean = tripBeans.get(position);
		holder.fillTripView(infoBean, position);
		return convertView;
	}

	public class ViewHolder implements Serializable {

		ImageView imgView;
		View infoView;
		View ll_ticket_info;

		TextView titleView;
		TextView priceView;
		TextView contentDescView;
		TextView distanceView;
		RatingBar scoreRating;
		TextView timeView;
		TextView avisTextView;
		TextView readNumber;
		TextView likeNumber;
		TextView coupTextView;
		ImageView netImageView;

		TextView giftTv;

		private void fillTripView(final RecommendPOIBean bean, final int position) {
			titleView.setText(bean.m_strTitle);
			// Counts are shown as given, including any negative value, with the review label
			// appended.
			avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));
			readNumber.setText(bean.m_nReadNumber + "");
			likeNumber.setText(bean.m_nLikeNumber + "");
			scoreRating.setRating(bean.m_fRank);
			timeView.setText(Tools.getShowTimeString(context, bean.m_lDateTime));
			contentDescView.setText(bean.m_strSummary);
			String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(disStr);
			coupTextView.setVisibility(View.VISIBLE);
			// A coupon of 100 hides the badge; other values show the difference as a discount, for
			// example m_nCoupon 80 gives "-20%".
			if (bean.m_nCoupon == 100) {
				coupTextView.setVisibility(View.GONE);
			} else {
				coupTextView.setVisibility(View.VISIBLE);
				coupTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
			}
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, false, true);
			// The gift amount is derived from the price and 0.13 through Tools.operFloat and
			// inserted into the sBoobuzGift template. The summary shrinks to one line to make
			// room; otherwise it gets two lines and the gift is hidden.
			if (bean.m_nPrice > 0 && isTrip) {
				float giftPrice = Tools.operFloat(bean.m_nPrice, 0.13f, 3);
				String gift = UnitConvert.getShowPriceWithUnit(giftPrice, bean.m_nUnit, false, true);
				giftTv.setText(String.format(context.getString(com.common.utils.R.string.sBoobuzGift), gift));
				giftTv.setVisibility(View.VISIBLE);
				contentDescView.setMaxLines(1);
			} else {
				contentDescView.setMaxLines(2);
				giftTv.setVisibility(View.GONE);
			}
			// PoiUtils.setPoiListImage receives both image views and the position, and decides
			// what each one displays.
			PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
			// Tapping the network image forwards to imgView's click, so both images take the same
			// path.
			netImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgView.performClick();
				}
			});
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The shared jump bean is cleared before the detail screen opens. The
					// non-empty check guards the conversion of tripBeans, and the bound position
					// is passed as the selected index.
					SynoriaApplication.jumpInfoBean = null;
					if (null != tripBeans && tripBeans.size() > 0) {
						if (isTrip) {
							SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, true), 1, position);
						} else {
							SearchLogic.getInstance().clickItemIntentLogic((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, true), 1, position);
						}
					}
				}
			});
			// Tapping the text area opens the full POI info through clickItemShowFullPoiInfo, with
			// the same list conversion and position.
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SynoriaApplication.jumpInfoBean = null;
					if (null != tripBeans && tripBeans.size() > 0) {
						if (isTrip) {
							SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, true), 1, position);
						} else {
							SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) context, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeans, null, typeName, true), PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, true), 1, position);
						}
					}
				}
			});

		}

	}
}
