package com.synoria.map.logics;

import com.synoria.map.bean.RouteBean;

/**
 * Route points picked in the search or subway screens: a place (RouteBean) or a subway station id, handed to the route screen.
 */
public class RouteLogic extends DataChangeLogic {

	private static RouteLogic instance;

	public static synchronized RouteLogic getInstance() {
		if (instance == null) {
			instance = new RouteLogic();
		}
		return instance;
	}

	public void add(RouteBean bean) {
		notifyChange(bean);
	}

	public void add(int stationId) {
		notifyChange(Integer.valueOf(stationId));
	}
}
