package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the logics that hand a value picked on one screen to the screens waiting for it.
 */
public class DataChangeLogic {

	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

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
