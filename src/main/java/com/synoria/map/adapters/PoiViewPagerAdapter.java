/*
 * Feeds a ViewPager with a place's photos. Positions first cover the map-data pictures in
 * localIds, then the entries of onlinePictures; setNoPic replaces them all with one placeholder
 * page. instantiateItem inflates each page and picks its picture. A zoomable page gets a
 * PhotoViewAttacher, and any other page gets a GestureDetector, whose taps go to click or
 * playVideo. Map-data pictures load from a zip in an AsyncTask and fall back to an online URL. The
 * pages and attachers maps are kept by position so that destroyItem, switchScreen and recycleView
 * can reach them.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages of a place's photos: first the pictures of the map data (by id, from the map zip or, if
 * not there, online), then the online photos and videos. Without any photo ("no pic") one page
 * shows the given placeholder. A tap or double tap is reported with the page; a video starts when
 * tapped (or at once on the auto-play page).
 */
public class PoiViewPagerAdapter extends PagerAdapter {
	public interface OnImageClickListener {
		void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures);
	}

	public interface OnVideoPlayListener {
		void play();
	}

	private final Context context;
	private final long[] localIds;
	private final int packageId;
	private final List<PhotoInfo> onlinePictures;
	private final BitmapUtils bitmapUtils;
	/**
	 * The live page views, added in instantiateItem and removed in destroyItem.
	 */
	private final SparseArray<View> pages = new SparseArray<View>();
	/**
	 * Attachers exist only for zoomable, non-video pages.
	 */
	private final SparseArray<PhotoViewAttacher> attachers = new SparseArray<PhotoViewAttacher>();
	private String zipFullPath;
	private String[] localPhotoPaths;
	private String onlineRelativePath;
	private String[] onlineRelativePaths;
	private boolean canZoom;
	private boolean noPic;
	private int noPicResId;
	private int currentPosition;
	/**
	 * A value of -1 means no page plays automatically.
	 */
	private int autoPlayPosition = -1;
	private OnImageClickListener imageClickListener;
	private OnVideoPlayListener videoPlayListener;
	private PhotoViewAttacher.ImageTouchListener imageTouchListener;

	public PoiViewPagerAdapter(Context context, long[] localIds, int packageId, List<PhotoInfo> onlinePictures) {
		this.context = context;
		this.localIds = localIds;
		this.packageId = packageId;
		this.onlinePictures = onlinePictures;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setZipFullPath(String zipFullPath) {
		this.zipFullPath = zipFullPath;
	}

	/** The zip of each map-data picture, when they lie in different zips. */
	public void setLocalPhotoPaths(String[] paths) {
		localPhotoPaths = paths;
	}

	/** Where the map-data pictures are online (one folder for all). */
	public void setOnlineRelativePath(String path) {
		onlineRelativePath = path;
	}

	/** Where each map-data picture is online. */
	public void setOnlineRelativePaths(String[] paths) {
		onlineRelativePaths = paths;
	}

	public void setCanZoom(boolean canZoom) {
		this.canZoom = canZoom;
	}

	/** Shows one placeholder page (resId) instead of photos. */
	public void setNoPic(boolean noPic, int resId) {
		this.noPic = noPic;
		noPicResId = resId;
		notifyDataSetChanged();
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	/** The page whose video plays as soon as it is shown. */
	public void setAutoPlayPosition(int position) {
		autoPlayPosition = position;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		imageClickListener = listener;
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		videoPlayListener = listener;
	}

	public void setOnImageTouchListener(PhotoViewAttacher.ImageTouchListener listener) {
		imageTouchListener = listener;
	}

	private int localCount() {
		return localIds == null ? 0 : localIds.length;
	}

	@Override
	public int getCount() {
		if (noPic)
			return 1;
		// For example, 3 map-data ids and 2 online photos give 5 pages: positions 0 to 2 are map
		// data, and 3 and 4 are online entries 0 and 1.
		return localCount() + (onlinePictures == null ? 0 : onlinePictures.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is treated as changed, so notifyDataSetChanged rebuilds all of them. This is
		// how setNoPic takes effect on pages already shown.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.fragment_show_image, container, false);
		final ImageView imageView = (ImageView) page.findViewById(R.id.fragment_show_image);
		// loadLocal checks this tag before showing a picture that finished loading late.
		imageView.setTag(position);
		String videoUrl = null;
		if (noPic) {
			imageView.setImageResource(noPicResId);
		} else if (position < localCount()) {
			loadLocal(imageView, position);
		} else {
			PhotoInfo info = onlinePictures.get(position - localCount());
			videoUrl = info.getVideoUrl();
			// A video shows its thumbnail when it has one. Otherwise the full URL is used, falling
			// back to the thumbnail when the URL is empty.
			String url = !TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(info.getThumUrl()) ? info.getThumUrl() : info.getUrl();
			if (TextUtils.isEmpty(url))
				url = info.getThumUrl();
			if (!TextUtils.isEmpty(url))
				bitmapUtils.display(imageView, url);
		}
		final String video = videoUrl;
		// Zooming applies only to non-video pages, and the attacher then reports single taps.
		if (canZoom && TextUtils.isEmpty(video)) {
			PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					click(false, position);
				}
			});
			if (imageTouchListener != null)
				attacher.setOnImageTouchListener(imageTouchListener);
			attachers.put(position, attacher);
		} else {
			// Non-zoomable pages and videos use a detector. A single tap plays the video or
			// reports the tap, and a double tap is always reported.
			final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					if (!TextUtils.isEmpty(video))
						playVideo(video);
					else
						click(false, position);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					click(true, position);
					return true;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					// The detector's result is returned from onTouch, so the down event must
					// return true for the later events of the gesture to reach it.
					return true;
				}
			});
			imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return detector.onTouchEvent(event);
				}
			});
		}
		if (!TextUtils.isEmpty(video) && position == autoPlayPosition) {
			// Reset before playing, so a page rebuilt later does not start the video again.
			autoPlayPosition = -1;
			playVideo(video);
		}
		container.addView(page);
		pages.put(position, page);
		return page;
	}

	private void click(boolean bDouble, int position) {
		if (imageClickListener != null)
			imageClickListener.imageClick(bDouble, position, onlinePictures);
	}

	private void playVideo(String url) {
		if (videoPlayListener != null)
			videoPlayListener.play();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		// The adapter may hold a non-activity context, so the activity starts in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** A map-data picture comes from its zip, else from its online folder. */
	private void loadLocal(final ImageView imageView, final int position) {
		final long picId = localIds[position];
		// A per-picture zip wins when the array reaches this position; otherwise the one shared
		// zip is used.
		final String zipPath = localPhotoPaths != null && position < localPhotoPaths.length ? localPhotoPaths[position]
				: zipFullPath;
		String online = onlineRelativePaths != null && position < onlineRelativePaths.length
				? onlineRelativePaths[position] : onlineRelativePath;
		final String onlineUrl = TextUtils.isEmpty(online) ? null : Tools.getOnlinePicUrl(online, picId + "", true);
		// The density is truncated, so 2.75 becomes 2 before it reaches the zip loader.
		final int density = (int) context.getResources().getDisplayMetrics().density;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// A missing zip path or a failed read gives null, which makes onPostExecute
					// try the online URL.
					return TextUtils.isEmpty(zipPath) ? null : Tools.getZipPicByZipPath(picId, zipPath, density);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Skip the result if the view now shows another position or has been recycled.
				if (!Integer.valueOf(position).equals(imageView.getTag()))
					return;
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					PhotoViewAttacher attacher = attachers.get(position);
					// The attacher must refit its matrix to the new picture size.
					if (attacher != null)
						attacher.update();
				} else if (onlineUrl != null) {
					bitmapUtils.display(imageView, onlineUrl);
				}
			}
		}.execute();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Drop this page's view and attacher, releasing the attacher, so the maps only ever hold
		// live pages.
		pages.remove(position);
		PhotoViewAttacher attacher = attachers.get(position);
		if (attacher != null) {
			attacher.cleanup();
			attachers.remove(position);
		}
	}

	/** The screen turned: the shown pictures are fitted again. */
	public void switchScreen() {
		// Refit every zoomable page, for example after rotation.
		for (int i = 0; i < attachers.size(); i++)
			attachers.valueAt(i).update();
	}

	/** Releases the pages' pictures. */
	public void recycleView() {
		// Release the attachers, blank the pictures of all live pages and clear both maps. Pages
		// must be rebuilt before they are shown again.
		for (int i = 0; i < attachers.size(); i++)
			attachers.valueAt(i).cleanup();
		attachers.clear();
		for (int i = 0; i < pages.size(); i++) {
			ImageView img = (ImageView) pages.valueAt(i).findViewById(R.id.fragment_show_image);
			if (img != null)
				img.setImageDrawable(null);
		}
		pages.clear();
	}
}
