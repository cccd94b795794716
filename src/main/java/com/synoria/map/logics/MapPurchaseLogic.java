package com.synoria.map.logics;

import com.synoria.map.Utils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;

/**
 * Map purchases: the expiry dates of bought maps are kept in step with the licence server
 * (VersionDef.MAPPURCHASEURL). That server refuses every request in this build, so the local
 * expiry values stay as they are and nothing is unlocked.
 */
public class MapPurchaseLogic {

	/** Answers a purchase step with its state. */
	public interface CallBack {
		void callback(int nState);
	}

	private static MapPurchaseLogic instance;

	public static synchronized MapPurchaseLogic getInstance() {
		if (instance == null) {
			instance = new MapPurchaseLogic();
		}
		return instance;
	}

	/** Asks the licence server for the current expiry values, on a worker thread. */
	public void syncExpireTime() {
		if (SynoriaApplication.m_topWnd == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ret = Utils.updateLocalExpires(null, SynoriaApplication.m_topWnd, Tools.getIemi(),
						SynoriaApplication.getInstance().getPackageName(), Tools.getVersionCode(), new ArrayList<String>(), -1);
				if (ret == null || ret.length() == 0) {
					Debuglog.i("MapPurchase", "licence server refused; local expiry kept");
				}
			}
		}).start();
	}
}
