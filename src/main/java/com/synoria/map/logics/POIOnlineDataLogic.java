package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the information screens that a place's online data was changed (a PoiFlushBean says
 * which part), so they load it again.
 */
public class POIOnlineDataLogic {

	private static POIOnlineDataLogic instance;
	private final List<OnLineDataListener> listeners = new ArrayList<OnLineDataListener>();

	public static synchronized POIOnlineDataLogic getInstance() {
		if (instance == null) {
			instance = new POIOnlineDataLogic();
		}
		return instance;
	}

	public synchronized void addRecListener(OnLineDataListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeRecListener(OnLineDataListener listener) {
		listeners.remove(listener);
	}

	public void notifyChange(Object flushBean) {
		List<OnLineDataListener> copy;
		synchronized (this) {
			copy = new ArrayList<OnLineDataListener>(listeners);
		}
		for (OnLineDataListener l : copy) {
			l.flushOnLineData(flushBean);
		}
	}
}
