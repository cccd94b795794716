/*
 * Keeps the signed-in user's contacts in step with the chat roster, handles friend requests and
 * user search, checks chat permissions, and opens user cards on the map, all from one lazily
 * created instance. getAllContacts and acceptFriend fill in user details from the backend and save
 * them through ContactOperDb, so later calls read them from storage instead of the network.
 * searchUsers turns the asynchronous HTTP callback into a blocking call with a latch. The two card
 * methods post their work to SynoriaApplication.zorroHandler, build InfoBarItem cards with the
 * private helpers and finish in openMap, which starts MapActivity.
 */
package com.synoria.chat.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.CTopWnd;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.Const;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Contacts of the signed-in user: the friends of the chat roster (stored as ContactBean rows with
 * their names and avatars from the backend) and the groups, user search, the chat permission a
 * contact gave, and the user cards on the map.
 */
public class ContactLogic {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ContactLogic instance;

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized ContactLogic getInstance() {
		if (instance == null) {
			instance = new ContactLogic();
		}
		return instance;
	}

	private ContactLogic() {
	}

	/**
	 * On every path through getAllContacts that returns normally, this runs exactly once: with
	 * stored data only, or after the backend lookup succeeds or fails.
	 */
	public interface Callback {
		void callback(List<ContactBean> contactList, List<ContactBean> groupList);
	}

	/**
	 * Adds the roster's friends not stored yet (with their details from the backend; removals
	 * arrive as roster pushes, see ContactRemoveListener) and hands the contacts and groups to the
	 * callback; without a chat connection the stored ones are handed over as they are.
	 */
	public void getAllContacts(final Callback callback) {
		final long me = SettingUtil.getInstance().getUserId();
		List<ContactBean> stored = ContactOperDb.getInstance().getAllContacts(me);
		// The stored list is copied so that fetched friends can be appended without changing the
		// list the database returned; null is treated as no contacts.
		final List<ContactBean> contacts = stored == null ? new ArrayList<ContactBean>() : new ArrayList<ContactBean>(stored);
		final List<ContactBean> groups = groupsOf(me);
		Roster roster = null;
		try {
			// Any failure while reading the roster leaves it null, so the caller still gets the
			// stored contacts rather than nothing.
			if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()) {
				roster = SynoriaApplication.xmppConnection.getRoster();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (roster == null) {
			callback.callback(contacts, groups);
			return;
		}
		Set<Long> friends = new HashSet<Long>();
		for (RosterEntry entry : roster.getEntries()) {
			RosterPacket.ItemType type = entry.getType();
			// Only entries with a subscription in at least one direction count as friends; types
			// such as none or remove are skipped.
			if (type == RosterPacket.ItemType.both || type == RosterPacket.ItemType.to || type == RosterPacket.ItemType.from) {
				long id = ChatLogic.userIdOf(entry.getUser());
				// Entries whose user id comes back as 0 or less are ignored.
				if (id > 0) {
					friends.add(id);
				}
			}
		}
		// Builds a comma-separated list of roster friends not yet stored: roster {5, 7, 9} minus
		// stored {7} gives "5,9", in HashSet order, so the order is not fixed.
		StringBuilder missing = new StringBuilder();
		for (ContactBean bean : contacts) {
			friends.remove(bean.getUserId());
		}
		for (Long id : friends) {
			missing.append(missing.length() == 0 ? "" : ",").append(id);
		}
		// Every friend is already stored, so no request is made.
		if (missing.length() == 0) {
			callback.callback(contacts, groups);
			return;
		}
		HttpServicesImp.getInstance().getBoobuzInforList(missing.toString(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				// The isSuccess flag is not checked; a body that fails to parse yields an empty
				// list, so only the stored contacts are returned.
				for (BoobuzInfoBean info : parseBoobuzList(result, "boobuzInfo")) {
					ContactBean bean = new ContactBean();
					bean.setUserId(info.getId());
					bean.setNickName(info.getNickname());
					bean.setAvatarUrl(info.getImage());
					bean.setMiles(info.getMiles());
					bean.setCategory(info.getCategory());
					bean.setOwnerId(me);
					bean.setType(ContactOperDb.TYPE_CONTACT);
					// Saved with this owner and the contact type, so the next call finds the user
					// in storage and does not fetch them again.
					ContactOperDb.getInstance().save(bean);
					contacts.add(bean);
				}
				callback.callback(contacts, groups);
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// On a network failure the missing friends are left out of this result; they are
				// requested again on the next call.
				callback.callback(contacts, groups);
			}
		});
	}

