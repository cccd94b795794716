/*
 * Searches for users by keyword and shows the matches in a list, or a tip when nothing matches or
 * the network fails. A search stores its key on the main thread, shows a loading dialog and starts
 * a worker thread. The worker either queries contacts over the network or reorders the list
 * already shown, then puts nickname-prefix matches first and sorts the rest by pinyin. It posts
 * the key and result to mHandler, which applies a result only while its key still equals
 * searchKey, so the newest search wins. The activity can start with a key and a prefetched list
 * from its intent, and tapping a row opens that user's contact page.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.common.utils.R;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.utils.XmppTools;
import com.synoria.map.BaseActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class AddFriendActivity extends BaseActivity implements OnClickListener {
	private EditText searchEditText;
	private View searchBtn;
	private ListView mListView;
	private View scollView;
	private View clearButton;
	private SearchFriendAdapter friendAdapter;
	/**
	 * Backing list given to the adapter in initData; it is changed only in place (clear/addAll) on
	 * the main thread, so the adapter always holds this same instance.
	 */
	private List<SearchUserResultBean> newFriendList = new ArrayList<SearchUserResultBean>();
	/**
	 * Y of the last ACTION_DOWN on the scroll view, measured against each later ACTION_MOVE in
	 * listTouchListener.
	 */
	private float downY;
	private TypedArray typedArray;
	private String intentKey;
	private boolean bBoobuz;

	/**
	 * Message codes the worker thread sends to mHandler; every message also carries its search key
	 * in obj.
	 */
	final private int INIT_DATA = 1;
	final private int NO_DATA = 2;
	final private int NET_ERROR = 3;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// For example, results for "al" that arrive after the user has searched "alex" are
				// dropped here, because searchKey is already "alex".
				String key = msg.obj.toString();
				// Ignore results of searches that have been superseded
				if (TextUtils.equals(key, searchKey)) {
					switch (msg.what) {
					case INIT_DATA:
						if (DialogShowLogic.isDialogShowing()) {
							DialogShowLogic.dimissDialog();
						}
						if (mListView != null && friendAdapter != null) {
							newFriendList.clear();
							// The worker's sorted copy replaces the old contents wholesale, so
							// rows from an earlier search never mix with the new ones.
							newFriendList.addAll((List<SearchUserResultBean>) msg.getData().getSerializable("list"));
							tipTv.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							scollView.setVisibility(View.VISIBLE);
							friendAdapter.setHighKey(searchKey);
							friendAdapter.notifyDataSetChanged();
						}
						break;
					case NO_DATA:
						if (DialogShowLogic.isDialogShowing()) {
							DialogShowLogic.dimissDialog();
						}
						if (mListView != null) {
							tipTv.setVisibility(View.VISIBLE);
							String tipStr = String.format(
									getString(R.string.sChatSearchNoResult),
									"\"" + searchKey + "\"");
							// The range covers the characters just inside the quotes added above,
							// so only the key itself is highlighted within the tip.
							tipTv.setText(SearchLogic.getInstance().highLight(
									tipStr,
									new int[] {
											tipStr.indexOf("\"") + 1,
											tipStr.lastIndexOf("\"") - 1 },
									typedArray.getColor(181, Color.BLUE)));
							mListView.setVisibility(View.GONE);
							scollView.setVisibility(View.GONE);
						}
						break;
					case NET_ERROR:
						if (DialogShowLogic.isDialogShowing()) {
							DialogShowLogic.dimissDialog();
						}
						if (mListView != null) {
							tipTv.setVisibility(View.VISIBLE);
							tipTv.setText(R.string.sAlertNetError);
							mListView.setVisibility(View.GONE);
							scollView.setVisibility(View.GONE);
						}
						break;

					default:
						break;
					}
				}
			} catch (Exception e) {
			}
		}

	};
	private TextView tipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_add_frind);
		initView();
		getIntentData();
		initData();
	}

	private void initView() {
		scollView = findViewById(com.synoria.trip.R.id.mScrollView);
		searchBtn = findViewById(com.synoria.trip.R.id.image_search);
		searchEditText = (EditText) findViewById(com.synoria.trip.R.id.edit_search);
		mListView = (ListView) findViewById(R.id.mList);

		findViewById(R.id.btnBack).setOnClickListener(this);
		clearButton = findViewById(R.id.ivclearbutton);
		clearButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					searchBtn.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
				} else {
					searchBtn.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.INVISIBLE);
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
		tipTv = (TextView) findViewById(com.synoria.trip.R.id.textview_tip);
	}

	private void initData() {

		typedArray = ThemeChangeLogic.getViewTyped(this);
		// The adapter shares newFriendList, which may already hold users passed in the intent.
		friendAdapter = new SearchFriendAdapter(this, newFriendList, typedArray);
		friendAdapter.setHighKey(intentKey);
		mListView.setAdapter(friendAdapter);

		if (!bBoobuz) {
			View scanView = findViewById(com.synoria.trip.R.id.imageview_scan);
			scanView.setVisibility(View.VISIBLE);
			scanView.setOnClickListener(this);
		}

		if (!TextUtils.isEmpty(intentKey)) {
			searchEditText.setText(intentKey);
			// With no prefetched list a full network search runs; otherwise the passed list is
			// only reordered for the key and shown without a network call.
			if (newFriendList.size() == 0) {
				searchUser(intentKey, true);
			} else {
				searchUser(intentKey, false);
				mListView.setVisibility(View.VISIBLE);
				scollView.setVisibility(View.VISIBLE);
			}
		}

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search, and empty text is ignored.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(searchEditText.getText())) {
						String key = searchEditText.getText().toString();
						searchUser(key, true);
					}
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		scollView.setOnTouchListener(listTouchListener);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				SearchUserResultBean searchUserResultBean = newFriendList
						.get(arg2);
				// Every listed user id is passed in display order along with the tapped user's id,
				// so the contact page receives the whole result set.
				List<Long> userIdList = new ArrayList<Long>();
				for (int i = 0; i < newFriendList.size(); i++) {
					userIdList.add(newFriendList.get(i).getUserId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(
						AddFriendActivity.this, userIdList,
						searchUserResultBean.getUserId(), null);
			}
		});

	}

	private void getIntentData() {
		Intent intent = getIntent();
		bBoobuz = intent.getBooleanExtra("bBoobuz", false);
		intentKey = intent.getStringExtra("key");
		List<SearchUserResultBean> intentList = (List<SearchUserResultBean>) intent
				.getSerializableExtra("list");
		// An empty list is treated like no list, which makes initData run a network search.
		if (intentList != null && intentList.size() != 0) {
			newFriendList.addAll(intentList);
		}
	}

	// Hides the keyboard once the result list is dragged
	private OnTouchListener listTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				float disY = moveY - downY;
				// A drag of more than 2dp in either direction hides the keyboard; onTouch returns
				// false, so the scroll view still gets the event and scrolls.
				if (Math.abs(disY) > Tools.dp2Px(AddFriendActivity.this, 2.0f)) {
					Tools.hideKeyBoard(searchEditText, AddFriendActivity.this);
				}
			default:
				break;
			}

			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.ivclearbutton:
			searchEditText.getText().clear();
			clearButton.setVisibility(View.INVISIBLE);
			break;
		case com.synoria.trip.R.id.imageview_scan:
			startActivity(new Intent(this, QRScanActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DialogShowLogic.isDialogShowing()) {
			DialogShowLogic.dimissDialog();
		}
		// typedArray is obtained in initData and released here, after any loading dialog is
		// dismissed.
		typedArray.recycle();
	}

	/**
	 * Key of the newest search; it is written only on the main thread and read by mHandler to
	 * discard older results.
	 */
	private String searchKey;

	/**
	 * With isClearList true, the list is emptied and users are fetched over the network; with
	 * false, the current rows are re-ranked for key. Either way the list and scroll view stay
	 * hidden until mHandler gets a result.
	 */
	private void searchUser(final String key, final boolean isClearList) {
		mListView.setVisibility(View.GONE);
		scollView.setVisibility(View.GONE);
		searchKey = key;
		DialogShowLogic.showDialog(AddFriendActivity.this,
				getString(R.string.sLoading), true);
		// The adapter's list changes only on this thread; the worker sorts a copy of it.
		if (isClearList) {
			newFriendList.clear();
		}
		// Snapshot taken on the main thread before the worker starts; it is empty when isClearList
		// is true.
		final List<SearchUserResultBean> shownList = new ArrayList<SearchUserResultBean>(newFriendList);
		new Thread() {
			public void run() {
				// The connection check applies only to network searches. Being disconnected or an
				// XMPPException both end in NET_ERROR.
				if (isClearList) {
					try {
						if (!XmppTools.isConnected()) {
							Message message = mHandler.obtainMessage();
							message.obj = key;
							message.what = NET_ERROR;
							mHandler.sendMessage(message);
							return;
						}
					} catch (XMPPException e) {
						e.printStackTrace();
						Message message = mHandler.obtainMessage();
						message.obj = key;
						message.what = NET_ERROR;
						mHandler.sendMessage(message);
						return;
					}
				}

				List<SearchUserResultBean> list;
				if (isClearList) {
					list = ContactLogic.getInstance().searchUsers(key);
				} else {
					list = shownList;
				}
				// A null or empty result becomes NO_DATA, which shows the no-result tip with the
				// key.
				if (list != null && list.size() != 0) {
					// Nicknames starting with the key come first (exact match at the top),
					// the rest is sorted by pinyin
					List<SearchUserResultBean> unSortList = new ArrayList<SearchUserResultBean>();
					List<SearchUserResultBean> sortList = new ArrayList<SearchUserResultBean>();
					for (int i = 0; i < list.size(); i++) {
						SearchUserResultBean bean = list.get(i);
						// Example for key "li" with nicknames Lily, Li, Bob, Anna: Lily is
						// appended, Li is then inserted at index 0, giving [Li, Lily]. Bob and
						// Anna are sorted to Anna, Bob, so the final order is Li, Lily, Anna, Bob.
						// Other prefix matches keep their arrival order.
						if (bean.getNickName() != null
								&& bean.getNickName().toLowerCase()
										.startsWith(key.toLowerCase())) {
							if (bean.getNickName().toLowerCase()
									.equals(key.toLowerCase())) {
								unSortList.add(0, bean);
							} else {
								unSortList.add(bean);
							}
						} else {
							sortList.add(bean);
						}
					}

					Collections.sort(sortList,
							new Comparator<SearchUserResultBean>() {
								@Override
								public int compare(
										SearchUserResultBean lhs,
										SearchUserResultBean rhs) {
									String sortName1 = lhs.getSortName();
									String sortName2 = rhs.getSortName();
									// The lowercase pinyin of the nickname is stored on the bean
									// as its sort name, so each bean is converted at most once.
									if (null == sortName1) {
										sortName1 = Tools.getPinYin(
												lhs.getNickName())
												.toLowerCase();
										lhs.setSortName(sortName1);
									}
									if (null == sortName2) {
										sortName2 = Tools.getPinYin(
												rhs.getNickName())
												.toLowerCase();
										rhs.setSortName(sortName2);
									}
									return sortName1.compareTo(sortName2);
								}
							});
					// The sorted list goes with the message; the handler puts it in the adapter's
					// list on the main thread.
					ArrayList<SearchUserResultBean> sortedList = new ArrayList<SearchUserResultBean>(unSortList);
					sortedList.addAll(sortList);

					Message message = mHandler.obtainMessage();
					message.obj = key;
					message.what = INIT_DATA;
					message.getData().putSerializable("list", sortedList);
					mHandler.sendMessage(message);
				} else {
					Message message = mHandler.obtainMessage();
					message.obj = key;
					message.what = NO_DATA;
					mHandler.sendMessage(message);
				}
			}
		}.start();
	}
}
