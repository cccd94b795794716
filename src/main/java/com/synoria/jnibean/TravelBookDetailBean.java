package com.synoria.jnibean;

import java.io.Serializable;

/**
 * A travel book's detail: its summary parts and where its pages live, in the local zip and
 * online.
 */
public class TravelBookDetailBean implements Serializable
{
	public TravelSummaryPartBean[] m_Summary;
	public String m_sZipFullPath;
	public String m_sOnlineRelativePath;

	public TravelBookDetailBean()
	{
		m_Summary = new TravelSummaryPartBean[0];
		m_sZipFullPath = "";
		m_sOnlineRelativePath = "";
	}
}
