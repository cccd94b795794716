/*
 * A non-cancelable, full-screen dialog that pages through help screens in a ViewFlipper. It shows
 * itself from the constructor and records in SettingUtil that the help page was opened. The up and
 * down buttons step backward and forward, and only the click button dismisses it.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.common.utils.R;
import com.synoria.utils.SettingUtil;

public class UseHelpDialog extends Dialog implements View.OnClickListener {
	
	private ViewFlipper viewFlipper;
		
    private Context mContext;
	public UseHelpDialog(Context context) {
		super(context,R.style.cus_translucent_dialog_style);
		setCancelable(false);
		mContext=context;
		initView(context);
	}
	
	private void initView(Context context) {
    	LayoutInflater inflater=LayoutInflater.from(context);
    	View convertView=inflater.inflate(com.synoria.trip.R.layout.view_use_help, null);
    	viewFlipper=(ViewFlipper)convertView.findViewById(com.synoria.trip.R.id.view_flipper);
    	convertView.findViewById(com.synoria.trip.R.id.help_down).setOnClickListener(this);
    	convertView.findViewById(com.synoria.trip.R.id.help_up).setOnClickListener(this);
    	convertView.findViewById(com.synoria.trip.R.id.help_click).setOnClickListener(this);
		
    	DisplayMetrics dm = new DisplayMetrics(); 
		// The context must be an Activity; any other Context fails this cast with a
		// ClassCastException.
		WindowManager wm = ((Activity) context).getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; 
		int screenHeigh = dm.heightPixels;
		
        // The content is sized to the full display in pixels, as measured above.
        addContentView(convertView, new ViewGroup.LayoutParams(screenWidth, screenHeigh));
    	show();
    	SettingUtil.getInstance().setIsOpenHelpPage(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.trip.R.id.help_click:
			dismiss();
			break;
		case com.synoria.trip.R.id.help_up:
			viewFlipper.showPrevious();
			break;
		case com.synoria.trip.R.id.help_down:
			viewFlipper.showNext();
			break;
		default:
			break;
		}
	}

}
