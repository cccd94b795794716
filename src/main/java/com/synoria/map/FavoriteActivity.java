/*
 * Shows the user's saved favorites in a list and reloads them from OperDb each time the screen
 * resumes. initData posts a task to SynoriaApplication.zorroHandler that reads the favorites into
 * mList and gives each one a POI id. The task then sends REFRESH_DATA to mHandler, which builds a
 * FavoriteAdapter over the same mList and switches between the list and the no-result view. The
 * two handlers share mList, and mHandler only reads it after the task has finished filling it.
 */
package com.synoria.map;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;

import java.util.List;

public class FavoriteActivity extends BaseActivity {
    /**
     * Message code that tells mHandler to rebuild the list from mList.
     */
    private final int REFRESH_DATA = 1;
    private ListView mListView;
    private List<FavoriteBean> mList;
    private View noResultView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_favorite);
        ((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sFavourite);
        mListView = findViewById(R.id.listView);
        noResultView = findViewById(com.common.utils.R.id.no_result_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is loaded here rather than in onCreate, so the list shows the current database
        // contents each time the screen comes back to the front.
        initData();
    }

    @Override
    public void onClickBack(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.btnBack:
                finish();
                break;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialogs live in static fields of FavoriteAdapter, so they outlast any one
        // configuration; each is re-initialised against this activity after a configuration
        // change.
        if(FavoriteAdapter.renameDelDialog!=null)
            FavoriteAdapter.renameDelDialog.init(this);
        if(FavoriteAdapter.renameDialog!=null)
            FavoriteAdapter.renameDialog.init(this);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * adapter and view changes run there and not on the thread that filled mList.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    FavoriteAdapter fa = new FavoriteAdapter(FavoriteActivity.this, mList);
                    // A null or empty list shows the no-result view and clears the adapter.
                    if(mList != null && mList.size() > 0){
                        noResultView.setVisibility(View.GONE);
                        mListView.setAdapter(fa);
                    }else{
                        noResultView.setVisibility(View.VISIBLE);
                        mListView.setAdapter(null);
                    }
                    break;
            }
        };
    };
    private void initData() {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mList = OperDb.getInstance().findAllFavorite();

                if(mList != null && mList.size() > 0){
                    int size = mList.size();
                    for(int i = 0; i < size; i++){
                        FavoriteBean fb = mList.get(i);
                        // Online favorites get a POI id of 0. Stored ones are looked up from their
                        // saved latitude, longitude and name.
                        if(fb.isbOnlinePOI()){
                            fb.setM_poiId(0);
                        }else{
                            StaticPOIInfo pBase = new StaticPOIInfo();
                            pBase.m_nStaticLat = fb.getM_nStaticLat();
                            pBase.m_nStaticLng = fb.getM_nStaticLng();
                            pBase.m_sStaticName = fb.getM_sStaticName();
                            int poiID = CTopWnd.GetPoiIDByStaticInfo(pBase);
                            fb.setM_poiId(poiID);
                        }
                    }
                }
                // This is sent even when the list is null or empty, so the no-result view still
                // gets shown.
                mHandler.sendEmptyMessage(REFRESH_DATA);
            }
        });
    }
}
