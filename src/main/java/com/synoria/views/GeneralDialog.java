/*
 * Builds a bottom-anchored, screen-wide action sheet from an inflated layout, with an optional
 * title, up to five tappable rows and an optional cancel row. The constructor sizes the window and
 * binds every sub-view. Callers then fill the sheet through the title, cancel and item setters. A
 * row tap reports its zero-based index through OnDilagItemClickLister. The cancel row, when set by
 * resource id, reports -1 to whichever listener setItems last stored.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;

public class GeneralDialog extends Dialog implements OnClickListener{

	private View view;
	private View cancelLayout;
	private TextView titleTv;
	private TextView cancelTv;
	
	private View item1Layout;
	private View item2Layout;
	private View item3Layout;
	private View item4Layout;
	private View item5Layout;
	private View titleLayout;
	
	private TextView item1Tv;
	private TextView item2Tv;
	private TextView item3Tv;
	private  TextView item4Tv;
	private  TextView item5Tv;
	
	/**
	 * Read at click time by the cancel row, so a listener passed to setItems after
	 * setCancelStr(int) still receives the -1.
	 */
	private OnDilagItemClickLister lister;
	public GeneralDialog(Context context) {
		super(context, R.style.customDialog);
		init(context);
		initView(context);
	}

	/**
	 * Casts the context to Activity, so the dialog must be built from an Activity or this throws
	 * ClassCastException. The window width is set to the full display width so the sheet spans the
	 * bottom edge.
	 */
	public void init(Context context){
		Window window = getWindow();
	    window.setGravity(Gravity.BOTTOM);
	    window.getDecorView().setPadding(0, 0, 0, 0);
	    window.setWindowAnimations(R.style.dialogAnim);
		Activity activity = (Activity)context;
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}
	
	private void initView(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.dialog_general_layout, null);
		setContentView(view);
		titleTv = (TextView)view.findViewById(R.id.title_tv);
		cancelLayout = view.findViewById(R.id.layout_cancel);
		cancelTv= (TextView)view.findViewById(R.id.cancel);
		titleLayout = view.findViewById(R.id.layout_title);
		item1Tv = (TextView)view.findViewById(R.id.textview_1);
		item2Tv = (TextView)view.findViewById(R.id.textview_2);
		item3Tv = (TextView)view.findViewById(R.id.textview_3);
		item4Tv = (TextView)view.findViewById(R.id.textview_4);
		item5Tv = (TextView)view.findViewById(R.id.textview_5);
		item1Layout = view.findViewById(R.id.layout_item_1);
		item2Layout = view.findViewById(R.id.layout_item_2);
		item3Layout = view.findViewById(R.id.layout_item_3);
		item4Layout = view.findViewById(R.id.layout_item_4);
		item5Layout = view.findViewById(R.id.layout_item_5);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Null leaves the title row untouched; these setters only make rows visible and never hide
	 * them again.
	 */
	public void setTitleStr(String str){
		if(str!=null)
		{
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(str);
		}
	}
	
	/**
	 * Only changes the label and attaches no click handler, so the cancel row reports -1 only once
	 * setCancelStr(int) has also been called.
	 */
	public void setCancelStr(String str){
		if(str!=null)
		{
			cancelLayout.setVisibility(View.VISIBLE);
			cancelTv.setText(str);
		}
	}
	
	/**
	 * Resource id 0 is never a valid resource, so it is taken to mean no cancel row.
	 */
	public void setCancelStr(int id){
		if(id!=0)
		{
			cancelLayout.setVisibility(View.VISIBLE);
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(lister!=null){
						lister.onClick(-1);
					}
				}
			});
			cancelTv.setText(id);
		}
	}
	
	public void setTitleStr(int id){
		if(id!=0)
		{
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(id);
		}
	}
	
	/**
	 * Stores the listener before the null check, so even a null array sets the listener the cancel
	 * row uses. Entry i goes to row i: a three-entry array shows rows 1 to 3, and taps report 0, 1
	 * or 2. Arrays longer than five reach the null default of the lookup helpers and throw
	 * NullPointerException.
	 */
	public void setItems(int[] arrayRes,OnDilagItemClickLister lister){
		this.lister = lister;
		if(arrayRes==null){
			return;
		}
		for(int i=0;i<arrayRes.length;i++){
			// Copied into a final local so each anonymous listener keeps its own index rather than
			// the loop variable.
			final int position = i;
			getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
			getItemTvByPosition(i).setText(arrayRes[i]);
			getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Refers to the method parameter, not the field, so a later setItems call does
					// not redirect rows bound here.
					if(lister!=null){
						lister.onClick(position);
					}
				}
			});
		}
	}
	
	/**
	 * Works like the resource-id overload but takes literal strings, with the same five-entry
	 * limit.
	 */
	public void setItems(String[] arrayRes,OnDilagItemClickLister lister){
		this.lister = lister;
		if(arrayRes==null){
			return;
		}
		for(int i=0;i<arrayRes.length;i++){
			final int position = i;
			getItemLayoutByPosition(i).setVisibility(View.VISIBLE);
			getItemTvByPosition(i).setText(arrayRes[i]);
			getItemLayoutByPosition(i).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(lister!=null){
						lister.onClick(position);
					}
				}
			});
		}
	}
	
	/**
	 * Maps a zero-based position to one of the five item labels and returns null for anything
	 * outside 0 to 4.
	 */
	private TextView getItemTvByPosition(int position)
	{
		TextView itemTextView;
		switch (position) {
		case 0:
			itemTextView = item1Tv;
			break;
		case 1:
			itemTextView = item2Tv;
			break;
			
		case 2:
			itemTextView = item3Tv;
			break;

		case 3:
			itemTextView = item4Tv;
			break;
			
		case 4:
			itemTextView = item5Tv;
			break;
		default:
			itemTextView = null;
			break;
		}
		return itemTextView;
	}
	
	/**
	 * Layout counterpart of getItemTvByPosition, with the same 0 to 4 range and null otherwise.
	 */
	private View getItemLayoutByPosition(int position)
	{
		View itemLayout;
		switch (position) {
		case 0:
			itemLayout = item1Layout;
			break;
		case 1:
			itemLayout = item2Layout;
			break;
			
		case 2:
			itemLayout = item3Layout;
			break;

		case 3:
			itemLayout = item4Layout;
			break;
			
		case 4:
			itemLayout = item5Layout;
			break;
		default:
			itemLayout = null;
			break;
		}
		return itemLayout;
	}

	
	public interface OnDilagItemClickLister{
		public void onClick(int position);
	}
}
