/*
 * Stores and restores the current user's cart in the local database through DbUtilDao. The nested
 * objects on each CartBean are not stored directly: saveAll turns them into JSON strings held on
 * string fields of the bean before saving. getCartList reads the rows back and parses those
 * strings into nested objects again. Rows are tied to the user id from SettingUtil, so both
 * methods work only on the rows of whichever user is current at the time of the call.
 */
package com.synoria.db;

import android.text.TextUtils;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartOperDb {
    /**
     * Created on the first getInstance call and shared afterwards. The class keeps no other state.
     */
    private static CartOperDb instance = null;

    public static CartOperDb getInstance() {
        if (instance == null)
            instance = new CartOperDb();
        return instance;
    }

    public void saveAll(List<CartBean> cartBeanList) {
        long userId = SettingUtil.getInstance().getUserId();
        try {
            // The user's old rows are removed before the list is checked, so passing null or an
            // empty list empties that user's cart. A failed delete is only printed, and saving
            // still goes ahead.
            DbUtilDao.getDb().delete(CartBean.class, WhereBuilder.b("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (cartBeanList == null || cartBeanList.size() == 0)
            return;

        Gson gson = new Gson();
        // The beans in the caller's list are changed in place: each one gets its JSON string
        // fields and the current user id. A null nested object leaves its string field as it was.
        for (int i = 0; i < cartBeanList.size(); i++) {
            CartBean cartBean = cartBeanList.get(i);
            POIDetailBookInfoBean bookInfoBean = cartBean.getPoiDetailBookInfoBean();
            if (bookInfoBean != null)
                cartBean.setBookInfoStr(gson.toJson(bookInfoBean));
            Map<Long, ViatorCartBean> viatorCartBeanMap = cartBean.getViatorCartBeanMap();
            if (viatorCartBeanMap != null)
                cartBean.setViatorCartBeanMapStr(gson.toJson(viatorCartBeanMap));
            BedTypeBean bedTypeBean = cartBean.getBedTypeBean();
            if (bedTypeBean != null)
                cartBean.setBedTypeStr(gson.toJson(bedTypeBean));
            List<BedTypeBean> bedTypeBeanList = cartBean.getBedTypeBeanList();
            if (bedTypeBeanList != null)
                cartBean.setBedTypeListStr(gson.toJson(bedTypeBeanList));
            List<Surcharge> surchargeList = cartBean.getSurchargeList();
            if (surchargeList != null)
                cartBean.setSurchargeListStr(gson.toJson(surchargeList));
            List<ViatorBookingQuestions> questionsList = cartBean.getBookingQuestionses();
            if (questionsList != null)
                cartBean.setBookingQuestionseStr(gson.toJson(questionsList));
            Map<String, String> langService = cartBean.getLangService();
            if (langService != null)
                cartBean.setLangServiceStr(gson.toJson(langService));
            cartBean.setUserId(userId);
        }
        try {
            // Errors are only printed, and the method returns normally either way.
            DbUtilDao.getDb().saveAll(cartBeanList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<CartBean> getCartList() {
        List<CartBean> mList = null;
        try {
            // A database error is printed and treated the same as an empty result.
            mList = DbUtilDao.getDb().findAll(Selector.from(CartBean.class).where("userId", "=", SettingUtil.getInstance().getUserId()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Never returns null: no rows and a failed query both give a new empty list.
        if (mList == null || mList.size() == 0) {
            mList = new ArrayList<>();
            return mList;
        }
        Gson gson = new Gson();
        for (int i = 0; i < mList.size(); i++) {
            CartBean cartBean = mList.get(i);
            String bedStr = cartBean.getBedTypeStr();
            if (!TextUtils.isEmpty(bedStr)) {
                // Each string is parsed only when it is non-empty. An empty or null string leaves
                // the nested field as the row loaded it.
                BedTypeBean bedTypeBean = gson.fromJson(bedStr, new TypeToken<BedTypeBean>() {
                }.getType());
                cartBean.setBedTypeBean(bedTypeBean);
            }
            String mapStr = cartBean.getViatorCartBeanMapStr();
            if (!TextUtils.isEmpty(mapStr)) {
                // The TypeToken keeps the generic type, so Gson builds ViatorCartBean values and
                // Long keys. Gson writes map keys as JSON strings, so a key 12 saved as "12" comes
                // back as the Long 12.
                Map<Long, ViatorCartBean> viatorCartBeanMap = gson.fromJson(mapStr, new TypeToken<Map<Long, ViatorCartBean>>() {
                }.getType());
                cartBean.setViatorCartBeanMap(viatorCartBeanMap);
            }
            String bookInfoStr = cartBean.getBookInfoStr();
            if (!TextUtils.isEmpty(bookInfoStr)) {
                POIDetailBookInfoBean bookInfoBean = gson.fromJson(bookInfoStr, new TypeToken<POIDetailBookInfoBean>() {
                }.getType());
                cartBean.setPoiDetailBookInfoBean(bookInfoBean);
            }
            String bedListStr = cartBean.getBedTypeListStr();
            if (!TextUtils.isEmpty(bedListStr)) {
                List<BedTypeBean> bedTypeBeanList = gson.fromJson(bedListStr, new TypeToken<List<BedTypeBean>>() {
                }.getType());
                cartBean.setBedTypeBeanList(bedTypeBeanList);
            }
            String langSerivceStr = cartBean.getLangServiceStr();
            if (!TextUtils.isEmpty(langSerivceStr)) {
                Map<String, String> langService = gson.fromJson(langSerivceStr, new TypeToken<Map<String, String>>() {
                }.getType());
                cartBean.setLangService(langService);
            }
            String surchargeStr = cartBean.getSurchargeListStr();
            if (!TextUtils.isEmpty(surchargeStr)) {
                List<Surcharge> surchargeList = gson.fromJson(surchargeStr, new TypeToken<List<Surcharge>>() {
                }.getType());
                cartBean.setSurchargeList(surchargeList);
            }
            // Booking questions follow the same rule, reading the stored string through the getter
            // twice.
            if (!TextUtils.isEmpty(cartBean.getBookingQuestionseStr())) {
                List<ViatorBookingQuestions> questionsList = gson.fromJson(cartBean.getBookingQuestionseStr(), new TypeToken<List<ViatorBookingQuestions>>() {
                }.getType());
                cartBean.setBookingQuestionses(questionsList);
            }
        }
        return mList;
    }
}
