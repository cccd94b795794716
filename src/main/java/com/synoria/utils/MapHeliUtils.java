/*
 * Drives a helicopter-style map view. Gravity tilt readings become small rotation and zoom steps,
 * and elapsed time with a speed becomes a position along the heading from CTopWnd.GetAngle. An
 * instance keeps a running sensorAngle, a direction sign and a running totalDistance. It maps zoom
 * levels to heights through the map_view_height string array loaded by the constructor.
 */
package com.synoria.utils;

import android.content.Context;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;

public class MapHeliUtils {
	public static boolean isAutoPilot = false;
	private float sensorAngle = 0;
	private int goAheadOrBack = 1;
	private float totalDistance = 0;
	private Context mContext;
	private String[] mapViewHeight;
	public MapHeliUtils(Context context) {
		mapViewHeight = context.getResources().getStringArray(R.array.map_view_height);
	}
	public int getGoAheadOrBack() {
		return goAheadOrBack;
	}
	public void setGoAheadOrBack(int goAheadOrBack) {
		this.goAheadOrBack = goAheadOrBack;
	}
	public float getTotalDistance() {
		return totalDistance;
	}
	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	public float rotationInPortraitMode(float[] gravity) {
		// Tilt from 1.5 to 9 adds 0.01, and tilt between -9 and -1.5 subtracts it. Readings in
		// between leave the angle unchanged, so each call moves it by at most one step.
		if (gravity[0] >= 1.5 && gravity[0] <= 9) {
			sensorAngle = sensorAngle + 0.01f;
		} else if (gravity[0] > -9 && gravity[0] < -1.5) {
			sensorAngle = sensorAngle - 0.01f;
		}
		return sensorAngle;
	}

	public float rotationInHorizontalMode(float[] gravity) {
		if (gravity[1] >= 1.5 && gravity[1] <= 9) {
			sensorAngle = sensorAngle + 0.01f;
		} else if (gravity[1] > -9 && gravity[1] < -1.5) {
			sensorAngle = sensorAngle - 0.01f;
		}
		return sensorAngle;
	}

	public MPoint getFlightPosition(MPoint mPoint, double startTime,
			float heliSpeed) {
		// flightPoint is the same object as mPoint, so the caller's point is changed in place and
		// also returned.
		MPoint flightPoint = mPoint;
		double lastTime = System.currentTimeMillis();
		// Distance is speed times elapsed seconds, signed by goAheadOrBack: speed 10 after 2000 ms
		// gives 20, or -20 when the sign is -1.
		float distance = (float) (goAheadOrBack * heliSpeed
				* (lastTime - startTime) / 1000);
		float angle = CTopWnd.GetAngle();
		flightPoint.y = Tools.operFloat(
				Tools.operFloat(distance, (float) Math.cos(angle), 3),
				flightPoint.y, 1);
		flightPoint.x = Tools.operFloat(
				Tools.operFloat(distance, (float) Math.sin(angle), 3),
				flightPoint.x, 1);
		totalDistance += distance;
		return flightPoint;
	}

	public float zoomLevelInPortraitMode(float[] gravity) {
		if (gravity[1] >= 4.0f && gravity[1] <= 9.0f) {
			if (CTopWnd.GetLevel() < 18) {
				return CTopWnd.GetLevel() + 0.05f;
			}
		} else if (gravity[1] >= -9.0f && gravity[1] <= -1.0f) {
			if (CTopWnd.GetLevel() - 0.5 > 0) {
				return CTopWnd.GetLevel() - 0.05f;
			} else {
				return CTopWnd.GetLevel();
			}

		}
		// Tilt outside both ranges, or a level already at 18 or more on the up side, returns 0.0f
		// rather than the current level.
		return 0.0f;
	}
	public int mapViewHeightValue(float currentZoomLevel){
		// Rounds to one decimal and counts from 0.1: 12.34 becomes 12.3, which gives index 122.
		// The level must be at least 0.1, entries must parse as integers, and levels past the end
		// of the table use its last entry.
		currentZoomLevel=(float)Math.round(currentZoomLevel*10)/10;
		int indexOfArray = (int)(currentZoomLevel*10);
		indexOfArray=indexOfArray-1;
		if(indexOfArray < mapViewHeight.length){
			return Integer.valueOf(mapViewHeight[indexOfArray]);
		}else{
			return Integer.valueOf(mapViewHeight[mapViewHeight.length-1]);
		}
	}

	public float zoomLevelInHorizontalMode(float[] gravity) {
		// Same rules as the portrait version, but reads gravity[0] and steps by 0.02.
		if (gravity[0] >= 4.0f && gravity[0] <= 9.0f) {
			if (CTopWnd.GetLevel() < 18) {
				return CTopWnd.GetLevel() + 0.02f;
			}
		} else if (gravity[0] >= -9.0f && gravity[0] <= -1.0f) {
			if (CTopWnd.GetLevel() - 0.5 > 0) {
				return CTopWnd.GetLevel() - 0.02f;
			} else {
				return CTopWnd.GetLevel();
			}

		}
		return 0.0f;
	}




}
