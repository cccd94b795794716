package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;

import java.util.List;

/**
 * Full-screen pages of local pictures (a video shows its first frame). Taps are reported, a
 * double tap as such.
 */
public class PicturePreviewAdapter extends PagerAdapter {
	private final Context context;
	private final List<ImageItem> list;
	private final String zipPath;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int position, boolean bDouble);
	}

	/** zipPath: the archive the pictures are read from, or null for files. */
	public PicturePreviewAdapter(Context context, List<ImageItem> list, String zipPath) {
		this.context = context;
		this.list = list;
		this.zipPath = zipPath;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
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
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageItem item = list.get(position);
		String path = zipPath == null ? item.getSourcePath() : item.getZipPath();
		Bitmap bitmap;
		if (item.isVideo()) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= 1080 || options.outHeight / (sample * 2) >= 1920)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		view.setImageBitmap(bitmap);
		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.onItemClick(position, false);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (listener != null)
					listener.onItemClick(position, true);
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
