package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SecurityAdapter;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.trip.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists fixed groups of nearby-place categories. The groups are built once in initData and shown
 * through SecurityAdapter.
 */
public class SecurityFragment extends Fragment {

	private ListView mListView;
	/**
	 * The adapter receives this list in onCreateView while it is still empty. The entries are only
	 * added afterwards, in onActivityCreated.
	 */
	private List<SearchPlaceNearbyBean> mList = new LinkedList<SearchPlaceNearbyBean>();;
	private SecurityAdapter adapter;
	private SearchActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// The host must be a SearchActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (SearchActivity)getActivity();
		
		View view = inflater.inflate(R.layout.fragment_search_placenearby,container, false);
		
		mListView = (ListView) view.findViewById(R.id.listView);
		mListView.setOnTouchListener(mActivity.getTounchListener());
		
		adapter = new SecurityAdapter(mActivity);
		
		adapter.setData(mList);
		mListView.setAdapter(adapter);
		
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mList.clear();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// These dialogs are static fields on FavoriteAdapter, so they can exist without this
		// fragment. Each non-null one is re-initialised with the current activity after a
		// configuration change.
		if (FavoriteAdapter.renameDelDialog != null) {
			FavoriteAdapter.renameDelDialog.init(mActivity);
		}
		if (FavoriteAdapter.renameDialog != null) {
			FavoriteAdapter.renameDialog.init(mActivity);
		}
	}


	/**
	 * Appends, without clearing first, one entry per group in display order: police, security,
	 * health, transport, airport, convenient, pleasure. Every group is tagged with place nearby
	 * type 3001.
	 */
	private void initData() {
		
		SearchPlaceNearbyBean spnb6 = new SearchPlaceNearbyBean();

		spnb6.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sPolice));

		List<String> data5 = new LinkedList<String>();
		data5.add(mActivity.getString(com.common.utils.R.string.sChat));
		data5.add(mActivity.getString(com.common.utils.R.string.sInternetCall));
		data5.add(mActivity.getString(com.common.utils.R.string.sTelephone));
		// Only the first group carries text labels through setTypeNames instead of a type array.
		spnb6.setTypeNames(data5);
		spnb6.setPlaceNearbyType(3001);
		mList.add(spnb6);

		SearchPlaceNearbyBean spnb5 = new SearchPlaceNearbyBean();
		// From here on, each group pairs a three-element type array with a three-element subtype
		// name array, matched index by index.
		int[] data4 = new int[3];
		String[] data5_1 = { "s177", "s137", "s132" };
		spnb5.setSubTypeName(data5_1);
		spnb5.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sSecurity));

		data4[0] = 177;
		data4[1] = 137;
		data4[2] = 132;
		spnb5.setPlaceNearbyType(3001);
		spnb5.setTypeArrays(data4);

		mList.add(spnb5);

		SearchPlaceNearbyBean spnb7 = new SearchPlaceNearbyBean();
		int[] data6 = new int[3];
		String[] data6_1 = { "s110", "s250", "s111" };
		spnb7.setSubTypeName(data6_1);
		spnb7.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sHealth));

		data6[0] = 110;
		data6[1] = 250;
		data6[2] = 111;
		spnb7.setTypeArrays(data6);
		spnb7.setPlaceNearbyType(3001);
		mList.add(spnb7);

		SearchPlaceNearbyBean spnb1 = new SearchPlaceNearbyBean();
		int[] data1 = new int[3];
		String[] data1_1 = new String[3];
		spnb1.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sTransport));

		data1[0] = 22;
		data1[1] = 23;
		data1[2] = 20;

		spnb1.setSubTypeName(data1_1);
		data1_1[0] = "s922";
		data1_1[1] = "s923";
		data1_1[2] = "s920";
		spnb1.setTypeArrays(data1);
		spnb1.setPlaceNearbyType(3001);
		mList.add(spnb1);

		SearchPlaceNearbyBean spnb2 = new SearchPlaceNearbyBean();
		String[] data2_1 = {"s25","s212","s306"};
		spnb2.setSubTypeName(data2_1);
		int[] data2 = new int[3];

		spnb2.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sAirport));

		data2[0] = 25;
		data2[1] = 212;
		data2[2] = 306;
		spnb2.setTypeArrays(data2);
		spnb2.setPlaceNearbyType(3001);
		mList.add(spnb2);

		SearchPlaceNearbyBean spnb3 = new SearchPlaceNearbyBean();

		String[] data3_1 ={"s381","s216","s181"};
		spnb3.setSubTypeName(data3_1);
		int[] data3 = new int[3];

		spnb3.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sConvenient));

		data3[0] = 102;
		data3[1] = 216;
		data3[2] = 181;
		spnb3.setTypeArrays(data3);
		spnb3.setPlaceNearbyType(3001);
		mList.add(spnb3);

		SearchPlaceNearbyBean spnb4 = new SearchPlaceNearbyBean();

		String[] data4_1 = {"s219","s972","s51"};
		spnb4.setSubTypeName(data4_1);

		int[] data5_2 = new int[3];

		spnb4.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sPleasure));

		data5_2[0] = 219;
		data5_2[1] = 72;
		data5_2[2] = 51;
		spnb4.setPlaceNearbyType(3001);
		spnb4.setTypeArrays(data5_2);
		mList.add(spnb4);
	}
}
