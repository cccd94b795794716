package com.synoria.jnibean;

import java.io.Serializable;

/**
 * A brand category and the POI types (brands) listed under it.
 */
public class BrandPoiTypes implements Serializable
{
	public int m_nPoiCategory;
	public int[] m_PoiTypes;

	public BrandPoiTypes()
	{
		m_nPoiCategory = 0;
		m_PoiTypes = new int[0];
	}
}
