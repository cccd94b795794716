/*
 * Bottom-anchored, full-width action sheet with options for rename, delete, delete all, copy,
 * translate, buy, update and cancel. The show methods and the visibility helpers decide which
 * options appear, and they also set the title and the callback. Every click on a wired option
 * passes the clicked view id to the callback, which decides what to do. The dialog never dismisses
 * itself. Visibility changes persist on a reused instance, so each show call inherits whatever
 * earlier calls set.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;

public class DelDialog extends Dialog implements View.OnClickListener{
	private TextView titleTv;
	private DelDialogCallback delCallback;
	private View renameView,buyView,copyView;
	private View delView;
	private Context mContext;
	private TextView editText;
	private View translateView;
	private View updateView;
	private TextView mapDownloadText;
	private View mapDownloadView;
	private View titleDivider;
	private View deleteExpTip;
	private TextView renameTextView;
	
	public DelDialog(Context context) {
		super(context, R.style.customDialog);
		// init uses its parameter rather than mContext, so assigning mContext afterwards is
		// enough; only the later show methods read it.
		init(context);
		mContext = context;
	}
	public void init(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.del_dialog_view, null);
		Window window = getWindow();  
	 	window.setGravity(Gravity.BOTTOM);
	 	window.getDecorView().setPadding(0, 0, 0, 0); 
		window.setWindowAnimations(R.style.dialogAnim);  //添加动画
		// The context must be an Activity; the sheet spans the full display width with no decor
		// padding.
		WindowManager windowManager = ((Activity)context).getWindowManager();    
        Display display = windowManager.getDefaultDisplay();    
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
        lp.width = display.getWidth();  
        this.getWindow().setAttributes(lp);
		// The content view must be set before the dialog-level findViewById in setGoneView and
		// setViewVisible can find anything.
		setContentView(view);
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		view.findViewById(R.id.rename_view).setOnClickListener(this);
		view.findViewById(R.id.cancel_view).setOnClickListener(this);
		delView = view.findViewById(R.id.del_view);
		delView.setOnClickListener(this);
		view.findViewById(R.id.del_all_view).setOnClickListener(this);
		mapDownloadView = view.findViewById(R.id.map_download_view);
		mapDownloadText = (TextView) view.findViewById(R.id.map_download_text);
		renameView = view.findViewById(R.id.rename_view);
		editText = (TextView) view.findViewById(R.id.edit_text);
		buyView = view.findViewById(R.id.buy_view);
		updateView = view.findViewById(R.id.update_view);
		copyView = view.findViewById(R.id.copy_view);
		copyView.setOnClickListener(this);
		translateView = view.findViewById(R.id.translate_view);
		translateView.setOnClickListener(this);
		buyView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		titleDivider = view.findViewById(R.id.title_divider);
		deleteExpTip = view.findViewById(R.id.experience_del_tip);
	}
	/**
	 * Sets only the title and the callback; option and tip visibility stay as earlier calls left
	 * them.
	 */
	public void showDelDialog(String title,DelDialogCallback callback){
		delCallback = callback;
		titleTv.setText(title);
		show();
	}
	
	/**
	 * Each id must exist in the layout, because findViewById returns null for an unknown id and
	 * the call then throws.
	 */
	public void setGoneView(int... viewIDs){
		for (int i :
		viewIDs) {
			findViewById(i).setVisibility(View.GONE);
		}	
	}
	
	public void setViewVisible(int... viewIDs){
		for (int i :
		viewIDs) {
			findViewById(i).setVisibility(View.VISIBLE);
		}	
	}
	
	
	/**
	 * The extra deletion tip shows only for the user's own moments and is hidden otherwise.
	 */
	public void showDelExpDialog(DelDialogCallback callback,boolean isMineExp){
		titleTv.setText(mContext.getString(com.common.utils.R.string.sDeleteMoments));
		delCallback = callback;
		if (isMineExp) {
			deleteExpTip.setVisibility(View.VISIBLE);
		}
		else {
			deleteExpTip.setVisibility(View.GONE);
		}
		show();
	}
	
	
	/**
	 * Hides the title entirely, so only the option rows remain.
	 */
	public void showDelDialog(DelDialogCallback callback){
		titleTv.setVisibility(View.GONE);
		delCallback = callback;
		deleteExpTip.setVisibility(View.GONE);
		show();
	}
	/**
	 * Leaves the deletion tip as it was; call this on an instance whose tip is already hidden.
	 */
	public void showDelReviewDialog(DelDialogCallback callback,boolean isReply){
		if (isReply) {
			titleTv.setText(mContext.getString(com.common.utils.R.string.sDeleteReply));
		}
		else {
			titleTv.setText(mContext.getString(com.common.utils.R.string.sDeleteReview));
		}
		
		delCallback = callback;
		
		show();
	}
	/**
	 * Copy mode hides the delete row and the title and shows copy and translate instead.
	 */
	public void showCopyView(DelDialogCallback callback){
		delView.setVisibility(View.GONE);
		titleTv.setVisibility(View.GONE);
		copyView.setVisibility(View.VISIBLE);
		translateView.setVisibility(View.VISIBLE);
		delCallback = callback;
		show();
	}
	/**
	 * These three only reveal a row without calling show(), so call them before or while the sheet
	 * is showing.
	 */
	public void showUpdateDialog(){
		updateView.setVisibility(View.VISIBLE);
	}
	public void showBuyDialog(){
		buyView.setVisibility(View.VISIBLE);
	}
	public void showRenameView(){
		renameView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		// A null callback makes every click do nothing, including cancel, since there is no
		// dismiss here.
		if (delCallback!=null) {
			delCallback.onClickBack(v.getId());
		}
	}
	
	public interface DelDialogCallback{
		public void onClickBack(int viewId);
	}
}
