/*
 * Shows five delivery-address fields and edits each one through ChangeSingleInfoActivity. Tapping
 * a row sends that field's current text and a title, along with a request code unique to the row.
 * onActivityResult maps the code back to the row and writes the returned "content" extra into its
 * text view. The edited values are kept only in these text views; nothing here saves them.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;

/**
 * delivery address
 */
public class DeliAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView txt_nickname, txt_name, txt_phone, txt_address, txt_postcode;
	/**
	 * One request code per row, so that onActivityResult knows which text view a returned value
	 * belongs to; the codes must stay distinct.
	 */
	private final int RC_NICK = 300;
	private final int RC_NAME = 301;
	private final int RC_PHONE = 302;
	private final int RC_ADDRESS = 303;
	private final int RC_POSTCODE =304;
	/**
	 * Reused for every launch; only the latest intent is kept.
	 */
	private Intent intent;
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery_address);
		
		initView();
	}

	private void initView() {
		TextView txt_title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		// A fixed English title rather than a string resource.
		txt_title.setText("Delivery address");
		
		txt_nickname = (TextView) findViewById(R.id.nickname_content);
		txt_name = (TextView) findViewById(R.id.name_content);
		txt_phone = (TextView) findViewById(R.id.phone_content);
		txt_address = (TextView) findViewById(R.id.address_content);
		txt_postcode = (TextView) findViewById(R.id.postcode_content);
		
		clickListener();
	}

	private void clickListener() {
		
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_phone).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		findViewById(R.id.rl_postcode).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_nickname:
			// The editor opens with the current text under "content" and a screen title under
			// "title".
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("content", txt_nickname.getText().toString());
			intent.putExtra("title", getString(com.common.utils.R.string.sNickname));
			startActivityForResult(intent, RC_NICK);
			break;
		case R.id.rl_name:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("content", txt_name.getText().toString());
			intent.putExtra("title", getString(com.common.utils.R.string.sName));
			startActivityForResult(intent, RC_NAME);
			break;
		case R.id.rl_phone:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("content", txt_phone.getText().toString());
			intent.putExtra("title", getString(com.common.utils.R.string.sMobile));
			startActivityForResult(intent, RC_PHONE);
			break;
		case R.id.rl_address:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("content", txt_address.getText().toString());
			intent.putExtra("title", getString(com.common.utils.R.string.sAddress));
			startActivityForResult(intent, RC_ADDRESS);
			break;
		case R.id.rl_postcode:
			intent = new Intent(context, ChangeSingleInfoActivity.class);
			intent.putExtra("content", txt_postcode.getText().toString());
			// Unlike the other rows, this title is passed as a literal instead of a string
			// resource.
			intent.putExtra("title", "Post code");
			startActivityForResult(intent, RC_POSTCODE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // 0 is RESULT_CANCELED; returning here avoids reading data, which a cancelled result can
		 // leave null.
		 if(resultCode==0){
			 return;
		 }
		 // The edited text comes back under the same "content" key that carried the old value.
		 String newInfo = data.getStringExtra("content");
		 // Any unknown request code falls through to default and changes nothing.
		 switch (requestCode) {
		case RC_NICK:
			txt_nickname.setText(newInfo);
			break;
		case RC_NAME:
			txt_name.setText(newInfo);
			break;
		case RC_PHONE:
			txt_phone.setText(newInfo);
			break;
		case RC_ADDRESS:
			txt_address.setText(newInfo);
			break;
		case RC_POSTCODE:
			txt_postcode.setText(newInfo);
			break;
		default:
			break;
		}
	}
	
}
