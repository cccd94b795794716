/*
 * Lets the user pick photos, and for type 4 videos too, from the device's media store into the
 * shared Bimp.tempSelectBitmap list. initPage reads the media store on a background thread and
 * groups the items into albums by bucket name. It then hands the results to the main thread, which
 * publishes them in the static dataList and contentList and shows them in the grid. Each grid cell
 * changes a pick through toggle, which checks the total, photo, video and duration limits. Each
 * cell also loads its thumbnail through a two-thread pool with an LRU cache. Preview and folder
 * pages are started for a result, and an OK from either one ends this page with OK as well.
 */
package com.synoria.map;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.ImageItem;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks photos (and, for a chat, videos) from the phone. The picks go to Bimp.tempSelectBitmap
 * within Bimp.CAN_ADD_MAX_COUNT (photos within MAX_PHOTO_COUNT, videos within MAX_VIDEO_COUNT);
 * Done ends with RESULT_OK. With room for one pick only, a tap picks and ends at once. The albums
 * (contentList) open the folder list; dataList holds every picture found.
 * Extras: type (4 lets videos in), sendType ("chat" offers full-size photos in the preview).
 */
public class LocalImageListActivity extends BaseActivity implements View.OnClickListener {
	/** One album of the phone. */
	public static class ImageBucket {
		public String bucketName;
		public List<ImageItem> imageList = new ArrayList<ImageItem>();
	}

	/**
	 * Every item of the last scan: images newest first, then videos newest first. The list is
	 * static and replaced as a whole by each scan.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	/**
	 * Albums in the order their first item was met, built from the same scan as dataList.
	 */
	public static List<ImageBucket> contentList = new ArrayList<ImageBucket>();

	/**
	 * Request codes that tell the folder and preview results apart in onActivityResult.
	 */
	protected static final int REQUEST_FOLDER = 301;
	protected static final int REQUEST_PREVIEW = 302;
	/** Result of a folder page left by its back key: the picking goes on. */
	protected static final int RESULT_BACK = 29;

