package com.synoria.runnable;

import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

/**
 * Turns the map, and the compass icon with it, to a compass heading in degrees. Posted on
 * SynoriaApplication.zorroHandler; the turn is made in STEPS steps, each step posting the next one.
 * removeFromHandle drops the step still waiting, so a newer heading replaces an older one.
 */
public class RotateMapRunnable implements Runnable {
	private static final int STEPS = 4;
	private static final long STEP_DELAY = 30;

	private static RotateMapRunnable pending;

	private final int degree;
	private final ImageView compassImg;
	private final int step;

	/**
	 * @param degree target heading in degrees
	 * @param compassImg compass icon turned with the map, may be null
	 * @param step steps already made, 0 for a new turn
	 */
	public RotateMapRunnable(int degree, ImageView compassImg, int step) {
		this.degree = degree;
		this.compassImg = compassImg;
		this.step = step;
		pending = this;
	}

	/**
	 * Removes the turn step still waiting on zorroHandler, if any.
	 */
	public static void removeFromHandle() {
		RotateMapRunnable runnable = pending;
		pending = null;
		if (runnable != null && SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.removeCallbacks(runnable);
		}
	}

	@Override
	public void run() {
		if (pending == this) {
			pending = null;
		}
		int current = (int) Tools.radia2Degree(CTopWnd.GetAngle());
		// shortest way round: the difference is kept within -180..179
		int diff = ((degree - current) % 360 + 540) % 360 - 180;
		final int next = current + diff / (STEPS - step);
		CTopWnd.SetAngle(Tools.degree2Radia(next));
		CTopWnd.Apply();
		if (SynoriaApplication.m_topWnd != null) {
			SynoriaApplication.m_topWnd.JavaUpdate(0);
		}
		if (compassImg != null && SynoriaApplication.mainHandler != null) {
			SynoriaApplication.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Tools.setIconRotate(next, compassImg);
				}
			});
		}
		if (step + 1 < STEPS && next != degree) {
			SynoriaApplication.zorroHandler.postDelayed(new RotateMapRunnable(degree, compassImg, step + 1), STEP_DELAY);
		}
	}
}
