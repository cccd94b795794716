/*
 * Mutable record for one city's map package: its identity, the text shown in the list, its sizes
 * as strings, and its download and unzip progress. The same backing field is often reached through
 * two accessor pairs, such as getState and getmState, getTitle and getmTitle, or getMapSize and
 * getmMapSizeMB, so writing through either name changes what both return. Two groups of public int
 * constants name the row types and the map states. Static getters return the same values as the
 * constants.
 */
package com.synoria.worldlist.cityinfo;

public class CityItemInfo {

	private int id;
	private String continent;
	/** 国家名 */
	private String countryName;

	private int countryId;

	/** 旅行图大小 */
	private String travelNavSize;

	/**
	 * Set from published map data by the list adapter, which parses it as a count of kilobytes; a
	 * value that is not a number shows an empty size.
	 */
	private String navSize;

	/** 城市列表 */
	private String cityList;

	/**
	 * Package-private and false by default; it is also read and written through isTTS and setTTS.
	 */
	boolean isTTS = false;



	/**
	 * Defaults to 0 and is compared with map IDs when sizes are copied in, so an item that never
	 * had its ID set matches only a map whose ID is 0.
	 */
	private int mCityID = 0;
	private String mTitle = null;
	private String mImagePath = null;
	private String mDescription = null;
	private String mPackageName = null;
	/**
	 * An int count, kept apart from the navSize and travelNavSize strings; setMapSize and
	 * setmMapSizeMB both write it.
	 */
	private int mMapSizeMB = 0;


	/**
	 * Read by both getType and getmType.
	 */
	private int mType = 0;
	/**
	 * setState, setmState, getState and getmState all share this one field.
	 */
	private int mState = 0;
	/**
	 * setProgress and setmProgress both write this field.
	 */
	private int mProgress = 0;
	/**
	 * A separate int from mState; no method here keeps the two in step.
	 */
	private int downloadState;
	/**
	 * completeSize and totalSize are long, so they hold byte counts above the int limit.
	 */
	private long completeSize;
	private long totalSize;
	
	/**
	 * Both dates are kept as opaque strings; no method here parses or compares them.
	 */
	private String onLineDate;
	private String nativeMapDate;
	
	public String getNativeMapDate() {
		return nativeMapDate;
	}

	public void setNativeMapDate(String nativeMapDate) {
		this.nativeMapDate = nativeMapDate;
	}

	public String getOnLineDate() {
		return onLineDate;
	}

	public void setOnLineDate(String onLineDate) {
		this.onLineDate = onLineDate;
	}


	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public String getContinent() {
		return continent;
	}

	public void setContinent(String continent) {
		this.continent = continent;
	}

	public String getTravelNavSize() {
		return travelNavSize;
	}

	public void setTravelNavSize(String travelNavSize) {
		this.travelNavSize = travelNavSize;
	}

	public String getNavSize() {
		return navSize;
	}

	public void setNavSize(String navSize) {
		this.navSize = navSize;
	}

	public String getCityList() {
		return cityList;
	}

	public void setCityList(String cityList) {
		this.cityList = cityList;
	}

	public boolean isTTS() {
		return isTTS;
	}

