/*
 * Shows three share targets in a list and sends the app's share text to the one tapped. Row 2 uses
 * the generic text share in Tools. Rows 0 and 1 build a plain-text send intent bound to
 * WECHAT_PACKAGE. If that package cannot handle it, a toast is shown and nothing is started.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;

/**
 * Tells others about the app: to WeChat friends or moments (when WeChat is installed) or through
 * any app that shares text.
 */
public class ShareActivity extends BaseActivity {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sShareTheApp);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String[] targets = { getString(com.common.utils.R.string.sFriends), getString(com.common.utils.R.string.sMoments),
				getString(com.common.utils.R.string.sShare) };
		ListView listView = (ListView) findViewById(R.id.map_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, targets));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(position);
			}
		});
	}

	/**
	 * target is the row index in the targets array, 0 to 2.
	 */
	private void share(int target) {
		String text = getString(com.common.utils.R.string.sharetext_trip);
		if (target == 2) {
			Tools.SimpleShare(this, text);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Binding to the package means resolveActivity finds nothing when that app is missing,
		// which is the case the toast reports.
		intent.setPackage(WECHAT_PACKAGE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Tools.showToast(com.common.utils.R.string.sNoWechat);
			return;
		}
		// Set just before starting, after the resolve check, so a failed share leaves the flag
		// unchanged.
		Constant.bShareWechatFriends = target == 1;
		startActivity(intent);
	}
}
