/*
 * Lists the subway stations of the city passed in the intent, with a search box, a letter index, a
 * history list in the list header and five shortcut tiles (home, company and three favourites).
 * Loading and search work is posted to SynoriaApplication.zorroHandler; the results are stored in
 * fields and applied to the adapters through mHandler messages. Picking a station normally adds it
 * to RouteLogic, records it in history and closes the screen. After the user accepts a shortcut
 * tile's prompt, the next pick is saved as that tile's common station instead. Typing drives
 * loadDataByKey, and clearing the text restores allList.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.SubwayCityItemBean;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.SubwayAdapter;
import com.synoria.map.bean.CommonSubwayBean;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.RouteLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;
import com.synoria.views.LetterListView;
import com.synoria.views.SortListView.LetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SubwayListActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private LetterListView mLetterListView;
	private ListView mListView, historyListView;
	private SubwayAdapter mAdapter,mHistoryAdapter;
	private View backBtn, noResult;
	private List<SubwayBean> sublist;
	/**
	 * Maps a leading letter to an index in allList, built by LetterUtil on INIT_DATA; it stays
	 * null until the first load completes.
	 */
	private HashMap<Character, Integer> letterMap;
	/**
	 * The full station list, kept so that clearing the search can put it back after sublist has
	 * been replaced by search results.
	 */
	private List<SubwayBean> allList;
	private List<SubwayBean> historyList;
	/**
	 * Y position of the last ACTION_DOWN on the station list, used to measure how far a drag has
	 * moved.
	 */
	private float downY;
	private EditText searchEt;
	private ImageView localImg;
	private View delImg;
	/**
	 * Filled from CTopWnd in onResume and read by the LOCAL_IMAGE message to decide whether
	 * localImg is shown.
	 */
	private boolean isShowLocalButton;
	private SubwayCityItemBean subwayCityBean;
	private AlertDialog commSubwayDialog;
	/**
	 * While true, a pick from either list is saved as a common station of currCommonType instead
	 * of starting a route. The prompt's yes button sets it and SET_COMMON_FINISHED clears it.
	 */
	private boolean isAddCommon;
	private View topPagesView;
	private View searchBtn;
	/**
	 * Type code of the tile being filled: 2 for home, 1 for company and 3 to 5 for the favourites,
	 * as mapped in onClick.
	 */
	private int currCommonType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subway);
		// The intent must be read before initData, which needs subwayCityBean. initView must also
		// run first, because initData calls mAdapter.
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		// May be null. In that case initData loads nothing and the tile handlers do nothing.
		subwayCityBean = (SubwayCityItemBean) getIntent().getSerializableExtra("currSubwayCityBean");
	}

	private void initView() {
		searchBtn = findViewById(com.common.utils.R.id.left_image);
		topPagesView = findViewById(R.id.top_pages_view);
		View llSubwayHome = findViewById(R.id.ll_subway_home);
		llSubwayHome.setOnClickListener(this);
		llSubwayHome.setOnLongClickListener(this);
		View llSubwayCompany = findViewById(R.id.ll_subway_company);
		llSubwayCompany.setOnClickListener(this);
		llSubwayCompany.setOnLongClickListener(this);
		View llSubwayFav1 = findViewById(R.id.ll_subway_fav1);
		llSubwayFav1.setOnClickListener(this);
		llSubwayFav1.setOnLongClickListener(this);
		View llSubwayFav2 = findViewById(R.id.ll_subway_fav2);
		llSubwayFav2.setOnClickListener(this);
		llSubwayFav2.setOnLongClickListener(this);
		View llSubwayFav3 = findViewById(R.id.ll_subway_fav3);
		llSubwayFav3.setOnClickListener(this);
		llSubwayFav3.setOnLongClickListener(this);
		mListView = (ListView) findViewById(R.id.station_listview);
		noResult = findViewById(R.id.no_result);
		searchEt = (EditText) findViewById(R.id.search_et);
		// This watcher only toggles the left search icon. The search itself is done by
		// textWatcher, added below, and both watchers run on every edit.
		searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() == 0)
                {
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action hides the keyboard. Returning false leaves the
                // default editor handling in place.
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {//点击搜索按钮
                    Tools.hideKeyBoard(searchEt, SubwayListActivity.this);
                    searchEt.clearFocus();
                }
                return false;
            }
        });
		backBtn = findViewById(com.common.utils.R.id.btnBack);
		mLetterListView = (LetterListView) findViewById(R.id.view_contacts_fitting_lettersview);
		// Sizes the letter index for the current orientation. onConfigurationChanged repeats this
		// when the orientation changes.
		mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT, false);
		mLetterListView
				.setOnTouchingLetterChangedListener(letterChangedListener);
		// The inflated header holds the history list. Adding it as a header shifts every station
		// row in mListView down by one position.
		View heardView = getLayoutInflater().inflate(
				R.layout.subway_list_heard_view, null);
		historyListView = (ListView) heardView.findViewById(R.id.subway_history_listview);
		// sublist is still null here. Rows arrive later through setData on INIT_DATA or UPDATE_UI.
		mAdapter = new SubwayAdapter(this, sublist);
		mListView.addHeaderView(heardView);
		mListView.setAdapter(mAdapter);
		searchEt.addTextChangedListener(textWatcher);
		delImg = findViewById(R.id.del_img);
		
		mListView.setOnItemClickListener(subwayListListener);

		// historyList is also null until INIT_HISTORY_DATA provides it.
		mHistoryAdapter = new SubwayAdapter(this, historyList);
		historyListView.setAdapter(mHistoryAdapter);
		historyListView.setOnItemClickListener(historyListListener );
		historyListView.setOnItemLongClickListener(historyLongListener);

		backBtn.setOnClickListener(this);
		delImg.setOnClickListener(this);
		mListView.setOnTouchListener(listTouchListener);
		localImg = (ImageView)findViewById(com.common.utils.R.id.local_img);
		localImg.setOnClickListener(this);
	}

	private void initData() {
		// Clears any lists from an earlier load, because the LOCAL message calls initData again
		// after a preference change.
		if (sublist != null) {
			sublist.clear();
		}
		if(allList != null){
			allList.clear();
		}
		mAdapter.notifyDataSetChanged();
		if(subwayCityBean != null){
			// The posted runnable fetches all stations and sends INIT_DATA. It then reads this
			// city's history and sends INIT_HISTORY_DATA only when at least one record exists, so
			// an empty history leaves the history adapter unchanged.
			SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                	SubwayStationItemBean[] stationAry = CTopWnd.GetSubwayStations();
            	    sublist = new ArrayList<>(Arrays.asList(stationAry));
            	    mHandler.sendEmptyMessage(INIT_DATA);
            	    
            	    List<SubwayHistoryBean> historyBeans = OperDb.getInstance().getAllSubwayHistorys(subwayCityBean.nCityId);
            	    if(historyBeans != null && historyBeans.size() > 0)
            	    {
            	        // This compiles only because SubwayHistoryBean is a SubwayBean. The
            	        // history adapter therefore holds history beans, which the history
            	        // listeners cast back.
            	        historyList = new ArrayList<SubwayBean>(historyBeans);
            	        mHandler.sendEmptyMessage(INIT_HISTORY_DATA);
            	    }
                }
            });
		}
	}

	/**
	 * Each non-empty edit posts one search. Its result replaces sublist as a new list and is shown
	 * through UPDATE_UI.
	 */
	private void loadDataByKey(final String key) {

	    SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                SubwayStationItemBean[] results = CTopWnd.SearchSubwayStation(key);
                sublist = new ArrayList<SubwayBean>(Arrays.asList(results));
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        });
	}

	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				float disY = moveY - downY;
				// A vertical drag of more than 2 dp, converted to pixels by Tools.dp2Px, hides the
				// keyboard. Returning false lets the list still receive the touch and scroll.
				if (Math.abs(disY) > Tools.dp2Px(SubwayListActivity.this, 2.0F)) {
					Tools.hideKeyBoard(SubwayListActivity.this);
				}
				break;
			}
			return false;
		}
	};

	
	private LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterListView.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(Character s) {
			Tools.hideKeyBoard(SubwayListActivity.this);
			// The arrow entry jumps to position 0, which is the history header.
			if (s == '↑') {
				mListView.setSelection(0);
			} else {
				if (letterMap != null && letterMap.containsKey(s)) {
					// The +1 skips the header row. For example, a letter mapped to index 5 selects
					// list position 6.
					mListView.setSelection(letterMap.get(s) + 1);
				}
			}
		}
	};

	/**
	 * Message codes for mHandler. Each posted runnable sends one of these to get its result
	 * applied to the views.
	 */
	private static final int UPDATE_UI = 0x002;
	private static final int INIT_DATA = 0x001;
	private static final int INIT_HISTORY_DATA = 0x003;
	private static final int SET_COMMON_FINISHED = 0x004;
	private static final int LOCAL_IMAGE = 0x005;
	private static final int LOCAL = 0x006;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			    case INIT_DATA:
			    	// allList and sublist now point to the same list. A later search assigns a new
			    	// list to sublist, so allList keeps the full set.
			    	allList = sublist;
			    	mAdapter.setData(allList);
			    	letterMap = LetterUtil.createLetterMap(allList);
			    	if(allList == null || allList.size() < 1)
			    	{
			    		noResult.setVisibility(View.VISIBLE);
			    	} else {
			    		if(noResult.getVisibility() == View.VISIBLE)
			    		{
			    			noResult.setVisibility(View.GONE);
			    		}
			    	}
			    	break;
			    case UPDATE_UI:
			    	// If the text was cleared before this result arrived, textWatcher has already
			    	// restored allList, and the late search result is dropped instead of
			    	// overwriting it.
			    	if(TextUtils.isEmpty(searchEt.getText()))
			    	{
			    		break;
			    	}
			    	// The history header is hidden while search results are shown and made visible
			    	// again when the text is cleared.
			    	historyListView.setVisibility(View.GONE);
			    	mAdapter.setData(sublist);
			    	if(sublist == null || sublist.size() < 1)
			    	{
			    		noResult.setVisibility(View.VISIBLE);
			    	} else {
			    		if(noResult.getVisibility() == View.VISIBLE)
			    		{
			    			noResult.setVisibility(View.GONE);
			    		}
			    	}
			    	break;
				case INIT_HISTORY_DATA:
					mHistoryAdapter.setData(historyList);
					break;
				case SET_COMMON_FINISHED:
					// Confirms the save, shows the shortcut tiles again and leaves add mode.
					// Clearing the text makes textWatcher restore the full list.
					Toast.makeText(SubwayListActivity.this, com.common.utils.R.string.sSetSuccess, Toast.LENGTH_SHORT).show();
					topPagesView.setVisibility(View.VISIBLE);
					isAddCommon = false;
					searchEt.setText("");
					break;
				// Shows localImg only when CTopWnd allowed it in onResume, with the icon matching
				// the saved show-local-name state.
				case LOCAL_IMAGE:
					if(isShowLocalButton)
					{
						localImg.setVisibility(View.VISIBLE);
						if(SettingUtil.getInstance().getShowLocalNameState())
						{
							localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
						} else {
							localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
						}
					}else {
						localImg.setVisibility(View.GONE);
					}
					break;
				// Reloads the stations after the show-local-name preference has been changed.
				case LOCAL:
					initData();
				default:
					break;
			}
		};
	};

	private AdapterView.OnItemClickListener subwayListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position includes the header row, so 1 is subtracted to get the adapter index of the
			// tapped station.
			final SubwayStationItemBean bean = (SubwayStationItemBean) mAdapter.getItem(position - 1);
			if(isAddCommon)
			{
			    SynoriaApplication.zorroHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        CommonSubwayBean commonBean = new CommonSubwayBean();
                        commonBean.setMapPackageId(subwayCityBean.nCityId);
                        commonBean.setStationId(bean.m_nId);
                        commonBean.setSubwayName(bean.strName);
                        commonBean.setType(currCommonType);
                        OperDb.getInstance().saveCommonSubway(commonBean);
                        mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
                    }
                });

			} else {
			    // The station is added to RouteLogic right away. The history write is posted, and
			    // finish is called inside that runnable after updateOrSaveSubway.
			    RouteLogic.getInstance().add(bean.m_nId);
				SynoriaApplication.zorroHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        SubwayHistoryBean historyBean = new SubwayHistoryBean();
                        historyBean.setStationId(bean.m_nId);
                        historyBean.setMapPackageId(subwayCityBean.nCityId);
                        historyBean.setRecordTime(DateUtils.getCurrTime());
                        historyBean.setSubwayName(bean.strName);
                        OperDb.getInstance().updateOrSaveSubway(historyBean);
                        finish();
                    }
                });
			}
		}
	};

	private AdapterView.OnItemClickListener historyListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// historyListView has no header, so position is used as the adapter index directly.
			final SubwayHistoryBean bean = (SubwayHistoryBean) mHistoryAdapter.getItem(position);
			if(isAddCommon)
			{
				SynoriaApplication.zorroHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        CommonSubwayBean commonBean = new CommonSubwayBean();
                        commonBean.setMapPackageId(subwayCityBean.nCityId);
                        commonBean.setStationId(bean.getStationId());
                        commonBean.setSubwayName(bean.getSubwayName());
                        commonBean.setType(currCommonType);
                        OperDb.getInstance().saveCommonSubway(commonBean);
                        mHandler.sendEmptyMessage(SET_COMMON_FINISHED);
                    }
                });
			} else {
				RouteLogic.getInstance().add(bean.getStationId());
				
				SynoriaApplication.zorroHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Reuses the tapped history bean and only refreshes its city id and record
                        // time before updateOrSaveSubway writes it.
                        bean.setMapPackageId(subwayCityBean.nCityId);
                        bean.setRecordTime(DateUtils.getCurrTime());
                        OperDb.getInstance().updateOrSaveSubway(bean);
                        finish();
                    }
                });
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener historyLongListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            SubwayBean bean = (SubwayBean) mHistoryAdapter.getItem(position);
            // Only history beans get the delete dialog. Returning true consumes the long press in
            // every case, so the item's click listener does not also fire.
            if(bean instanceof SubwayHistoryBean)
            {
                final SubwayHistoryBean historyBean = (SubwayHistoryBean)bean;
                final DelDialog delDialog = new DelDialog(SubwayListActivity.this);
                delDialog.showDelDialog(historyBean.getSubwayName(), new DelDialog.DelDialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        switch(id){
                            case R.id.cancel_view:
                                delDialog.dismiss();
                                break;
                            case R.id.del_view:
                                // Removes the entry from the visible history and from the database
                                // in the same step.
                                mHistoryAdapter.remove(historyBean);
                                OperDb.getInstance().delHistorySubway(historyBean);
                                delDialog.dismiss();
                                break;
                        }
                    }
                });
            }
            return true;
        }
    };

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable e) {
			// With text present, the clear button appears, the letter index is hidden and a search
			// is started. With empty text, the full list, history and letter index are restored
			// and the list scrolls back to the top.
			if (!TextUtils.isEmpty(e)) {
				delImg.setVisibility(View.VISIBLE);
				mLetterListView.setVisibility(View.GONE);
				loadDataByKey(e.toString());
			} else {
				delImg.setVisibility(View.GONE);
				if(noResult.getVisibility() == View.VISIBLE)
		    		{
		    			noResult.setVisibility(View.GONE);
		    		}
				
				mLetterListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.VISIBLE);
				mAdapter.setData(allList);
				mListView.setSelection(0);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mLetterListView!=null){
			// getHeight is the current view height, passed back together with the new orientation
			// so the index resizes after rotation.
			mLetterListView.setHeight(mLetterListView.getHeight(), getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		// Flips the saved show-local-name state and updates the icon at once. It then posts
		// setPrefValue with 0 or 1 followed by LOCAL, which reloads the station list.
		case com.common.utils.R.id.local_img:{
				if(SettingUtil.getInstance().getShowLocalNameState())
				{
					SettingUtil.getInstance().saveShowLocalNameState(false);
					localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
					SynoriaApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4,0,false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}else {
					SettingUtil.getInstance().saveShowLocalNameState(true);
					localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
					SynoriaApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4,1,false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}
			}
			break;
		// Clearing the text triggers textWatcher's restore path. Focus and the soft keyboard are
		// then returned to the search box for a new query.
		case R.id.del_img:
			searchEt.setText("");
			searchEt.setFocusable(true);
			searchEt.requestFocus();
			Tools.showSoftInput(searchEt, this);
			break;
		// Each tile passes its type code and the prompt to show when no common station of that
		// type is saved.
		case R.id.ll_subway_home:
			showCommonDialog(2, com.common.utils.R.string.sPromptNoHome);
			break;
		case R.id.ll_subway_company:
			showCommonDialog(1, com.common.utils.R.string.sPromptNoCompany);
			break;
		case R.id.ll_subway_fav1:
			showCommonDialog(3, com.common.utils.R.string.sPromptNoFav);
			break;
		case R.id.ll_subway_fav2:
			showCommonDialog(4, com.common.utils.R.string.sPromptNoFav);
			break;
		case R.id.ll_subway_fav3:
			showCommonDialog(5, com.common.utils.R.string.sPromptNoFav);
			break;

		default:
			break;
		}
	}
	
	/**
	 * If a common station of this type exists for the city, it is added to RouteLogic and the
	 * screen closes. Otherwise the prompt is shown: yes enters add mode and hides the tiles until
	 * a station is picked, and no just closes the dialog. Nothing happens when subwayCityBean is
	 * null.
	 */
	private void showCommonDialog(final int currType, int promptId)
	{
	    if(subwayCityBean != null)
        {
            if(OperDb.getInstance().isExistCommonSubway(currType, subwayCityBean.nCityId))
            {
                CommonSubwayBean commonBean = OperDb.getInstance().findCommonSubwayByType(currType, subwayCityBean.nCityId);
                if(commonBean != null)
                {
                    RouteLogic.getInstance().add(commonBean.getStationId());
                    finish();
                }
            } else {
                commSubwayDialog = new AlertDialog.Builder(this).setTitle("") 
                                .setMessage(promptId)
                                .setPositiveButton(com.common.utils.R.string.sYes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        isAddCommon = true;
                                        currCommonType = currType;
                                        topPagesView.setVisibility(View.GONE);
                                        arg0.dismiss();
                                    }
                                    }).setNegativeButton(com.common.utils.R.string.sNo, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    })
                        .show();
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The result of IsShowLocalAddressBtn is stored and then applied on mHandler
				// through LOCAL_IMAGE.
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMAGE);
			}
		});
		

	}

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.local_img:
                if(SettingUtil.getInstance().getShowLocalNameState())
                {
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4,0,false);
	                	    mHandler.sendEmptyMessage(LOCAL);
						}
					});
                }else {
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
						
						@Override
						public void run() {
							CTopWnd.setPrefValue(4,1,false);
	                	    mHandler.sendEmptyMessage(LOCAL);
						}
					});
                }
                break;
            // Long presses use the same type codes as onClick, but open the delete dialog instead.
            case R.id.ll_subway_home:
                longClickShowDelCommonDialog(2);
                break;
            case R.id.ll_subway_company:
                longClickShowDelCommonDialog(1);
                break;
            case R.id.ll_subway_fav1:
                longClickShowDelCommonDialog(3);
                break;
            case R.id.ll_subway_fav2:
                longClickShowDelCommonDialog(4);
                break;
            case R.id.ll_subway_fav3:
                longClickShowDelCommonDialog(5);
                break;
        }
        return true;
    }
    
    /**
     * Opens the delete dialog only when a common station of this type exists for the current city,
     * with the delete-all option made visible.
     */
    private void longClickShowDelCommonDialog(final int type)
    {
        if(subwayCityBean != null && OperDb.getInstance().isExistCommonSubway(type, subwayCityBean.nCityId))
        {
            final DelDialog delDialog = new DelDialog(SubwayListActivity.this);
            delDialog.setViewVisible(R.id.del_all_view);
            delDialog.showDelDialog(getString(com.common.utils.R.string.sFavourite), new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch(id){
                        case R.id.cancel_view:
                            delDialog.dismiss();
                            break;
                        case R.id.del_view:
                            // Deletes only this type for the city and confirms with a toast. The
                            // tiles themselves are not refreshed here.
                            OperDb.getInstance().delSubwayHomeOrComp(type, subwayCityBean.nCityId);
                            Toast.makeText(SubwayListActivity.this, com.common.utils.R.string.sDeleteSuccess, Toast.LENGTH_SHORT).show();
                            delDialog.dismiss();
                            break;
                        case R.id.del_all_view:
                        	// Delete-all asks for a second confirmation. On yes, every favourite
                        	// for the city is removed on a new thread, and the dialog closes
                        	// without waiting for that thread.
                        	AlertDialog dialog =new AlertDialog.Builder(SubwayListActivity.this).setMessage(com.common.utils.R.string.sConfirmToDelete)
        	    					.setPositiveButton(com.common.utils.R.string.sYes, new DialogInterface.OnClickListener() {

        	    						@Override
        	    						public void onClick(DialogInterface dialog, int id) {
        	    							new Thread(new Runnable() {

        	    								@Override
        	    								public void run() {
        	    									OperDb.getInstance().delAllSubwayFavByCityId(subwayCityBean.nCityId);
        	    								}
        	    							}).start();
        	    							dialog.dismiss();
        	    						}
        	    					}).setNegativeButton(com.common.utils.R.string.sNo, new DialogInterface.OnClickListener() {

        	    						@Override
        	    						public void onClick(DialogInterface dialog, int id) {
        	    							dialog.dismiss();
        	    						}
        	    					}).create();
        	    	            dialog.show();
        	    	            // The first dialog is dismissed right away, while the confirmation
        	    	            // dialog stays open on its own.
        	    	            delDialog.dismiss();
                            break;
                    }
                }
            });
        }
    }


}
