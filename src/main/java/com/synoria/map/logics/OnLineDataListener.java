package com.synoria.map.logics;

/**
 * Told when a place's online data changed (a PoiFlushBean says which part).
 */
public interface OnLineDataListener {
	void flushOnLineData(Object obj);
}
