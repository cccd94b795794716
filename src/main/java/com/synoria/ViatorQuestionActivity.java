/*
 * Builds its answer form in code inside the header of a list layout: onCreate hides the list, then
 * adds the question title and a three-line editor prefilled with any earlier answer. onClick
 * finishes on back; any other click saves, trimming the text and refusing it when empty. A null
 * question still opens the page, with an empty title and id 0 in the result.
 */
package com.synoria;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * Answers one booking question of a tour ("question"). Saving returns "questionId" and the
 * answer "questionStr".
 */
public class ViatorQuestionActivity extends BaseActivity implements View.OnClickListener {
	private ViatorBookingQuestions question;
	private EditText answerEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		// Null when the caller put no "question" extra; the cast throws ClassCastException if the
		// extra has another type.
		question = (ViatorBookingQuestions) getIntent().getSerializableExtra("question");
		SetTitleText(com.common.utils.R.string.sQuestions);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		TextView saveBtn = (TextView) findViewById(R.id.map_top_action);
		saveBtn.setText(com.common.utils.R.string.sSave);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		int pad = Tools.dp2Px(this, 16);
		header.setPadding(pad, pad, pad, pad);
		TextView titleTv = new TextView(this);
		titleTv.setText(question == null ? "" : question.getTitle());
		header.addView(titleTv);
		answerEdit = new EditText(this);
		answerEdit.setMinLines(3);
		if (question != null && question.getAnswer() != null)
			answerEdit.setText(question.getAnswer());
		header.addView(answerEdit);
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the save button are given this listener, so every other click
		// here is a save.
		if (v.getId() == R.id.btnBack) {
			finish();
			return;
		}
		String answer = answerEdit.getText().toString().trim();
		if (TextUtils.isEmpty(answer)) {
			Tools.showToast(com.common.utils.R.string.sAlertContentNotNull);
			return;
		}
		Intent data = new Intent();
		data.putExtra("questionId", question == null || question.getQuestionId() == null ? 0 : question.getQuestionId().intValue());
		data.putExtra("questionStr", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
