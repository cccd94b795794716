/*
 * One screen that works in two modes, chosen by the "isCurrency" extra: a currency picker or a
 * language picker. Both modes fill LanguageSingleAdapter with a string array and the current index
 * from SettingUtil, and the click callback saves a position only when it differs from the stored
 * one. A language change also writes the choice to the "language" file, applies it through
 * Tools.setLanguage, notifies the LanguageChangeLogic listeners (including this screen's title
 * listener) and downloads TTS when Wi-Fi is available. The listener is registered in onCreate and
 * removed in onDestroy only in language mode. In currency mode, closing the screen clears and
 * reloads the CartUtils cart list instead.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.file.FileUtil;
import com.common.utils.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.LanguageSingleAdapter;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.CartUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;

public class LanguageActivity extends SwipeBackActivity implements View.OnClickListener {

    private String[] languageArrs;
    private String[] currencyArrs;
    private ListView mListView;
    private Context context;
    public final static int CHINESE_LANGUAGE_ID = 1;
    public final static int ENGLISH_LANGUAGE_ID = 2;
    public final static int FRENCH_LANGUAGE_ID = 3;
    private boolean isCurrency;
    private LinearLayout ttsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        // With no intent, isCurrency stays false and the screen opens as the language picker.
        if (intent != null) {
            isCurrency = intent.getBooleanExtra("isCurrency", false);
        }
        setContentView(com.synoria.trip.R.layout.activity_language);
        if(isCurrency){
            SetTitleText(R.string.sCurrency);
        }else{
            SetTitleText(R.string.sLangSetting);
        }
        initView();
        if(!isCurrency) {
            LanguageChangeLogic.addLanguageListener(languageListener);
        }
    }
    private void initView() {
        mListView = (ListView) findViewById(com.synoria.trip.R.id.listView);
        if(!isCurrency) {
            findViewById(com.synoria.trip.R.id.android_tts_layout).setOnClickListener(this);
            findViewById(com.synoria.trip.R.id.synoria_tts_layout).setOnClickListener(this);
            ttsContainer = (LinearLayout) findViewById(com.synoria.trip.R.id.tts_download_container);
            initData();
        }else{
            initCurrencyData();
        }
    }

    private void initCurrencyData() {
        currencyArrs = getResources().getStringArray(R.array.currency_type);
        // The stored currency value is used as the selected row index, so positions in
        // currency_type are the saved values and the array order decides what each saved number
        // means.
        LanguageSingleAdapter mAdapter = new LanguageSingleAdapter(this, currencyArrs, SettingUtil.getInstance().getCurrency(), isCurrency,new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                // Tapping the row that is already selected saves nothing.
                if(pos!= SettingUtil.getInstance().getCurrency()){
                    SettingUtil.getInstance().saveCurrency(pos);
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        languageArrs = getResources().getStringArray(R.array.language_type);
        LanguageSingleAdapter mAdapter = new LanguageSingleAdapter(this, languageArrs, SettingUtil.getInstance().getLanguage(),isCurrency, new ClickCallBack() {
            @Override
            public void onCallBack(int pos) {
                if(pos!=SettingUtil.getInstance().getLanguage()) {
                    // Clears the show-local-name setting before saving the new language index.
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    SettingUtil.getInstance().saveLanguage(pos);
                    if (!isCurrency) {
                        try {
                            // Writes the index as text; for example, position 2 is written as "2".
                            // A failed write is ignored, and the saved setting still applies.
                            FileUtil.writeString(pos + "", "language");
                        } catch (Exception e) {

                        }
                    }
                    // The language is applied before listeners are notified, so listeners that
                    // read string resources, such as the title listener below, get the new
                    // language.
                    Tools.setLanguage(context,false,true);
                    LanguageChangeLogic.notifyLanguageChange();
                    // TTS is downloaded only when Wi-Fi is available at the moment of the change;
                    // nothing here retries later.
                    if(Utils.isWifiOk())
                        MapLogic.downloadTTS();
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }



    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onClick(View view) {
    }


    /**
     * Sets the title again so it appears in the newly chosen language.
     */
    LanguageChangeLogic.LanguageChangeListener languageListener = new LanguageChangeLogic.LanguageChangeListener() {

        @Override
        public void onChange() {
            SetTitleText(R.string.sLangSetting);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(!isCurrency) {
            LanguageChangeLogic.removeLanguageListener(languageListener);
            // Removed in onDestroy to match the registration in onCreate, then dropped.
            languageListener = null;
        }else{
            // Every time the currency screen closes, whether or not the currency changed, the
            // cached cart list is set to null and getCartList is called again.
            CartUtils.cartBeanList = null;
            CartUtils.getCartList();
        }
    }




    /**
     * Holds the data for one TTS download entry: its URL, title, id, completed size, total size
     * and download state.
     */
    public static class TTSDownloadInfo{

        public String getTtsUrl() {
            return ttsUrl;
        }

        public void setTtsUrl(String ttsUrl) {
            this.ttsUrl = ttsUrl;
        }

        public String getTtsTitle() {
            return ttsTitle;
        }

        public void setTtsTitle(String ttsTitle) {
            this.ttsTitle = ttsTitle;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getCompleteSize() {
            return completeSize;
        }

        public void setCompleteSize(long completeSize) {
            this.completeSize = completeSize;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public int getDownloadState() {
            return downloadState;
        }

        public void setDownloadState(int downloadState) {
            this.downloadState = downloadState;
        }

        private String ttsUrl;
        private String ttsTitle;
        private int id;
        private long completeSize;
        private long totalSize;
        private int downloadState;
    }
}
