/*
 * Serializable public fields: title, city, time, summary, an int picture id and a zip path.
 */
package com.synoria.bean;

import java.io.Serializable;

public class NewTravelBookBean implements Serializable {
    public String m_strTitle;
    public String m_strCity;
    public long m_lDateTime;
    public String m_strSummary;
    public int m_nPicId;
    public String m_sZipFullPath;
}
