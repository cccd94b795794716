package com.synoria.worldlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.SplashActivity;
import com.synoria.map.WelcomePageActivity;
import com.synoria.trip.R;
import com.synoria.utils.SelectServiceUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;

/**
 * First screen of a plain launch. On the first start it shows what the app offers with two ways
 * in: Start (the normal start, the same as a launch with isStartApp) and Download maps (the same
 * start, then the world list of maps). Once shown, later launches go straight on to the normal start.
 * Start also opens the welcome pages over the home screen until they have been seen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SynoriaApplication.bShowedGuide) {
			start(null);
			return;
		}
		setContentView(R.layout.activity_guide);
		((TextView) findViewById(R.id.guide_title)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		findViewById(R.id.guide_start).setOnClickListener(this);
		findViewById(R.id.guide_download).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.guide_download) {
			Intent worldList = new Intent(this, NewMapDownloadActivity.class);
			start(worldList);
		} else {
			// until they were seen once, the welcome pages come over the home screen
			start(SettingUtil.getInstance().getIsShowWelcomePage() ? new Intent(this, WelcomePageActivity.class) : null);
		}
	}

	/**
	 * The normal start through the splash screen, realIntent opened once the app is up. Where a
	 * developer put the flag file, the server is chosen first (SelectServiceUtils).
	 */
	private void start(final Intent realIntent) {
		SynoriaApplication.bShowedGuide = true;
		SelectServiceUtils.selectService(this, new SelectServiceUtils.CallBack() {
			@Override
			public void callback() {
				splash(realIntent);
			}
		});
	}

	private void splash(Intent realIntent) {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("isStartApp", true);
		intent.putExtra("isSetJumpClass", true);
		if (realIntent != null) {
			intent.putExtra("realIntent", realIntent);
		}
		startActivity(intent);
		finish();
	}
}
