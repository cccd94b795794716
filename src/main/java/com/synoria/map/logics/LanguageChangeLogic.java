/*
 * Keeps a static list of listeners and calls onChange on each when notifyLanguageChange runs. The
 * list is guarded by the class lock and copied before the calls, so a listener may unregister
 * itself inside onChange. A listener stays registered until it is removed.
 */
package com.synoria.map.logics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open screens that the app language changed, so they reload their texts.
 */
public class LanguageChangeLogic {

	public interface LanguageChangeListener {
		void onChange();
	}

	private static final List<LanguageChangeListener> listeners = new ArrayList<LanguageChangeListener>();

	public static synchronized void addLanguageListener(LanguageChangeListener listener) {
		// Null and duplicate listeners are skipped, so each one is told once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeLanguageListener(LanguageChangeListener listener) {
		listeners.remove(listener);
	}

	public static void notifyLanguageChange() {
		List<LanguageChangeListener> copy;
		synchronized (LanguageChangeLogic.class) {
			copy = new ArrayList<LanguageChangeListener>(listeners);
		}
		for (LanguageChangeListener l : copy) {
			l.onChange();
		}
	}
}
