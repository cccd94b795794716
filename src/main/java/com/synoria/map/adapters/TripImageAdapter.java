package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid cells of the photos taken on a trip.
 */
public class TripImageAdapter extends BaseAdapter {
	private final Context context;
	private final List<TripPhotoBean> list;
	private final BitmapUtils bitmapUtils;

	public TripImageAdapter(Context context, List<TripPhotoBean> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_image_check, parent, false);
		convertView.findViewById(R.id.map_item_check).setVisibility(View.GONE);
		convertView.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
		img.setImageDrawable(null);
		bitmapUtils.display(img, list.get(position).getPhotoPath());
		return convertView;
	}
}
