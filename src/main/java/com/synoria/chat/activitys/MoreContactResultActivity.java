/*
 * Filters the contacts passed in "contacts" against the search key "key" once, in `onCreate`, into
 * `results`. The shared search-result adapter then lists them with the key highlighted, and a tap
 * opens the contact's card. A theme `TypedArray` is taken for the adapter and recycled in
 * `onDestroy`.
 */
package com.synoria.chat.activitys;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ContactSearchResultBean;
import com.synoria.chat.adapters.ContactSearchResultAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.map.BaseActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Every contact ("contacts") whose name, or its pinyin, contains the search key ("key"); a tap
 * opens the contact's card.
 */
public class MoreContactResultActivity extends BaseActivity {
	private TypedArray typedArray;
	private final List<ContactSearchResultBean> results = new ArrayList<ContactSearchResultBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list_activity);
		String key = getIntent().getStringExtra("key");
		// A missing key becomes "", and because every string contains "", an empty key lists every
		// contact.
		key = key == null ? "" : key.trim();
		List<ContactBean> contacts = (List<ContactBean>) getIntent().getSerializableExtra("contacts");
		// The key's pinyin is worked out once, outside the loop.
		String keyPinyin = Tools.getPinYin(key).toLowerCase();
		if (contacts != null) {
			for (ContactBean contact : contacts) {
				// A null nickname is matched and shown as "".
				String name = contact.getNickName() == null ? "" : contact.getNickName();
				// Matching is a case-insensitive substring test on the name or on the name's
				// pinyin; either is enough. For example, key "an" matches "Daniel".
				if (name.toLowerCase().contains(key.toLowerCase()) || Tools.getPinYin(name).toLowerCase().contains(keyPinyin)) {
					ContactSearchResultBean bean = new ContactSearchResultBean();
					bean.setId(contact.getUserId());
					bean.setType(0);
					bean.setName(name);
					bean.setAvatarUrl(contact.getAvatarUrl());
					results.add(bean);
				}
			}
		}
		((TextView) findViewById(R.id.chat_title)).setText(R.string.sContact);
		findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Kept in a field so it can be recycled in `onDestroy` after the adapter no longer needs
		// it.
		typedArray = ThemeChangeLogic.getViewTyped(this);
		ContactSearchResultAdapter adapter = new ContactSearchResultAdapter(this, results, typedArray, true);
		adapter.setHighKey(key);
		ListView listView = (ListView) findViewById(R.id.chat_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactSearchResultBean bean = results.get(position);
				ContactLogic.getInstance().jump2contactInfoPage(MoreContactResultActivity.this, bean.getId(), bean.getName(), bean.getAvatarUrl(), 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		typedArray.recycle();
	}
}
