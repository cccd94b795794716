/*
 * Adapts IDDCodeBean entries (country name and phone code) to LetterBaseListAdapter, where letter
 * header rows and entry rows share one list. create builds header beans, isLetter tells headers
 * from entries by a null phone code, and getItemString supplies the country name. The base class
 * calls getLetterView or getContainerView for each position, and rows are read from the inherited
 * list field rather than from data.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.trip.R;
import com.synoria.views.SortListView.LetterBaseListAdapter;

import java.util.List;

public class IDDCodeAdapter extends LetterBaseListAdapter<IDDCodeBean> {

	private Context context;
	private List<IDDCodeBean> data;
	private LayoutInflater inflat;
	
	public IDDCodeAdapter(List<IDDCodeBean> data,Context ctx){
		this.data = data;
		this.context = ctx;
		inflat = LayoutInflater.from(ctx);
		setTopCount(1);
		setContainerList(data);
	}
	
	@Override
	public Object getItem(int position) {
		// Items come from the inherited list, which can include header rows as well as the entries
		// passed in.
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItemString(IDDCodeBean t) {
		return t.getCountryName();
	}

	@Override
	public IDDCodeBean create(char letter) {
		IDDCodeBean idd = new IDDCodeBean(); 
		idd.setCountryName(String.valueOf(letter));
		return idd;
	}

	@Override
	public boolean isLetter(IDDCodeBean t) {
		// Any entry whose phone code is null is also treated as a letter row.
		return t.getPhoneCode()==null;
	}

	@Override
	public View getLetterView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Header rows and entry rows use different layouts. Their ViewHolder is the same class,
		// but codeTv stays null in header rows.
		if(convertView==null){
			viewholder = new ViewHolder();
			convertView = inflat.inflate(R.layout.item_iddcode_letter, null);
			viewholder.countryNameTv = (TextView)convertView.findViewById(R.id.countryNameTv);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		viewholder.countryNameTv.setText(list.get(position).getCountryName());
		
		return convertView;
	}

	@Override
	public View getContainerView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder = new ViewHolder();
			convertView = inflat.inflate(R.layout.item_iddcode, null);
			viewholder.countryNameTv = (TextView)convertView.findViewById(R.id.countryNameTv);
			viewholder.codeTv = (TextView)convertView.findViewById(R.id.codeTv);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		viewholder.countryNameTv.setText(list.get(position).getCountryName());
		// The phone code is shown exactly as stored, with no formatting added.
		viewholder.codeTv.setText(list.get(position).getPhoneCode());
		
		return convertView;
	}

	class ViewHolder{
		TextView countryNameTv;
		TextView codeTv;
	}
}
