/*
 * onCreate closes the screen for a user without an id, wires the back, OK and photo-row clicks,
 * and posts a task to zorroHandler that stores the car position in a volatile field. Photos are
 * picked through LocalImageListActivity over the shared Bimp.tempSelectBitmap list, which is
 * cleared before the pick and again after its paths are copied out. On OK the text, coordinates
 * and chosen paths go to ExperienceUtils.saveExperience, and the screen closes.
 */
package com.synoria.chat.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.map.BaseActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes an experience: a text and up to nine photos at the current position. It is queued and
 * published by ExperienceUtils as soon as a network allows.
 */
public class AddExperienceActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_PHOTOS = 1;
	private static final int MAX_PHOTOS = 9;
	private EditText contentEt;
	private TextView photosTv;
	private final List<String> photos = new ArrayList<String>();
	/**
	 * Written on zorroHandler's thread and read on the UI thread, hence volatile. It stays null
	 * until that posted task has run.
	 */
	private volatile MPoint position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user id of 0 or less ends the screen before any layout is set, so none of the view
		// fields below get assigned.
		if (SettingUtil.getInstance().getUserId() <= 0) {
			Tools.showToast(R.string.sFriendLogin);
			finish();
			return;
		}
		setContentView(R.layout.chat_add_experience);
		((TextView) findViewById(R.id.chat_title)).setText(R.string.sChatExperienceHint);
		contentEt = (EditText) findViewById(R.id.chat_edit);
		photosTv = (TextView) findViewById(R.id.experience_photos);
		findViewById(R.id.chat_back).setOnClickListener(this);
		findViewById(R.id.chat_ok).setOnClickListener(this);
		photosTv.setOnClickListener(this);
		// Without the handler, the position is never fetched and the experience is saved at 0,0.
		if (SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					position = CTopWnd.GetCarPosition();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chat_back) {
			finish();
		} else if (id == R.id.experience_photos) {
			Bimp.tempSelectBitmap.clear();
			// The picker's shared limit is set to nine before it opens, matching the cap applied
			// to the results.
			Bimp.CAN_ADD_MAX_COUNT = MAX_PHOTOS;
			Intent intent = new Intent(this, LocalImageListActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_PHOTOS);
		} else if (id == R.id.chat_ok) {
			String content = contentEt.getText().toString().trim();
			// Either text or at least one photo is needed. Text made only of whitespace counts as
			// empty because of the trim.
			if (TextUtils.isEmpty(content) && photos.isEmpty()) {
				Tools.showToast(R.string.sChatNoBlankMassage);
				return;
			}
			// The field is read once into a local, so both coordinates come from the same point
			// even if the field changes between the two reads.
			MPoint p = position;
			// If the position has not been fetched yet, both coordinates are stored as 0.
			ExperienceUtils.saveExperience(content, p == null ? 0 : p.x, p == null ? 0 : p.y, photos);
			Tools.showToast(R.string.sChatExperienceSaved);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel is accepted. The list is rebuilt from scratch, so a new
		// pick replaces the earlier one instead of adding to it.
		if (requestCode == REQUEST_PHOTOS && resultCode != RESULT_CANCELED) {
			photos.clear();
			for (ImageItem item : Bimp.tempSelectBitmap) {
				// At most nine paths are kept even if the shared list holds more, and items
				// without a source path are skipped.
				if (photos.size() < MAX_PHOTOS && item.getSourcePath() != null) {
					photos.add(item.getSourcePath());
				}
			}
			// The shared list is cleared so the next picker, here or on another screen, starts
			// with no selection.
			Bimp.tempSelectBitmap.clear();
			photosTv.setText(photos.isEmpty() ? getString(R.string.sChatAddPhotos) : getString(R.string.sChatPhotosChosen, photos.size()));
		}
	}
}
