package com.synoria.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.NotificationBean;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.VersionDef;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * The push connection: an MQTT client (Eclipse Paho) subscribed to the logged-in user's topic
 * "synoria/user/<userId>" and the device's "synoria/device/<imei>" on the push server
 * (VersionDef.MQTT_DOMAIN, or MQTT_TEST_HOST with bCompanyPushServerTest; port 1883 unless the
 * host names one). A lost connection is tried again every minute.
 *
 * A message is a JSON object. One with "action" ("push.action.order.canceled" and the other taxi
 * pushes) is broadcast under that action with its "orderBean" and the screen it leads to
 * ("realIntent"); any other is a social notification
 * ("pushType", "msgType", "fromId", "title", "content", ...): it is stored, shown in the status
 * bar, and a tap on it broadcasts "com.synoria.noti.push" with the message as "realIntent".
 */
public class PushService extends Service {

	private static final long RECONNECT_DELAY = 60 * 1000;
	private static final String CHANNEL_ID = "synoria_push";

	private static PushService instance;

	private HandlerThread thread;
	private Handler handler;
	private MqttClient client;
	private volatile boolean stopped = false;

	public static void actionStart() {
		Context c = SynoriaApplication.getInstance();
		c.startService(new Intent(c, PushService.class));
	}

	public static void actionStop() {
		PushService s = instance;
		if (s != null) {
			s.stopSelf();
		}
	}

