package com.synoria.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads picked pictures to the file store (AmazonS3Util) one after the other on a worker thread;
 * the callback gets one PhotoInfo per picture, null for a picture that did not upload.
 */
public class SendPhotoUtils {

	public interface SendPhotoCallback {
		void success(List<PhotoInfo> datas);
	}

	public static void uploadPhotos(final List<?> images, final String folder, final SendPhotoCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<PhotoInfo> result = new ArrayList<PhotoInfo>();
				if (images != null) {
					for (Object o : images) {
						result.add(upload(o, folder));
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) callback.success(result);
					}
				});
			}
		}).start();
	}

	private static PhotoInfo upload(Object o, String folder) {
		if (!(o instanceof ImageItem)) return null;
		ImageItem item = (ImageItem) o;
		String path = !item.isbSendFullPhoto() && !TextUtils.isEmpty(item.getZipPath()) ? item.getZipPath() : item.getSourcePath();
		if (TextUtils.isEmpty(path)) return null;
		String url = AmazonS3Util.uploadFile(new File(path), folder);
		if (TextUtils.isEmpty(url)) return null;
		PhotoInfo info = new PhotoInfo();
		info.setUrl(url);
		info.setThumUrl(url);
		if (item.isVideo()) info.setVideoUrl(url);
		return info;
	}
}
