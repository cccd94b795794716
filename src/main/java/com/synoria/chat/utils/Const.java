/*
 * Holds the chat module's shared constants and has no behaviour of its own. String values name
 * message types, session types, broadcast actions, XMPP extension element and namespace pairs and
 * call-signaling kinds. Int values encode chat modes, roles, commands and send, read and load
 * states, and several groups reuse 0, 1 and 2, so an int means something only together with the
 * field it was compared to. FriendsPacketListener uses these values when it writes sessions, for
 * example SESSION_TYPE_SINGLE_CHAT, MSG_TYPE_ADD_FRIEND and MSG_TYPE_TEXT. The int arrays at the
 * end are parallel icon and label tables for the chat extras panel, one set per chat mode.
 */
package com.synoria.chat.utils;

import com.synoria.trip.R;

public class Const {

	
	/**
	 * Used as the resource part of the full XMPP address, which separates this client's session
	 * from other sessions of the same account.
	 */
	public static final String XMPP_RESOURCE = "boobuzV1.1";
	/**
	 * 3600000 ms is 60 × 60 × 1000, one hour.
	 */
	public final static long MESSAGE_SEND_FAILED_TIME = 3600000;			//Milliseconds
	
	//msg
	public final static String MSG_TYPE_TEXT = "msg_type_text";    			// 文本
	/**
	 * Each type is a distinct string. FriendsPacketListener passes MSG_TYPE_ADD_FRIEND and
	 * MSG_TYPE_TEXT as a session's type, so renaming a value changes what gets written there.
	 */
	public final static String MSG_TYPE_VOICE = "msg_type_voice";  			// 声音
	public final static String MSG_TYPE_IMG = "msg_type_img";			// 图片
	public final static String MSG_TYPE_LOCATION = "msg_type_location";		// 位置
	public final static String MSG_TYPE_SHARE_APP = "msg_type_share_app";  	// 分享App
	public final static String MSG_TYPE_POI = "msg_type_poi";  				// POI
	public final static String MSG_TYPE_BOOBUZ = "msg_type_boobuz";   	//Boobuz
	public final static String MSG_TYPE_VIDEO = "msg_type_video";    		// 视频
	/**
	 * The field is called MSG_TYPE_SHARE but its value ends in share_poi; any code that compares
	 * values sees only the string.
	 */
	public final static String MSG_TYPE_SHARE = "msg_type_share_poi";    	// 分享
	public final static String MSG_TYPE_ADD_FRIEND = "msg_type_add_friend";    //加好友
	public final static String MSG_TYPE_ADD_FRIEND_SUCCESS = "msg_type_add_friend_success";    //加为好友
	/**
	 * Unlike its neighbours, this value has no msg_type_ prefix, so a check that matches on that
	 * prefix would not include it.
	 */
	public final static String MSG_TYPE_DELETE_CONTACT = "delete_contact";    //删除好友
	public final static String MSG_TYPE_VIDEO_CALL = "msg_type_video_call";    // 视频通话
	public final static String MSG_TYPE_VOICE_CALL = "msg_type_voice_call";    // 语音通话
	public final static String MSG_TYPE_FILE = "msg_type_file";    // 文件
	public final static String MSG_TYPE_TRAVELBOOK = "msg_type_travelbook";    //游记
	public final static String MSG_TYPE_TRIP = "msg_type_trip";    //行程
	public final static String MSG_TYPE_NODISPLAY = "msg_type_nodisplay";    //不显示
    public final static String MSG_TYPE_RESERVED_FIELD= "msg_type_reserved_field";    //保留字段
    public final static String MSG_TYPE_SNAP= "msg_type_snap";    //阅后即焚
    public static final String MSG_TYPE_RECALL= "msg_type_recall";    //撤回消息

	//单聊
	public final static int single_chat=0;
	//多人聊天
	public final static int multi_chat=1;
	//在线客服
	public final static int callcenter_chat=2;

