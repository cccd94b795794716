package com.synoria.map.adapters;

import com.synoria.jnibean.RecommendPOIBean;

import java.util.List;

/**
 * Hands over the nearby POI groups once they are loaded.
 */
public interface LoadDataCallBack {
	void loadDataSuccess(List<RecommendPOIBean[]> beanList);
}
