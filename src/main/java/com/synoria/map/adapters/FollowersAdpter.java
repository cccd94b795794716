/*
 * Lists users from a replaceable list of FollowerBean. Each row shows the nickname as its title
 * and the list kind given to the constructor as its subtitle, followed by a last-update time when
 * one is set. Photos load asynchronously through xUtils BitmapUtils into a recycled row.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of Boobuz users (followers or matches): photo, name, and the list's kind with the last
 * visit.
 */
public class FollowersAdpter extends BaseAdapter {
	private final Context context;
	/**
	 * The fixed label at the start of every subtitle; null is shown as nothing.
	 */
	private final String typeName;
	private final BitmapUtils bitmapUtils;
	private List<FollowerBean> datas = new ArrayList<FollowerBean>();

	public FollowersAdpter(Context context, String typeName) {
		this.context = context;
		this.typeName = typeName;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setDatas(List<FollowerBean> datas) {
		// A null list becomes an empty one, so getCount and getView never see null.
		this.datas = datas == null ? new ArrayList<FollowerBean>() : datas;
		notifyDataSetChanged();
	}

	public List<FollowerBean> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		FollowerBean bean = datas.get(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(bean.getNickName());
		String sub = typeName == null ? "" : typeName;
		// A zero or negative update time adds no time text. Otherwise the value passed to the
		// formatter is updateTime divided by 1000.
		if (bean.getUpdateTime() > 0)
			sub += "  " + Tools.getChatShowTimeStr(context, bean.getUpdateTime() / 1000);
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(sub);
		ImageView img = (ImageView) convertView.findViewById(R.id.map_item_img);
		img.setVisibility(View.VISIBLE);
		// Clear the old photo first, so a recycled row does not show another user while its own
		// photo loads, or when it has none.
		img.setImageDrawable(null);
		if (bean.getImage() != null && bean.getImage().length() > 0)
			bitmapUtils.display(img, bean.getImage());
		return convertView;
	}
}
