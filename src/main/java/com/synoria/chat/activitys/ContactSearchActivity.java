/*
 * Runs a search screen that filters local contacts and group chats as the user types, and looks up
 * remote users when the keyboard's search action fires. Each edit starts a background thread in
 * search(), which posts INIT_DATA_LOCAL to mHandler carrying the result list and the key it used.
 * The search action calls searchUser(), which records searchKey and posts INIT_DATA, NO_DATA or
 * NET_ERROR carrying that key. mHandler runs on the main thread and applies a result only if its
 * key still matches the field or searchKey, so replies to stale keys are dropped. initView must
 * run before initData, because initData attaches the adapter to contactListView, which initView
 * looks up.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.adapters.SearchFriendAdapter;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatGroupMemberBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ContactOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class ContactSearchActivity extends BaseActivity implements View.OnClickListener{
	private ListView contactListView;
	private ListView boobuzListView;
	private ListView chatListView;
	private ProgressBar mProgressBar;
	private ContactSearchResultAdapter contactAdapter;
	private List<ContactSearchResultBean> list=new ArrayList<ContactSearchResultBean>();
	private List<ContactBean> contactBeans;
	private View contactViewMoreView,boobuzViewMoreView;
	private TextView contactSearchValeTv;
	private View contactLayout,bottomSearchLayout;
	private EditText searchEt;
	private View clearBtn;
	private View contactListLayout;
	private View chatRecordLayout;
	private View boobuzListLayout;
	private List<SearchUserResultBean> newFriendList=new ArrayList<SearchUserResultBean>();
	private View boobuzLayout;
	private View searchBtn;
	private View scrollView;
	private float downY;
	/**
	 * Theme attributes from ThemeChangeLogic, shared by both result adapters and recycled in
	 * onDestroy, so no adapter may use it after that.
	 */
	private TypedArray typedArray;
	private boolean isBoobuz;
	/**
	 * Key of the latest remote search; set on the main thread in searchUser and compared against
	 * the key each remote reply carries.
	 */
	private String searchKey;
	/**
	 * Message codes for mHandler: the first three come from searchUser, INIT_DATA_LOCAL from
	 * search.
	 */
	private final int INIT_DATA=1,NO_DATA=2,NET_ERROR=3,INIT_DATA_LOCAL=4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		// Defaults to false when the extra is absent.
		isBoobuz=getIntent().getBooleanExtra("isBoobuz", false);
	}
	
	private void initView() {
		// A false flag loads activity_boobuz_search and a true flag loads activity_contact_search;
		// both must define every id looked up below.
		if(!isBoobuz){
			setContentView(R.layout.activity_boobuz_search);
		}else{
			setContentView(R.layout.activity_contact_search);
		}
		scrollView=findViewById(R.id.mScrollView);
		// Hides the keyboard once a drag moves more than 2dp vertically from where the finger went
		// down, then returns false so the scroll view still scrolls.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY=event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY=event.getY();
					float disY=moveY-downY;
					if(Math.abs(disY)>Tools.dp2Px(ContactSearchActivity.this, 2.0f)){
						Tools.hideKeyBoard(searchEt, ContactSearchActivity.this);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		chatRecordLayout=findViewById(R.id.layout_chat_records);
		contactListLayout=findViewById(R.id.layout_contact_list);
		boobuzListLayout=findViewById(R.id.layout_boobuz_list);
		contactLayout=findViewById(R.id.layout_chat);
		findViewById(R.id.layout_search_boobuz).setOnClickListener(this);
		findViewById(R.id.layout_contact).setOnClickListener(this);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		bottomSearchLayout=findViewById(R.id.layout_search_container);
		findViewById(com.common.utils.R.id.layout_search).setOnClickListener(this);
		clearBtn=findViewById(com.common.utils.R.id.ivclearbutton);
		clearBtn.setOnClickListener(this);
		clearBtn.setVisibility(View.GONE);
		searchEt=(EditText)findViewById(R.id.edit_search);
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Button visibility follows the raw length and the result sections follow the
				// trimmed key, so a field holding only spaces shows the clear button but no
				// results.
				String key=(s+"").trim();
				if(s.length()==0){
					searchBtn.setVisibility(View.VISIBLE);
					clearBtn.setVisibility(View.GONE);
				}else{
					searchBtn.setVisibility(View.GONE);
					clearBtn.setVisibility(View.VISIBLE);
				}
				// Every edit discards the remote results, which belong to the previous key; they
				// come back only after another search action.
				newFriendList.clear();
				boobuzListLayout.setVisibility(View.GONE);
				if(key.length()==0){
					contactLayout.setVisibility(View.GONE);
					bottomSearchLayout.setVisibility(View.GONE);
					boobuzLayout.setVisibility(View.GONE);
				}else {
					contactLayout.setVisibility(View.VISIBLE);
					bottomSearchLayout.setVisibility(View.VISIBLE);
					boobuzLayout.setVisibility(View.VISIBLE);
					// contactAdapter is created in initData, after this listener is added, so this
					// works because the field is only edited after onCreate returns.
					contactAdapter.setHighKey(key);
					search(key);
				}
				contactSearchValeTv.setText(key);
				mProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action with non-empty text starts a remote search; the key
				// is used untrimmed, and it is the same string that mHandler later compares with
				// searchKey.
				if(actionId==EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchEt.getText())){
					mProgressBar.setVisibility(View.VISIBLE);
					boobuzViewMoreView.setVisibility(View.GONE);
					Tools.hideKeyBoard(searchEt, ContactSearchActivity.this);
					String key=searchEt.getText().toString();
					searchUser(key);
				}
				// Returning false leaves the editor to its default handling of the action.
				return false;
			}
		});
		contactSearchValeTv=(TextView)findViewById(R.id.textview_search_name_value);
		contactListView=(ListView)findViewById(R.id.listview_contact);
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one-to-one to list, which mHandler refills before notifying the
				// adapter.
				ContactSearchResultBean bean=list.get(position);
				// Type 0 rows are contacts; type 1 rows are groups, opened only when a session
				// exists for the room id, otherwise the click does nothing.
				if(bean.getType()==0){
					ContactLogic.getInstance().jump2contactInfoPage(ContactSearchActivity.this, bean.getId(), bean.getName(),bean.getAvatarUrl() ,0);
				}else{
					Intent intent=new Intent(ContactSearchActivity.this,MultiChatActivity.class);
					ChatSessionBean chatSessionBean=MultiChatOperDb.getInstance().getSessionByRoomid(bean.getId());
					if(chatSessionBean!=null){
						intent.putExtra("ChatSessionBean", chatSessionBean);
						startActivity(intent);
					}
				}
			}
		});
		searchBtn=findViewById(R.id.image_search);
		searchBtn.setOnClickListener(this);
		boobuzListView=(ListView)findViewById(R.id.listview_boobuz);
		boobuzLayout=findViewById(R.id.layout_boobuz);
		boobuzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole result's user ids are passed along with the tapped one, so the info
				// page receives every id in the result and knows which one was tapped.
				List<Long> userIdList=new ArrayList<Long>();
				for(int i=0;i<newFriendList.size();i++){
					userIdList.add(newFriendList.get(i).getUserId());
				}
				SearchUserResultBean searchUserResultBean=newFriendList.get(position);
				ContactLogic.getInstance().jump2ContactInfopage(ContactSearchActivity.this, userIdList,searchUserResultBean.getUserId(), null);
			}
		});
		mProgressBar=(ProgressBar)findViewById(R.id.progress);
		boobuzViewMoreView=findViewById(R.id.textview_boobuz_view_more);
		contactViewMoreView=findViewById(R.id.textview_contact_view_more);
		
	}
	
	private void initData() {
		typedArray=ThemeChangeLogic.getViewTyped(this);
		contactAdapter=new ContactSearchResultAdapter(this,list,typedArray,false);
		contactListView.setAdapter(contactAdapter);
		// Contacts are read once here and reused by every search() thread; a null result becomes
		// an empty list so the filter loop simply finds nothing.
		contactBeans=ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
		if(contactBeans==null){
			contactBeans=new ArrayList<ContactBean>();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			searchEt.requestFocus();
			Tools.showSoftInput(searchEt, this);
			break;
		case R.id.layout_contact:
			Intent intent=new Intent(this,MoreContactResultActivity.class);
			// Hands over every loaded contact, not only the matches, with the trimmed key so the
			// next screen can filter again.
			intent.putExtra("contacts", (Serializable)contactBeans);
			intent.putExtra("key", searchEt.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.layout_search_boobuz:
			Intent serachFriendIntent=new Intent(this,AddFriendActivity.class);
			serachFriendIntent.putExtra("list", (Serializable)newFriendList);
			serachFriendIntent.putExtra("key", searchEt.getText().toString().trim());
			startActivity(serachFriendIntent);
			break;
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case com.common.utils.R.id.ivclearbutton:
			// Setting empty text fires onTextChanged, which hides the result sections as well.
			searchEt.setText("");
			clearBtn.setVisibility(View.GONE);
			break;
		case com.common.utils.R.id.layout_search:
			Intent searchIntent=new Intent(this,SearchActivity.class);
			searchIntent.putExtra("key", searchEt.getText().toString().trim());
			startActivity(searchIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Moves focus off the field onto the search button when the screen goes to the background.
		searchEt.clearFocus();
		searchBtn.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void search(String key){
		// Each keystroke starts its own thread; several may run at once, and mHandler keeps only
		// the one whose key still equals the field.
		new Thread(){
			public void run() {
				List<ContactSearchResultBean> newList=new ArrayList<ContactSearchResultBean>();
				List<ContactBean> contactList=new ArrayList<ContactBean>();
				for(int i=0;i<contactBeans.size();i++){
					ContactBean bean=contactBeans.get(i);
					String name=bean.getNickName();
					// A contact matches when its lowercased nickname contains the key as typed, or
					// when the lowercased pinyin of the nickname contains the lowercased pinyin of
					// the key.
					if(name.toLowerCase().contains(key.toString())||Tools.getPinYin(name).toLowerCase().contains(Tools.getPinYin(key+"").toLowerCase())){
						contactList.add(bean);
					}
				}
				if(contactList!=null&&contactList.size()>0){
					List<ContactSearchResultBean> sortList=new ArrayList<ContactSearchResultBean>();
					for(int i=0;i<contactList.size();i++){
						ContactSearchResultBean bean=new ContactSearchResultBean();
						ContactBean contactBean=contactList.get(i);
						bean.setId(contactBean.getUserId());
						bean.setType(0);
						bean.setName(contactBean.getNickName());
						bean.setAvatarUrl(contactBean.getAvatarUrl());
						// Names starting with the key, ignoring case, go first in contact order
						// and the rest are sorted by name; for key "li", "Lily" comes first, then
						// "Ali" before "Bli".
						if(bean.getName()!=null&&bean.getName().toLowerCase().startsWith(key.toLowerCase())){
							newList.add(bean);
						}else{
							sortList.add(bean);
						}
					}
					Collections.sort(sortList,new Comparator<ContactSearchResultBean>() {
						@Override
						public int compare(ContactSearchResultBean lhs,ContactSearchResultBean rhs) {
							String sortName1=lhs.getName();
							String sortName2=rhs.getName();
							if(sortName1==null){
								sortName1=Tools.getPinYin(lhs.getName()).toLowerCase();
							}
							if(sortName2==null){
								sortName2=Tools.getPinYin(rhs.getName()).toLowerCase();
							}
							return sortName1.compareTo(sortName2);
						}
					});
					newList.addAll(sortList);
				}

				// Groups whose names match follow the contacts as type 1 rows keyed by room id.
				List<ChatSessionBean> groupList=MultiChatOperDb.getInstance().searchGroupName(key);
				if(groupList!=null&&groupList.size()>0){
					for(int i=0;i<groupList.size();i++){
						ContactSearchResultBean bean=new ContactSearchResultBean();
						ChatSessionBean sessionBean=groupList.get(i);
						bean.setId(sessionBean.getRoomID());
						bean.setType(1);
						bean.setName(sessionBean.getRoomName());
						newList.add(bean);
					}
				}
				//add matching group members to their group's entry
				List<ChatGroupMemberBean> memberList=MultiChatOperDb.getInstance().searchGroupMember(key);
				if(memberList!=null&&memberList.size()>0){
					for(int i=0;i<memberList.size();i++){
						ContactSearchResultBean bean=new ContactSearchResultBean();
						ChatGroupMemberBean groupMemberBean=memberList.get(i);
						bean.setId(groupMemberBean.getRoomId());
						bean.setType(1);
						List<String> memberNameList;
						// Finding an existing row depends on ContactSearchResultBean's equals; a
						// match is removed, gains the member's nickname and is appended again at
						// the end. If two members of one room match, the first creates the row and
						// the second adds its name to it.
						if(newList.contains(bean)){
							bean=newList.get(newList.indexOf(bean));
							memberNameList=bean.getMemberNames();
							if(memberNameList==null){
								memberNameList=new ArrayList<String>();
							}
							newList.remove(bean);
						}else{
							String groupName=MultiChatOperDb.getInstance().getGroupName(bean.getId());
							// A member whose group has no stored name is left out.
							if(TextUtils.isEmpty(groupName))
								continue;
							bean.setName(groupName);
							memberNameList=new ArrayList<String>();
						}
						memberNameList.add(groupMemberBean.getNickName());
						bean.setMemberNames(memberNameList);
						newList.add(bean);
					}
				}
				
				Message message=mHandler.obtainMessage();
				message.what=INIT_DATA_LOCAL;
				// obj carries the list and the bundle carries the key, which mHandler checks
				// against the field's current trimmed text.
				message.obj=newList;
				message.getData().putString("key", key);
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Created on the thread that builds the activity, so messages from the worker threads are
	 * handled on the main thread, where views and the shared lists may be changed.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			try {
				// Local results count only for the key the field holds now.
				if(msg.what==INIT_DATA_LOCAL&&TextUtils.equals(msg.getData().getString("key"), (searchEt.getText()+"").trim())){
					List<ContactSearchResultBean> newList=(List<ContactSearchResultBean>) msg.obj;
					list.clear();
					list.addAll(newList);
					// Zero rows hide the section, one or two hide "view more", and three or more
					// show it.
					if(list.size()==0){
						contactListLayout.setVisibility(View.GONE);
						contactViewMoreView.setVisibility(View.GONE);
					}else if(list.size()<3){
						contactListLayout.setVisibility(View.VISIBLE);
						contactViewMoreView.setVisibility(View.GONE);
					}else{
						contactListLayout.setVisibility(View.VISIBLE);
						contactViewMoreView.setVisibility(View.VISIBLE);
					}
					contactAdapter.notifyDataSetChanged();
				}
				//only handle remote results for the latest search key
				String key=msg.obj.toString();
				if(TextUtils.equals(key, searchKey)){
					switch (msg.what) {
					case INIT_DATA:
						mProgressBar.setVisibility(View.GONE);
						newFriendList.clear();
						// Replaces the friend list with the sorted copy the worker put in the
						// bundle, then binds it through a new adapter that shows at most three
						// rows.
						newFriendList.addAll((List<SearchUserResultBean>) msg.getData().getSerializable("list"));
						SearchFriendAdapter friendAdapter=new SearchFriendAdapter(ContactSearchActivity.this, newFriendList,typedArray);
						friendAdapter.setHighKey(searchKey);
						friendAdapter.setMaxCount(3);
						if(newFriendList.size()>=3){
							boobuzViewMoreView.setVisibility(View.VISIBLE);
						}else{
							boobuzViewMoreView.setVisibility(View.GONE);
						}
						boobuzListLayout.setVisibility(View.VISIBLE);
						boobuzListView.setAdapter(friendAdapter);
						break;
					case NO_DATA:
						mProgressBar.setVisibility(View.GONE);
						boobuzViewMoreView.setVisibility(View.GONE);
						break;
					case NET_ERROR:
						mProgressBar.setVisibility(View.GONE);
						boobuzViewMoreView.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
			}
		};
	};
	
	private void searchUser(final String key){
		// Recorded before the thread starts, so a reply for an earlier key no longer equals
		// searchKey when it arrives.
		searchKey=key;
		// The adapter's list changes only on this thread: the old results are dropped here, as on
		// every edit, and the new ones come with INIT_DATA.
		newFriendList.clear();
		boobuzListLayout.setVisibility(View.GONE);
		new Thread(){
			public void run() {
				try {
					// With no XMPP connection, or when the check throws, a NET_ERROR carrying the
					// key stops the progress bar and nothing is searched.
					if(!XmppTools.isConnected()){
						Message message=mHandler.obtainMessage();
						message.obj=key;
						message.what=NET_ERROR;
						mHandler.sendMessage(message);
						return;
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					Message message=mHandler.obtainMessage();
					message.obj=key;
					message.what=NET_ERROR;
					mHandler.sendMessage(message);
					return;
				}
				List<SearchUserResultBean> list=ContactLogic.getInstance().searchUsers(key);
				// A null or empty result is reported as NO_DATA with the key.
				if(list==null||list.size()==0){
					Message message=mHandler.obtainMessage();
					message.obj=key;
					message.what=NO_DATA;
					mHandler.sendMessage(message);
					return;
				}
				List<SearchUserResultBean> sortList=new ArrayList<SearchUserResultBean>();
				List<SearchUserResultBean> unSortList=new ArrayList<SearchUserResultBean>();
				for(int i=0;i<list.size();i++){
					SearchUserResultBean bean=list.get(i);
					// Nicknames equal to the key, ignoring case, go to the front, other prefix
					// matches keep their order after them, and the rest are sorted by pinyin; for
					// key "an", "An", "Andy" and "Bo An" come out in that order.
					if(bean.getNickName()!=null&&bean.getNickName().toLowerCase().startsWith(key.toLowerCase())){
						if(bean.getNickName().toLowerCase().equals(key.toLowerCase())){
							// Each exact match is inserted at index 0, so among several exact
							// matches the last one found ends up first.
							unSortList.add(0, bean);
						}else{
							unSortList.add(bean);
						}
					}else{
						sortList.add(bean);
					}
				}
				Collections.sort(sortList,new Comparator<SearchUserResultBean>() {
					@Override
					public int compare(SearchUserResultBean lhs,SearchUserResultBean rhs) {
						String sortName1=lhs.getSortName();
						String sortName2=rhs.getSortName();
						if(sortName1==null){
							sortName1=Tools.getPinYin(lhs.getNickName()).toLowerCase();
							// Caches the pinyin on the bean so later comparisons during the sort
							// reuse it.
							lhs.setSortName(sortName1);
						}
						if(sortName2==null){
							sortName2=Tools.getPinYin(rhs.getNickName()).toLowerCase();
							rhs.setSortName(sortName2);
						}
						return sortName1.compareTo(sortName2);
					}
				});
				// An ArrayList is built so the result can go into the bundle as a Serializable.
				ArrayList<SearchUserResultBean> sortedList=new ArrayList<SearchUserResultBean>(unSortList);
				sortedList.addAll(sortList);
				Message message=mHandler.obtainMessage();
				message.obj=key;
				message.what=INIT_DATA;
				message.getData().putSerializable("list", sortedList);
				mHandler.sendMessage(message);
			};
		}.start();
	}
	
}
