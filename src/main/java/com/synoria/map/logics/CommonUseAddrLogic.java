package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

import com.synoria.bean.CommUseAddrBean;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.Debuglog;

/**
 * The user's commonly used addresses: a new one is stored and handed to the screens waiting for it.
 */
public class CommonUseAddrLogic {

	private static CommonUseAddrLogic instance;
	private final List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();

	public static synchronized CommonUseAddrLogic getInstance() {
		if (instance == null) {
			instance = new CommonUseAddrLogic();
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

	public void add(CommUseAddrBean bean) {
		try {
			DbUtilDao.getDb().save(bean);
		} catch (Exception e) {
			Debuglog.i("CommonUseAddrLogic", "not saved: " + e);
		}
		notifyChange(bean);
	}
}
