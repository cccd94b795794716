package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One entry of a travel book's summary. It links to a POI on the map (m_nItemId) or, for a sub
 * book, to a page of the book (m_strHTMLPos) in package m_nPackageId.
 */
public class TravelBookLinkBean implements Serializable
{
	public String m_strName;
	public int m_nItemId;
	public int m_nPackageId;
	public String m_strHTMLPos;
	public boolean m_bSubBook;
	public boolean m_bSubGlobalBook;

	public TravelBookLinkBean()
	{
		m_strName = "";
		m_nItemId = 0;
		m_nPackageId = 0;
		m_strHTMLPos = "";
		m_bSubBook = false;
		m_bSubGlobalBook = false;
	}
}
