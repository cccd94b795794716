/*
 * Shows a two-level list of category names passed in by the caller, highlights the entry chosen
 * last time, and returns the entry the user taps. initDate reads the "group", "child" and
 * "position" extras. init builds the adapter from them, so initDate must run first. A child tap
 * writes its position and text back into the launching intent and finishes with RESULT_OK.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.ExpandableListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryActivity extends BaseActivity {

	private Intent intent;
	private int groupPosition;
	private int childPosition;
	private Serializable child;
	/**
	 * listView声明
	 */
	private ExpandableListView expandableListView;


	/**
	 * 自定义的Adapter
	 */
	private ExpandableListAdapter adapter;

	/**
	 * 一级标题内容
	 */
	private List<String> groups = new ArrayList<String>();

	/**
	 * 二级标题内容
	 */
	private List<List<String>> childs = new ArrayList<List<String>>();

	/**
	 * 一级标题图片
	 */
	public static int[] EXPANDABLE_LISTVIEW_IMG = { R.drawable.login_nophoto,
			R.drawable.login_nophoto, R.drawable.login_nophoto,
			R.drawable.login_nophoto };

	/**
	 * One map per group, holding an image under "img" and the group name under "txt", as the
	 * adapter expects.
	 */
	private List<Map<String, Object>> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_category);
		initDate();
		init();
		setListener();
	}

	private void initDate() {
		intent = getIntent();
		if (intent != null) {
			String position = intent.getStringExtra("position");
			// These replace the empty default lists; getSerializableExtra returns null when an
			// extra is missing.
			groups = (List<String>) intent.getSerializableExtra("group");
			childs =  ( List<List<String>>) intent.getSerializableExtra("child");
			if (position != null) {
				// A 'q' counts as a separator just like '-', so "2q5" gives group 2 and child 5.
				String s[] = position.replace("q", "-").split("-");
				try {
					// For "3" alone, s[1] throws and the exception is swallowed: group 3 stays set
					// and the child stays 0.
					groupPosition = Integer.parseInt(s[0]);
					childPosition = Integer.parseInt(s[1]);
				} catch (Exception e) {
				}
			}
		}
	}

	private void init() {
		TextView title=(TextView)findViewById(R.id.top_bar_title);
		title.setText(getString(R.string.sCategories));
		expandableListView = (ExpandableListView) findViewById(com.synoria.trip.R.id.list);
		initModle();
		// Expands the saved group and moves the selection onto the saved child, so the previous
		// choice is visible on entry.
		expandableListView.expandGroup(groupPosition);
		expandableListView.setSelectedChild(groupPosition, childPosition, true);
		adapter.setSelectedItem(groupPosition, childPosition);
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning false lets the list expand and collapse groups itself.
						return false;
					}
				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						adapter.setSelectedItem(groupPosition, childPosition);
						adapter.notifyDataSetChanged();
						// The position goes back with '-', which initDate parses on the next
						// visit.
						intent.putExtra("position", groupPosition+"-"+childPosition);
						// The incoming intent is reused, so the group and child lists go back to
						// the caller along with the choice.
						intent.putExtra("child", childs.get(groupPosition).get(childPosition));
						setResult(RESULT_OK, intent);
						finish();
						return false;
					}
				});
	}

	private void initModle() {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < groups.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
            // Every group gets the first image in the array, whatever its index.
            map.put("img", EXPANDABLE_LISTVIEW_IMG[0]);
            map.put("txt", groups.get(i));
			list.add(map);
		}
		adapter = new ExpandableListAdapter(this,list, childs);
		expandableListView.setAdapter(adapter);
	}
}
