package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoria.jnibean.AdminInfo;
import com.synoria.trip.R;

/**
 * Bottom list of the admin areas (city, region, country...) to search in, the current one checked.
 * Row positions follow the order of the given array.
 */
public class SelectAdminDialog extends FullWidthDialog {
	private AdminInfo[] adminInfos;
	private ListView listView;

	public SelectAdminDialog(Context context, AdminInfo[] adminInfos) {
		super(context, 0);
		this.adminInfos = adminInfos == null ? new AdminInfo[0] : adminInfos;
		String[] names = new String[this.adminInfos.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = this.adminInfos[i].m_sAdminName;
		}
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		getWindow().setGravity(Gravity.BOTTOM);
		setWindow(context);
		setContentView(listView);
	}

	/** Checks the row of the given area (compared with AdminInfo.equals). */
	public void setSelectAdmin(AdminInfo selected) {
		for (int i = 0; i < adminInfos.length; i++) {
			if (adminInfos[i].equals(selected)) {
				listView.setItemChecked(i, true);
			}
		}
	}

	public void showDialog(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
		show();
	}
}
