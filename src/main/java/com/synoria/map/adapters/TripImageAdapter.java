/*
 * Binds each trip photo into an image cell, hiding the cell's check box and subtitle and loading
 * the photo from its path through a BitmapUtils made once per adapter.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid cells of the photos taken on a trip.
 */
public class TripImageAdapter extends RowListAdapter<TripPhotoBean> {
	private final BitmapUtils bitmapUtils;

	public TripImageAdapter(Context context, List<TripPhotoBean> list) {
		super(context, list, R.layout.map_item_image_check);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void bind(View row, TripPhotoBean bean, int position, ViewGroup parent) {
		row.findViewById(R.id.map_item_check).setVisibility(View.GONE);
		row.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		ImageView img = (ImageView) row.findViewById(R.id.map_item_img);
		// The image is cleared first so that a reused cell does not keep showing the previous
		// photo while this one loads.
		img.setImageDrawable(null);
		bitmapUtils.display(img, bean.getPhotoPath());
	}
}
