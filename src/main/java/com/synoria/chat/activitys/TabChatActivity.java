/*
 * Hosts a pager of chat conversations, one page per entry in the session list from the starting
 * intent. A single shared input bar offers text, voice, an emoji panel and an extra-functions
 * panel. Every send goes to whichever single, group or call-center chat fragment is on screen.
 * sessionList and fragmentList are read by the same pager position, and getCurrentFragment is the
 * dispatch point for sends, activity results and broadcasts. Unsent text per conversation lives in
 * draftMap: it is restored on page change and written to the database in onPause. Broadcast
 * receivers and an EventBus subscription are registered in onCreate and released in onDestroy, and
 * they feed message-state changes, database changes and shared places into the current fragment.
 */
package com.synoria.chat.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.synoria.chat.adapters.ChatTabAdapter;
import com.synoria.chat.bean.ChatBackgroundBean;
import com.synoria.chat.bean.ChatDraftBean;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.chat.bean.SharePoiEvent;
import com.synoria.chat.fragments.CallcenterChatFragment;
import com.synoria.chat.fragments.MultiChatFragment;
import com.synoria.chat.fragments.SingleChatFragment;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.CallCenterChatMsgBean;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.chat.utils.ChatVoicePlayClickListener;
import com.synoria.chat.utils.Const;
import com.synoria.chat.utils.FileUtil;
import com.synoria.chat.views.ChatSendMoreView;
import com.synoria.chat.views.RecordButton;
import com.synoria.chat.views.ResizeLayout;
import com.synoria.chat.views.expression.ChatExpressionView;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.CallcenterChatOperDb;
import com.synoria.db.ChatBackgroundOperDb;
import com.synoria.db.ChatDraftOperDb;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ExpressionOperDb;
import com.synoria.db.MultiChatOperDb;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.trip.R;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UriUtils;
import com.synoria.views.RealTimeLocTopView;
import com.synoria.views.RecyclerTabLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnGlobalLayoutListener so that one callback watches both the emoji panel and the
 * extra-functions panel and moves the pager's bottom edge above whichever is showing.
 */
