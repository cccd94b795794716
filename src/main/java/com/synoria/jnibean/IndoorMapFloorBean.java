package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One floor of an indoor map, shown by its name in the floor picker.
 */
public class IndoorMapFloorBean implements Serializable
{
	public String strFloorName;

	public IndoorMapFloorBean()
	{
		strFloorName = "";
	}
}
