/*
 * Creates a new trip record or edits an existing one from a name and a date. Intent extras choose
 * the mode: parentID selects a stored record to prefill, tripFlag 1 or addPoint inserts a new
 * record, and any other flag updates the record at parentID. The date is shown as day.month.year,
 * changed through TripCalendarActivity and parsed back when saving. After saving, a
 * CreateTripSuccessEvent is posted on EventBus, and plain creation also opens
 * MyTripDetailActivity.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.db.OperDb;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateMyTripActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView titleText;
    /**
     * Id of the record being edited; it is DEFAULT_INTENT (-1) when the intent has no parentID.
     */
    int parentId;
    private final int DEFAULT_INTENT = -1;
    /**
     * 1 means create and 2 means edit; it defaults to 1 when the extra is missing.
     */
    private int tripFlag;
    private EditText tripNameEdit;
    /**
     * Set only from TripCalendarActivity's result, and sent back to it on the next pick; it is
     * null until the first pick.
     */
    Date date;
    private TextView tripDateTv;
    /**
     * Today's date from initDate; month is zero-based, as Calendar returns it.
     */
    int year, month, day;
    /**
     * Filled in saveTrip; its id is set only on the insert path.
     */
    TripRecordBean tripRecord = new TripRecordBean();
    private ImageView mClearButton;
    private boolean addPoint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trip);
        mContext = this;
        // initView shows today's date first, and getIntentData then overwrites it with the stored
        // trip's date when editing.
        initView();
        getIntentData();
    }

    private void initView() {
        titleText = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        TextView finishText = (TextView) findViewById(com.common.utils.R.id.send_btn);
        finishText.setText(mContext.getString(com.common.utils.R.string.sDone));
        finishText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(this);

        mClearButton = (ImageView) findViewById(com.common.utils.R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);

        tripNameEdit = (EditText) findViewById(R.id.trip_edit_name);
        tripNameEdit.setFocusable(true);
        tripNameEdit.setFocusableInTouchMode(true);
        tripNameEdit.requestFocus();
        tripNameEdit.addTextChangedListener(searchTextWatcher);

        tripDateTv = (TextView) findViewById(R.id.trip_edit_date);
        findViewById(R.id.layout_edit_date).setOnClickListener(this);
        initDate();
        showDateText(year, month, day);

    }

    private void getIntentData() {
        Intent intent = getIntent();
        parentId = intent.getIntExtra("parentID", DEFAULT_INTENT);
        tripFlag = intent.getIntExtra("tripFlag", 1);
        addPoint = intent.getBooleanExtra("addPoint", false);

        // Only a real parentID triggers a lookup; a missing record leaves the name empty and the
        // date as today.
        if (parentId != DEFAULT_INTENT) {
            TripRecordBean tripRecord = OperDb.getInstance().getOneTripRecordBean(parentId);
            if (tripRecord != null) {
                tripNameEdit.setText(tripRecord.gettPlaceName());
                tripNameEdit.setSelection(tripNameEdit.getText().length());

                // getTripTime is treated as epoch milliseconds and shown in the same
                // day.month.year layout as showDateText.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                tripDateTv.setText(sdf.format(new Date(tripRecord.getTripTime())));
            }
        }

        // addPoint takes precedence over tripFlag, so it always shows the create title; flags
        // other than 1 and 2 leave the title unchanged.
        if (tripFlag == 1 || addPoint) {
            titleText.setText(com.common.utils.R.string.sCreateTrip);
        } else if (tripFlag == 2) {
            titleText.setText(com.common.utils.R.string.sEditMyTrip);
        }

    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Also runs when the clear button empties the field, which hides the button again.
        @Override
        public void afterTextChanged(Editable edit) {
            if (!TextUtils.isEmpty(edit.toString())) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }
    };
    private void initDate() {
        Calendar d = Calendar.getInstance();
        d.setTime(new Date());

        year = d.get(Calendar.YEAR);
        month = d.get(Calendar.MONTH);
        day = d.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Zero-pads day and month and converts month to one-based; for example, day 5, month 0 and
     * year y give "05.01.y".
     */
    private void showDateText(int year, int month, int day) {
        String date = String.format("%02d", day) + ".";
        date += String.format("%02d", (month + 1)) + ".";
        date += year;

        tripDateTv.setText(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.common.utils.R.id.ivclearbutton:
                tripNameEdit.setText("");
                break;
            case R.id.layout_edit_date:
                final Intent calendarIntent = new Intent(this, TripCalendarActivity.class);
                calendarIntent.putExtra("date", date);
                // Request code 0 is the case handled in onActivityResult.
                startActivityForResult(calendarIntent, 0);
                break;
            case com.common.utils.R.id.send_btn:
                // Only an exactly empty name is rejected; a name of spaces passes.
                if (tripNameEdit.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), com.common.utils.R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                } else {
                    JumpUtils.dealBackLogic(mContext);
                    saveTrip();
                }

                break;

        }
    }


    public void saveTrip() {

        tripRecord.settPlaceName(tripNameEdit.getText().toString());
        // The shown text is parsed with DateUtils.TIME_FORMAT_TWO, so both places that write
        // tripDateTv must produce text that format accepts.
        tripRecord.setTripTime(DateUtils.timeStr2Millisecond(tripDateTv.getText().toString(), DateUtils.TIME_FORMAT_TWO));

        if (tripFlag == 1 || addPoint) {
            // The insert returns a long row id, which is narrowed to int for the bean.
            long id = OperDb.getInstance().saveTripRecord(tripRecord);
            tripRecord.setId((int) id);
        } else {
            // Edits are written only when a parentID was given; otherwise nothing is stored, but
            // the event is still posted and the screen closes.
            if (parentId != DEFAULT_INTENT) {
                OperDb.getInstance().saveTripRecord(tripRecord, parentId);
            }
        }

        CreateTripSuccessEvent event = new CreateTripSuccessEvent();
        // Marks the event as finishing when the trip was created while adding a point.
        if (addPoint) {
            event.setFinish(true);
        }
        event.setTripId(tripRecord.getId());
        EventBus.getDefault().post(event);

        // Only a plain new trip opens its detail screen; edits and addPoint just close.
        if (tripFlag == 1 && !addPoint) {
            Intent intent = new Intent(mContext, MyTripDetailActivity.class);
            intent.putExtra("tripRecord", tripRecord);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick that returns no data intent leaves the shown date and the date field unchanged.
        if (data != null) {
            switch (requestCode) {
                case 0:
                    date = (Date) data.getSerializableExtra("date");
                    // Formats in the app locale from Tools.getAppLocale.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy", Tools.getAppLocale());
                    tripDateTv.setText(sdfDate.format(date));
                    break;
            }
        }
    }
}
