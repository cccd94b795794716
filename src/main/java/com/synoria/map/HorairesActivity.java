/*
 * Edits a shop's weekly opening hours as a flat list, datas, of HorairesBean entries, each holding
 * a weekday index from 0 to 6 plus open and close times. initData parses the "json" extra into
 * ShopBean, whose i-th ListBean holds weekday i's open/close pairs, and flattens it into datas.
 * The add button runs SelectDaysDialog and then either a whole-day span or two HoraireSetDialog
 * steps for the open and close times. Each new entry is checked with moreTwoData and hasConflict,
 * and only if every check passes is it merged into datas, which is then sorted by weekday and then
 * by open time. Save regroups datas into seven ListBeans and returns them as JSON in the result
 * intent.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.db.HorairesBean;
import com.synoria.map.adapters.HorairesAdapter;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.synoria.views.HoraireSetDialog;
import com.synoria.views.SelectDaysDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HorairesActivity extends BaseActivity implements View.OnClickListener{
    private CustomListView mListView;
    private HorairesAdapter adapter;
    /**
     * Every entry shown by the adapter. The list stays sorted by weekday and then open time after
     * each add, and both moreTwoData and hasConflict read it.
     */
    private List<HorairesBean> datas = new ArrayList<>();
    TextView save;
    /**
     * Entries built during the current add. A fresh list is made on each press of the add button,
     * and its entries reach datas only if no check fails.
     */
    private List<HorairesBean> newList;

    /**
     * toJson fills these with the entries for weekdays 0 (listBean1) through 6 (listBean7).
     */
    private ListBean listBean1 = new ListBean();
    private ListBean listBean2 = new ListBean();
    private ListBean listBean3 = new ListBean();
    private ListBean listBean4 = new ListBean();
    private ListBean listBean5 = new ListBean();
    private ListBean listBean6 = new ListBean();
    private ListBean listBean7 = new ListBean();
    /**
     * The schedule JSON passed in by the caller; null means the list starts empty.
     */
    private String openTimeJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horaires);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        openTimeJson = getIntent().getStringExtra("json");
    }

    /**
     * The weekday comes from each ListBean's position in shop and not from its contents. For
     * example, shop[2] holding one pair becomes one HorairesBean with week 2.
     */
    private void initData() {
        if(openTimeJson != null) {
            Gson gson = new Gson();
            ShopBean shopBean = gson.fromJson(openTimeJson, ShopBean.class);
            if (shopBean != null) {
                for (int i = 0; i < shopBean.shop.size(); i++) {
                    ListBean listBean = shopBean.shop.get(i);
                    for (int j = 0; j < listBean.time.size(); j++) {
                        HorairesBean bean = new HorairesBean();
                        bean.setWeek(i);
                        bean.setOpenTime(listBean.time.get(j).open);
                        bean.setCloseTime(listBean.time.get(j).close);
                        datas.add(bean);
                    }
                }
            }
        }
        // The adapter is built even when there is no JSON, and it wraps the same datas list, so
        // later adds only need notifyDataSetChanged.
        adapter = new HorairesAdapter(this,datas);
        mListView.setAdapter(adapter);

    }



    private void initView() {
        mListView = (CustomListView) findViewById(R.id.listview_horaires);
        findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        ((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sSchedule);
        save = (TextView)findViewById(com.common.utils.R.id.send_btn);
        save.setText(getString(com.common.utils.R.string.sSave));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.img_add_hour).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.common.utils.R.id.btnBack:
                finish();
                break;
            case R.id.img_add_hour:
                newList = new ArrayList<>();
                final SelectDaysDialog selectDaysDialog = new SelectDaysDialog(this);
                selectDaysDialog.show(new SelectDaysDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int type, final List<String> list) {
                        switch (type){
                            case R.id.textview_next:
                                // Selecting "7" marks a whole-day choice. Every other selected day
                                // gets the span 0 to 24 * 60 and no time dialogs are shown; the
                                // "7" itself produces no entry.
                                if(list.contains("7")){
                                    boolean bWrong = false;
                                    for (int i = 0;i < list.size();i++) {
                                            if(list.get(i).equals("7"))
                                                continue;
                                            HorairesBean bean = new HorairesBean();
                                            bean.setWeek(Integer.parseInt(list.get(i)));
                                            bean.setOpenTime(0);
                                            bean.setCloseTime(24 * 60);
                                            newList.add(bean);
                                            // The checks read only datas, so entries from the same
                                            // selection are not compared with each other. The
                                            // first failure shows a toast and stops the loop, and
                                            // then nothing from this selection is merged.
                                            if(moreTwoData(bean.getWeek())){
                                                bWrong = true;
                                                Tools.showToast(getString(com.common.utils.R.string.sScheduleSetTip2));
                                                break;
                                            }
                                            if(hasConflict(bean)){
                                                bWrong = true;
                                                Tools.showToast(getString(com.common.utils.R.string.sScheduleSetTip3));
                                                break;
                                            }

                                    }
                                    if(!bWrong) {
                                        datas.addAll(newList);
                                        // The order is by weekday and then by open time. For
                                        // example, week 1 at 480 sorts before week 1 at 840, which
                                        // sorts before week 2 at 0.
                                        Collections.sort(datas, new Comparator<HorairesBean>() {
                                            @Override
                                            public int compare(HorairesBean o1, HorairesBean o2) {
                                                if (o1.getWeek() == o2.getWeek())
                                                    return (o1.getOpenTime() - o2.getOpenTime());
                                                else
                                                    return o1.getWeek() - o2.getWeek();
                                            }
                                        });
                                        adapter.notifyDataSetChanged();
                                    }
                                    // This leaves the inner switch and skips the time dialogs;
                                    // selectDaysDialog is still dismissed below.
                                    break;
                                }
                                // The first dialog picks the open time. Confirming it dismisses
                                // that dialog and opens a second one for the close time, which
                                // uses the captured openTime.
                                final HoraireSetDialog dialog = new HoraireSetDialog(HorairesActivity.this);
                                dialog.showDialog(false, true, new HoraireSetDialog.OnButtonClickListener() {
                                    @Override
                                    public void click(final long openTime) {
                                        dialog.dismiss();
                                        final HoraireSetDialog closeTimeDialog = new HoraireSetDialog(HorairesActivity.this);
                                        closeTimeDialog.showDialog(false,false, new HoraireSetDialog.OnButtonClickListener() {
                                            @Override
                                            public void click(final long closeTime) {
                                                // The close time must be strictly later than the
                                                // open time. An equal or earlier time, such as
                                                // opening at 600 and closing at 540, shows the first
                                                // tip and keeps the close dialog open for another
                                                // pick.
                                                if(openTime <= closeTime && openTime != closeTime) {
                                                    closeTimeDialog.dismiss();
                                                    boolean bHasWrong = false;
                                                    for (int i = 0;i < list.size();i++) {
                                                            if(list.get(i).equals("7"))
                                                                continue;
                                                            HorairesBean bean = new HorairesBean();
                                                            bean.setWeek(Integer.parseInt(list.get(i)));
                                                            bean.setOpenTime((int) openTime);
                                                            bean.setCloseTime((int) closeTime);
                                                            newList.add(bean);
                                                            // As in the whole-day branch, each entry is checked
                                                            // against datas alone, and the first failure cancels
                                                            // the whole selection.
                                                            if(moreTwoData(bean.getWeek())){
                                                                bHasWrong = true;
                                                                Tools.showToast(getString(com.common.utils.R.string.sScheduleSetTip2));
                                                                break;
                                                            }
                                                            else if(hasConflict(bean)){
                                                                bHasWrong = true;
                                                                Tools.showToast(getString(com.common.utils.R.string.sScheduleSetTip3));
                                                                break;
                                                            }
                                                    }
                                                    if(!bHasWrong) {
                                                        datas.addAll(newList);
                                                        Collections.sort(datas, new Comparator<HorairesBean>() {
                                                            @Override
                                                            public int compare(HorairesBean o1, HorairesBean o2) {
                                                                if (o1.getWeek() == o2.getWeek())
                                                                    return (o1.getOpenTime() - o2.getOpenTime());
                                                                else
                                                                    return o1.getWeek() - o2.getWeek();
                                                            }
                                                        });
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                                else{
                                                    Tools.showToast(getString(com.common.utils.R.string.sScheduleSetTip1));
                                                }
                                            }
                                        });
                                    }
                                });
                                break;
                        }
                        // The selection dialog is dismissed for any callback type, not only for
                        // textview_next.
                        selectDaysDialog.dismiss();
                    }

                });
                break;
            case com.common.utils.R.id.send_btn:
                // Save is disabled before toJson, so a second tap cannot append the same entries
                // to the listBean fields again before finish() takes effect.
                save.setClickable(false);
                toJson();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 returns a single HorairesBean under "horaires". It is added
            // directly and then sorted in the same weekday and open-time order.
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    HorairesBean bean = (HorairesBean) data.getSerializableExtra("horaires");
                    if(bean != null) {
                        datas.add(bean);
                        Collections.sort(datas, new Comparator<HorairesBean>() {
                            @Override
                            public int compare(HorairesBean o1, HorairesBean o2) {
                                if(o1.getWeek() == o2.getWeek())
                                    return (o1.getOpenTime() - o2.getOpenTime());
                                else
                                    return o1.getWeek() - o2.getWeek();
                            }
                        });
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
    /**
     * One weekday's open/close pairs. Gson reads and writes them under the key "time".
     */
    public class ListBean{
        public List<OpenOrCloseBean> time = new ArrayList<>();
    }
    /**
     * The seven weekday lists, kept in order under the key "shop". Position i is weekday i both
     * when parsing and when saving.
     */
    public class ShopBean{
        ArrayList<ListBean> shop = new ArrayList<>();
    }

    /**
     * Each entry is appended to its weekday's ListBean, and entries whose week falls outside 0 to
     * 6 match no case and are left out. Because datas is sorted, each day's pairs come out in
     * open-time order.
     */
    private void toJson() {
        for (int i = 0;i < datas.size();i ++){
            HorairesBean bean = datas.get(i);
            OpenOrCloseBean timeBean = new OpenOrCloseBean();
            timeBean.open = bean.getOpenTime();
            timeBean.close = bean.getCloseTime();
            switch(bean.getWeek()){
                case 0:
                    listBean1.time.add(timeBean);
                    break;
                case 1:
                    listBean2.time.add(timeBean);
                    break;
                case 2:
                    listBean3.time.add(timeBean);
                    break;
                case 3:
                    listBean4.time.add(timeBean);
                    break;
                case 4:
                    listBean5.time.add(timeBean);
                    break;
                case 5:
                    listBean6.time.add(timeBean);
                    break;
                case 6:
                    listBean7.time.add(timeBean);
                    break;
            }
        }

        // All seven lists are added, including empty ones, so the output keeps the same
        // position-to-weekday layout that initData expects.
        ShopBean shopBean = new ShopBean();
        shopBean.shop.add(listBean1);
        shopBean.shop.add(listBean2);
        shopBean.shop.add(listBean3);
        shopBean.shop.add(listBean4);
        shopBean.shop.add(listBean5);
        shopBean.shop.add(listBean6);
        shopBean.shop.add(listBean7);
        Intent intent = new Intent();
        // bEdit is true only when at least one entry exists. The JSON is added only in that case,
        // so an empty schedule returns bEdit false and no "json" extra.
        intent.putExtra("bEdit",datas.size()!=0);
        if(datas.size()!=0)
        {
            String json = (new Gson()).toJson(shopBean);
            intent.putExtra("json",json);
        }
        setResult(RESULT_OK,intent);
        finish();
    }


    /*
    * @return true if the day already has two entries
    * */
    private boolean moreTwoData(int week) {
        // The method counts the existing entries for the week and stops at two, and a list with
        // fewer than two entries cannot reach that count. For example, if Monday already holds 480
        // to 720 and 840 to 1080, adding another Monday entry returns true.
        if(datas == null)
            return false;
        else if(datas.size() < 2)
            return  false;
        else{
            int count = 0;
            for (int i = 0; i < datas.size(); i++) {
                if (week ==  datas.get(i).getWeek())
                    count ++;
                if (count == 2)
                    break;
            }
            if (count == 2)
                return true;
            else
                return false;
        }
    }
    /*
    *@return true if it conflicts
    * */
    private boolean hasConflict(HorairesBean bean){
        // Only entries on the same weekday matter. A conflict is an existing entry whose close
        // time, or open time, falls within the new open-to-close range, or whose range holds the
        // new open time, as Tools.rangeInDefined decides. An empty list never conflicts.
        List<HorairesBean> list = datas;
        if(list == null || list.size() ==0)
            return false;
        else {
            for (int i = 0;i < list.size();i ++) {
                HorairesBean old = list.get(i);
                if (old.getWeek() ==  bean.getWeek()) {
                    if(Tools.rangeInDefined(old.getCloseTime(),bean.getOpenTime(),
                            bean.getCloseTime())){
                        return true;
                    }else if(Tools.rangeInDefined(old.getOpenTime(),bean.getOpenTime(),
                            bean.getCloseTime())){
                        return true;
                    }else if(Tools.rangeInDefined(bean.getOpenTime(),old.getOpenTime(),
                            old.getCloseTime())){
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
