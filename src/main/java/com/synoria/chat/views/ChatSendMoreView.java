/*
 * Panel of extra chat functions shown as an icon grid inside a ViewPager. initData picks the icon
 * and name resource arrays for single, group or call-center chat, using night icons when
 * DateUtils.isDayNight is false. It then rebuilds a one-page grid and sets it on the pager. A
 * tapped cell reports its name resource id to the registered listener, which callers use to tell
 * the functions apart.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.synoria.chat.utils.Const;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSendMoreView extends LinearLayout
{
	private Context context;
	private ViewPager viewPager;
	private GridView gridView;
	private OnClickMoreFuctionItemListener onClickMoreFuctionItemListener;
	private ArrayList<GridView> grids;
	private int[] chatMoreViewIcons;
	private int[] chatMoreViewNames;
	public ChatSendMoreView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ChatSendMoreView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public ChatSendMoreView(Context context) 
	{
		super(context);
		this.context = context;
		init();
	}

	/**
	 * Builds the single-chat panel by default so the arrays are set before any caller switches
	 * type.
	 */
	private void init() 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_send_more_view, this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		initData(Const.single_chat);

	}
	
	// type: 0 single chat, 1 group chat, 2 call center chat
	public void initData(int type)
	{
		// An unknown type keeps the arrays from the previous call; on the first call from init
		// these are the single-chat arrays.
		switch (type) {
		case Const.single_chat:
			if(DateUtils.isDayNight())
			{
				chatMoreViewIcons = Const.singlechatMoreIcons;
			}else
			{
				chatMoreViewIcons = Const.singlechatMoreIconsNight;
			}
			chatMoreViewNames = Const.singlechatMoreNames;
			break;
		case Const.multi_chat:
			if(DateUtils.isDayNight())
			{
				chatMoreViewIcons = Const.multichatMoreIcons;
			}else
			{
				chatMoreViewIcons = Const.multichatMoreIconsNight;
			}
			chatMoreViewNames = Const.multichatMoreNames;
			break;
		case Const.callcenter_chat:
			if(DateUtils.isDayNight())
			{
				chatMoreViewIcons = Const.callcenterchatMoreIcons;
			}else
			{
				chatMoreViewIcons = Const.callcenterchatMoreIconsNight;
			}
			chatMoreViewNames = Const.callcenterchatMoreNames;
			break;
		default:
			break;
		}
		
		initViewPager();
	}

    /**
     * Acts on the current grid only. initData creates a new grid, so call this after initData or
     * the column count is lost.
     */
    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    private void initViewPager() 
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		grids = new ArrayList<GridView>();

		gridView = (GridView) inflater.inflate(R.layout.chat_more_grid, null);
		// Landscape uses 8 columns; portrait keeps the column count from chat_more_grid.
		if (Tools.isLandscape(context)){
			gridView.setNumColumns(8);
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
			{
				// A listener must be set before any tap. The position indexes the names array,
				// which lines up with the grid because setPage builds one cell per icon.
				onClickMoreFuctionItemListener.onClickMoreFuctionItemListener(chatMoreViewNames[position]);
			}
		});
		setPage(gridView, chatMoreViewIcons, chatMoreViewNames);
		grids.add(gridView);
		
		viewPager.setAdapter(mPagerAdapter);
	}

	private void setPage(GridView gridView, int[] icons, int[] names) 
	{
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// icons and names must have the same length: cells follow icons, and a shorter names array
		// throws ArrayIndexOutOfBoundsException. For i = 0, icons[0] goes to img_icon and the
		// string for names[0] goes to txt_name.
		for (int i = 0; i < icons.length; i++) 
		{
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", icons[i]);
			listItem.put("name", getContext().getString(names[i]).toString());
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), listItems, R.layout.chat_more_grid_item, 
															new String[] { "image", "name" }, 
															new int[] { R.id.img_icon, R.id.txt_name });
		gridView.setAdapter(simpleAdapter);
	}

	public void setOnClickMoreFuctionItemListener(OnClickMoreFuctionItemListener listener)
	{
		this.onClickMoreFuctionItemListener = listener;
	}
	
	/**
	 * Created as a field initializer, so it exists before the constructors call init. The count is
	 * grids.size(), which is 1 after each initViewPager. The pages are the grid views themselves,
	 * so isViewFromObject compares by identity.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() 
	{

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}

		@Override
		public int getCount() 
		{
			return grids.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView(grids.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager) container).addView(grids.get(position));
			return grids.get(position);
		}

		@Override
		public void finishUpdate(View container) 
		{
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
		}

		// No pager state is saved or restored.
		@Override
		public Parcelable saveState() 
		{
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
		}
	};
	
	public interface OnClickMoreFuctionItemListener
	{
		void onClickMoreFuctionItemListener(int nameResId);
	}
}
