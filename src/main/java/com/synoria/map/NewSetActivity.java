/*
 * Builds a settings menu whose text rows all send taps to one onClick, which opens the matching
 * screen, shows the help dialog or restores the stored settings. Two check boxes mirror values
 * held by SettingUtil. showSwitches fills them from storage and then attaches listeners that write
 * each later change back. The local-name switch also forwards its value to CTopWnd through
 * zorroHandler. Restoring the defaults calls showSwitches again so the boxes match the restored
 * values.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.UseHelpDialog;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.NewMapDownloadActivity;

/**
 * The settings screen: language, currency, maps and their storage, automatic downloads on Wi-Fi,
 * local names on the map, the help pages, restoring the defaults and the about page.
 */
public class NewSetActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox wifiAutoBox;
	private CheckBox localNameBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_set);
		SetTitleText(R.string.map_set_title);
		setRow(R.id.set_language, com.common.utils.R.string.sLangSetting);
		setRow(R.id.set_currency, com.common.utils.R.string.sCurrency);
		setRow(R.id.set_map_download, com.common.utils.R.string.sMapDownload);
		setRow(R.id.set_storage, com.common.utils.R.string.sStoragePosition);
		setRow(R.id.set_help, R.string.map_set_help);
		setRow(R.id.set_restore, R.string.map_set_restore);
		setRow(R.id.set_about, com.common.utils.R.string.sAbout);
		wifiAutoBox = (CheckBox) findViewById(R.id.set_wifi_auto);
		wifiAutoBox.setText(R.string.map_set_wifi_auto);
		localNameBox = (CheckBox) findViewById(R.id.set_local_name);
		localNameBox.setText(R.string.map_set_local_name);
		// Called only after both boxes are found, because showSwitches uses both fields.
		showSwitches();
	}

	/**
	 * Every labelled row is a TextView with this activity as its click listener, so onClick needs
	 * a branch for each id passed here; an id without a branch is silently ignored.
	 */
	private void setRow(int id, int textId) {
		TextView row = (TextView) findViewById(id);
		row.setText(textId);
		row.setOnClickListener(this);
	}

	/** Shows the stored switch values; the listeners are set after, so showing saves nothing. */
	private void showSwitches() {
		// Detaching first matters when this runs again after a restore: otherwise setChecked would
		// fire the old listeners and save the value it had just read back.
		wifiAutoBox.setOnCheckedChangeListener(null);
		localNameBox.setOnCheckedChangeListener(null);
		wifiAutoBox.setChecked(SettingUtil.getInstance().isWifiAutoState());
		localNameBox.setChecked(SettingUtil.getInstance().getShowLocalNameState());
		wifiAutoBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SettingUtil.getInstance().saveWifiAutoState(isChecked);
			}
		});
		localNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				SettingUtil.getInstance().saveShowLocalNameState(isChecked);
				// isChecked is final so the posted Runnable can capture it; CTopWnd receives the
				// value later, on zorroHandler, after the setting has already been saved.
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, isChecked ? 1 : 0, false);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.set_language) {
			startActivity(new Intent(this, LanguageActivity.class));
		} else if (id == R.id.set_currency) {
			// Currency opens the same LanguageActivity as language, told apart only by the
			// isCurrency extra set to true.
			Intent intent = new Intent(this, LanguageActivity.class);
			intent.putExtra("isCurrency", true);
			startActivity(intent);
		} else if (id == R.id.set_map_download) {
			startActivity(new Intent(this, NewMapDownloadActivity.class));
		} else if (id == R.id.set_storage) {
			startActivity(new Intent(this, ChangeStorageActivity.class));
		} else if (id == R.id.set_help) {
			new UseHelpDialog(this);
		} else if (id == R.id.set_restore) {
			// restoreSP changes only the stored values; showSwitches re-reads them so the check
			// boxes do not keep showing the old state.
			SettingUtil.getInstance().restoreSP();
			showSwitches();
		} else if (id == R.id.set_about) {
			startActivity(new Intent(this, AboutActivity.class));
		}
	}
}