public class TabChatActivity extends BaseFragmentActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Conversations shown as tabs, read from the intent. Position i here is used as page i of the
     * pager and as index i of fragmentList, so any removal must be made in both lists at the same
     * index.
     */
    private List<ChatSessionBean> sessionList;
    private List<Fragment> fragmentList;
    private ViewPager mViewPager;
    /**
     * Starts as the position from the intent and is reassigned at the end of onPageSelected. It
     * therefore names the page whose draft is saved when the user moves to another page.
     */
    private int prePosition;
    private PagerSlidingTabAdapter slidTabAdapter;
    private ChatTabAdapter adapter;
    private EditText et_msg;
    private TextView btnSend;
    private ImageView img_more, groupSettingImg, img_voice_key, img_back;
    private RecordButton recordbutton;
    /**
     * Pager position stored when the group settings screen is opened, so a new group name returned
     * in onActivityResult is written to that session even if another page is showing by then.
     */
    private int recordPosition;
    private ChatExpressionView expressionview;
    private ViewTreeObserver vto;
    private ViewTreeObserver vto_more;
    private ChatSendMoreView chatsendmoreview;
    private RecyclerTabLayout tabLayout;
    /**
     * Unsent text per conversation, keyed by mineId plus the partner user id or room id. For
     * example, mineId 1000 and room id 42 give key 1042.
     */
    private HashMap<Long, String> draftMap;
    private long mineId;
    private ImageView addImg;
    private PopupWindow contactPopWindow;
    /**
     * Assigned on a worker thread started in initReceiver, so getTransferUtility can return null
     * if called before that thread has run.
     */
    private TransferUtility transferUtility;
    private TextView titleTv;
    private Context context;
    private LinearLayout et_right_view;
    private View faceImg;
    /**
     * Shared background image file, used by initBackground when a conversation has no image file
     * of its own.
     */
    private File all_back_file;
    private String backPath;
    private String backgroundpath;
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;
    private SendImageReceiver sendImageReceiver;
    private ChatDbChangeReceiver dbChangeReceiver;
    /**
     * Read from the intent. When true, the input bar opens in voice mode with the text field and
     * emoji button hidden, and fragments and the record button are told the same.
     */
    private boolean isFromNavi;
    private SingleMsgReceiver singleMsgReceiver;
    private MultiMsgReceiver multiMsgReceiver;
    private CallCenterMsgReceiver callCenterMsgReceiver;
    private ResizeLayout resize_layout;
    private RecentEmojiChangedReceiver recentEmojiChangedReceiver;
    private ImageView reply_cancel;
    private TextView reply_to;
    private LinearLayout reply_view;
    private RealTimeLocTopView realTimeLocTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Receivers are registered before the layout is inflated, so a broadcast arriving before
        // initView finishes could reach fields that are still unset.
        initReceiver();
        setContentView(R.layout.activity_chat_tab_view);
        // getIntentData must run before initView, which reads isFromNavi. initData must come last
        // because it needs both the views and sessionList.
        getIntentData();
        initView();
        initData();
    }
    private void initReceiver(){
        // Subscribes this activity for SharePoiEvent deliveries to onEventMainThread. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // The transfer utility is fetched off the main thread, and the result is only written to
        // the field.
        new Thread(new Runnable() {
            @Override
            public void run() {
                transferUtility = AmazonS3Util.getTransferUtility();
            }
        }).start();
        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        registerAppReceiver(realTimeLocUserIdReceiver,realTimeLocUserIdFilter);
        sendImageReceiver = new SendImageReceiver();
        IntentFilter singleChatSendImageFilter = new IntentFilter();
        singleChatSendImageFilter.addAction("single_chat_send_image");
        registerAppReceiver(sendImageReceiver,singleChatSendImageFilter);
        // One receiver covers seven actions and forwards each intent to dbChangeListener, which
        // branches on the action string.
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.msg");
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("db.chat.action.multi.msg");
        filterIntent.addAction("db.chat.action.callcenter.msg");
        filterIntent.addAction("action.show.group.chat.notification");
        filterIntent.addAction("action.show.single.chat.notification");
        filterIntent.addAction("action.show.callcenter.chat.notification");
        registerAppReceiver(dbChangeReceiver, filterIntent);
        singleMsgReceiver = new SingleMsgReceiver();
        IntentFilter singleMsgReceiverFilter = new IntentFilter();
        singleMsgReceiverFilter.addAction("single_msg_state");
        registerAppReceiver(singleMsgReceiver,singleMsgReceiverFilter);
        multiMsgReceiver = new MultiMsgReceiver();
        IntentFilter multiMsgReceiverFilter = new IntentFilter();
        multiMsgReceiverFilter.addAction("multi_msg_state");
        registerAppReceiver(multiMsgReceiver,multiMsgReceiverFilter);
        callCenterMsgReceiver = new CallCenterMsgReceiver();
        IntentFilter callCenterMsgReceiverFilter = new IntentFilter();
        callCenterMsgReceiverFilter.addAction("callcenter_msg_state");
        registerAppReceiver(callCenterMsgReceiver,callCenterMsgReceiverFilter);
        recentEmojiChangedReceiver =new RecentEmojiChangedReceiver();
        IntentFilter recentEmojiChangedReceiverFilter =new IntentFilter();
        recentEmojiChangedReceiverFilter.addAction("com.action.recent_emoji_change");
        registerAppReceiver(recentEmojiChangedReceiver,recentEmojiChangedReceiverFilter);
    }
    /**
     * On Android 13 and later, a dynamically registered receiver must state whether it is
     * exported. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older versions use the
     * plain two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
    /**
     * Rebuilds the recent-emoji row of the expression panel from the database whenever the recent
     * list changes.
     */
    public class RecentEmojiChangedReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
            // Sorts newest first. compare returns 1 when arg0 is older, so with times 5 and 9, the
            // entry with time 9 is placed before the one with time 5.
            Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                @Override
                public int compare(ExpressionBean arg0, ExpressionBean arg1) {
                    return arg0.getTime()<arg1.getTime()?1:(arg0.getTime()==arg1.getTime()?0:-1);
                }
            });
            // The panel takes only the encodings, in the same order as the sorted list.
            String[] historyExpsArray = new String[historyExps.size()];
            for(int i = 0;i<historyExps.size();i++){
                historyExpsArray[i] = historyExps.get(i).getEncoding();
            }
            expressionview.emoji_exp.initHistoryExp(historyExpsArray);
        }
    }
    public TransferUtility getTransferUtility(){
        return transferUtility;
    }

    /**
     * Picks the background image for one conversation and decodes it on a worker thread, then
     * hands the bitmap to mHandler under INIT_BG so that only the main thread touches img_back.
     * The id is mineId plus a user or room id, the same form as the draft keys.
     */
    public void initBackground(long id) {
        // The per-conversation value in the app-wide backMap may be a file path or the marker
        // "delete".
        final String deleteBackPath = SynoriaApplication.backMap.get(id);

        backPath = SynoriaApplication.backMap.get(id);
        // Falls back to the shared background file only when the conversation's own path is not a
        // file and the shared file is.
        if(!Tools.isFile(backPath)){
            if(Tools.isFile(all_back_file))
                backPath = all_back_file.getAbsolutePath();
        }
        // The "delete" marker overrides both the conversation's own path and the fallback.
        // BitmapFactory.decodeFile returns null for a path it cannot decode, so the image view is
        // then cleared.
        if(deleteBackPath!=null&&deleteBackPath.equals("delete")){
            backPath = deleteBackPath;
        }
        // backPath is a field, so a second call to initBackground before this thread reads it
        // changes which file gets decoded.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap imageBitmap = BitmapFactory.decodeFile(backPath);
                Message message = mHandler.obtainMessage();
                message.what = INIT_BG;
                message.obj = imageBitmap;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Looks up views and sets their first visible state; the listeners are attached in
     * clickListener at the end.
     */
    private void initView() {
        titleTv = (TextView) findViewById(hei.permission.R.id.title);
        titleTv.setText(com.common.utils.R.string.sChat);
        realTimeLocTopView = (RealTimeLocTopView) findViewById(R.id.real_time_loc_top_view);
        // A non-zero real-time location id means sharing is in progress, so the status bar above
        // the chat is shown.
        if (SynoriaApplication.realTimeLocId != 0) {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
        reply_view = (LinearLayout) findViewById(R.id.reply_view);
        reply_to = (TextView)findViewById(R.id.reply_to);
        reply_cancel = (ImageView)findViewById(R.id.reply_cancel);
        img_back = (ImageView) findViewById(R.id.img_back);
        addImg = (ImageView)findViewById(com.common.utils.R.id.img_add);
        addImg.setVisibility(View.GONE);
        groupSettingImg = (ImageView) findViewById(R.id.img_group);
        titleTv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (RecyclerTabLayout) findViewById(R.id.layout_tab);
        et_msg = (EditText) findViewById(R.id.et_msg);
        // Landscape hides the tab strip and caps the text field at five lines.
        // onConfigurationChanged repeats this for rotations after start.
        if (Tools.isLandscape(context)) {
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
        }
        chatsendmoreview = (ChatSendMoreView) findViewById(R.id.chatsendmoreview);
        expressionview = (ChatExpressionView) findViewById(R.id.expressionview);
        btnSend = (TextView) findViewById(R.id.btnSend);
        img_more = (ImageView) findViewById(R.id.img_more);
        img_voice_key = (ImageView) findViewById(R.id.img_voice_key);
        recordbutton = (RecordButton) findViewById(R.id.recordbutton);
        resize_layout = (ResizeLayout) findViewById(R.id.resize_layout);
        recordbutton.setIsFromNavi(isFromNavi);
        faceImg = findViewById(R.id.img_exp);
        et_right_view = (LinearLayout) findViewById(R.id.et_rigth_view);
        // Opening from navigation starts in voice mode: text field and emoji button hidden, record
        // button shown, and the toggle showing the keyboard icon so one tap returns to text.
        if (isFromNavi) {
            faceImg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            recordbutton.setVisibility(View.VISIBLE);
            img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
        }
        clickListener();
    }

    /**
     * Attaches every input-bar listener. Both panels' ViewTreeObservers call back into
     * onGlobalLayout, so any layout pass of either panel re-checks the pager margin.
     */
    private void clickListener() {
        vto = expressionview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        vto_more = chatsendmoreview.getViewTreeObserver();
        vto_more.addOnGlobalLayoutListener(this);
        groupSettingImg.setOnClickListener(this);
        findViewById(com.common.utils.R.id.search_icon).setOnClickListener(this);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);

        expressionview.setExpItemClickListener(new ChatExpressionView.ExpItemClickListener() {

            @Override
            public void expItemClick(final int id, final String exp) {
                // The delete key of the expression panel arrives as id 0 with text "delete". Any
                // other id is a drawable resource to insert as an image.
                if (id == 0 && exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();
                    // At cursor position 0 there is nothing before the cursor, so delete does
                    // nothing.
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            // Only the text before the cursor is examined. With the cursor at 5, a
                            // character that ExpressionUtil.isEmojiCharacter rejects removes range
                            // 3 to 5 (two UTF-16 units); otherwise range 4 to 5 (one unit).
                            char codePoint = tempStr.charAt(len-1);
                            if(!ExpressionUtil.isEmojiCharacter(codePoint)){
                                et_msg.getEditableText().delete(len-2, selectionStart);
                            }else{
                                et_msg.getEditableText().delete(tempStr.length()-1, selectionStart);
                            }
                        }

                    }
                } else {
                    // Decoding and scaling the drawable runs on a worker thread. The finished span
                    // goes to editHandler so the insert into the EditText happens on the main
                    // thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapFactory
                                    .decodeResource(getResources(), id);
                            Matrix matrix = new Matrix();
                            // Scales both sides by 0.58, so a 100 by 100 pixel drawable becomes 58
                            // by 58 in the text field.
                            matrix.postScale(0.58f, 0.58f);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(), matrix,
                                    true);
                            ImageSpan imageSpan = new ImageSpan(context,
                                    bitmap);
                            // The span covers the whole expression text, so the field holds the
                            // text code while drawing the image over it; sendMsg later reads this
                            // text.
                            SpannableString spannableString = new SpannableString(
                                    exp);
                            spannableString.setSpan(imageSpan, 0, exp.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editHandler.sendMessage(editHandler.obtainMessage(HANDLER_EDIT, spannableString));
                        }
                    }).start();
                }

            }
        });
        expressionview.setEmojiItemClickListener(new ChatExpressionView.EmojiItemClickListener() {
            @Override
            public void emojiItemClick(String exp) {
                // Same cursor-based delete rule as the expression panel's delete key, here for the
                // emoji panel.
                if (exp.equals("delete")) {
                    int selectionStart = et_msg.getSelectionStart();
                    if (selectionStart > 0) {
                        String body = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(body)) {
                            String tempStr = body.substring(0, selectionStart);
                            int len = tempStr.length();
                            char codePoint = tempStr.charAt(len-1);
                            if(!ExpressionUtil.isEmojiCharacter(codePoint)){
                                et_msg.getEditableText().delete(len-2, selectionStart);
                            }else{
                                et_msg.getEditableText().delete(tempStr.length()-1, selectionStart);
                            }
                        }

                    }
                } else {
                    // Plain emoji are inserted as text at the cursor, with no image span.
                    et_msg.getText().insert(et_msg.getSelectionStart(), exp);
                }
            }
        });
        realTimeLocTopView.setOnClickListener(this);
        reply_cancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_voice_key.setOnClickListener(this);

        et_msg.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field shows the more and voice buttons in a horizontal row. Any text
                // swaps them for the send button in a vertical layout, but only while the record
                // button is hidden.
                if ("".equals(et_msg.getText().toString())) {
                    btnSend.setVisibility(View.GONE);
                    img_more.setVisibility(View.VISIBLE);
                    img_voice_key.setVisibility(View.VISIBLE);
                    et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                } else {
                    if (recordbutton.getVisibility() != View.VISIBLE) {
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                    }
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
        // Touching the text field closes whichever panel is open and clears its button's selected
        // state.
        et_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatsendmoreview.isShown()) {
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                }
                if (expressionview.isShown()) {
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                }
                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places the cursor.
                return false;
            }
        });
        recordbutton
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                    public void onFinishedRecord(String audioPath, long time) {
                        // A null path means no recording was produced, and nothing is sent.
                        if (audioPath != null) {
                            // The recording goes to the fragment on screen when recording
                            // finished, not when it started.
                            int i = mViewPager.getCurrentItem();
                            Fragment fragment = fragmentList.get(i);
                            if (fragment instanceof MultiChatFragment) {
                                ((MultiChatFragment) fragment).sendVoice(
                                        audioPath, time);
                            }
                            // Call-center sends also close the reply bar and clear the fragment's
                            // reply target, so the next message is not sent as a reply.
                            if (fragment instanceof CallcenterChatFragment) {
                                ((CallcenterChatFragment) fragment).sendVoice(
                                        audioPath, time);
                                reply_view.setVisibility(View.GONE);
                                reply_to.setText("");

                                ((CallcenterChatFragment)fragment).resetReplyData();
                            }
                            if (fragment instanceof SingleChatFragment) {
                                ((SingleChatFragment) fragment).sendVoice(
                                        audioPath, time);
                            }
                        }

                    }
                });
        expressionview
                .setGifItemClickListener(new ChatExpressionView.GifItemClickListener() {
                    @Override
                    public void gifItemClick(String exp) {
                        // A GIF item is sent at once as a message through the current fragment's
                        // sendMsg, bypassing the text field.
                        int i = mViewPager.getCurrentItem();
                        Fragment fragment = fragmentList.get(i);
                        if (fragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) fragment).sendMsg(exp);
                        }
                        if (fragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) fragment).sendMsg(exp);
                            reply_view.setVisibility(View.GONE);
                            reply_to.setText("");
                            ((CallcenterChatFragment)fragment).resetReplyData();
                        }
                        if (fragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) fragment).sendMsg(exp);
                        }

                    }
                });
        chatsendmoreview
                .setOnClickMoreFuctionItemListener(new ChatSendMoreView.OnClickMoreFuctionItemListener() {
                    @Override
                    public void onClickMoreFuctionItemListener(int nameResId) {
                        // nameResId holds the string resource id of the item's label, not an index,
                        // so the cases match on R.string ids.
                        switch (nameResId) {
                            case com.common.utils.R.string.sChatSendCamera:
                                // Without the camera permission only a toast is shown; the panel
                                // is closed in both cases.
                                if (Tools.checkPermissionGranted(context, Manifest.permission.CAMERA)) {
                                    intent = new Intent(context, CameraActivity.class);
                                    intent.putExtra("sendType", "chat");
                                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                }else{
                                    Tools.showToast(com.common.utils.R.string.sCameraForbidTip);
                                }
                                hideMoreView();
                                break;
                            case com.common.utils.R.string.sPlace:
                                // Records the chat type and sets app-wide state 7 before opening
                                // the place search. The chosen place comes back as a
                                // SharePoiEvent, handled in onEventMainThread, which sets the
                                // state back to 0.
                                if (getCurrentFragment() instanceof SingleChatFragment) {
                                    SynoriaApplication.chatType = Const.single_chat;
                                    SynoriaApplication.currState = 7;
                                    intent = new Intent(context, SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                    SynoriaApplication.chatType = Const.multi_chat;
                                    SynoriaApplication.currState = 7;
                                    intent = new Intent(context, SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    SynoriaApplication.chatType = Const.callcenter_chat;
                                    SynoriaApplication.currState = 7;
                                    intent = new Intent(context, SearchActivity.class);
                                    intent.putExtra("isShowMapSelectedBtn", true);
                                    startActivity(intent);
                                }
                                hideMoreView();
                                break;

                            // Starts real-time location sharing in single and group chats, unless
                            // a share is already running (non-zero id); call-center chats only get
                            // a toast.
                            case com.common.utils.R.string.sShareLocation:
                                Fragment currentFragment = getCurrentFragment();

                                if (currentFragment instanceof MultiChatFragment) {
                                    if (SynoriaApplication.realTimeLocId != 0) {
                                        Tools.showToast(com.common.utils.R.string.sMultiShareLocationTip);
                                    } else {
                                        ((MultiChatFragment) currentFragment).sendRealTimeLocation("real_time_location_start");
                                    }
                                }
                                if (currentFragment instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.common.utils.R.string.sFunctionNotSupportByCallcenter);
                                }
                                if (currentFragment instanceof SingleChatFragment) {
                                    if (SynoriaApplication.realTimeLocId != 0) {
                                        Tools.showToast(com.common.utils.R.string.sMultiShareLocationTip);
                                    } else {
                                        ((SingleChatFragment) currentFragment).sendRealTimeLocation("real_time_location_start");
                                    }
                                }
                                hideMoreView();
                                break;
                            // Video and voice calls only show a toast for group and call-center
                            // chats; for a single chat this case just closes the panel.
                            case com.common.utils.R.string.sChatVideoCall:
                                if (getCurrentFragment() instanceof MultiChatFragment) {
                                    Tools.showToast(com.common.utils.R.string.sFunctionNotSupportByGroup);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.common.utils.R.string.sFunctionNotSupportByCallcenter);
                                }
                                hideMoreView();
                                break;
                            case com.common.utils.R.string.sChatVoiceCall:
                                if (getCurrentFragment() instanceof MultiChatFragment) {
                                    Tools.showToast(com.common.utils.R.string.sFunctionNotSupportByGroup);
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    Tools.showToast(com.common.utils.R.string.sFunctionNotSupportByCallcenter);
                                }
                                hideMoreView();
                                break;
                            // Each chat fragment type sends its own app-share message.
                            case com.common.utils.R.string.sApp:
                                if (getCurrentFragment() instanceof SingleChatFragment) {
                                    ((SingleChatFragment) getCurrentFragment()).sendShareAppMsg();
                                } else if (getCurrentFragment() instanceof MultiChatFragment) {
                                    ((MultiChatFragment) getCurrentFragment()).sendShareAppMsg();
                                } else if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                    ((CallcenterChatFragment) getCurrentFragment()).sendShareAppMsg();
                                }
                                hideMoreView();
                                break;
                            // Opens the contact picker for a result. The chosen contact returns
                            // under REQUEST_CODE_CONTACT and is sent as a JSON message.
                            case com.common.utils.R.string.sContact:
                                intent = new Intent(context, CreateGroupActivity.class);
                                intent.putExtra("bShareBoobuz", true);
                                startActivityForResult(intent, REQUEST_CODE_CONTACT);
                                hideMoreView();
                                break;
                            // Opens the system picker for any openable file; the returned Uri is
                            // turned into a path under REQUEST_CODE_FILE.
                            case com.common.utils.R.string.sFile:
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent, REQUEST_CODE_FILE);
                                hideMoreView();
                                break;
                            case com.common.utils.R.string.sFromGallery:
                                intent = new Intent(context, LocalImageListActivity.class);
                                // The gallery limits are static and app-wide: 20 photos plus 5
                                // videos, 25 items in all. They are set here before the picker
                                // opens.
                                Bimp.CAN_ADD_MAX_COUNT = 25;
                                Bimp.MAX_VIDEO_COUNT = 5;
                                Bimp.MAX_PHOTO_COUNT = 20;
                                if (getCurrentFragment() instanceof CallcenterChatFragment) {
                                }
                                intent.putExtra("sendType", "chat");
                                intent.putExtra("type", 4);
                                // Picked items return through Bimp.tempSelectBitmap under request
                                // code KITKAT_LESS, handled in onActivityResult.
                                startActivityForResult(intent,KITKAT_LESS);
                                hideMoreView();
                                break;
                            default:
                                break;
                        }

                    }
                });
        resize_layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A resize counts as SMALLER only when the height drops by more than 400 pixels.
                // For example, 1800 to 1100 is a 700 drop, so SMALLER; 1800 to 1600 stays BIGGER.
                int change = BIGGER;
                if (h < oldh) {
                    if (Math.abs(h - oldh) > 400) {
                        change = SMALLER;
                    }
                }
                // The new height goes along in arg2, so mHandler can cap the text field's height
                // at the space now available.
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                msg.arg2 = h;
                mHandler.sendMessage(msg);
            }
        });
        // Stopping from the status bar sends an end message, cancels the shared timer, drops the
        // current user from the sharing user ids and resets the sharing id to 0, which onResume
        // later reads to hide the bar.
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                // Any realTimeLocType other than "singlechat" is treated as a group share and
                // ended through MultiChatLogic with the stored room jid and name.
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    // Long.valueOf makes remove target the element equal to the user id rather
                    // than an index.
                    SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
                    SynoriaApplication.realTimeLocId = 0;
                    // The navigation side is told to stop sharing only when the navigation system
                    // has been initialized.
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                } else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem) {
                        PositionLogic.exitChatShareLocation();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the status bar on every return, because sharing can start or stop on other
        // screens.
        if (SynoriaApplication.realTimeLocId == 0) {
            realTimeLocTopView.setVisibility(View.GONE);
        } else {
            realTimeLocTopView.setVisibility(View.VISIBLE);
        }
    }
    @Subscribe
    public void onEventMainThread(SharePoiEvent sharePoiEvent){
        // The place is shared only if the current fragment has the chat type recorded when the
        // search was opened; otherwise it is dropped.
        switch (sharePoiEvent.type){
            case Const.single_chat:
                if(getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment)getCurrentFragment()).sharePoi(sharePoiEvent.content);
                break;
            case Const.multi_chat:
                if(getCurrentFragment() instanceof MultiChatFragment)
                    ((MultiChatFragment)getCurrentFragment()).sharePoi(sharePoiEvent.content);
                break;
            case Const.callcenter_chat:
                if(getCurrentFragment() instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment)getCurrentFragment()).sharePoi(sharePoiEvent.content);
                break;
        }
        // The state is reset whether or not a fragment took the place.
        SynoriaApplication.currState = 0;
    }
    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The bar redraws its user avatars whenever the set of sharing users changes.
            realTimeLocTopView.notifyUserHeader();
        }
    }
    public class SendImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The picked item arrives as a Serializable extra; isVideo decides between the
            // fragment's sendVideo and sendImg.
            ImageItem imageItem = (ImageItem)intent.getSerializableExtra("imageItem");
            if (imageItem.isVideo()){
                if(getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment)getCurrentFragment()).sendVideo(imageItem);
                if(getCurrentFragment() instanceof MultiChatFragment)
                    ((MultiChatFragment)getCurrentFragment()).sendVideo(imageItem);
                if(getCurrentFragment() instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment)getCurrentFragment()).sendVideo(imageItem);
            }
            else{
                if(getCurrentFragment() instanceof SingleChatFragment)
                    ((SingleChatFragment)getCurrentFragment()).sendImg(imageItem);
                if(getCurrentFragment() instanceof MultiChatFragment)
                    ((MultiChatFragment)getCurrentFragment()).sendImg(imageItem);
                if(getCurrentFragment() instanceof CallcenterChatFragment)
                    ((CallcenterChatFragment)getCurrentFragment()).sendImg(imageItem);
            }
        }
    }

    /**
     * Closes both panels and the soft keyboard. Fragments call it through their hide-more and
     * list-scroll callbacks.
     */
    public void hideMoreView() {
        if (chatsendmoreview.isShown()) {
            chatsendmoreview.setVisibility(View.GONE);
            img_more.setSelected(false);
        }
        if (expressionview.isShown()) {
            expressionview.setVisibility(View.GONE);
            faceImg.setSelected(false);
        }
        Tools.hideKeyBoard(et_msg, context);

    }

    /**
     * Loads drafts and backgrounds, then builds one fragment per session in list order, and sets
     * up the current page, the pager, the tab strip and the page-change logic. The page-change
     * listener is added after the first page is prepared, so the initial setup is done here and
     * not in onPageSelected.
     */
    private void initData() {
        mineId = SettingUtil.getInstance().getUserId();
        draftMap = new HashMap<>();
        long startTime = System.currentTimeMillis();
        // Drafts are stored under the same combined ids used as draftMap keys, so they can be
        // copied over one for one.
        List<ChatDraftBean> drafts = ChatDraftOperDb.getInstance().findAllDraft();
        if (drafts != null) {
            for (int i = 0; i < drafts.size(); i++) {
                draftMap.put(drafts.get(i).getUserIdOrRoomId(),
                        drafts.get(i).getDraft());
            }
        }
        // Backgrounds go into the app-wide backMap, which initBackground reads and onPause writes
        // back.
        List<ChatBackgroundBean> backs = ChatBackgroundOperDb.getInstance().findAllBackground();
        if (backs != null) {
            for (int i = 0; i < backs.size(); i++) {
                SynoriaApplication.backMap.put(backs.get(i).getUserIdOrRoomId(),
                        backs.get(i).getBackground());
            }
        }
        // Logs how long the draft and background loading took, in milliseconds.
        Debuglog.i("draft", "draft:" + (System.currentTimeMillis() - startTime));
        backgroundpath = Tools.getChatBackgroundPath(context);
        // The shared background file lives in the chat background directory under a fixed name.
        all_back_file = new File(backgroundpath, "chat_all_background.jpeg");

        fragmentList = new ArrayList<>();

        for (int i = 0; i < sessionList.size(); i++) {
            ChatSessionBean bean = sessionList.get(i);
            // The page being opened is marked as read in memory before its tab is drawn.
            if (i == prePosition) {
                bean.setNotReadCount(0);
            }

            // Single chats get the partner's user id and nickname as arguments, while group and
            // call-center chats get the whole session bean.
            if ("chat".equals(bean.getChatType())) {
                SingleChatFragment singleChatFragment = new SingleChatFragment();
                singleChatFragment.setHideMoreClickListener(new SingleChatFragment.SingleHideMoreClickListener() {
                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                singleChatFragment.setListViewScrollCallBack(new SingleChatFragment.SingleListViewScrollCallBack() {
                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle singleBundle = new Bundle();
                singleBundle.putLong("toUserId", bean.getFromUserId());
                singleBundle.putString("toUserNickname", bean.getFromUserNickName());
                singleBundle.putBoolean("isFromNavi", isFromNavi);
                singleChatFragment.setArguments(singleBundle);
                fragmentList.add(singleChatFragment);
            } else if ("groupChat".equals(bean.getChatType())) {
                MultiChatFragment multiChatFragment = new MultiChatFragment();
                multiChatFragment.setHideMoreClickListener(new MultiChatFragment.MultiHideMoreClickListener() {
                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                multiChatFragment.setListViewScrollCallBack(new MultiChatFragment.MultiListViewScrollCallBack() {
                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle multiBundle = new Bundle();
                multiBundle.putSerializable("ChatSessionBean", bean);
                multiBundle.putBoolean("isFromNavi", isFromNavi);
                multiChatFragment.setArguments(multiBundle);
                fragmentList.add(multiChatFragment);
            } else if ("callcenterChat".equals(bean.getChatType())) {
                CallcenterChatFragment callcenterFragment = new CallcenterChatFragment();
                // The call-center fragment gets the current user's room info before it is shown,
                // when the lookup finds it.
                CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomID());
                if (roomBean != null) {
                    callcenterFragment.setCurrCallcenterRoomInfo(roomBean);
                }
                callcenterFragment.setHideMoreClickListener(new CallcenterChatFragment.MultiHideMoreClickListener() {
                    @Override
                    public void hideMoreClickListen() {
                        hideMoreView();
                    }
                });
                callcenterFragment.setListViewScrollCallBack(new CallcenterChatFragment.MultiListViewScrollCallBack() {
                    @Override
                    public void scrollBack() {
                        hideMoreView();
                    }
                });
                Bundle multiBundle = new Bundle();
                multiBundle.putSerializable("ChatSessionBean", bean);
                multiBundle.putBoolean("isFromNavi", isFromNavi);
                callcenterFragment.setArguments(multiBundle);
                fragmentList.add(callcenterFragment);
            }
        }

        // Only the starting page is set up here: draft, background, title and panel items. Later
        // pages are set up in onPageSelected.
        if (sessionList.size() > 0) {
            ChatSessionBean currBean = sessionList.get(prePosition);
            if ("chat".equals(currBean.getChatType())) {
                // For mineId 1000 and partner 7, the draft is read from key 1007 and the
                // background from id 1007.
                if (!TextUtils.isEmpty(draftMap.get(mineId + currBean.getFromUserId())))
                    et_msg.setText(draftMap.get(mineId + currBean.getFromUserId()));
                initBackground(mineId + currBean.getFromUserId());
                if (Tools.isLandscape(context)) {
                    Tools.fillUserInfo(context, currBean.getFromUserId(), titleTv, null, null);
                } else {
                    titleTv.setText(com.common.utils.R.string.sChat);
                }
                chatsendmoreview.initData(Const.single_chat);
                groupSettingImg.setVisibility(View.GONE);
            } else if ("groupChat".equals(currBean.getChatType())) {
                if (!TextUtils.isEmpty(draftMap.get(mineId + currBean.getRoomID())))
                    et_msg.setText(draftMap.get(mineId + currBean.getRoomID()));
                initBackground(mineId + currBean.getRoomID());
                if (Tools.isLandscape(context))
                    titleTv.setText(currBean.getRoomName());
                else
                    titleTv.setText(com.common.utils.R.string.sChat);
                chatsendmoreview.initData(Const.multi_chat);
                groupSettingImg.setVisibility(View.VISIBLE);
            } else if ("callcenterChat".equals(currBean.getChatType())) {
                et_msg.setText(draftMap.get(mineId + currBean.getRoomID()));
                CallCenterRoomBean roomBean = CallCenterLogic.getInstance().getSelfInCallcenterInfo(currBean.getRoomID());
                if (roomBean != null) {
                    // Owners and members see the settings icon; visitors do not. Any other role
                    // leaves the icon as it was.
                    switch (roomBean.getCallcenterRole()) {
                        case Const.CALLCENTER_ROLE_OWER:
                        case Const.CALLCENTER_ROLE_MEMBER:
                            groupSettingImg.setVisibility(View.VISIBLE);
                            break;
                        case Const.CALLCENTER_ROLE_VISTOR:
                            groupSettingImg.setVisibility(View.GONE);
                            break;
                    }
                }
                initBackground(mineId + currBean.getRoomID());
                if (Tools.isLandscape(context))
                    titleTv.setText(context.getResources().getIdentifier(currBean.getRoomName(),
                            "string", context.getPackageName()));   // room name is a string resource key
                else
                    titleTv.setText(com.common.utils.R.string.sChat);
                chatsendmoreview.initData(Const.callcenter_chat);
            }
        }
        // The pager and the tab strip share the same list order, so tab i opens fragment i.
        slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(slidTabAdapter);

        adapter = new ChatTabAdapter(this, sessionList);
        tabLayout.setUpWithAdapterAndViewPager(adapter, mViewPager);
        // With auto selection off, a tab tap switches pages only through this click listener,
        // which moves the pager.
        tabLayout.setAutoSelectionMode(false);
        adapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                mViewPager.setCurrentItem(position);
            }
        });

        // Selects the starting tab without animation.
        tabLayout.setCurrentItem(prePosition, false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int arg0) {
                // Switching pages first closes any reply bar.
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                ChatSessionBean bean = sessionList.get(arg0);
                long bid = 0;
                // bid becomes the partner user id for single chats and the room id otherwise. It
                // is combined with mineId below to form the draft and background keys.
                if ("chat".equals(bean.getChatType())) {
                    groupSettingImg.setVisibility(View.GONE);
                    bid = bean.getFromUserId();
                    if (Tools.isLandscape(context)) {
                        Tools.fillUserInfo(context, bean.getFromUserId(), titleTv, null, null);
                    } else {
                        titleTv.setText(com.common.utils.R.string.sChat);
                    }

                } else if ("groupChat".equals(bean.getChatType())) {
                    groupSettingImg.setVisibility(View.VISIBLE);
                    bid = bean.getRoomID();
                    if (Tools.isLandscape(context)) {
                        titleTv.setText(bean.getRoomName());
                    } else {
                        titleTv.setText(com.common.utils.R.string.sChat);
                    }
                } else if ("callcenterChat".equals(bean.getChatType())) {
                    bid = bean.getRoomID();
                    if (Tools.isLandscape(context)) {
                        titleTv.setText(context.getResources().getIdentifier(bean.getRoomName(),
                                "string", context.getPackageName()));   // room name is a string resource key
                    } else {
                        titleTv.setText(com.common.utils.R.string.sChat);
                    }

                    // The call-center role is looked up on a background thread. The result sets
                    // the fragment's room info and the settings icon once it arrives on the main
                    // thread.
                    new AsyncTask<String, Void, CallCenterRoomBean>() {
                        @Override
                        protected CallCenterRoomBean doInBackground(String... params) {
                            return CallCenterLogic.getInstance().getSelfInCallcenterInfo(bean.getRoomID());
                        }

                        protected void onPostExecute(CallCenterRoomBean result) {
                            super.onPostExecute(result);
                            if (result != null) {
                                ((CallcenterChatFragment) fragmentList.get(arg0)).setCurrCallcenterRoomInfo(result);
                                switch (result.getCallcenterRole()) {
                                    case Const.CALLCENTER_ROLE_OWER:
                                    case Const.CALLCENTER_ROLE_MEMBER:
                                        groupSettingImg.setVisibility(View.VISIBLE);
                                        break;
                                    case Const.CALLCENTER_ROLE_VISTOR:
                                        groupSettingImg.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                    }.execute();
                }

                // The old page's draft must be saved before the field is cleared below;
                // prePosition still names the old page here.
                String msg = et_msg.getText().toString().trim();
                // Any exception while saving the old draft is caught and ignored, so the page
                // switch goes on.
                try {
                    ChatSessionBean previousBean = sessionList.get(prePosition);
                    long previousBeanId;
                    if ("chat".equals(previousBean.getChatType())) {
                        previousBeanId = previousBean.getFromUserId();
                    } else {
                        previousBeanId = previousBean.getRoomID();
                    }
                    draftMap.put(mineId + previousBeanId, msg);
                } catch (Exception e) {
                }

                // Resets the input bar so the new page starts with no keyboard, no open panel, an
                // empty unfocused field and no voice playing.
                Tools.hideKeyBoard(context);
                hideMoreView();
                et_msg.getText().clear();
                et_msg.clearFocus();
                ChatVoicePlayClickListener.stopCurrentPlayVoice();

                final long id = bid;
                // Only a stored draft is restored; with no entry the field stays empty from the
                // clear above.
                if (draftMap.containsKey(mineId + id)) {
                    et_msg.setText(draftMap.get(mineId + id));
                }

                // The new page's fragment reloads its data with initData(true), its background is
                // loaded, and the extra-functions panel is told which chat type is current.
                Fragment fragment = fragmentList.get(arg0);
                if (fragment instanceof MultiChatFragment) {
                    initBackground(mineId + id);
                    ((MultiChatFragment) fragment).initData(true);
                    chatsendmoreview.initData(Const.multi_chat);
                } else {
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment)fragment).resetReplyData();
                        initBackground(mineId + id);
                        ((CallcenterChatFragment) fragment).initData(true);
                        chatsendmoreview.initData(Const.callcenter_chat);
                    } else {
                        if (fragment instanceof SingleChatFragment) {
                            initBackground(mineId + id);
                            ((SingleChatFragment) fragment).initData(true);
                            chatsendmoreview.initData(Const.single_chat);
                        }
                    }
                }

                // Updated last so that the next page change saves its draft under this page's key.
                prePosition = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Any touch on the pager clears the current fragment's timer. Returning false leaves
        // swiping and child touches working.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof MultiChatFragment) {
                    ((MultiChatFragment) fragment).clearTimer();
                }
                if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).clearTimer();
                }
                if (fragment instanceof SingleChatFragment) {
                    ((SingleChatFragment) fragment).clearTimer();
                }
                return false;
            }
        });
        // Keeps every page alive so fragments are never destroyed while the user swipes between
        // conversations.
        mViewPager.setOffscreenPageLimit(sessionList.size());
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // The list comes from an intent extra. position defaults to 0 and must be a valid index,
        // since initData reads sessionList.get(prePosition) when the list is not empty.
        sessionList = (List<ChatSessionBean>) intent
                .getSerializableExtra("sessionList");
        prePosition = intent.getIntExtra("position", 0);
        isFromNavi = intent.getBooleanExtra("isFromNavi", false);
    }

    /**
     * Handles the items of the contact popup. Each case dismisses the popup before starting its
     * screen.
     */
    private View.OnClickListener contactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_create_group:
                    contactPopWindow.dismiss();
                    Intent intent = new Intent(TabChatActivity.this, CreateGroupActivity.class);
                    startActivity(intent);
                    break;
                case R.id.layout_add_people:
                    contactPopWindow.dismiss();
                    Intent addFriendIntent = new Intent(TabChatActivity.this, AddFriendActivity.class);
                    startActivity(addFriendIntent);
                    break;
                case R.id.layout_scan_qrcode:
                    contactPopWindow.dismiss();
                    Intent intent3 = new Intent(TabChatActivity.this, QRScanActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.layout_my_qrcode:
                    contactPopWindow.dismiss();
                    Intent intent2 = new Intent(TabChatActivity.this, QrPreviewActivity.class);
                    intent2.putExtra("userId", SettingUtil.getInstance()
                            .getUserId());
                    startActivity(intent2);
                    break;
            }
        }
    };
    /**
     * Message codes for mHandler: MSG_RESIZE carries BIGGER or SMALLER in arg1 and the new height
     * in arg2; INIT_BG carries the decoded background bitmap in obj.
     */
    private final int MSG_RESIZE = 31;
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private final int INIT_BG = 1;

    /**
     * Created on the main thread with the plain Handler constructor, so it runs on the main
     * looper. Worker threads and the resize listener post here to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    // When the keyboard has opened and shrunk the layout, the current conversation
                    // list jumps to its last message.
                    if (msg.arg1 == SMALLER)
                    {
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof MultiChatFragment) {
                            ((MultiChatFragment) fragment).selectListViewBottom();
                        }
                        if (fragment instanceof CallcenterChatFragment) {
                            ((CallcenterChatFragment) fragment).selectListViewBottom();
                        }
                        if (fragment instanceof SingleChatFragment) {
                            ((SingleChatFragment) fragment).selectListViewBottom();
                        }
                    }
                    // Runs for both BIGGER and SMALLER, capping the text field at the layout's new
                    // height.
                    et_msg.setMaxHeight(msg.arg2);
                    break;
                case INIT_BG:
                    // A null bitmap, from a failed decode or the "delete" marker, clears the
                    // background image.
                    img_back.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }

    };
    private final static int HANDLER_EDIT = 101;
    /**
     * Receives image spans built on a worker thread and inserts them at the cursor on the main
     * thread.
     */
    private Handler editHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT:
                    et_msg.getText().insert(et_msg.getSelectionStart(),
                            (SpannableString) msg.obj);
                    break;
            }
        }

    };

    /**
     * Builds the popup on first use and shows it at once. Later shows reuse the same window from
     * onClick.
     */
    private void initPopWindow() {
        contactPopWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_contact, null);
        contactPopWindow.setContentView(view);
        contactPopWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopWindow.setFocusable(true);
        contactPopWindow.setTouchable(true);
        contactPopWindow.setBackgroundDrawable(getResources().getDrawable(com.common.utils.R.drawable.bg_transparent));
        contactPopWindow.setOutsideTouchable(true);
        // The top offset is 70 dp converted to pixels, for example 210 px at density 3. It is kept
        // in top for later shows.
        top = Tools.dip2px(this, 70);
        contactPopWindow.showAtLocation(addImg, Gravity.TOP|Gravity.RIGHT, 5, top);
        view.findViewById(R.id.layout_create_group).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_add_people).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(contactListener);
        view.findViewById(R.id.layout_my_qrcode).setOnClickListener(contactListener);
    }

    private int top;
    /**
     * One Intent field is shared by several handlers; each overwrites it before use.
     */
    private Intent intent;
    private final int MANAGE_CODE = 201;
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int VIDIO_REQUEST_CODE = 304;
    private final int RESULT_PREVIEW_BACK = 901;

    private final int REQUEST_CODE_CAMERA = 305;
    private final int REQUEST_CODE_LOCATION = 306;
    private final int REQUEST_CODE_FILE = 307;
    private final int REQUEST_CODE_CONTACT = 308;

    /**
     * Uses the pager's current index as the index into fragmentList, so it returns null only if
     * the list was never built.
     */
    private Fragment getCurrentFragment() {
        int i = mViewPager.getCurrentItem();
        return fragmentList == null ? null : fragmentList.get(i);
    }
    private ChatSessionBean getCurrentSession(){
        int i = mViewPager.getCurrentItem();
        return sessionList == null?null:sessionList.get(i);
    }
    /**
     * Renames the group first, because settings screens can return data even when cancelled. Then
     * it returns on RESULT_CANCELED, and otherwise dispatches by request code to the current
     * fragment.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String groupName = data.getStringExtra("groupName");
            // The name goes to the session stored in recordPosition when the settings screen was
            // opened, then the tab strip redraws.
            if (groupName != null) {
                sessionList.get(recordPosition).setRoomName(
                        groupName);
            }
            adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case KITKAT_LESS: {
                Fragment currentFragment = getCurrentFragment();
                // The gallery request has three outcomes, chosen by result code: 301 starts
                // real-time location, 901 closes a call-center reply, and any other code sends the
                // selected items.
                if (resultCode == KITKAT_LESS) {
                    if (currentFragment instanceof MultiChatFragment) {
                        ((MultiChatFragment) currentFragment).sendRealTimeLocation("real_time_location_start");
                    }
                    if (currentFragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) currentFragment).sendRealTimeLocation("real_time_location_start");
                    }
                    if (currentFragment instanceof SingleChatFragment) {
                        currentFragment = (SingleChatFragment) currentFragment;
                        ((SingleChatFragment) currentFragment).sendRealTimeLocation("real_time_location_start");
                    }
                    break;
                }
                if (resultCode == RESULT_PREVIEW_BACK) {
                    if (currentFragment instanceof CallcenterChatFragment) {
                        reply_view.setVisibility(View.GONE);
                        reply_to.setText("");
                        ((CallcenterChatFragment)currentFragment).resetReplyData();
                    }
                    break;
                }
                // The selection is read from the app-wide static list filled by the picker, not
                // from the result intent.
                List<ImageItem> list = Bimp.tempSelectBitmap;
                if (currentFragment instanceof MultiChatFragment) {
                    ((MultiChatFragment) currentFragment).sendImgOrVideo(list);
                }
                if (currentFragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) currentFragment).sendImgOrVideo(list);
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    ((CallcenterChatFragment)currentFragment).resetReplyData();
                }
                if (currentFragment instanceof SingleChatFragment) {
                    ((SingleChatFragment) currentFragment).sendImgOrVideo(list);
                }
                // Cleared after sending so the next pick starts from an empty selection.
                Bimp.tempSelectBitmap.clear();
                break;
            }
            case MANAGE_CODE:
                if (data != null) {
                    boolean isDeleteGroup = data.getBooleanExtra("bFinish", false);
                    if (isDeleteGroup) {
                        // Leaving the last conversation closes the screen, because the pager would
                        // have no page left.
                        if (sessionList.size() == 1) {
                            finish();
                            break;
                        }
                        // Removes the same index from both lists before notifying either adapter,
                        // so the pager and tab strip stay aligned.
                        fragmentList.remove(mViewPager.getCurrentItem());
                        sessionList.remove(mViewPager.getCurrentItem());
                        slidTabAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        Fragment fragment = mViewPager.getCurrentItem() < fragmentList.size() ? fragmentList.get(mViewPager.getCurrentItem()) : null;
                        if (fragment instanceof MultiChatFragment) {
                        }

                        if (fragment instanceof SingleChatFragment) {
                        }

                    }
                }
                break;
            // Builds a 480 by 800 thumbnail of the returned video and saves it under a name made
            // from the current time in milliseconds.
            case VIDIO_REQUEST_CODE: {
                String path = data.getStringExtra("path");
                long duration = data.getLongExtra("duration", 0);
                FileUtil.getFileType(path);
                Bitmap bitmap = FileUtil.getVideoThumbnail(path, 480, 800, MediaStore.Images.Thumbnails.MINI_KIND);
                String imgPath;
                try {
                    imgPath = FileUtil.saveMyBitmap("" + System.currentTimeMillis(), bitmap, context);
                    FileUtil.getFileType(imgPath);
                    Fragment fragment = getCurrentFragment();
                    if (fragment instanceof MultiChatFragment) {
                    }
                    if (fragment instanceof CallcenterChatFragment) {
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
            case REQUEST_CODE_CAMERA: {
                // the camera screen reports a taken picture with result code 300
                if (resultCode == CameraActivity.RESULT_PHOTO) {
                    Fragment currentFragment = getCurrentFragment();
                    if(currentFragment instanceof SingleChatFragment){
                        ((SingleChatFragment)currentFragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    if(currentFragment instanceof MultiChatFragment){
                        ((MultiChatFragment)currentFragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    if(currentFragment instanceof CallcenterChatFragment){
                        ((CallcenterChatFragment)currentFragment).sendImgOrVideo(Bimp.tempSelectBitmap);
                    }
                    // The camera result also arrives through the shared static selection, which is
                    // cleared once sent.
                    Bimp.tempSelectBitmap.clear();
                }
                break;
            }
            case REQUEST_CODE_FILE: {
                // The returned Uri is turned into a file path before any fragment sees it.
                Uri uri = data.getData();
                String filePath = UriUtils.getImageAbsolutePath((Activity)context,uri);
                Fragment currentFragment = getCurrentFragment();
                if(currentFragment instanceof SingleChatFragment){
                    ((SingleChatFragment)currentFragment).sendFile(filePath);
                }
                if(currentFragment instanceof MultiChatFragment){
                    ((MultiChatFragment)currentFragment).sendFile(filePath);
                }
                if(currentFragment instanceof CallcenterChatFragment){
                    ((CallcenterChatFragment)currentFragment).sendFile(filePath);
                }
                break;
            }
            case REQUEST_CODE_CONTACT:{
                // The picked contact is turned into a JSON string, which is sent as the message
                // body.
                ContactBean bean = (ContactBean)data.getSerializableExtra("contact");
                String json = ToJsonUtils.getShareBoobuzJson(bean);
                if(getCurrentFragment() instanceof SingleChatFragment){
                    ((SingleChatFragment)getCurrentFragment()).shareBoobuzMsg(json);
                }
                else if(getCurrentFragment() instanceof MultiChatFragment){
                    ((MultiChatFragment)getCurrentFragment()).shareBoobuzMsg(json);
                }
                else if(getCurrentFragment() instanceof CallcenterChatFragment){
                    ((CallcenterChatFragment)getCurrentFragment()).shareBoobuzMsg(json);
                }
                break;
            }
        }
    }

    /**
     * Handles rotation without recreating the activity, so the orientation-dependent layout from
     * initView and initData is redone here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
        // Landscape hides the tab strip and shows 8 panel columns; portrait shows the tabs and 5
        // columns.
        if (Tools.isLandscape(this)) {
            et_msg.setMaxLines(5);
            tabLayout.setVisibility(View.GONE);
            chatsendmoreview.setNumColumns(8);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            chatsendmoreview.setNumColumns(5);
        }
        // Each fragment rebuilds its dialog, and the title follows the same rules as in initData:
        // user info, room name or resource lookup in landscape, the plain chat title in portrait.
        expressionview.onConfigurationChangedView(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (getCurrentFragment() instanceof SingleChatFragment) {
            ((SingleChatFragment) getCurrentFragment()).initdialog();
            if (Tools.isLandscape(this)) {
                Tools.fillUserInfo(context,getCurrentSession().getFromUserId(),titleTv,null,null);
            } else
                titleTv.setText(com.common.utils.R.string.sChat);
        } else if (getCurrentFragment() instanceof MultiChatFragment) {
            if (Tools.isLandscape(this)) {
                titleTv.setText(getCurrentSession().getRoomName());
            } else
                titleTv.setText(com.common.utils.R.string.sChat);
            ((MultiChatFragment) getCurrentFragment()).initdialog();
        }else if(getCurrentFragment() instanceof CallcenterChatFragment){
            if (Tools.isLandscape(this)) {
                titleTv.setText(context.getResources().getIdentifier(getCurrentSession().getRoomName(),
                        "string", context.getPackageName()));   // room name is a string resource key
            } else
                titleTv.setText(com.common.utils.R.string.sChat);
            ((CallcenterChatFragment)getCurrentFragment()).initdialog();
        }
        // The superclass is called after the views have been changed.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Message-state updates reach only a current fragment of the matching type; updates for other
     * pages are dropped.
     */
    public class MultiMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("multi_msg_state")) {
                MultiChatMsgBean bean = (MultiChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof MultiChatFragment) {
                    ((MultiChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            }
        }

    }
    /**
     * Call-center message updates follow the same rule: only a CallcenterChatFragment on screen
     * gets them.
     */
    public class CallCenterMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("callcenter_msg_state")) {
                CallCenterChatMsgBean bean = (CallCenterChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            }
        }
    }

    /**
     * Single-chat message updates go only to a SingleChatFragment on screen.
     */
    public class SingleMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("single_msg_state")) {
                ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("msgbean");
                if (getCurrentFragment() instanceof SingleChatFragment) {
                    ((SingleChatFragment) getCurrentFragment()).updateMsg(bean);
                }
            }
        }
    }

    /**
     * Moves the pager's bottom margin to the open panel's height, or to 0 when both are closed,
     * and scrolls the current list to its end while a panel is open.
     */
    @Override
    public void onGlobalLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewPager
                .getLayoutParams();
        int bottomMargin = lp.bottomMargin;
        if (expressionview.isShown() || chatsendmoreview.isShown()) {
            if (expressionview.isShown()) {
                lp.setMargins(0, 0, 0, expressionview.getHeight());
            }
            // If both panels count as shown, the extra-functions panel's height wins, since it is
            // applied second.
            if (chatsendmoreview.isShown()) {
                lp.setMargins(0, 0, 0, chatsendmoreview.getHeight());
            }
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof MultiChatFragment) {
                ((MultiChatFragment) fragment).scrollMyListViewToBottom();
            }
            if (fragment instanceof CallcenterChatFragment) {
                ((CallcenterChatFragment) fragment).scrollMyListViewToBottom();
            }
            if (fragment instanceof SingleChatFragment) {
                ((SingleChatFragment) fragment).scrollMyListViewToBottom();
            }
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        // Layout params are set only when the margin really changed. Setting them on every call
        // would request a new layout, which would fire this listener again.
        if (lp.bottomMargin != bottomMargin) {
            mViewPager.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the title and tapping the search icon both open contact search.
            case hei.permission.R.id.title:
            case com.common.utils.R.id.search_icon: {
                Intent intent = new Intent(this,ContactSearchActivity.class);
                startActivity(intent);
                break;
            }
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            case R.id.real_time_loc_top_view:
                // While opened from navigation, the map screen is not opened; only a tip is shown.
                if (isFromNavi) {
                    Tools.showToast(com.common.utils.R.string.sNavigationShareLocationTip);
                    break;
                }
                Intent intent1 = new Intent(context, MapActivity.class);
                // CLEAR_TOP with the realtimeloc extra brings an existing map screen forward and
                // removes the screens above it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.setAction(Intent.ACTION_MAIN);
                intent1.putExtra("realtimeloc", true);
                startActivity(intent1);
                break;
            case com.common.utils.R.id.img_add:
                if(contactPopWindow==null){
                    initPopWindow();
                }else{
                    contactPopWindow.showAtLocation(addImg, Gravity.TOP|Gravity.RIGHT, 5, top);
                }
                break;
            // Group chats open management for a result, so deleting or renaming the group comes
            // back under MANAGE_CODE. Call-center rooms open their screen without a result.
            case R.id.img_group:
                Fragment mFragment = fragmentList.get(mViewPager.getCurrentItem());
                if (mFragment instanceof MultiChatFragment) {
                    intent = new Intent(this, ManageGroupActivity.class);
                    recordPosition = mViewPager.getCurrentItem();
                    ChatSessionBean bean = sessionList.get(recordPosition);
                    intent.putExtra("groupName", bean.getRoomName());
                    intent.putExtra("roomId", bean.getRoomID());
                    intent.putExtra("roomJid", bean.getRoomJid());
                    startActivityForResult(intent, MANAGE_CODE);
                } else if (mFragment instanceof CallcenterChatFragment) {
                    intent = new Intent(this, CallCenterManageActivity.class);
                    recordPosition = mViewPager.getCurrentItem();
                    ChatSessionBean bean = sessionList.get(recordPosition);
                    intent.putExtra("groupName", bean.getRoomName());
                    intent.putExtra("roomId", bean.getRoomID());
                    intent.putExtra("roomJid", bean.getRoomJid());
                    startActivity(intent);
                }
                break;
            case R.id.img_voice_key:
                // Switches to voice mode: text field, emoji button and both panels hidden, record
                // button shown, and the keyboard closed.
                if (recordbutton.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.GONE);
                    faceImg.setVisibility(View.GONE);
                    expressionview.setVisibility(View.GONE);
                    recordbutton.setVisibility(View.VISIBLE);
                    chatsendmoreview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    img_more.setSelected(false);
                    Tools.hideKeyBoard(et_msg, context);
                    // The keyboard icon follows day or night mode.
                    if (DateUtils.isDayNight()) {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        img_voice_key.setImageResource(R.drawable.icon_chat_keyboard_night);
                    }
                } else if (et_msg.getVisibility() == View.GONE) {
                    et_msg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    img_voice_key.setImageResource(R.drawable.icon_chat_voice_night);
                    faceImg.setVisibility(View.VISIBLE);
                    String body = et_msg.getText().toString();
                    if (!TextUtils.isEmpty(body)) {
                        et_right_view.setOrientation(LinearLayout.VERTICAL);
                        img_more.setVisibility(View.GONE);
                        btnSend.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.GONE);
                    } else {
                        et_right_view.setOrientation(LinearLayout.HORIZONTAL);
                        img_more.setVisibility(View.VISIBLE);
                        img_voice_key.setVisibility(View.VISIBLE);
                        btnSend.setVisibility(View.GONE);
                    }

                }
                break;
            case R.id.reply_cancel:
                reply_view.setVisibility(View.GONE);
                reply_to.setText("");
                if(getCurrentFragment() instanceof CallcenterChatFragment){
                    ((CallcenterChatFragment)getCurrentFragment()).resetReplyData();
                }
                break;
            case R.id.img_exp:
                // After hiding the keyboard, the emoji panel appears 50 ms later and the five-line
                // cap applies after 200 ms. The other panel is closed at once.
                if (expressionview.getVisibility() == View.GONE) {
                    faceImg.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            expressionview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            et_msg.setMaxLines(5);
                        }
                    }, 200);
                    chatsendmoreview.setVisibility(View.GONE);
                    img_more.setSelected(false);
                } else {
                    // Closing the emoji panel reopens the keyboard on the text field after 50 ms.
                    faceImg.setSelected(false);
                    expressionview.setVisibility(View.GONE);
                    Tools.showSoftInput(context, et_msg, 50);
                }
                break;
            case R.id.img_more:
                // Opening the extra-functions panel also leaves voice mode: the record button is
                // hidden and the text field and emoji button are shown again.
                if (chatsendmoreview.getVisibility() == View.GONE) {
                    img_more.setSelected(true);
                    Tools.hideKeyBoard(et_msg, context);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            chatsendmoreview.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            et_msg.setMaxLines(5);
                        }
                    }, 200);
                    expressionview.setVisibility(View.GONE);
                    faceImg.setSelected(false);
                    faceImg.setVisibility(View.VISIBLE);
                    recordbutton.setVisibility(View.GONE);
                    et_msg.setVisibility(View.VISIBLE);
                } else {
                    img_more.setSelected(false);
                    chatsendmoreview.setVisibility(View.GONE);
                }
                break;
            case R.id.btnSend:
                // Sends the field's text through the current fragment.
                String msg = et_msg.getText().toString();
                List<ImageItem> list = Bimp.tempSelectBitmap;
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof MultiChatFragment) {
                    ((MultiChatFragment) fragment).sendMsg(msg);
                }
                if (fragment instanceof CallcenterChatFragment) {
                    ((CallcenterChatFragment) fragment).sendMsg(msg);
                    reply_view.setVisibility(View.GONE);
                    reply_to.setText("");
                    ((CallcenterChatFragment)fragment).resetReplyData();
                }
                if (fragment instanceof SingleChatFragment) {
                    ((SingleChatFragment) fragment).sendMsg(msg);
                }
                // Clearing the field fires the TextWatcher, which puts the more and voice buttons
                // back.
                et_msg.setText("");
                break;
        }
    }

    /**
     * Saves the current page's draft into draftMap. Each draft is then written to the database:
     * inserted when absent, updated only when the text differs. Backgrounds are saved on a worker
     * thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ChatVoicePlayClickListener.stopCurrentPlayVoice();
        String msg = "";
        // The current page's draft is taken from the field here because onPageSelected has not
        // saved it yet.
        ChatSessionBean currSession = sessionList.get(mViewPager.getCurrentItem());
        msg = et_msg.getText().toString().trim();
        if ("chat".equals(currSession.getChatType())) {
            draftMap.put(mineId + currSession.getFromUserId(), msg);
        } else {
            draftMap.put(mineId + currSession.getRoomID(), msg);
        }
        Iterator<Map.Entry<Long, String>> iter = draftMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, String> entry = iter.next();
            long id = entry.getKey();
            String draft = entry.getValue();
            ChatDraftBean bean = new ChatDraftBean();
            bean.setDraft(draft);
            bean.setUserIdOrRoomId(id);
            // A conversation already in the database is rewritten only when its text changed.
            if (ChatDraftOperDb.getInstance().getDraft(id) == null) {
                ChatDraftOperDb.getInstance().saveDraft(bean);
            } else {
                ChatDraftBean chatDraftBean = ChatDraftOperDb.getInstance().getDraft(id);
                if (!chatDraftBean.getDraft().equals(draft)) {
                    ChatDraftOperDb.getInstance().updateDraft(bean, id);
                }
            }
        }
        // Background entries are written from the app-wide map: inserted when absent, otherwise
        // always updated.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Iterator<Map.Entry<Long, String>> iter = SynoriaApplication.backMap.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<Long, String> entry = iter.next();
                    long id = entry.getKey();
                    String back = entry.getValue();
                    ChatBackgroundBean bean = new ChatBackgroundBean();
                    bean.setBackground(back);
                    bean.setUserIdOrRoomId(id);
                    if (ChatBackgroundOperDb.getInstance().getBackground(id) == null) {
                        ChatBackgroundOperDb.getInstance().saveBackground(bean);
                    } else {
                        ChatBackgroundOperDb.getInstance().updateBackground(bean, id);
                    }
                }

            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes every registration made in initReceiver. The six nullable receivers are cleared
        // after unregistering.
        EventBus.getDefault().unregister(this);
        if(realTimeLocUserIdReceiver!=null) {
            unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
        if(sendImageReceiver!=null){
            unregisterReceiver(sendImageReceiver);
            sendImageReceiver = null;
        }
        if(singleMsgReceiver!=null){
            unregisterReceiver(singleMsgReceiver);
            singleMsgReceiver = null;
        }
        if(callCenterMsgReceiver!=null){
            unregisterReceiver(callCenterMsgReceiver);
            callCenterMsgReceiver = null;
        }
        if(multiMsgReceiver!=null){
            unregisterReceiver(multiMsgReceiver);
            multiMsgReceiver = null;
        }
        if(recentEmojiChangedReceiver!=null){
            unregisterReceiver(recentEmojiChangedReceiver);
            recentEmojiChangedReceiver = null;
        }
        unregisterReceiver(dbChangeReceiver);
    }

    /**
     * Routes database and notification broadcasts. Message changes reload the current fragment
     * only if its type matches, and session changes recount unread badges.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context cntext, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("db.chat.action.msg")) {
                    // isSetSelected is passed through to the fragment's initData and defaults to
                    // false.
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof SingleChatFragment) {
                        ((SingleChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("db.chat.action.session")) {
                    initTabData();
                } else if (action.equals("db.chat.action.multi.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof MultiChatFragment) {
                        ((MultiChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("db.chat.action.callcenter.msg")) {
                    boolean isSetSelected = intent.getBooleanExtra("isSetSelected", false);
                    Fragment fragment = fragmentList.get(mViewPager.getCurrentItem());
                    if (fragment instanceof CallcenterChatFragment) {
                        ((CallcenterChatFragment) fragment).initData(isSetSelected);
                    }
                } else if (action.equals("action.show.group.chat.notification")) {
                    // A notification is shown only when it belongs to a conversation other than
                    // the current page. Group and call-center chats compare room ids; single chats
                    // compare partner user ids.
                    ChatSessionBean multiChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getRoomID() != multiChatsBean.getRoomID()) {
                        MultiChatLogic.getInstance().showNotice(notiSessionBean, true);
                    }
                } else if (action.equals("action.show.single.chat.notification")) {
                    ChatSessionBean singleChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getFromUserId() != singleChatsBean.getFromUserId()) {
                        ChatLogic.getInstance().showNotice(notiSessionBean, true);
                    }
                } else if (action.equals("action.show.callcenter.chat.notification")) {
                    ChatSessionBean multiChatsBean = sessionList.get(mViewPager.getCurrentItem());
                    ChatSessionBean notiSessionBean = (ChatSessionBean) intent.getSerializableExtra("ChatSessionBean");
                    if (notiSessionBean.getRoomID() != multiChatsBean.getRoomID()) {
                        CallCenterLogic.getInstance().showNotice(notiSessionBean, true);
                    }
                }
            }

        }
    };


    /**
     * Recounts unread messages for every session on a background thread, then refreshes the badges
     * of the tabs currently on screen.
     */
    private void initTabData() {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                int unReadCout = 0;
                for (int i = 0; i < sessionList.size(); i++) {
                    ChatSessionBean bean = sessionList.get(i);
                    // Single chats are counted by partner user id, while group and call-center
                    // chats are counted by room jid.
                    if (bean.getChatType().equals("chat")) {
                        bean.setNotReadCount((int) ChatOperDb.getInstance().findUnReadCount(bean.getFromUserId()));
                    } else if (bean.getChatType().equals("groupChat")) {
                        unReadCout = (int) MultiChatOperDb.getInstance().findUnReadCount(bean.getRoomJid());
                        bean.setNotReadCount(unReadCout);
                    } else if (bean.getChatType().equals("callcenterChat")) {
                        unReadCout = (int) CallcenterChatOperDb.getInstance().findUnReadCount(bean.getRoomJid());
                        bean.setNotReadCount(unReadCout);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                LinearLayoutManager manager = (LinearLayoutManager) tabLayout
                        .getLayoutManager();
                // Only tab views the layout manager currently holds are updated; off-screen tabs
                // show the new counts when the adapter binds them again.
                for (int i = manager.findFirstVisibleItemPosition(); i <= manager
                        .findLastVisibleItemPosition(); i++) {
                    // get the child view
                    View itemView = manager.findViewByPosition(i);
                    if(itemView == null){
                        continue;
                    }
                    TextView unReadTv = (TextView) itemView.findViewById(R.id.unread_msg_number);
                    if(unReadTv == null){
                        continue;
                    }
                    // A count of 0 hides the badge; a count of 3, for example, shows it with the
                    // text "3".
                    int unReadCount = sessionList.get(i).getNotReadCount();
                    if (unReadCount == 0) {
                        unReadTv.setVisibility(View.GONE);
                    } else {
                        unReadTv.setVisibility(View.VISIBLE);
                        unReadTv.setText(unReadCount + "");
                    }
                }
            }

        }.execute("hkjshk");
    }
}
