/*
 * Serializable record of one route step: distance, turn picture, traffic flow length, next road
 * name and city.
 */
package com.synoria.bean;

import java.io.Serializable;

public class RoadbookInfoBean implements Serializable {
    public int nDistance;
    public String sTurnPic;
    public int nTrafficFlowLength;
    public String sNextRoadName;
    public String sCityName;
}
