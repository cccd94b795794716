/*
 * Lists place categories, each showing its name, an icon and up to six clickable kinds of place.
 * Kind names come from the bean's own list, or are resolved from string resources by kindNames. A
 * tap on a kind, or on the category header for the first kind, builds an intent for
 * NewNearbyFragmentActivity. That intent carries every kind type of the category and the index of
 * the kind tapped.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.bean.SearchPlaceNearbyBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of place categories, each with up to six kinds of place. A tap on a kind (or on the
 * category, for its first kind) lists the places of the category's kinds nearby, that kind first.
 */
public class PlaceNearbyListAdapter extends RowListAdapter<SearchPlaceNearbyBean> {
	/**
	 * There are six kind slots per row, and any names beyond the sixth are not shown.
	 */
	private static final int[] VIEW_IDS = { R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5, R.id.view6 };

	public PlaceNearbyListAdapter(Context context) {
		super(context, new ArrayList<SearchPlaceNearbyBean>(), R.layout.item_place_nearby);
	}

	public void setData(List<SearchPlaceNearbyBean> list) {
		// A null list becomes an empty one, so getCount and getView never see null.
		this.list = list == null ? new ArrayList<SearchPlaceNearbyBean>() : list;
		notifyDataSetChanged();
	}

	/** The shown names of the kinds of a category. */
	protected String[] kindNames(SearchPlaceNearbyBean bean) {
		// Returns one name per type, in the same order, with an empty string when no resource is
		// found for a type.
		int[] types = bean.getTypeArrays() == null ? new int[0] : bean.getTypeArrays();
		String[] names = new String[types.length];
		String[] ids = bean.getSubTypeName();
		for (int i = 0; i < types.length; i++) {
			int textId = 0;
			// A subtype resource name at the same index takes priority. Otherwise the name comes
			// from the POI type's text resource.
			if (ids != null && i < ids.length && ids[i] != null)
				textId = context.getResources().getIdentifier(ids[i], "string", context.getPackageName());
			if (textId == 0)
				textId = Tools.getPoiTypeTextId(context.getResources(), types[i], context.getPackageName());
			names[i] = textId == 0 ? "" : context.getString(textId);
		}
		return names;
	}

	/** A kind of the category was tapped. */
	protected void onKindClick(SearchPlaceNearbyBean bean, int index) {
		int[] types = bean.getTypeArrays();
		// A category without types starts nothing.
		if (types == null || types.length == 0)
			return;
		Intent intent = new Intent(context, NewNearbyFragmentActivity.class);
		intent.putExtra("category", bean.getPlaceNearbyType());
		intent.putExtra("poitypes", types);
		// The brand ids go out as zeros, one for each type.
		intent.putExtra("brandIds", new int[types.length]);
		intent.putExtra("brandNames", kindNames(bean));
		// The index is clamped to the last type, so a tap at index 5 in a category of 3 types
		// selects types[2].
		intent.putExtra("subType", types[Math.min(index, types.length - 1)]);
		context.startActivity(intent);
	}

	/** Each row is inflated anew, as a row's kinds hide parts of it. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated without a parent; bind then sets visibility on this fresh view only.
		View view = LayoutInflater.from(context).inflate(R.layout.item_place_nearby, null);
		bind(view, list.get(position), position, parent);
		return view;
	}

	@Override
	protected void bind(View view, final SearchPlaceNearbyBean bean, int position, ViewGroup parent) {
		// The icon variant is chosen by DateUtils.isDayNight: 0 when it returns true, 1 otherwise.
		int imgId = Tools.getPoiTypeImgId(context.getResources(), bean.getPlaceNearbyType(), context.getPackageName(),
				DateUtils.isDayNight() ? 0 : 1);
		if (imgId != 0)
			((ImageView) view.findViewById(R.id.place_type_img)).setImageResource(imgId);
		((TextView) view.findViewById(R.id.place_type_name)).setText(bean.getPlaceNearbyName());
		view.findViewById(R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKindClick(bean, 0);
			}
		});
		// Prefer the bean's own names; otherwise resolve them from resources, one per type.
		List<String> names = new ArrayList<String>();
		if (bean.getTypeNames() != null)
			names.addAll(bean.getTypeNames());
		else
			for (String name : kindNames(bean))
				names.add(name);
		// With fewer than four names, the divider and second line are hidden.
		if (names.size() < 4) {
			View divider = view.findViewById(R.id.middle_divider);
			View second = view.findViewById(R.id.seconde_line);
			if (divider != null)
				divider.setVisibility(View.GONE);
			if (second != null)
				second.setVisibility(View.GONE);
		}
		for (int i = 0; i < VIEW_IDS.length; i++) {
			TextView kind = (TextView) view.findViewById(VIEW_IDS[i]);
			if (kind == null)
				continue;
			// Unused slots are INVISIBLE instead of GONE, so they still keep their place in the
			// row.
			if (i >= names.size()) {
				kind.setVisibility(View.INVISIBLE);
				continue;
			}
			// A final copy of the loop index lets each listener report its own slot.
			final int index = i;
			kind.setText(names.get(i));
			kind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onKindClick(bean, index);
				}
			});
		}
	}
}
