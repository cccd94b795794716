/*
 * Shows one call-center group chat and sends messages into it. onCreateView reads the session
 * arguments, builds the list and its adapter, and hooks the hosting activity's input bar and
 * background image. initData then loads the messages off the UI thread. Each send method first
 * resolves the user's role in the room through CallCenterLogic, then passes it along with the
 * reply fields that the adapter's reply callback fills. Video and file sends instead build a row
 * locally, insert it into CallcenterChatOperDb and refresh the session row. A 500 ms press on the
 * list opens a dialog to set or delete a per-room or global background, tracked in
 * SynoriaApplication.backMap. Real-time location sharing toggles a tip bar and opens MapActivity.
 */
package com.synoria.chat.fragments;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.activitys.CallCenterManageActivity;
import com.synoria.chat.adapters.CallcenterChatAdapter;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.BitmapTools;
import com.synoria.chat.utils.Const;
import com.synoria.chat.utils.FileUtil;
import com.synoria.db.CallcenterChatOperDb;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the tip bar, the stop button and the manage button. It also
 * listens for global layouts of the activity's input bar, so the list can shrink as the input bar
 * grows.
 */
public class CallcenterChatFragment extends Fragment implements View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener{

    private Context context;
	/**
	 * Added to mineId, the sum forms the key for backMap and the per-room background file name.
	 * For example, mineId 100 and roomID 5 give key 105 and the file 105.jpeg.
	 */
	private long roomID;
    private String roomJid, roomName;
    /**
     * Passed with roomJid to CallCenterLogic when initData loads the message list.
     */
    private long toUserId;
    private TextView title;
    private View groupChatBtn;
    private LinearLayout real_time_location_tip_view;
    private TextView real_time_location_tip_stop;
	private long mineId;
	private Intent intent;
	private ListView lv_chatlist;
	private LinearLayout input;
	private ViewTreeObserver input_vto;
	private ImageView img_back;
	private CallcenterChatAdapter mAdapter;
	private List<CallCenterChatMsgBean> mList;
	private RelativeLayout rl_chat_input;
	private View footerView;
	private boolean bShowTitle;
	/**
	 * backgroundpath is the directory that holds every background image. backPath is the image
	 * currently in effect for this room, the "delete" marker, or "" after a per-room delete.
	 */
	private String backgroundpath;
	private String backPath;
	private File background_file;
	private File all_back_file;
	private DialogUtil dialog;
	private String delete_all_back = "delete_all_back";
	private RealTimeLocTipCancelListener realTimeLocTipCancelListener;
	private MultiListViewScrollCallBack listViewScrollCallBack;
	private MultiHideMoreClickListener multiHideMoreClickListener;
    /**
     * Set by initData, so onActivityCreated loads only when nothing has been loaded yet.
     */
    private boolean isLoaded = false;
    /**
     * The next four fields hold the reply target chosen through the adapter's reply callback.
     * Every send method passes them along, and only resetReplyData clears them, so a reply target
     * stays in effect until the host resets it.
     */
    private String replyNickName_="";
    private long replyUserId_;
    private boolean isReplyMsg_;
    private int byReplyId_;
    /**
     * Stays null until setCurrCallcenterRoomInfo is called or a send method looks it up. Its role
     * decides whether initView shows the manage button, and its role value is attached to every
     * sent message.
     */
    private CallCenterRoomBean callcenterBean=null;
    /**
     * onScroll sets this to true when the last row is out of view, and the send methods set it
     * back to false. While it is true, initData keeps the user's scroll position instead of
     * jumping to the last message.
     */
    private boolean isScroll;
    private boolean isFromNavi;
    private final int MANAGE_CODE = 201;
    /**
     * Does nothing when called before initView has found the tip view. Code running off the UI
     * thread reaches it through REAL_TIME_LOC_HANDLER.
     */
    public void setRealTimeLocTipVisible(boolean visible) {
        if (real_time_location_tip_view != null) {
            if (visible) {
                real_time_location_tip_view.setVisibility(View.VISIBLE);
            } else {
                real_time_location_tip_view.setVisibility(View.GONE);
            }
        }
    }
    /**
     * These are static, so the reflective lookup runs once per class load and all instances share
     * the result.
     */
    private static Field mFlingEndField = null;
    private static Method mFlingEndMethod = null;

