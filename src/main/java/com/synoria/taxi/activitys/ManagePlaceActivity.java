/*
 * Lists the places stored for the current user and keeps that list in step with SharedPreferences.
 * load reads the list as JSON under a key built from the user id, and the adapter shows that same
 * List object. Each change from a child screen arrives in onActivityResult, which edits the list;
 * save then writes it back and refresh redraws. A tap records the row in editPosition before
 * opening the editor, so the returned values land on the same entry.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.adapters.OwnPlaceAdapter;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the user has claimed as their owner, kept on the device per user. A new one is claimed
 * through OwnNewPlaceActivity; a tap edits what a place shows online.
 */
public class ManagePlaceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_NEW_PLACE = 1;
    private static final int REQUEST_EDIT_PLACE = 2;
    /**
     * One preferences file for all users; each user's list is kept under its own key from key().
     */
    private static final String PREFS = "own_places";
    private List<MyPoisBean> places = new ArrayList<MyPoisBean>();
    private OwnPlaceAdapter adapter;
    private TextView emptyView;
    /**
     * Row opened for editing; -1 until a row is tapped, and checked against the list size before
     * use.
     */
    private int editPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_list_layout);
        SetTitleText(R.string.sManageMyBusinessInfo);
        emptyView = (TextView) findViewById(com.synoria.trip.R.id.taxi_list_empty);
        // The adapter must hold this same list instance, since later adds and edits change places
        // and reach the screen through notifyDataSetChanged.
        places = load();
        adapter = new OwnPlaceAdapter(this, places);
        ListView listView = (ListView) findViewById(com.synoria.trip.R.id.taxi_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        TextView addBtn = (TextView) findViewById(com.synoria.trip.R.id.info_action);
        addBtn.setText(R.string.sNewMyOwnPlace);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setOnClickListener(this);
        refresh();
    }

    private String key() {
        // Example: user id 42 gives the key places_42, so a different user reads a different list.
        return "places_" + SettingUtil.getInstance().getUserId();
    }

    private List<MyPoisBean> load() {
        String json = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key(), null);
        List<MyPoisBean> list = null;
        if (json != null) {
            // The TypeToken lets Gson build MyPoisBean elements instead of generic maps.
            list = new Gson().fromJson(json, new TypeToken<List<MyPoisBean>>() {
            }.getType());
        }
        // No stored value, or JSON that Gson turns into null, gives an empty list, so places is
        // never null.
        return list == null ? new ArrayList<MyPoisBean>() : list;
    }

    private void save() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // The whole list is rewritten each time; apply writes in the background without blocking
        // the screen.
        editor.putString(key(), new Gson().toJson(places)).apply();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setText(R.string.sNoResult);
        // The empty message shows only while no place is stored.
        emptyView.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, OwnNewPlaceActivity.class), REQUEST_NEW_PLACE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyPoisBean place = places.get(position);
        // Kept for onActivityResult, which cannot tell from the returned data which row was
        // edited.
        editPosition = position;
        Intent intent = new Intent(this, OwnPlaceEditActivity.class);
        intent.putExtra("poiId", place.getPoiId());
        intent.putExtra("poiName", place.getPoiName());
        startActivityForResult(intent, REQUEST_EDIT_PLACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing and skips saving.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_NEW_PLACE) {
            MyPoisBean place = (MyPoisBean) data.getSerializableExtra("data");
            if (place != null) {
                places.add(place);
            }
        } else if (requestCode == REQUEST_EDIT_PLACE && editPosition >= 0 && editPosition < places.size()) {
            MyPoisBean place = places.get(editPosition);
            // Only values the editor returned replace stored ones; a missing extra keeps the old
            // summary or photo.
            if (data.getStringExtra("summary") != null) {
                place.setSummary(data.getStringExtra("summary"));
            }
            if (data.getSerializableExtra("photo") != null) {
                place.setPhoto((com.synoria.map.bean.PhotoInfo) data.getSerializableExtra("photo"));
            }
        }
        // Saving follows both request codes, even a new-place result that carried no place.
        save();
        refresh();
    }
}
