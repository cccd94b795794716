package com.synoria.map.logics;

import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters lists of recommended places by the conditions of a filter screen.
 */
public class FilterLogic {

	/** Places whose discount (100 - percent paid) lies in the filter's discount range. */
	public static List<RecommendPOIBean> filterCoupon(List<RecommendPOIBean> list, FilterConditionBean filter) {
		List<RecommendPOIBean> result = new ArrayList<RecommendPOIBean>();
		if (list == null) return result;
		if (filter == null) {
			result.addAll(list);
			return result;
		}
		int min = filter.getMinDiscount();
		int max = filter.getMaxDiscount() <= 0 ? 100 : filter.getMaxDiscount();
		for (RecommendPOIBean bean : list) {
			int coupon = bean.m_nCoupon <= 0 || bean.m_nCoupon > 100 ? 100 : bean.m_nCoupon;
			int discount = 100 - coupon;
			if (discount >= min && discount <= max) result.add(bean);
		}
		return result;
	}

	/**
	 * Hotels in the filter's price range (the top of the range has no upper limit), with one of
	 * the chosen star counts, and with rooms left unless full hotels are to be shown.
	 */
	public static List<RecommendPOIBean> filterHotel(List<RecommendPOIBean> list, FilterConditionBean filter) {
		List<RecommendPOIBean> result = new ArrayList<RecommendPOIBean>();
		if (list == null) return result;
		if (filter == null) {
			result.addAll(list);
			return result;
		}
		int min = filter.getMinPrice();
		int max = filter.getMaxPrice();
		boolean noUpper = max <= 0 || filter.getThumbRightIndex() >= Utils.PRICE_TICKS - 1;
		List<Integer> stars = filter.getSelectStar();
		for (RecommendPOIBean bean : list) {
			float price = Tools.getPriceByUnit(bean.m_bHasExpediaPrice ? bean.m_fExpediaPrice : bean.m_nPrice, bean.m_nUnit);
			if (price > 0 && (price < min || (!noUpper && price > max))) continue;
			if (stars != null && !stars.isEmpty() && !stars.contains(bean.m_nStarCuisine)) continue;
			if (bean.bNoVacancy && !filter.isShowNoVancy()) continue;
			result.add(bean);
		}
		return result;
	}
}
