/*
 * Shows one group chat room as a message list and sends text, voice, image, video, file, place and
 * live-location messages to that room. The room comes from the fragment arguments. Outgoing
 * messages are either handed to MultiChatLogic or written straight to MultiChatOperDb together
 * with a session update. initData loads the stored messages on a worker thread and hands them to
 * MultiChatAdapter. A long press on the list opens a dialog that sets or deletes a chat background
 * image; the choice is kept as a file in the background folder and in SynoriaApplication.backMap.
 * Live-location state is shared with the rest of the app through static SynoriaApplication fields.
 */
package com.synoria.chat.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.activitys.ManageGroupActivity;
import com.synoria.chat.adapters.MultiChatAdapter;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.MultiChatOperDb;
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

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own title-bar and tip views, and listens for layout changes of the
 * activity's input bar so the list can keep clear of it.
 */
public class MultiChatFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{

	private View groupChatBtn;

	private List<MultiChatMsgBean> mList;

	private Context mContext;
	/**
	 * Own user id; its sum with roomID is the key for this room's background in backMap and in the
	 * background file name.
	 */
	private long mineId;
	private boolean isFromNavi;
	private android.content.Intent intent;

	private RelativeLayout rl_chat_input;
	private LinearLayout real_time_location_tip_view;

	/**
	 * Background path for this room; it can also hold the literal marker "delete", or "" after a
	 * delete from the dialog.
	 */
	private String backPath;
	/**
	 * background_file is the background folder itself; all_back_file is the one image shared by
	 * every room.
	 */
	private File background_file, all_back_file;
	private String backgroundpath;

	private LinearLayout input;

	private ImageView img_back;

	/**
	 * Codes for the message types that mHandler handles.
	 */
	private final int INIT_BG = 1;
	public final int EDIT_DIALOG = 2;
	private DialogUtil dialog;

	ListView lv_chatlist;
	private MultiChatAdapter mAdapter;
	private View footerView;
	private String roomName;
	
	private long toUserId;
	private long roomID;
	private String roomJid;

	/**
	 * Becomes true once the user scrolls away from the end, and stops initData from jumping to the
	 * last row; every send path and clearChatList set it back to false.
	 */
	private boolean isScroll;

	private TextView title;

	private boolean bShowTitle;

