package com.synoria.map.logics;

/**
 * Told when a value another screen picked (a centre, a place, a route point) has changed.
 */
public interface DataChangeListener {
	void onChange(Object obj);
}
