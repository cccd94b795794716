/*
 * Serializable public fields for one guidance update: remaining distance and time, plus three
 * strings.
 */
package com.synoria.bean;

import java.io.Serializable;

public class GuidanceInfoBean implements Serializable {
    public int nRemainDis;
    public int nRemainTime;
    public String sJVSVG;
    public String sJVBg;
    public String sJVArrow;
}
