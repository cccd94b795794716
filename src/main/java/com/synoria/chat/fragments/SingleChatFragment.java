/*
 * Shows a one-to-one chat with a single peer as a support-library Fragment. It reads the peer id,
 * nickname and display flags from its arguments, loads the history into a SingleChatAdapter on an
 * AsyncTask, and jumps to the newest row unless the user has scrolled away. A press held on the
 * list for 500 ms without moving more than 10 px opens a dialog to set or delete a per-chat or
 * global background image, which is picked through an image picker and written under the chat
 * background directory. Several send methods, called by the host activity, check isCanChat and
 * pass messages to ChatLogic, while videos and files are written straight to ChatOperDb with a
 * session update. It also starts and stops real-time location sharing through static fields on the
 * application object, and it reaches into the host activity for the input bar and the background
 * ImageView.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.adapters.SingleChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleChatFragment extends Fragment implements OnClickListener, OnGlobalLayoutListener {
	
	private Context context;
	/**
	 * Peer id from the arguments, or -1 when absent; added to mineId it also forms the key for the
	 * backMap background lookups.
	 */
	private long toUserId;
	private String toUserNickname;
	private ListView lv_chatlist ;
	private SingleChatAdapter mAdapter ;
	private List<ChatMsgBean> mList;
	private View footerView;
	/**
	 * Set by initData so that onActivityCreated triggers the first load only once.
	 */
	private boolean isLoaded=false;
	/**
	 * Written by a background thread started in getArgumentsData; it stays false until that thread
	 * finishes, so a send made earlier shows the not-allowed toast.
	 */
	boolean isCanChat;
	private RelativeLayout rl_chat_input;
	private long mineId;
	private ImageView img_back;
	private LinearLayout input;
	/**
	 * Background in effect for this chat: a per-chat file, the global file, the marker "delete",
	 * or empty after a delete.
	 */
	private String backPath;
	private File background_file;
	private File all_back_file;
	private String backgroundpath;
	private String delete_all_back="delete_all_back";
	/**
	 * Set true by onScroll whenever the last row is out of view; only the send methods and
	 * clearChatList reset it, and initData jumps to the bottom only while it is false.
	 */
	private boolean isScroll;
	private ViewTreeObserver input_vto;
	private SingleHideMoreClickListener singleHideMoreClickListener;
	private SingleEditTextCallback singleEditTextCallback;
	private SingleListViewScrollCallBack listViewScrollCallBack;
	private LinearLayout real_time_location_tip_view;
	private TextView real_time_location_tip_stop;
	private boolean bShowTitle; 
	boolean isLongClickModule=false;
	
	private final int INIT_BG=1;
	//编辑弹窗界面
	public final int EDIT_DIALOG=2;
	private final int REAL_TIME_LOC_HANDLER=301;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: one sets
	 * this chat's background, the other sets the background for every chat.
	 */
	private final int EDIT_BACKGROUND=305;
	private final int EDIT_ALL_BACKGROUND=306;
	private boolean isFromNavi;
	
	/**
	 * Touch-down point, used to cancel the long-press timer once the finger moves more than 10 px.
	 */
	float startX;
	float startY;
	
	/**
	 * Pending long-press timer; each ACTION_DOWN creates a new one, and up, cancel, a long move or
	 * clearTimer cancels it.
	 */
	Timer timer;
	/**
	 * The TimerTask runs on the Timer's own thread, so it posts EDIT_DIALOG here and the dialog is
	 * built on the thread whose looper this Handler uses.
	 */
	private  Handler mHandler = new Handler(){

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_DIALOG:
				editBackground();	
				
				break;
			case REAL_TIME_LOC_HANDLER:
				// msg.obj carries a Boolean; only false has a visible effect in
				// setRealTimeLocTipVisible.
				setRealTimeLocTipVisible((Boolean)msg.obj);
				break;
			}
		}
		
	};
	
	/**
	 * Looks up the private fling runnable of AbsListView and its endFling method by reflection; if
	 * the lookup fails, mFlingEndMethod stays null and stop does nothing.
	 */
	private static Field mFlingEndField = null;
	private static Method mFlingEndMethod = null;
	static{
		try {
			mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		} catch (Exception e) {
			mFlingEndMethod = null;
		} 
	}
	
	/**
	 * Ends a fling in progress so that a following setSelection is not carried past by the list's
	 * momentum; any exception from the reflective call is swallowed.
	 */
	public void stop(ListView list){
		if(mFlingEndMethod != null){
			try {
				mFlingEndMethod.invoke(mFlingEndField.get(list));
			} catch (Exception e) {
			}    
		}
	}
	/**
	 * A tap on a row asks the host to collapse its extra panel; setHideMoreClickListener must have
	 * been called first.
	 */
	OnItemClickListener onItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			singleHideMoreClickListener.hideMoreClickListen();
		}

	};

	OnItemLongClickListener onItemLongClickListener=new OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if(isLongClickModule){
				return false;
			}
			return false;
		}
		
	};
	public void setHideMoreClickListener(SingleHideMoreClickListener singleHideMoreClickListener) {
		this.singleHideMoreClickListener=singleHideMoreClickListener;
	}

	OnLongClickListener onLongClickListener=new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if(isLongClickModule){
				return false;
			}
			return false;
		}

	};
	
	OnClickListener onClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			singleHideMoreClickListener.hideMoreClickListen();
		}

	};

	public void clearTimer(){
		if(timer !=null){
			timer.cancel();
			timer =null;
		}
	}
	

	/**
	 * 对于多行编辑框弹出的监听
	 */
	@Override
	public void onGlobalLayout() {
		// Keeps the list's bottom margin equal to how far the input bar has grown past its 50 dp
		// base. For example, with a 170 px bar and 50 dp = 100 px, the margin becomes 70 px. New
		// params are set only when the margin changed, which avoids triggering another layout pass
		// on every callback.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lv_chatlist.getLayoutParams();
		int h = input.getHeight();
		int i = Tools.dp2Px(context, 50);
		int bottomMargin = layoutParams.bottomMargin;
		if(h==i){
			layoutParams.setMargins(0, 0, 0, 0);
		}else{
			layoutParams.setMargins(0, 0, 0, h-i);
		}
		if (layoutParams.bottomMargin != bottomMargin) {
			lv_chatlist.setLayoutParams(layoutParams);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.real_time_location_tip_view:
			// When opened from navigation, only a toast is shown instead of opening the map.
			if(isFromNavi){
				Tools.showToast(com.common.utils.R.string.sNavigationShareLocationTip);
			}else {
				Intent intent = new Intent(context, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc",true);
				startActivity(intent);
			}
			break;
		case R.id.real_time_location_tip_stop:
			sendRealTimeLocation("real_time_location_end");
			break;
		}
	}
	
	public void setSingleEditTextCallback(
			SingleEditTextCallback singleEditTextCallback) {
		this.singleEditTextCallback = singleEditTextCallback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only the first time and only while the fragment is visible to the user; in other
		// cases initData must be called from outside.
		if(!isLoaded && getUserVisibleHint()){
			initData(true);	
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(context);
		background_file=new File(backgroundpath);
		all_back_file=new File(backgroundpath,"chat_all_background.jpeg");
		// Must run before initView, which reads bShowTitle, toUserNickname and isFromNavi.
		getArgumentsData();
		View rootView = inflater.inflate(R.layout.activity_single_chat, null);
		initView(rootView);
		initBackground();
		return rootView;
	}
	
	
	public void initData(boolean isSetSelected)
	{
		// The notification id is the peer id truncated to int.
		Tools.cancelNotification((int)toUserId,SynoriaApplication.getInstance());
		
		isLoaded = true;
		new AsyncTask<String, Void , List<ChatMsgBean>>(){


			@Override
			protected	List<ChatMsgBean> doInBackground(String... params) {
				// mList is replaced on the worker thread and handed to the adapter in
				// onPostExecute on the UI thread.
				mList = ChatLogic.getInstance().getChatMsgList(toUserId,mineId);
				
				return mList;
			}

			@Override
			protected void onPostExecute(List<ChatMsgBean> result) {
				super.onPostExecute(result);
				
				mAdapter.setData(mList);
				if(!isScroll)
					lv_chatlist.setSelection(mList.size()-1);

			}
		}.execute("hkjshk");
		
	}
	
	/**
	 * Returns true for a null or empty adapter. It also returns true when the last visible
	 * position is within one of the final item (the footer) and that child's bottom does not pass
	 * the list's bottom. For example, with 20 messages plus the footer, lastItemPosition is 20,
	 * and a last visible position of 19 passes the first check.
	 */
	protected boolean isLastItemVisible(ListView listview) {
		final Adapter adapter = listview.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = listview.getLastVisiblePosition();

		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - listview.getFirstVisiblePosition();
			final int childCount = listview.getChildCount();
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = listview.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listview.getBottom();
			}
		}
		
		return false;
	}

	private void getArgumentsData() {
		Bundle bundle = getArguments();
		toUserId = bundle.getLong("toUserId", -1);
		toUserNickname = bundle.getString("toUserNickname");
		mineId = SettingUtil.getInstance().getUserId();
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");
		// The chat permission is fetched off the main thread; see isCanChat.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isCanChat = ContactLogic.getInstance().isCanChat(toUserId);
				
			}
		}).start();
		
	}
	
	public void initBackground(){
		// Looks up the background under key mineId+toUserId, so peer 7 seen by user 5 uses key 12.
		// If the mapped path is not an existing file, it falls back to the global file. A "delete"
		// marker overrides both, so a chat whose own background was deleted does not pick up the
		// global image.
		String backMapPath = SynoriaApplication.backMap.get(mineId+toUserId);
		backPath = SynoriaApplication.backMap.get(mineId+toUserId);
		if(!Tools.isFile(backPath)){
			if (Tools.isFile(all_back_file)) {
				backPath = all_back_file.getAbsolutePath();
			}
		}
		
		if(backMapPath!=null&&backMapPath.equals("delete")){
			backPath = backMapPath;
		}
	}

	@SuppressLint("NewApi")
	private void initView(View rootView) {
		if (!bShowTitle) {
			rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
		}
		real_time_location_tip_view = (LinearLayout) rootView.findViewById(R.id.real_time_location_tip_view);
		real_time_location_tip_stop = (TextView) rootView.findViewById(R.id.real_time_location_tip_stop);

		// ll_input and img_back belong to the host activity's layout; the layout listener added
		// here is removed in onDestroyView.
		input=(LinearLayout) getActivity().findViewById(R.id.ll_input);
		input_vto=input.getViewTreeObserver();
		input_vto.addOnGlobalLayoutListener(this);
		
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		
		
		lv_chatlist=(ListView) rootView.findViewById(R.id.lv_chatlist);
		

		// The footer is added before setAdapter, which older platform versions require.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
		lv_chatlist.addFooterView(footerView);
		rl_chat_input = (RelativeLayout)rootView.findViewById(R.id.rl_chat_input);
		
		TextView title = (TextView)rootView.findViewById(com.common.utils.R.id.top_bar_title);
		title.setText(toUserNickname);
		
		// mList is still null at this point; the rows arrive later through setData in initData.
		mAdapter=new SingleChatAdapter(context,mList,isFromNavi);
		lv_chatlist.setAdapter(mAdapter);
		clickListener();
	
	}
	/**
	 * Posts the selection so that it runs after the pending layout. mAdapter's count excludes the
	 * footer, so the index equals the footer's position below the last message.
	 */
	public void scrollMyListViewToBottom() {
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}

	
	/**
	 * Same as scrollMyListViewToBottom, but it first ends any fling so that the jump is not
	 * overridden.
	 */
	public void selectListViewBottom(){
		stop(lv_chatlist);
		lv_chatlist.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				lv_chatlist.setSelection(mAdapter.getCount());
			}
		});
	}

	
	private void clickListener()
	{

		// Accepting a location share from a row confirms it, which starts position updates, and
		// then opens the map in real-time mode.
		mAdapter.setRealTimeLocationCallback(new SingleChatAdapter.RealTimeLocationCallback() {
			
			@Override
			public void realtime() {
				confirmRealTimeLocation();
				Intent intent = new Intent(context, MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc",true);
				context.startActivity(intent);
			}
		});

		real_time_location_tip_stop.setOnClickListener(this);
		real_time_location_tip_view.setOnClickListener(this);
		rl_chat_input.setOnClickListener(onClickListener);
		rl_chat_input.setOnLongClickListener(onLongClickListener);
		
		

		// The listener always returns false, so the list still scrolls and handles clicks normally
		// while the long-press timer runs.
		lv_chatlist.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX=event.getX();
					startY=event.getY();
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							mHandler.sendEmptyMessage(EDIT_DIALOG);//编辑框弹窗界面
							
						}
					}, 500);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Straight-line distance from the touch-down point. A move of (6, 8) gives 10
					// and keeps the timer; a move of (9, 9) gives about 12.7 and cancels it.
					double distance = Math.sqrt(((event.getX()-startX)*(event.getX()-startX))+((event.getY()-startY)*(event.getY()-startY)));
					if(distance > 10){
					if(timer!=null){
						timer.cancel();
						timer=null;
					}
					}
					// Called on every move, however small; setListViewScrollCallBack must have
					// been called first.
					listViewScrollCallBack.scrollBack();
					break;
	
				}
				
				return false;
			}
		});
		
		lv_chatlist.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem+visibleItemCount != totalItemCount){
					isScroll= true;
				}
				// A height of 0 means the list has not been laid out yet, so a scroll to the
				// bottom is posted for after layout.
				if(lv_chatlist.getHeight()==0){
					scrollMyListViewToBottom();
				}
			}
		});

	}

	/**
	 * whiches is the array editBackground builds from the delete options that currently apply.
	 */
	private void showDialog(final DialogUtil dialog, int[] whiches) {

		
		dialog.showDialog(whiches, new DialogUtil.DialogCallback() {

			@SuppressLint("NewApi") 
			@Override
			public void onClickBack(int clickId) {
				switch (clickId) {
				case R.id.set_tv:
					Intent intent = new Intent(context, LocalImageListActivity.class);
					intent.putExtra("type", 1);
					
					// Limits the picker to one image; onActivityResult sets the limit back to 4.
					Bimp.CAN_ADD_MAX_COUNT=1;
					startActivityForResult(intent, EDIT_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.set_all:
					Intent all_back_intent = new Intent(context, LocalImageListActivity.class);
					all_back_intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT=1;
					startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.delete_ll:
					//删除的是关联的聊天界面背景图片
					if(!backPath.contains("chat_all_background")) {
						
						Tools.deleteFile(backPath);
					}
					SynoriaApplication.backMap.put(mineId+toUserId,"delete");
					backPath ="";
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.delete_all:
					// Removes every file in the background directory and forgets every per-chat
					// mapping.
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.cancel_tv:
					dialog.dismiss();
					break;
				}

			}
		});

	}

	@SuppressLint("NewApi") 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// A result code of 0 is RESULT_CANCELED; any other code is treated as a pick and reads
		// item 0 of Bimp.tempSelectBitmap, so the picker must have left an item there.
		if(resultCode!=0){
			switch (requestCode) {
			case EDIT_BACKGROUND:
				File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				if (background_file.exists()) {
					Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(background_bit);
					img_back.setImageDrawable(drawable);
					backPath = background_file.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT=4;
				Bimp.tempSelectBitmap.clear();
				break;
			case EDIT_ALL_BACKGROUND:
				File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				if (all_back_file.exists()) {
					Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(all_background_bit);
					img_back.setImageDrawable(drawable);
					backPath = all_back_file.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT=4;
				Bimp.tempSelectBitmap.clear();
				// Once the global background is set, the per-chat mappings and database rows are
				// cleared so that every chat falls back to the global file.
				SynoriaApplication.backMap.clear();
				ChatBackgroundOperDb.getInstance().deleteAllBackground();
				break;
			default:
				break;
			}
		}else{
			Bimp.CAN_ADD_MAX_COUNT=4;
		}
	}

	//设置所有对话界面背景
	private File setAllBackground(String path) {
		// Empties the whole background directory, per-chat files included, before writing a
		// resized copy of the picked image as the global file.
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath, "chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024,70);
		return file;
	}
	
	//设置单个对话界面背景
	private File setBackground(String path) {
		// The file is named after the key sum, for example 12.jpeg for users 5 and 7, and the key
		// is mapped to it in backMap.
		long id=mineId+toUserId;
		File file = new File(backgroundpath,id+".jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(),1024,70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}

	@Override
	public void onDestroyView() {
		// Detaches from the activity's input bar so that its layouts stop calling into this
		// fragment once its view is gone.
		input.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private DialogUtil dialog;
	/**
	 * Offers delete_ll when backPath is an existing file and delete_all when the directory holds
	 * any file. With 12.jpeg in the directory and backPath pointing to it, both options are
	 * offered.
	 */
	private void editBackground() {
		int[] itemIds = { R.id.set_tv, R.id.set_all, R.id.delete_ll,R.id.delete_all, R.id.cancel_tv };
		dialog = new DialogUtil(context,R.layout.editbackground_dialog, itemIds,Gravity.BOTTOM,0,0,0,0);
		int[] deletes = {};
		if (Tools.isFile(backPath)) {
			deletes = new int[] { R.id.delete_ll};
		}
		if (background_file.isDirectory()) {
			if (background_file.listFiles().length > 0) {
				deletes = new int[] { R.id.delete_all };
				if (Tools.isFile(backPath)) {
					deletes = new int[] { R.id.delete_ll, R.id.delete_all };
				}
			}
		}

		showDialog(dialog, deletes);
	}
	/**
	 * Blank text after trimming only shows a toast; a real send clears isScroll so that the next
	 * reload jumps to the bottom.
	 */
	public void sendMsg(String msg) {
		if(isCanChat)
		{
			
			msg=msg.trim();
			if(!msg.isEmpty()){
				isScroll=false;
				ChatLogic.getInstance().sendMsgText(toUserId,toUserNickname,msg);
			}else{
				Tools.showToast(com.common.utils.R.string.sChatNoBlankMassage);
				
			}
		}else{
			Tools.showToast(com.common.utils.R.string.sNotAllowedChat);
		}
	}
	
	public void sendShareAppMsg() {
		if(isCanChat)
		{
			isScroll=false;
			ChatLogic.getInstance().sendShareAppMsg(context,toUserId,toUserNickname);
		}else{
			Tools.showToast(com.common.utils.R.string.sNotAllowedChat);
		}
	}
	public void sendVoice(String path,long duration){

		if(isCanChat)
		{
			try {
				isScroll=false;
				ChatLogic.getInstance().sendMsgVoice(toUserId,toUserNickname,"amr",path,duration);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Tools.showToast(com.common.utils.R.string.sNotAllowedChat);
		}
	}
	
	/**
	 * Sends without checking isCanChat.
	 */
	public void sharePoi(String msg) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId,toUserNickname,msg);
		
	}

	/**
	 * Video items are collected into one batch insert followed by a single session update, while
	 * image items go one by one through sendImg. A video without a thumbnail gets one generated
	 * and saved to the cache under a timestamped name at quality 50.
	 */
	public void sendImgOrVideo(List<ImageItem> chatData) {
		if(isCanChat)
		{
			isScroll = false;
			
			//批量插入
			List<ChatMsgBean> chatMsgs = new ArrayList<ChatMsgBean>();
			for (int i=0 ; i<chatData.size() ; i++) {
				if(chatData.get(i).isVideo()){
					ChatMsgBean bean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_video");
					bean.setTime(DateUtils.getCurrTime());
					String videoNativePath = chatData.get(i).getZipPath();
					long videoDuration = chatData.get(i).getVideoDuration();
					if(chatData.get(i).getVideoThumbPath() == null){
						Bitmap bitmap = BitmapTools.getVideoThumbnail(videoNativePath, 2);
						String thumbName = Tools.getCachePicPath(context)    //路径
								+	"thumb_"+System.currentTimeMillis()+".jpeg";    //文件名
						
						BitmapTools.compressBitmap2File(bitmap, thumbName, 50);
						bean.setMediaThumbNativePath(thumbName);
					}else{
						bean.setMediaThumbNativePath(chatData.get(i).getVideoThumbPath());
					}
					
					bean.setMediaNativePath(videoNativePath);
					JSONObject contentJson = new JSONObject();
					File videoFile = new File(videoNativePath);
					long videoSize = 0;
					if(videoFile != null && videoFile.exists()){
						videoSize = videoFile.length();
					}
					try {
						contentJson.put("videoDuration", videoDuration);
						contentJson.put("videoSize", videoSize);
						contentJson.put("videoUrl", "");
						contentJson.put("width", chatData.get(i).getWidth());
						contentJson.put("height",chatData.get(i).getHeight());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					bean.setContent(	contentJson.toString());
					// The Smack Message is built only to obtain a packet id for the stored row; it
					// is not sent here.
					org.jivesoftware.smack.packet.Message message = getMessageBean("","msg_type_video");
					bean.setMessageId(message.getPacketID());
					bean.setSendStatus(1);
					chatMsgs.add(bean);
					 
				}else{
					sendImg(chatData.get(i));
				}
			}
			if(chatMsgs != null && chatMsgs.size() > 0){
				ChatOperDb.getInstance().insertChatMsgs(chatMsgs);
				updateSession(toUserId,toUserNickname,"msg_type_text",SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo));
			}
			
			
		}else{
			Tools.showToast(com.common.utils.R.string.sNotAllowedChat);
		}
	}
		
		
	
	
	public void sendImg(ImageItem item) {
		if(isCanChat)
		{
			isScroll=false;
			ChatLogic.getInstance().sendMsgImg(toUserId,toUserNickname,item);
		}else{
			Tools.showToast(com.common.utils.R.string.sNotAllowedChat);
		}
	}

	/**
	 * Only hides the tip; a true value leaves it as it is.
	 */
	public void setRealTimeLocTipVisible(boolean isVisible) {
		if(real_time_location_tip_view != null && !isVisible) {
			real_time_location_tip_view.setVisibility(View.GONE);
		}
	}

	/**
	 * "real_time_location_start" records the peer in the application's static fields, adds the own
	 * user id to userIds once and opens the map. "real_time_location_end" cancels the shared
	 * timer, removes the own id and resets realTimeLocId to 0. Any state, including other values,
	 * is forwarded to ChatLogic.
	 */
	public void sendRealTimeLocation(final String state) {

		if(state.equals("real_time_location_start")){
			// if sharelocation
			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, true));
			if(Constant.bInitNavSystem)
				PositionLogic.enterChatShareLocation(context);
			SynoriaApplication.realTimeLocId =toUserId;
			SynoriaApplication.realTimeNickName = toUserNickname;
			SynoriaApplication.realTimeLocType ="singlechat";
			if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
				SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId())); 
			}
			
			Intent intent = new Intent(context, MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc",true);
			startActivity(intent);
			
			
		}
		
		if(state.equals("real_time_location_end")){
			if(SynoriaApplication.timer != null){
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;  
			}
			SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
			SynoriaApplication.realTimeLocId=0;
			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, false));
			if(Constant.bInitNavSystem)
				PositionLogic.exitChatShareLocation();
		}
		ChatLogic.getInstance().sendRealTimeLocation(state,toUserId,toUserNickname,null);
	}
	
	
	//实时地理位置确认
	public void confirmRealTimeLocation() {
		// if sharelocation
		if(Constant.bInitNavSystem)
			PositionLogic.enterChatShareLocation(context);
		SynoriaApplication.realTimeLocId =toUserId;
		SynoriaApplication.realTimeNickName = toUserNickname;
		SynoriaApplication.realTimeLocType ="singlechat";
		if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId())) {
			SynoriaApplication.userIds.add(Long.valueOf(SettingUtil.getInstance().getUserId())); 
		}
		// Unlike the start path of sendRealTimeLocation, this also starts periodic position
		// updates, and their timer is stored where the end path cancels it.
		SynoriaApplication.timer =ChatLogic.getInstance().startPositionUpdates(SynoriaApplication.userIds);
		
		ChatLogic.getInstance().confirmRealTimeLocation("real_time_location_start",toUserId,toUserNickname,null);
	}

	/**
	 * Stores a video row and updates the session directly, without an isCanChat check.
	 */
	public void sendVideo(ImageItem item) {
		
		ChatMsgBean bean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_video");
		bean.setTime(DateUtils.getCurrTime());
		Debuglog.i("sendVideoTime", "sendVideo="+DateUtils.getCurrTime());
		bean.setMediaNativePath(item.getSourcePath());
		bean.setMediaThumbNativePath(item.getVideoThumbPath());
		
		JSONObject contentJson = new JSONObject();
		File videoFile = new File(item.getSourcePath());
		long videoSize = 0;
		if(videoFile != null && videoFile.exists()){
			videoSize = videoFile.length();
		}
		try {
			contentJson.put("videoDuration", item.getVideoDuration());
			contentJson.put("videoSize", videoSize);
			contentJson.put("videoUrl", "");
			contentJson.put("width", item.getWidth());
			contentJson.put("height",item.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bean.setContent(contentJson.toString());
		org.jivesoftware.smack.packet.Message mesgBean =getMessageBean("","msg_type_video");
		bean.setMessageId(mesgBean.getPacketID());
		bean.setSendStatus(1);
		ChatOperDb.getInstance().insertChatMsg(bean);
		updateSession(toUserId,toUserNickname,"msg_type_text",SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo));
		
	}
	
	public void sendFile(String path) {
		ChatMsgBean bean = ChatLogic.getInstance().getChatInfoTo(toUserId,toUserNickname,"","msg_type_file");
		bean.setTime(DateUtils.getCurrTime());
		
		bean.setMediaNativePath(path);
		
		JSONObject contentJson = new JSONObject();
		File file = new File(path);
		if(file != null && file.exists()){
			try {
				contentJson.put("fileSize", file.length());
				contentJson.put("fileName", Tools.getFileFormatName(path));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		bean.setContent(	contentJson.toString());
		org.jivesoftware.smack.packet.Message mesgBean =getMessageBean("","msg_type_file");
		bean.setMessageId(mesgBean.getPacketID());
		bean.setSendStatus(1);
		bean.setIsComing(1);
		ChatOperDb.getInstance().insertChatMsg(bean);
		updateSession(toUserId,toUserNickname,"msg_type_text",SynoriaApplication.getInstance().getString(com.common.utils.R.string.Files));
		
	}

	/**
	 * Records the peer as the session's sender and the current user as its receiver with zero
	 * unread; callers pass the type "msg_type_text" with a localized label as the content.
	 */
	void updateSession(long fromUserId,String fromUserNickName,String type,String content)
	{
		final ChatSessionBean chatSessionBean = new ChatSessionBean();
		chatSessionBean.setFromUserId(fromUserId);
		chatSessionBean.setFromUserNickName(fromUserNickName);
		chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatSessionBean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		chatSessionBean.setNotReadCount(0);
		chatSessionBean.setContent(content);
		chatSessionBean.setTime(DateUtils.getCurrTime());
		chatSessionBean.setType(type);
		chatSessionBean.setChatType("chat");
		
		ChatOperDb.getInstance().insertOrUpdateSession(chatSessionBean);
	}

	/**
	 * The body is set only when it is non-empty; a null or empty avatar URL becomes "" so that the
	 * property is always present.
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String msgBody, String type) {
		org.jivesoftware.smack.packet.Message mesg = new org.jivesoftware.smack.packet.Message();
		if (!TextUtils.isEmpty(msgBody)) {
			mesg.setBody(msgBody);
		}
		mesg.setProperty("msgType", type);
		mesg.setProperty("fromNickName", SettingUtil.getInstance().getUserNickName());
		String fromImgUrl = SettingUtil.getInstance().getUserAvatarUrl();
		if(TextUtils.isEmpty(fromImgUrl)){
			fromImgUrl = "";
		}
		mesg.setProperty("fromImgUrl", fromImgUrl);
		return mesg;
	}

	public void setListViewScrollCallBack(SingleListViewScrollCallBack listViewScrollCallBack) {
		this.listViewScrollCallBack=listViewScrollCallBack;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-lays out the background dialog only if editBackground has created it.
		if(dialog!=null){
			dialog.initdialog(getActivity(),Gravity.BOTTOM,0,0,0,0);
		}
	}

	public interface SingleHideMoreClickListener {
		void hideMoreClickListen();
	}

	public interface SingleEditTextCallback {
		void editTextCallback(String text);
	}
	//回调接口
	public interface SingleListViewScrollCallBack {
		void scrollBack();
	}

	/**
	 * 清空聊天列表
	 */
	public void clearChatList() {
		// isScroll is reset only when an adapter exists to refresh.
		if (mList != null && mList.size() > 0) {
			mList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				isScroll =  false;
			}
			
		}
	}
	public void updateMsg(ChatMsgBean msgBean){
		// Messages from any sender other than this peer are ignored.
		if(msgBean.getFromUserId() == toUserId){
			mAdapter.updateMsg(msgBean);
		}
	}
	public void insertMsg(ChatMsgBean msgBean){
		if(msgBean.getFromUserId() == toUserId){
			mAdapter.insertMsg(msgBean);
		}
	}
	public void initdialog(){
		mAdapter.initShareAppDialog();
	}


	public void shareBoobuzMsg(String msg) {
		ChatLogic.getInstance().sendSharePoiMsg(toUserId,toUserNickname,msg);
	}
}
