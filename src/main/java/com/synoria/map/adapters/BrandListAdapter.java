/*
 * Shows a list of BrandInfoBean entries, each row with the entry's name and an icon picked by the
 * day/night flag read at construction. Rows are recycled through a HolderView kept in each view's
 * tag, and the distance text is hidden on every row.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.jnibean.BrandInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class BrandListAdapter extends BaseAdapter{

	private List<BrandInfoBean> datas;
	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isDayNight;
	private Resources resources;
	private String packageName;
	public BrandListAdapter(Context mContext, List<BrandInfoBean> datas){
		this.mContext = mContext;
		this.datas = datas;
		this.mInflater = LayoutInflater.from(mContext);
		isDayNight = DateUtils.isDayNight();
        resources = mContext.getResources();
        packageName = mContext.getPackageName();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still index it directly.
		return (datas == null ? 0 : datas.size());
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		HolderView holderView =null;
		// A recycled view without a holder tag is treated like a missing one and inflated afresh.
		if (contentView == null || contentView.getTag() == null) {
			holderView = new HolderView();
			contentView = mInflater.inflate(R.layout.near_list_item, null);
			holderView.itemImg = (ImageView)contentView.findViewById(R.id.item_icon);
			holderView.nameTv = (TextView)contentView.findViewById(R.id.item_name);
			holderView.disTv = (TextView)contentView.findViewById(R.id.item_dis);
			contentView.setTag(holderView);
		}else {
			holderView = (HolderView)contentView.getTag();
		}
		
		holderView.fillView(datas.get(position));
		return contentView;
	}
	
	 /**
	  * Holds the three views of a row so recycled rows skip the findViewById calls; fillView
	  * resets all three for each new item.
	  */
	 class HolderView{
		public ImageView itemImg;
		public TextView nameTv;
		public TextView disTv;
		
		public void fillView(BrandInfoBean item) {
			// An empty name clears the name view.
			nameTv.setText(TextUtils.isEmpty(item.m_sName) ? "" : item.m_sName);
			// Hidden on every fill, so a recycled row never shows a distance.
			disTv.setVisibility(View.GONE);
			int imgId =0;
			// Variant 0 in day mode and 1 otherwise, keyed by the entry's picture id rather than a
			// category.
			if (isDayNight) {
				imgId = Tools.getPoiTypeImgId(resources, item.m_nPoiTypePicId, packageName, 0);
			} else {
				imgId = Tools.getPoiTypeImgId(resources, item.m_nPoiTypePicId, packageName, 1);
			}
			itemImg.setImageResource(imgId);
		}
	}

}
