/*
 * Builds a selectable country list from the keys of CountryId.COUNTRY_ID_CODE, naming each entry
 * with a localized string and sorting the names by the app language. initData fills datas and
 * creates the adapter before initView attaches that adapter to the LetterListView. Tapping an
 * entry with a nonzero id returns it under "country" with RESULT_OK. For language codes 4, 10 and
 * 8, one country picked by its string id is also inserted at position 0, so it appears both first
 * and at its sorted place.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.CountrySelectAdapter;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.CountryId;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SortListView.LetterListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountrySelectActivity extends BaseActivity implements View.OnClickListener {
    private List<CountryBean> datas;
    private LetterListView mListView;
    private CountrySelectAdapter adapter;
    private CountryBean topBean;
    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iddcode);
        initData();
        initView();
    }

    private void initData() {
        // The stored option index is mapped through Constant.LANGUAGE_LIST to a language code;
        // only codes 4, 10 and 8 change the sort or pinning below.
        int nLanOptionPos = SettingUtil.getInstance().getLanguage();
        final int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];

        datas = new ArrayList<CountryBean>();
        Resources resources = this.getResources();
        Iterator iter = CountryId.COUNTRY_ID_CODE.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            // The map keys must be Integers, or this cast throws.
            int nKey = (Integer) key;

            CountryBean bean = new CountryBean();
            // The key is turned into a string resource id, and getString then resolves it in the
            // current language.
            int id = Tools.getCountryNameTextId(resources, nKey, this.getPackageName());

            bean.setId(nKey);
            bean.setCountryName(getString(id));
            datas.add(bean);

            // the user's own country goes on top of the list
            switch (nLan) {
                case 4:
                    if (id == com.common.utils.R.string.sCountry_1) {
                            topBean = bean;
                    }
                    break;
                case 10:
                        if (id == com.common.utils.R.string.sCountry_7000000) {
                            topBean = bean;
                        }
                        break;

                case 8:
                        if (id == com.common.utils.R.string.sCountry_2000000) {
                            topBean = bean;
                        }
                        break;
            }

        }


        // For any language code other than these three, the list keeps the map's iteration order.
        switch (nLan) {
            case 4:
                // The collator's result is normalized to -1, 0 or 1, using Locale.CHINA rules for
                // code 4 and Locale.FRANCE rules for code 10.
                final Collator cmp = Collator.getInstance(java.util.Locale.CHINA);
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean lhs, CountryBean rhs) {
                        return cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1
                                : (cmp.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0);
                    }
                });
                break;
            case 10:
                final Collator cmp1 = Collator.getInstance(java.util.Locale.FRANCE);
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean lhs, CountryBean rhs) {
                        return cmp1.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1
                                : (cmp1.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0);
                    }
                });
                break;
            case 8:
                // Code 8 uses plain String.compareTo, which orders by character code, so "Zambia"
                // sorts before "angola". Null beans or names compare as 1.
                Collections.sort(datas, new Comparator<CountryBean>() {
                    @Override
                    public int compare(CountryBean lhs, CountryBean rhs) {
                        int index = 1;
                        if (lhs != null && rhs != null) {
                            if (lhs.getCountryName() != null && rhs.getCountryName() != null) {
                                String countryName1 = lhs.getCountryName();
                                String countryName2 = rhs.getCountryName();
                                return countryName1.compareTo(countryName2);
                            }

                        }
                        return index;
                    }
                });
                break;
        }

        if (topBean != null) {
            // The pinned entry is inserted after sorting, so the sort cannot move it off the top.
            datas.add(0, topBean);
        }
        adapter = new CountrySelectAdapter(this, datas);
    }

    private void initView() {
        mListView = (LetterListView) findViewById(R.id.lv);

        mListView.setAdapter(adapter);
        // The letter index is built from the list's current height and orientation; during
        // onCreate the view has not been laid out, so getHeight returns 0.
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                CountryBean bean = (CountryBean) adapter.getItem(position);
                // Entries with id 0 ignore taps.
                if (bean.getId() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("country", (CountryBean) adapter.getItem(position));

                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int width = display.getWidth();
        int height = display.getHeight();
        // The window height is set to the display height for the new orientation.
        lp.height = height;
        getWindow().setAttributes(lp);
        // The letter index is rebuilt so it matches the new orientation.
        mListView.setLetterAdapter(mListView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}
