package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a new map centre (a CenterMapBean) picked in the search screen to the filter screens waiting for it.
 */
public class MapCenterLogic {

	private static MapCenterLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized MapCenterLogic getInstance() {
		if (instance == null) {
			instance = new MapCenterLogic();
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
}
