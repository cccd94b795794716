/*
 * Binds each user row in the shared two-line layout: the nickname as the title, the city or
 * typeName as the subtitle, and the photo loaded by BitmapUtils.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Rows of Boobuz users found by a search: photo, name and city.
 */
public class BoobuzAdapter extends RowListAdapter<BoobuzInfoBean> {
	private final String typeName;
	private final BitmapUtils bitmapUtils;

	public BoobuzAdapter(Context context, List<BoobuzInfoBean> list, String typeName) {
		super(context, list, R.layout.map_item_two_line);
		this.typeName = typeName;
		// One BitmapUtils per adapter, shared by every row.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void bind(View row, BoobuzInfoBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(bean.getNickname());
		// A null city counts as empty, and an empty city shows typeName in its place.
		String city = bean.getCity() == null ? "" : bean.getCity();
		((TextView) row.findViewById(R.id.map_item_sub)).setText(city.length() > 0 ? city : typeName);
		ImageView img = (ImageView) row.findViewById(R.id.map_item_img);
		img.setVisibility(View.VISIBLE);
		// The old picture is cleared first, so a reused row with no image shows none instead of
		// the previous user's photo.
		img.setImageDrawable(null);
		if (bean.getImage() != null && bean.getImage().length() > 0)
			bitmapUtils.display(img, bean.getImage());
	}
}
