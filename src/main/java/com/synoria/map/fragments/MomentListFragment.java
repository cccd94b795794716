/*
 * Fetches the first page of moments for the users getUsersJson names and shows them in an
 * LRecyclerView, with a single status row in place of the list while loading, when empty or on
 * failure. Loading starts in onActivityCreated when the page is already visible, or in
 * setUserVisibleHint when it first becomes visible; the adapter's click callback calls getData
 * again. The server reply is parsed in the request callback and handed to mHandler, which replaces
 * the adapter's data list and refreshes the wrapper adapter. Subclasses choose the owner id given
 * to the adapter and may reorder the fetched list through arrange.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.BoobuzMomentAdapter;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MomentBean;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A list of moments (photos and texts users posted) fetched from the server for a set of users.
 * Status rows of the moment adapter: 4 loading, 2 no (more) data, 3 failed (a tap reloads).
 */
public abstract class MomentListFragment extends Fragment {
	private static final int PAGE = 20;
	/**
	 * Message codes for mHandler; NO_DATA and FAILED match the status view types 2 and 3, while
	 * SHOW carries the fetched list.
	 */
	private static final int SHOW = 1;
	private static final int NO_DATA = 2;
	private static final int FAILED = 3;

	protected Activity mActivity;
	private BoobuzMomentAdapter momentAdapter;
	private LRecyclerViewAdapter lRecyclerViewAdapter;
	/**
	 * Set when a fetch starts and never cleared here, so setUserVisibleHint triggers at most one
	 * load; later reloads come through getData directly.
	 */
	private boolean isLoaded;

	/** The users whose moments are listed, as the server expects them; null for everyone's. */
	protected abstract String getUsersJson();

	/** The user whose moments these are, 0 for several users. */
	protected long getOwnerId() {
		return 0;
	}

	/** Puts the fetched moments in the order shown. */
	protected List<MomentBean> arrange(List<MomentBean> list) {
		return list;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.boobuz_moment_layout, container, false);
		LRecyclerView recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerview);
		LinearLayoutManager manager = new LinearLayoutManager(mActivity);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		momentAdapter = new BoobuzMomentAdapter(mActivity, getOwnerId());
		lRecyclerViewAdapter = new LRecyclerViewAdapter(momentAdapter);
		momentAdapter.setRecyclerAdapter(lRecyclerViewAdapter, new ClickCallBack() {
			@Override
			public void onCallBack(int pos) {
				getData();
			}
		});
		recyclerView.setAdapter(lRecyclerViewAdapter);
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadMoreEnabled(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getUserVisibleHint())
			getData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// momentAdapter is null before onCreateView; a visibility change that early is left for
		// onActivityCreated to load.
		if (isVisibleToUser && !isLoaded && momentAdapter != null)
			getData();
	}

	/**
	 * Replaces every row with one bean that carries only the status view type.
	 */
	private void showStatus(int viewType) {
		MomentBean bean = new MomentBean();
		bean.setViewType(viewType);
		momentAdapter.getDataList().clear();
		momentAdapter.getDataList().add(bean);
		lRecyclerViewAdapter.notifyDataSetChanged();
	}

	/** Fetches the first page; every outcome replaces the list. */
	public void getData() {
		if (momentAdapter == null)
			return;
		isLoaded = true;
		showStatus(4);
		String usersJson = getUsersJson();
		// An empty user array means nobody to list, so no request is sent; null goes out as an
		// empty string.
		if ("[]".equals(usersJson)) {
			mHandler.sendEmptyMessage(NO_DATA);
			return;
		}
		HttpServicesImp.getInstance().getNewMomentsByUserlist(usersJson == null ? "" : usersJson, 0L, 1, PAGE,
				new HttpServicesImp.HttpRequestCallBack2() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (!isSuccess) {
							mHandler.sendEmptyMessage(FAILED);
							return;
						}
						try {
							JSONArray array = new JSONObject(CTopWnd.RevertJSONPhotoSequence(result))
									.optJSONArray("momentObjs");
							if (array == null || array.length() == 0) {
								mHandler.sendEmptyMessage(NO_DATA);
								return;
							}
							List<MomentBean> list = new Gson().fromJson(array.toString(),
									new TypeToken<List<MomentBean>>() {
									}.getType());
							// arrange runs on the callback's thread, before the list is posted to
							// mHandler.
							mHandler.sendMessage(mHandler.obtainMessage(SHOW, arrange(list)));
						} catch (Exception e) {
							// A reply that fails to parse is shown as the no-data row, not the
							// failed row.
							mHandler.sendEmptyMessage(NO_DATA);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(FAILED);
					}
				});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (momentAdapter == null || getView() == null)
				return;
			if (msg.what == SHOW) {
				List<MomentBean> list = (List<MomentBean>) msg.obj;
				momentAdapter.getDataList().clear();
				momentAdapter.getDataList().addAll(list);
				// A no-data row closes the list, since only the first page is fetched and
				// load-more is off.
				MomentBean end = new MomentBean();
				end.setViewType(2);
				momentAdapter.getDataList().add(end);
				lRecyclerViewAdapter.notifyDataSetChanged();
			} else {
				showStatus(msg.what == FAILED ? 3 : 2);
			}
		}
	};
}
