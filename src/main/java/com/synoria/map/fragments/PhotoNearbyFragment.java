/*
 * Orders the public moments by squared distance from the map's current position, nearest first;
 * getUsersJson returns null for this page.
 */
package com.synoria.map.fragments;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.map.bean.MomentBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The public moments nearest to the map position first.
 */
public class PhotoNearbyFragment extends MomentListFragment {
	@Override
	protected String getUsersJson() {
		return null;
	}

	@Override
	protected List<MomentBean> arrange(List<MomentBean> list) {
		final MPoint center = CTopWnd.GetPosition();
		Collections.sort(list, new Comparator<MomentBean>() {
			@Override
			public int compare(MomentBean l, MomentBean r) {
				return Double.compare(dist(l, center), dist(r, center));
			}
		});
		return list;
	}

	/**
	 * Squared distance orders the moments just as true distance would, without a square root;
	 * offsets 3 and 4 give 25.
	 */
	private static double dist(MomentBean bean, MPoint center) {
		double dx = bean.getPosX() - center.x;
		double dy = bean.getPosY() - center.y;
		return dx * dx + dy * dy;
	}
}
