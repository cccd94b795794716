package com.synoria.jnibean;

import java.io.Serializable;

/**
 * One administrative area (city, district) around the search center, as the map engine lists it
 * for the area filters. Two entries are the same area when id and name match.
 */
public class AdminInfo implements Serializable
{
	public int m_nAdminId;
	public String m_sAdminName;

	public AdminInfo()
	{
		m_nAdminId = 0;
		m_sAdminName = "";
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AdminInfo that = (AdminInfo) obj;
		return m_nAdminId == that.m_nAdminId
				&& (m_sAdminName == null ? that.m_sAdminName == null : m_sAdminName.equals(that.m_sAdminName));
	}

	@Override
	public int hashCode()
	{
		return 31 * m_nAdminId + (m_sAdminName == null ? 0 : m_sAdminName.hashCode());
	}
}
