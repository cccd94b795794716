/*
 * Shows a banner while the device is connecting or offline and hides it once connected, driven by
 * connectivity broadcasts. Tapping the view opens the system settings screen.
 */
package com.synoria.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.R;

public class NetworkStatusView extends LinearLayout {
	private Context mContext;
	private View view;
	private TextView mTextView;
	private ImageView mImageView;
	public NetworkStatusView(Context context) {
		super(context);
		initView(context);
	}
	public NetworkStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public NetworkStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Each construction registers the receiver on the given context, so the owner must call
	 * recycle once before that context goes away. The banner starts hidden until the first
	 * broadcast arrives.
	 */
	private void initView(Context context){
		mContext=context;
		view = LayoutInflater.from(context).inflate(com.synoria.trip.R.layout.view_network_status, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view,params);
		view.setVisibility(View.GONE);
		mTextView=(TextView)view.findViewById(com.synoria.trip.R.id.textview_status);
		mImageView=(ImageView)view.findViewById(com.synoria.trip.R.id.imageview_icon);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mConnectivityChanged, filter);
		// The listener is set on this container, not on the inflated child, so a tap anywhere on
		// it opens settings.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
	}
	/**
	 * Unregisters the receiver added in initView; a second call throws IllegalArgumentException
	 * from the framework.
	 */
	public void recycle(){
		mContext.unregisterReceiver(mConnectivityChanged);
	}

	/**
	 * CONNECTING updates the text and shows the inflated child. Every other state shows or hides
	 * only the inflated child.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.DetailedState state = info.getDetailedState();
			
			if(state.equals(NetworkInfo.DetailedState.CONNECTING)){
				mTextView.setText(R.string.sConnecting);
				view.setVisibility(View.VISIBLE);
			}
			else{
				// Any state other than CONNECTING counts as offline unless the info reports
				// isConnected(). Offline sets the internet-closed text and shows the banner;
				// connected hides it.
				boolean noConnection = info != null && info.isConnected() ? false : true;
	
			    if(noConnection){
					mTextView.setText(R.string.sInternetClosed);
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
		    }
		}
	};
}
