/*
 * Shows a dialog with one wheel listing 1 to 10 people, starting at the count given to the
 * constructor. On confirm it sends the chosen number and its label to the callback, passing -1 for
 * the two index arguments it does not use. The listener keeps selectPos current so that onClick
 * can read it.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;
import com.synoria.trip.R;

public class CustomWheelDialog extends Dialog implements android.view.View.OnClickListener{
    private Integer[] peopleCounts;
    /**
     * This starts at the initial count's index and changes when the wheel listener fires, so the
     * value reported on confirm comes from here.
     */
    private int selectPos = 0;
    /**
     * Allocated at construction but filled only in onCreate; index i holds the label for i+1
     * people.
     */
    private String[] values = new String[10];
    private CustomWheelDialogCallbackInterface callbackInterface;
    private int peopleCount;
    private Context context;
	public CustomWheelDialog(Context context) {
		super(context);
        this.context = context;
	}
	public CustomWheelDialog(Context context,int stye,CustomWheelDialogCallbackInterface callbackInterface,int peopleCount) {
		super(context, stye);
        this.context = context;
		this.callbackInterface = callbackInterface;
		this.peopleCount = peopleCount;
	}
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.wheel_dialog);		
	    WheelView countWheel = (WheelView) findViewById(R.id.empty); 
	    View confirmBtn = findViewById(R.id.confirm);
	    confirmBtn.setOnClickListener(this);
	    peopleCounts = new Integer[10];
	    for (int i = 1; i <= 10; i++) {
	       peopleCounts[i-1] = i;
	       values[i-1]=i+context.getString(com.common.utils.R.string.sPeople);
	    }
	    countWheel.setAdapter(new ArrayWheelAdapter<String>(values));
	    countWheel.setVisibleItems(5);
	    // peopleCount must be 1 to 10, because index = count - 1: a count of 3 selects index 2,
	    // and 0 gives index -1.
	    countWheel.setCurrentItem(peopleCount-1);
	    selectPos = peopleCount-1;
	    countWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectPos = newValue;
			}
		});
	}
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.confirm:
			// callbackInterface has no null check, so the dialog must be built with the
			// four-argument constructor before confirm is tapped.
			callbackInterface.getSelectedItem(peopleCounts[selectPos], values[selectPos],-1,-1);
			dismiss();
			break;
		default:
			break;
		}
	}

}
