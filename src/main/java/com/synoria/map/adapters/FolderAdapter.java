/*
 * Feeds a list of picture albums read from the static LocalImageListActivity.contentList, which
 * this adapter only reads and never owns. Each row shows the album name, its item count and a
 * small cover decoded from the first item. A row is recycled when the list passes one back, so
 * every field is set again on each call.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.LocalImageListActivity;
import com.synoria.trip.R;

/**
 * Rows of the phone's picture albums (LocalImageListActivity.contentList): first picture, name
 * and count.
 */
public class FolderAdapter extends BaseAdapter {
	private final Context context;

	public FolderAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null album list counts as empty, so the list shows no rows instead of failing.
		return LocalImageListActivity.contentList == null ? 0 : LocalImageListActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return LocalImageListActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse the row the list hands back, and inflate only when there is none.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		LocalImageListActivity.ImageBucket bucket = LocalImageListActivity.contentList.get(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(String.valueOf(bucket.imageList.size()));
		ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
		img.setVisibility(View.VISIBLE);
		Bitmap cover = null;
		// There is no cover for an empty album, or when the first item is a video, because
		// BitmapFactory cannot decode video files.
		if (!bucket.imageList.isEmpty() && !bucket.imageList.get(0).isVideo()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decode at one eighth of each side to save memory, so a 4000x3000 photo becomes
			// 500x375.
			options.inSampleSize = 8;
			cover = BitmapFactory.decodeFile(bucket.imageList.get(0).getSourcePath(), options);
		}
		// Setting null on purpose clears the cover a recycled row may still show from another
		// album.
		img.setImageBitmap(cover);
		return convertView;
	}
}
