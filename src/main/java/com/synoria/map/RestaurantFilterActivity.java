/*
 * Edits a FilterConditionBean in place and returns it with RESULT_OK when OK is tapped; back
 * finishes without setting a result. The centre is chosen in SearchActivity and arrives through a
 * DataChangeListener registered with MapCenterLogic for this activity's lifetime. For each new
 * centre, the native map is moved there on zorroHandler and its admin levels are read back, then
 * applied on the UI thread. Cuisines go to CuisineListActivity and return through
 * onActivityResult. SynoriaApplication.currState is set while a centre is being picked and reset
 * when one arrives or the screen is destroyed.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SelectAdminDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter of the eat screen ("filterBean"): the centre searched around (picked in the search
 * screen), the area, and the cuisines. The chosen cuisines are kept as the filter's star/cuisine
 * codes; none means all. The filter goes back as "filterBean".
 */
public class RestaurantFilterActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CUISINE = 201;
	private FilterConditionBean filterBean;
	/**
	 * The current search centre; each new centre is compared with it to flag a change.
	 */
	private MPoint mPoint;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;
	/**
	 * Holds only ids when rebuilt from the saved codes; replaced by the beans the cuisine list
	 * returns.
	 */
	private List<CuisineFilterBean> cuisines = new ArrayList<CuisineFilterBean>();
	private TextView centerTv;
	private TextView adminTv;
	private TextView cuisineTv;
	private SelectAdminDialog adminDialog;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant_filter);
		SetTitleText(com.common.utils.R.string.sFilter);
		filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filterBean");
		if (filterBean == null)
			filterBean = new FilterConditionBean();
		mPoint = filterBean.getmPoint();
		adminInfos = filterBean.getAdminInfos();
		selectAdmin = filterBean.getSelectAdmin();
		if (filterBean.getSelectStar() != null) {
			// the cuisines chosen before, checked again in the cuisine list
			for (Integer code : filterBean.getSelectStar()) {
				CuisineFilterBean bean = new CuisineFilterBean();
				bean.setId(code);
				cuisines.add(bean);
			}
		}
		centerTv = (TextView) findViewById(R.id.map_filter_center);
		adminTv = (TextView) findViewById(R.id.map_filter_admin);
		cuisineTv = (TextView) findViewById(R.id.map_filter_cuisine);
		TextView searchBtn = (TextView) findViewById(R.id.map_filter_search);
		searchBtn.setText(com.common.utils.R.string.sOK);
		findViewById(R.id.btnBack).setOnClickListener(this);
		centerTv.setOnClickListener(this);
		adminTv.setOnClickListener(this);
		cuisineTv.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		showCenter(filterBean.getCenterName());
		showAdmin();
		showCuisines();
		// Registered once here and removed in onDestroy, so centres picked while this screen
		// exists update it.
		MapCenterLogic.getInstance().addListener(centerListener);
	}

	private void showCenter(String name) {
		// A null name is shown as an empty string inside the search-around text.
		centerTv.setText(String.format(getString(com.common.utils.R.string.sSearchAroundxxx), name == null ? "" : name));
	}

	private void showAdmin() {
		// The area row is hidden while there are no admin levels to choose from.
		adminTv.setVisibility(adminInfos == null || adminInfos.length == 0 ? View.GONE : View.VISIBLE);
		adminTv.setText(selectAdmin == null || selectAdmin.m_sAdminName == null ? "" : selectAdmin.m_sAdminName);
	}

	private void showCuisines() {
		List<Integer> codes = filterBean.getSelectStar();
		String label = getString(com.common.utils.R.string.sCuisines);
		// Null or empty codes mean all cuisines, so no count is added; three codes show the label
		// followed by (3).
		if (codes != null && !codes.isEmpty())
			label += " (" + codes.size() + ")";
		cuisineTv.setText(label);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data and leaves the filter unchanged.
		if (requestCode != REQUEST_CUISINE || data == null)
			return;
		List<CuisineFilterBean> picked = (List<CuisineFilterBean>) data.getSerializableExtra("selectedCuisines");
		cuisines = picked == null ? new ArrayList<CuisineFilterBean>() : picked;
		List<Integer> codes = new ArrayList<Integer>();
		// When all cuisines are picked, or the flag is missing, an empty code list meaning all is
		// stored; the picked beans are still kept for the next visit.
		if (!data.getBooleanExtra("isSelectedAllCuisine", true)) {
			for (CuisineFilterBean bean : cuisines)
				codes.add(bean.getId());
		}
		filterBean.setSelectStar(codes);
		showCuisines();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		} else if (id == R.id.map_filter_center) {
			// The centre picked there comes back through MapCenterLogic.
			SynoriaApplication.currState = 6;
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("isShowMapSelectedBtn", true);
			startActivity(intent);
		} else if (id == R.id.map_filter_admin) {
			adminDialog = new SelectAdminDialog(this, adminInfos);
			adminDialog.setSelectAdmin(selectAdmin);
			adminDialog.showDialog(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					// position indexes adminInfos directly, which holds only while the dialog
					// lists that same array in order.
					selectAdmin = adminInfos[position];
					filterBean.setSelectAdmin(selectAdmin);
					showAdmin();
					adminDialog.dismiss();
				}
			});
		} else if (id == R.id.map_filter_cuisine) {
			Intent intent = new Intent(this, CuisineListActivity.class);
			intent.putExtra("selectedCuisines", (Serializable) cuisines);
			startActivityForResult(intent, REQUEST_CUISINE);
		} else if (id == R.id.map_filter_search) {
			// Fields are written back right before returning, although most were already set as
			// they changed.
			filterBean.setmPoint(mPoint);
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(selectAdmin);
			Intent data = new Intent();
			data.putExtra("filterBean", filterBean);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private final DataChangeListener centerListener = new DataChangeListener() {
		@Override
		public void onChange(Object obj) {
			SynoriaApplication.currState = 0;
			final CenterMapBean bean = (CenterMapBean) obj;
			// Flags a change when there was no centre before or the new point is not equal to the
			// old one.
			filterBean.setCenterChange(mPoint == null || !mPoint.equals(bean.mPoint));
			mPoint = bean.mPoint;
			filterBean.setmPoint(mPoint);
			filterBean.setCenterName(bean.centerMapName);
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					// SetPosition runs before GetAdminLevels in the same zorroHandler post, so the
					// levels read follow the new centre.
					CTopWnd.SetPosition((float) bean.mPoint.x, (float) bean.mPoint.y);
					final AdminInfo[] levels = CTopWnd.GetAdminLevels();
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// Unchanged levels keep the user's chosen area. New levels select the
							// first one, or none if empty, and mark the area as changed.
							if (!Arrays.equals(levels, adminInfos)) {
								adminInfos = levels;
								selectAdmin = levels == null || levels.length == 0 ? null : levels[0];
								filterBean.setSelectAdmin(selectAdmin);
								filterBean.setAdminChange(true);
							}
							showAdmin();
						}
					});
				}
			});
			// Posted rather than set directly, so the text updates on the UI thread whichever
			// thread calls onChange.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showCenter(bean.centerMapName);
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		MapCenterLogic.getInstance().removeListener(centerListener);
		// Reset in case the screen closes while a centre pick is still pending.
		SynoriaApplication.currState = 0;
		super.onDestroy();
	}
}
