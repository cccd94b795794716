/*
 * Shows the user's saved places (MyPoisBean) as rows with a name, a summary and a thumbnail.
 * Thumbnails load through an xUtils BitmapUtils instance set up in the constructor with the app's
 * photo path. When a place has no thumbnail URL, a placeholder drawable is chosen by
 * DateUtils.isDayNight. Rows are reused through a ViewHolder kept as the view's tag.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.Utils;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 主要用于用户的自称地点适配器
 */
public class OwnPlaceAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyPoisBean> datas;
	private BitmapUtils bUtils;
	
	public OwnPlaceAdapter(Context ctx,List<MyPoisBean> datas){
		mContext = ctx;
		this.datas = datas;
		mInflater = LayoutInflater.from(ctx);
		// bUtils is still null when it is passed in, so the instance kept is the one
		// configBitmapUtil returns.
		bUtils = Utils.configBitmapUtil(ctx, bUtils, true, Tools.getPhotoPath(ctx));
	}
	
	@Override
	public int getCount() {
		return datas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_own_place, null);
			holder.titleTv = (TextView)convertView.findViewById(R.id.textview_title);
			holder.infoTv = (TextView)convertView.findViewById(R.id.textview_content);
			holder.mImageView = (ImageView)convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyPoisBean bean = datas.get(position);
		// A null bean leaves the recycled row showing the previous entry's content.
		if(bean!=null){
			if(bean.getPoiName()!=null){
				holder.titleTv.setText(bean.getPoiName());
			}else{
				// A null name is replaced with empty text so that a recycled row does not keep the
				// previous place's title.
				holder.titleTv.setText("");
			}
			
			if(bean.getSummary()!=null){
				holder.infoTv.setText(bean.getSummary());
			}else{
				holder.infoTv.setText("");
			}
			
			if(bean.getPhoto()!=null&&bean.getPhoto().getThumUrl()!=null){
				bUtils.display(holder.mImageView, bean.getPhoto().getThumUrl());
			}else if(bean.getPhoto()==null||bean.getPhoto().getThumUrl()==null){
				// A true result from isDayNight selects poiphoto_loading_s, and a false result
				// selects its _night variant.
				if(DateUtils.isDayNight()){
					holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.poiphoto_loading_s));
				}else{
					holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.poiphoto_loading_s_night));
				}
			}
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		private TextView titleTv,infoTv;
		private ImageView mImageView;
	}

}