	/**
	 * Empty until the scan ends; initPage then points it at dataList.
	 */
	protected List<ImageItem> images = new ArrayList<ImageItem>();
	protected boolean isChat;
	private GridView gridView;
	private TextView doneBtn;
	private TextView previewBtn;
	private View loadingView;
	private GridAdapter adapter;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Two worker threads decode thumbnails. The pool is shut down in onDestroy, and after that
	 * cells start no new loads.
	 */
	private final ExecutorService thumbLoader = Executors.newFixedThreadPool(2);
	/**
	 * Holds up to 60 thumbnails keyed by file path. It counts entries, not bytes, because sizeOf
	 * is not overridden.
	 */
	private final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_image_list);
		// A missing extra reads as null and so turns chat mode off.
		isChat = "chat".equals(getIntent().getStringExtra("sendType"));
		gridView = (GridView) findViewById(R.id.map_image_grid);
		doneBtn = (TextView) findViewById(R.id.map_image_done);
		previewBtn = (TextView) findViewById(R.id.map_image_preview);
		loadingView = findViewById(R.id.map_image_loading);
		previewBtn.setText(com.common.utils.R.string.sPhotoAlbum);
		findViewById(R.id.btnBack).setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		previewBtn.setOnClickListener(this);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		initPage();
	}

	/** Fills the page: here every picture of the phone, found off the main thread. */
	protected void initPage() {
		SetTitleText(com.common.utils.R.string.sPhotoAlbum);
		TextView folderBtn = (TextView) findViewById(R.id.map_image_folder);
		folderBtn.setText(com.common.utils.R.string.sFile);
		folderBtn.setOnClickListener(this);
		// Videos are scanned only for type 4, and only when the video limit is above 0.
		final boolean withVideo = getIntent().getIntExtra("type", 0) == 4 && Bimp.MAX_VIDEO_COUNT > 0;
		loadingView.setVisibility(View.VISIBLE);
		// The media store is read off the main thread into local lists, which are handed over only
		// in the posted runnable, so the grid never sees a half-built list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ImageItem> all = new ArrayList<ImageItem>();
				final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
				// Images are queried before videos, so all images come first in dataList and each
				// kind is newest first.
				query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all, buckets);
				if (withVideo)
					query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all, buckets);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The static lists are replaced rather than filled, so any earlier
						// reference still holds the previous scan.
						dataList = all;
						contentList = new ArrayList<ImageBucket>(buckets.values());
						images = dataList;
						loadingView.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
		// Runs at once, before the scan ends, since the count depends only on the current picks.
		showDone();
	}

	private void query(android.net.Uri uri, boolean video, List<ImageItem> all, Map<String, ImageBucket> buckets) {
		String[] columns = video
				? new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
						MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION }
				: new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
						MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, columns, null, null,
					MediaStore.MediaColumns.DATE_ADDED + " DESC");
			// A null cursor yields no items; the finally block closes any cursor that was opened.
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file is missing on disk are skipped, so they reach neither the list
				// nor an album.
				if (path == null || !new File(path).exists())
					continue;
				ImageItem item = new ImageItem();
				item.setSourcePath(path);
				item.setLength(cursor.getLong(1));
				item.setVideo(video);
				if (video)
					item.setVideoDuration(cursor.getLong(3));
				all.add(item);
				String name = cursor.getString(2);
				// Items without a bucket name are grouped together in one album.
				if (name == null)
					name = "";
				// Both queries share this map, so photos and videos from the same folder land in
				// one album. LinkedHashMap keeps albums in first-seen order.
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** Done shows the count picked; it can be pressed once something is picked. */
	protected void showDone() {
		int count = Bimp.tempSelectBitmap.size();
		// With 3 picked and a limit of 9, the button reads Done (3/9).
		doneBtn.setText(getString(com.common.utils.R.string.sDone) + " (" + count + "/" + Bimp.CAN_ADD_MAX_COUNT + ")");
		doneBtn.setEnabled(count > 0);
	}

	/** Picks or unpicks an item within the limits; true if it is picked afterwards. */
	private boolean toggle(ImageItem item) {
		// A picked item is always unpicked, whatever the limits. Its full-size flag is reset, so a
		// later pick starts without it.
		if (Bimp.tempSelectBitmap.contains(item)) {
			item.setbSendFullPhoto(false);
			Bimp.tempSelectBitmap.remove(item);
			return false;
		}
		// The total limit is checked first, so a full selection shows the max-picture toast even
		// when the tap was on a video.
		if (Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT) {
			Tools.showToast(com.common.utils.R.string.sMaxPicture);
			return false;
		}
		// The number of photos picked is the total picked minus the videos among them.
		int videos = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
		if (item.isVideo()) {
			if (videos >= Bimp.MAX_VIDEO_COUNT) {
				Tools.showToast(String.format(getString(com.common.utils.R.string.sOnlyOneVideo), Bimp.MAX_VIDEO_COUNT));
				return false;
			}
			// Durations are in milliseconds, and the limit of 121000 ms is one second more than
			// the 120 s the toast names.
			if (item.getVideoDuration() > 121000) {
				Tools.showToast(String.format(getString(com.common.utils.R.string.sLessThanSecond), "120"));
				return false;
			}
		} else if (Bimp.tempSelectBitmap.size() - videos >= Bimp.MAX_PHOTO_COUNT) {
			Tools.showToast(com.common.utils.R.string.sMaxPicture);
			return false;
		}
		Bimp.tempSelectBitmap.add(item);
		return true;
	}

	/** Opens the item at position full screen, among the pictures of this page. */
	protected void preview(int position) {
		// position indexes images, the list this grid shows.
		Intent intent = new Intent(this, AlbumPreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("isAll", true);
		intent.putExtra("isChat", isChat);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			goBack();
		} else if (id == R.id.map_image_done) {
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.map_image_preview) {
			// The preview of the picks opens only when something is picked.
			if (Bimp.tempSelectBitmap.size() > 0) {
				Intent intent = new Intent(this, AlbumPreviewActivity.class);
				intent.putExtra("isPreview", true);
				intent.putExtra("isChat", isChat);
				startActivityForResult(intent, REQUEST_PREVIEW);
			}
		} else if (id == R.id.map_image_folder) {
			Intent intent = new Intent(this, ImageFileActivity.class);
			// The folder page gets this page's extras too, so type and sendType carry over.
			intent.putExtras(getIntent());
			startActivityForResult(intent, REQUEST_FOLDER);
		}
	}

	protected void goBack() {
		// Back cancels the page, but the picks stay in Bimp.tempSelectBitmap.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The folder page ends the whole picker with any result except RESULT_BACK or
		// RESULT_CANCELED; the preview page ends it only with RESULT_OK.
		if ((requestCode == REQUEST_FOLDER && resultCode != RESULT_BACK && resultCode != RESULT_CANCELED)
				|| (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK)) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		// Picks may have changed on the other page, so the check boxes and the Done count are
		// redrawn.
		adapter.notifyDataSetChanged();
		showDone();
	}

	@Override
	protected void onDestroy() {
		// Queued thumbnail jobs are dropped and running ones interrupted. Cells bound later see
		// isShutdown and skip loading.
		thumbLoader.shutdownNow();
		super.onDestroy();
	}

	private Bitmap loadThumb(ImageItem item) {
		// Videos get a frame from the platform thumbnail helper; photos are decoded below.
		if (item.isVideo())
			return ThumbnailUtils.createVideoThumbnail(item.getSourcePath(), MediaStore.Video.Thumbnails.MINI_KIND);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(item.getSourcePath(), options);
		int sample = 1;
		// Doubles the sample while both sides stay at least 200 after the next halving. For
		// 1600x1200 it goes to 2 (800x600), then 4 (400x300), then stops because 1200/8 = 150 is
		// under 200. An unreadable file reports no size and keeps sample 1.
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(item.getSourcePath(), options);
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Cells are reused, so every view state below is set on each bind and nothing of the
			// former item is left.
			if (convertView == null)
				convertView = LayoutInflater.from(LocalImageListActivity.this).inflate(R.layout.map_item_image_check,
						parent, false);
			final ImageItem item = images.get(position);
			final ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
			TextView label = (TextView) convertView.findViewById(R.id.map_item_sub);
			final CheckBox check = (CheckBox) convertView.findViewById(R.id.map_item_check);
			label.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
			if (item.isVideo())
				label.setText((item.getVideoDuration() / 1000) + "s");
			// The check mark follows the shared picks, so picks made on other pages show up here
			// after notifyDataSetChanged.
			check.setChecked(Bimp.tempSelectBitmap.contains(item));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box's own toggle is replaced by toggle's result, so a refused pick
					// clears the tick again.
					boolean picked = toggle(item);
					check.setChecked(picked);
					showDone();
					// Unpicking leaves the page open, even when only one item may be picked.
					if (picked && Bimp.CAN_ADD_MAX_COUNT == 1) {
						setResult(RESULT_OK);
						finish();
					}
				}
			});
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When only one item may be picked, a tap on the picture acts like the check
					// box; otherwise it opens the preview at this position.
					if (Bimp.CAN_ADD_MAX_COUNT == 1) {
						check.performClick();
					} else {
						preview(position);
					}
				}
			});
			final String path = item.getSourcePath();
			// The tag records which file the cell shows now. A finished load sets its bitmap only
			// if the tag still matches, since the cell may have been reused for another item
			// meanwhile.
			img.setTag(path);
			Bitmap cached = thumbCache.get(path);
			// A cache miss sets null, which clears any picture left from the cell's previous item.
			img.setImageBitmap(cached);
			if (cached == null && !thumbLoader.isShutdown()) {
				thumbLoader.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = loadThumb(item);
						// A failed decode is not cached, so the cell tries again when it is bound
						// next.
						if (bitmap == null)
							return;
						thumbCache.put(path, bitmap);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (path.equals(img.getTag()))
									img.setImageBitmap(bitmap);
							}
						});
					}
				});
			}
			return convertView;
		}
	}
}
