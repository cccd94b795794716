package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

import com.synoria.map.bean.TripDetailBean;

/**
 * Hands a place picked in the search screen (a TripDetailBean) to the trip being edited.
 */
public class TripLogic {

	private static TripLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized TripLogic getInstance() {
		if (instance == null) {
			instance = new TripLogic();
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

	public void addTravel(TripDetailBean bean) {
		notifyChange(bean);
	}
}
