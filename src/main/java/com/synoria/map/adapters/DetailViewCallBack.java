package com.synoria.map.adapters;

import com.synoria.map.bean.InfoBarItem;

/**
 * Clicks inside a POI detail card, with the id of the clicked view and the card's item.
 */
public interface DetailViewCallBack {
	void onClick(int viewId, InfoBarItem item);
}
