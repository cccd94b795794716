package com.synoria.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON of the things the app sends or receives as text: products of a place, and places or
 * Boobuz users shared in chat messages.
 */
public class ToJsonUtils {

	/** Products of a reply: a JSON array, or the "products" array of an object. */
	public static List<ProductInfoBean> parseProductInfo(String json) {
		List<ProductInfoBean> list = new ArrayList<ProductInfoBean>();
		if (json == null) return list;
		try {
			String arr = json.trim();
			if (!arr.startsWith("[")) {
				JSONArray a = new JSONObject(arr).optJSONArray("products");
				arr = a == null ? "[]" : a.toString();
			}
			List<ProductInfoBean> parsed = new Gson().fromJson(arr, new TypeToken<List<ProductInfoBean>>() {
			}.getType());
			if (parsed != null) list.addAll(parsed);
		} catch (Exception e) {
			Debuglog.i("ToJsonUtils", "bad products: " + e);
		}
		return list;
	}

	/** The size, price, count and discount rows of a product. */
	public static JSONArray getProductDetailsJson(List<ProductDetail> details) {
		JSONArray array = new JSONArray();
		if (details == null) return array;
		try {
			return new JSONArray(new Gson().toJson(details));
		} catch (JSONException e) {
			return array;
		}
	}

	/** A place (or a Boobuz user on the map) shared in a chat message. */
	public static String getShareMsgJson(InfoBarItem item) {
		JSONObject o = new JSONObject();
		try {
			o.put("poiId", item.m_nPoiId);
			o.put("poiType", item.m_OrigPoitype);
			o.put("name", item.m_strResultText == null ? "" : item.m_strResultText);
			o.put("x", item.m_fx);
			o.put("y", item.m_fy);
			o.put("packageId", item.m_nPackageId);
			o.put("picId", item.m_nSmallPicId);
			o.put("isBoobuz", item.isBoobuz);
			o.put("boobuzUserId", item.m_lBoobuzUserId);
			o.put("nickName", item.nickName == null ? "" : item.nickName);
			o.put("avatar", item.userAvatar == null ? "" : item.userAvatar);
		} catch (JSONException e) {
			Debuglog.i("ToJsonUtils", "share json: " + e);
		}
		return o.toString();
	}

	/** A contact's Boobuz card shared in a chat message. */
	public static String getShareBoobuzJson(ContactBean bean) {
		JSONObject o = new JSONObject();
		try {
			o.put("isBoobuz", true);
			o.put("boobuzUserId", bean.getUserId());
			o.put("nickName", bean.getNickName() == null ? "" : bean.getNickName());
			o.put("avatar", bean.getAvatarUrl() == null ? "" : bean.getAvatarUrl());
		} catch (JSONException e) {
			Debuglog.i("ToJsonUtils", "share json: " + e);
		}
		return o.toString();
	}
}
