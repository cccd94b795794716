/*
 * Binds a list of TripPoiInfoBean entries to ListView rows that show a name, counts, a rating, a
 * summary, a row number, the distance from a map point and an image. The map point is read once
 * from CTopWnd.GetPosition in the constructor, so distances stay measured from that point even
 * after setData swaps the list. getView inflates a row only when no recycled view is offered and
 * keeps its child views in a ViewHolder stored as the view's tag. fillView then rebinds the row
 * for the current position, and clicks on its image or text pass the whole list and the clicked
 * entry, converted by PoiLogic, to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.DelDialog;

import java.util.List;

public class TripListAdapter extends BaseAdapter{
	private Context mContext;
	private List<TripPoiInfoBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Map coordinates captured at construction and used as the reference point for every row's
	 * distance text.
	 */
	private float centerx;
	private float centery;

	public TripListAdapter(Context context, List<TripPoiInfoBean> list, String zipFullPath) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(mContext);
		MPoint mapPosition= CTopWnd.GetPosition();
		centerx = mapPosition.x;
		centery = mapPosition.y;
	}
	/**
	 * Replaces the list reference and redraws; the distance reference point is left as it was.
	 */
	public void setData(List<TripPoiInfoBean> list){
		mList = list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// The list must be non-null here, because there is no null guard.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so the views are looked up once and
		// cached; recycled rows reuse the cached holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_trip_layout, null);
			holder.tripName = (TextView) convertView.findViewById(R.id.textview_title);
			holder.descView = (TextView) convertView.findViewById(R.id.textview_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.textview_time);
			holder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
			holder.tripImg = (CircleImageView) convertView.findViewById(R.id.img);
			holder.contentLayout = convertView.findViewById(R.id.layout_fooptprint_info);
			holder.imgLayout = convertView.findViewById(R.id.img);
			holder.likeNumber = (TextView) convertView.findViewById(R.id.textview_like);
			holder.readNumber = (TextView) convertView.findViewById(R.id.textview_read);
			holder.avisNumber = (TextView) convertView.findViewById(R.id.textview_avis);
			holder.textNumber = (TextView) convertView.findViewById(R.id.text_number);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.footprint_rating);
			holder.bottomDividerLine = convertView.findViewById(R.id.item_divider);
			holder.bottomDashLine = convertView.findViewById(R.id.bottom_dashline);
			holder.topDashLine = convertView.findViewById(R.id.top_dashline);
			holder.likeLayout = convertView.findViewById(com.common.utils.R.id.layout_like);
			holder.readLayout = convertView.findViewById(com.common.utils.R.id.layout_read);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind goes through fillView, so recycled rows get their text, visibility and
		// listeners overwritten for the new position.
		holder.fillView(mList.get(position), position);
		return convertView;
	}
	/**
	 * Shows a DelDialog titled with the delete string; both button ids handled in the callback
	 * dismiss the dialog.
	 */
	public void showDelDialog(int flag){
		final DelDialog delDialog = new DelDialog(mContext);
		delDialog.showDelDialog(mContext.getString(com.common.utils.R.string.sDelete), new DelDialog.DelDialogCallback() {
			
			@Override
			public void onClickBack(int type) {
				switch (type) {
				case R.id.cancel_view:
					delDialog.dismiss();
					break;
				case R.id.del_view:
					delDialog.dismiss();
					break;
				}
			}
		});
	}
	/**
	 * Non-static inner class, so fillView can read the adapter's mList, mContext and center fields
	 * directly.
	 */
	class ViewHolder{
		TextView tripName;
		TextView descView;
		TextView timeView;
		TextView distanceView;
		View contentLayout;
		View imgLayout;
		CircleImageView tripImg;
		TextView likeNumber;
		TextView readNumber;
		TextView avisNumber;
		TextView textNumber;
		RatingBar ratingBar;
		View bottomDividerLine;
	    View bottomDashLine;
	    View topDashLine;
	    
	    View likeLayout;
	    View readLayout;
		private void fillView(final TripPoiInfoBean bean, final int position){
			// The first row hides its top dash and the last row hides its bottom dash, so dashes
			// appear only between rows; a one-item list hides both.
			if(position == 0){
				topDashLine.setVisibility(View.GONE);
			}else{
				topDashLine.setVisibility(View.VISIBLE);
			}
			if(position == mList.size()-1){
				bottomDashLine.setVisibility(View.GONE);
			}else{
				bottomDashLine.setVisibility(View.VISIBLE);
			}
			tripName.setText(bean.simpleName);
			timeView.setVisibility(View.GONE);
			// A count of -1 hides the whole like layout, not just the number; read and review
			// counts follow the same rule below.
			if(bean.m_nLikeNumber != -1){
				likeNumber.setText(bean.m_nLikeNumber+"");
				likeLayout.setVisibility(View.VISIBLE);
			}else{
				likeLayout.setVisibility(View.GONE);
			}
			if(bean.m_nReadNumber != -1){
				readLayout.setVisibility(View.VISIBLE);
				readNumber.setText(bean.m_nReadNumber+"");
			}else{
				readLayout.setVisibility(View.GONE);
			}
			if(bean.m_nReviewNumber != -1){
				avisNumber.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
				avisNumber.setVisibility(View.VISIBLE);
			}else{
				avisNumber.setVisibility(View.GONE);
			}
			// Positions 0 to 8 show "#1" to "#9"; from position 9 on, only the bare number shows,
			// for example "10".
			if((position+1) < 10){
				textNumber.setText("#"+(position+1));
			}else{
				textNumber.setText("" + (position+1));
			}
			ratingBar.setRating(bean.m_fRank);
			// m_strSummary must be non-null, because it is trimmed without a check.
			descView.setText(bean.m_strSummary.trim());
			String dis = SearchLogic.getInstance().getDis(bean.pointx,bean.pointy, centerx, centery);
			distanceView.setText(dis);
			// A non-zero picture id loads the image from the bean's zip path, scaled by the
			// display density truncated to an int (1.5 becomes 1); a null bitmap falls back to the
			// placeholder drawable.
			if(bean.m_lPicId != 0){
				String strFile = bean.m_lPicId + ".jpg";
				Bitmap mBitmap = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath,(int)mContext.getResources().getDisplayMetrics().density);
	            if(mBitmap != null){
	            	tripImg.setImageBitmap(mBitmap);
	            }else{
	            	tripImg.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.z_poi_image));
	            }
			}else{
				// Without a picture, the POI type selects an icon; a resource id of 0 means none
				// was found, so the placeholder is used.
				int resId = Tools.getPoiTypeImgId(mContext.getResources(),bean.m_OrigPoitype,mContext.getPackageName(),1);
				if(resId != 0)
					tripImg.setImageDrawable(mContext.getResources().getDrawable(resId));
				else
					tripImg.setImageResource(com.common.utils.R.drawable.z_poi_image);
			}
			// The listeners are set again on each bind so they hold the current bean. On each
			// click the whole list is converted with the sMyTrip label, and mode 1 and index -1
			// are passed.
			imgLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mContext must be an Activity, or this cast throws at click time.
					SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean, mContext.getString(com.common.utils.R.string.sMyTrip)), 1, -1);
				}
			});
			contentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(bean, mContext.getString(com.common.utils.R.string.sMyTrip)), 1, -1);
				}
			});
		}
	}
}
