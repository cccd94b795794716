/*
 * Binds an array of BrandPoiTypes to rows that each show a category icon, the category name and up
 * to six sub-type labels. The row layout is picked from the orientation flag set by setBPortit, so
 * that setter must run before the list draws; until then the landscape layout is used. The
 * day/night flag is read once in the constructor, so the icon variants stay fixed for the
 * adapter's life. Tapping the category header or a sub-type label starts BrandActivity with a
 * title string id, a start position and the row's sub-type array.
 */
package com.synoria.map.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.map.BrandActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

public class BrandAdapter extends BaseAdapter {
	private Context mContext;
	private BrandPoiTypes[] datas;
	private LayoutInflater mInflater;
	private String packageName;
	private boolean isDayNight;
	private Resources resources;
	private boolean bPortrait;
	@SuppressLint("UseSparseArrays")
	public BrandAdapter (Context mContext, BrandPoiTypes[] datas) {
		this.mContext = mContext;
		this.datas = datas;
		this.mInflater = LayoutInflater.from(mContext);
		packageName = mContext.getPackageName();
		// Read once here, so a later day/night change needs a new adapter; icon lookups below pass
		// variant 0 when this is true and 1 when it is false.
		isDayNight = DateUtils.isDayNight();
        resources = mContext.getResources();
	}
	
	/**
	 * Chooses between the portrait and landscape row layouts in getView; the field starts false,
	 * which selects the landscape layout.
	 */
	public void setBPortit(boolean bPortrait)
	{
		this.bPortrait = bPortrait;
	}
	
	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int arg0) {
		return datas[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		// Final copy so the header click listener can read this row's data.
		final int position1 = position;
        if(!bPortrait){
            contentView = mInflater.inflate(R.layout.item_place_nearby_land,null);
        }else{
            contentView = mInflater.inflate(R.layout.item_place_nearby,null);
            // In the portrait layout the second line of labels and its divider are hidden when the
            // row has fewer than four sub-types, so a row with three sub-types loses both.
            if(datas[position].m_PoiTypes.length<4){
                contentView.findViewById(R.id.middle_divider).setVisibility(View.GONE);
                contentView.findViewById(R.id.seconde_line).setVisibility(View.GONE);
            }
        }
        ImageView typeImg = (ImageView)contentView.findViewById(R.id.place_type_img);
        TextView typeName = (TextView)contentView.findViewById(R.id.place_type_name);

        int imgId = 0;
        if (isDayNight) {
        	imgId = Tools.getPoiTypeImgId(resources, datas[position1].m_nPoiCategory, packageName, 0);
        	
		} else {
			imgId = Tools.getPoiTypeImgId(resources, datas[position1].m_nPoiCategory, packageName, 1);
		}
        // A zero id means no resource matched the category, so the layout's own image is kept.
        if (imgId != 0) {
        	typeImg.setImageResource(imgId);
		}
        
        int strId = Tools.getPoiTypeTextId(resources, datas[position1].m_nPoiCategory, packageName);
        if (strId != 0) {
        	typeName.setText(strId);
		}

		setTextView(contentView, datas[position1].m_PoiTypes, strId);
		
		// The title string id travels on the header's tag and may be 0 when no name was found; a
		// header click always sends position 0.
		View view = contentView.findViewById(R.id.place_type_layout);
		view.setTag(strId);
		
		contentView.findViewById(R.id.place_type_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, BrandActivity.class);
				int titleId = (Integer)view.getTag();
				intent.putExtra("title", titleId);
				intent.putExtra("position", 0);
				intent.putExtra("poiTypes", datas[position1].m_PoiTypes);				
				mContext.startActivity(intent);
			}
		});
		
		return contentView;
	}
	
	
	/**
	 * Fills the sub-type text views (at most six) and makes each one open the brand list.
	 */
	private void setTextView(View contentView, int[] poiTypes, final int titleId) {
		TextView view1 = (TextView)contentView.findViewById(R.id.view1);
		TextView view2 = (TextView)contentView.findViewById(R.id.view2);
		TextView view3 = (TextView)contentView.findViewById(R.id.view3);
		TextView view4 = (TextView)contentView.findViewById(R.id.view4);
		TextView view5 = (TextView)contentView.findViewById(R.id.view5);
		TextView view6 = (TextView)contentView.findViewById(R.id.view6);
		
		// One listener is shared by every label; each label's tag holds its index into poiTypes
		// and becomes the position extra, so tapping view3 sends 2.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int postion = (Integer) view.getTag();
				Intent intent = new Intent(mContext, BrandActivity.class);
				intent.putExtra("title", titleId);
				intent.putExtra("position", postion);
				intent.putExtra("poiTypes", poiTypes);
				mContext.startActivity(intent);
			}
		};
		
		// Requires mContext to be an Activity, or the cast throws; index 48 of this
		// theme-dependent array supplies each label's background.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		
		int length = poiTypes.length;
		// Only six label views exist, so with eight sub-types the last two get no label, though a
		// click still sends the full array to BrandActivity.
		if (length > 6) {
			length = 6;
		}
		
 		for (int i = 0; i < length; i++) {
			int strId = Tools.getPoiTypeTextId(resources, poiTypes[i], packageName);
			switch (i) {
			case 0:
				// A sub-type with no string resource leaves its label untouched and not wired for
				// clicks.
				if (strId != 0) {
					view1.setTag(0);
					view1.setText(strId);
					view1.setClickable(true);
					view1.setBackgroundDrawable(typedArray.getDrawable(48));
					view1.setOnClickListener(listener);
				}
				break;
			case 1:
				if (strId != 0) {
					view2.setTag(1);
					view2.setText(strId);
					view2.setClickable(true);
					view2.setBackgroundDrawable(typedArray.getDrawable(48));
					view2.setOnClickListener(listener);
				}
				break;
			case 2:
				if (strId != 0) {
					view3.setTag(2);
					view3.setText(strId);
					view3.setClickable(true);
					view3.setBackgroundDrawable(typedArray.getDrawable(48));
					view3.setOnClickListener(listener);
				}
				break;
			case 3:
				if (strId != 0) {
					view4.setTag(3);
					view4.setText(strId);
					view4.setClickable(true);
					view4.setBackgroundDrawable(typedArray.getDrawable(48));
					view4.setOnClickListener(listener);
				}
				break;
			case 4:
				if (strId != 0) {
					view5.setTag(4);
					view5.setText(strId);
					view5.setClickable(true);
					view5.setBackgroundDrawable(typedArray.getDrawable(48));
					view5.setOnClickListener(listener);
				}
				break;
			case 5:
				if (strId != 0) {
					view6.setTag(5);
					view6.setText(strId);
					view6.setClickable(true);
					view6.setBackgroundDrawable(typedArray.getDrawable(48));
					view6.setOnClickListener(listener);
				}
				break;

			default:
				break;
			}
		}
 		
 		// Returns the array to the system once all labels are filled; it must not be read after
 		// this.
 		typedArray.recycle();
	}
}
