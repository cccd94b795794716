package com.synoria.map.logics;

/**
 * Hands a new map centre (a CenterMapBean) picked in the search screen to the filter screens waiting for it.
 */
public class MapCenterLogic extends DataChangeLogic {

	private static MapCenterLogic instance;

	public static synchronized MapCenterLogic getInstance() {
		if (instance == null) {
			instance = new MapCenterLogic();
		}
		return instance;
	}
}