	public static boolean isRunning() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		thread = new HandlerThread("push-thread");
		thread.start();
		handler = new Handler(thread.getLooper());
		handler.post(connect);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		instance = null;
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				final MqttClient c = client;
				client = null;
				try {
					if (c != null && c.isConnected()) c.disconnect();
					if (c != null) c.close();
				} catch (Exception e) {
					// already closed
				}
				thread.quit();
			}
		});
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static String brokerUri() {
		String host = VersionDef.bCompanyPushServerTest && !TextUtils.isEmpty(VersionDef.MQTT_TEST_HOST)
				? VersionDef.MQTT_TEST_HOST : VersionDef.MQTT_DOMAIN;
		if (host.contains("://")) return host;
		return "tcp://" + host + (host.contains(":") ? "" : ":1883");
	}

	private final Runnable connect = new Runnable() {
		@Override
		public void run() {
			if (stopped) return;
			MqttClient c = null;
			try {
				String imei = Tools.getIemi();
				long userId = SettingUtil.getInstance().getUserId();
				// one kept session per device and user: pushes wait in the session of the user they are for
				String clientId = "trip" + imei + "_" + Math.max(userId, 0);
				c = new MqttClient(brokerUri(), clientId, new MemoryPersistence());
				MqttConnectOptions options = new MqttConnectOptions();
				options.setCleanSession(false);
				options.setKeepAliveInterval(60);
				options.setConnectionTimeout(15);
				c.setCallback(callback);
				c.connect(options);
				if (userId > 0) c.subscribe("synoria/user/" + userId, 1);
				c.subscribe("synoria/device/" + imei, 1);
				client = c;
				Debuglog.i("PushService", "connected to " + brokerUri());
			} catch (Exception e) {
				Debuglog.i("PushService", "connect failed: " + e);
				closeQuietly(c);
				scheduleReconnect();
			}
		}
	};

	private void scheduleReconnect() {
		if (!stopped && VersionDef.MQTT_1MINUTE_RECONNECT) {
			handler.removeCallbacks(connect);
			handler.postDelayed(connect, RECONNECT_DELAY);
		}
	}

	private static void closeQuietly(MqttClient c) {
		if (c == null) return;
		try {
			if (c.isConnected()) c.disconnect();
		} catch (Exception e) {
			// already disconnected
		}
		try {
			c.close();
		} catch (Exception e) {
			// already closed
		}
	}

	private final MqttCallback callback = new MqttCallback() {
		@Override
		public void connectionLost(Throwable cause) {
			client = null;
			scheduleReconnect();
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			try {
				handleMessage(new JSONObject(new String(message.getPayload(), "UTF-8")));
			} catch (Exception e) {
				Debuglog.i("PushService", "bad push: " + e);
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	};

	private void handleMessage(JSONObject json) {
		String action = json.optString("action", "");
		if (action.startsWith("push.action.")) {
			Intent intent = new Intent(action);
			JSONObject order = json.optJSONObject("orderBean");
			if (order != null) {
				OrderBean bean = new Gson().fromJson(order.toString(), OrderBean.class);
				intent.putExtra("orderBean", bean);
				intent.putExtra("realIntent", orderScreen(action, bean));
			}
			intent.putExtra("jsonResult", json.toString());
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			return;
		}
		long time = System.currentTimeMillis();
		String kind = json.optString("msgType", "");
		boolean moment = isMomentKind(kind, json.optInt("objType"));
		NotificationBean bean = new NotificationBean();
		bean.setMsgType(moment ? "notifi_moment" : "notifi_boobuz");
		bean.setMsgTypeId(moment ? json.optLong("momentId", json.optLong("objId")) : json.optLong("from", -1));
		bean.setMsgBody(json.toString());
		bean.setTime(time);
		bean.setIsReaded(0);
		bean.setNotificationId(notificationId(time));
		bean.setUserId(SettingUtil.getInstance().getUserId());
		try {
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			Debuglog.i("PushService", "notification not stored: " + e);
		}
		sendBroadcast(new Intent("db.notification.action.change"));
		showNotification(json, time);
	}

	/**
	 * The screen a taxi push leads to, which the open order screens start ("realIntent"): the
	 * receipt of a paid (page 1), cash-paid (2) or cancelled (3) order, the pay screen once the
	 * driver has sent the price, else the order as its passenger follows it.
	 */
	private Intent orderScreen(String action, OrderBean order) {
		Intent screen;
		if ("push.action.driver.input.trip.price".equals(action)) {
			screen = new Intent(this, ReadyPayActivity.class);
		} else if ("push.action.passenger.success.pay.trip".equals(action) || "push.action.driver.has.cash.receipts".equals(action)
				|| "push.action.order.canceled".equals(action)) {
			screen = new Intent(this, OrderDetailActivity.class);
			screen.putExtra("pageCode", "push.action.order.canceled".equals(action) ? 3
					: "push.action.driver.has.cash.receipts".equals(action) ? 2 : 1);
		} else {
			screen = new Intent(this, ReceiveOrderInfoActivity.class);
		}
		screen.putExtra("orderBean", order);
		return screen;
	}

	/**
	 * The list a kind is kept in: the one NoticPushReceiver reads when it routes that kind, the
	 * moments' for the kinds about a moment (and replies or likes of comments on one), else the
	 * boobuz list.
	 */
	static boolean isMomentKind(String kind, int objType) {
		if ("reply comment".equals(kind) || "like comment".equals(kind)) {
			return objType == 2 || objType == 8;
		}
		return kind.endsWith(" snapshot") && !kind.startsWith("famous") || kind.endsWith(" experience")
				|| kind.endsWith(" published") || "famous boobuz".equals(kind);
	}

	private static int notificationId(long time) {
		return (int) (time % 100000);
	}

	private void showNotification(JSONObject json, long time) {
		Intent realIntent = new Intent();
		realIntent.putExtra("time", time);
		realIntent.putExtra("fromId", json.optLong("from", -1));
		realIntent.putExtra("pushType", json.optString("msgType", ""));
		realIntent.putExtra("nickName", json.optString("nickName", ""));
		realIntent.putExtra("imgUrl", json.optString("image", ""));
		realIntent.putExtra("x", json.optDouble("x", 0));
		realIntent.putExtra("y", json.optDouble("y", 0));
		realIntent.putExtra("momentId", json.optLong("momentId", 0));
		realIntent.putExtra("summary", json.optString("summary", ""));
		realIntent.putExtra("jsonResult", json.toString());
		Intent tap = new Intent("com.synoria.noti.push");
		tap.setPackage(getPackageName());
		tap.putExtra("realIntent", realIntent);
		int id = notificationId(time);
		PendingIntent pi = PendingIntent.getBroadcast(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) return;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Boobuz", NotificationManager.IMPORTANCE_DEFAULT));
		}
		String title = json.optString("title", "");
		nm.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(com.synoria.trip.R.drawable.icon)
				.setContentTitle(TextUtils.isEmpty(title) ? getApplicationInfo().loadLabel(getPackageManager()) : title)
				.setContentText(json.optString("content", ""))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build());
	}
}
