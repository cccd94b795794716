/*
 * Shows a centred confirm dialog with ok and cancel, built and sized in the constructor. onClick
 * reports 1 for ok and 0 for cancel to an optional ClickCallBack and closes the dialog.
 * showDeleteExp reuses the dialog to delete moments, replacing the callback and the texts.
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

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.trip.R;

public class DeleteMapDialog extends Dialog implements  View.OnClickListener {

	private Context mContext;
	private TextView deleteTip;
	private ClickCallBack callBack;
	private TextView deleteText,cancelText;
	
	public DeleteMapDialog(Context context,ClickCallBack callBack) {
		super(context, R.style.customDialog);
		mContext = context;
		this.callBack = callBack;
		initView();
	}
	
	/**
	 * Without a callback, both buttons only dismiss unless showDeleteExp supplies one later.
	 */
	public DeleteMapDialog(Context context) {
		super(context, R.style.customDialog);
		mContext = context;
		initView();
	}
	
	private void initView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
		deleteTip = (TextView) view.findViewById(R.id.update_content);
		deleteText = (TextView) view.findViewById(R.id.ok);
		deleteText.setOnClickListener(this);
		cancelText = (TextView) view.findViewById(R.id.cancel);
		cancelText.setOnClickListener(this);
		Window window = getWindow();  
		window.setGravity(Gravity.CENTER);
		window.getDecorView().setPadding(100, 0, 100, 0); 
		window.setWindowAnimations(R.style.dialogAnim);  //添加动画
		// The context must be an Activity, or this cast throws out of the constructor.
		WindowManager windowManager = ((Activity)mContext).getWindowManager();    
        Display display = windowManager.getDefaultDisplay();    
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
        lp.width = display.getWidth();  
        this.getWindow().setAttributes(lp);  
		 setContentView(view);
	}
	/**
	 * Sets the ok label and the tip from string resources and replaces any callback passed to the
	 * constructor.
	 */
	public void showDeleteExp(ClickCallBack callBack){
		deleteText.setText(mContext.getString(com.common.utils.R.string.sDelete));
		this.callBack = callBack;
		deleteTip.setText(mContext.getString(com.common.utils.R.string.sDeleteMoments));
		show();
	}
	
	/**
	 * Same window setup as initView apart from gravity; a non-Activity context is swallowed by the
	 * empty catch.
	 */
	public void setWindow(Context context){
		try {
			Window window = getWindow();  
		 	window.getDecorView().setPadding(100, 0, 100, 0); 
		 	window.setWindowAnimations(R.style.dialogAnim);  //添加动画
		 	WindowManager windowManager = ((Activity)context).getWindowManager();    
	        Display display = windowManager.getDefaultDisplay();    
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
	        lp.width = display.getWidth();  
	        this.getWindow().setAttributes(lp);  
		} catch (Exception e) {
		}  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel dismisses before calling back, while ok calls back first, so the dialog is still
		// showing while the ok handler runs.
		case R.id.cancel:
			dismiss();
			if (callBack!=null) {
				callBack.onCallBack(0);
			}
			break;
		case R.id.ok:
			if (callBack!=null) {
				callBack.onCallBack(1);
			}
			dismiss();
		}
		
	}

}