	/**
	 * Accepts a friend request: the requester is told (a "subscribed" presence with the own name,
	 * avatar and greeting), stored as a contact and the request marked handled.
	 */
	public void acceptFriend(final ChatSessionBean request) {
		if (request == null) {
			return;
		}
		// The request is marked handled and saved before any network work, so it stays handled
		// even if sending or the lookup fails.
		request.setIsdispose("1");
		ChatOperDb.getInstance().insertOrUpdateSession(request, Const.MSG_TYPE_ADD_FRIEND);
		final long me = SettingUtil.getInstance().getUserId();
		final long userId = request.getFromUserId();
		final Presence presence = new Presence(Presence.Type.subscribed);
		// The recipient address is the numeric user id at the chat service's domain.
		presence.setTo(userId + "@" + ChatLogic.serviceName());
		JSONObject json = new JSONObject();
		try {
			// If a put throws, the fields set before it are still sent as the jsonStr property.
			json.put("fromUserName", ChatLogic.nonNull(SettingUtil.getInstance().getUserNickName()));
			json.put("fromImgUrl", ChatLogic.nonNull(SettingUtil.getInstance().getUserAvatarUrl()));
			json.put("toUserName", ChatLogic.nonNull(request.getFromUserNickName()));
			json.put("msgBody", SynoriaApplication.getInstance().getString(R.string.sChatFriendGreeting));
		} catch (Exception e) {
			e.printStackTrace();
		}
		presence.setProperty("jsonStr", json.toString());
		// The packet is sent on ChatLogic.sender, off the caller's thread; without an
		// authenticated connection it is dropped silently, but the contact below is still saved.
		ChatLogic.sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (SynoriaApplication.xmppConnection != null && SynoriaApplication.xmppConnection.isAuthenticated()) {
						SynoriaApplication.xmppConnection.sendPacket(presence);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Backend details are preferred over the name and avatar in the request; on failure the
		// request's values are stored instead, and both paths broadcast contact and unread-count
		// changes.
		HttpServicesImp.getInstance().getBoobuzInforList(String.valueOf(userId), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				List<BoobuzInfoBean> infos = parseBoobuzList(result, "boobuzInfo");
				ContactBean bean = new ContactBean();
				bean.setUserId(userId);
				bean.setNickName(request.getFromUserNickName());
				bean.setAvatarUrl(request.getFromUserAvatarUrl());
				// Only the first result is used, since the lookup asked for a single id.
				if (!infos.isEmpty()) {
					bean.setNickName(infos.get(0).getNickname());
					bean.setAvatarUrl(infos.get(0).getImage());
					bean.setMiles(infos.get(0).getMiles());
					bean.setCategory(infos.get(0).getCategory());
				}
				bean.setOwnerId(me);
				bean.setType(ContactOperDb.TYPE_CONTACT);
				ContactOperDb.getInstance().save(bean);
				ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
				ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				ContactBean bean = new ContactBean();
				bean.setUserId(userId);
				bean.setNickName(request.getFromUserNickName());
				bean.setAvatarUrl(request.getFromUserAvatarUrl());
				bean.setOwnerId(me);
				bean.setType(ContactOperDb.TYPE_CONTACT);
				ContactOperDb.getInstance().save(bean);
				ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_CONTACT));
				ChatLogic.sendBroadcast(new Intent(Const.DB_CHAT_ACTION_UNREAD_MSG));
			}
		});
	}

	/**
	 * Returns a copy of the stored groups, or an empty list when storage returns null.
	 */
	private List<ContactBean> groupsOf(long me) {
		List<ContactBean> groups = ContactOperDb.getInstance().getAllGroups(me);
		return groups == null ? new ArrayList<ContactBean>() : new ArrayList<ContactBean>(groups);
	}

	/**
	 * Users whose name matches key, from the backend, without the signed-in user; null when the
	 * search failed. It waits for the answer, so it must run off the main thread.
	 */
	public List<SearchUserResultBean> searchUsers(String key) {
		final List<SearchUserResultBean> result = new ArrayList<SearchUserResultBean>();
		// A one-element array lets the callback report failure to the waiting thread; the latch is
		// counted down on every callback path.
		final boolean[] failed = {false};
		final CountDownLatch latch = new CountDownLatch(1);
		HttpServicesImp.getInstance().searchUser(key, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String json, boolean isSuccess) {
				if (!isSuccess) {
					failed[0] = true;
					latch.countDown();
					return;
				}
				Gson gson = new Gson();
				// Results are read from the "results" field, and the signed-in user's own entry is
				// skipped.
				for (BoobuzInfoBean info : parseBoobuzList(json, "results")) {
					if (info.getId() == SettingUtil.getInstance().getUserId()) {
						continue;
					}
					// Each result is converted by writing a JSON object with the keys userId,
					// nickName and avatarUrl and having Gson map it onto SearchUserResultBean.
					JSONObject o = new JSONObject();
					try {
						o.put("userId", info.getId());
						o.put("nickName", info.getNickname());
						o.put("avatarUrl", info.getImage());
					} catch (Exception e) {
						continue;
					}
					result.add(gson.fromJson(o.toString(), SearchUserResultBean.class));
				}
				latch.countDown();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				failed[0] = true;
				latch.countDown();
			}
		});
		try {
			// A timeout, an interrupt or a failed request all return null, so the caller can tell
			// a failed search from an empty list, which means no matches.
			if (!latch.await(20, TimeUnit.SECONDS)) {
				return null;
			}
		} catch (InterruptedException e) {
			return null;
		}
		return failed[0] ? null : result;
	}

	/**
	 * Never returns null: a missing field, invalid JSON or a null Gson result all give an empty
	 * list.
	 */
	private static List<BoobuzInfoBean> parseBoobuzList(String json, String name) {
		try {
			JSONArray arr = new JSONObject(json).optJSONArray(name);
			if (arr != null) {
				List<BoobuzInfoBean> list = new Gson().fromJson(arr.toString(), new TypeToken<List<BoobuzInfoBean>>() {
				}.getType());
				if (list != null) {
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<BoobuzInfoBean>();
	}

	/**
	 * Whether the signed-in user may write to userId: not when userId is a contact whose permission
	 * says "isCanChat": false.
	 */
	public boolean isCanChat(long userId) {
		ContactBean bean = ContactOperDb.getInstance().getContact(userId, SettingUtil.getInstance().getUserId());
		// No stored contact, no permission, or the default permission means chatting is allowed;
		// an unparsable value or a missing key also gives true.
		if (bean == null || bean.getPermissionToRoster() == null || Const.CONTACT_DEFAULT_PERMISSION.equals(bean.getPermissionToRoster())) {
			return true;
		}
		try {
			return new JSONObject(bean.getPermissionToRoster()).optBoolean("isCanChat", true);
		} catch (Exception e) {
			return true;
		}
	}

	/** Shows the card of userId on the map, with the cards of the other users of the list to swipe to. */
	public void jump2ContactInfopage(final Context context, final List<Long> userIds, final long userId, final String remark) {
		// canOpenCard shows a login toast when no user is signed in.
		if (!canOpenCard()) {
			return;
		}
		// The cards are built on zorroHandler's thread, and the activity is started from there as
		// well.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				InfoBarItem item = cardOf(userId, remark);
				List<InfoBarItem> items = new ArrayList<InfoBarItem>();
				items.add(item);
				if (userIds != null) {
					for (Long id : userIds) {
						// The Long is unboxed and compared by value, so the chosen user appears
						// only once, at the front; other duplicates are kept, so userIds [3, 5, 3]
						// with userId 5 gives cards 5, 3, 3.
						if (id != null && id != userId) {
							items.add(cardOf(id, remark));
						}
					}
				}
				// The first card is passed as the selected one and the whole list as the set to
				// swipe through.
				openMap(context, item, items);
			}
		});
	}

	/** Shows the card of userId on the map; a name and avatar given here replace the map data's. */
	public void jump2contactInfoPage(final Context context, final long userId, final String nickName, final String avatarUrl, int from) {
		// from is not used in this method.
		if (!canOpenCard()) {
			return;
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				InfoBarItem item = cardOf(userId, "");
				if (!TextUtils.isEmpty(nickName)) {
					item.nickName = nickName;
				}
				if (!TextUtils.isEmpty(avatarUrl)) {
					item.userAvatar = avatarUrl;
				}
				List<InfoBarItem> items = new ArrayList<InfoBarItem>();
				items.add(item);
				openMap(context, item, items);
			}
		});
	}

	/**
	 * Returns false without a message when the handler is not set.
	 */
	private boolean canOpenCard() {
		if (SettingUtil.getInstance().getUserId() <= 0) {
			Tools.showToast(R.string.sFriendLogin);
			return false;
		}
		return SynoriaApplication.zorroHandler != null;
	}

	private InfoBarItem cardOf(long userId, String remark) {
		// Builds the card from the map data held for this user, then marks it as a user card so
		// the map treats it as a person rather than a place.
		InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(CTopWnd.GetBoobuzInfoByUserId(userId), userId, "");
		item.isBoobuz = true;
		item.m_lBoobuzUserId = userId;
		if (!TextUtils.isEmpty(remark)) {
			item.typeNameRemark = remark;
		}
		return item;
	}

	private void openMap(Context context, InfoBarItem item, List<InfoBarItem> items) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.setAction("search_result");
		intent.putExtra("isShowFullPoi", true);
		intent.putExtra("InfoBarItem", item);
		// items is always an ArrayList built by a caller in this class, so the cast to
		// Serializable holds.
		intent.putExtra("InfoBarList", (Serializable) items);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
