/*
 * Shows a grid of images given as file paths, one cell per array entry. Each cell first gets a
 * placeholder background. AsyncImageLoader is then asked for the bitmap at that path.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.map.bean.ImageBean;
import com.synoria.trip.R;
import com.synoria.views.AsyncImageLoader;

import java.util.List;

public class ImageGridViewAdapter extends BaseAdapter {
	private String[] fileList;
    private Context context;
    private List<ImageBean> imageList;
    AsyncImageLoader imageLoader;
    public ImageGridViewAdapter(String[] fileList,Context context){
    	this.context = context;
    	this.fileList = fileList;
        imageLoader = new AsyncImageLoader(context);
    }
	@Override
	public int getCount() {
		// The count is the path array's length, so the array must not be null.
		return fileList. length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHoder viewHoder;  
        if (convertView == null) {
        	viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(context).inflate(R.layout.show_image_item, null);
            viewHoder.imageView = (ImageView) convertView.findViewById(R.id.show_image);     
            convertView.setTag(viewHoder);
        } else {
        	viewHoder = (ViewHoder) convertView.getTag();
        }
        String imagePath = fileList[position];
     	viewHoder.imageView.setTag(imagePath);//AsyncImageLoader的时候一定要为setTag设置值，如果想异步加载图片
        // The placeholder is set first so a recycled cell never keeps the previous path's picture.
        viewHoder.imageView.setImageResource(com.common.utils.R.drawable.bg); 
		if(!TextUtils.isEmpty(fileList[position])){
	     	// Called only for non-empty paths; a null result leaves the placeholder in place.
	     	Bitmap bitmap = imageLoader.loadImage(imagePath);
			if(bitmap != null)
				viewHoder.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}
	class ViewHoder{
    	ImageView imageView;
    }
}
