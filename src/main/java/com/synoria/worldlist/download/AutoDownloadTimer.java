/*
 * A Timer that carries the city id it was created for.
 */
package com.synoria.worldlist.download;

import java.util.Timer;

public class AutoDownloadTimer extends Timer {

	public int cityId;

	public AutoDownloadTimer(int cityId) {
		this.cityId = cityId;
	}

	public int getTimerId() {
		return cityId;
	}

}