	//callcenter role
	public final static int CALLCENTER_ROLE_OWER=10;
	/**
	 * Role codes are 10, 30 and 50, spaced by 20. They are distinct codes, not 0-based indices
	 * into an array.
	 */
	public final static int CALLCENTER_ROLE_MEMBER=30;
	public final static int CALLCENTER_ROLE_VISTOR=50;
	
	//callcenter type
	public final static int CALLCENTER_TYPE_WORLD=1;
	/**
	 * Call-center type codes run 1 to 3, so 0 is not a valid type.
	 */
	public final static int CALLCENTER_TYPE_COUNTRY=2;
	public final static int CALLCENTER_TYPE_PRIVATE=3;

	public final static int time_interval_unit = 10;
	/**
	 * Evaluates to 3000 × (10 × 10) = 300000. Changing time_interval_unit scales it linearly; for
	 * example, 20 gives 600000.
	 */
	public final static int msg_send_time_interval = 3000*(time_interval_unit*10);
    public final static String default_online = "http://";
    /**
     * A wait of zero, so whatever uses it does not delay.
     */
    public final static long OPERAT_HISTORY_WAIT_TIME = 0;
	
	/**
	 * There is one notification action per chat mode, matching single_chat, multi_chat and
	 * callcenter_chat (0, 1, 2).
	 */
	public static final String ACTION_SHOW_SINGLE_CHAT_NOTIFICATION="action.show.single.chat.notification";
	public static final String ACTION_SHOW_GROUP_CHAT_NOTIFICATION="action.show.group.chat.notification";
	public static final String ACTION_SHOW_CALLCENTER_CHAT_NOTIFICATION="action.show.callcenter.chat.notification";
	
	//db
	public final static String DB_CHAT_ACTION_MSG="db.chat.action.msg";
	/**
	 * The DB_CHAT_ACTION strings are broadcast action names. A receiver reacts only to the exact
	 * string it registered for.
	 */
	public final static String DB_CHAT_ACTION_SESSION="db.chat.action.session";//session have unread msg
	public final static String DB_CHAT_ACTION_UNREAD_MSG = "db.chat.action.unread.msg";
	public final static String DB_CHAT_ACTION_CALLCENTER_MSG="db.chat.action.callcenter.msg";

	//emoji
	public final static float edittext_emoji_width=0.58f;
	public final static float edittext_emoji_height=0.58f;
	
	/**
	 * The thumbnail cap is a quarter of the full image cap: 50 against 200.
	 */
	public final static int IMAGE_MAX_SIZE = 200;
	public final static int THUMB_IMAGE_MAX_SIZE = 50;
	//type
	public final static int START_CHAT_COMMAND=1;
	/**
	 * The call command codes start at 1 (start, accept, hang-up), so 0 means none of them.
	 */
	public final static int ACCEPT_CHAT_COMMAND=2;
	public final static int HANGUP_CHAT_COMMAND=3;
	/**
	 * An element name and a namespace together identify one XMPP extension. The history extension
	 * uses this pair.
	 */
	public final static String HISTORY_ELEMENTNAME="history";
	public final static String HISTORY_NAMESPACE="com.synoria.history";
	/**
	 * CALLCENTER_ELEMENTNAME and MULTI_ELEMENTNAME_ROOM are both "data", so only their namespaces
	 * tell those two extensions apart.
	 */
	public final static String CALLCENTER_ELEMENTNAME="data";//ELEMENTNAME
	public final static String CALLCENTER_NAMESPACE="org.jingcailvtu.callcenter.iq";
	
