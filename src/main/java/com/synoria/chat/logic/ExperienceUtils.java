package com.synoria.chat.logic;

import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Experiences (a text with photos at a place) are queued as ExperienceSaveBean rows and published
 * to the social service ("addExperience") when a network is there; a published one is deleted
 * from the queue and announced with SendExperienceSuccessEvent.
 */
public class ExperienceUtils {
	private static boolean sending = false;

	/** Queues an experience of the signed-in user (photos: local files) and tries to publish it. */
	public static void saveExperience(String content, double x, double y, List<String> photoPaths) {
		ExperienceSaveBean bean = new ExperienceSaveBean();
		bean.setUserId(SettingUtil.getInstance().getUserId());
		bean.setContent(content);
		bean.setX(x);
		bean.setY(y);
		bean.setPhotos(new JSONArray(photoPaths).toString());
		bean.setCreateTime(System.currentTimeMillis());
		try {
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		autoSend();
	}

	/** Publishes the queued experiences on a worker thread; one run at a time. */
	public static void autoSend() {
		synchronized (ExperienceUtils.class) {
			if (sending) {
				return;
			}
			sending = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ExperienceSaveBean> rows = DbUtilDao.getDb().findAll(ExperienceSaveBean.class);
					if (rows != null) {
						for (ExperienceSaveBean row : rows) {
							if (publish(row)) {
								DbUtilDao.getDb().delete(row);
								EventBus.getDefault().post(new SendExperienceSuccessEvent());
							}
						}
					}
				} catch (Exception e) {
					Debuglog.i("ExperienceUtils", "experience not sent: " + e);
				} finally {
					synchronized (ExperienceUtils.class) {
						sending = false;
					}
				}
			}
		}).start();
	}

	/** Uploads the photos, then posts the experience; whether the service took it. */
	private static boolean publish(ExperienceSaveBean row) throws Exception {
		JSONArray urls = new JSONArray();
		JSONArray paths = new JSONArray(row.getPhotos() == null ? "[]" : row.getPhotos());
		for (int i = 0; i < paths.length(); i++) {
			String url = AmazonS3Util.uploadFile(new File(paths.getString(i)), "experience");
			if (url == null) {
				return false;
			}
			urls.put(url);
		}
		JSONObject o = new JSONObject();
		o.put("userId", row.getUserId());
		o.put("content", row.getContent());
		o.put("x", row.getX());
		o.put("y", row.getY());
		o.put("photos", urls);
		o.put("createTime", row.getCreateTime());
		HttpURLConnection conn = (HttpURLConnection) new URL(VersionDef.UPLOADSERVICEURL + "addExperience").openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(o.toString().getBytes("UTF-8"));
			os.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
