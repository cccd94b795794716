/*
 * Holds a continent ID string together with its int download state, through plain get and set
 * pairs.
 */
package com.synoria.worldlist.cityinfo;

public class ContinentDownloadInfo {
    private String continentId;
    private int downloadState;

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getContinentId() {
        return continentId;
    }

    public void setContinentId(String continentId) {
        this.continentId = continentId;
    }
}
