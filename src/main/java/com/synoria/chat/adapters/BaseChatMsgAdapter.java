/*
 * Binds every row of a conversation list from a `ChatMsgRecord` subtype. It reads each field
 * through overridable accessors, and leaves time, sender, voice playback, location sharing,
 * deletion, translation, recall and replies to subclasses. `bind` first resets the row's shared
 * views, then fills only those the message type needs, taking media and share details from the
 * content parsed as JSON. A long press opens `ChatMsgDialog`, whose choices call those subclass
 * hooks and then edit `list` and notify. Sending and resending go through the `BaseChatLogic`
 * given to the constructor.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.synoria.chat.logic.BaseChatLogic;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatMsgRecord;
import com.synoria.chat.utils.Const;
import com.synoria.chat.views.ChatMsgDialog;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a conversation, shared by the one-to-one, group and help-room lists: time stamps five
 * minutes apart, own messages on the right with their send state, and per type the text (with its
 * expressions and translation), voice, picture, video, file, shared place or user, shared app and
 * location share. A long press opens the message actions.
 */
abstract class BaseChatMsgAdapter<T extends ChatMsgRecord> extends RowListAdapter<T> {
	/**
	 * When true, a received location-share invite shows a tip instead of joining.
	 */
	protected boolean isFromNavi;
	/** Sends this chat's messages. */
	private final BaseChatLogic<T> logic;
	/**
	 * Loads pictures and thumbnails, caching them under the app's picture cache path.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Kept so an open share-app dialog can be dismissed before another is built.
	 */
	private AlertDialog shareAppDialog;

	BaseChatMsgAdapter(Context context, List<T> list, boolean isFromNavi, BaseChatLogic<T> logic) {
		super(context, list, R.layout.chat_msg_item);
		this.isFromNavi = isFromNavi;
		this.logic = logic;
		bitmapUtils = new BitmapUtils(context, Tools.getCachePicPath(context));
	}

	/**
	 * Each accessor reads the record's own getter by default; a subclass overrides one to read a
	 * field stored elsewhere.
	 */
	String type(T bean) {
		return bean.getType();
	}

	String content(T bean) {
		return bean.getContent();
	}

	String messageId(T bean) {
		return bean.getMessageId();
	}

	int isComing(T bean) {
		return bean.getIsComing();
	}

	abstract long time(T bean);

	int sendStatus(T bean) {
		return bean.getSendStatus();
	}

	abstract long senderId(T bean);

	String mediaPath(T bean) {
		return bean.getMediaNativePath();
	}

	String thumbPath(T bean) {
		return bean.getMediaThumbNativePath();
	}

	/** The translation shown under a text, or null. */
	String translated(T bean) {
		// A translation exists only when `bak5` holds "translate", and its text is in `bak4`.
		return "translate".equals(bean.getBak5()) ? bean.getBak4() : null;
	}

	int voiceReaded(T bean) {
		return bean.getVoiceReaded();
	}

	/** Whether the sender's name shows above a received message (groups). */
	abstract boolean showSenderName();

	abstract View.OnClickListener voiceListener(ListView listView, int position);

	abstract void realtime(T bean);

	void resend(T bean) {
		logic.resend(bean);
	}

	void sendPending(T bean) {
		logic.sendPendingMedia(bean);
	}

	/** Deletes one message, or with all the whole conversation, from the database. */
	abstract void delete(T bean, boolean all);

	abstract void translate(View row, T bean);

	/** Takes back an own message; false when this chat has no recall. */
	abstract boolean recall(T bean);

	/** Answering a message; false when this chat has no answers. */
	abstract boolean reply(T bean);

	/** Shows the list; the adapter keeps it, so later changes to it show on the next notify. */
	public void setData(List<T> data) {
		list = data;
		notifyDataSetChanged();
	}

