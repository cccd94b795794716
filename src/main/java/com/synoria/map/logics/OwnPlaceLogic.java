package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the place (an InfoBarItem) picked in the search screen to the screen claiming a place.
 */
public class OwnPlaceLogic {

	private static OwnPlaceLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized OwnPlaceLogic getInstance() {
		if (instance == null) {
			instance = new OwnPlaceLogic();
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
