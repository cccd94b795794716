package com.synoria.jnibean;

import java.io.Serializable;

/**
 * A POI marker handed to the map: POI id, position, the price label drawn beside it and the
 * hotel booking id the price belongs to.
 */
public class PoiIdPosBean implements Serializable
{
	public int m_nPoiId;
	public float m_fx;
	public float m_fy;
	public String m_sPrice;
	public String bookingId;

	public PoiIdPosBean()
	{
		m_nPoiId = 0;
		m_fx = 0.0f;
		m_fy = 0.0f;
		m_sPrice = "";
		bookingId = "";
	}
}
