package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

import com.synoria.map.bean.RouteBean;

/**
 * Route points picked in the search or subway screens: a place (RouteBean) or a subway station id, handed to the route screen.
 */
public class RouteLogic {

	private static RouteLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized RouteLogic getInstance() {
		if (instance == null) {
			instance = new RouteLogic();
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

	public void add(RouteBean bean) {
		notifyChange(bean);
	}

	public void add(int stationId) {
		notifyChange(Integer.valueOf(stationId));
	}
}
