package com.synoria.utils;

import java.io.Serializable;

/**
 * The last GPS fix, kept in the database so a later start knows roughly where the device is.
 */
public class GPSDataDef implements Serializable {
	public int id;
	public double lat;
	public double lng;
	public long time;
	public float speed;
	public float bearing;
	public double altitude;
	public float accuracy;

	public double GetLat() {
		return lat;
	}

	public double GetLong() {
		return lng;
	}
}
