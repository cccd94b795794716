/*
 * Stores one row per module use and sends all stored rows in a single JSON POST, deleting them
 * only after the service answers 200. addRecord writes to the local database on the caller's
 * thread. sendAllRecords does the read, post and delete on a new thread, and the sending flag
 * keeps a second send from starting while one runs.
 */
package com.synoria.map.logics;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.StaticRecordBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics: each use of a module is stored with its code and time, and the stored records
 * are sent together to the statistics service (VersionDef.SERVICEURL_STATISTIC) when a network is
 * there; sent records are deleted.
 */
public class StaticRecordLogic {

	private static StaticRecordLogic instance;
	private volatile boolean sending = false;

	public static synchronized StaticRecordLogic getInstance() {
		if (instance == null) {
			instance = new StaticRecordLogic();
		}
		return instance;
	}

	public void addRecord(final int moduleId) {
		StaticRecordBean bean = new StaticRecordBean();
		bean.moduleId = moduleId;
		bean.recordTime = System.currentTimeMillis();
		bean.userId = SettingUtil.getInstance().getUserId();
		try {
			DbUtilDao.getDb().save(bean);
		} catch (DbException e) {
			// A failed save loses this one use; the error is only logged.
			Debuglog.i("StaticRecord", "save failed: " + e);
		}
	}

	/** Sends the stored records on a worker thread. */
	public void sendAllRecords() {
		if (sending || !Tools.isNetworkConnected()) {
			return;
		}
		sending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<StaticRecordBean> list = DbUtilDao.getDb().findAll(StaticRecordBean.class);
					// Only the rows read here are deleted, so records saved while the post runs
					// stay for the next send.
					if (list != null && !list.isEmpty() && post(list)) {
						for (StaticRecordBean bean : list) {
							DbUtilDao.getDb().delete(bean);
						}
					}
				} catch (Exception e) {
					Debuglog.i("StaticRecord", "send failed: " + e);
				} finally {
					// Cleared even after an error, so a later call can retry; rows of a failed
					// send are still stored.
					sending = false;
				}
			}
		}).start();
	}

	private boolean post(List<StaticRecordBean> list) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("imei", Tools.getIemi());
		body.put("appName", SynoriaApplication.getInstance().getPackageName());
		body.put("version", Tools.getVersionCode());
		body.put("records", list);
		// Posts to the statistics service URL with "addRecords" appended.
		HttpURLConnection conn = (HttpURLConnection) new URL(VersionDef.SERVICEURL_STATISTIC + "addRecords").openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(new Gson().toJson(body).getBytes("UTF-8"));
			os.close();
			// Any status but 200, or either 15-second timeout, counts as a failure, so the rows
			// are kept.
			return conn.getResponseCode() == 200;
		} finally {
			// Runs even when writing the body throws, so the connection is released either way.
			conn.disconnect();
		}
	}
}
