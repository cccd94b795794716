/*
 * Feeds a grid or list of photos from two sources, laid out back to back. Positions below the
 * length of the photo ID array are photos that load an online image and, in parallel, a thumbnail
 * from a zip file. Later positions are route pictures from the PhotoInfo list, shown from their
 * thumbnail URL with a play icon when they have a video. Each image view is tagged with its
 * position, so a load that finishes late only draws if the view still shows the same row. The path
 * setters must be called before rows are drawn, since getView reads those paths.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private String zipFullPath;
	private String[] paths;
	private long[] photoIDs;
	private String[] onlinePaths;
    private LayoutInflater mInflater;
    private Context context;
    private int packageId;
    private List<PhotoInfo> linePictures;
    private BitmapUtils bUtils;    
    private String OnlineRelativePathString;
    
    public void setOnlineRelativePathString(String onlineRelativePathString) {
		OnlineRelativePathString = onlineRelativePathString;
	}

	public void setOnlinePaths(String[] onlinePaths) {
		this.onlinePaths = onlinePaths;
	}

	/**
	 * The photo ID array and the route picture list may each be null; getCount and getItem count a
	 * null one as zero entries.
	 */
	public ImageAdapter(Context context,long[] photoIDs,List<PhotoInfo> linePictures,int packageId){
    	this.context = context;
    	this.photoIDs = photoIDs;
    	this.packageId = packageId;
    	mInflater = LayoutInflater.from(context);
    	bUtils = Utils.configBitmapUtil(context, bUtils, true,
				Tools.getPhotoPath(context));
    	this.linePictures = linePictures;
	}
    
    public void setZipFullPath(String zipFullPath) {
		this.zipFullPath = zipFullPath;
	}

    public void setPaths(String[] paths) {
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// Example: 3 photo IDs and 2 route pictures give 5 rows, with positions 0 to 2 as IDs and
		// 3 to 4 as pictures.
		return (photoIDs == null ? 0 : photoIDs.length) + (linePictures != null ? linePictures.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		int idLength = photoIDs == null ? 0 : photoIDs.length;
		// Returns a boxed Long for an ID position, otherwise the PhotoInfo at position minus the
		// ID count.
		return position < idLength ? Long.valueOf(photoIDs[position]):linePictures.get(position - idLength);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.show_image_item, null);
            viewHolder.pictureImg = (ImageView) convertView.findViewById(R.id.show_image);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);
            viewHolder.thumbnailImg = (ImageView) convertView.findViewById(R.id.show_image_thumb);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Resets visibility and tags on each call because a recycled view may come from a row of
        // the other kind.
        viewHolder.pictureImg.setVisibility(View.VISIBLE);
        viewHolder.thumbnailImg.setVisibility(View.GONE);
        viewHolder.pictureImg.setTag(position);
        viewHolder.thumbnailImg.setTag(position);
        int idLength = photoIDs == null ? 0 : photoIDs.length;
        
        if(position < idLength){
	        viewHolder.playImg.setVisibility(View.GONE);
	        viewHolder.pictureImg.setVisibility(View.GONE);
	        viewHolder.thumbnailImg.setVisibility(View.VISIBLE);
			// When DateUtils.isDayNight() is true the plain loading image is used; otherwise the
			// night variant is used.
			if (DateUtils.isDayNight()) {
				viewHolder.pictureImg.setImageDrawable(context.getResources()
						.getDrawable(com.common.utils.R.drawable.poiphoto_loading_s));
				viewHolder.thumbnailImg.setImageDrawable(context.getResources()
						.getDrawable(com.common.utils.R.drawable.poiphoto_loading_s));
			} else {
				viewHolder.pictureImg.setImageDrawable(context.getResources()
						.getDrawable(com.common.utils.R.drawable.poiphoto_loading_s_night));
				viewHolder.thumbnailImg.setImageDrawable(context.getResources()
						.getDrawable(com.common.utils.R.drawable.poiphoto_loading_s_night));
			}
			final ImageView thumbImageView = viewHolder.thumbnailImg;
			// A per-position online path is used when the array is set; otherwise the single
			// relative path applies to every photo.
			String newOnlinePath = onlinePaths == null ? OnlineRelativePathString : onlinePaths[position];
			String pathStr = ""; 
			try {
				// Drops the path's last character and appends "s/", so "a/b/" becomes "a/bs/". If
				// the path is null, pathStr stays empty.
				pathStr = newOnlinePath.substring(0, newOnlinePath.length() - 1)+"s/";
			} catch (Exception e) {				
			}
			
			bUtils.display(viewHolder.pictureImg,Tools.getOnlinePicUrl(pathStr, photoIDs[position]+"", false),new BitmapLoadCallBack<ImageView>() {
				
				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
					
				}
				
				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {					
					if(bitmap != null){
						// Only draws if the view's tag still matches this row, so a recycled view
						// doesn't show another row's picture; on success the zip thumbnail is
						// hidden.
						if((Integer)container.getTag()==position){
							thumbImageView.setVisibility(View.GONE);
							container.setVisibility(View.VISIBLE);							
							container.setImageBitmap(bitmap);		               		               
						}
					}
	           }
			});
			// The thumbnail is read from the per-position zip path when that array is set;
			// otherwise it comes from the single full zip path.
			String zipPath = paths==null?zipFullPath:paths[position];
			new ImageDownloadTask(viewHolder.thumbnailImg,photoIDs[position],zipPath).execute(position);
        }else{//过滤线路照片
        	PhotoInfo photoInfo = linePictures.get(position-idLength);	        	
        	// The play icon appears only for pictures with a non-empty video URL.
        	if(!TextUtils.isEmpty(photoInfo.getVideoUrl())){
	        	viewHolder.playImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.playImg.setVisibility(View.GONE);
			}
			bUtils.display(viewHolder.pictureImg,photoInfo.getThumUrl());
        }       
		return convertView;
	}
	
	/**
	 * Reads one photo out of a zip file on a background thread and puts it in the given image
	 * view. execute must receive the row position, which onPostExecute compares with the view's
	 * tag.
	 */
	class ImageDownloadTask extends AsyncTask<Integer, Integer , Bitmap> {
		private String path;		
		private ImageView pitureImg;
		private Integer position;
		private Long picId;
		public ImageDownloadTask(ImageView imageView,Long picId,String path) {
			this.path = path;
			pitureImg = imageView;
			this.picId = picId;
		}				
		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap zipPicByZipPath = null;
			try {
				position = params[0];
				// Screen density is cut to an int, so 2.75 becomes 2. Any exception is printed and
				// leaves the result null.
				zipPicByZipPath= Tools.getZipPicByZipPath(picId,path,(int)context.getResources().getDisplayMetrics().density);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return zipPicByZipPath;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Sets the bitmap only when it is non-null and the view's tag still equals this task's
			// position.
			if(pitureImg.getTag()!=null && pitureImg.getTag().equals(position) && result!=null){
				 pitureImg.setImageBitmap(result);
			}
			
		}
	}
	
    class ViewHolder{
    	ImageView pictureImg;
    	ImageView playImg;
    	ImageView thumbnailImg;
    }
}
