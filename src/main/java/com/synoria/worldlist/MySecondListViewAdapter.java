/*
 * Shows the cities of one Country as rows in a list, drawing the row count and every row's data
 * from the country's own city list. getView reuses row views through a ViewHolder kept in the
 * view's tag. Before each bind it copies tour and navigation sizes from the global
 * SynoriaApplication.apkVersionInfo into the matching CityItemInfo, so the item itself is changed.
 * A tap on a row passes statePos, countryPos and the row position to the optional callback, then
 * asks the list to redraw.
 */
package com.synoria.worldlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;

public class MySecondListViewAdapter extends BaseAdapter
{
	private Context context;
	private Country country;
	private LayoutInflater mInflater;
	/**
	 * Left null by the two-argument constructor; a tap then only redraws the list.
	 */
	private ListViewClickCallback callback;
	/**
	 * statePos and countryPos are passed unchanged with every tap; they stay 0 with the short
	 * constructor.
	 */
	private int statePos;
	private int countryPos;

	public MySecondListViewAdapter(Context context, Country country)
	{
		super();
		this.context = context;
		this.country = country;
		mInflater = LayoutInflater.from(context);
	}

	public MySecondListViewAdapter(Context context, Country country,int statePos,int countryPos,ListViewClickCallback callback)
	{
		super();
		this.context = context;
		this.country = country;
		this.statePos = statePos;
		this.countryPos = countryPos;
		this.callback = callback;
		mInflater = LayoutInflater.from(context);
	}
	
	 @Override  
	    public int getCount() {  
	        // Read again on every call, so items added to the country's list show up after
	        // notifyDataSetChanged; the list must not be null.
	        return country.getCityItemInfoList().size();  
	    }  
	  
	    @Override  
	    public Object getItem(int position) {  
	        return null;  
	    }  
	  
	    @Override  
	    public long getItemId(int position) {  
	        return 0;  
	    }
	    
	    @Override  
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder = null; 
	    	// A new row inflates the layout and looks up its child views once, keeping them in a
	    	// holder set as the tag so that reused rows skip findViewById.
	    	if (convertView == null)
	    	{
	    		holder = new ViewHolder();
	    		convertView = mInflater.inflate(R.layout.item_download_normal_layout, null);
	    		holder.cityIcon = (ImageView)convertView.findViewById(R.id.city_icon);
				holder.cityName = (TextView)convertView.findViewById(R.id.city_name);
				holder.cityListInfo = (TextView)convertView.findViewById(R.id.city_list_info);
				holder.mapSize = (TextView)convertView.findViewById(R.id.map_size_text);
				convertView.setTag(holder);
			}
	    	else
	    	{
	    		holder = (ViewHolder)convertView.getTag();
	    	}
	    	// position indexes the country's list directly, so it must stay below getCount().
	    	CityItemInfo cityItem = country.getCityItemInfoList().get(position);
	    	// copy the map sizes published for this city into the item
	    	if (SynoriaApplication.apkVersionInfo!=null&&SynoriaApplication.apkVersionInfo.getMapVersionInfos()!=null)
	    	{
	    		for (int i = 0; i < SynoriaApplication.apkVersionInfo.getMapVersionInfos().size(); i++)
	    		{
					// Cities and map entries are matched by equal integer IDs, and the first match
					// wins because of the break. With no match the item keeps whatever sizes and
					// country name it had before.
					if (cityItem.getmCityID() == SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId())
					{
						cityItem.setTravelNavSize(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourSize());
						cityItem.setNavSize(SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavSize());
						cityItem.setCountryName(country.getCountryName());
						break;
					}
				}
			}
	    	holder.fillItem(cityItem);
	    	
	    	// A new listener is set on every bind, so a reused row view reports its current
	    	// position and not the one it had when it was first created.
	    	convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (callback!=null) {
						callback.listViewClickBack(v, statePos, countryPos, position);
					}
					// The redraw follows the callback, so any state the callback changed on the
					// items is drawn on every visible row.
					MySecondListViewAdapter.this.notifyDataSetChanged();
				}
			});
	    	return convertView;  
	    }  
	    
	    /**
	     * Caches a row's child views so getView binds without searching the view tree again.
	     */
	    public class ViewHolder{
	    	private ImageView cityIcon;
	    	private TextView cityName;
	    	private TextView cityListInfo;
	    	private TextView mapSize;
	    	
	    	public void fillItem(CityItemInfo cityItemInfo)
			{
				// Title and city list text are set as they are; only the size below needs
				// conversion.
				cityName.setText(cityItemInfo.getmTitle());
				cityListInfo.setText(cityItemInfo.getCityList());
				try {
					// navSize is read as kilobytes: "2048" becomes 2048 * 1024 bytes before
					// formatting. If the value is null or not a number, the size view is cleared.
					long size = Long.parseLong(cityItemInfo.getNavSize());
					mapSize.setText(UnitConvert.getFileSizeStr(size * 1024, false));
				} catch (Exception e) {
					mapSize.setText("");
				}
				
			}
	    }

}
