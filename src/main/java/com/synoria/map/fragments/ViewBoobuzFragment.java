package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.views.BoobuzProfileView;
import com.synoria.views.DiscoveryView;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

/**
 * The logged-in user's own Boobuz page as others see it: profile and moments, with the places and
 * people others shared lately (the discovery list) under the profile.
 */
public class ViewBoobuzFragment extends Fragment {
	private Activity mActivity;
	private LinearLayout container;
	private BoobuzProfileView profileView;
	private boolean isShown;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new LinearLayout(mActivity);
		container.setOrientation(LinearLayout.VERTICAL);
		return container;
	}

	/** The page came into view: it is filled the first time. */
	public void showView() {
		if (!isShown)
			flushData();
	}

	/** Fills the page again, e.g. after the profile was uploaded. */
	public void flushData() {
		if (container == null)
			return;
		container.removeAllViews();
		final long userId = SettingUtil.getInstance().getUserId();
		if (userId <= 0)
			return;
		isShown = true;
		InfoBarItem item = new InfoBarItem();
		item.m_lBoobuzUserId = userId;
		item.isBoobuz = true;
		item.isMineBoobuz = true;
		item.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		item.bAlwaysShowPosition = true;
		profileView = new BoobuzProfileView(mActivity, item);
		container.addView(profileView);
		container.addView(new DiscoveryView(mActivity, userId));
		container.addView(new BoobuzMomentView(mActivity, userId), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (!isSuccess || profileView == null)
					return;
				try {
					BoobuzInfoBean bean = new Gson().fromJson(result, BoobuzInfoBean.class);
					profileView.fillMile(null, bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** The user logged out: the page is emptied. */
	public void logout() {
		isShown = false;
		profileView = null;
		if (container != null)
			container.removeAllViews();
	}
}
