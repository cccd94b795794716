package com.synoria.map.logics;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.bean.TripDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a place picked in the search screen (a TripDetailBean) to the trip being edited, and
 * looks up the stops of a trip in the engine.
 */
public class TripLogic extends DataChangeLogic {

	private static TripLogic instance;

	public static synchronized TripLogic getInstance() {
		if (instance == null) {
			instance = new TripLogic();
		}
		return instance;
	}

	public void addTravel(TripDetailBean bean) {
		notifyChange(bean);
	}

	/** The stops the engine knows of the given place ids, in their order; none for no ids. */
	public static List<TripPoiInfoBean> getStops(int[] poiIds) {
		List<TripPoiInfoBean> stops = new ArrayList<TripPoiInfoBean>();
		if (poiIds != null) {
			for (int id : poiIds) {
				TripPoiInfoBean stop = CTopWnd.GetTourPoiDescById(id);
				if (stop != null)
					stops.add(stop);
			}
		}
		return stops;
	}

	/** Gives the stop the static name and position that the engine keeps for its place, if it knows the place. */
	public static void setStaticInfo(TripDetailBean stop) {
		StaticPOIInfo poiInfo = CTopWnd.GetStaticInfoByPoiID(stop.getM_PoiId());
		if (null != poiInfo) {
			stop.setM_nStaticLng(poiInfo.m_nStaticLng);
			stop.setM_nStaticLat(poiInfo.m_nStaticLat);
			stop.setM_sStaticName(poiInfo.m_sStaticName);
		}
	}
}
