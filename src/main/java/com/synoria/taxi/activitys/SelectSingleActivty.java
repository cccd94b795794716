/*
 * Shows a caller-supplied list of strings for choosing one, using the "title", "list" and
 * "position" extras, and returns the chosen "content" and "position" as a RESULT_OK result. A
 * language-change listener is registered in clickListener and removed in onDestroy, and it
 * restores the caller's title when the language changes.
 */
package com.synoria.taxi.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.taxi.adapters.SelectSingleAdapter;
import com.synoria.views.SwipeBackActivity;

import java.util.List;

/**
 * 通用单选界面
 */
public class SelectSingleActivty extends SwipeBackActivity {
	private ListView mListView;
	private List<String> list;
	private TextView txt_Title;
	private String con;
	private int pos;
	private Intent intent;
	
	/**
	 * Sets the language-setting title first, then overwrites it with the caller's title whenever
	 * the launching intent exists.
	 */
	LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {
		
		@Override
		public void onChange() {
			SetTitleText(R.string.sLangSetting);	
			if (intent != null) {
				txt_Title.setText(intent.getStringExtra("title"));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_language);
		SetTitleText(R.string.sLangSetting);	
		initView();
	}
	private void initView() {
		mListView=(ListView) findViewById(com.synoria.trip.R.id.listView);
		mListView.setSelected(true);
		txt_Title=(TextView) findViewById(R.id.top_bar_title);
		initData();
		clickListener();
	}
	private SelectSingleAdapter mAdapter;
	private void initData() {
		// The value 1 is kept only when there is no intent; otherwise a missing "position" extra
		// gives 0.
		pos=1;
		intent = getIntent();
		if (intent != null) {
			pos = intent.getIntExtra("position", 0);
			String title = intent.getStringExtra("title");
			txt_Title.setText(title);
			// Unchecked cast of the serializable extra; if the extra is missing, the adapter
			// receives null.
			list = (List<String>) intent.getSerializableExtra("list");
		}
		mAdapter = new SelectSingleAdapter(SelectSingleActivty.this, list, pos,new SelectSingleAdapter.SelectSingleCallBack() {
			
			@Override
			public void onCallBack(int postion,String content) {
				pos = postion;
				con = content;
				// The incoming intent is reused as the result, so it still carries the caller's
				// title and list alongside the new content and position.
				intent.putExtra("content", con);
				intent.putExtra("position", pos);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mListView.setAdapter(mAdapter);
		// After a 200 ms delay, scrolls the list to the preselected position instead of doing so
		// straight away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.smoothScrollToPosition(pos);
			}
		}, 200);
	}

	/**
	 * Smooth scrolling is used from API level 8 onward; older levels jump with setSelection.
	 */
	@SuppressLint("NewApi")
	private void setListViewPos(int pos) {
		if (Build.VERSION.SDK_INT >= 8) {
			mListView.smoothScrollToPosition(pos);
		} else {
			mListView.setSelection(pos);
		}
	}
	
	private void clickListener() {
		LanguageChangeLogic.addLanguageListener(languageListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LanguageChangeLogic.removeLanguageListener(languageListener);
	}
}