    // Reflective access to AbsListView's fling runnable, used to stop an ongoing fling
    static {
        try {
            mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
            mFlingEndField.setAccessible(true);

            // endFling is looked up on the declared type of the runnable field. If either lookup
            // throws, the method stays null and stop becomes a no-op.
            mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
            mFlingEndMethod.setAccessible(true);
        } catch (Exception e) {
            mFlingEndMethod = null;
        }

    }
    /**
     * Stops a running fling by calling endFling on this list's fling runnable. If the list has
     * never flung, the field read gives null, invoke throws, and the catch swallows it.
     */
    public void stop( ListView list) {
        if (mFlingEndMethod == null) {
            return;
        }
        try {
            mFlingEndMethod.invoke(mFlingEndField.get(list));
        } catch (Exception e) {

        }
    }
    /**
     * Holds the long-press timer. ACTION_DOWN creates it. A move of more than 10 px, ACTION_UP,
     * ACTION_CANCEL or clearTimer cancels it and sets it back to null.
     */
    Timer timer;
    public void clearTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    /**
     * Any height the input bar gains above 50 dp becomes bottom margin on the list, so the newest
     * rows stay above the bar. For example, if 50 dp comes to 150 px and the bar is 210 px tall,
     * the list gets a 60 px bottom margin; at exactly 150 px the margin is reset to 0.
     */
    @Override
    public void onGlobalLayout() {
        android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_chatlist.getLayoutParams();
        int inputHeight = input.getHeight();
        int defaultHeight = Tools.dp2Px(context, 50);
        if (inputHeight == defaultHeight) {
            lp.setMargins(0, 0, 0, 0);
        } else {
            lp.setMargins(0, 0, 0, inputHeight - defaultHeight);
        }
        lv_chatlist.setLayoutParams(lp);
    }

