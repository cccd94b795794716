/*
 * Presents a row of travel-mode buttons (car, walk, bicycle, bus, subway and one more row wired
 * under the motorcycle id) and keeps one of them highlighted. Each mode has an icon and an
 * underline, and picking a mode selects exactly that pair and clears the other five pairs. Taps go
 * through onClick, which reports a numeric route type to the registered ClickCallBack and then
 * updates the highlight. init(int) applies the same highlight for a type without reporting
 * anything. The subway choice first checks the map package under the map center and may open the
 * download screen instead of switching.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.CTopWnd;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.download.DownloadUtils;

public class SwitchOptionView extends RelativeLayout implements View.OnClickListener{
	/**
	 * One icon per mode; the selected state of these drives which icon variant is shown.
	 */
	private ImageView carImg,bicycleImg,busImg,pedestrianImg,motorcycleImg,subwayImg;
	/**
	 * Underlines paired with the icons above, plus the divider shown or hidden together with the
	 * subway row.
	 */
	private View dividerView,car_line,bicycle_line,walk_line,motorcycle_line,subway_line,bus_line;
	/**
	 * Subway row container; setClickCallBack toggles its visibility along with dividerView.
	 */
	private View rl_subway;
	private ClickCallBack mCallback;
	/**
	 * Holds the view with id motorcycle, so a tap on it arrives in onClick as the motorcycle case
	 * and reports type 9.
	 */
	private View  taxiView;

	public SwitchOptionView(Context context) {
		super(context);
		init();
	}
	
	public SwitchOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SwitchOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Registers the receiver of route-type codes; isShowSubWay false hides both the subway row and
	 * its divider, so no subway tap can reach onClick.
	 */
	public void setClickCallBack(ClickCallBack callback,boolean isShowSubWay)
	{
		mCallback = callback;
		rl_subway.setVisibility(isShowSubWay?View.VISIBLE:View.GONE);
		dividerView.setVisibility(isShowSubWay?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Visibility of the motorcycle-id row is only changed here after construction; init leaves it
	 * GONE.
	 */
	public void setIsShowTaxi(boolean isShowTaxi)
	{
		taxiView.setVisibility(isShowTaxi?View.VISIBLE:View.GONE);
	}

	/**
	 * Runs from every constructor, so every field is bound before any public method can be called.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and then attached with addView, so the layout becomes this
        // RelativeLayout's only child.
        View contentview =  inflater.inflate(R.layout.switch_option, null);
        car_line = contentview.findViewById(R.id.car_line);
        carImg = (ImageView) contentview.findViewById(R.id.img_car_mode);
        bicycle_line = contentview.findViewById(R.id.bicycle_line);
        bicycleImg = (ImageView) contentview.findViewById(R.id.img_bicycle_mode);
        walk_line = contentview.findViewById(R.id.walk_line);
        pedestrianImg = (ImageView) contentview.findViewById(R.id.img_pedestrian_mode);
        motorcycle_line = contentview.findViewById(R.id.motorcycle_line);
        motorcycleImg = (ImageView) contentview.findViewById(R.id.img_moto_mode);
        busImg = (ImageView) contentview.findViewById(R.id.img_bus_mode);
        bus_line = contentview.findViewById(R.id.bus_line);
        rl_subway = contentview.findViewById(R.id.rl_subway);
        subway_line = contentview.findViewById(R.id.subway_line);
        subwayImg = (ImageView) contentview.findViewById(R.id.img_subway_mode);
        dividerView = contentview.findViewById(R.id.divider);
        taxiView=contentview.findViewById(R.id.motorcycle);
        taxiView.setOnClickListener(this);
        // Hidden by default; callers must call setIsShowTaxi(true) to expose this option.
        taxiView.setVisibility(View.GONE);
		addView(contentview);  
       
       // All rows route to the single onClick below; the ids set here must match its case labels.
       contentview.findViewById(R.id.rl_subway).setOnClickListener(this);
       contentview.findViewById(R.id.bicycle).setOnClickListener(this);
       contentview.findViewById(R.id.walking).setOnClickListener(this);
       contentview.findViewById(R.id.rl_car).setOnClickListener(this);
       View rlBus = contentview.findViewById(R.id.rl_bus);
       // The bus row is forced visible regardless of its layout default.
       rlBus.setVisibility(View.VISIBLE);
       rlBus.setOnClickListener(this);

      // Only the car underline starts selected; no icon is selected until onClick or init(int)
      // runs.
      car_line.setSelected(true);
	}
	
	/**
	 * Reads drawables at fixed indexes from a themed TypedArray, so the array passed in must
	 * follow the same index layout for both day and night themes.
	 */
	public void setDayNight(TypedArray typedArray)
	{
		 carImg.setImageDrawable(typedArray.getDrawable(53));
	        motorcycleImg.setImageDrawable(typedArray.getDrawable(54));
	        subwayImg.setImageDrawable(typedArray.getDrawable(55));
	        bicycleImg.setImageDrawable(typedArray.getDrawable(56));
	        pedestrianImg.setImageDrawable(typedArray.getDrawable(57));
	        busImg.setImageDrawable(typedArray.getDrawable(59));
	        // Every underline reads index 125; each getDrawable call creates its own drawable
	        // instance, so the six views do not share one object.
	        car_line.setBackgroundDrawable(typedArray.getDrawable(125));
	        bicycle_line.setBackgroundDrawable(typedArray.getDrawable(125));
	        walk_line.setBackgroundDrawable(typedArray.getDrawable(125));
	        motorcycle_line.setBackgroundDrawable(typedArray.getDrawable(125));
	        subway_line.setBackgroundDrawable(typedArray.getDrawable(125));
	        bus_line.setBackgroundDrawable(typedArray.getDrawable(125));
	}
	
	@Override
	public void onClick(View v) {
		// Each handled case leaves exactly one icon and its matching underline selected; unknown
		// ids fall to default and change nothing.
		switch (v.getId()) {
		case R.id.rl_car:
			// The callback runs before the highlight changes, so a listener that reads this view's
			// selected state still sees the previous mode.
			callBack(0);
			   carImg.setSelected(true);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(false);
		       pedestrianImg.setSelected(false);
		       
		       car_line.setSelected(true);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(false);
		       walk_line.setSelected(false);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		case R.id.bicycle:
			callBack(2);
			  carImg.setSelected(false);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(true);
		       pedestrianImg.setSelected(false);
		       
		       car_line.setSelected(false);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(true);
		       walk_line.setSelected(false);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		case R.id.walking:
			callBack(1);
			carImg.setSelected(false);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(false);
		       pedestrianImg.setSelected(true);
		       
		       car_line.setSelected(false);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(false);
		       walk_line.setSelected(true);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		case R.id.motorcycle:

			callBack(9);
			carImg.setSelected(false);
		    motorcycleImg.setSelected(true);
		    subwayImg.setSelected(false);
		    bicycleImg.setSelected(false);
		    pedestrianImg.setSelected(false);
		    
		    car_line.setSelected(false);
		    motorcycle_line.setSelected(true);
		    subway_line.setSelected(false);
		    bicycle_line.setSelected(false);
		    walk_line.setSelected(false);
		    busImg.setSelected(false);
		    bus_line.setSelected(false);
			break;
		case R.id.rl_bus:

			callBack(4);
			carImg.setSelected(false);
		    motorcycleImg.setSelected(false);
		    subwayImg.setSelected(false);
		    bicycleImg.setSelected(false);
		    pedestrianImg.setSelected(false);
		    walk_line.setSelected(false);
		    
		    car_line.setSelected(false);
		    motorcycle_line.setSelected(false);
		    subway_line.setSelected(false);
		    bicycle_line.setSelected(false);
		    busImg.setSelected(true);
		    bus_line.setSelected(true);
			break;
		case R.id.rl_subway:
			// Zero is treated as no package under the map center: a toast is shown and neither the
			// callback nor the highlight changes.
			int MapId = CTopWnd.GetMapCenterPackageId();
			if( MapId==0 )
			{
				Tools.showToast(com.common.utils.R.string.sNoFunctionTip);
				return;
			}
			boolean isDownload = DownloadUtils.isMapDownloaded(MapId);
			// Subway routing needs the map package to be downloaded first
			if(!isDownload)
			{
				// When the package is missing, the download screen opens and the current mode
				// stays selected, so the user returns to the previous choice.
				Intent intent = new Intent(getContext(), NewMapDownloadActivity.class);
				getContext().startActivity(intent);
			}
			else
			{
				// Only reached when a package id exists and is downloaded; reports type 6 and then
				// highlights the subway pair.
				callBack(6);
				carImg.setSelected(false);
			    motorcycleImg.setSelected(false);
			    subwayImg.setSelected(true);
			    bicycleImg.setSelected(false);
			    pedestrianImg.setSelected(false);
			    
			    car_line.setSelected(false);
			    motorcycle_line.setSelected(false);
			    subway_line.setSelected(true);
			    bicycle_line.setSelected(false);
			    walk_line.setSelected(false);
			    busImg.setSelected(false);
			    bus_line.setSelected(false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * With no callback registered, taps still move the highlight but the chosen type is dropped.
	 */
	private void callBack(int type)
	{
		if(mCallback!=null)
		{
			mCallback.onCallBack(type);
		}
	}
	
	// Highlights the mode for the given route type (0 car, 1 walk, 2 bicycle, 4 bus, 6 subway, 9 taxi)
	public void init(int funType)
	{
		// Codes match those passed to callBack in onClick, e.g. init(4) selects busImg and
		// bus_line just as a bus tap does, but nothing is reported; any other value leaves the
		// current highlight as is.
		switch (funType) {
		case 0:
			   carImg.setSelected(true);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(false);
		       pedestrianImg.setSelected(false);
		       
		       car_line.setSelected(true);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(false);
		       walk_line.setSelected(false);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		case 2:
			  carImg.setSelected(false);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(true);
		       pedestrianImg.setSelected(false);
		       
		       car_line.setSelected(false);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(true);
		       walk_line.setSelected(false);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		case 4:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(false);
			bicycleImg.setSelected(false);
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(false);
			bicycle_line.setSelected(false);
			pedestrianImg.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(true);
			bus_line.setSelected(true);
			break;
		case 6:
			carImg.setSelected(false);
			motorcycleImg.setSelected(false);
			subwayImg.setSelected(true);
			bicycleImg.setSelected(false);
			pedestrianImg.setSelected(false);
			
			car_line.setSelected(false);
			motorcycle_line.setSelected(false);
			subway_line.setSelected(true);
			bicycle_line.setSelected(false);
			walk_line.setSelected(false);
			busImg.setSelected(false);
			bus_line.setSelected(false);
			break;
		// The motorcycle pair is set last after all others are cleared, giving the same end state
		// as the motorcycle case in onClick.
		case 9:
			carImg.setSelected(false);

		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(false);
		       pedestrianImg.setSelected(false);
		       
		       car_line.setSelected(false);
		    
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(false);
		       walk_line.setSelected(false);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
		       
		       motorcycleImg.setSelected(true);
		       motorcycle_line.setSelected(true);
			break;
		case 1:
			   carImg.setSelected(false);
		       motorcycleImg.setSelected(false);
		       subwayImg.setSelected(false);
		       bicycleImg.setSelected(false);
		       pedestrianImg.setSelected(true);
		       
		       car_line.setSelected(false);
		       motorcycle_line.setSelected(false);
		       subway_line.setSelected(false);
		       bicycle_line.setSelected(false);
		       walk_line.setSelected(true);
		       busImg.setSelected(false);
		       bus_line.setSelected(false);
			break;
		default:
			break;
		}
	}
}
