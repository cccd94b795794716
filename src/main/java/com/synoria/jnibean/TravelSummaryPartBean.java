package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One part of a travel book's summary: a first-level entry and its second-level entries.
 */
public class TravelSummaryPartBean implements Serializable
{
	public TravelBookLinkBean m_1stSummary;
	public TravelBookLinkBean[] m_2ndSummaries;

	public TravelSummaryPartBean()
	{
		m_1stSummary = new TravelBookLinkBean();
		m_2ndSummaries = new TravelBookLinkBean[0];
	}
}
