package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One station or turn of a public transport leg: its name, the turn picture, the time in seconds
 * from now and its index on the calculated path.
 */
public class PublicStationBean implements Serializable
{
	public String stationName;
	public String strTurnPic;
	public int nTime;
	public int nPathIndex;

	public PublicStationBean()
	{
		stationName = "";
		strTurnPic = "";
		nTime = 0;
		nPathIndex = 0;
	}
}
