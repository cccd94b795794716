/*
 * Serializable record of one city download: its cityId, the positions statePos, countryPos and
 * cityPos, a downloadState code, totalSize and completeSize, a size in MB, a title, the TTS and
 * travelMap flags, a country name and the extra fields exp1, exp2 and exp4. Every field but id has
 * a getter and a setter, and the setters store values without any check.
 */
package com.synoria.bean;

import java.io.Serializable;

public class DownloadInfoSaveBean implements Serializable {
    /**
     * id has no accessors, so objects handled only through them leave it at 0.
     */
    private int id;
    /**
     * The two sizes are longs, unlike the int mMapSizeMB, so they hold values above
     * Integer.MAX_VALUE.
     */
    private long totalSize;
    private int cityId;
    private int statePos;
    private int countryPos;
    private int cityPos;
    private int downloadState;
    private long completeSize;
    /**
     * The accessors keep the m prefix: getmMapSizeMB and setmMapSizeMB.
     */
    private int mMapSizeMB;
    private String title;
    /**
     * The upper-case boolean TTS has the accessors isTTS and setTTS.
     */
    private boolean TTS;
    private boolean travelMap;
    /**
     * exp1 and exp2 are strings, while exp4 is an int.
     */
    private String exp1;
    private String exp2;
    private int exp4;
    private String countryName;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getStatePos() {
        return statePos;
    }

    public void setStatePos(int statePos) {
        this.statePos = statePos;
    }

    public int getCountryPos() {
        return countryPos;
    }

    public void setCountryPos(int countryPos) {
        this.countryPos = countryPos;
    }

    public int getCityPos() {
        return cityPos;
    }

    public void setCityPos(int cityPos) {
        this.cityPos = cityPos;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public int getmMapSizeMB() {
        return mMapSizeMB;
    }

    public void setmMapSizeMB(int mMapSizeMB) {
        this.mMapSizeMB = mMapSizeMB;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isTTS() {
        return TTS;
    }

    public void setTTS(boolean TTS) {
        this.TTS = TTS;
    }

    public boolean isTravelMap() {
        return travelMap;
    }

    public void setTravelMap(boolean travelMap) {
        this.travelMap = travelMap;
    }

    public String getExp1() {
        return exp1;
    }

    public void setExp1(String exp1) {
        this.exp1 = exp1;
    }

    public String getExp2() {
        return exp2;
    }

    public void setExp2(String exp2) {
        this.exp2 = exp2;
    }

    public int getExp4() {
        return exp4;
    }

    public void setExp4(int exp4) {
        this.exp4 = exp4;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