	public void setTTS(boolean TTS) {
		isTTS = TTS;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * Same value as getCityID.
	 */
	public int getmCityID() {
		return mCityID;
	}

	public void setmCityID(int mCityID) {
		this.mCityID = mCityID;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmImagePath() {
		return mImagePath;
	}

	public void setmImagePath(String mImagePath) {
		this.mImagePath = mImagePath;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getmPackageName() {
		return mPackageName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public int getmMapSizeMB() {
		return mMapSizeMB;
	}

	public void setmMapSizeMB(int mMapSizeMB) {
		this.mMapSizeMB = mMapSizeMB;
	}

	/**
	 * These static getters return the public constants below unchanged, so code can use either
	 * form.
	 */
	public static int getTypeDownloadedTitle() {
		return TYPE_DOWNLOADED_TITLE;
	}
	public static int getTypeNomapTip() {
		return TYPE_NOMAP_TIP;
	}
	public static int getTypeNodownloadTitle() {
		return TYPE_NODOWNLOAD_TITLE;
	}
	public static int getTypeDownloadSubject() {
		return TYPE_DOWNLOAD_SUBJECT;
	}
	public static int getTypeDownloadCountry() {
		return TYPE_DOWNLOAD_COUNTRY;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public static int getStateNodownload() {
		return STATE_NODOWNLOAD;
	}

	public static int getStateDownload() {
		return STATE_DOWNLOAD;
	}

	public static int getStateDownloadconnecting() {
		return STATE_DOWNLOADCONNECTING;
	}

	public static int getStateDownloadstarted() {
		return STATE_DOWNLOADSTARTED;
	}

	public static int getStateDownloading() {
		return STATE_DOWNLOADING;
	}

	public static int getStateDownloadpause() {
		return STATE_DOWNLOADPAUSE;
	}

	public static int getStateDownloadpaused() {
		return STATE_DOWNLOADPAUSED;
	}

	public static int getStateDownloadcancel() {
		return STATE_DOWNLOADCANCEL;
	}

	public static int getStateDownloadfailed() {
		return STATE_DOWNLOADFAILED;
	}

	public static int getStateDownloaded() {
		return STATE_DOWNLOADED;
	}

	public static int getStateNounzip() {
		return STATE_NOUNZIP;
	}

	public static int getStateUnzip() {
		return STATE_UNZIP;
	}

	public static int getStateUnzipstart() {
		return STATE_UNZIPSTART;
	}

	public static int getStateUnzipping() {
		return STATE_UNZIPPING;
	}

	public static int getStateUnzipfailed() {
		return STATE_UNZIPFAILED;
	}

	public static int getStateUnzipnospace() {
		return STATE_UNZIPNOSPACE;
	}

	public static int getStateReadytoopen() {
		return STATE_READYTOOPEN;
	}

	public static int getStateNeedupdatemap() {
		return STATE_NEEDUPDATEMAP;
	}

	public static int getStateNeedupdateapk() {
		return STATE_NEEDUPDATEAPK;
	}

	public int getmState() {
		return mState;
	}

	public void setmState(int mState) {
		this.mState = mState;
	}

	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
	}

	/**
	 * Returns the same field as getmImagePath.
	 */
	public String getImagePath() {
		return mImagePath;
	}
	
	/**
	 * Writes the same field as setmState.
	 */
	public void setState(int state) {
		mState = state;
	}

	public int getState() {
		return mState;
	}
	
	public void setProgress(int progress) {
		mProgress = progress;
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	/**
	 * Stores an int in mMapSizeMB and does not touch the navSize string shown in the list.
	 */
	public void setMapSize(int mapSize) {
		mMapSizeMB = mapSize;
	}

	public int getMapSize() {
		return mMapSizeMB;
	}
	
	/**
	 * getTitle, getPackageName and getDescription read the same fields as their m-prefixed
	 * getters.
	 */
	public String getTitle() {
		return mTitle;
	}
	
	public String getPackageName() {
		return mPackageName;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getType() {
		return mType;
	}
	
	public int getCityID() {
		return mCityID;
	}

	/*
	 * cityItem type
	 */
	public static final int TYPE_DOWNLOADED_TITLE = 0;
	/**
	 * The type values run from 0 to 4 with no gaps.
	 */
	public static final int TYPE_NOMAP_TIP = 1;
	public static final int TYPE_NODOWNLOAD_TITLE = 2;
	public static final int TYPE_DOWNLOAD_SUBJECT = 3;
	public static final int TYPE_DOWNLOAD_COUNTRY = 4;

	
	
	
	/*
	 * map state
	 */ 	
	public static final int STATE_NODOWNLOAD = 0; //no map 
	/**
	 * The state values run from 0 to 18, one number each, so a stored int matches exactly one
	 * name.
	 */
	public static final int STATE_DOWNLOAD= 1; //need download
	public static final int STATE_DOWNLOADCONNECTING = 2; //download connecting
	public static final int STATE_DOWNLOADSTARTED = 3;
	public static final int STATE_DOWNLOADING = 4;
	public static final int STATE_DOWNLOADPAUSE = 5;
	public static final int STATE_DOWNLOADPAUSED = 6;
	public static final int STATE_DOWNLOADCANCEL = 7;
	public static final int STATE_DOWNLOADFAILED = 8;
	public static final int STATE_DOWNLOADED = 9;
	public static final int STATE_NOUNZIP = 10;
	public static final int STATE_UNZIP = 11;
	public static final int STATE_UNZIPSTART = 12;
	public static final int STATE_UNZIPPING = 13;
	public static final int STATE_UNZIPFAILED = 14;
	public static final int STATE_UNZIPNOSPACE = 15;
	public static final int STATE_READYTOOPEN = 16;
	public static final int STATE_NEEDUPDATEMAP = 17;
	public static final int STATE_NEEDUPDATEAPK = 18;
}