    public void setHideMoreClickListener(MultiHideMoreClickListener multiHideMoreClickListener){
		this.multiHideMoreClickListener = multiHideMoreClickListener;
	}
    /**
     * The order matters here. context must be set before the background path is built, and
     * getArgumentsData must run before initBackground, because mineId and roomID form the backMap
     * key. mList is still null here, so the adapter starts empty until initData hands it the data.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		context = getActivity();
		backgroundpath = Tools.getChatBackgroundPath(context);
		background_file = new File(backgroundpath);
		all_back_file = new File(backgroundpath,"chat_all_background.jpeg");
    	getArgumentsData();
    	View view = inflater.inflate(R.layout.fragment_call_center_chat, null);
        initView(view);
        initBackground();
        return view;
    }
	private ChatDbChangeReceiver dbChangeReceiver;

    /**
     * Renames the title when a group-name-change broadcast carries this room's jid. Broadcasts for
     * other rooms are ignored, and any exception from setText is swallowed.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            String action = intent.getAction();

            if ("db.chat.action.groupname.change".equals(action)) {
                String jid = intent.getStringExtra("roomJid");
                if (TextUtils.equals(jid, roomJid)) {
                    try{
                        title.setText(intent.getStringExtra("roomName"));
                    }catch(Exception e){
                    }
                }
            }
        }
    };
	 /**
	  * Registers the receiver that onDestroy unregisters, so the two calls must stay paired. If
	  * roomName contains the marker string, the title shows the default group name. Otherwise
	  * roomName is used as the name of a string resource and looked up at runtime.
	  */
	 @Override
     public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
			dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
			IntentFilter filterIntent = new IntentFilter();
			filterIntent.addAction("db.chat.action.groupname.change");
			context.registerReceiver(dbChangeReceiver, filterIntent);
	        if(roomName.contains("%-1*!"))
	        	title.setText(com.common.utils.R.string.sDefaultGroupName);
	        else
	          title.setText(context.getResources().getIdentifier(roomName, "string",context.getPackageName()));
	        // When the fragment is not the visible page, nothing loads here, and the host has to
	        // call initData once the fragment is shown.
	        if(!isLoaded && getUserVisibleHint()){
                this.initData(true);

            }
	 }

    /**
     * Must be called before onCreateView for the manage button to appear. The send methods fall
     * back to their own lookup when this was never called.
     */
    public void setCurrCallcenterRoomInfo(CallCenterRoomBean roomBean){
        callcenterBean = roomBean;
    }
	/**
	 * Works out only the path and does not load any image. The room's own backMap entry is used
	 * when it names an existing file. Otherwise the global chat_all_background.jpeg is used if it
	 * exists. A "delete" entry overrides both, so a room whose background was deleted does not
	 * fall back to the global one.
	 */
	public void initBackground(){
		// The raw map entry is kept separately, because backPath may be replaced by the global
		// path before the marker is checked.
		String deleteBackPath = SynoriaApplication.backMap.get(mineId+roomID);
		backPath = SynoriaApplication.backMap.get(mineId+roomID);
			if(!Tools.isFile(backPath) && Tools.isFile(all_back_file)){
				backPath = all_back_file.getAbsolutePath();
			}
		if(deleteBackPath!=null&&deleteBackPath.equals("delete"))
			backPath = deleteBackPath;
	}
	/**
	 * The fragment must be created with arguments that hold a ChatSessionBean under
	 * "ChatSessionBean". A missing boolean flag reads as false.
	 */
	private void getArgumentsData(){
		Bundle bundle = getArguments();
		ChatSessionBean sessionBean = (ChatSessionBean)bundle.getSerializable("ChatSessionBean");
		bShowTitle = bundle.getBoolean("bShowTitle");
		isFromNavi = bundle.getBoolean("isFromNavi");
		roomJid = sessionBean.getRoomJid();
		toUserId = sessionBean.getToUserId();
		roomName = sessionBean.getRoomName();
		roomID = sessionBean.getRoomID();
		mineId = SettingUtil.getInstance().getUserId();
	}
	
	

    /**
     * Clears the reply target so the next send is a plain message. None of the send methods calls
     * this themselves.
     */
    public void resetReplyData(){
        replyNickName_="";
        replyUserId_=0;
        isReplyMsg_=false;
        byReplyId_=0;
    }
	/**
	 * ll_input and img_back are looked up in the activity's layout, not in the fragment's view, so
	 * the host layout must contain both. The layout listener added here is removed in onDestroy.
	 */
	private void initView(View view){
		if(!bShowTitle){
			view.findViewById(R.id.top_title).setVisibility(View.GONE);
		}
        real_time_location_tip_view = (LinearLayout) view.findViewById(R.id.real_time_location_tip_view);
        real_time_location_tip_stop = (TextView) view.findViewById(R.id.real_time_location_tip_stop);
		input = (LinearLayout) getActivity().findViewById(R.id.ll_input);
		input_vto = input.getViewTreeObserver();
		input_vto.addOnGlobalLayoutListener(this);
		img_back = (ImageView) getActivity().findViewById(R.id.img_back);
	    lv_chatlist = (ListView) view.findViewById(R.id.lv_chatlist);
	    footerView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_list_footer_view, null);
	    // The footer is added before setAdapter, which older ListView versions require for footers
	    // to appear.
	    lv_chatlist.addFooterView(footerView);
	    rl_chat_input = (RelativeLayout) view.findViewById(R.id.rl_chat_input);
	    title = (TextView)view.findViewById(com.common.utils.R.id.top_bar_title);
		groupChatBtn = view.findViewById(com.common.utils.R.id.img_manage_group);
        // The manage button is shown only for the member or owner role. It depends on
        // callcenterBean having been set before onCreateView.
        if(callcenterBean!=null&&(callcenterBean.getCallcenterRole()==Const.CALLCENTER_ROLE_MEMBER||callcenterBean.getCallcenterRole()==Const.CALLCENTER_ROLE_OWER)){
            groupChatBtn.setVisibility(View.VISIBLE);
        }
	    mAdapter = new CallcenterChatAdapter(context,mList,isFromNavi);
	    lv_chatlist.setAdapter(mAdapter);
	    clickListener();
	}

	/**
	 * Posting delays the jump until after the pending layout. setSelection(getCount()) targets the
	 * footer row. With 20 messages, positions 0 to 19 are messages and position 20 is the footer,
	 * which brings the last message fully into view.
	 */
	public void scrollMyListViewToBottom() {
	     lv_chatlist.post(new Runnable() {
	         @Override
	         public void run() {
	                 lv_chatlist.setSelection(mAdapter.getCount());
	         }
	     });
	}
    /**
     * A fling still running would move the list again after the jump, so the fling is stopped
     * before the bottom selection is posted.
     */
    public void selectListViewBottom(){
        stop(lv_chatlist);
        lv_chatlist.post(new Runnable() {
            @Override
            public void run() {
                lv_chatlist.setSelection(mAdapter.getCount());
            }
        });
    }
	private void clickListener(){
		mAdapter.setReplyClickListener(new CallcenterChatAdapter.ReplyClickListener() {
			@Override
			public void reply(boolean isReplyMsg, long replyUserId, String replyNickName,int byReplyId) {
				isReplyMsg_ = isReplyMsg;
				replyUserId_ = replyUserId;
				replyNickName_ = replyNickName;
                byReplyId_=byReplyId;
			}
		});
        // Opening a shared-location message joins the share. confirmRealTimeLocation adds the
        // sender and starts position updates. The current user is then added too, the map opens,
        // and the tip bar is shown.
        mAdapter.setRealTimeLocationCallback(new CallcenterChatAdapter.RealTimeLocationCallback() {
			@Override
			public void realtime(CallCenterChatMsgBean bean) {
                confirmRealTimeLocation(bean);
                if(!SynoriaApplication.userIds.contains(SettingUtil.getInstance().getUserId()))
                    SynoriaApplication.userIds.add(SettingUtil.getInstance().getUserId());
                Intent intent = new Intent(context, MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("realtimeloc", true);
                context.startActivity(intent);
                real_time_location_tip_view.setVisibility(View.VISIBLE);
			}
		});
		groupChatBtn.setOnClickListener(this);
		real_time_location_tip_view.setOnClickListener(this);
		real_time_location_tip_stop.setOnClickListener(this);
		// Tapping the input area asks the host to hide its "more" panel. The host must have set
		// multiHideMoreClickListener before the first tap.
		rl_chat_input.setOnClickListener(onClickListener);
		rl_chat_input.setOnLongClickListener(onLongClickListener);

        // A press held for 500 ms without moving opens the background edit dialog
        lv_chatlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // The TimerTask runs on the Timer's own thread, so it only posts EDIT_DIALOG to
                // mHandler, and the dialog is built on the handler's thread.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX=ev.getX();
                        startY=ev.getY();
                        Debuglog.d("!!@@",startX+"---start---"+startY);
                        timer=new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(EDIT_DIALOG);
                            }
                        },500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Debuglog.d("!!@@",ev.getX()+"-------"+ev.getY());
                        // This is the Euclidean distance from the down point, in pixels. Moving
                        // from (100,100) to (106,108) covers exactly 10 and keeps the timer.
                        // Moving to (107,108) covers about 10.6 and cancels it, so a drag never
                        // opens the dialog.
                        if(Math.sqrt((ev.getX()-startX)*(ev.getX()-startX)+(ev.getY()-startY)*(ev.getY()-startY))>10){
                            if(timer!=null){
                                timer.cancel();
                                timer=null;
                                Debuglog.d("!!@@",ev.getX()+"-------"+ev.getY());
                            }
                        }
                        // Runs on every move event, so setListViewScrollCallBack must be called
                        // before the user first drags the list.
                        listViewScrollCallBack.scrollBack();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if(timer!=null){
                            timer.cancel();
                            timer=null;
                        }
                        break;
                }

                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // dispatches clicks normally.
                return false;
            }
        });
    lv_chatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // This is true whenever the last row, counting the footer, is not in view. For
            // example, with 21 rows, a first visible row of 5 and 10 visible rows give 15, not 21,
            // so isScroll becomes true. It is never set back to false here.
            if(firstVisibleItem+visibleItemCount!=totalItemCount){
                isScroll=true;
            }
            // A height of 0 means the list has not been laid out yet, so the jump to the bottom is
            // posted for after layout.
            if (lv_chatlist.getHeight() == 0) {
                scrollMyListViewToBottom();
            }
        }
    });
	}
	float startX,startY;
	private final int INIT_BG = 1;
	public final int EDIT_DIALOG = 2;
    private final int REAL_TIME_LOC_HANDLER = 301;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. That is
     * the UI thread, so the timer thread and others use it to touch views.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INIT_BG:
				img_back.setImageBitmap((Bitmap)msg.obj);
				break;
			case EDIT_DIALOG:
				editBackground();
				break;
            case REAL_TIME_LOC_HANDLER:
                setRealTimeLocTipVisible((Boolean)msg.obj);
                break;
			default:
				break;
			}
		}
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    };
    /**
     * Returning false leaves the long press unconsumed, so the input area's normal click handling
     * is unaffected.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            multiHideMoreClickListener.hideMoreClickListen();
        }
    };
    /**
     * The ids chosen by editBackground are passed to DialogUtil together with this callback. Every
     * handled choice dismisses the dialog after acting.
     */
    private void showDialog(DialogUtil dialog,int[] ids){
		dialog.showDialog(ids,new DialogUtil.DialogCallback() {
			
			@Override
			public void onClickBack(int which) {
				switch(which){
				// Wipes the whole background directory, including the global image, and clears
				// backMap for every room, not just this one.
				case R.id.delete_all:
					FileUtil.deleteAllFiles(new File(backgroundpath));
					SynoriaApplication.backMap.clear();
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.set_tv:
					Intent intent = new Intent(context,LocalImageListActivity.class);
					intent.putExtra("type", 1);
					// Limits the picker to one image. onActivityResult and onDestroy restore the
					// shared limit to 4.
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(intent, EDIT_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.set_all:
					Intent all_back_intent = new Intent(context,LocalImageListActivity.class);
					all_back_intent.putExtra("type", 1);
					Bimp.CAN_ADD_MAX_COUNT = 1;
					startActivityForResult(all_back_intent, EDIT_ALL_BACKGROUND);
					dialog.dismiss();
					break;
				case R.id.delete_ll:
					// When backPath is the global image, the file is kept because other rooms
					// still use it. The room is then marked "delete" so initBackground no longer
					// falls back to the global image for this room.
					if(!backPath.contains("chat_all_background"))
						Tools.deleteFile(backPath);
					SynoriaApplication.backMap.put(mineId+roomID, "delete");
					backPath = "";
					img_back.setImageDrawable(null);
					dialog.dismiss();
					break;
				case R.id.cancel_tv:
					dialog.dismiss();
					break;
				default :
					break;
				}
				
			}
		});
    }
    /**
     * ids gets delete_ll when the current background path exists as a file. It gets delete_all
     * when the directory holds any file, and both when both conditions hold. Because the per-room
     * image lives in that directory, an existing per-room image always yields both ids.
     */
    private void editBackground(){
		int[] itemIds = { R.id.set_tv,R.id.set_all,R.id.delete_ll,R.id.delete_all,R.id.cancel_tv};
		dialog = new DialogUtil(context, R.layout.editbackground_dialog,itemIds, Gravity.BOTTOM,
				0, 0, 0, 0);
		
		int[] ids = new int[]{};
		
		if(Tools.isFile(backPath)){
			ids = new int[]{R.id.delete_ll};
		}
		// listFiles returns null for a path that is not a directory, so isDirectory is checked
		// first.
		if(background_file.isDirectory())
			if(background_file.listFiles().length>0){
				ids = new int[]{R.id.delete_all};
				
				if(Tools.isFile(backPath)){
					ids = new int[]{R.id.delete_ll,R.id.delete_all};
				}
		}
		showDialog(dialog, ids);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is RESULT_CANCELED. On cancel only the picker limit is restored and the selection list
		// is left as it is.
		if(resultCode!=0)
			switch(requestCode){
			case EDIT_BACKGROUND:
				// The picker leaves its choice in Bimp.tempSelectBitmap, and the first entry is
				// used. This local background_file is the new image, not the directory field of
				// the same name.
				File background_file = setBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				Bitmap background_bit ;
				if(background_file.exists()){
					background_bit = BitmapFactory.decodeFile(background_file.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(background_bit);
					img_back.setImageDrawable(drawable);
					backPath = background_file.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				break;
			case EDIT_ALL_BACKGROUND:
				// This local all_back_file shadows the field of the same name and points at the
				// freshly written global image.
				File all_back_file = setAllBackground(Bimp.tempSelectBitmap.get(0).getSourcePath());
				if(all_back_file.exists()){
					Bitmap all_background_bit = BitmapFactory.decodeFile(all_back_file.getAbsolutePath());
					Drawable drawable = new BitmapDrawable(all_background_bit);
					img_back.setImageDrawable(drawable);
					backPath = all_back_file.getAbsolutePath();
				}
				Bimp.CAN_ADD_MAX_COUNT = 4;
				Bimp.tempSelectBitmap.clear();
				// setAllBackground has already deleted every per-room image. Clearing the map,
				// including any "delete" markers, and the database records makes every room fall
				// back to the new global image.
				SynoriaApplication.backMap.clear();
				ChatBackgroundOperDb.getInstance().deleteAllBackground();
				break;
				default :
					break;
			}
		else
			Bimp.CAN_ADD_MAX_COUNT = 4;
	}
	private final static  int EDIT_BACKGROUND=305;
	private final static int EDIT_ALL_BACKGROUND=306;
	/**
	 * Writes a resized copy of the picked image to <backgroundpath>/<mineId+roomID>.jpeg and
	 * records that path in backMap under the same key. For example, key 105 gives 105.jpeg. An
	 * existing image for the room is overwritten.
	 */
	private File setBackground(String path){
		long id = mineId+roomID;
		File file = new File(backgroundpath,id+".jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024,70);
		SynoriaApplication.backMap.put(id, file.getAbsolutePath());
		return file;
	}
	/**
	 * Deletes every file in the background directory first, so all per-room images are gone before
	 * the new global image is written. backMap is left untouched, and the caller clears it.
	 */
	private File setAllBackground(String path){
		FileUtil.deleteAllFiles(new File(backgroundpath));
		File file = new File(backgroundpath,"chat_all_background.jpeg");
		BitmapUtils.generateMiddleBmp(path, file.getAbsolutePath(), 1024,70);
		return file;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The Bimp limits are static and shared with other screens, so they are restored here and
		// not left at the one-image value.
		Bimp.CAN_ADD_MAX_COUNT = 4;
		Bimp.MAX_VIDEO_COUNT=3;
		Bimp.MAX_PHOTO_COUNT=10;
		context.unregisterReceiver(dbChangeReceiver);
		// Asks the input view for its current observer, because a ViewTreeObserver kept from
		// earlier can stop being alive.
		input.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	/**
	 * Cancels the notification whose id is the hash of the callcenter JID, then reads the messages
	 * on a background thread. The list is handed to the adapter on the UI thread. Unless the user
	 * has scrolled up, the list then jumps to the last message, which is index size-1.
	 */
	public void initData(boolean isSetSelected){
        if (callcenterBean!=null)
            Tools.cancelNotification(callcenterBean.getCallcenterJID().hashCode(),SynoriaApplication.getInstance());
        isLoaded = true;
        new AsyncTask<String, Void, List<CallCenterChatMsgBean>>(){
            protected List<CallCenterChatMsgBean> doInBackground(String... params) {
                // mList is assigned on the background thread. clearChatList later clears this same
                // field.
                mList = CallCenterLogic.getInstance().getCallcenterChatMsgList(roomJid,toUserId);
                return mList;
            };
            protected void onPostExecute(List<CallCenterChatMsgBean> result) {
                super.onPostExecute(result);
                mAdapter.setData(mList);
                if(!isScroll)
                    lv_chatlist.setSelection(mList.size() - 1);
            };
        }.execute("hkjshk");
	}
	/**
	 * The tip bar reopens the map for the ongoing share, and the stop button ends the share. The
	 * manage button opens CallCenterManageActivity with the room's name, id and jid.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.real_time_location_tip_view:
                intent = new Intent(context,MapActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("realtimeloc", true);
                startActivity(intent);
                break;
            case R.id.real_time_location_tip_stop:
                sendRealTimeLocation("real_time_location_end");
                break;
			case com.common.utils.R.id.img_manage_group:
				intent = new Intent(context,CallCenterManageActivity.class);
				intent.putExtra("groupName", roomName);
				intent.putExtra("roomId", roomID);
				intent.putExtra("roomJid", roomJid);
				getActivity().startActivity(intent);
				break;
            default :
                break;
		}
	}

    public void setOnRealTimeLocTipCancelListener(RealTimeLocTipCancelListener listener) {
        this.realTimeLocTipCancelListener = listener;
    }

    /**
     * Only the trimmed text is sent, and blank input shows a toast instead. If the role still
     * cannot be resolved, nothing is sent and no message is shown.
     */
    public void sendMsg(String msg) {
        String newchars = msg.trim();
        if (!newchars.isEmpty()) {
            isScroll=false;
            if(callcenterBean==null){
                callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
            }
            if(callcenterBean!=null)
                CallCenterLogic.getInstance().sendMsgText(roomJid,roomID,newchars,roomName,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
        } else {
            Tools.showToast(com.common.utils.R.string.sChatNoBlankMassage);
        }
    }
    /**
     * Beans for other rooms are ignored, so one broadcast source can feed several chat screens.
     */
    public void updateMsg(CallCenterChatMsgBean bean){
        if(bean.getRoomID()==roomID) {
            mAdapter.updateMsg(bean);
        }
    }

    public void sendShareAppMsg(){
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null)
            CallCenterLogic.getInstance().sendShareAppMsg(context,roomJid,roomID,"",roomName,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }
    public void sharePoi(String content){
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null)
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid,roomID,content,roomName,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);

    }
    public void sendVoice(String audioPath, long duration) {
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        // The voice message is sent with the format string "amr" and its duration. Like the other
        // sends, it does nothing when no role can be resolved.
        if(callcenterBean!=null)
            CallCenterLogic.getInstance().sendMsgVoice(roomJid,roomID,roomName,"amr",audioPath,duration,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }

    /**
     * Images go out one by one through sendImg. Videos become local rows that are inserted in a
     * single batch after the loop. Once resolved, callcenterBean stays set, so the early return
     * can only happen on the first item, before anything has been sent or collected.
     */
    public void sendImgOrVideo(List<ImageItem> list) {
        isScroll=false;
        List<CallCenterChatMsgBean> videos = new ArrayList<CallCenterChatMsgBean>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isVideo()) {
                if(callcenterBean==null){
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                }
                if(callcenterBean==null)
                    return;
                CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
                String path = list.get(i).getZipPath();
                long duration = list.get(i).getVideoDuration();
                // Without a thumbnail path, a frame is taken from the video and written to the
                // cache as thumb_<current millis>.jpeg. The row then points at that file.
                if (list.get(i).getVideoThumbPath() == null) {
                    Bitmap firstFrameBitmap = BitmapTools.getVideoThumbnail(path,2);
                    String VideoThumbPath = Tools.getCachePicPath(context) + "thumb_"+ System.currentTimeMillis()+".jpeg";
                    BitmapTools.compressBitmap2File(firstFrameBitmap,VideoThumbPath, 50);
                    chatMsgBean.setMediaThumbNativePath(VideoThumbPath);
                }else{
                    chatMsgBean.setMediaThumbNativePath(list.get(i).getVideoThumbPath());
                }
                chatMsgBean.setMediaNativePath(path);
                JSONObject msgBody = new JSONObject();
                File videoFile = new File(path);
                // fileSize stays 0 when the video file does not exist.
                long fileSize = 0;
                if (videoFile != null && videoFile.exists()) {
                        fileSize = videoFile.length();
                }
                

                try {
                    msgBody.put("videoDuration", duration);
                    msgBody.put("videoSize", fileSize);
                    msgBody.put("videoUrl", "");
                    msgBody.put("width", list.get(i).getWidth());
                    msgBody.put("height", list.get(i).getHeight());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                chatMsgBean.setContent(msgBody.toString());
                // A Message is built only to take its generated packet ID as this row's message
                // id. That Message is not sent here.
                chatMsgBean.setMessageId(getMessageBean(roomJid,roomID,"", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
                chatMsgBean.setSendStatus(1);
                videos.add(chatMsgBean);
                
            } else {
                if(callcenterBean==null){
                    callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
                }
                if(callcenterBean==null)
                    return;
                sendImg(list.get(i));
            }
        }
        // The session preview shows the localized video label, but with the type msg_type_text.
        if (videos != null&&videos.size() > 0) {
            CallcenterChatOperDb.getInstance().insertCallcenterMsgs(videos);
            updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo), "msg_type_text", roomName);
        }

    }

    public void sendImg(ImageItem item){
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null)
            CallCenterLogic.getInstance().sendMsgImg(roomJid,roomID,roomName,item,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }

    /**
     * Builds a local row for an outgoing message. toUserId and the nickname are the current user,
     * fromJid is the room, the time is now, and the read flag is 0. The reply fields are copied
     * in, but byReplyId is not.
     */
    private CallCenterChatMsgBean getChatInfoTo(String roomJid ,long roomID,String messageBody, String msgType,String roomName, int senderRole,boolean isReplyMsg,long replyUserId,String replyNickName) {
        long clientTime = DateUtils.getCurrTime();
        CallCenterChatMsgBean chatMsgBean = new CallCenterChatMsgBean();
        chatMsgBean.setReplyMsg(isReplyMsg);
        chatMsgBean.setReplyUserId(replyUserId);
        chatMsgBean.setSenderRole(senderRole);
        chatMsgBean.setReplyNickName(replyNickName);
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
     * A reply is addressed to a per-user resource of the room. For example, roomJid "r1",
     * replyUserId 42 and service name "s" give "r1/42@s", which requires a live xmppConnection. An
     * empty body is left unset, and a missing avatar URL is sent as "".
     */
    private org.jivesoftware.smack.packet.Message getMessageBean(String roomJid ,long roomId, String messageBody, String msgType, String roomName,int senderRole,boolean isReplyMsg,long replyUserId,String replyNickName) {
        String toJid = roomJid;
        if(isReplyMsg){
            toJid= roomJid+"/"+replyUserId+"@"+SynoriaApplication.xmppConnection.getServiceName();
        }
        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(toJid, org.jivesoftware.smack.packet.Message.Type.callcenterchat);
        if (!TextUtils.isEmpty(messageBody)) {
            msg.setBody(messageBody);
        }
        msg.setProperty("isReplyMsg",isReplyMsg?1:0);
        msg.setProperty("replyUserId",replyUserId);
        msg.setProperty("replyNickName",replyNickName);
        msg.setProperty("senderRole",senderRole);
        msg.setProperty("msgType", msgType);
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
     * Unlike sendImgOrVideo, this uses the item's source path and its existing thumbnail path
     * without generating one. It inserts the row and updates the session at once.
     */
    public void sendVideo(ImageItem item){
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null) {
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
            chatMsgBean.setMediaNativePath(item.getSourcePath());
            chatMsgBean.setMediaThumbNativePath(item.getVideoThumbPath());
            JSONObject msgBody = new JSONObject();
            File videoFile = new File(item.getSourcePath());
            long fileSize = 0;
            if (videoFile != null && videoFile.exists()) {
                fileSize = videoFile.length();
            }
            try {
                msgBody.put("videoDuration", item.getVideoDuration());
                msgBody.put("videoSize", fileSize);
                msgBody.put("videoUrl", "");
                msgBody.put("width", item.getWidth());
                msgBody.put("height", item.getHeight());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            chatMsgBean.setContent(msgBody.toString());
            chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_video", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.sChatVideo), "msg_type_text", roomName);
        }
    }
    /**
     * 发送文件
     */
    public void sendFile(String path) {
        // Builds a msg_type_file row the same way sendVideo does. When the path does not exist,
        // the JSON body stays "{}" and only the native path is stored.
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null) {
            CallCenterChatMsgBean chatMsgBean = getChatInfoTo(roomJid, roomID, "", "msg_type_file", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_);
            chatMsgBean.setMediaNativePath(path);
            JSONObject msgBody = new JSONObject();
            File file = new File(path);
            if (file != null && file.exists()) {
                try {
                    msgBody.put("fileSize", file.length());
                    msgBody.put("fileName", Tools.getFileFormatName(path));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            chatMsgBean.setContent(msgBody.toString());
            chatMsgBean.setMessageId(getMessageBean(roomJid, roomID, "", "msg_type_file", roomName,callcenterBean.getCallcenterRole(),isReplyMsg_,replyUserId_,replyNickName_).getPacketID());
            chatMsgBean.setSendStatus(1);
            chatMsgBean.setIsComing(1);
            CallcenterChatOperDb.getInstance().insertCallcenterMsg(chatMsgBean);
            // The session preview uses the localized files label.
            updateSession(roomJid,roomID, SynoriaApplication.getInstance().getString(com.common.utils.R.string.Files), "msg_type_text", roomName);
        }



    }
    /**
     * Inserts or updates this room's row in the multi-chat session table. The row gets the preview
     * text, chatType "callcenterChat", an unread count of 0 and the current time.
     */
    void updateSession(String fromJid, long roomId, String content, String type,
                       String roomName) {
        ChatSessionBean sessionBean = new ChatSessionBean();
        sessionBean.setFromJid(fromJid);
        sessionBean.setRoomName(roomName);
        sessionBean.setRoomID(roomId);
        sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
        sessionBean.setContent(content);
        sessionBean.setType(type);
        sessionBean.setIsdispose("0");
        sessionBean.setChatType("callcenterChat");
        sessionBean.setNotReadCount(0);
        sessionBean.setTime(DateUtils.getCurrTime());
        MultiChatOperDb.getInstance().insertOrUpdateMultiSession(sessionBean);
    }

    /**
     * "real_time_location_start" clears the shared participant list, shows the tip bar, adds the
     * current user and opens the map. "real_time_location_end" cancels the global position timer
     * and hides the bar. Any type string, these two included, is then sent to the room.
     */
    public void sendRealTimeLocation(String type) {
        if(type.equals("real_time_location_start")) {
            if (SynoriaApplication.getInstance().userIds != null) {
                SynoriaApplication.getInstance().userIds.clear();
            }
            // The tip bar is toggled through mHandler instead of directly, so the view change runs
            // on the handler's thread.
            mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, true));
            if (Constant.bInitNavSystem)
                PositionLogic.enterChatShareLocation(context);

            if (!SynoriaApplication.getInstance().userIds.contains(SettingUtil.getInstance().getUserId()))
                SynoriaApplication.getInstance().userIds.add(SettingUtil.getInstance().getUserId());
            Intent intent = new Intent(context, MapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("realtimeloc", true);
            startActivity(intent);
        }
        if(type.equals("real_time_location_end")) {
            if (SynoriaApplication.timer != null) {
                SynoriaApplication.timer.cancel();
                SynoriaApplication.timer = null;
            }
            mHandler.sendMessage(mHandler.obtainMessage(REAL_TIME_LOC_HANDLER, false));
            if (Constant.bInitNavSystem)
                PositionLogic.exitChatShareLocation();
        }
        isScroll=false;
        CallCenterLogic.getInstance().sendRealTimeLocation(roomJid,roomID,type,roomName,null);
    }

    /**
     * Adds the message's sender to the shared participant list and starts position updates for
     * everyone in it. The returned timer is stored globally so that
     * sendRealTimeLocation("real_time_location_end") can cancel it. The confirmation is then sent
     * to the room.
     */
    public void confirmRealTimeLocation(MultiChatMsgBean bean){
        if (Constant.bInitNavSystem)
            PositionLogic.enterChatShareLocation(context);
        if(!SynoriaApplication.getInstance().userIds.contains(bean.getSendUseId()))
            SynoriaApplication.getInstance().userIds.add(bean.getSendUseId());
        SynoriaApplication.timer = ChatLogic.getInstance().startPositionUpdates(SynoriaApplication.getInstance().userIds);
        isScroll=false;
        CallCenterLogic.getInstance().confirmRealTimeLocation(roomJid,roomID,"real_time_location_confirm",roomName,null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setListViewScrollCallBack(MultiListViewScrollCallBack listViewScrollCallBack){
    	this.listViewScrollCallBack = listViewScrollCallBack;
    }
    public interface RealTimeLocTipCancelListener {
    	public void tipCancel();
    }
    /**
     * Called on every move event over the chat list.
     */
    public interface MultiListViewScrollCallBack {
    	public void scrollBack();
    }
    /**
     * Called when the input area is tapped.
     */
    public interface MultiHideMoreClickListener{
		public void hideMoreClickListen();
    }

    /**
     * Re-initialises the background dialog, if editBackground has created one, with the same
     * bottom gravity and zero values, so it fits the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(dialog!=null)
        	dialog.initdialog(getActivity(), Gravity.BOTTOM,
				0, 0, 0, 0);
    }

    /**
     * Does nothing when the list is null or empty. Otherwise it clears mList, the list last passed
     * to the adapter, and notifies the adapter. isScroll is reset only when an adapter exists.
     */
    public void clearChatList() {
        if (mList != null&&mList.size()>0) {
            mList.clear();
            
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
                isScroll = false;
            }
        }
    }

    /**
     * Delegates to the adapter so it rebuilds its share-app dialog.
     */
    public void initdialog() {
        mAdapter.initShareAppDialog();
    }
    /**
     * Sends through the same POI-share call as sharePoi, but also resets isScroll so the list
     * returns to the bottom on the next reload.
     */
    public void shareBoobuzMsg(String content) {
        isScroll=false;
        if(callcenterBean==null){
            callcenterBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(roomID);
        }
        if(callcenterBean!=null)
            CallCenterLogic.getInstance().sendSharePoiMsg(roomJid,roomID,content,roomName,callcenterBean.getCallcenterRole(),byReplyId_,isReplyMsg_,replyUserId_,replyNickName_);
    }
}
