package com.synoria.map.logics;

import com.synoria.map.bean.TripDetailBean;

/**
 * Hands a place picked in the search screen (a TripDetailBean) to the trip being edited.
 */
public class TripLogic extends DataChangeLogic {

	private static TripLogic instance;

	public static synchronized TripLogic getInstance() {
		if (instance == null) {
			instance = new TripLogic();
		}
		return instance;
	}

	public void addTravel(TripDetailBean bean) {
		notifyChange(bean);
	}
}
