package com.synoria.map.logics;

/**
 * Hands the place (an InfoBarItem) picked in the search screen to the screen claiming a place.
 */
public class OwnPlaceLogic extends DataChangeLogic {

	private static OwnPlaceLogic instance;

	public static synchronized OwnPlaceLogic getInstance() {
		if (instance == null) {
			instance = new OwnPlaceLogic();
		}
		return instance;
	}
}
