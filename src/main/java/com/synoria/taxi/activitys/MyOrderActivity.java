/*
 * Hosts an ECabOrderFragment in the fragment container below a top bar titled with the order
 * string. onCreate adds the fragment, then initView sets the title and routes the back button to
 * onClick, which finishes the activity.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.fragments.ECabOrderFragment;
import com.synoria.trip.R;

public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Context context;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_my_order);

        // Added only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment, so adding here would stack a second one.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ECabOrderFragment fragment = new ECabOrderFragment();
            ft.add(com.common.utils.R.id.fragment_container, fragment);
            ft.commit();
        }

        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                this.finish();
                break;
           
            default:
                break;
        }
    }

    private void initView() {
        context = this;
        //标题显示
        TextView topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sOrder);
        // The back button has the same id that onClick switches on.
        View backView = findViewById(com.common.utils.R.id.btnBack);
        backView.setOnClickListener(this);
    }

}
