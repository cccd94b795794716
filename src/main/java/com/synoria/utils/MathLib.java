/*
 * Mercator x is longitude in radians times EARTH_RADIUS and y is ln(tan(π/4 + lat/2)) times it;
 * Mercat2LatLon and distance invert both formulas, and distance then applies the haversine formula
 * on a sphere of that radius.
 */
package com.synoria.utils;

import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;

/**
 * Conversions between latitude/longitude in degrees and the spherical Mercator x/y (metres) the
 * map uses, and distances between Mercator points.
 */
public class MathLib {

	public static final double EARTH_RADIUS = 6378137.0;

	public static MPoint LatLon2Mercat(double lat, double lon) {
		MPoint p = new MPoint();
		// The float cast keeps about seven significant digits, so an x near 2e7 m is held only to
		// about 2 m.
		p.x = (float) (Math.toRadians(lon) * EARTH_RADIUS);
		// Clamping to ±85.05112878 keeps tan finite near the poles; at that latitude y equals the
		// x of longitude 180, so the map is square.
		double latRad = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat)));
		p.y = (float) (Math.log(Math.tan(Math.PI / 4 + latRad / 2)) * EARTH_RADIUS);
		return p;
	}

	public static LatLngPoint Mercat2LatLon(MPoint p) {
		LatLngPoint ll = new LatLngPoint();
		if (p == null) return ll;
		ll.dlng = Math.toDegrees(p.x / EARTH_RADIUS);
		ll.dlat = Math.toDegrees(2 * Math.atan(Math.exp(p.y / EARTH_RADIUS)) - Math.PI / 2);
		return ll;
	}

	/** Ground distance in metres between two Mercator points. */
	public static double distance(double x1, double y1, double x2, double y2) {
		double lon1 = x1 / EARTH_RADIUS, lon2 = x2 / EARTH_RADIUS;
		double lat1 = 2 * Math.atan(Math.exp(y1 / EARTH_RADIUS)) - Math.PI / 2;
		double lat2 = 2 * Math.atan(Math.exp(y2 / EARTH_RADIUS)) - Math.PI / 2;
		double dLat = lat2 - lat1, dLon = lon2 - lon1;
		// a is the haversine term: points one degree of latitude apart give a ≈ sin²(0.00873) ≈
		// 7.6e-5, and the result is R·0.017453 ≈ 111319 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
