/*
 * Lists the photo-album folders through FolderAdapter. Tapping a folder passes that folder's
 * images to ShowAllPhotoActivity through its static dataList field and starts it for a result,
 * along with the poiId, isPoi, poiType and style extras this screen received. Results coming back
 * are passed up the chain. RESULT_BACK keeps this folder list open, and any other result closes it
 * too. The back button and the back key both report RESULT_BACK so the caller can tell the user
 * backed out.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.FolderAdapter;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;

import java.util.ArrayList;

public class ImageFileActivity extends BaseActivity {
    private FolderAdapter folderAdapter;
    private ListView listView;
    private TextView topTitle;
    private long poiId;
    private boolean isPoi;
    private int style;
    private int poiType;
    /**
     * Request code that onActivityResult matches to pick out the photo screen's result.
     */
    private final int PHOTO_CODE =201 ;
    /**
     * Becomes 1 if Bimp.isNewImageTextView is already true when the screen is created, and stays 0
     * otherwise.
     */
    private int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_image_file);
        getIntentData();
        initView();
        if (Bimp.isNewImageTextView) {
            flag=1;
        }
    }

    private void getIntentData() {
        Intent intent=getIntent();
        // Missing extras default to 0 or false and are forwarded to the photo screen unchanged.
        poiId = intent.getLongExtra("poiId",0);
        style=intent.getIntExtra("style",0);
        poiType=intent.getIntExtra("poiType",0);
        isPoi=intent.getBooleanExtra("isPoi",false);
    }

    private void initView() {
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sPhotoAlbum);
        listView = (ListView)findViewById(R.id.fileListView);
        folderAdapter = new FolderAdapter(this);
        listView.setAdapter(folderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i is used as an index into LocalImageListActivity.contentList, so the folder
                // rows must be in the same order as that static list. The images go through a
                // static field rather than the intent.
                ShowAllPhotoActivity.dataList = (ArrayList) LocalImageListActivity.contentList.get(i).imageList;
                Intent intent = new Intent();
                String name = LocalImageListActivity.contentList.get(i).bucketName;
                intent.putExtra("folderName", name);
                intent.putExtra("poiId", poiId);
                intent.putExtra("isPoi", isPoi);
                intent.putExtra("poiType", poiType);
                intent.putExtra("style", style);
                intent.setClass(ImageFileActivity.this, ShowAllPhotoActivity.class);
                startActivityForResult(intent,PHOTO_CODE);
            }

        });
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_BACK is this screen's "backed out" result, and the back key uses it too.
                setResult(LocalImageListActivity.RESULT_BACK);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== PHOTO_CODE){
            // The child's result is always passed up. RESULT_BACK leaves this folder list open so
            // another folder can be picked. Any other result closes this screen as well.
            setResult(resultCode);
            if(resultCode!=LocalImageListActivity.RESULT_BACK) {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the same RESULT_BACK as the back button before finishing, so the parent handles
            // both the same way.
            setResult(LocalImageListActivity.RESULT_BACK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
