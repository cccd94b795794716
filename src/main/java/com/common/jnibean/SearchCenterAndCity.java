package com.common.jnibean;

import java.io.Serializable;

/**
 * Name of the current search center and of the city it lies in.
 */
public class SearchCenterAndCity implements Serializable
{
	public String searchcentername;
	public String cityname;

	public SearchCenterAndCity()
	{
		searchcentername = "";
		cityname = "";
	}
}
