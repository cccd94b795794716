/*
 * Edits a free-text message and hands it back to the caller. The text starts from the "leaveMsg"
 * extra. Four preset views each append a fixed phrase, separated by a comma from any text already
 * there. The send button returns the text under "leaveMsg" with "isLeaveMsg" set to true. Touching
 * the scroll view hides the soft keyboard.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * 留言界面
 */
public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {

	// 继续追加留言
	private EditText inputMessageEditText;
	// google支付
	private View googlePayLayout;
	// 信用卡支付
	private View cardPayLayout;
	/**
	 * This view and the next are further preset-phrase buttons; a click on them appends
	 * sLeaveMassage3 and sLeaveMassage4 respectively.
	 */
	private View goBackLayout;
	private View pickUnLayout;
	/**
	 * Kept for the touch listener, which hides the keyboard through it.
	 */
	private Context mContext;
	//发送
	private View send_btn;

	/**
	 * Initial text from the incoming "leaveMsg" extra; getStringExtra gives null when the extra is
	 * absent.
	 */
	private String msg;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_leave_msg);

		// initView must run first so that inputMessageEditText exists before the incoming text is
		// put into it.
		initView();
		Intent intent = getIntent();
		if (intent != null) {
			msg = intent.getStringExtra("leaveMsg");
			inputMessageEditText.setText(msg);
		}
	}

	private void initView() {
		mContext = this;
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sLeaveMassageTip);
		View btnBack = findViewById(com.common.utils.R.id.btnBack);
		btnBack.setOnClickListener(this);
		googlePayLayout = findViewById(R.id.google_wallet_layout);
		cardPayLayout = findViewById(R.id.credit_card_layout);
		goBackLayout = findViewById(R.id.go_and_back_layout);
		pickUnLayout = findViewById(R.id.pick_up_layout);
		googlePayLayout.setOnClickListener(this);
		cardPayLayout.setOnClickListener(this);
		goBackLayout.setOnClickListener(this);
		pickUnLayout.setOnClickListener(this);
		inputMessageEditText = (EditText) findViewById(R.id.text_edit);
		send_btn = findViewById(com.common.utils.R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
		scrollView = (ScrollView) findViewById(hei.permission.R.id.scrollView);

		// The listener always returns false, so the scroll view still scrolls while the keyboard
		// is hidden.
		scrollView.setOnTouchListener(listTouchListener);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		case R.id.google_wallet_layout:
			// Appends straight to the editable text. When the trimmed text is not empty, ", " goes
			// in first, so "abc" becomes "abc, " followed by the phrase. The next three cases do
			// the same with their own phrase.
			if (TextUtils.isEmpty(inputMessageEditText.getText().toString()
					.trim())) {
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage1));
			} else {
				inputMessageEditText.getText().append(", ");
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage1));
			}
			break;
		case R.id.credit_card_layout:
			if (TextUtils.isEmpty(inputMessageEditText.getText().toString()
					.trim())) {
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage2));
			} else {
				inputMessageEditText.getText().append(", ");
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage2));
			}
			break;
		case R.id.go_and_back_layout:
			if (TextUtils.isEmpty(inputMessageEditText.getText().toString()
					.trim())) {
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage3));
			} else {
				inputMessageEditText.getText().append(", ");
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage3));
			}
			break;
		case R.id.pick_up_layout:
			if (TextUtils.isEmpty(inputMessageEditText.getText().toString()
					.trim())) {
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage4));
			} else {
				inputMessageEditText.getText().append(", ");
				inputMessageEditText.getText()
						.append(getText(com.common.utils.R.string.sLeaveMassage4));
			}
			break;
		case com.common.utils.R.id.send_btn:
			// Returns the text exactly as typed, untrimmed and possibly empty, with isLeaveMsg set
			// to true.
			Intent intent = new Intent();
			intent.putExtra("isLeaveMsg", true);
			intent.putExtra("leaveMsg", inputMessageEditText.getText()
					.toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.done_layout:
			inputMessageEditText.getText().toString();
			break;
		default:
			break;
		}
	}

	/**
	 * Y position of the last ACTION_DOWN, kept between events so that move events can measure the
	 * drag distance.
	 */
	private float downY;
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				// Every touch start hides the keyboard; a later move also hides it.
				Tools.hideKeyBoard(mContext);
				break;
			case MotionEvent.ACTION_MOVE:
				float upY = event.getY();
				float disY = upY - downY;
				// The threshold is 2dp converted to pixels, so any drag longer than that in either
				// direction hides the keyboard again, whatever the screen density.
				if (Math.abs(disY) > Tools.dp2Px((LeaveMsgActivity.this), 2.0F)) {
					Tools.hideKeyBoard(mContext);
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
			return false;
		}
	};

}
