/*
 * Runs once on a Timer: for a city id other than -1 it downloads that map and drops its
 * auto-download record, then cancels its own Timer.
 */
package com.synoria.worldlist.download;

import com.synoria.map.logics.MapLogic;

import java.util.Timer;
import java.util.TimerTask;

public class AutoDownloadTask extends TimerTask {

	Timer timer;
	int cityId = -1;

	public AutoDownloadTask(int cityId, Timer timer) {
		this.timer = timer;
		this.cityId = cityId;
	}

	public int getTaskId() {
		return cityId;
	}

	public void run() {

		if (cityId != -1) {
			MapLogic.download(cityId);
			DownloadUtils.deleteAutoDownloadTask(cityId);
		}
		timer.cancel();
		timer.purge();
	}
}
