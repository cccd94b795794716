/*
 * Generic single-field editor: the caller passes hint, title, content, inputType, minLines,
 * maxSize and bSingleLine as extras. getIntentData copies them into fields, and initView then
 * configures the EditText from those fields, so it must run second. On send, onClick returns the
 * trimmed text under "content" with RESULT_OK. The title also selects extra validation: an
 * email-format check when it equals the localized email label, and emoji rejection when it equals
 * the nickname label.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

public class ChangeSingleInfoActivity extends BaseActivity implements View.OnClickListener {
    private String singleinfo;
    private EditText singleinfo_et;
    private Context context;
    private Intent intent;
    private String title;
    private TextView topTitle;
    private TextView send_btn;
    private String hint;
    private int inputType;
    private int minLines;
    private String content;
    private int maxSize;
    private boolean bSingleLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_single_info);
        getIntentData();
        initView();
    }

    private void getIntentData() {
        context = this;
        intent = getIntent();
        hint = intent.getStringExtra("hint");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // A default of 0 means "not supplied": initView skips the matching setter for each
        // zero-valued int.
        inputType = intent.getIntExtra("inputType", 0);
        minLines = intent.getIntExtra("minLines", 0);
        maxSize = intent.getIntExtra("maxSize", 0);
        // Defaults to a single-line field when the caller gives nothing.
        bSingleLine = intent.getBooleanExtra("bSingleLine", true);
    }

    private void initView() {
        send_btn = (TextView) findViewById(com.common.utils.R.id.send_btn);
        send_btn.setOnClickListener(this);
        send_btn.setVisibility(View.VISIBLE);
        singleinfo_et = (EditText) findViewById(R.id.singleinfo_et);
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(title);
        // The length filter replaces any filters already on the field.
        if (maxSize != 0)
            setMaxSize(maxSize);
        if (minLines != 0)
            setMinLines(minLines);
        // A nonzero inputType applied here overrides the multi-line text type that setMinLines
        // just set, because it runs afterwards.
        if (inputType != 0)
            singleinfo_et.setInputType(inputType);
        // A null content leaves the field empty.
        singleinfo_et.setText(content);
        Tools.showSoftInput(context, singleinfo_et);

        if (!TextUtils.isEmpty(hint))
            singleinfo_et.setHint(hint);
        // Applied last, so with the default true, TextView's setSingleLine(true) collapses the
        // field to one line even if minLines was set. Callers wanting several lines must pass
        // bSingleLine false.
        singleinfo_et.setSingleLine(bSingleLine);
        findViewById(R.id.ll_changeinfo).setOnClickListener(this);
    }

    private void setMinLines(int minLines) {
        singleinfo_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        singleinfo_et.setMinLines(minLines);
    }

    private void setMaxSize(int maxSize) {
        singleinfo_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.send_btn:
                singleinfo = singleinfo_et.getText().toString().trim();
                // Text that is blank after trimming, such as "   ", is rejected.
                if (TextUtils.isEmpty(singleinfo)) {
                    Toast.makeText(context, com.common.utils.R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(singleinfo, content)) {
                    finish();
                } else if (title.equals(getString(com.common.utils.R.string.sEmail))) {
                    if (!Tools.isEmail(singleinfo)) {
                        Toast.makeText(context, com.common.utils.R.string.sAlertInputCorrectEmail, Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("content", singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else if (title.equals(getString(com.common.utils.R.string.sNickname))) {
                    if (Tools.containsEmoji(singleinfo)) {
                        Toast.makeText(context, com.common.utils.R.string.sAlertInputNickname, Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("content", singleinfo);
                        Tools.hideKeyBoard(context);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    intent.putExtra("content", singleinfo);
                    Tools.hideKeyBoard(context);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.ll_changeinfo:
                Tools.hideKeyBoard(context);
                break;
        }
    }

}
