/*
 * Serializable bundle of jump parameters: an action and source package, point-of-interest ids,
 * type and name, a trip or travel book id, a city, a navigation target, coordinates, a
 * list-loading type, an id, share JSON and a user list. Each field has a plain getter and setter
 * with no checks, so unset numbers read as zero and unset references as null.
 */
package com.common.beans;

import java.io.Serializable;
import java.util.List;

public class AppJumpInfoBean implements Serializable{
	private String action ;//跳转的action
	private String fromPackageName;//打開的包名
	/**
	 * Kept and returned by reference, not copied, so edits a caller makes to the array after set
	 * or get show up in this bean.
	 */
	private int[] poiIds;
	private int poiType;
	private int tripOrTravelBookId;
	private int cityId;
	/**
	 * Navigation target as doubles, held apart from the long lat and lng fields; nothing here
	 * converts between the two.
	 */
	private double navX;
	private double navY;
	private String navName;
	private int loadMoreType;
	private float fx;
	private float fy;
	private long lat;
	private long lng;
	private String m_sStaticName;//poi點名字
	private long currentId;
	private String shareJson;
	/**
	 * Serializing the bean succeeds only if this list, when not null, and each of its elements are
	 * serializable.
	 */
	private List<AppJumpUserInfoBean> userInfoBeanList;

	public int getTripOrTravelBookId() {
		return tripOrTravelBookId;
	}



	public void setTripOrTravelBookId(int tripOrTravelBookId) {
		this.tripOrTravelBookId = tripOrTravelBookId;
	}



	public int getPoiType() {
		return poiType;
	}



	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}



	public int[] getPoiIds() {
		return poiIds;
	}



	public void setPoiIds(int[] poiIds) {
		this.poiIds = poiIds;
	}



	public int getCityId() {
		return cityId;
	}



	public void setCityId(int cityId) {
		this.cityId = cityId;
	}



	public double getNavX() {
		return navX;
	}



	public void setNavX(double navX) {
		this.navX = navX;
	}



	public double getNavY() {
		return navY;
	}



	public void setNavY(double navY) {
		this.navY = navY;
	}



	public String getNavName() {
		return navName;
	}



	public void setNavName(String navName) {
		this.navName = navName;
	}



	public int getLoadMoreType() {
		return loadMoreType;
	}



	public void setLoadMoreType(int loadMoreType) {
		this.loadMoreType = loadMoreType;
	}



	public float getFx() {
		return fx;
	}



	public void setFx(float fx) {
		this.fx = fx;
	}



	public float getFy() {
		return fy;
	}



	public void setFy(float fy) {
		this.fy = fy;
	}



	public long getLat() {
		return lat;
	}



	public void setLat(long lat) {
		this.lat = lat;
	}



	public long getLng() {
		return lng;
	}



	public void setLng(long lng) {
		this.lng = lng;
	}



	public String getM_sStaticName() {
		return m_sStaticName;
	}



	public void setM_sStaticName(String m_sStaticName) {
		this.m_sStaticName = m_sStaticName;
	}



	public long getCurrentId() {
		return currentId;
	}



	public void setCurrentId(long currentId) {
		this.currentId = currentId;
	}



	public String getAction() {
		return action;
	}



	public void setAction(String action) {
		this.action = action;
	}



	public String getFromPackageName() {
		return fromPackageName;
	}



	public void setFromPackageName(String fromPackageName) {
		this.fromPackageName = fromPackageName;
	}



	public String getShareJson() {
		return shareJson;
	}



	public void setShareJson(String shareJson) {
		this.shareJson = shareJson;
	}



	public List<AppJumpUserInfoBean> getUserInfoBeanList() {
		return userInfoBeanList;
	}



	/**
	 * Stores the caller's list itself, so later additions to it are seen through the getter.
	 */
	public void setUserInfoBeanList(List<AppJumpUserInfoBean> userInfoBeanList) {
		this.userInfoBeanList = userInfoBeanList;
	}
	
	
}
