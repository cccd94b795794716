/*
 * Composes a moment from a text field and a photo grid backed by the shared static
 * Bimp.tempSelectBitmap list. That list is cleared on entry, on back and after a successful save,
 * so selections do not carry over between screens. Tapping the add cell sets Bimp's limits and
 * opens LocalImageListActivity; on return only the adapter is refreshed, so picked photos must
 * arrive through the shared list. Sending joins the photo paths, stamps the car position and time,
 * and saves a SendMomentBean. It then calls SocketServiceImp.sendDBMoment only when the network
 * condition holds.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.db.DbUtilDao;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.SendMomentBean;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;

/**
 * Writes a moment ("style" 9: a snapshot) at the own position: a text and up to nine photos. It is
 * kept until sent: at once on Wi-Fi, or on mobile data with the snapshot traffic setting on, else
 * when the network returns (InternetChangeListener).
 */
public class NewsEditActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_PHOTOS = 9;
	private static final int REQUEST_PHOTOS = 401;
	private EditText contentEdit;
	private PhotoGridViewAdapter photoAdapter;
	/**
	 * Taken from the style extra, defaulting to 9 when the caller passes none.
	 */
	private int style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_edit);
		style = getIntent().getIntExtra("style", 9);
		SetTitleText(com.common.utils.R.string.sMoments);
		// Starts from an empty shared selection, because the adapter is built on this same static
		// list.
		Bimp.tempSelectBitmap.clear();
		contentEdit = (EditText) findViewById(R.id.map_news_content);
		TextView sendBtn = (TextView) findViewById(R.id.map_news_send);
		sendBtn.setText(com.common.utils.R.string.sSend);
		sendBtn.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.map_news_photos);
		photoAdapter = new PhotoGridViewAdapter(this, Bimp.tempSelectBitmap, null);
		photoAdapter.setMaxCount(MAX_PHOTOS);
		grid.setAdapter(photoAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is treated as the add cell. Any other position is used directly as
				// an index into tempSelectBitmap, which holds only while the adapter lists that
				// list's photos in order from position 0.
				if (photoAdapter.getItem(position) == null) {
					// The picker's limits are static Bimp fields, so they are set right before
					// each launch: up to nine photos and no videos.
					Bimp.CAN_ADD_MAX_COUNT = MAX_PHOTOS;
					Bimp.MAX_PHOTO_COUNT = MAX_PHOTOS;
					Bimp.MAX_VIDEO_COUNT = 0;
					startActivityForResult(new Intent(NewsEditActivity.this, LocalImageListActivity.class), REQUEST_PHOTOS);
				} else {
					Bimp.tempSelectBitmap.remove(position);
					photoAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes whatever the request or result code; nothing is read from data.
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			Bimp.tempSelectBitmap.clear();
			finish();
			return;
		}
		String content = contentEdit.getText().toString().trim();
		// A moment needs text or at least one photo; text of only spaces counts as empty because
		// of the trim.
		if (TextUtils.isEmpty(content) && Bimp.tempSelectBitmap.isEmpty()) {
			Tools.showToast(com.common.utils.R.string.sAlertContentNotNull);
			return;
		}
		// Paths are joined with ';' and no trailing separator: two photos a.jpg and b.jpg give
		// a.jpg;b.jpg, and no photos give an empty string.
		StringBuilder paths = new StringBuilder();
		for (ImageItem item : Bimp.tempSelectBitmap) {
			if (paths.length() > 0)
				paths.append(';');
			paths.append(item.getSourcePath());
		}
		MPoint position = CTopWnd.GetCarPosition();
		SendMomentBean moment = new SendMomentBean();
		moment.setUserId(SettingUtil.getInstance().getUserId());
		moment.setMomentType(style);
		moment.setContent(content);
		moment.setPosX((float) position.x);
		moment.setPosY((float) position.y);
		moment.setCreateTime(System.currentTimeMillis());
		moment.setPhotoPaths(paths.toString());
		// If saving fails, the selection is kept and the screen stays open, so the user can try
		// again.
		try {
			DbUtilDao.getDb().save(moment);
		} catch (Exception e) {
			Tools.showToast(com.common.utils.R.string.sSendFail);
			return;
		}
		// Cleared only after the save, once the paths are already stored in the bean.
		Bimp.tempSelectBitmap.clear();
		// sent now on Wi-Fi (or on mobile data with the snapshot traffic setting on), else when the network returns
		if (Utils.isWifiOk() || Utils.isNetworkConnected() && SettingUtil.getInstance().getSnapshotTrafficshotShowState()) {
			SocketServiceImp.sendDBMoment();
			Tools.showToast(com.common.utils.R.string.sSendSuccess);
		} else {
			Tools.showToast(R.string.sSnapshotQueued);
		}
		finish();
	}
}
