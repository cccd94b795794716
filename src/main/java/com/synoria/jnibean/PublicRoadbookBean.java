package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One leg of a public transport route: mode (walk, bus, subway...), line name and direction,
 * distance in meters, time in seconds from now and the stations passed.
 */
public class PublicRoadbookBean implements Serializable
{
	public int nModeType;
	public String strModePic;
	public String strlinename;
	public String strDirection;
	public int nDistance;
	public int nTime;
	public PublicStationBean[] stations;

	public PublicRoadbookBean()
	{
		nModeType = 0;
		strModePic = "";
		strlinename = "";
		strDirection = "";
		nDistance = 0;
		nTime = 0;
		stations = new PublicStationBean[0];
	}
}