	//前台发送初始化会话消息，手机端显示及服务器回执
	public static final int MESSAGE_TYPE_SEND = 1;    // 发送
	//前台接收到并显示消息时，本地消息库及服务器反馈
	public static final int MESSAGE_TYPE_ACCEPT = 0;  // 接收
	//前台发送消息，发送圈svaprogressbar显示中
	public static final int MSG_SEND_STATUS_SENDING = 0;
	//前台发送消息，发送圈svaprogressbarj显示完成
	public static final int MSG_SEND_STATUS_SUCCESS = 1;
	//前台发送消息，发送圈svaprogressbar显示失败
	public static final int MSG_SEND_STATUS_FAILED = 2;
	//读取消息，已读
	public static final int MESSAGE_READ = 1;
	//读取消息，未读
	public static final int MESSAGE_UNREAD = 0;
	//读取消息，读取成功
	public static final int MSG_LOAD_SUCCESS = 0;
	//读取消息，读取失败
	public static final int MSG_LOAD_FAILURE = 1;
	//读取消息，尝试读取
	public static final int MSG_LOADING = 2;
	//视频读取状态，默认
	public static final int VIDEO_DEFAULT = 0;
	//视频读取状态，尝试读取
	public static final int VIDEO_LOADING = 1;
	//视频读取状态，读取失败
	public static final int VIDEO_FAIL = 2;

	
	//common
	public final static String CHAT_NOTIFY_TAG="chat_tag";
	public final static String CHAT_ALL_BACKGROUND="chat_all_background";//sp

	/**
	 * These three action strings are independent of the DB_CHAT broadcasts above. A receiver must
	 * register the exact value.
	 */
	public final static String ACTION_IS_LOGIN_SUCCESS="com.android.qq.is_login_success";
	public final static String ACTION_ADDFRIEND="com.android.qq.addfriend";
	public final static String ACTION_MSG_OPER="com.android.qq.msgoper";
	/**
	 * 90 × 1000 = 90000.
	 */
	public final static int CALL_WAIT_RESPONSE_MAX_TIME=90*1000;
	public final static String SEARCH_FIELD="Name";
	
	/**
	 * Both static-map URLs end in "center=", so a caller must append the map centre. They differ
	 * only in requested size, 320×240 against 480×800, and both use zoom 17.
	 */
	public static final String LOCATION_URL_S = "http://api.map.baidu.com/staticimage?width=320&height=240&zoom=17&center=";
	public static final String LOCATION_URL_L = "http://api.map.baidu.com/staticimage?width=480&height=800&zoom=17&center=";
   
	/**
	 * 5 × 60 = 300.
	 */
	public final static int flushUserPhotoSecond=5*60;

    //seesion type
    public final static String SESSION_TYPE_SINGLE_CHAT="chat";
    /**
     * Session type strings. FriendsPacketListener stores SESSION_TYPE_SINGLE_CHAT as the chat type
     * of friend sessions.
     */
    public final static String SESSION_TYPE_CALLCENTER_CHAT="callcenterChat";
    public final static String SESSION_TYPE_GROUP_CHAT="groupChat";
	//default continent id
	public static final String continentId = "100000001";
	//real time location
	public static final String REAL_TIME_LOCATION_START = "real_time_location_start";
	/**
	 * Three string tags, one each for start, end and confirm of real-time location sharing.
	 */
	public static final String REAL_TIME_LOCATION_END = "real_time_location_end";
	public static final String REAL_TIME_LOCATION_CONFIRM = "real_time_location_confirm";
	//default
	public static final String defaultGroupName="%-1*!";

