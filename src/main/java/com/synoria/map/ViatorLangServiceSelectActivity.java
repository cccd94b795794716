/*
 * Lists the values of the string map passed as the "map" extra, dropping its keys. A tap returns
 * that value under "selectLangService" with RESULT_OK and closes the screen. Back closes without
 * setting a result, so the caller gets the default cancelled result.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks the language a tour is guided in from the tour's offers ("map"); the pick goes back as
 * "selectLangService".
 */
public class ViatorLangServiceSelectActivity extends BaseActivity {
	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sViatorLanguageService);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The row order is whatever order the map yields its values in; with no "map" extra the
		// list stays empty.
		Map<String, String> services = (Map<String, String>) getIntent().getSerializableExtra("map");
		final List<String> values = new ArrayList<String>();
		if (services != null)
			values.addAll(services.values());
		ListView listView = (ListView) findViewById(R.id.map_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// values is the same list the adapter shows, so the tapped position indexes it
				// directly.
				data.putExtra("selectLangService", values.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