	/** Replaces the shown message with the same message id (a new send state). */
	public void updateMsg(T bean) {
		// With no list set yet there is nothing to replace.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Only the first row with an equal message id is replaced; `TextUtils.equals` also
			// treats two null ids as equal.
			if (TextUtils.equals(messageId(list.get(i)), messageId(bean))) {
				list.set(i, bean);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/** Drops the share-app dialog, so the next one is built for the current configuration. */
	public void initShareAppDialog() {
		if (shareAppDialog != null && shareAppDialog.isShowing()) {
			shareAppDialog.dismiss();
		}
		shareAppDialog = null;
	}

	@Override
	protected void bind(final View row, final T bean, final int position, final ViewGroup parent) {
		// Own messages are those whose `isComing` equals `Const.MESSAGE_TYPE_SEND`; all others are
		// drawn as received.
		final boolean mine = isComing(bean) == Const.MESSAGE_TYPE_SEND;
		String type = type(bean);
		// A null content is treated as "", so parsing and the text branches get a string.
		String content = content(bean) == null ? "" : content(bean);

		TextView timeTv = (TextView) row.findViewById(R.id.chat_time);
		// A time stamp shows on the first row or when the gap from the row above is strictly
		// greater than `Const.msg_send_time_interval`; a gap exactly equal hides it. This compares
		// with `list.get(position - 1)`, so it relies on the list being in time order.
		if (position == 0 || time(bean) - time(list.get(position - 1)) > Const.msg_send_time_interval) {
			timeTv.setVisibility(View.VISIBLE);
			timeTv.setText(Tools.getShowTimeString(context, time(bean)));
		} else {
			timeTv.setVisibility(View.GONE);
		}

		LinearLayout chatRow = (LinearLayout) row.findViewById(R.id.chat_row);
		chatRow.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		CircleImageView leftAvatar = (CircleImageView) row.findViewById(R.id.chat_avatar_left);
		CircleImageView rightAvatar = (CircleImageView) row.findViewById(R.id.chat_avatar_right);
		leftAvatar.setVisibility(mine ? View.GONE : View.VISIBLE);
		rightAvatar.setVisibility(mine ? View.VISIBLE : View.GONE);
		CircleImageView avatar = mine ? rightAvatar : leftAvatar;
		// The placeholder goes in first, and `fillUserInfo` then fills in this user's picture.
		avatar.setImageResource(R.drawable.login_nophoto);
		TextView nameTv = (TextView) row.findViewById(R.id.chat_name);
		boolean withName = !mine && showSenderName();
		nameTv.setVisibility(withName ? View.VISIBLE : View.GONE);
		// Own rows use the signed-in user's id; received rows use the subclass's `senderId`.
		final long userId = mine ? SettingUtil.getInstance().getUserId() : senderId(bean);
		// The name view is passed only when names show, so a hidden name is not filled.
		Tools.fillUserInfo(context, userId, withName ? nameTv : null, avatar, null);
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().jump2contactInfoPage(context, userId, null, null, 0);
			}
		});

