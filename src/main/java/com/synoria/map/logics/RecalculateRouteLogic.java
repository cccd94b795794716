package com.synoria.map.logics;

/**
 * Tells the route screens that the route options changed, so the route is calculated again.
 */
public class RecalculateRouteLogic extends DataChangeLogic {

	private static RecalculateRouteLogic instance;

	public static synchronized RecalculateRouteLogic getInstance() {
		if (instance == null) {
			instance = new RecalculateRouteLogic();
		}
		return instance;
	}

	public void notifyChange() {
		notifyChange(null);
	}
}
