/*
 * Shows search hits for contacts and groups, coloring the search key in each name with a color
 * taken from the given styled attributes. Only type-0 beans with a URL load a remote avatar, and
 * every other row keeps the default picture. A bean carrying member names also shows the "members
 * found" text followed by those names joined with commas. Without showAll the list is capped at
 * three rows.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.synoria.bean.ContactSearchResultBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Contacts and groups found by a search, the key highlighted in their names; a group found
 * through its members lists the matching member names. Limited to three rows unless showAll.
 */
public class ContactSearchResultAdapter extends RowListAdapter<ContactSearchResultBean> {
	private boolean showAll;
	private int highColor;
	private String highKey;
	private BitmapUtils bitmapUtils;

	public ContactSearchResultAdapter(Context context, List<ContactSearchResultBean> list, TypedArray styledAttributes, boolean showAll) {
		super(context, list, R.layout.item_contact_search_result);
		this.showAll = showAll;
		// The highlight color comes from the styled attributes and falls back to blue when the
		// attribute is missing.
		highColor = styledAttributes.getColor(181, Color.BLUE);
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
	}

	public void setHighKey(String highKey) {
		this.highKey = highKey;
	}

	@Override
	public int getCount() {
		int size = list == null ? 0 : list.size();
		// The cap applies only to the reported count. For example, 7 hits show 3 rows and 2 hits
		// show 2 rows, while showAll shows all 7.
		return showAll ? size : Math.min(size, 3);
	}

	@Override
	protected void bind(View row, ContactSearchResultBean bean, int position, ViewGroup parent) {
		CircleImageView avatar = (CircleImageView) row.findViewById(R.id.imageview_avart);
		TextView titleTv = (TextView) row.findViewById(R.id.textview_title);
		View contentView = row.findViewById(R.id.textview_content);
		// A null name becomes an empty string, so highlighting always receives text.
		String name = bean.getName() == null ? "" : bean.getName();
		titleTv.setText(Tools.highLightStr(name, highKey, highColor));
		avatar.setImageResource(R.drawable.login_nophoto);
		if (bean.getType() == 0 && !TextUtils.isEmpty(bean.getAvatarUrl())) {
			bitmapUtils.display(avatar, bean.getAvatarUrl());
		}
		List<String> members = bean.getMemberNames();
		// Member text is shown only when the content view really is a TextView. Otherwise it is
		// hidden like an empty member list.
		if (members != null && !members.isEmpty() && contentView instanceof TextView) {
			contentView.setVisibility(View.VISIBLE);
			((TextView) contentView).setText(Tools.highLightStr(context.getString(R.string.sChatGroupMembersFound)
					+ TextUtils.join(", ", members), highKey, highColor));
		} else {
			contentView.setVisibility(View.GONE);
		}
	}
}
