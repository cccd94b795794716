package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the route screens that the route options changed, so the route is calculated again.
 */
public class RecalculateRouteLogic {

	private static RecalculateRouteLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized RecalculateRouteLogic getInstance() {
		if (instance == null) {
			instance = new RecalculateRouteLogic();
		}
		return instance;
	}

	public synchronized void addListener(DataChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(DataChangeListener listener) {
		listeners.remove(listener);
	}

	public void notifyChange(Object obj) {
		List<DataChangeListener> copy;
		synchronized (this) {
			copy = new ArrayList<DataChangeListener>(listeners);
		}
		for (DataChangeListener l : copy) {
			l.onChange(obj);
		}
	}

	public void notifyChange() {
		notifyChange(null);
	}
}
