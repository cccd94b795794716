/*
 * Shows a multi-choice list of cuisine categories built from a fixed id range and sorted by the
 * app language, with a header row for select-all and a letter sidebar that jumps to the first
 * cuisine starting with a letter. onCreate reads the previous selection from the intent, builds
 * the views and adapter, then fills and sorts the data and sets up the letter index. The static
 * isAllSelected flag is shared by the select-all header, the adapter's click callback and the send
 * button. Send returns either the full list or the adapter's chosen list with result code 201.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.CuisineMultiChoiceAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CuisineListActivity extends BaseActivity implements View.OnClickListener {
	private LetterListView mLetterListView;
	private CuisineMultiChoiceAdapter multiAdapter;
	private ListView cuisineListView;
	private List<CuisineFilterBean> mList = new ArrayList<CuisineFilterBean>();
	private List<CuisineFilterBean> selectedList = new ArrayList<CuisineFilterBean>();
	/**
	 * Maps a header letter to the index in mList of the first cuisine starting with it. It is
	 * filled only after sorting, so it indexes the sorted order.
	 */
	private HashMap<Character, Integer> letterMap = new HashMap<Character, Integer>();
	private CheckBox allCheckbox;
	private View selectAllView;
	private TextView send_btn;
	private TextView topTitle;

	/**
	 * Static, so one value is shared by every instance of this activity. True means the selection
	 * is treated as all cuisines.
	 */
	public static boolean isAllSelected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cuisine_list);
		// Order matters: the adapter in initView is built with selectedList, and initData uses the
		// adapter and allCheckbox that initView creates.
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		selectedList = (List<CuisineFilterBean>) getIntent().getSerializableExtra("selectedCuisines");
	}
	private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(Character s) {
			Tools.hideKeyBoard(CuisineListActivity.this);
			// Position 0 is the select-all header row, so the up arrow scrolls to the very top.
			if (s == '\u2191') {// upArrow
				cuisineListView.setSelection(0);
			} else {
				if (letterMap.containsKey(s)) {
					// +1 skips the "select all" header row
					cuisineListView.setSelection((letterMap.get(s) + 1));
				}
			}
		}
	};

	private void initView() {
		View topAllView = this.getLayoutInflater().inflate(R.layout.all_view, null);
		topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sCuisines);
		allCheckbox = (CheckBox) topAllView.findViewById(R.id.all_check_box);
		selectAllView = topAllView.findViewById(R.id.rl_select_all);
		cuisineListView = (ListView) findViewById(R.id.cuisine_listview);
		// The header is added before setAdapter, which older ListView versions require. It shifts
		// every data row down by one position.
		cuisineListView.addHeaderView(topAllView);
		multiAdapter = new CuisineMultiChoiceAdapter(this, mList, selectedList,
				clickCallback);
		cuisineListView.setAdapter(multiAdapter);
		selectAllView.setOnClickListener(this);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		send_btn = (TextView) findViewById(com.common.utils.R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);

		mLetterListView = (LetterListView) findViewById(R.id.view_contacts_fitting_lettersview);
		mLetterListView.setHeight(mLetterListView.getHeight(),
				getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
				false);
		mLetterListView.setOnTouchingLetterChangedListener(letterChangedListener);
	}

	private void initData() {
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		int id = 0;
		// Builds ids 10001 to 10104 and skips 10017, 10090 and 10094, giving 101 beans. For
		// example, i = 0 gives id 10001 and idStr "s10001". Each name comes from the string
		// resource for that id with "Cuisine " removed.
		for (int i = 0; i < 104; i++) {
			id = i + 1 + 10000;
			if (id == 10017 || id == 10090 || id == 10094) {
				continue;
			}
			CuisineFilterBean bean = new CuisineFilterBean();
			bean.setName(getString(Tools.getPoiTypeTextId(getResources(), id,
					getPackageName())).replace("Cuisine ", ""));
			bean.setId(id);
			bean.setIdStr("s" + id);
			mList.add(bean);
		}
		// Codes 4 and 10 sort with a Chinese or French Collator, and 8 uses plain
		// String.compareTo. Any other code keeps ascending id order.
		switch (nLan) {
		case 4:
			// sort chinese
			Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
			Collections.sort(mList, new Comparator<CuisineFilterBean>() {
				@Override
				public int compare(CuisineFilterBean arg0, CuisineFilterBean arg1) {
					return cmp.compare(arg0.getName(), arg1.getName());
				}
			});
			break;
		case 8:
			Collections.sort(mList, new Comparator<CuisineFilterBean>() {
				@Override
				public int compare(CuisineFilterBean arg0, CuisineFilterBean arg1) {
					// If either bean or name is null, the result stays 1, so that pair compares as
					// greater.
					int ret = 1;

					if (arg0 != null && arg1 != null && arg0.getName() != null
							&& arg1.getName() != null) {
						String name1 = arg0.getName();
						String name2 = arg1.getName();
						ret = name1.compareTo(name2);
					}
					return ret;
				}

			});
			break;
		case 10:
			// sort french
			Comparator<Object> cmpFrench = Collator.getInstance(Locale.FRANCE);
			Collections.sort(mList, new Comparator<CuisineFilterBean>() {
				@Override
				public int compare(CuisineFilterBean arg0, CuisineFilterBean arg1) {
					return cmpFrench.compare(arg0.getName(), arg1.getName());
				}
			});
			break;
		default:
			break;
		}
		for (int i = 0; i < mList.size(); i++) {
			CuisineFilterBean bean = mList.get(i);
			char first = LetterUtil.getHeaderLetter(bean.getName());
			// Only the first index per letter is kept. If rows 0 and 1 both start with 'A', 'A'
			// maps to 0, and the listener selects list row 1.
			if (!letterMap.containsKey(first)) {
				letterMap.put(first, i);
			}
		}
		// An empty selection counts as all. For example, 0 or 101 selected checks the box, while 5
		// of 101 clears it.
		if (selectedList.size() != mList.size() && selectedList.size() != 0) {
			isAllSelected = false;
			allCheckbox.setChecked(false);
		} else {
			isAllSelected = true;
			allCheckbox.setChecked(true);
		}
		multiAdapter.setDatas(mList, selectedList);

	}

	private ClickCallBack clickCallback = new ClickCallBack() {

		@Override
		public void onCallBack(int count) {
			// If all was selected, any item click clears the select-all state. Otherwise the state
			// returns to all once the adapter's chosen count drops to 0.
			if (isAllSelected) {
				allCheckbox.setChecked(false);
				isAllSelected = false;
			} else {
				if (multiAdapter.getChoseCount() == 0) {
					isAllSelected = true;
					allCheckbox.setChecked(true);
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			this.finish();
			break;
		case R.id.rl_select_all:
			// The checkbox and the adapter selection change together: checked clears every choice,
			// unchecked chooses every item.
			if (allCheckbox.isChecked()) {
				allCheckbox.toggle();
				multiAdapter.removeAll();
				isAllSelected = false;

			} else {
				allCheckbox.toggle();
				multiAdapter.addAll();
				isAllSelected = true;
			}
			break;
		case com.common.utils.R.id.send_btn:
			Intent intent = new Intent();
			// All selected, none chosen, or every item chosen sends the whole mList with the flag
			// true. Otherwise only the adapter's chosen list is sent with the flag false.
			if (isAllSelected || multiAdapter.getChoseCount() == mList.size()
					|| multiAdapter.getChoseCount() == 0) {
				intent.putExtra("selectedCuisines", (Serializable) mList);
				intent.putExtra("isSelectedAllCuisine", true);
			} else {
				intent.putExtra("selectedCuisines",
						(Serializable) multiAdapter.getChosedList());
				intent.putExtra("isSelectedAllCuisine", false);
			}

			setResult(201, intent);
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Changes only the checkbox. isAllSelected is left as it is.
	 */
	public void setCheckbox(boolean check) {
		allCheckbox.setChecked(check);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the sidebar height from the current orientation after a configuration change.
		if (mLetterListView != null) {
			mLetterListView.setHeight(mLetterListView.getHeight(),
					getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT,
					false);
		}

	}

}
