/*
 * Shows a dialog with two wheels, one for an adult count from 1 to 10 and one for a child count
 * from 0 to 9, and reports the choice to a callback when the confirm view is tapped. The
 * constructor stores the starting wheel indexes. onCreate builds the label arrays, positions the
 * wheels and attaches listeners that copy each new label and index into fields. onClick dismisses
 * the dialog and passes those fields on. An index of -1 means no earlier choice, and that wheel
 * then starts at its first item.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.common.utils.R;
import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;

public class CustomHotelFilterWheelDialog extends Dialog implements android.view.View.OnClickListener{
	private String[] adults;
    private String[] childs;
    private View confirmBtn;
    private WheelView adultsView;
    private WheelView childsView;
    private CustomWheelDialogCallbackInterface callbackInterface;
    /**
     * These arrays are static and rebuilt on every onCreate, so every instance sees the latest
     * pair; entry i holds the number shown at wheel index i.
     */
    public static int[] adultsCount;
    public static int[] childsCount;
    /**
     * Field initializers run after the Dialog super constructor, so getContext() is already usable
     * here.
     */
    String adult = getContext().getResources().getString(R.string.sAdult);
    String sadults = getContext().getResources().getString(R.string.sAdults);
    String child = getContext().getResources().getString(R.string.sChild);
    String children = getContext().getResources().getString(R.string.sChildren);
    /**
     * Labels reported on confirm when no starting index was given and the wheel is never moved.
     */
    private String selectAdults = "1 " + adult;
    private String selectChilds = "0 " + child;
    /**
     * Either -1 or an index from 0 to 9; any other value makes the array lookup in onCreate throw.
     */
    private int adultsNewValue = -1;
    private int childsNewValue = -1;
	public CustomHotelFilterWheelDialog(Context context) {
		super(context);
	}
	public CustomHotelFilterWheelDialog(Context context,int stye,CustomWheelDialogCallbackInterface callbackInterface, int adultsNewValue,int childsNewValue){
		super(context, stye);
		this.callbackInterface = callbackInterface;
		this.adultsNewValue = adultsNewValue;
		this.childsNewValue = childsNewValue;
	}
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(com.synoria.trip.R.layout.hotel_filter_choose_people_dialog);
	    // Must follow setContentView, or findViewById cannot find the wheels and the confirm view.
	    initView();
	    adults = new String[10];
	    childs = new String[10];
	    adultsCount = new int[10];
	    childsCount = new int[10];
	    // Index i-1 holds i adults: index 0 gets the singular word ("1" + adult), and index 4 gets
	    // "5" + sadults.
	    for (int i = 1; i <= 10; i++) {
	    	if(i==1){
	    		 adults[i-1] = i + adult;
	    	}
	    	else{
	    		 adults[i-1] = i + sadults;
	    	}
	       adultsCount[i-1]=i;
	    }
	    // Here the index equals the count, and counts 0 and 1 take the singular word.
	    for (int i = 0; i <= 9; i++) {
	    	if (i<2) {
	    		childs[i] = i + child;
			}
	    	else{
	    		childs[i] = i + children;
	    	}
	       childsCount[i]=i;
	    }
	    
	    adultsView.setAdapter(new ArrayWheelAdapter<String>(adults));
	    childsView.setAdapter(new ArrayWheelAdapter<String>(childs));
	    adultsView.setVisibleItems(5);
	    childsView.setVisibleItems(5);
	    // Also sets selectAdults, so confirming without touching the wheel returns the restored
	    // label.
	    if (adultsNewValue!=-1) {
	    	adultsView.setCurrentItem(adultsNewValue);
	    	selectAdults = adults[adultsNewValue];
		}else{
			adultsView.setCurrentItem(0);
		}
	    if (childsNewValue!=-1) {
	    	selectChilds = childs[childsNewValue];
	    	childsView.setCurrentItem(childsNewValue);
		}else{
			childsView.setCurrentItem(0);
		}
	    
	    
	    // The listeners keep the label and the index in step with the wheel; onClick reads only
	    // these fields.
	    adultsView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectAdults =adults[newValue];
				adultsNewValue = newValue;
			}
		});
	    childsView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectChilds = childs[newValue];
				childsNewValue = newValue;
			}
		});
	}
	private void initView() {
		adultsView = (WheelView)findViewById(com.synoria.trip.R.id.adutls); 
		childsView = (WheelView)findViewById(com.synoria.trip.R.id.childs); 
		confirmBtn = findViewById(com.synoria.trip.R.id.confirm);
		confirmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// If a wheel was never moved and had no starting index, its reported index stays -1 even
		// though the wheel shows item 0.
		dismiss();
		if (callbackInterface!=null) {
			callbackInterface.getSelectedItem(selectAdults, selectChilds,adultsNewValue,childsNewValue);
		}
	}
}
