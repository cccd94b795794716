/*
 * Lets the user edit a list of room entries (HotelPeopleSetBean) passed in the "list" extra, and
 * shows them in a ListView whose footer appends a blank entry, up to MAXROOM rooms. onCreate has
 * to call initView first, because the footer it attaches is what initData may remove when the
 * incoming list is already full. initData then makes sure there is at least one entry before it
 * builds the adapter. The send button returns the same list under "people" with RESULT_OK and
 * closes the screen.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.HotelPeopleSetAdapter;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.trip.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelPeopleSetActivity extends BaseActivity implements View.OnClickListener {
    private View footView;
    private ListView mListView;
    private List<HotelPeopleSetBean> hotelPeopleSetBeanList;
    private HotelPeopleSetAdapter mAdapter;
    /**
     * Room cap: when the list reaches exactly this size, the footer is hidden or removed. For
     * example, with 7 entries a footer tap makes 8 and the footer goes GONE, so no ninth entry can
     * be added that way.
     */
    private final int MAXROOM =8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_people_set);
        initView();
        // Order matters: initData uses mListView and footView from initView and the list loaded by
        // getIntentData.
        getIntentData();
        initData();
    }

    private void initView() {
        ((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sSelectPeople);
        View doneTv=findViewById(com.common.utils.R.id.send_btn);
        doneTv.setVisibility(View.VISIBLE);
        doneTv.setOnClickListener(this);
        mListView=(ListView)findViewById(R.id.listview);
        footView=LayoutInflater.from(this).inflate(R.layout.footview_hotel_people_set,null);
        // The footer is attached here, before initData calls setAdapter, so it is already part of
        // the list when the adapter is installed.
        mListView.addFooterView(footView);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotelPeopleSetBean bean=new HotelPeopleSetBean();
                hotelPeopleSetBeanList.add(bean);
                mAdapter.notifyDataSetChanged();
                if(hotelPeopleSetBeanList.size()==MAXROOM){
                    footView.setVisibility(View.GONE);
                }
                // Scrolls to the new last index so the appended blank room is visible.
                mListView.setSelection(hotelPeopleSetBeanList.size()-1);
            }
        });
    }

    private void getIntentData() {
        Intent intent=getIntent();
        // Yields null when the caller sent no "list" extra; initData handles that case.
        hotelPeopleSetBeanList=(List<HotelPeopleSetBean>)intent.getSerializableExtra("list");
    }

    private void initData() {
        // A missing or empty list is replaced by a single blank entry, so the screen always starts
        // with at least one room.
        if(hotelPeopleSetBeanList==null||hotelPeopleSetBeanList.size()==0){
            hotelPeopleSetBeanList=new ArrayList<HotelPeopleSetBean>();
            HotelPeopleSetBean bean=new HotelPeopleSetBean();
            hotelPeopleSetBeanList.add(bean);
        }else{
            // The footer is removed only when the incoming size equals MAXROOM exactly.
            if(hotelPeopleSetBeanList.size()==MAXROOM)
                mListView.removeFooterView(footView);
        }

        mAdapter=new HotelPeopleSetAdapter(hotelPeopleSetBeanList,HotelPeopleSetActivity.this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.common.utils.R.id.send_btn:{
                Intent intent=new Intent();
                intent.putExtra("people",(Serializable)hotelPeopleSetBeanList);
                // The list is sent back as Serializable.
                setResult(RESULT_OK,intent);
                finish();
                break;
            }case R.id.layout_add_room:{
                // Appends a blank entry and refreshes the rows, without the MAXROOM check that the
                // footer path makes.
                HotelPeopleSetBean newRoom=new HotelPeopleSetBean();
                hotelPeopleSetBeanList.add(newRoom);
                mAdapter.notifyDataSetChanged();
                break;
            }
            default:break;

        }
    }

    /**
     * Counts the null or empty strings in desc, and returns 1 for a null array. For example, {"a",
     * "", null} gives 2.
     */
    private int emptyCount(String[] desc) {
        int emptyCount = 0;
        if (desc == null) {
            emptyCount = 1;
        } else {
            for (int i = 0; i < desc.length; i++) {
                if (TextUtils.isEmpty(desc[i]))
                    emptyCount++;
            }
        }
        return emptyCount;
    }

}
