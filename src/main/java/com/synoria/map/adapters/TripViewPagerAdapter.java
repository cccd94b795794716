package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.trip.R;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pages of the photos taken on a trip, zoomable when asked.
 */
public class TripViewPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<TripPhotoBean> list;
	private boolean canZoom;

	public TripViewPagerAdapter(Context context, List<TripPhotoBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setCanZoom(boolean canZoom) {
		this.canZoom = canZoom;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.fragment_show_image, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.fragment_show_image);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		imageView.setImageBitmap(BitmapFactory.decodeFile(list.get(position).getPhotoPath(), options));
		if (canZoom)
			new PhotoViewAttacher(imageView);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
