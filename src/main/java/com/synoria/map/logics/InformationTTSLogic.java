/*
 * Passes the playback state of a place's spoken introduction to every registered listener.
 * notifyTTSStatus packs the poi id and the playing and complete flags into one
 * DetailInfoEventBean, copies the listener list under the instance lock and calls each listener
 * outside it, so a listener can add or remove listeners inside its callback without breaking the
 * loop.
 */
package com.synoria.map.logics;

import com.synoria.bean.DetailInfoEventBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the information screens how the spoken introduction of a place is going.
 */
public class InformationTTSLogic {

	private static InformationTTSLogic instance;
	private final List<InformationTTSListener> listeners = new ArrayList<InformationTTSListener>();

	public static synchronized InformationTTSLogic getInstance() {
		if (instance == null) {
			instance = new InformationTTSLogic();
		}
		return instance;
	}

	public synchronized void addTTSListener(InformationTTSListener listener) {
		// Null and already registered listeners are ignored, so a screen that registers twice
		// still gets one call per status.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeTTSListener(InformationTTSListener listener) {
		listeners.remove(listener);
	}

	public void notifyTTSStatus(int poiId, boolean playing, boolean complete) {
		DetailInfoEventBean bean = new DetailInfoEventBean();
		bean.setPoiId(poiId);
		bean.setPlaying(playing);
		bean.setComplete(complete);
		List<InformationTTSListener> copy;
		synchronized (this) {
			// The copy is taken inside the lock; the callbacks run outside it.
			copy = new ArrayList<InformationTTSListener>(listeners);
		}
		for (InformationTTSListener l : copy) {
			l.ttsStatusChanged(bean);
		}
	}
}