	/**
	 * Needs a "ChatSessionBean" entry in the arguments. The MultiUserChat is built only while an
	 * XMPP connection exists; the send methods build it later if it is still null.
	 */
	private void getArgumentsData() {
		Bundle bundle = getArguments();
		ChatSessionBean chatSessionBean = (ChatSessionBean) bundle.getSerializable("ChatSessionBean");
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");

		roomJid = chatSessionBean.getRoomJid();
		toUserId = chatSessionBean.getToUserId();
		roomName = chatSessionBean.getRoomName();
		roomID = chatSessionBean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
		if (SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, chatSessionBean.getRoomJid());
		}
	}

	private ViewTreeObserver input_vto;
	private boolean isLoaded = false;
	/**
	 * Only false has an effect, which is to hide the tip view; true leaves the view as it is.
	 */
	public void setRealTimeLocTipVisible(boolean isVisible){
		if(real_time_location_tip_view != null && !isVisible){
			real_time_location_tip_view.setVisibility(View.GONE);
		}
	}
	private static Field mFlingEndField = null;
	private static Method mFlingEndMethod = null;
	// Reflection handles used to stop a running fling of the list
	static {
		try{
			mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
			mFlingEndField.setAccessible(true);
			// endFling is looked up on the declared type of the private mFlingRunnable field, and
			// both are made accessible once for all instances.
			mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
			mFlingEndMethod.setAccessible(true);
		}catch(Exception e){
			// If any lookup fails the method handle stays null, and stop then does nothing.
			mFlingEndMethod = null;
		}
	}
	/**
	 * Ends a running fling on the given list through the reflected handles, so a following
	 * setSelection is not overridden by the ongoing scroll; any reflection error is ignored.
	 */
	public void stop(ListView listView){
		try {
			if (mFlingEndMethod != null) {
				mFlingEndMethod.invoke(mFlingEndField.get(listView));
			}
		} catch (Exception e) {
		} 
	}

	/**
	 * Cancels the pending long-press timer started by the touch listener.
	 */
	public void clearTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private String delete_all_back = "delete_all_back";

	/**
	 * The input bar is 50dp tall at rest. Whatever height it gains beyond that becomes the list's
	 * bottom margin. Example: at density 2 the default is 100px, so an input bar of 160px gives a
	 * 60px margin and one of 100px gives 0.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv_chatlist.getLayoutParams();

		int inputHeight = input.getHeight();
		int defaultHeight = Tools.dp2Px(mContext,50);
		int bottomMargin = params.bottomMargin;
		if(inputHeight == defaultHeight ){
			params.setMargins(0, 0, 0,0);
		}else{       
			params.setMargins(0, 0, 0,inputHeight-defaultHeight);
		}
		// The layout params are set only when the margin really changed, because setting them
		// always would trigger another layout pass and call this method again in a loop.
		if (params.bottomMargin != bottomMargin) {
			lv_chatlist.setLayoutParams(params);
		}
	}

	MultiHideMoreClickListener multiHideMoreClickListener;
	float startX;
	float startY;
	Timer timer;


	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Registers for group-name changes, which onDestroy undoes, and sets the title. It loads
	 * messages here only if the page is visible and nothing has been loaded yet.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.chat.action.groupname.change");
		mContext.registerReceiver(dbChangeReceiver, filterIntent);
		// A room name that contains the marker text %-1*! is shown as the default group name
		// string.
		if (roomName.contains("%-1*!")){
			title.setText(com.common.utils.R.string.sDefaultGroupName);
		}else{
			title.setText(roomName);
		}
		if(!isLoaded && getUserVisibleHint()){
			initData(true);
		}
	}
	public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener){
		this.multiHideMoreClickListener = multiHideMoreClickListener;
	}
	/**
	 * The order matters. The context and background paths are set first. getArgumentsData then
	 * fills roomID, mineId and isFromNavi, which initView and initBackground both read.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,android.os.Bundle savedInstanceState) {
		mContext = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(mContext);
		background_file = new File(backgroundpath);
		all_back_file = new File(backgroundpath, "chat_all_background.jpeg");
		getArgumentsData();

		View view = inflater.inflate(R.layout.activity_single_chat, null);
		initView(view);
		initBackground();
		return view;
	}

	/**
	 * Only works out backPath and does not draw anything; the order of checks is per-room file,
	 * then the shared file, then the "delete" marker, which wins over both.
	 */
	public void initBackground() {
		String deleteBackPath = SynoriaApplication.backMap.get(mineId + roomID);
		backPath = SynoriaApplication.backMap.get(mineId + roomID);
		// If there is no usable per-room file, it falls back to the shared background when that
		// file exists.
		if (!Tools.isFile(backPath)) {
			if (Tools.isFile(all_back_file)) {
				backPath = all_back_file.getAbsolutePath();
			}
		}
		
		
		// A "delete" entry is kept as the path itself, so the room knows its background was
		// removed on purpose.
		if (deleteBackPath != null) {
			if (deleteBackPath.equals("delete")) {
				backPath = deleteBackPath;
			}
		}



	}

	private TextView real_time_location_tip_stop;
	/**
	 * Some views come from the fragment layout, but ll_input and img_back come from the host
	 * activity, so the activity must contain them before this runs.
	 */
	@SuppressLint("NewApi")
	private void initView(View view){
		if (!bShowTitle){
			view.findViewById(R.id.top_title).setVisibility(View.GONE);
		}
		real_time_location_tip_view = (LinearLayout) view.findViewById(R.id.real_time_location_tip_view);
		if(SynoriaApplication.realTimeLocId == roomID){
		}
		real_time_location_tip_stop = (TextView) view.findViewById(R.id.real_time_location_tip_stop);

		input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
		input_vto = input.getViewTreeObserver();
		input_vto.addOnGlobalLayoutListener(this);
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
		lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view,null);
		// The footer is added before setAdapter, so the list wraps the adapter and counts the
		// footer as one extra row.
		lv_chatlist.addFooterView(footerView);
		rl_chat_input = (RelativeLayout) view.findViewById(R.id.rl_chat_input);

		title = (TextView) view.findViewById(com.common.utils.R.id.top_bar_title);
		groupChatBtn = view.findViewById(com.common.utils.R.id.img_manage_group);
		groupChatBtn.setVisibility(View.VISIBLE);
		// mList is still null at this point; initData passes in the loaded list later through
		// setData.
		mAdapter = new MultiChatAdapter(mContext, mList,isFromNavi);
		lv_chatlist.setAdapter(mAdapter);
		clickListener();
	}

	/**
	 * Uses the adapter count as the position, which with N messages is N: the footer row, one past
	 * the last message. The selection is posted so it runs after the pending layout.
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
	 * Same as scrollMyListViewToBottom, but ends a running fling first so the fling does not carry
	 * the list away again.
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
	private void clickListener() {
		mAdapter.setRealTimeLocationCallback(new MultiChatAdapter.RealTimeLocationCallback() {
			
			@Override
			public void realtime(MultiChatMsgBean bean) {
				// Registers this user as a live-location participant and starts position updates
				// before the map opens.
				confirmRealTimeLocation(bean);

				Intent intent = new Intent(mContext,MapActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(Intent.ACTION_MAIN);
				intent.putExtra("realtimeloc", true);
				mContext.startActivity(intent);
			}
		});
		groupChatBtn.setOnClickListener(this);
		real_time_location_tip_stop.setOnClickListener(this);
		real_time_location_tip_view.setOnClickListener(this);
		
		rl_chat_input.setOnClickListener(onClickListener);
		rl_chat_input.setOnLongClickListener(onLongClickListener);
		
		// A press held for 500 ms without moving opens the background dialog
		lv_chatlist.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					Debuglog.d("!!@@", startX+"---start---"+startY);
					// The task runs on the Timer thread, so it only posts EDIT_DIALOG, and
					// mHandler then opens the dialog.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mHandler.sendEmptyMessage(EDIT_DIALOG);
						}
					}, 500);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Debuglog.d("!!@@", event.getX()+"-------"+event.getY());
					// Moving more than 10px from the down point cancels the long press. Example:
					// down at (100,100) and move to (106,108) gives a distance of exactly 10, so
					// the timer stays.
					if (Math.sqrt((event.getX()-startX)*(event.getX()-startX) + (event.getY() - startY)*(event.getY() - startY)) > 10) {
						if (timer != null) {
							timer.cancel();
							timer = null;
							Debuglog.d("!!@@", event.getX()+"-------"+event.getY());
						}
					}
					// Called on every move with no null check, so setListViewScrollCallBack must
					// be called before the user can touch the list.
					listViewScrollCallBack.scrollBack();
					break;
				default:

					break;
				}
				// Returns false so the list still gets the event and scrolls and clicks as usual.
				return false;
			}
		});
		lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Marks the list as scrolled whenever the last row is not the last visible one;
				// nothing here sets it back.
				if(firstVisibleItem + visibleItemCount != totalItemCount){
					isScroll = true;
				}
				// A list that is not laid out yet (height 0) is sent to the bottom, so it opens on
				// the newest message.
				if(lv_chatlist.getHeight() == 0 ){
					scrollMyListViewToBottom();
				}
			}

		});


	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {
			return false;
		}
	};
	View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	/**
	 * Needs setHideMoreClickListener to have been called before; there is no null check.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			multiHideMoreClickListener.hideMoreClickListen();
		}
	};
	/**
	 * Request codes for picking a background for this room or for all rooms.
	 */
	final int EDIT_BACKGROUND = 305;
	final int EDIT_ALL_BACKGROUND = 306;

	/**
	 * Maps each dialog item to its action. The two set actions open the image picker for a single
	 * image; the two delete actions change files and backMap right away and clear the shown image.
	 */
	private void showDialog(final DialogUtil dialog, int[] id) {
		dialog.showDialog(id, new DialogUtil.DialogCallback() {

			@SuppressLint("NewApi")
			@Override
			public void onClickBack(int id) {
				switch (id) {
					case R.id.set_tv:
						Intent intent = new Intent(mContext,LocalImageListActivity.class);
						intent.putExtra("type", 1);
						// Limits the picker to one image; onActivityResult sets the limit back to
						// 4 on every result, including a cancel.
						Bimp.CAN_ADD_MAX_COUNT = 1;
						startActivityForResult(intent,EDIT_BACKGROUND);
						dialog.dismiss();
						break;
					case R.id.set_all:
						Intent all_back_intent = new Intent(mContext,LocalImageListActivity.class);
						all_back_intent.putExtra("type", 1);
						Bimp.CAN_ADD_MAX_COUNT = 1;
						startActivityForResult(all_back_intent,EDIT_ALL_BACKGROUND);
						dialog.dismiss();
						break;
					case R.id.cancel_tv:
						dialog.dismiss();
						break;
					case R.id.delete_ll:
						// The shared background is never deleted from here, so other rooms keep
						// it; only a per-room file is removed.
						if (!backPath.contains("chat_all_background")) {
							Tools.deleteFile(backPath);
						}
						// Writes the "delete" marker so that initBackground, on its next run, does
						// not fall back to the shared image for this room.
						SynoriaApplication.backMap.put(mineId + roomID, "delete");
						backPath = "";
						img_back.setImageDrawable(null);
						dialog.dismiss();
						break;
					case R.id.delete_all:
						// Clears the whole background folder, both per-room and shared files,
						// along with every backMap entry.
						FileUtil.deleteAllFiles(new File(backgroundpath));
						SynoriaApplication.backMap.clear();
						img_back.setImageDrawable(null);
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Picks which delete entries are passed to the dialog: delete_ll when backPath is an existing
	 * file, delete_all when the folder holds any file, both when both hold, and none otherwise.
	 */
	private void editBackground() {
		int[] id = new int[0];
		int[] itemIds = { R.id.set_tv, R.id.set_all, R.id.delete_ll, R.id.delete_all, R.id.cancel_tv };
		dialog = new DialogUtil(mContext, R.layout.editbackground_dialog, itemIds, Gravity.BOTTOM, 0, 0, 0, 0);
		if (Tools.isFile(backPath)) {
			id = new int[] { R.id.delete_ll };
		}

		if (background_file.isDirectory()) {
			if (background_file.listFiles().length > 0) {
				id = new int[] { R.id.delete_all };
				if (Tools.isFile(backPath)) {
					id = new int[] { R.id.delete_ll, R.id.delete_all };
				}
			}
		}
		showDialog(dialog, id);
		return;
	}
	
	/**
	 * Handles only the two background request codes. Results for MANAGE_CODE go to the host
	 * activity, because that request is started from the activity.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is RESULT_CANCELED: only the picker limit is put back and nothing
		// else changes.
		if (resultCode == 0) {
			Bimp.CAN_ADD_MAX_COUNT = 4;
			return;
		} else {
			switch (requestCode) {
				case EDIT_BACKGROUND:
					// Uses the first picked image. The local names shadow the fields of the same
					// name, which stay unchanged.
					File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
					if (background_file.exists()) {
						Bitmap background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
						Drawable drawable = new BitmapDrawable(background_bit);
						img_back.setImageDrawable(drawable);
						backPath = background_file.getAbsolutePath();
					}
					Bimp.CAN_ADD_MAX_COUNT = 4;
					Bimp.tempSelectBitmap.clear();
					break;
				case EDIT_ALL_BACKGROUND:
					// setAllBackground empties the folder first, so every per-room file is gone
					// before the shared file is written.
					File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
					if (all_back_file.exists()) {
						Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
						Drawable drawable = new BitmapDrawable(all_background_bit);
						img_back.setImageDrawable(drawable);
						backPath = all_back_file.getAbsolutePath();
					}
					Bimp.CAN_ADD_MAX_COUNT = 4;
					Bimp.tempSelectBitmap.clear();
					// Clears the per-room map and the stored background rows, so every room then
					// falls back to the new shared image.
					SynoriaApplication.backMap.clear();
					ChatBackgroundOperDb.getInstance().deleteAllBackground();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Carries work onto the handler's thread: a decoded background, the long-press dialog, and the
	 * live-location tip state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_BG:
				img_back.setImageBitmap((Bitmap) msg.obj);
				break;
			case EDIT_DIALOG:

				editBackground();
				break;
			// msg.obj is a Boolean; with false the tip is hidden.
			case REAL_TIME_LOC_HANDLER:
				setRealTimeLocTipVisible((Boolean)msg.obj);
			default:
				break;
			}
		};
	};
	private final int REAL_TIME_LOC_HANDLER = 301;

	/**
	 * The file name is the sum of the user id and the room id. Example: mineId 7 and roomID 12
	 * give 19.jpeg. The path is stored in backMap under the same key.
	 */
	private File setBackground(String path) {
		long id = mineId + roomID;
		File file = new File(backgroundpath, id + ".jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024d, 70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}

	/**
	 * Empties the background folder and then writes the picked image as chat_all_background.jpeg;
	 * it leaves backMap unchanged.
	 */
	private File setAllBackground(String path) {
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath, "chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024d, 70);

		return file;
	}
	
	/**
	 * Removes the layout listener from the activity-owned input bar, which outlives this view;
	 * otherwise onGlobalLayout would keep running against a destroyed view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		input.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	/**
	 * Matches the registerReceiver in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(dbChangeReceiver);
	}

	/**
	 * Clears this room's notification, with roomID narrowed to int as its id. It marks the page as
	 * loaded so onActivityCreated does not load again, then reads the messages off the main
	 * thread.
	 */
	public void initData(boolean isSetSelected) {
		Tools.cancelNotification((int)roomID,SynoriaApplication.getInstance());
		isLoaded = true;
		new AsyncTask<String, Void, List<MultiChatMsgBean>>(){

			@Override
			protected List<MultiChatMsgBean> doInBackground(String... params) {
				// mList is replaced on the worker thread, then handed to the adapter in
				// onPostExecute on the main thread.
				mList = MultiChatLogic.getInstance().getChatMsgList(roomJid, toUserId);
				return mList;
			}
			@Override
			protected void onPostExecute(List<MultiChatMsgBean> result) {
				super.onPostExecute(result);
				mAdapter.setData(mList);
				// Jumps to the last message unless the user has scrolled away.
				if (!isScroll){
					lv_chatlist.setSelection(mList.size() - 1);
				}

			}
		}.execute("hkjshk");
	}

	/**
	 * Returns true for a null or empty adapter. Otherwise it is true only when the last or
	 * second-to-last row is visible and the last visible child's bottom is not below the list's
	 * bottom.
	 */
	protected boolean isLastItemVisible(ListView listView) {
		final Adapter adapter = listView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		}

		// Counts come from the list's own adapter, so they include the footer. Example: 20
		// messages and the footer give lastItemPosition 20, and a last visible position of 19 is
		// enough to go on to the bottom check.
		final int lastItemPosition = adapter.getCount() - 1;
		final int lastVisiblePosition = listView.getLastVisiblePosition();

		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - listView.getFirstVisiblePosition();
			final int childCount = listView.getChildCount();
			// Clamps the child index so a position past the last attached child still finds a
			// view.
			final int index = Math.min(childIndex, childCount - 1);
			final View lastVisibleChild = listView.getChildAt(index);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= listView.getBottom();
			}
		}

		return false;
	}
	/**
	 * The tip view opens the live-location map, except in navigation mode, where only a toast is
	 * shown. The stop label ends sharing. The manage button opens group management.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.real_time_location_tip_view:
				if(isFromNavi){
					Tools.showToast(com.common.utils.R.string.sNavigationShareLocationTip);
				}else{
					Intent intent = new Intent(mContext,MapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction(Intent.ACTION_MAIN);
					intent.putExtra("realtimeloc", true);
					startActivity(intent);
				}
				
				break;
			case R.id.real_time_location_tip_stop:
				sendRealTimeLocation("real_time_location_end");
				break;
			case com.common.utils.R.id.img_manage_group:
				intent = new Intent(mContext, ManageGroupActivity.class);
				intent.putExtra("groupName", roomName);
				intent.putExtra("roomId", roomID);
				intent.putExtra("roomJid", roomJid);
				// Started from the activity, so the result with code 201 reaches the activity's
				// onActivityResult and not this fragment's.
				getActivity().startActivityForResult(intent, MANAGE_CODE);
				break;
			default:
				break;
		}
	}

	private final int MANAGE_CODE = 201;
	public void setOnRealTimeLocTipCancelListener(RealTimeLocTipCancelListener l) {
		realTimeLocTipCancelListener = l;
	}
	private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
	public interface RealTimeLocTipCancelListener{
		public void tipCancel();
	}
	/**
	 * Trims the text first. A message that is empty after trimming, such as "   ", only shows a
	 * toast and is not sent.
	 */
	public void sendMsg(String msg) {
		String messageBody = msg.trim();

		if (!messageBody.isEmpty()){
			// Builds the room chat object lazily and only while connected; the send itself goes
			// through MultiChatLogic with the room JID.
			if (multiUserChat == null && SynoriaApplication.xmppConnection != null){
				multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
			}
			isScroll = false;
			MultiChatLogic.getInstance().sendMsgText(roomJid, roomID, messageBody,roomName);
		}else{
			Tools.showToast(com.common.utils.R.string.sChatNoBlankMassage);
		}
	}
	MultiUserChat multiUserChat;

	public void sendShareAppMsg(){
		if (multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendShareAppMsg(mContext,roomJid, roomID, "",roomName);
	}
	/**
	 * Voice is always sent with the format string "amr" and the length in seconds the caller
	 * gives.
	 */
	public void sendVoice(String filePath, long lengthSec){
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendMsgVoice(roomJid,roomID,roomName,"amr",filePath,lengthSec);
	}

	/**
	 * Sends a place as JSON through MultiChatLogic; unlike the other send methods it does not
	 * reset isScroll.
	 */
	public void sharePoi(String curJson){
		new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, curJson,roomName);
	}

	/**
	 * Images are sent one at a time through sendImg. Videos are gathered and written to the
	 * database in one batch insert, followed by one session update, and only if at least one video
	 * was present.
	 */
	public void sendImgOrVideo(List<ImageItem> dataList){
		isScroll = false;
		List<MultiChatMsgBean> videos = new ArrayList<MultiChatMsgBean>();
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).isVideo()) {
				MultiChatMsgBean multiChatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
				String path = dataList.get(i).getZipPath();
				long duration = dataList.get(i).getVideoDuration();
				// With no thumbnail, one is made from the video and compressed into the cache
				// folder under a name with a timestamp, so it is unique for each call.
				if (dataList.get(i).getVideoThumbPath() == null) {
					Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path, 2);
					String VideoThumbPath = Tools.getCachePicPath(mContext) + "thumb_" + System.currentTimeMillis() + ".jpeg";
					BitmapTools.compressBitmap2File(firstFrameBitmap, VideoThumbPath, 50);
					multiChatMsgBean.setMediaThumbNativePath(VideoThumbPath);
				} else {
					multiChatMsgBean
							.setMediaThumbNativePath(dataList.get(i).getVideoThumbPath());
				}
				multiChatMsgBean.setMediaNativePath(path);
				JSONObject msgBody = new JSONObject();
				File videoFile = new File(path);
				long length = 0;
				if (videoFile != null && videoFile.exists()) {
					length = videoFile.length();
				}
				try {
					msgBody.put("videoDuration", duration);
					msgBody.put("videoSize", length);
					msgBody.put("videoUrl", "");
					msgBody.put("width", dataList.get(i).getWidth());
					msgBody.put("height", dataList.get(i).getHeight());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				multiChatMsgBean.setContent(msgBody.toString());
				// The packet is built here only to take its packet ID as the message ID.
				multiChatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video",roomName).getPacketID());
				multiChatMsgBean.setSendStatus(1);
				videos.add(multiChatMsgBean);
			} else {
				sendImg(dataList.get(i));
			}
		}
		if (videos != null && videos.size() > 0) {
			MultiChatOperDb.getInstance().insertMultiChatMsgs(videos);
			updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo), "msg_type_text", roomName);

		}
	}
	public void sendImg(ImageItem imageItem){
		isScroll = false;
		MultiChatLogic.getInstance().sendMsgImg(roomJid, roomID, roomName, imageItem);
	}


	/**
	 * Fills the fields shared by every outgoing message: own id and nickname, the room, the
	 * current time and unread 0; content and type come from the caller.
	 */
	private MultiChatMsgBean getChatInfoTo(String roomJid, long roomID, String messageBody,String msgType,String roomName){
		long clientTime=DateUtils.getCurrTime();
		MultiChatMsgBean chatMsgBean=new MultiChatMsgBean();
		chatMsgBean.setToUserId(SettingUtil.getInstance().getUserId());
		chatMsgBean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
		chatMsgBean.setRoomName(roomName);
		chatMsgBean.setRoomID(roomID);
		chatMsgBean.setFromJid(roomJid);
		chatMsgBean.setIsComing(1);
		chatMsgBean.setContent(messageBody);
		chatMsgBean.setDate(clientTime);
		chatMsgBean.setIsReaded(0);
		chatMsgBean.setType(msgType);
		return chatMsgBean;
	}


	/**
	 * Builds a groupchat packet addressed to the room JID. An empty body is left unset, and a
	 * missing avatar URL is sent as "" so the property is always present.
	 */
	private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid, long roomId, String messageBody, String msgType,String roomName){
		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(roomJid, org.jivesoftware.smack.packet.Message.Type.groupchat);
		if (!TextUtils.isEmpty(messageBody)) {
			msg.setBody(messageBody);
		}
		msg.setProperty("msgType",msgType);

		msg.setProperty("roomName", roomName);

		String fromImgUrl = SettingUtil.getInstance().getUserAvatarUrl();
		if (TextUtils.isEmpty(fromImgUrl))
			fromImgUrl = "";
		msg.setProperty("fromImgUrl", fromImgUrl);
		msg.setProperty("fromNickName", SettingUtil.getInstance().getUserNickName());
		msg.setProperty("roomId",roomId);
		return msg;
	}

	/**
	 * Same flow as the video branch of sendImgOrVideo, for one item: it takes the source path and
	 * the given thumbnail and inserts a single row.
	 */
	public void sendVideo(ImageItem item) {
		isScroll = false;
		MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName);
		chatMsgBean.setMediaNativePath(item.getSourcePath());
		chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());
		JSONObject msgBody = new JSONObject();
		File videoFile = new File(item.getSourcePath());
		long length = 0;
		if (videoFile != null && videoFile.exists()) {
			length = videoFile.length();
		}
		try {
			msgBody.put("videoDuration", item.getVideoDuration());
			msgBody.put("videoSize", length);
			msgBody.put("videoUrl", "");
			msgBody.put("width",item.getWidth());
			msgBody.put("height",item.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		chatMsgBean.setContent(msgBody.toString());
		org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_video",roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		chatMsgBean.setSendStatus(1);
		MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo), "msg_type_text", roomName);

	}

	/**
	 * Size and name are added only when the file exists; otherwise the content stays the empty
	 * JSON object "{}". The message is still stored and the session is updated.
	 */
	public void sendFile(String path) {
		MultiChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName);
		chatMsgBean.setMediaNativePath(path);
		JSONObject msgBody = new JSONObject();
		File file = new File(path);
		if (file != null && file.exists()) {
			try{
				msgBody.put("fileSize", file.length());
				msgBody.put("fileName",Tools.getFileFormatName(path));
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		chatMsgBean.setContent(msgBody.toString());
		org.jivesoftware.smack.packet.Message messageBean = getMessageBean(roomJid, roomID, "", "msg_type_file" ,roomName);
		chatMsgBean.setMessageId(messageBean.getPacketID());
		chatMsgBean.setSendStatus(1);
		chatMsgBean.setIsComing(1);
		MultiChatOperDb.getInstance().insertMultiChatMsg(chatMsgBean);
		updateSession(roomJid, roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.Files), "msg_type_text", roomName);
	}

	/**
	 * Writes the room's session entry with the given preview text and the current time. The unread
	 * count is 0, so the entry does not count the user's own messages as unread.
	 */
	void updateSession(String roomJid, long roomID, String messageBody, String msgType, String roomName){
		ChatSessionBean sessionBean=new ChatSessionBean();
		sessionBean.setFromJid(roomJid);
		sessionBean.setRoomName(roomName);
		sessionBean.setRoomID(roomID);
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId() );
		sessionBean.setContent(messageBody);
		sessionBean.setType(msgType);
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("groupChat");
		sessionBean.setNotReadCount(0);
		sessionBean.setTime(DateUtils.getCurrTime());
		MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
	}

	/**
	 * "real_time_location_start" and "real_time_location_end" also change the local sharing state.
	 * Every tag, these two included, is then sent to the room.
	 */
	public void sendRealTimeLocation(String tag) {
		if (tag.equals("real_time_location_start")) {

			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, true));
			if(Constant.bInitNavSystem)
				PositionLogic.enterChatShareLocation(mContext);
			
			// These static fields are how other screens tell which room is sharing; an id of 0
			// means no sharing is active.
			SynoriaApplication.realTimeLocId = roomID;
			SynoriaApplication.realTimeLocType = "multichat";
			SynoriaApplication.roomJid = roomJid;
			SynoriaApplication.roomName = roomName;
			if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId()))
				SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());

			Intent intent = new Intent(mContext,MapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("realtimeloc", true);
			startActivity(intent);
		}
		if (tag.equals("real_time_location_end")) {
			// Cancels the position-update timer that confirmRealTimeLocation stores in
			// SynoriaApplication.timer.
			if (SynoriaApplication.timer != null) {
				SynoriaApplication.timer.cancel();
				SynoriaApplication.timer = null;
			}
			SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
			SynoriaApplication.realTimeLocId = 0;
			mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, false));

			if(Constant.bInitNavSystem)
				PositionLogic.exitChatShareLocation();
		}
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().sendRealTimeLocation(roomJid, roomID, tag,roomName,null);
	}

	/**
	 * Joins a live-location share from a received message. Unlike sendRealTimeLocation it starts
	 * the periodic position updates itself and does not show the tip or open the map; the adapter
	 * callback opens the map after this call.
	 */
	public void confirmRealTimeLocation(MultiChatMsgBean mChatMsg) {
		if(Constant.bInitNavSystem)
			PositionLogic.enterChatShareLocation(mContext);
		
		if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId()))
			SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
		SynoriaApplication.realTimeLocId = roomID;
		SynoriaApplication.realTimeLocType = "multichat";
		SynoriaApplication.roomJid = roomJid;
		SynoriaApplication.roomName = roomName;
		
		// The returned timer is kept in static state, so the end path can cancel it from any
		// screen.
		SynoriaApplication.timer = ChatLogic.getInstance().startPositionUpdates(SynoriaApplication.userIds);
		if(multiUserChat == null && SynoriaApplication.xmppConnection != null){
			multiUserChat = new MultiUserChat(SynoriaApplication.xmppConnection, roomJid);
		}
		isScroll = false;
		MultiChatLogic.getInstance().confirmRealTimeLocation(roomJid, roomID, "real_time_location_start",
				roomName, null);
	}


	/**
	 * Changes the title only for a rename of this room, matched by JID, and keeps roomName in step
	 * so later messages carry the new name; any error is ignored.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context paramContext, Intent intent) {
			String action = intent.getAction();
			if ("db.chat.action.groupname.change".equals(action)){
				String jid = intent.getStringExtra("roomJid");
				if (TextUtils.equals(jid,roomJid)){
					try{
						String roomName = intent.getStringExtra("roomName");
						MultiChatFragment.this.roomName = roomName;
						title.setText(roomName);
					}catch(Exception e){
						
					}
				}
			}
		}
	};
	@Override
	public void onStop() {
		super.onStop();	
	}
	MultiListViewScrollCallBack listViewScrollCallBack;
	
	public void setListViewScrollCallBack(MultiListViewScrollCallBack l) {
		listViewScrollCallBack = l;
	}
	
	public interface MultiListViewScrollCallBack{
		public void scrollBack();
	}

	/**
	 * Builds the background dialog again for the new configuration, so it stays at the bottom
	 * after rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(dialog!=null)
			dialog.initdialog(getActivity(), Gravity.BOTTOM,0,0,0,0);
	};
	/**
	 * Does nothing when the list is null or already empty; isScroll is reset only when an adapter
	 * exists.
	 */
	public void clearChatList(){
		if(mList!=null && mList.size()>0){
			mList.clear();
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
				isScroll = false;
			}
		}
	}
	/**
	 * Skips messages that belong to other rooms.
	 */
	public void updateMsg(MultiChatMsgBean msg){
		if (msg.getRoomID() == roomID){
			mAdapter.updateMsg(msg);
		}
	}
	public void initdialog(){
		mAdapter.initShareAppDialog();
	}
	/**
	 * Sends the JSON through the same place-sharing call as sharePoi.
	 */
	public void shareBoobuzMsg(String curJson){
		MultiChatLogic.getInstance().sendSharePoiMsg(roomJid, roomID, curJson,roomName);
	}
	public interface MultiHideMoreClickListener{
		public void hideMoreClickListen();
		
	}

}
