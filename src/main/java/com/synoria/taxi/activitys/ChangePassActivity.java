/*
 * Collects the old password, a new password and a repeat of the new one, checks them, and returns
 * the values of SHA1Util.Md5 for the old and new entries to the caller as the activity result.
 * onCreate loads the layout and calls init, which finds and masks the three fields and routes the
 * submit button and the background layout to onClick. On submit, the trimmed old and new entries
 * must each be 6 to 16 characters long and the repeat must match. If a check fails, a toast is
 * shown and the screen stays open.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.Tools;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_renew_password;
    private Button submit;
    private Context context;
    private Intent intent;
    private String old_password;
    private String new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_pass);
        context = this;
        // The launching intent is reused as the result intent, so any extras the caller sent come
        // back along with the two password values.
        intent = getIntent();
        init();
    }

    private void init() {
        ((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sChangePassword);
        submit = (Button) findViewById(R.id.submit);

        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_renew_password = (EditText) findViewById(R.id.et_renew_password);

        // Each field gets the default typeface and a password transformation, so typed characters
        // are masked.
        et_old_password.setTypeface(Typeface.DEFAULT);
        et_old_password.setTransformationMethod(new PasswordTransformationMethod());
        et_new_password.setTypeface(Typeface.DEFAULT);
        et_new_password.setTransformationMethod(new PasswordTransformationMethod());
        et_renew_password.setTypeface(Typeface.DEFAULT);
        et_renew_password.setTransformationMethod(new PasswordTransformationMethod());

        clickListener();

    }

    private void clickListener() {
        submit.setOnClickListener(this);
        findViewById(R.id.ll_changepass).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String str_old = et_old_password.getText().toString().trim();
                String str_new = et_new_password.getText().toString().trim();
                String str_renew = et_renew_password.getText().toString().trim();

                // Both values are computed before validation, but they only leave the screen when
                // every check below passes.
                old_password = SHA1Util.Md5(str_old);
                new_password = SHA1Util.Md5(str_new);

                // The bounds are inclusive on the trimmed text: a 5-character entry is rejected,
                // and entries of 6 and 16 characters pass.
                if (str_old == null || str_old.length() < 6 || str_old.length() > 16) {
                    Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                } else if (str_new == null || str_new.length() < 6 || str_new.length() > 16) {
                    Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectPassword, Toast.LENGTH_SHORT).show();
                } else if (str_new.equals(str_renew)) {
                    // The caller reads the results under these two keys; it never receives the
                    // plain text.
                    intent.putExtra("new_password", new_password);
                    intent.putExtra("old_password", old_password);
                    Tools.hideKeyBoard(context);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(context, com.common.utils.R.string.sAlertWrongPassword, Toast.LENGTH_SHORT).show();
                }
                break;

            // Tapping the background only dismisses the keyboard.
            case R.id.ll_changepass:
                Tools.hideKeyBoard(context);
                break;


        }
    }
}
