/*
 * Edits the detail and brief texts and the photo set of a place, then hands them back to the
 * screen that launched it. The texts, online photos, name, style and id arrive as intent extras.
 * Locally picked images are kept in the shared static Bimp.tempSelectBitmap list, which the grid
 * adapter shows next to the online photos. Photos deleted in PoiPhotoImpreActivity come back
 * through onActivityResult and are collected in delList. The send button returns that list with
 * the edited texts, and leaving with back clears the shared selection.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzInfoActivity extends BaseActivity implements View.OnClickListener{
    private Context context=this;
    private ImageView btnBack;
    private GridView mGridView;//显示图片的GridView的容器
    private EditText et_detail,et_brief;
    private TextView send_btn;
    private TextView topTitle;
    private Intent intent;
    private List<PhotoInfo> onlinePhoto;
    private String poiName;
    private int maxPicture;//允许显示的最大图
    private PhotoGridViewAdapter photoAdapter;
    /**
     * Collects every online photo reported as deleted across all viewer results, and is sent back
     * under the key data on submit.
     */
    private List<PhotoInfo> delList=new ArrayList<PhotoInfo>();
    private int style;
    private int poiId;

    /**
     * Both viewer launches use this code, so onActivityResult handles them the same way.
     */
    private final int POIINFOPHOTO_CODE=201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobuz_info);
        initView();
    }

    private void initView(){
        mGridView=(GridView)findViewById(R.id.recyclerview);
        send_btn=(TextView)findViewById(com.common.utils.R.id.send_btn);
        send_btn.setVisibility(View.VISIBLE);
        btnBack = (ImageView) findViewById(com.common.utils.R.id.btnBack);
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sInformation);
        et_detail=(EditText)findViewById(R.id.et_detail);
        et_brief=(EditText)findViewById(R.id.et_brief);
        // Seven columns in landscape and four in portrait; onConfigurationChanged repeats this
        // check so rotation keeps the matching layout.
        if(Tools.isLandscape(this))
            mGridView.setNumColumns(7);
        else
            mGridView.setNumColumns(4);
        initData();
        clickListener();
    }

    private void initData(){
        intent=getIntent();
        maxPicture=10;
        et_detail.setText(intent.getStringExtra("detail"));
        String brief=intent.getStringExtra("brief");
        et_brief.setText(brief);
        onlinePhoto=(List<PhotoInfo>)getIntent().getSerializableExtra("onlinePhotos");
        poiName=getIntent().getStringExtra("poiName");
        style=getIntent().getIntExtra("style",0);
        poiId=getIntent().getIntExtra("poiId",0);
        photoAdapter=new PhotoGridViewAdapter(this, Bimp.tempSelectBitmap,onlinePhoto);
        // The adapter may offer only the slots left after the online photos: 3 online photos leave
        // 10-3=7, and a null list counts as zero.
        photoAdapter.setMaxCount(maxPicture-(onlinePhoto==null?0:onlinePhoto.size()));

        // Style 4 relabels the button as submit; any other style keeps the layout's text.
        if (style==4)
            send_btn.setText(com.common.utils.R.string.sSubmit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mGridView.setAdapter(photoAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                int onlinePhotoCount=onlinePhoto==null?0:onlinePhoto.size();
                // Clamped at zero so that more than ten online photos cannot give a negative
                // limit; with 12 online photos the limit is 0.
                Bimp.CAN_ADD_MAX_COUNT=maxPicture-onlinePhotoCount<0?0:maxPicture-onlinePhotoCount;
                // When the local selection already fills the allowed count, every tap opens the
                // viewer at that position, with the information title and the isInfoPhoto flag.
                if (Bimp.tempSelectBitmap.size()== Bimp.CAN_ADD_MAX_COUNT){
                    Intent intent=new Intent(BoobuzInfoActivity.this,PoiPhotoImpreActivity.class);
                    intent.putExtra("position",position);
                    intent.putExtra("onlinePhotos",(Serializable)onlinePhoto);
                    intent.putExtra("title",getString(com.common.utils.R.string.sInformation));
                    intent.putExtra("isInfoPhoto",true);
                    startActivityForResult(intent,POIINFOPHOTO_CODE);
                }else{
                    // Otherwise the last cell acts as the add tile and opens the local image
                    // picker without waiting for a result; the refresh in onResume redraws the
                    // grid on return.
                    if(position == photoAdapter.getCount()-1){
                        //打开本地图片
                        Intent intent=new Intent(BoobuzInfoActivity.this,LocalImageListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(com.common.utils.R.anim.activity_translate_in, com.common.utils.R.anim.activity_translate_out);
                    }else{
                        Intent intent=new Intent(BoobuzInfoActivity.this, PoiPhotoImpreActivity.class);
                        intent.putExtra("position",position);
                        intent.putExtra("onlinePhotos",(Serializable)onlinePhoto);
                        intent.putExtra("title",poiName);
                        startActivityForResult(intent, POIINFOPHOTO_CODE);
                    }
                }
            }
        });
    }

    private void clickListener(){
        btnBack.setOnClickListener(this);
        send_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid so that changes made to the shared selection while other screens were
        // on top are shown.
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case com.common.utils.R.id.btnBack:
            selectBitmapClear();
            finish();
            break;
        case com.common.utils.R.id.send_btn:
            // The result reuses the launching intent, so its other extras travel back unchanged
            // together with the edited texts and the deleted list.
            intent.putExtra("detail",et_detail.getText().toString());
            intent.putExtra("brief",et_brief.getText().toString());
            intent.putExtra("data",(Serializable)delList);
            setResult(RESULT_OK,intent);
            finish();
            break;

        default:
        break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is treated as a cancel: no result data is returned, and the shared selection is
        // discarded just as the back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
        	setResult(RESULT_CANCELED);
            selectBitmapClear();
            finish();
        }
        return false;
    }

    /**
     * Resets the shared static state, setting the add limit to 4 and emptying the selected-bitmap
     * list, so later readers of Bimp start from scratch.
     */
    public void selectBitmapClear(){
        Bimp.CAN_ADD_MAX_COUNT=4;
        Bimp.tempSelectBitmap.clear();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==POIINFOPHOTO_CODE&&resultCode==RESULT_OK&&data!=null){
            List<PhotoInfo> delList=(List<PhotoInfo>)data.getSerializableExtra("data");
            // Only a non-empty deletion list changes anything. The deleted photos are added to
            // delList and removed from onlinePhoto, which frees slots: deleting 2 of 5 online
            // photos raises the adapter limit from 5 to 7.
            if (delList!=null&&delList.size()>0){
                this.delList.addAll(delList);
                onlinePhoto.removeAll(delList);
                photoAdapter.setMaxCount(maxPicture-(onlinePhoto==null?0:onlinePhoto.size()));
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(Tools.isLandscape(this))
            mGridView.setNumColumns(7);
        else
            mGridView.setNumColumns(4);
    }

}
