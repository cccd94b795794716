/*
 * Sends a new state for an order to the server. The user types an order id, then taps one of the
 * state buttons, which stores that state's name in the state field and shows it. Submit passes the
 * id and the last chosen state to HttpServicesImp.changeEcabOrderState. A success writes the
 * response to a log file and shows a toast, and a failure shows a toast and logs the error
 * message.
 */
package com.synoria.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

public class ChangeOrderSatateActivity extends Activity implements View.OnClickListener {

	private EditText editText;
	private TextView showState;
	private ImageView img;
	/**
	 * Null until a state button is tapped, and it is overwritten by each later tap.
	 */
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_state_layout);
		editText = (EditText) findViewById(R.id.order_id);
		// Fifteen state buttons and the submit button all share this activity as their click
		// listener.
		findViewById(R.id.registered).setOnClickListener(this);
		findViewById(R.id.validated).setOnClickListener(this);
		findViewById(R.id.pending).setOnClickListener(this);
		findViewById(R.id.searching).setOnClickListener(this);
		findViewById(R.id.assigned).setOnClickListener(this);
		findViewById(R.id.approaching).setOnClickListener(this);
		findViewById(R.id.imminent).setOnClickListener(this);
		findViewById(R.id.arrived).setOnClickListener(this);
		findViewById(R.id.onboard).setOnClickListener(this);
		findViewById(R.id.finished).setOnClickListener(this);
		findViewById(R.id.payed).setOnClickListener(this);
		findViewById(R.id.customer_cancelled).setOnClickListener(this);
		findViewById(R.id.no_show).setOnClickListener(this);
		findViewById(R.id.not_sterved).setOnClickListener(this);
		findViewById(R.id.aborted).setOnClickListener(this);
		showState = (TextView) findViewById(R.id.show_state);
		findViewById(R.id.submit).setOnClickListener(this);
		img = (ImageView) findViewById(R.id.userimg);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// The order id is read as typed, at the moment submit is pressed.
			String text = editText.getText().toString();
			HttpServicesImp.getInstance().changeEcabOrderState(text, state, new HttpServicesImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean bIsNet) {
					// The raw server response is written to a log file named ECabEstimate.txt
					// through Utils.writeLog.
					Utils.writeLog(result, "ECabEstimate.txt");
					Tools.showToast("Success");
					Debuglog.i("!!@@", "Change state onSuccess-->"+result);
				}
				@Override
				public void onFailure(HttpException e, String errorMsg) {
					Tools.showToast("failed");
					Debuglog.i("!!@@", "Change state onFailed-->"+errorMsg);
				}
			});
			break;
			
		// Each state case stores the server's uppercase state name and echoes it in showState;
		// some names differ from their view ids, such as customer_cancelled mapping to
		// CUSTOMERCANCELLED.
		case R.id.registered:
			state = "REGISTERED";
			showState.setText(state);
			break;
		case R.id.validated:
			state = "VALIDATED";
			showState.setText(state);
			break;
		case R.id.pending:
			state = "PENDING";
			showState.setText(state);
			break;
		case R.id.searching:
			state = "SEARCHING";
			showState.setText(state);
			break;
		case R.id.assigned:
			state = "ASSIGNED";
			showState.setText(state);
			break;
		case R.id.approaching:
			state = "APPROACHING";
			showState.setText(state);
			break;
		case R.id.imminent:
			state = "IMMINENT";
			showState.setText(state);
			break;
		case R.id.arrived:
			state = "ARRIVED";
			showState.setText(state);
			break;
		case R.id.onboard:
			state = "ONBOARD";
			showState.setText(state);
			break;
		case R.id.finished:
			state = "FINISHED";
			showState.setText(state);
			break;
		case R.id.payed:
			state = "PAYED";
			showState.setText(state);
			break;
		case R.id.customer_cancelled:
			state = "CUSTOMERCANCELLED";
			showState.setText(state);
			break;
		case R.id.no_show:
			state = "NOSHOW";
			showState.setText(state);
			break;
		case R.id.not_sterved:
			state = "NOTSERVED";
			showState.setText(state);
			break;
		case R.id.aborted:
			state = "ABORTED";
			showState.setText(state);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
