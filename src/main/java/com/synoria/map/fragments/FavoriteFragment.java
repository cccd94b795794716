/*
 * Reloads the saved favourites each time the page resumes: a task posted to zorroHandler reads
 * them all from the database, drops those keep rejects, and sets each POI id to 0 for an online
 * POI or to the id CTopWnd finds for its stored static name and coordinates. The list is then sent
 * to mHandler, which sets a new FavoriteAdapter and shows the no-favourites text when the list is
 * empty. On a configuration change, the rename dialogs FavoriteAdapter holds statically are given
 * the activity again.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved favourite places, each resolved to its POI of the map data. Reloaded whenever the
 * page is shown again.
 */
public class FavoriteFragment extends ListPageFragment {

	/** Whether a favourite is listed on this page. */
	protected boolean keep(FavoriteBean bean) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (FavoriteAdapter.renameDelDialog != null)
			FavoriteAdapter.renameDelDialog.init(mActivity);
		if (FavoriteAdapter.renameDialog != null)
			FavoriteAdapter.renameDialog.init(mActivity);
	}

	private void loadData() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				List<FavoriteBean> all = OperDb.getInstance().findAllFavorite();
				List<FavoriteBean> list = new ArrayList<FavoriteBean>();
				// A null result from the database is shown as an empty list.
				if (all != null) {
					for (FavoriteBean fb : all) {
						if (!keep(fb))
							continue;
						if (fb.isbOnlinePOI()) {
							fb.setM_poiId(0);
						} else {
							StaticPOIInfo info = new StaticPOIInfo();
							info.m_nStaticLat = fb.getM_nStaticLat();
							info.m_nStaticLng = fb.getM_nStaticLng();
							info.m_sStaticName = fb.getM_sStaticName();
							fb.setM_poiId(CTopWnd.GetPoiIDByStaticInfo(info));
						}
						list.add(fb);
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(1, list));
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The result can arrive after the view is destroyed; it is then dropped.
			if (getView() == null)
				return;
			List<FavoriteBean> list = (List<FavoriteBean>) msg.obj;
			listView.setAdapter(new FavoriteAdapter(mActivity, list));
			showEmpty(list.isEmpty() ? com.common.utils.R.string.sPromptNoFav : 0);
		}
	};
}