    //media
    public static final String MEDIA_NAMESPACE="com.synoria.media";
    public static final String MEDIA_ELEMENTNAME ="media";
    //permission
    public static final String PERMISSION_NAMESPACE="com.synoria.permission";
    /**
     * The get, update and insert operations all share PERMISSION_NAMESPACE and
     * PERMISSION_ELEMENTNAME. Only these operation names tell them apart.
     */
    public static final String PERMISSION_IQ_GET="getPermission";
    public static final String PERMISSION_ELEMENTNAME="permission";
    public static final String PERMISSION_IQ_UPDATE="updatePermission";
    public static final String PERMISSION_IQ_INSERT="insertPermission";
    public static final String CONTACT_DEFAULT_PERMISSION="default";
    //multi room special message
    public static final String MULTI_ELEMENTNAME_ROOM="data";
    public static final String MULTI_NAMESPACE_ROOM="com.synoria.multi.room";
    /**
     * The room event codes are the strings "1" to "4", so they compare as text; "01" would not
     * equal "1".
     */
    public static final String MULTI_SPECIAL_MSG_REMOVED_GRPUP = "1";
    public static final String MULTI_SPECIAL_MSG_MODIFY_GROUP_NAME = "2";
    public static final String MULTI_SPECIAL_MSG_ADD_NEW_GROUP_MEMBER = "3";
    public static final String MULTI_SPECIAL_MSG_REMOVE_GROUP_MEMBER = "4";
    public static final String VOC = "amr";
    //list碎片消息刷新
    public static final String CONTACT_NOTIFY_ACTION="adapter.notify";
    public static final String MATCH_ACTION_CHANGE = "match.action.change";
    public static final String FOLLOWER_ACTION_CHANGE = "follower.action.change";
	//数据库改变广播
	public final static String DB_CHAT_ACTION_MULTI_MSG="db.chat.action.multi.msg";
	/**
	 * FriendsPacketListener broadcasts the literal "db.chat.action.contact" after saving contacts,
	 * so that literal and this value must stay identical.
	 */
	public final static String DB_CHAT_ACTION_CONTACT="db.chat.action.contact";
	public final static String DB_CHAT_BACK_ACTION_SESSION="db.chat.back.action.session";
	public final static String DB_CHAT_DRAFT_ACTION_SESSION="db.chat.draft.action.session";
	public final static String DB_NOTIFICATION_ACTION_MSG_CHANGE="db.notification.action.change";
    //数据库群命改变
	public final static String DB_CHAT_ACTION_GROUPNAME_CHANGE="db.chat.action.groupname.change";
	public final static String ACTION_READD_LISTENER = "action.readd.listeners";

    //翻译时的表情处理
    public static final float emoji_width = 0.5f;
    /**
     * Unlike the other emoji pairs, width and height differ here (0.5 against 0.6).
     */
    public static final float emoji_height = 0.6f;
    public static final float show_emoji_width = 1f;
    public static final float show_emoji_height = 1f;
    //翻译
    public static final String TRANSLATED="translate";

    //signaling
    public static final String SIGNALLONG_TYPE_OFFER = "offer";
    /**
     * String tags for call-signaling messages. The value itself is what gets compared.
     */
    public static final String SIGNALLONG_TYPE_ANSWER = "answer";
    public static final String SIGNALLONG_TYPE_CANDIDATE = "candidate";
    public static final String SIGNALLONG_TYPE_OTHER_BUSY = "other_busy";
    public static final String SIGNALLONG_TYPE_HANG_UP = "hang_up";

    public static final String SIGNALLONG_TYPE_REMOVE_CANDIDATES = "remove_candidates";
    //conn state
    public static final String CONN_STATE_FAILED = "failed";

