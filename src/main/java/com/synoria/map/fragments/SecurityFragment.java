/*
 * Builds a fixed, locally defined list of place-search groups and shows it in a ListView through a
 * SecurityAdapter inside a SearchActivity. onCreateView binds the view and hands the shared mList
 * to the adapter. onActivityCreated, which runs after onCreateView, clears mList and lets initData
 * append seven groups. onConfigurationChanged re-initialises the rename dialogs held statically by
 * FavoriteAdapter against the current activity.
 */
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

public class SecurityFragment extends Fragment {

	private ListView mListView;
	/**
	 * Starts empty and is passed to the adapter in onCreateView before initData fills it in
	 * onActivityCreated, so the groups are added to a list the adapter has already been given.
	 */
	private List<SearchPlaceNearbyBean> mList = new LinkedList<SearchPlaceNearbyBean>();;
	private SecurityAdapter adapter;
	private SearchActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		// The cast throws ClassCastException unless the host is a SearchActivity; mActivity is
		// reused by initData for strings and by onConfigurationChanged for the dialogs.
		mActivity = (SearchActivity)getActivity();
		
		View view = inflater.inflate(R.layout.fragment_search_placenearby,container, false);
		
		mListView = (ListView) view.findViewById(R.id.listView);
		// The touch listener comes from the host activity, so list touches are handled by
		// SearchActivity's own listener.
		mListView.setOnTouchListener(mActivity.getTounchListener());
		
		adapter = new SecurityAdapter(mActivity);
		
		adapter.setData(mList);
		mListView.setAdapter(adapter);
		
		return view;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clearing first means that if onActivityCreated runs again on the same instance, the
		// seven groups are rebuilt, not appended a second time.
		mList.clear();
		initData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Each dialog is static on FavoriteAdapter and may not exist; only non-null ones are
		// rebound to mActivity after the configuration change.
		if (FavoriteAdapter.renameDelDialog != null) {
			FavoriteAdapter.renameDelDialog.init(mActivity);
		}
		if (FavoriteAdapter.renameDialog != null) {
			FavoriteAdapter.renameDialog.init(mActivity);
		}
	}


	/**
	 * Appends seven groups in this fixed order: police, security, health, transport, airport,
	 * convenient, pleasure. The police group carries three localized type names and no arrays.
	 * Each of the other six carries a three-element array of sub-type name keys and a
	 * three-element array of numeric types. All seven get place type 3001.
	 */
	private void initData() {
		
		SearchPlaceNearbyBean policeGroup = new SearchPlaceNearbyBean();

		// Strings are resolved through the activity from the com.common.utils resources, so group
		// names follow the current locale.
		policeGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sPolice));

		List<String> policeTypeNames = new LinkedList<String>();
		policeTypeNames.add(mActivity.getString(com.common.utils.R.string.sChat));
		policeTypeNames.add(mActivity.getString(com.common.utils.R.string.sInternetCall));
		policeTypeNames.add(mActivity.getString(com.common.utils.R.string.sTelephone));
		policeGroup.setTypeNames(policeTypeNames);
		policeGroup.setPlaceNearbyType(3001);
		mList.add(policeGroup);

		SearchPlaceNearbyBean securityGroup = new SearchPlaceNearbyBean();
		int[] securityTypes = new int[3];
		String[] securitySubTypeNames = { "s177", "s137", "s132" };
		securityGroup.setSubTypeName(securitySubTypeNames);
		securityGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sSecurity));

		securityTypes[0] = 177;
		securityTypes[1] = 137;
		securityTypes[2] = 132;
		securityGroup.setPlaceNearbyType(3001);
		securityGroup.setTypeArrays(securityTypes);

		mList.add(securityGroup);

		SearchPlaceNearbyBean healthGroup = new SearchPlaceNearbyBean();
		int[] healthTypes = new int[3];
		String[] healthSubTypeNames = { "s110", "s250", "s111" };
		healthGroup.setSubTypeName(healthSubTypeNames);
		healthGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sHealth));

		healthTypes[0] = 110;
		healthTypes[1] = 250;
		healthTypes[2] = 111;
		healthGroup.setTypeArrays(healthTypes);
		healthGroup.setPlaceNearbyType(3001);
		mList.add(healthGroup);

		SearchPlaceNearbyBean transportGroup = new SearchPlaceNearbyBean();
		int[] transportTypes = new int[3];
		String[] transportSubTypeNames = new String[3];
		transportGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sTransport));

		transportTypes[0] = 22;
		transportTypes[1] = 23;
		transportTypes[2] = 20;

		transportGroup.setSubTypeName(transportSubTypeNames);
		transportSubTypeNames[0] = "s922";
		transportSubTypeNames[1] = "s923";
		transportSubTypeNames[2] = "s920";
		transportGroup.setTypeArrays(transportTypes);
		transportGroup.setPlaceNearbyType(3001);
		mList.add(transportGroup);

		SearchPlaceNearbyBean airportGroup = new SearchPlaceNearbyBean();
		String[] airportSubTypeNames = {"s25","s212","s306"};
		airportGroup.setSubTypeName(airportSubTypeNames);
		int[] airportTypes = new int[3];

		airportGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sAirport));

		airportTypes[0] = 25;
		airportTypes[1] = 212;
		airportTypes[2] = 306;
		airportGroup.setTypeArrays(airportTypes);
		airportGroup.setPlaceNearbyType(3001);
		mList.add(airportGroup);

		SearchPlaceNearbyBean convenientGroup = new SearchPlaceNearbyBean();

		String[] convenientSubTypeNames ={"s381","s216","s181"};
		convenientGroup.setSubTypeName(convenientSubTypeNames);
		int[] convenientTypes = new int[3];

		convenientGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sConvenient));

		convenientTypes[0] = 102;
		convenientTypes[1] = 216;
		convenientTypes[2] = 181;
		convenientGroup.setTypeArrays(convenientTypes);
		convenientGroup.setPlaceNearbyType(3001);
		mList.add(convenientGroup);

		SearchPlaceNearbyBean pleasureGroup = new SearchPlaceNearbyBean();

		String[] pleasureSubTypeNames = {"s219","s972","s51"};
		pleasureGroup.setSubTypeName(pleasureSubTypeNames);

		int[] pleasureTypes = new int[3];

		pleasureGroup.setPlaceNearbyName(mActivity.getString(com.common.utils.R.string.sPleasure));

		pleasureTypes[0] = 219;
		pleasureTypes[1] = 72;
		pleasureTypes[2] = 51;
		pleasureGroup.setPlaceNearbyType(3001);
		pleasureGroup.setTypeArrays(pleasureTypes);
		mList.add(pleasureGroup);
	}
}
