/*
 * Lets the user tick any of five star-rating check boxes in a dialog. Tapping the done area
 * dismisses the dialog and passes the ticked ratings to a CustomWheelDialogCallbackInterface.
 * Views are bound in onCreate, so the check box fields are only usable once the dialog has been
 * shown.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

public class HotelFilterChooseStarDialog extends Dialog implements View.OnClickListener {

    private CheckBox first,second,third,fourth,fifth;
    private List<Integer> selectList = new ArrayList<Integer>();
    private CustomWheelDialogCallbackInterface callbackInterface;

    public HotelFilterChooseStarDialog(Context context, int theme, CustomWheelDialogCallbackInterface callbackInterface) {
        super(context,theme);
        this.callbackInterface = callbackInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hotel_filter_star_choose);
        initView();
    }

    private void initView(){
        first = (CheckBox)findViewById(R.id.first_check);
        second = (CheckBox)findViewById(R.id.second_check);
        third = (CheckBox)findViewById(R.id.third_check);
        fourth = (CheckBox)findViewById(R.id.fourth_check);
        fifth = (CheckBox)findViewById(R.id.fifth_check);

        View done = findViewById(R.id.done_layout);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // A fresh list is built on each tap and filled in box order, so values come out ascending:
        // ticking boxes two and four gives [2, 4]. With nothing ticked, the callback receives an
        // empty list.
        selectList = new ArrayList<Integer>();
        if(first.isChecked()){
            selectList.add(1);
        }
        if(second.isChecked()){
            selectList.add(2);
        }
        if(third.isChecked()){
            selectList.add(3);
        }
        if(fourth.isChecked()){
            selectList.add(4);
        }
        if(fifth.isChecked()){
            selectList.add(5);
        }
        if(callbackInterface !=null){
            callbackInterface.getSelectedIndex(selectList);
        }
    }
}
