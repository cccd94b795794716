/*
 * Shows shop rows and can ask its host for more rows while the list nears its end. addDatas
 * refills or extends the list it was given, and getView binds each row through ViewHolder.fill.
 * fill works out the distance from the centre set with setCenter. A tap converts the tapped shop
 * and the whole list into InfoBarItems, saves the tapped one to search history and opens it
 * through SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Rows of shops: picture, name, summary, distance, rating and the discount ("-15%" for coupon
 * 85; coupon 100 is none). A tap opens the shop on the map with the whole list.
 */
public class CouponAdapter extends BaseAdapter {
	private final Context context;
	private List<RecommendPOIBean> mList;
	private final int type;
	private final String typeName;
	private final LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	/**
	 * The map point distances are measured from; both stay 0 until setCenter is called.
	 */
	private float centerx, centery;
	/**
	 * Nearing the end triggers the callback only when both this and mListView are set.
	 */
	private ScrollToLastCallback callback;
	private ListView mListView;

	/** The list is kept by reference and refilled in place by addDatas. */
	public CouponAdapter(Context context, List<RecommendPOIBean> list, int type, String typeName) {
		this.context = context;
		this.mList = list;
		this.type = type;
		this.typeName = typeName;
		mInflater = LayoutInflater.from(context);
		// The field is still null here, so configBitmapUtil gets null and the instance it returns
		// is kept.
		bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
	}

	public void setCenter(float x, float y) {
		centerx = x;
		centery = y;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	/** Appends the rows when isMore, else shows only them. */
	public void addDatas(List<RecommendPOIBean> list, boolean isMore) {
		// When the caller passes this adapter's own list, clearing it would also empty the new
		// rows, so the clear is skipped.
		if (!isMore && list != mList)
			mList.clear();
		// Adding the list to itself would double every row, so it is added only when it is a
		// different list.
		if (list != null && list != mList)
			mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_general, null);
			holder = new ViewHolder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.img);
			holder.netImageView = (ImageView) convertView.findViewById(R.id.img_net);
			holder.infoView = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.nameView = (TextView) convertView.findViewById(R.id.textview_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.textview_content);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			holder.couponView = (TextView) convertView.findViewById(R.id.percentage);
			holder.rating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			// The time view is hidden once when the row is inflated; reused rows keep it hidden.
			convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fill(mList.get(position), position);
		if (mListView != null && callback != null) {
			int last = mListView.getLastVisiblePosition();
			// The callback fires while the last visible row is within 20 of the end. For example,
			// with 50 rows and last visible 35, 30 <= 35 <= 50 holds and onScrollToLast gets the
			// bound row's position.
			if (getCount() - 20 <= last && last <= getCount())
				callback.onScrollToLast(position);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgView, netImageView;
		View infoView;
		TextView nameView, contentView, distanceView, couponView, priceView;
		RatingBar rating;

		void fill(final RecommendPOIBean bean, final int position) {
			nameView.setText(bean.m_strTitle);
			contentView.setText(bean.m_strSummary == null ? "" : bean.m_strSummary.replace("\r\n", " "));
			final String dis = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
			distanceView.setText(dis);
			rating.setRating(bean.m_fRank);
			priceView.setVisibility(View.GONE);
			// A coupon of 0 or less also hides the discount.
			if (bean.m_nCoupon == 100 || bean.m_nCoupon <= 0) {
				couponView.setVisibility(View.GONE);
			} else {
				couponView.setVisibility(View.VISIBLE);
				// The label is 100 minus the coupon, with a minus sign.
				couponView.setText("-" + (100 - bean.m_nCoupon) + "%");
			}
			imgView.setVisibility(View.VISIBLE);
			netImageView.setVisibility(View.GONE);
			// The row position is stored on the image view before PoiUtils fills the image views.
			imgView.setTag(position);
			PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
			// One listener serves the info area and both image views, so a tap on any of them
			// opens the same shop.
			View.OnClickListener open = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bean, null, typeName, false);
					// The history entry's text is the title and address joined by ", ", and its
					// distance is the text shown in the row.
					item.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
					item.poiDistance = dis;
					SearchLogic.getInstance().saveHistoryItem(item);
					// The whole current list is converted, so the map opens with all the shops and
					// this one chosen by its position.
					List<InfoBarItem> all = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, typeName, false);
					SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, all, item, 2, position, 0, type);
				}
			};
			infoView.setOnClickListener(open);
			imgView.setOnClickListener(open);
			netImageView.setOnClickListener(open);
		}
	}
}
