/*
 * Feeds an expandable list with group titles from each map's "txt" entry and child strings from a
 * parallel list of lists, and highlights one child chosen through setSelectedItem. Group and child
 * rows are inflated fresh on every call and convertView is ignored, so no highlight carries over
 * between binds. Theme drawables come from ThemeChangeLogic.getViewTyped, which receives the
 * context cast to Activity, so the context must be an Activity.
 */
package com.synoria.taxi.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;

import java.util.List;
import java.util.Map;

/**可展开的选择项适配器*/
public class ExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String,Object>> list;
	/**
	 * This list is indexed in parallel with list: group i's children are at
	 * child_text_list.get(i). It needs at least as many entries as groups, or getChildrenCount
	 * throws IndexOutOfBoundsException.
	 */
	private List<List<String>> child_text_list;

	public ExpandableListAdapter(Context context, List<Map<String,Object>> list, List<List<String>> child_text_list) {
		this.context = context;
		this.list = list;
		this.child_text_list = child_text_list;
		// selected maps child indices to flags, and a missing key reads as false.
		selected = new SparseBooleanArray();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return child_text_list.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition).get("txt");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child_text_list.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.item_group_layout, null);
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		TextView group_title = (TextView) layout.findViewById(R.id.group_title);
		ImageView group_image = (ImageView) layout.findViewById(R.id.isExpand);
		// One of two theme drawables is picked by the expanded state to show the group's
		// indicator.
		if (isExpanded) {
			group_image.setImageDrawable(typedArray.getDrawable(310));
		} else {
			group_image.setImageDrawable(typedArray.getDrawable(309));
		}
		// The "txt" value must be non-null, since toString is called on it.
		group_title.setText(list.get(groupPosition).get("txt").toString());
		return layout;
	}

	/**
	 * old holds the last selected child index and parentPosition its group. A value of -1 means
	 * nothing has been selected yet.
	 */
	int old=-1;
	int parentPosition=-1;
	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
		RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(
				context, R.layout.item_child_layout, null);
		TextView child_text = (TextView) layout.findViewById(R.id.child_text);
		// The flag is keyed by child index only, so the group check is what limits the highlight.
		// After setSelectedItem(2, 1), only child 1 of group 2 is highlighted, and child 1 of
		// group 0 is not.
		if(selected.get(childPosition)&&parentPosition==groupPosition){
			layout.setBackgroundDrawable(typedArray.getDrawable(51));
		}
		child_text.setText(child_text_list.get(groupPosition).get(childPosition));
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	SparseBooleanArray selected;

	public void setSelectedItem(int groupPosition,int i) {
		// Clearing the previous index before setting the new one keeps at most one true entry in
		// selected. This method does not notify the view, so the highlight shows only on the next
		// rebind.
		this.parentPosition=groupPosition;
		if(old!=-1){
			selected.put(old, false);
		}
		selected.put(i, true);
		old=i;
	}

}
