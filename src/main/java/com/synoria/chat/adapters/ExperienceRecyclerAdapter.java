/*
 * Builds a horizontal strip of fixed 80dp square photo tiles, each an ImageView made in code
 * rather than inflated. Binding shows the bg placeholder and then loads the thumbnail URL, or the
 * full URL when there is no thumbnail, through BitmapUtils. A tap reports the holder's current
 * adapter position to an optional ExpOnItemClickListener.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Horizontal strip of the photos of an experience, moment or review; a tap reports the photo's
 * position.
 */
public class ExperienceRecyclerAdapter extends RecyclerView.Adapter<ExperienceRecyclerAdapter.Holder> {
	private List<PhotoInfo> photos;
	private Context context;
	private BitmapUtils bitmapUtils;
	private ExpOnItemClickListener listener;

	public ExperienceRecyclerAdapter(List<PhotoInfo> photos, Context context) {
		this.photos = photos;
		this.context = context;
		// Images are cached under the app's picture cache path. The bg drawable serves both while
		// loading and when a load fails.
		bitmapUtils = new BitmapUtils(context, Tools.getCachePicPath(context));
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg);
	}

	public void setOnItemClickListener(ExpOnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		// 80dp becomes pixels for the current density, for example 160px on a density of 2. The
		// right margin adds a 4dp gap between tiles.
		int size = Tools.dp2Px(context, 80);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
		lp.rightMargin = Tools.dp2Px(context, 4);
		view.setLayoutParams(lp);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		PhotoInfo photo = photos.get(position);
		ImageView view = (ImageView) holder.itemView;
		// The tile is reset before loading because recycled holders would otherwise briefly show
		// an earlier photo.
		view.setImageResource(R.drawable.bg);
		// The thumbnail is preferred and the full URL is the fallback. When both are empty,
		// nothing loads and the placeholder stays.
		String url = TextUtils.isEmpty(photo.getThumUrl()) ? photo.getUrl() : photo.getThumUrl();
		if (!TextUtils.isEmpty(url)) {
			bitmapUtils.display(view, url);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View view) {
			super(view);
		}
	}

	public interface ExpOnItemClickListener {
		void onItemClick(int position);
	}
}
