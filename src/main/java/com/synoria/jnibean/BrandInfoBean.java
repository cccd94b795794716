package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One brand of a brand POI type: its name and the POI type whose picture is its icon.
 */
public class BrandInfoBean implements Serializable
{
	public String m_sName;
	public int m_nPoiTypePicId;

	public BrandInfoBean()
	{
		m_sName = "";
		m_nPoiTypePicId = 0;
	}
}
