/*
 * A station entry extending SubwayBean with an id, a name, highlight positions and arrays of line
 * names and line colours.
 */
package com.synoria.bean;

import com.synoria.map.bean.SubwayBean;

public class SubwayStationItemBean extends SubwayBean {
    public int m_nId;
    public String strName;
    public int[] m_arrHighLightPos;
    public String[] vLineName;
    public int[] vLineColor;
}