		// Sending and failed markers appear only on own messages; tapping the failed mark resends
		// through the logic.
		row.findViewById(R.id.chat_sending).setVisibility(mine && sendStatus(bean) == Const.MSG_SEND_STATUS_SENDING ? View.VISIBLE : View.GONE);
		View failed = row.findViewById(R.id.chat_failed);
		failed.setVisibility(mine && sendStatus(bean) == Const.MSG_SEND_STATUS_FAILED ? View.VISIBLE : View.GONE);
		failed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resend(bean);
			}
		});

		TextView msgTv = (TextView) row.findViewById(R.id.txt_msg);
		ImageView image = (ImageView) row.findViewById(R.id.chat_image);
		View voiceView = row.findViewById(R.id.chat_voice_view);
		TextView actionTv = (TextView) row.findViewById(R.id.chat_action);
		View bubble = row.findViewById(R.id.chat_bubble);
		// Every optional view and the bubble's click are reset here, because each type branch
		// below turns on only what it uses.
		msgTv.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
		voiceView.setVisibility(View.GONE);
		actionTv.setVisibility(View.GONE);
		bubble.setOnClickListener(null);
		// Content that is not JSON gives an empty object, so the `opt*` reads below return their
		// defaults.
		JSONObject json = parse(content);

		if (Const.MSG_TYPE_VOICE.equals(type)) {
			msgTv.setVisibility(View.GONE);
			voiceView.setVisibility(View.VISIBLE);
			((ImageView) row.findViewById(R.id.img_voice)).setImageResource(mine ? R.drawable.voice_to03 : R.drawable.voice_from03);
			((TextView) row.findViewById(R.id.chat_voice_length)).setText(json.optLong("voiceDuration") + "\"");
			// The unread dot shows only on a received voice message whose `voiceReaded` is 0.
			row.findViewById(R.id.img_unread).setVisibility(!mine && voiceReaded(bean) == 0 ? View.VISIBLE : View.GONE);
			bubble.setOnClickListener(voiceListener((ListView) parent, position));
		} else if (Const.MSG_TYPE_IMG.equals(type) || Const.MSG_TYPE_VIDEO.equals(type)) {
			final boolean video = Const.MSG_TYPE_VIDEO.equals(type);
			final String url = json.optString(video ? "videoUrl" : "imgUrl");
			// The preview is the thumbnail file if it exists, else (for pictures) the full local
			// file, else the picture's URL. A video with no thumbnail file gets null and keeps the
			// play icon.
			String picture = isFile(thumbPath(bean)) ? thumbPath(bean) : !video && isFile(mediaPath(bean)) ? mediaPath(bean) : video ? null : url;
			image.setVisibility(View.VISIBLE);
			image.setImageResource(video ? android.R.drawable.ic_media_play : R.drawable.login_nophoto);
			if (!TextUtils.isEmpty(picture)) {
				bitmapUtils.display(image, picture);
			}
			// The "video" label shows only for videos; a picture is image only.
			msgTv.setVisibility(video ? View.VISIBLE : View.GONE);
			msgTv.setText(R.string.sChatVideo);
			final String local = mediaPath(bean);
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (video) {
						openUrl(isFile(local) ? Uri.fromFile(new File(local)).toString() : url, "video/*");
					} else {
						showPicture(isFile(local) ? local : null, url);
					}
				}
			});
			// An own video whose content has no "videoUrl" is handed to `sendPendingMedia` each
			// time its row binds.
			if (mine && video && TextUtils.isEmpty(url)) {
				sendPending(bean);
			}
		} else if (Const.MSG_TYPE_FILE.equals(type)) {
			final String url = json.optString("fileUrl");
			// The label is "fileName" (or the generic files string) followed by the size from
			// `sizeText`.
			msgTv.setText(json.optString("fileName", context.getString(R.string.Files)) + "  " + sizeText(json.optLong("fileSize")));
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(url, null);
				}
			});
			if (mine && TextUtils.isEmpty(url)) {
				sendPending(bean);
			}
		} else if (Const.MSG_TYPE_SHARE.equals(type) || Const.MSG_TYPE_POI.equals(type) || Const.MSG_TYPE_LOCATION.equals(type)) {
			// Shared places, shared users and locations use the same summary text, and a tap goes
			// to `openShared`.
			msgTv.setText(ChatLogic.getShowContent(type, content));
			final JSONObject place = json;
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openShared(place);
				}
			});
		} else if (Const.MSG_TYPE_SHARE_APP.equals(type)) {
			msgTv.setText(ChatLogic.getShowContent(type, content) + " " + json.optString("appName"));
			// Without a "packageName" in the content, this app's own package is offered.
			final String packageName = json.optString("packageName", context.getPackageName());
			bubble.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareAppDialog(packageName);
				}
			});
		} else if (Const.REAL_TIME_LOCATION_START.equals(type)) {
			// An own start message only says sharing began; a received one also gets a join
			// action.
			msgTv.setText(mine ? R.string.sChatShareLocationStarted : R.string.sChatShareLocationInvite);
			if (!mine) {
				actionTv.setVisibility(View.VISIBLE);
				actionTv.setText(R.string.sChatShareLocationJoin);
				actionTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isFromNavi) {
							Tools.showToast(R.string.sNavigationShareLocationTip);
						} else {
							realtime(bean);
						}
					}
				});
			}
		} else if (Const.REAL_TIME_LOCATION_END.equals(type)) {
			msgTv.setText(R.string.sChatShareLocationEnded);
		} else {
			// Every other type, plain text included, shows its content with expressions rendered.
			msgTv.setText(ExpressionUtil.getText(context, content));
		}

		View translateView = row.findViewById(R.id.translate_view);
		String translated = translated(bean);
		// The translation area shows only when a translation exists, with its progress state
		// hidden.
		if (!TextUtils.isEmpty(translated)) {
			translateView.setVisibility(View.VISIBLE);
			row.findViewById(R.id.state_translate).setVisibility(View.GONE);
			TextView translatedTv = (TextView) row.findViewById(R.id.txt_msg_translate);
			translatedTv.setVisibility(View.VISIBLE);
			translatedTv.setText(translated);
		} else {
			translateView.setVisibility(View.GONE);
		}

		bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showActions(row, bean, mine);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	/** The actions of a message: copy, translate, take back, answer, delete it or the whole chat. */
	private void showActions(final View row, final T bean, boolean mine) {
		// The dialog needs an Activity context; with any other context a long press does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		final ChatMsgDialog dialog = new ChatMsgDialog(context, type(bean));
		dialog.isShowForwardView(false);
		dialog.isShowSaveView(false);
		boolean text = Const.MSG_TYPE_TEXT.equals(type(bean));
		// Translation is offered only for received text messages.
		if (!(text && !mine)) {
			dialog.setGoneView(R.id.translate_view);
		} else {
			showTranslateItem(dialog, bean);
		}
		// Recall is offered only for an own, successfully sent message under 2 × 60 × 1000 =
		// 120000 ms old. One sent 90 s ago qualifies; one sent 130 s ago does not.
		if (mine && System.currentTimeMillis() - time(bean) < 2 * 60 * 1000 && sendStatus(bean) == Const.MSG_SEND_STATUS_SUCCESS) {
			dialog.showRecallView();
		} else {
			dialog.setGoneView(R.id.recall_view);
		}
		// Answering is offered only for others' messages, and only where the subclass's `canReply`
		// allows it.
		dialog.setVisibleReply(!mine && canReply());
		dialog.showDelDialog(new ChatMsgDialog.ChatDialogCallback() {
			@Override
			public void onClickBack(int id) {
				dialog.dismiss();
				if (id == R.id.copy_view) {
					ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the raw content, which for non-text types is its JSON.
					cm.setPrimaryClip(ClipData.newPlainText("chat", content(bean)));
					Tools.showToast(R.string.sCopySuccess);
				} else if (id == R.id.translate_view) {
					translate(row, bean);
				} else if (id == R.id.recall_view) {
					// The row is removed only when the subclass reports the recall went through.
					if (recall(bean)) {
						list.remove(bean);
						notifyDataSetChanged();
					}
				} else if (id == R.id.reply) {
					reply(bean);
				} else if (id == R.id.del_view) {
					// The database delete comes first, then the row leaves the list.
					delete(bean, false);
					list.remove(bean);
					notifyDataSetChanged();
				} else if (id == R.id.delete_all_view) {
					// Deleting everything also empties the shown list, whichever row was pressed.
					delete(bean, true);
					list.clear();
					notifyDataSetChanged();
				}
			}
		});
	}

	abstract void showTranslateItem(ChatMsgDialog dialog, T bean);

	/** Whether this chat lets a user answer another's message. */
	boolean canReply() {
		return false;
	}

	/** A shared place opens on the map, a shared user as their card. */
	private void openShared(JSONObject o) {
		if (o.optBoolean("isBoobuz")) {
			ContactLogic.getInstance().jump2contactInfoPage(context, o.optLong("boobuzUserId"), o.optString("nickName"), o.optString("avatar"), 0);
			return;
		}
		InfoBarItem item = new InfoBarItem();
		// Missing keys fall back to 0 or "", and a missing "x" or "y" becomes NaN through
		// `optDouble`.
		item.m_nPoiId = o.optInt("poiId");
		item.m_OrigPoitype = o.optInt("poiType");
		item.m_strResultText = o.optString("name");
		item.m_fx = o.optDouble("x");
		item.m_fy = o.optDouble("y");
		item.m_nPackageId = o.optInt("packageId");
		item.m_nSmallPicId = o.optLong("picId");
		item.isSharePoi = true;
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		items.add(item);
		// The map opens in search-result mode with this one place shown in full and highlighted.
		Intent intent = new Intent(context, MapActivity.class);
		intent.setAction("search_result");
		intent.putExtra("isShowFullPoi", true);
		intent.putExtra("InfoBarItem", item);
		intent.putExtra("InfoBarList", (Serializable) items);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		context.startActivity(intent);
	}

	private void showPicture(String local, String url) {
		Intent intent = new Intent(context, ImgPreviewActivity.class);
		intent.putExtra("clickPos", 0);
		// A local file is passed as a path; otherwise the URL serves as both the full picture and
		// its thumbnail.
		if (local != null) {
			intent.putExtra("paths", new String[]{local});
		} else {
			PhotoInfo info = new PhotoInfo();
			info.setUrl(url);
			info.setThumUrl(url);
			ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
			photos.add(info);
			intent.putExtra("linePictures", photos);
		}
		context.startActivity(intent);
	}

	private void openUrl(String url, String mime) {
		// An empty URL, such as a file not yet uploaded, makes a tap do nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if (mime == null) {
				intent.setData(Uri.parse(url));
			} else {
				intent.setDataAndType(Uri.parse(url), mime);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			Tools.showToast(R.string.sError);
		}
	}

	/** Offers to get the shared app from the app store. */
	private void showShareAppDialog(final String packageName) {
		// Closes any dialog still open, so only one shows at a time.
		initShareAppDialog();
		shareAppDialog = new AlertDialog.Builder(context).setMessage(R.string.sChatShareAppTip)
				.setPositiveButton(R.string.sOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the app store's page for the package through a market link.
						openUrl("market://details?id=" + packageName, null);
					}
				}).setNegativeButton(R.string.sCancel, null).create();
		shareAppDialog.show();
	}

	private static JSONObject parse(String content) {
		try {
			// Only content starting with "{" is parsed; "hello" and broken JSON both give an empty
			// object.
			return content.startsWith("{") ? new JSONObject(content) : new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static boolean isFile(String path) {
		// False for an empty path, a missing path or a directory.
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	private static String sizeText(long bytes) {
		// From 1048576 bytes up, sizes show in MB with one decimal and a US decimal point: 1536000
		// bytes gives "1.5 MB".
		if (bytes >= 1024 * 1024) {
			return String.format(java.util.Locale.US, "%.1f MB", bytes / 1048576.0);
		}
		// Below that, whole KB rounded down with a floor of 1: 500 bytes gives "1 KB" and 2048
		// gives "2 KB".
		return Math.max(1, bytes / 1024) + " KB";
	}
}
