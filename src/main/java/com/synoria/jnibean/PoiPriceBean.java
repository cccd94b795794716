package com.synoria.jnibean;

import java.io.Serializable;

/**
 * Price of a POI (ticket, product): amount, its currency unit and the coupon value.
 */
public class PoiPriceBean implements Serializable
{
	public int m_nPrice;
	public int m_nUnit;
	public int m_nCoupon;

	public PoiPriceBean()
	{
		m_nPrice = 0;
		m_nUnit = 0;
		m_nCoupon = 0;
	}
}
