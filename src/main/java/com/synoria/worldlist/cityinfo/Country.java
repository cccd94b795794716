/*
 * Holds one country's name, string and int IDs, icon, TTS flag, int map size and a flag for
 * whether its city list is shown, together with its CityItemInfo list. The list adapter reads that
 * list for its row count and rows and writes sizes into its items.
 */
package com.synoria.worldlist.cityinfo;

import java.util.List;

public class Country {

	private String countryName;
	private String countryStrId;
	private String countryIcon;
	private int countryId;

	/**
	 * setShowListView and setIsShowListView both write this flag.
	 */
	private boolean isShowListView;
	/**
	 * Null until set; the adapter reads its size with no null check, so it must be set before the
	 * adapter's first getCount call.
	 */
	private List<CityItemInfo> cityItemInfoList;
	private boolean isTTS;

	private int mapSize;

	public void setShowListView(boolean showListView) {
		isShowListView = showListView;
	}

	public String getCountryStrId() {
		return countryStrId;
	}

	public void setCountryStrId(String countryStrId) {
		this.countryStrId = countryStrId;
	}

	public int getMapSize() {
		return mapSize;
	}

	public void setMapSize(int mapSize) {
		this.mapSize = mapSize;
	}

	public boolean isTTS() {
		return isTTS;
	}

	public void setTTS(boolean TTS) {
		isTTS = TTS;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public boolean isShowListView() {
		return isShowListView;
	}

	public void setIsShowListView(boolean showListView) {
		isShowListView = showListView;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryIcon() {
		return countryIcon;
	}

	public void setCountryIcon(String countryIcon) {
		this.countryIcon = countryIcon;
	}

	public List<CityItemInfo> getCityItemInfoList() {
		return cityItemInfoList;
	}

	public void setCityItemInfoList(List<CityItemInfo> cityItemInfoList) {
		// Keeps the given list object itself, so later changes to that list are seen by anything
		// reading the country.
		this.cityItemInfoList = cityItemInfoList;
	}
}
