package com.synoria.map.adapters;

/**
 * Asks the host to delete the trip stop at a position.
 */
public interface DeleteTripCallBack {
	void deletePoint(int pos);
}
