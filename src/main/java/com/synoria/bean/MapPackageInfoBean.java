/*
 * Serializable public fields for one map package: id, name, city list, and nav and tour sizes,
 * each with a download flag.
 */
package com.synoria.bean;

import java.io.Serializable;

public class MapPackageInfoBean implements Serializable {
    public boolean isDownloaded;
    public int m_nPackageId;
    public String navSize;
    public String m_packageName;
    public String m_cityList;
    public boolean isTourDownloaded;
    public String tourSize;
}
