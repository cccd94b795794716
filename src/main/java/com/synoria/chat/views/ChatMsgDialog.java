/*
 * Bottom-anchored dialog of actions for a chat message: copy, reply, translate, forward, save,
 * delete, delete all, recall and cancel. init inflates the layout, stretches the window to screen
 * width and registers the dialog as the click listener for each action. Callers then adjust which
 * actions are visible and call showDelDialog, and each click is passed to the callback as the
 * clicked view's id.
 */
package com.synoria.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.trip.R;

public class ChatMsgDialog extends Dialog implements View.OnClickListener {


	/**
	 * Set by showDelDialog; clicks that arrive before it is set are dropped.
	 */
	private ChatDialogCallback delCallback;
	private View recall_view;
	private View translate_view;
	private TextView translate;
	private LinearLayout reply;
	private View saveView;
	private View forwardView;

	public ChatMsgDialog(Context context,String msgType) {
		super(context, R.style.customDialog);

		init(context,msgType);
	}


	public void isShowForwardView(boolean bShow) {
		if (bShow){
			forwardView.setVisibility(View.VISIBLE);
		}else{
			forwardView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each id is looked up in the dialog's content, so it must exist in chat_msg_dialog_view or
	 * the call fails with a NullPointerException.
	 */
	public void setGoneView(int... arr) {
		for (int viewId : arr) {
			findViewById(viewId).setVisibility(View.GONE);
		}
	}

	public void isShowSaveView(boolean bShow) {
		if (bShow){
			saveView.setVisibility(View.VISIBLE);
		}else{
			saveView.setVisibility(View.GONE);
		}
	}

	/**
	 * A bean whose bak5 is "translate", as set by the translate tasks, switches the label to
	 * untranslate; otherwise the label keeps its layout text.
	 */
	public void showTranslateView(ChatMsgBean cb) {
		if (translate_view!=null) {
			translate_view.setVisibility(View.VISIBLE);
			if (cb.getBak5()!=null&&cb.getBak5().equals("translate")) {
                translate.setText(com.common.utils.R.string.sUntranslate);
			}
		}
	}
	public void showTranslateView(MultiChatMsgBean cb) {
		if (translate_view!=null) {
			translate_view.setVisibility(View.VISIBLE);
			if (cb.getBak5()!=null&&cb.getBak5().equals("translate")) {
                translate.setText(com.common.utils.R.string.sUntranslate);
			}
		}
	}

	public void showRecallView() {
		if (recall_view != null) {
			recall_view.setVisibility(View.VISIBLE);
		}
	}

	public void setVisibleReply(boolean state) {
		if (reply != null) {
			if (state) {
				reply.setVisibility(View.VISIBLE);
			} else {
				reply.setVisibility(View.GONE);
			}
		}
	}

	public void init(Context context,String msgType) {
		View   view = LayoutInflater.from(context).inflate(
				R.layout.chat_msg_dialog_view, null);
		Window dialogWindow = getWindow();
		// 对话框显示在屏幕底部
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setWindowAnimations(R.style.dialogAnim);
		// The cast requires an Activity context. The window width is set to the display width so
		// the dialog spans the screen.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		getWindow().setAttributes(p);
		this.setContentView(view);
		reply = (LinearLayout) view.findViewById(R.id.reply);
		reply.setOnClickListener(this);

		View copyView = view.findViewById(R.id.copy_view);
		copyView.setOnClickListener(this);
		// Copy is offered only for msg_type_text; every other value, including null, hides it.
		if ("msg_type_text".equals(msgType)) {
			copyView.setVisibility(View.VISIBLE);
		}else{
			copyView.setVisibility(View.GONE);
		}

		translate_view = view.findViewById(R.id.translate_view);
		translate = (TextView) view.findViewById(R.id.translate);
		forwardView = view.findViewById(R.id.forward_view);
		forwardView.setOnClickListener(this);

        translate_view.setOnClickListener(this);
		saveView = view.findViewById(R.id.save_view);
		saveView.setOnClickListener(this);

		view.findViewById(R.id.del_view).setOnClickListener(this);
		view.findViewById(R.id.cancel_view).setOnClickListener(this);
		view.findViewById(R.id.delete_all_view).setOnClickListener(this);
		// Recall visibility is left to the layout here; showRecallView makes it visible.
		recall_view = view.findViewById(R.id.recall_view);
		recall_view.setOnClickListener(this);
	}

	public void showDelDialog(ChatDialogCallback c) {
		this.delCallback = c;
		show();
	}

	@Override
	public void onClick(View v) {
		if (delCallback != null) {
			delCallback.onClickBack(v.getId());
		}
	}

	public static interface ChatDialogCallback {
		public void onClickBack(int valueId);
	}
}
