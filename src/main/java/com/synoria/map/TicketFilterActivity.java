/*
 * A filter screen for a map search that edits a FilterConditionBean received in the intent and
 * returns it through setResult. The screen covers discount, price range, people count, check-in
 * date, map center and admin area. onCreate must call getIntentData, then initView, then initData:
 * initView reads isTrip, and initData writes into the views that initView looks up. Native CTopWnd
 * lookups run as runnables on SynoriaApplication.zorroHandler, and their results come back as
 * messages to mHandler, which updates the views. Center changes arrive through the
 * DataChangeListener registered with MapCenterLogic. The search button stores a DBFilterBean
 * through FilterOperDb before returning the bean.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.CenterMapBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.RangeBar.RangeBar;
import com.synoria.views.SelectAdminDialog;
import com.synoria.views.SelectDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TicketFilterActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView adminTv, centerTv, peopleTv, checkInTv;
	/**
	 * Check-in time in epoch milliseconds; 0 means no date was chosen, and initData then leaves
	 * the label showing its placeholder string.
	 */
	private long checkInValue;
	private SelectDialog dateDialog, peopleDialog;
	private SelectAdminDialog adminDialog;
	private TextView priceMinTv, priceMaxTv;
	private TextView topTitle, maxDiscountTv, minDiscountTv;

	private int cityId;
	private View adminLayout;
	/**
	 * The discount seek bar has a maximum of 50, so once the user moves it minPercent stays in
	 * 0..50.
	 */
	private int minPercent = 0;
	private int maxPercent = 100;
	private int pMaxPrice = 0;
	private int pMinPrice = 0;
	private FilterConditionBean filterBean;
	private AdminInfo[] adminInfos;
	private AdminInfo selectAdminInfo;
	/**
	 * A stored count of 0 is treated as unset and replaced by 2 in getIntentData.
	 */
	private int peopleCount;
	public static final int INTENT_COUPON = 1;
	public static final int INTENT_TICKET = 2;
	/**
	 * Picks the date label in initView and the DBFilterBean type on search: 3 when true, 4
	 * otherwise.
	 */
	private boolean isTrip = false;
	private boolean bChangeAdmin = false;

	private SeekBar zheSeek;
	private RangeBar priceSeek;
	/**
	 * Current map center; it may be null until the intent bean or the change listener supplies
	 * one.
	 */
	private MPoint mPoint;
	private DataChangeListener mDataChangeListener = new DataChangeListener() {

		@Override
		public void onChange(Object data) {
			// The center click sets currState to 6 before opening SearchActivity; a delivered
			// center puts it back to 0.
			SynoriaApplication.currState = 0;
			CenterMapBean centerBean = (CenterMapBean) data;
			// An equal point only flags the center as unchanged and skips the native SetPosition
			// call.
			if (mPoint != null && mPoint.equals(centerBean.mPoint)) {
				filterBean.setCenterChange(false);
			} else {
				filterBean.setCenterChange(true);
				mPoint = centerBean.mPoint;
				filterBean.setmPoint(mPoint);
				CTopWnd.SetPosition(mPoint.x, mPoint.y);
			}

			// The native lookups run on zorroHandler's thread, and the results go back through
			// mHandler so that views are only touched on the main thread. The results are stored
			// and compared in SET_ADMIN, where bChangeAdmin is written, read and cleared.
			final MPoint point = mPoint;
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					int newCityId = CTopWnd.GetCityIdByPosition(point.x, point.y);
					AdminInfo[] newAdminInfo = CTopWnd.GetAdminLevels();
					mHandler.sendMessage(mHandler.obtainMessage(SET_ADMIN,
							newCityId, 0, newAdminInfo));
				}
			});
			// The center name is shown at once, while the city and admin data arrive later through
			// SET_ADMIN.
			centerTv.setText(centerBean.centerMapName);
		}
	};
	/**
	 * Thumb indices as last reported by the range bar listener; the search button copies them into
	 * the bean.
	 */
	private int leftIndex = 0;
	private int rightIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ticket_filter);
		getIntentData();
		initView();
		initData();
	}

	private final int SET_NEARBY_TITLE = 1;
	private final int SET_ADMIN = 2;
	/**
	 * Built during field initialisation on the thread that creates the activity, so its messages
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:// 更新nearbytitle信息
				centerTv.setText((String) msg.obj);
				break;
			case SET_ADMIN:
				cityId = msg.arg1;
				AdminInfo[] newAdminInfo = (AdminInfo[]) msg.obj;
				// Arrays.equals compares element by element and treats two null arrays as equal,
				// so going from null to an empty array still counts as a change.
				bChangeAdmin = !Arrays.equals(newAdminInfo, adminInfos);
				adminInfos = newAdminInfo;
				// selectAdminInfo is reset to the first level on every message, but filterBean and
				// the label are only updated when the levels changed.
				if (adminInfos == null || adminInfos.length == 0) {
					selectAdminInfo = null;
				} else {
					selectAdminInfo = adminInfos[0];
				}
				if (bChangeAdmin) {
					if (adminInfos == null || adminInfos.length == 0) {
						adminLayout.setVisibility(View.GONE);
					} else {
						adminLayout.setVisibility(View.VISIBLE);
						selectAdminInfo = adminInfos[0];
						filterBean.setSelectAdmin(selectAdminInfo);
						if (selectAdminInfo != null
								&& selectAdminInfo.m_sAdminName != null) {
							adminTv.setText(selectAdminInfo.m_sAdminName);
						}
					}
				}
				// Cleared so the flag only carries meaning inside this single message.
				bChangeAdmin = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The parameter shadows the field, so the runnable uses the point passed in.
	 */
	private void getCenterName(final MPoint mPoint) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// 获得地点的城市等信息
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				// Both setters run before GetSearchCenterName on the same worker thread, so the
				// name matches this point.
				CTopWnd.SetCurAdmin(mPoint.x, mPoint.y);
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,
						CTopWnd.GetSearchCenterName()));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops MapCenterLogic from calling onChange after the views are gone.
		MapCenterLogic.getInstance().removeListener(mDataChangeListener);
		SynoriaApplication.currState = 0;
	}

	private void getIntentData() {
		Intent intent = getIntent();
		filterBean = (FilterConditionBean) intent
				.getSerializableExtra("filterBean");
		// A missing extra falls back to a fresh bean, whose getters supply the defaults used
		// below.
		if (filterBean == null) {
			filterBean = new FilterConditionBean();
		}
		isTrip = intent.getBooleanExtra("isTrip", false);
		pMinPrice = filterBean.getMinPrice();
		pMaxPrice = filterBean.getMaxPrice();
		maxPercent = filterBean.getMaxDiscount();
		minPercent = filterBean.getMinDiscount();
		peopleCount = filterBean.getPeopleCount();
		if (peopleCount == 0) {
			peopleCount = 2;
		}
		cityId = filterBean.getCityId();
		mPoint = filterBean.getmPoint();
		checkInValue = filterBean.getCheckIn();
		selectAdminInfo = filterBean.getSelectAdmin();
		adminInfos = filterBean.getAdminInfos();
	}

	private void initData() {
		// Registered only after initView, because onChange writes to centerTv.
		MapCenterLogic.getInstance().addListener(mDataChangeListener);
		minDiscountTv.setText(minPercent + "%");
		zheSeek.setProgress(minPercent);
		priceMinTv.setText("" + pMinPrice);
		// This text replaces the one set two lines above; for example, a discount of 10 shows
		// ">-10%" and 0 shows ">0%".
		if (filterBean.getMinDiscount() != 0) {
			minDiscountTv.setText(">-" + filterBean.getMinDiscount() + "%");
		} else {
			minDiscountTv.setText(">" + filterBean.getMinDiscount() + "%");
		}
		// filterBean is replaced by the returned bean, so both prices are read again from it.
		filterBean = Utils.getFilterBean(filterBean, priceMaxTv);
		pMaxPrice = filterBean.getMaxPrice();
		pMinPrice = filterBean.getMinPrice();
		priceSeek = Utils.initRangeBar(priceSeek);
		priceSeek.setThumbIndices(filterBean.getThumbLeftIndex(), filterBean
				.getThumbRightIndex());
		// onClick parses the count back out of this text up to the first space, so the text must
		// keep the "number space" form.
		peopleTv.setText(peopleCount + " "
				+ getString(com.common.utils.R.string.sPeople));

		if (checkInValue != 0) {
			checkInTv.setText(DateUtils.getTimeStr(checkInValue, "dd-MM-yyyy"));
		}

		// A saved center name wins; otherwise the name is looked up asynchronously and arrives as
		// SET_NEARBY_TITLE.
		if (filterBean.getCenterName() != null) {
			centerTv.setText(filterBean.getCenterName());
		} else {
			if (mPoint != null) {
				getCenterName(mPoint);
			}
		}
		// With no admin levels, the admin row stays hidden until a SET_ADMIN message brings some.
		if (adminInfos == null || adminInfos.length == 0) {
			adminLayout.setVisibility(View.GONE);
		} else {
			if (selectAdminInfo != null && selectAdminInfo.m_sAdminName != null) {
				adminTv.setText(selectAdminInfo.m_sAdminName);
			}
		}
	}

	private void initView() {
		adminTv = (TextView) findViewById(R.id.textview_admin);
		adminLayout = findViewById(R.id.layout_admin);
		adminLayout.setOnClickListener(this);

		centerTv = (TextView) findViewById(R.id.textview_center);
		findViewById(R.id.layout_center).setOnClickListener(this);

		peopleTv = (TextView) findViewById(R.id.txt_show_people_count);
		checkInTv = (TextView) findViewById(R.id.show_date);
		// isTrip is set in getIntentData, which therefore has to run before this method.
		if (isTrip) {
			checkInTv.setText(com.common.utils.R.string.sTravelDate);
		} else {
			checkInTv.setText(com.common.utils.R.string.sAttractionCheckIn);
		}
		topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sFilter);
		maxDiscountTv = (TextView) findViewById(R.id.zhe_max_show);
		maxDiscountTv.setText("-50%");
		minDiscountTv = (TextView) findViewById(R.id.zhe_min_show);
		priceMinTv = (TextView) findViewById(R.id.price_min_show);
		priceMaxTv = (TextView) findViewById(R.id.price_max_show);
		findViewById(com.common.utils.R.id.viewId).setOnClickListener(this);
		zheSeek = (SeekBar) findViewById(R.id.zhe_kou_seek);
		// Progress 0..50 maps directly to minPercent.
		zheSeek.setMax(50);
		priceSeek = (RangeBar) findViewById(R.id.price_seek);
		priceSeek.setTickHeight(0);

		zheSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any movement pins maxPercent to 50; if the bar is never touched, the bean's
				// stored value is kept.
				maxPercent = 50;
				minPercent = progress;
				if (minPercent != 0) {
					minDiscountTv.setText(">-" + minPercent + "%");
				} else {
					minDiscountTv.setText(">" + minPercent + "%");
				}

			}
		});
		Utils.initRangeBar(priceSeek);
		priceSeek.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

			@Override
			public void onIndexChangeListener(RangeBar rangeBar,
					int leftThumbIndex, int rightThumbIndex) {
				leftIndex = leftThumbIndex;
				rightIndex = rightThumbIndex;
				// Utils.showRangebar updates both labels; prices change only when it returns
				// exactly two values, min first.
				List<Integer> price = Utils.showRangebar(priceMaxTv,
						priceMinTv, leftThumbIndex, rightThumbIndex);
				if (price != null && price.size() == 2) {
					pMinPrice = price.get(0);
					pMaxPrice = price.get(1);
				}
			}
		});

		Calendar.getInstance();
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		findViewById(R.id.calendar_layout).setOnClickListener(this);
		findViewById(R.id.people_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
		case com.common.utils.R.id.viewId:
			finish();
			break;
		case R.id.layout_center: {
			SynoriaApplication.currState = 6;
			Intent mIn = new Intent(this, SearchActivity.class);
			mIn.putExtra("isShowMapSelectedBtn", true);
			startActivity(mIn);
			break;
		}

		case R.id.layout_admin:
			// The click position indexes the same adminInfos array that the dialog was built from.
			adminDialog = new SelectAdminDialog(this, adminInfos);
			adminDialog.setSelectAdmin(selectAdminInfo);
			adminDialog.showDialog(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectAdminInfo = adminInfos[position];
					filterBean.setSelectAdmin(selectAdminInfo);
					adminTv.setText(selectAdminInfo.m_sAdminName);
					adminDialog.dismiss();
				}
			});
			break;
		case R.id.calendar_layout: {
			Intent calendarIntent = new Intent(this, TripCalendarActivity.class);
			calendarIntent.putExtra("date", new Date(checkInValue));
			// Request code 100 is the only one handled in onActivityResult.
			startActivityForResult(calendarIntent, 100);
		}
			break;
		case R.id.people_layout:
			peopleDialog = new SelectDialog(this, SelectDialog.STYLE_PEOPLE, 12);
			// The count is read from the label, for example "3 People" gives 3.
			peopleDialog.setCurrentItem(
					Integer.parseInt(peopleTv
							.getText()
							.toString()
							.substring(
									0,
									peopleTv.getText().toString()
											.indexOf(" "))), 0);
			peopleDialog.showDialog(new SelectDialog.SelectDialogCallback() {

				@Override
				public void onClickCallback(int id) {
					if (id == R.id.btn_ok) {
						peopleTv.setText(peopleDialog.getPeopelInfo());
						peopleCount = peopleDialog.getPeopleCount();
						filterBean.setPeopleCount(peopleCount);
						peopleDialog.dismiss();
					} else if (id == R.id.btn_cancel) {
						peopleDialog.dismiss();
					}

				}
			});
			break;
		case R.id.searchBtn:
			// The search is saved with the date, city and adult count before the result is
			// returned.
			DBFilterBean dbFilterBean = new DBFilterBean();
			dbFilterBean.setCheckIn(checkInValue);
			dbFilterBean.setCityId(cityId);
			dbFilterBean.setAdultCount(peopleCount);
			if (isTrip) {
				dbFilterBean.setType(3);
			} else {
				dbFilterBean.setType(4);
			}
			FilterOperDb.getInstance().insert(dbFilterBean);
			Intent intent = new Intent();
			filterBean.setMaxDiscount(maxPercent);
			filterBean.setMinDiscount(minPercent);
			filterBean.setMaxPrice(pMaxPrice);
			filterBean.setMinPrice(pMinPrice);
			filterBean.setmPoint(mPoint);
			filterBean.setCheckIn(checkInValue);
			// The center name is taken from the label, so it is whatever was last displayed,
			// including an async lookup result.
			filterBean.setCenterName(centerTv.getText().toString());
			filterBean.setCityId(cityId);
			filterBean.setAdminInfos(adminInfos);
			filterBean.setSelectAdmin(selectAdminInfo);
			filterBean.setThumbRightIndex(rightIndex);
			filterBean.setThumbLeftIndex(leftIndex);
			intent.putExtra("filterBean", filterBean);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dialogs that are showing get setWindow with this activity after a configuration change.
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.setWindow(this);
		}
		if (peopleDialog != null && peopleDialog.isShowing()) {
			peopleDialog.setWindow(this);
		}
		if (adminDialog != null && adminDialog.isShowing()) {
			adminDialog.setWindow(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the calendar is used, and its data must carry a "date" extra.
		if (resultCode == RESULT_OK && requestCode == 100) {
			Date date = (Date) data.getSerializableExtra("date");
			checkInValue = date.getTime();
			// The same "dd-MM-yyyy" pattern that initData uses for a stored date.
			checkInTv.setText(new SimpleDateFormat("dd-MM-yyyy")
					.format(checkInValue));
			// Sets the text color to the view's default hint color.
			int color = checkInTv.getHintTextColors().getDefaultColor();
			checkInTv.setTextColor(color);
		}
	}
}
