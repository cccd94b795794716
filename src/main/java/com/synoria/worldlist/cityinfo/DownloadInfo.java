/*
 * Gathers what is known about one download: record and city IDs, a row View, the CityItemInfo,
 * three list positions, the country's name and ID, and the state of the download and the upload.
 * It also keeps tour and navigation map sizes as strings, package versions, and flags for which
 * parts are downloaded, whether a new version or a map update applies, TTS, and icon display.
 * Every field has a plain get and set pair, and nothing is checked or derived. Fields start at
 * Java defaults, except isShowIcon and isNewVersion, which start true. Callers must keep the
 * fields consistent with each other.
 */
package com.synoria.worldlist.cityinfo;

import android.view.View;

public class DownloadInfo {

	private int id;


	private int cityId;

	/**
	 * Holds a View reference directly, so the record keeps that view alive for as long as the
	 * record itself is kept.
	 */
	private View view;
	private CityItemInfo cityItemInfo;

	/**
	 * statePos, countryPos and cityPos are three separate ints; no method here checks them against
	 * any list.
	 */
	private int statePos;
	private int countryPos;
	private int cityPos;
	private int downloadState;
    private String countryName;
    /**
     * A String here, while Country and CityItemInfo keep countryId as an int.
     */
    private String countryId;
	private String paiXunName;

	/**
	 * The only two flags that start true are isShowIcon and isNewVersion; every other flag starts
	 * false.
	 */
	private boolean isShowIcon = true;
	private boolean isTTS = false;
	private String exp1;
	private String exp2;
	private String exp3;
	/**
	 * Starts at 0, like downloadState, which has no initializer and so also defaults to 0.
	 */
	private int uploadState = 0;
	private boolean isTravelNav = false;
    private int pacakgeVersion;
    private boolean isTravelDownloaded = false;
    private boolean isNavDownloaded = false;
    private boolean isNewVersion = true;
    private boolean isUpdateMap = false;
    private int basePackageVersion;
    
    /**
     * Sizes are kept as text, like travelNavSize and navSize in CityItemInfo; nothing here
     * converts them to numbers.
     */
    private String tourMapSize;
    private String navMapSize;

    /**
     * setShowIcon and setIsShowIcon both write isShowIcon.
     */
    public void setShowIcon(boolean showIcon) {
        isShowIcon = showIcon;
    }

    public String getNavMapSize() {
		return navMapSize;
	}

	public void setNavMapSize(String navMapSize) {
		this.navMapSize = navMapSize;
	}

	public String getTourMapSize() {
		return tourMapSize;
	}

	public void setTourMapSize(String tourMapSize) {
		this.tourMapSize = tourMapSize;
	}

	public int getBasePackageVersion() {
		return basePackageVersion;
	}

	public void setBasePackageVersion(int basePackageVersion) {
		this.basePackageVersion = basePackageVersion;
	}

	public boolean isUpdateMap() {
		return isUpdateMap;
	}

	public void setUpdateMap(boolean isUpdateMap) {
		this.isUpdateMap = isUpdateMap;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	public boolean isTravelDownloaded() {
		return isTravelDownloaded;
	}

	public void setTravelDownloaded(boolean isTravelDownloaded) {
		this.isTravelDownloaded = isTravelDownloaded;
	}

	public boolean isNavDownloaded() {
		return isNavDownloaded;
	}

	public void setNavDownloaded(boolean isNavDownloaded) {
		this.isNavDownloaded = isNavDownloaded;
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

	public String getExp3() {
		return exp3;
	}

	public void setExp3(String exp3) {
		this.exp3 = exp3;
	}

	public boolean isTravelNav() {
		return isTravelNav;
	}

	public void setTravelNav(boolean travelNav) {
		isTravelNav = travelNav;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	/**
	 * The accessor keeps the field's spelling, so callers must use getPacakgeVersion.
	 */
	public int getPacakgeVersion() {
		return pacakgeVersion;
	}

	public void setPacakgeVersion(int pacakgeVersion) {
		this.pacakgeVersion = pacakgeVersion;
	}

	public boolean isTTS() {
		return isTTS;
	}

	public void setTTS(boolean TTS) {
		isTTS = TTS;
	}

	public boolean isShowIcon() {
		return isShowIcon;
	}

	public void setIsShowIcon(boolean showIcon) {
		isShowIcon = showIcon;
	}

	public String getPaiXunName() {
		return paiXunName;
	}

	public void setPaiXunName(String paiXunName) {
		this.paiXunName = paiXunName;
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

	/**
	 * Stores the given item itself, so state changes made to it elsewhere are seen through this
	 * record.
	 */
	public CityItemInfo getCityItemInfo() {
		return cityItemInfo;
	}

	public void setCityItemInfo(CityItemInfo cityItemInfo) {
		this.cityItemInfo = cityItemInfo;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
