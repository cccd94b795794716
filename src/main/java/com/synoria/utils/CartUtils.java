package com.synoria.utils;

import com.synoria.db.CartOperDb;
import com.synoria.map.bean.CartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's shopping cart (hotel rooms, type 1, and tour tickets, type 2): kept here
 * for the screens and stored with CartOperDb; cartCount and cartPrice (in the current currency)
 * are the badge values the screens show.
 */
public class CartUtils {

	public static List<CartBean> cartBeanList = new ArrayList<CartBean>();
	public static int cartCount = 0;
	public static float cartPrice = 0f;

	/** Reloads the cart of the logged-in user. */
	public static List<CartBean> getCartList() {
		cartBeanList = new ArrayList<CartBean>(CartOperDb.getInstance().getCartList());
		recount();
		return cartBeanList;
	}

	public static void addCartBean(CartBean bean) {
		CartBean same = find(bean);
		if (same != null) {
			same.setCount(same.getCount() + Math.max(1, bean.getCount()));
		} else {
			cartBeanList.add(bean);
		}
		recount();
		CartOperDb.getInstance().saveAll(cartBeanList);
	}

	/** Sets how many of a cart line are bought; 0 takes the line out of the cart. */
	public static void changeCount(CartBean bean, int count) {
		CartBean same = find(bean);
		if (same == null) return;
		if (count <= 0) {
			cartBeanList.remove(same);
		} else {
			same.setCount(count);
		}
		recount();
		CartOperDb.getInstance().saveAll(cartBeanList);
	}

	public static void clearCart() {
		cartBeanList.clear();
		cartCount = 0;
		cartPrice = 0f;
		CartOperDb.getInstance().saveAll(cartBeanList);
	}

	/** How many of this product are in the cart. */
	public static int getProductCount(CartBean bean) {
		CartBean same = find(bean);
		return same == null ? 0 : same.getCount();
	}

	/** Total of the cart charged now, in the current currency. */
	public static float getCheckOutTotalPrice() {
		float total = 0f;
		for (CartBean b : cartBeanList) {
			total += Tools.getPriceByUnit(itemTotal(b), b.getUnit());
		}
		return total;
	}

	private static float itemTotal(CartBean b) {
		if (b.getType() == 1) {
			// a room paid at the hotel is not charged with the cart
			return b.isbPayNow() ? b.getHotelTotalPrice() : 0f;
		}
		return b.getViatorDisplayPrice();
	}

	private static void recount() {
		int count = 0;
		for (CartBean b : cartBeanList) count += b.getCount();
		cartCount = count;
		cartPrice = getCheckOutTotalPrice();
	}

	/** The cart line for the same thing as bean (CartBean.equals), or null. */
	private static CartBean find(CartBean bean) {
		if (bean == null) return null;
		int i = cartBeanList.indexOf(bean);
		return i < 0 ? null : cartBeanList.get(i);
	}
}
