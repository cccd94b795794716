/*
 * Lists places near a point as two-line rows. Each row shows the title, then the distance from the
 * map position and the address, with an icon for the POI type when one exists.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Rows of the places near a place: name, summary and distance from the map position.
 */
public class PlaceNearbyAdapter extends RowListAdapter<RecommendPOIBean> {
	private final MPoint center;

	public PlaceNearbyAdapter(Context context, List<RecommendPOIBean> list) {
		super(context, list, R.layout.map_item_two_line);
		// The position is read once, when the adapter is built, and is not refreshed later.
		center = CTopWnd.GetPosition();
	}

	public void setData(List<RecommendPOIBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, RecommendPOIBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(bean.m_strTitle);
		// With no position the distance is left blank, and the address alone is shown.
		String dis = center == null ? "" : SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, center.x, center.y);
		String summary = bean.m_strAddress != null ? bean.m_strAddress : "";
		((TextView) row.findViewById(R.id.map_item_sub)).setText(dis + (summary.length() > 0 ? "  " + summary : ""));
		ImageView img = (ImageView) row.findViewById(R.id.map_item_img);
		int imgId = Tools.getPoiTypeImgId(context.getResources(), bean.m_OrigPoitype, context.getPackageName(), 0);
		// Hide the icon when no image matches the type, so a recycled row drops any older icon.
		img.setVisibility(imgId != 0 ? View.VISIBLE : View.GONE);
		if (imgId != 0)
			img.setImageResource(imgId);
	}
}
