package com.synoria.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls of the social service (VersionDef.UPLOADSERVICEURL) made for places and reviews, with the
 * short callbacks their screens use, and the sending of moments written while offline.
 */
public class SocketServiceImp {

	/** The reply text, or null when the call failed. */
	public interface SendServiceCallBack {
		void callback(String result);
	}

	/** The reply text and the photo records it carries, both null when the call failed. */
	public interface SendServiceCallBack2 {
		void callback(String result, List<PhotoInfo> photos);
	}

	/** Whether the call succeeded. */
	public interface SendServiceCallBack3 {
		void callback(boolean isSuccess);
	}

	private static HttpServicesImp.HttpRequestCallBack2 toText(final SendServiceCallBack cb) {
		return new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (cb != null) cb.callback(isSuccess ? result : null);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (cb != null) cb.callback(null);
			}
		};
	}

	/** Photos of an online place, page by page. */
	public static void getOnlinePOIPhotoByPage(long poiId, int poiType, int page, int pageSize, SendServiceCallBack cb) {
		HttpServicesImp.getInstance().getOnlinePoiPhotoByPage(poiId, poiType, page, pageSize, toText(cb));
	}

	public static void onLinePoiLikeClick(InfoBarItem item, int serverPoiId, SendServiceCallBack cb) {
		HttpServicesImp.getInstance().likeOnlinePoi(serverPoiId, item.m_OrigPoitype, toText(cb));
	}

	public static void disLikeOnLinePoi(InfoBarItem item, int serverPoiId, SendServiceCallBack cb) {
		HttpServicesImp.getInstance().dislikeOnLinePoi(serverPoiId, item.m_OrigPoitype, toText(cb));
	}

	/** Deletes the user's review (comment) of a place, moment or user. */
	public static void deleteReview(Context context, int objType, long commentId, long objId, String poiName,
									int poiLat, int poiLng, final SendServiceCallBack3 cb) {
		HttpServicesImp.getInstance().deleteComment(commentId, objType, objId, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (cb != null) cb.callback(isSuccess);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				if (cb != null) cb.callback(false);
			}
		});
	}

	/** Publishes the moments stored while offline (SendMomentBean rows); sent rows are deleted. */
	public static void sendDBMoment() {
		sendQueued(SendMomentBean.class, "publishMoment");
	}

	/**
	 * Posts each stored row of a table (its fields as JSON) to the social service method on a
	 * worker thread, and deletes the rows the service took.
	 */
	static void sendQueued(final Class<?> table, final String method) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<?> rows = DbUtilDao.getDb().findAll(table);
					if (rows == null) return;
					Gson gson = new Gson();
					for (Object row : rows) {
						if (post(VersionDef.UPLOADSERVICEURL + method, gson.toJson(row))) {
							DbUtilDao.getDb().delete(row);
						}
					}
				} catch (Exception e) {
					Debuglog.i("SocketServiceImp", "queued " + method + " not sent: " + e);
				}
			}
		}).start();
	}

	private static boolean post(String url, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(json.getBytes("UTF-8"));
			os.close();
			return conn.getResponseCode() == 200;
		} finally {
			conn.disconnect();
		}
	}
}
