/*
 * Backs the photo grid of a page being edited. Positions first cover the online photos, then the
 * locally picked images, then one trailing "add" cell. getItem maps a position to one of these
 * three, and getView picks the cell kind by the item's type. The add cell is the position where
 * getItem returns null.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Cells of the photos of a page being edited: the online ones, then the local picks, then an
 * "add" cell while fewer than the maximum are picked.
 */
public class PhotoGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final List<ImageItem> localPhotos;
	private final List<PhotoInfo> onlinePhotos;
	private final BitmapUtils bitmapUtils;
	/**
	 * The limit on local picks, nine unless setMaxCount changes it.
	 */
	private int maxCount = 9;

	public PhotoGridViewAdapter(Context context, List<ImageItem> localPhotos, List<PhotoInfo> onlinePhotos) {
		this.context = context;
		this.localPhotos = localPhotos;
		this.onlinePhotos = onlinePhotos;
		bitmapUtils = new BitmapUtils(context);
	}

	/** How many local photos may be picked. */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	private int onlineCount() {
		return onlinePhotos == null ? 0 : onlinePhotos.size();
	}

	private int localCount() {
		return localPhotos == null ? 0 : localPhotos.size();
	}

	@Override
	public int getCount() {
		// For example, 2 online and 3 local photos with a limit of 9 give 6 cells, the last being
		// the add cell. With 9 local photos there is no add cell.
		return onlineCount() + localCount() + (localCount() < maxCount ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (position < onlineCount())
			return onlinePhotos.get(position);
		position -= onlineCount();
		// Past the local photos, only the add cell remains, and null marks it.
		return position < localCount() ? localPhotos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_image_check, parent, false);
		// This layout also has a checkbox and a caption, which the grid never shows.
		convertView.findViewById(R.id.map_item_check).setVisibility(View.GONE);
		convertView.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
		Object item = getItem(position);
		// Clear any picture left in a recycled cell before loading the new one.
		img.setImageDrawable(null);
		if (item instanceof PhotoInfo) {
			PhotoInfo info = (PhotoInfo) item;
			// Prefer the thumbnail URL and fall back to the full image.
			bitmapUtils.display(img, info.getThumUrl() != null ? info.getThumUrl() : info.getUrl());
		} else if (item instanceof ImageItem) {
			bitmapUtils.display(img, ((ImageItem) item).getSourcePath());
		} else {
			// The add icon is centred unscaled and returns early. Photo cells set CENTER_CROP
			// below, which also undoes this when a cell is reused.
			img.setScaleType(ImageView.ScaleType.CENTER);
			img.setImageResource(android.R.drawable.ic_input_add);
			return convertView;
		}
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return convertView;
	}
}
