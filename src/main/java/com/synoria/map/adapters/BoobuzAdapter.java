package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Rows of Boobuz users found by a search: photo, name and city.
 */
public class BoobuzAdapter extends BaseAdapter {
	private final Context context;
	private final List<BoobuzInfoBean> list;
	private final String typeName;
	private final BitmapUtils bitmapUtils;

	public BoobuzAdapter(Context context, List<BoobuzInfoBean> list, String typeName) {
		this.context = context;
		this.list = list;
		this.typeName = typeName;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		BoobuzInfoBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(bean.getNickname());
		String city = bean.getCity() == null ? "" : bean.getCity();
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(city.length() > 0 ? city : typeName);
		ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
		img.setVisibility(View.VISIBLE);
		img.setImageDrawable(null);
		if (bean.getImage() != null && bean.getImage().length() > 0)
			bitmapUtils.display(img, bean.getImage());
		return convertView;
	}
}
