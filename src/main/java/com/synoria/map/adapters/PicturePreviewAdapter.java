/*
 * Builds full-screen pager pages for a list of local pictures and videos, creating a fresh
 * ImageView for each page. Still images are downsampled before decoding, and videos show a frame
 * made by ThumbnailUtils. A GestureDetector tells single taps from double taps and passes the page
 * position to an optional listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.adapters.BasePagerAdapter;

import java.util.List;

/**
 * Full-screen pages of local pictures (a video shows its first frame). Taps are reported, a
 * double tap as such.
 */
public class PicturePreviewAdapter extends BasePagerAdapter<ImageItem> {
	/**
	 * When set, every page reads from ImageItem.getZipPath instead of its source path.
	 */
	private final String zipPath;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int position, boolean bDouble);
	}

	/** zipPath: the archive the pictures are read from, or null for files. */
	public PicturePreviewAdapter(Context context, List<ImageItem> list, String zipPath) {
		setItems(list);
		this.zipPath = zipPath;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View newView(Context context, final int position, ImageItem item) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = zipPath == null ? item.getSourcePath() : item.getZipPath();
		Bitmap bitmap;
		if (item.isVideo()) {
			// A video page shows a full-screen-size thumbnail instead of decoding the file as a
			// picture.
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels, to choose a
			// sample size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Double the sample while halving again would still leave at least 1080 px of width or
			// 1920 px of height. For example, 4000x3000 gives 2, because 4000/4 = 1000 and 3000/4
			// = 750, so the image decodes at 2000x1500.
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
				// Reported only once a double tap is ruled out, so a double tap never also counts
				// as a single tap.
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
				// Consume every event so the detector sees the whole gesture, from down through
				// up.
				return true;
			}
		});
		return view;
	}

	@Override
	public void onDestroyItem(int position, ImageItem item, View object) {
	}
}
