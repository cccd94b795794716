/*
 * Builds one pager page per TripPhotoBean by decoding its file at reduced size into an ImageView,
 * optionally wrapped in a PhotoViewAttacher for zooming.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.taxi.adapters.BasePagerAdapter;
import com.synoria.trip.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pages of the photos taken on a trip, zoomable when asked.
 */
public class TripViewPagerAdapter extends BasePagerAdapter<TripPhotoBean> {
	/**
	 * Read only in newView, so it affects only pages built after setCanZoom is called.
	 */
	private boolean canZoom;

	public TripViewPagerAdapter(Context context, List<TripPhotoBean> list) {
		setItems(list);
	}

	public void setCanZoom(boolean canZoom) {
		this.canZoom = canZoom;
	}

	@Override
	public View newView(Context context, int position, TripPhotoBean item) {
		View page = LayoutInflater.from(context).inflate(R.layout.fragment_show_image, null);
		ImageView imageView = (ImageView) page.findViewById(R.id.fragment_show_image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The file is decoded at half width and half height, a quarter of the pixels; a file that
		// cannot be decoded leaves the image empty.
		options.inSampleSize = 2;
		imageView.setImageBitmap(BitmapFactory.decodeFile(item.getPhotoPath(), options));
		if (canZoom)
			new PhotoViewAttacher(imageView);
		return page;
	}

	@Override
	public void onDestroyItem(int position, TripPhotoBean item, View object) {
	}
}