	//chat_item
	public static int[] singlechatMoreIcons = new int[]{
			R.drawable.icon_chat_add_photo,
			R.drawable.icon_chat_add_camera,
			com.common.utils.R.drawable.z_sys_call,
			R.drawable.icon_chat_video_call,
			R.drawable.icon_chat_send_position,
			R.drawable.icon_chat_send_place,
			com.common.utils.R.drawable.icon_username,
			R.drawable.icon_chat_send_file,
			com.common.utils.R.drawable.z_share
	};
	public static int[] singlechatMoreIconsNight = new int[]{
			R.drawable.icon_chat_add_photo_night,
			R.drawable.icon_chat_add_camera_night,
			com.common.utils.R.drawable.z_sys_call_night,

			R.drawable.icon_chat_video_call_night,
			R.drawable.icon_chat_send_position_night,
			R.drawable.icon_chat_send_place_night,
			com.common.utils.R.drawable.icon_username_night,
			R.drawable.icon_chat_send_file_night,
			com.common.utils.R.drawable.z_share_night
	};
	/**
	 * The single-chat icons, night icons and names are parallel arrays of 9 entries each. Entry i
	 * in all three describes the same action; for example, index 2 is the voice-call icon and
	 * sChatVoiceCall. Adding an entry to one array but not the others shifts every later label
	 * onto the wrong icon.
	 */
	public static int[] singlechatMoreNames = new int[]{
			com.common.utils.R.string.sFromGallery,
			com.common.utils.R.string.sChatSendCamera,
			com.common.utils.R.string.sChatVoiceCall,
			com.common.utils.R.string.sChatVideoCall,
			com.common.utils.R.string.sShareLocation,
			com.common.utils.R.string.sPlace,
			com.common.utils.R.string.sContact,
			com.common.utils.R.string.sFile,
			com.common.utils.R.string.sApp
	};
	/**
	 * The multi-chat tables drop voice and video call, leaving 7 entries, so index 2 here is share
	 * location rather than voice call.
	 */
	public static int[] multichatMoreIcons = new int[]{
			R.drawable.icon_chat_add_photo,
			R.drawable.icon_chat_add_camera,
			R.drawable.icon_chat_send_position,
			R.drawable.icon_chat_send_place,
			com.common.utils.R.drawable.icon_username,
			R.drawable.icon_chat_send_file,
			com.common.utils.R.drawable.z_share
	};
	public static int[] multichatMoreIconsNight = new int[]{
			R.drawable.icon_chat_add_photo_night,
			R.drawable.icon_chat_add_camera_night,
			R.drawable.icon_chat_send_position_night,
			R.drawable.icon_chat_send_place_night,
			com.common.utils.R.drawable.icon_username_night,
			R.drawable.icon_chat_send_file_night,
			com.common.utils.R.drawable.z_share_night
	};
	public static int[] multichatMoreNames = new int[]{
			com.common.utils.R.string.sFromGallery,
			com.common.utils.R.string.sChatSendCamera,
			com.common.utils.R.string.sShareLocation,
			com.common.utils.R.string.sPlace,
			com.common.utils.R.string.sContact,
			com.common.utils.R.string.sFile,
			com.common.utils.R.string.sApp
	};
	/**
	 * The call-center tables also drop share location, leaving 6 entries, so index 2 here is
	 * place.
	 */
	public static int[] callcenterchatMoreIcons = new int[]{
			R.drawable.icon_chat_add_photo,
			R.drawable.icon_chat_add_camera,
			R.drawable.icon_chat_send_place,
			com.common.utils.R.drawable.icon_username,
			R.drawable.icon_chat_send_file,
			com.common.utils.R.drawable.z_share
	};
	public static int[] callcenterchatMoreIconsNight = new int[]{
			R.drawable.icon_chat_add_photo_night,
			R.drawable.icon_chat_add_camera_night,
			R.drawable.icon_chat_send_place_night,
			com.common.utils.R.drawable.icon_username_night,
			R.drawable.icon_chat_send_file_night,
			com.common.utils.R.drawable.z_share_night
	};
	public static int[] callcenterchatMoreNames = new int[]{
			com.common.utils.R.string.sFromGallery,
			com.common.utils.R.string.sChatSendCamera,
			com.common.utils.R.string.sPlace,
			com.common.utils.R.string.sContact,
			com.common.utils.R.string.sFile,
			com.common.utils.R.string.sApp
	};
	//login
	public static final int login_auth_wait_time=5*1000;

	/**
	 * Selects single-chat history (1), against multi-chat history (2) on the next constant.
	 */
	public static final int get_chat_history_single=1;

	public static final int get_chat_history_mult=2;

	//heart beat
	public static final int ASMACK_SEND_HEARTBEAT_INTERVAL_TIME=60;//s
	//chat emoji
	public final static float chat_emoji_width=0.5f;
	/**
	 * Chat emoji scale is 0.5 in both directions, so the ratio stays square, as with the edit-text
	 * pair at 0.58.
	 */
	public final static float chat_emoji_height=0.5f;
	//wait receipt
	public static final long WAIT_RECEIPT_TIME = 30000;



}
