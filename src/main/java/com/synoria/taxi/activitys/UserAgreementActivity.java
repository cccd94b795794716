/*
 * Shows a titled text page whose title and body are chosen by the integer "type" extra. Types 5
 * and 6 also show a help bar with chat and call rows. onCreate binds the views, then copies the
 * intent extras into fields, then fills the screen, so initData depends on both earlier steps.
 * onClick reads the same stored type to decide which call-center group to open or which number to
 * pass to the dialer.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.logic.CallCenterLogic;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.SwipeBackActivity;

import java.util.List;

public class UserAgreementActivity extends SwipeBackActivity implements View.OnClickListener{

	private MarqueeTextView titleTv;
	private TextView contentTv;
	private TextView call_name;
	private TextView chat_name;
	private ImageView chat;
	private LinearLayout callcenter;
	private RelativeLayout chat_view;
	private RelativeLayout call_view;
	private TextView expedia;
	/**
	 * Selects the page content: 0 means the caller supplies the text through extras, 1 to 6 pick
	 * fixed resources, and any other value falls back to the registration provision.
	 */
	private int type;
	private String contentStr;
	private String titleStr;
	/**
	 * Holds -1 when the "titleResId" extra is absent, and initData treats -1 as "no resource
	 * given"; contentResId below follows the same rule.
	 */
	private int titleId;
	private int contentResId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		// The views must exist and the extras must be read before initData runs, because initData
		// writes into the views based on those fields.
		initView();
		getIntentData();
		initData();
	}


	@Override
	public void onClickBack(View v) {
		finish();
	}

	private void initView(){
		titleTv = (MarqueeTextView) findViewById(com.common.utils.R.id.top_bar_title);
		contentTv = (TextView) findViewById(R.id.contentTv);
		callcenter=(LinearLayout)findViewById(R.id.callcenter);
		chat_view=(RelativeLayout)findViewById(R.id.chat_view);
		call_view=(RelativeLayout)findViewById(R.id.call_view);
		chat_view.setOnClickListener(this);
		call_view.setOnClickListener(this);
		chat=(ImageView) findViewById(R.id.chat);
		chat_name=(TextView)findViewById(R.id.chat_name);
		call_name=(TextView)findViewById(R.id.call_name);
		expedia=(TextView)findViewById(R.id.expedia);
		expedia.setOnClickListener(this);

	}

	private void getIntentData() {

		Intent intent=getIntent();
		type = intent.getIntExtra("type",0);
		contentStr = intent.getStringExtra("content");
		titleStr = intent.getStringExtra("title");
		titleId = intent.getIntExtra("titleResId",-1);
		contentResId = intent.getIntExtra("contentResId",-1);

	}

	private void initData() {
		// For type 0, resource ids win over plain strings because they are applied afterwards. If
		// both "title" and "titleResId" are passed, the string is set first and then replaced.
		if(type == 0){
			if(!TextUtils.isEmpty(titleStr)){
				titleTv.setText(titleStr);
			}
			if(!TextUtils.isEmpty(contentStr)){
				contentTv.setText(contentStr);
			}
			if(titleId != -1){
				titleTv.setText(getString(titleId));
			}
			if(contentResId != -1){
				contentTv.setText(contentResId);
			}

		}else if(type == 1){
			titleTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvision));
		}  else if(type == 2){
			titleTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvision));
		}else if(type == 3){
			titleTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvision));
		} else if (type == 4){
			titleTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionDriver));
		}

		else if (type == 5){
			// Only type 5 reveals the terms link, so the expedia click case in onClick can be
			// reached only for this type.
			expedia.setVisibility(View.VISIBLE);
			titleTv.setText(getResources().getString(com.common.utils.R.string.sExpediaLowPriceGuaranteeTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sExpediaLowPriceGuaranteeContent));
			callcenter.setVisibility(View.VISIBLE);
			chat.setImageResource(R.drawable.partner_expedia);
			// The chat and call labels use the group 2 string, which matches the group number
			// jump2CallCenter receives for type 5.
			chat_name.setText(com.common.utils.R.string.sCallCenterGroup2);
			call_name.setText(com.common.utils.R.string.sCallCenterGroup2);
		}else if (type == 6){
			titleTv.setText(getResources().getString(com.common.utils.R.string.sViatorLowPriceGuaranteeTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sViatorLowPriceGuaranteeContent));
			callcenter.setVisibility(View.VISIBLE);
			chat.setImageResource(R.drawable.partner_viator);
			chat_name.setText(com.common.utils.R.string.sCallCenterGroup3);
			call_name.setText(com.common.utils.R.string.sCallCenterGroup3);
		} else{
			titleTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvisionTitle));
			contentTv.setText(getResources().getString(com.common.utils.R.string.sRegistrationProvision));
		}
	}

	@Override
	public void onClick(View v) {
		// For any type other than 5 or 6, clicks on the chat and call rows do nothing, because the
		// inner switches have no default case.
		switch (v.getId()) {
			case R.id.chat_view:
				switch (type) {
					case 5:
						JumpUtils.jump2CallCenter(this, 2);
						break;
					case 6:
						JumpUtils.jump2CallCenter(this, 3);
						break;
				}
				break;
			case R.id.call_view:
				switch (type) {
					case 5:
						// The number dialed depends on whether the language table entry at the
						// current language index equals 4. getLanguage() must return a valid index
						// into Constant.LANGUAGE_LIST, or this lookup throws.
						if(4== Constant.LANGUAGE_LIST[SettingUtil.getInstance().getLanguage()]){
							callphone("+86 4000000000");
						}else{
							callphone("+33 100000000");
						}
						break;
					case 6:
						callphone("+1 (555) 010-0100");
						break;
				}
				break;
			case R.id.expedia:
				PhoneUtils.openWebPage(this,"http://developer.ean.com/terms/en/");
				break;
		}
	}

	/**
	 * Builds a call-center chat session for the i-th entry of the world call-center list and opens
	 * the chat screen with it. i must be a valid index of that list, or get throws.
	 */
	private void callcenter(int i) {
		List<CallCenterRoomBean> worldCenterList = CallCenterLogic.getInstance().getWorldCallcenter();
		CallCenterRoomBean callCenterRoomBean = worldCenterList.get(i);
		Intent intent=new Intent(this,CallcenterChatActivity.class);
		ChatSessionBean sessionBean=new ChatSessionBean();
		sessionBean.setRoomJid(callCenterRoomBean.getCallcenterJID());
		sessionBean.setRoomName(callCenterRoomBean.getCallcenterName());
		// The session targets the signed-in user's id from settings. It starts with empty text,
		// zero unread messages and the current time, and both the session and the room bean are
		// sent as extras.
		sessionBean.setToUserId(SettingUtil.getInstance().getUserId());
		sessionBean.setRoomID(callCenterRoomBean.getCallcenterID());
		sessionBean.setContent("");
		sessionBean.setType("msg_type_text");
		sessionBean.setIsdispose("0");
		sessionBean.setChatType("callcenterChat");
		sessionBean.setNotReadCount(0);
		sessionBean.setTime(DateUtils.getCurrTime());
		intent.putExtra("ChatSessionBean",sessionBean);
		intent.putExtra("CallCenterRoomBean",callCenterRoomBean);
		intent.putExtra("softinput",true);
		startActivity(intent);
	}


	private void callphone(String number) {
		// ACTION_DIAL only pre-fills the dialer with the number. The user still has to place the
		// call, so no call permission is required.
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
		startActivity(phoneIntent);
	}
}
