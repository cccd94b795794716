/*
 * Collects an owner's last and first name, birth city, ID number, birth date and birth country,
 * and submits them as a CommercialTenantBean through HttpServicesImp. The birth date is picked in
 * a BirthDateDialog and kept only as "dd.MM.yyyy" text in dateTv. The country comes back from
 * CountrySelectActivity in onActivityResult, which sets both the shown name and the countryId sent
 * with the bean. A successful send saves user type 8 and finishes the activity. The dialog is kept
 * in a field so onConfigurationChanged can re-fit its window.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BirthDateDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.Calendar;
import java.util.Date;

public class OwnerRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText firstNameEt, lastNameEt, idEt, cityEt;
    private TextView dateTv, countryTv;
    /**
     * Created anew on every birth-date click and never cleared, so after the first click it holds
     * the most recent dialog for onConfigurationChanged.
     */
    private BirthDateDialog dialog;
    /**
     * Set only in onActivityResult and stays 0 until a country is picked; submit checks
     * countryTv's text, not this value.
     */
    private int countryId;
    /**
     * Request code that onActivityResult matches to pick up the chosen country.
     */
    private final int BIRTHCOUNTYR_CODE = 201;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_register);
        initView();
    }

    private void initView() {
        lastNameEt = (EditText) findViewById(R.id.edittext_lastname);
        firstNameEt = (EditText) findViewById(R.id.edittext_firstname);
        cityEt = (EditText) findViewById(R.id.edittext_birthcity);
        idEt = (EditText) findViewById(R.id.edittext_id);
        findViewById(R.id.layout_birth_date).setOnClickListener(this);
        findViewById(R.id.layout_birth_country).setOnClickListener(this);
        findViewById(R.id.textview_submit).setOnClickListener(this);
        dateTv = (TextView) findViewById(R.id.textview_date_value);
        countryTv = (TextView) findViewById(R.id.textview_country_value);
        // Tapping the gray background hides the soft keyboard (see the layout_gray case in
        // onClick).
        findViewById(R.id.layout_gray).setOnClickListener(OwnerRegisterActivity.this);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        ((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sOwner);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交
            case R.id.textview_submit:
                // All four text fields and both picker labels must be non-empty; TextUtils.isEmpty
                // only tests for null or length zero, so text made only of spaces passes.
                if (TextUtils.isEmpty(lastNameEt.getText())
                        || TextUtils.isEmpty(firstNameEt.getText())
                        || TextUtils.isEmpty(cityEt.getText())
                        || TextUtils.isEmpty(idEt.getText())
                        || TextUtils.isEmpty(dateTv.getText())
                        || TextUtils.isEmpty(countryTv.getText())) {
                    Toast.makeText(this, getString(com.common.utils.R.string.sAlertContentNotNull), Toast.LENGTH_SHORT).show();
                    return;
                }
                CommercialTenantBean bean = new CommercialTenantBean();
                bean.setFirstName(firstNameEt.getText().toString());
                bean.setLastName(lastNameEt.getText().toString());
                bean.setBirthCity(cityEt.getText().toString());
                bean.setBirthCountry(countryId);
                // The date text is parsed with the same "dd.MM.yyyy" pattern the dialog writes,
                // and getTime() sends it as epoch milliseconds; if the two patterns differed,
                // parsing here would not match the shown date.
                bean.setBirthDate(DateUtils.getTime(dateTv.getText().toString(), "dd.MM.yyyy").getTime() );
                bean.setIDNum(idEt.getText().toString());
                // The loading dialog is shown before the request, and each callback branch below
                // dismisses it.
                DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), true);
                HttpServicesImp.getInstance().sendCommercialTenantInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        // On a reported failure the screen stays open with the entered data, so
                        // the user can submit again.
                        if (!isSuccess) {
                            Toast.makeText(OwnerRegisterActivity.this, getString(com.common.utils.R.string.sSendFail), Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                            return;
                        }
                        Toast.makeText(OwnerRegisterActivity.this, getString(com.common.utils.R.string.sSendSuccess), Toast.LENGTH_SHORT).show();
                        // User type 8 is saved before finish(), so whatever reads the setting next
                        // sees the new type.
                        SettingUtil.getInstance().saveUserType(8);
                        DialogShowLogic.dimissDialog();
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException exception,
                                          String result) {
                        Toast.makeText(OwnerRegisterActivity.this, getString(com.common.utils.R.string.sSendFail), Toast.LENGTH_SHORT).show();
                        DialogShowLogic.dimissDialog();
                    }
                });
                break;
            // 出生国家
            case R.id.layout_birth_country:
                Intent intent = new Intent(this, CountrySelectActivity.class);
                // The picked country is handled in onActivityResult under BIRTHCOUNTYR_CODE.
                startActivityForResult(intent, BIRTHCOUNTYR_CODE);
                break;
            // 出生日期
            case R.id.layout_birth_date:
                dialog = new BirthDateDialog(OwnerRegisterActivity.this, false);
                Calendar calendar = Calendar.getInstance();
                // Reopening the picker starts from the date already chosen; otherwise it starts
                // from today.
                if (!TextUtils.isEmpty(dateTv.getText())) {
                    calendar.setTime(DateUtils.getTime(dateTv.getText().toString(), "dd.MM.yyyy"));
                } else {
                    calendar.setTime(new Date());
                }
                // Calendar.MONTH is zero-based, so adding 1 gives a 1–12 month, for example March
                // is 2 in Calendar and is passed as 3.
                dialog.setDisplayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar
                        .get(Calendar.DAY_OF_MONTH));
                dialog.show(new BirthDateDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id) {
                            case R.id.btn_ok:
                                // Writes the choice in the pattern that submit and the next reopen
                                // parse back.
                                dateTv.setText(dialog.getDisplayTime("dd.MM.yyyy"));
                                dialog.dismiss();
                                break;
                            case R.id.btn_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                break;
            // 灰色区域，注销输入法
            case R.id.layout_gray:
                // This is the last case, so no break is needed.
                Tools.hideKeyBoard(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick keeps the previous country and countryId.
        if (requestCode == BIRTHCOUNTYR_CODE && resultCode == RESULT_OK) {
            // The returned intent must carry a CountryBean under the "country" key.
            CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
            countryId = countryBean.getId();
            countryTv.setText(countryBean.getCountryName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change such as rotation, the window width is reset to the current
        // display width.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        // dialog is null until the date picker has been opened once.
        if (dialog != null) {
            dialog.setWindow(this);
        }
    }
}
