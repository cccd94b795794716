/*
 * Reacts to XMPP presence packets that concern friendship. A subscribe request becomes an
 * add-friend session entry. A subscribed reply sets the friend-added flag, posts an event, fetches
 * the new friend's profile over HTTP to store as contacts, and writes a text session. Packets from
 * the user to itself and non-presence packets are ignored. Unsubscribe, unsubscribed and available
 * do nothing, and unavailable only logs when it concerns the user. User ids are taken from the
 * part of a JID before '@', parsed as a long. showNotice sets up a Notification object using
 * application-wide services.
 */
package com.synoria.chat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.common.utils.R;
import com.synoria.chat.bean.SendExperienceSuccessEvent;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPacketListener  implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// getFrom is used without a null check, so the packet must carry a sender. Equal sender
		// and recipient means the user addressed the packet to itself.
		if (packet.getFrom().equals(packet.getTo())) {
			return;
		}
		
		// Only Presence packets carry the subscription type checked below, so anything else
		// returns here.
		if (!(packet instanceof Presence)) {
			return; 
		}
		
		Presence presence = (Presence)packet;
		String fromJid = presence.getFrom();
		String toJid = presence.getTo();
		
		Debuglog.i("reconnectionSuccessful", " statue=" + 
				presence.getType() + ",fromJid=" + fromJid);

		/* 1.好友申请(Type为subscribe)
		2.同意好友申请(Type为subscribed)
		3.删除（Type为unsubscribe和unsubscribed） */
        if (presence.getType().equals(Presence.Type.subscribe)) {
            // jsonStr is an optional packet property holding the sender's names, avatar and
            // message. When it is missing or empty, the else branch fills in defaults.
            String jsonStr = (String) presence.getProperty("jsonStr");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jsonObj=new JSONObject();
                try {
                    // If parsing fails, jsonObj stays the empty object created just above, so
                    // every optString below returns an empty string instead of null.
                    jsonObj = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //更新好友申请为己方 数据库
                ChatSessionBean chatSession = new ChatSessionBean();
                chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                chatSession.setToUserNickName(jsonObj.optString("toUserName"));
                // For a JID like 12345@server, split("@")[0] is "12345" and the id is 12345. A
                // non-numeric local part makes parseLong throw NumberFormatException, which this
                // method does not catch.
                chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                chatSession.setFromUserAvatarUrl(jsonObj.optString("fromImgUrl"));
                chatSession.setFromUserNickName(jsonObj.optString("fromUserName"));
                chatSession.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
                chatSession.setNotReadCount(0);
                chatSession.setTime(DateUtils.getCurrTime());
                chatSession.setType(Const.MSG_TYPE_ADD_FRIEND);
                chatSession.setContent(jsonObj.optString("msgBody"));
                chatSession.setIsdispose("0");
                // The second argument marks this as an add-friend entry. The subscribed branch
                // calls the one-argument overload instead.
                ChatOperDb.getInstance().insertOrUpdateSession(chatSession,Const.MSG_TYPE_ADD_FRIEND);
            }
            else {
                //更新好友申请为己方 数据库
                ChatSessionBean chatSession = new ChatSessionBean();
                chatSession.setToUserId(SettingUtil.getInstance().getUserId());
                chatSession.setToUserNickName(SettingUtil.getInstance().getUserNickName());
                chatSession.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                // Without jsonStr the sender's name is unknown, so it stays empty and a fixed
                // greeting takes the place of the message body.
                chatSession.setFromUserNickName("");
                chatSession.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
                chatSession.setNotReadCount(0);
                chatSession.setTime(DateUtils.getCurrTime());
                chatSession.setType(Const.MSG_TYPE_ADD_FRIEND);
                chatSession.setContent("你好，我们成为朋友吧");
                chatSession.setIsdispose("0");
                ChatOperDb.getInstance().insertOrUpdateSession(chatSession,Const.MSG_TYPE_ADD_FRIEND);
            }
		} else if (presence.getType().equals(Presence.Type.subscribed)) {
            final long userId = Long.parseLong(fromJid.split("@")[0]);
            //friend request accepted, set true
            SynoriaApplication.isHaveFriendsAdded = true;
            SendExperienceSuccessEvent sendExperienceSuccessEvent=new SendExperienceSuccessEvent();
            sendExperienceSuccessEvent.setHaveFriendAdd(true);
            // The new friend's id travels in the event's DeleteUserId field.
            sendExperienceSuccessEvent.setDeleteUserId(userId);
            EventBus.getDefault().post(sendExperienceSuccessEvent);
            {
                // Declared final so the anonymous callback can capture it. The same Intent is
                // reused for every broadcast the callback sends.
                final Intent intent=new Intent();
                //request http contact
                HttpServicesImp.getInstance().getBoobuzInforList(userId+"",new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArrs = jsonObject.optJSONArray("boobuzInfo");
                            // An absent or empty boobuzInfo array skips storage entirely.
                            if(jsonArrs!=null&&jsonArrs.length()>0) {
                                Gson gson = new Gson();
                                List<BoobuzInfoBean> allBoobuzList = gson.fromJson(jsonArrs.toString(),
                                        new TypeToken<List<BoobuzInfoBean>>(){}.getType());
                                if(allBoobuzList!=null&&allBoobuzList.size()>0) {
                                    for (int i = 0; i < allBoobuzList.size(); i++) {
                                        BoobuzInfoBean boobuzInfoBean = allBoobuzList.get(i);
                                        //store to database
                                        ContactBean bean = new ContactBean();
                                        bean.setUserId(boobuzInfoBean.getId());
                                        bean.setNickName(boobuzInfoBean.getNickname());
                                        bean.setOwnerId(SettingUtil.getInstance().getUserId());
                                        bean.setAvatarUrl(boobuzInfoBean.getImage());
                                        bean.setMiles(boobuzInfoBean.getMiles());
                                        bean.setCategory(boobuzInfoBean.getCategory());
                                        bean.setOwnerId(Long.parseLong(toJid.split("@")[0]));
                                        ContactOperDb.getInstance().save(bean);
                                        intent.setAction("db.chat.action.contact");
                                        // A broadcast goes out after each saved contact, so a
                                        // response with three entries sends three broadcasts. The
                                        // action string equals Const.DB_CHAT_ACTION_CONTACT.
                                        SynoriaApplication.getInstance().sendBroadcast(intent);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String mesg) {
                    }
                });
            }

			String jsonStr = (String) presence.getProperty("jsonStr");
			if (!TextUtils.isEmpty(jsonStr)) {
                // As in the subscribe branch, a parse failure leaves an empty object and the
                // fields below become empty strings.
                JSONObject jsonObj=new JSONObject();
                try {
                    jsonObj = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ChatSessionBean chatSessionBean=new ChatSessionBean();
                chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
                chatSessionBean.setToUserNickName(SettingUtil.getInstance().getUserNickName());
                chatSessionBean.setTime(DateUtils.getCurrTime());
                //和好友信息会话及消息内容
                chatSessionBean.setContent(jsonObj.optString("fromUserName")+ SynoriaApplication.getInstance().getString(R.string.sWelcomeAgree)+"成为好友");
                chatSessionBean.setFromUserId(Long.parseLong(fromJid.split("@")[0]));
                chatSessionBean.setFromUserAvatarUrl(jsonObj.optString("fromImgUrl"));
                chatSessionBean.setFromUserNickName(jsonObj.optString("fromUserName"));
                chatSessionBean.setType(Const.MSG_TYPE_TEXT);
                chatSessionBean.setChatType(Const.SESSION_TYPE_SINGLE_CHAT);
                chatSessionBean.setContent(jsonObj.optString("msgBody"));
                ChatOperDb.getInstance().insertOrUpdateSession(chatSessionBean);
            }
		} else if (presence.getType().equals(Presence.Type.unsubscribe)) {
			// 删除好友，不做处理
		} else if (presence.getType().equals(Presence.Type.unsubscribed)) {
			// 删除好友，不做处理
		} else if (presence.getType().equals(Presence.Type.unavailable)) {
			// Only an unavailable presence from the user's own id is logged. Others pass with no
			// effect, but the id must still parse as a long.
			if (Long.parseLong(fromJid.split("@")[0]) == SettingUtil.getInstance().getUserId()) {
				Debuglog.i("reconnectionSuccessful", "statue=unavailable");
			}
		} else if (presence.getType().equals(Presence.Type.available)) {

		}
	}
	
	public void showNotice(String msgcontent, String titleStr) {
		// Uses the application instance rather than a Context from the caller, so it needs no
		// context argument.
		NotificationManager mNotificationManager = (NotificationManager) SynoriaApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(com.synoria.trip.R.drawable.icon, titleStr,
				System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.defaults |= Notification.DEFAULT_SOUND;// 铃声
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 震动
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;// 灯光提示
		mNotification.ledARGB = Color.GREEN;
		// The LED stays on for 500 ms and off for 1000 ms per cycle. FLAG_SHOW_LIGHTS is what
		// makes ledARGB and these timings apply.
		mNotification.ledOnMS = 500;						// 闪光持续
		mNotification.ledOffMS = 1000;						// 闪光间隔
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;// 显示灯光提示
	}

}
