/*
 * Collects a card holder's first and last name, expiry month, two-digit year, security code and
 * card number, and stores the card locally when addCard accepts it. onCreate loads the layout and
 * calls initView, which reads the style and isSelect extras, sets the title, and wires a focus
 * listener and a text watcher to the fields. The watchers and addCard share the error hint views:
 * the watchers show or hide them as text changes, and addCard refuses to save while any of them is
 * visible or the number has fewer than 16 digits. When isSelect is true, a saved card is also
 * handed back to the caller as a DefaultPaymentModeBean.
 */
package com.synoria.taxi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.synoria.db.DbUtilDao;
import com.synoria.db.PaymentOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnFocusChangeListener so that one onFocusChange method serves the five fields
 * registered in initView; cardEt is not registered.
 */
public class CreditCardBindActivity extends BaseActivity implements View.OnFocusChangeListener{
	private EditText firstNameEt,lastNameEt,monthEt,yearEt,codeEt,cardEt;
	/**
	 * Error hints beside each field; addCard treats any of them being visible as a failed check.
	 */
	private TextView fNameHintTv,lNameHintTv,yearHintTv,monthHintTv,codeHintTv;
	/**
	 * Labels shown above a field while it has focus or holds text, taking the place of the
	 * in-field hint that focus clears.
	 */
	private TextView fNameUpHintTv,lNameUpHintTv,yearUphintTv,monthUphintTv,codeUpHintTv;
	/**
	 * Payment style from the launching intent, 0 when absent; it picks the title and is stored on
	 * the saved card and on the returned payment.
	 */
	private int style;
	private TextView topTitle;
	private DefaultPaymentModeBean defaultPaymentModeBean;
	/**
	 * When the launching intent sets isSelect, a successful save also returns the new card to the
	 * caller as its result.
	 */
	private boolean isSelect=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_taxi_credit_card_bind);
		initView();
		
	}

	private void initView() {
		style=getIntent().getIntExtra("style", 0);
		isSelect=getIntent().getBooleanExtra("isSelect", false);
		topTitle=(TextView) findViewById(com.common.utils.R.id.top_bar_title);
		// Default title; the switch below replaces it only for styles 9, 10 and 6, so every other
		// style keeps sCreditCard.
		topTitle.setText(com.common.utils.R.string.sCreditCard);
		switch(style){
		case 9:
		    topTitle.setText(com.common.utils.R.string.sMasterCard);
		    break;
		case 10:
		    topTitle.setText(com.common.utils.R.string.sAMEX);
		    break;
		case 6:
		    topTitle.setText(com.common.utils.R.string.sBindCreditCard);
		    break;
		}
		firstNameEt=(EditText)findViewById(R.id.firstNameEt);
		firstNameEt.setOnFocusChangeListener(this);
		lastNameEt=(EditText)findViewById(R.id.LastNameEt);
		lastNameEt.setOnFocusChangeListener(this);
		monthEt=(EditText)findViewById(R.id.monthEt);
		monthEt.setOnFocusChangeListener(this);
		yearEt=(EditText)findViewById(R.id.yearEt);
		yearEt.setOnFocusChangeListener(this);
		codeEt=(EditText)findViewById(R.id.codeEt);
		codeEt.setOnFocusChangeListener(this);
		// The number field gets no focus listener, only the grouping watcher further down.
		cardEt=(EditText)findViewById(R.id.cardEt);
		
	    fNameHintTv=(TextView)findViewById(R.id.fNameHintTv);
	    lNameHintTv=(TextView)findViewById(R.id.lNameHintTv);
	    yearHintTv=(TextView)findViewById(R.id.yearHintTv);
	    monthHintTv=(TextView)findViewById(R.id.monthHintTv);
	    codeHintTv=(TextView)findViewById(R.id.codeHintTv);
	    
	    fNameUpHintTv=(TextView)findViewById(R.id.fNameUpHintTv);
	    lNameUpHintTv=(TextView)findViewById(R.id.lNameUpHintTv);
	    yearUphintTv=(TextView)findViewById(R.id.yearUpHintTv);
	    monthUphintTv=(TextView)findViewById(R.id.monthUpHintTv);
	    codeUpHintTv=(TextView)findViewById(R.id.codeUpHintTv);
	    
	    firstNameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text clears the missing-name error that addCard may have shown.
				if(!TextUtils.isEmpty(s)&&fNameHintTv.getVisibility() == View.VISIBLE){
					fNameHintTv.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(s)&&firstNameEt.getVisibility() == View.GONE){
					fNameHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    lastNameEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Same rule as the first name: typing clears the error hint that addCard sets for
				// an empty last name.
				if(!TextUtils.isEmpty(s)&&lNameHintTv.getVisibility() == View.VISIBLE){
					lNameHintTv.setVisibility(View.GONE);
				}
				if(TextUtils.isEmpty(s)&&lastNameEt.getVisibility() == View.GONE){
					lNameHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    
	    monthEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// A month outside 1 to 12 shows the hint and anything within it hides it. For example,
				// "13" and "0" show it while "12" hides it. Empty input also shows it.
				if(s.toString().length() != 0){
					if(Integer.parseInt(s.toString())>12||Integer.parseInt(s.toString())<1){
						monthHintTv.setVisibility(View.VISIBLE);
					}
					if(Integer.parseInt(s.toString())<=12&&Integer.parseInt(s.toString())>=1){
						monthHintTv.setVisibility(View.GONE);
					}
				}else{
					monthHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    yearEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The two-digit year must be the current year or later, so a past year shows the hint.
				// addCard adds 2000 to this value.
				if(s.toString().length() != 0){
					if(Integer.parseInt(s.toString())<Calendar.getInstance().get(Calendar.YEAR)-2000){
						yearHintTv.setVisibility(View.VISIBLE);
					}
					if(Integer.parseInt(s.toString())>=Calendar.getInstance().get(Calendar.YEAR)-2000){
						yearHintTv.setVisibility(View.GONE);
					}
				}else{
					yearHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    codeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// The security code is checked only for presence: any text hides its hint, and
				// clearing the field shows the hint again.
				if(s.toString().length() != 0){
					codeHintTv.setVisibility(View.GONE);
				}else{
					codeHintTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    // Regroups the card number into blocks of four digits separated by spaces while the user
	    // types, and moves the cursor past any inserted spaces. For each edit the callbacks run in
	    // the order before, on, after, and they share the fields below.
	    cardEt.addTextChangedListener(new TextWatcher() {
	    	
			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set by onTextChanged when a regroup is due; it also stops the setText inside
			// afterTextChanged from regrouping a second time.
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			// Holds the text of the current edit; it is emptied at each beforeTextChanged and
			// regrouped in afterTextChanged.
			private StringBuffer buffer = new StringBuffer();
			// Number of spaces before the edit, compared with the number after regrouping to
			// decide how far the cursor moves.
			int konggeNumberB = 0;
			

			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				onTextLength = s.length();
				// buffer was emptied in beforeTextChanged, so it now holds exactly the edited
				// text.
				buffer.append(s.toString());
				// Skips regrouping when the length did not change, when 3 or fewer characters
				// remain (no space is due before a fifth digit), or on the nested call from
				// setText, where isChanged is still true; that nested call resets the flag, so its
				// afterTextChanged does nothing.
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					// Cursor position after the user's edit, before the spaces are rearranged.
					location = cardEt.getSelectionEnd();
					int index = 0;
					// First strips every space; index advances only when nothing was deleted, so
					// adjacent spaces are all removed.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}
					index = 0;
					int konggeNumberC = 0;
					// Inserts a space at each index where index % 5 == 4, giving groups of four;
					// "1234567890123456" gets spaces at 4, 9 and 14 and becomes "1234 5678 9012
					// 3456", with no trailing space.
					while (index < buffer.length()) {
						if (index % 5 == 4) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}
					// Only added spaces move the cursor: typing a fifth digit after "1234" goes
					// from no spaces to one, so the cursor moves from 5 to 6, just behind "1234
					// 5".
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}
					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Keeps the cursor inside the new text so that setSelection gets a valid
					// index.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}
					// setText fires this watcher again; the nested onTextChanged returns early
					// because isChanged is still true.
					cardEt.setText(str);
					Editable etable = cardEt.getText();
					Selection.setSelection(etable, location);
					// Clears the flag so the next user edit is judged on its own.
					isChanged = false;
				}
			}
		});
	    
	}
	
	/**
	 * Closes without calling setResult, so a caller waiting for a result gets RESULT_CANCELED.
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * Checks every field. If the user, style and number are not already in the local DB, it stores
	 * the card and closes the screen; otherwise it shows the sAddedCard toast and stays open.
	 */
	public void addCard(View v){
		// Each empty field also has its error hint shown, so the user sees which fields are
		// missing.
		boolean presenceError=false;
		if(TextUtils.isEmpty(firstNameEt.getText())){
			fNameHintTv.setVisibility(View.VISIBLE);
			presenceError=true;
		}
		if(TextUtils.isEmpty(lastNameEt.getText())){
			lNameHintTv.setVisibility(View.VISIBLE);
			presenceError=true;
		}
		if(TextUtils.isEmpty(yearEt.getText())){
			yearHintTv.setVisibility(View.VISIBLE);
			presenceError=true;
		}
		if(TextUtils.isEmpty(monthEt.getText())){
			monthHintTv.setVisibility(View.VISIBLE);
			presenceError=true;
		}
		if(TextUtils.isEmpty(codeEt.getText())){
			codeHintTv.setVisibility(View.VISIBLE);
			presenceError=true;
		}
		// Rejects the card if any error hint is showing, whether it was set just above for an
		// empty field or left by the month and year watchers, or if the number without spaces has
		// fewer than 16 characters.
		if(fNameHintTv.getVisibility() == View.VISIBLE||lNameHintTv.getVisibility() == View.VISIBLE||yearHintTv.getVisibility() == View.VISIBLE||monthHintTv.getVisibility() == View.VISIBLE||codeHintTv.getVisibility() == View.VISIBLE||cardEt.getText().toString().replace(" ", "").length()<16){
			Toast.makeText(getApplicationContext(), getResources().getString(com.common.utils.R.string.sWrongCardInfor), Toast.LENGTH_SHORT).show();
			return;
		}
		if(presenceError){
			return;
		}
		CreditCardBean creditCardBean= new CreditCardBean();
		int month= Integer.parseInt(monthEt.getText().toString());
		// The year field holds two digits, so 27 becomes 2027.
		int year= Integer.parseInt(yearEt.getText().toString())+2000;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM"); 
		Date dt=null;
		try {
			 // With month 3 and year 2027 this parses "2027-3" as the first of March 2027 at
			 // midnight in the device's default time zone; its millisecond value becomes the
			 // expiry time.
			 dt= sdf.parse(year+"-"+month); 
		} catch (ParseException e) {
		     e.printStackTrace();
		}  
		// Removes the spaces inserted by the grouping watcher before the number is stored or
		// compared.
		String accountNumber = cardEt.getText().toString().replace(" ", "");
		creditCardBean.setCardNum(accountNumber);
		creditCardBean.setCreatTime(0);
		creditCardBean.setExpireTime(dt.getTime());
		creditCardBean.setFirstName(firstNameEt.getText().toString());
		creditCardBean.setLastName(lastNameEt.getText().toString());
		creditCardBean.setUpdateTime(0);
		// Id of the signed-in user from SettingUtil, used both for the duplicate check and on the
		// saved row.
		long userId=SettingUtil.getInstance().loginSuccess();
		creditCardBean.setUserId(userId);
		creditCardBean.setStyle(style);
		// Saves only when this user has no stored payment with the same style and number.
		if(!PaymentOperDb.getInstance().isPayment2InLocalDB(userId,style,creditCardBean.getCardNum())){
			try {
				DbUtilDao.getDb().save(creditCardBean);
			} catch (DbException e) {
				e.printStackTrace();
				// A failed save leaves the screen open and shows no message.
				return;
			}
			// The caller receives the new card under the "payment" extra with RESULT_OK; without
			// isSelect no result is set before finishing.
			if(isSelect){
				defaultPaymentModeBean=new DefaultPaymentModeBean();
				defaultPaymentModeBean.setAccountNumber(accountNumber);
				defaultPaymentModeBean.setStyle(style);
				defaultPaymentModeBean.setUserId(userId);
				Intent data=new Intent();
				data.putExtra("payment", defaultPaymentModeBean);
				setResult(Activity.RESULT_OK, data);
			}
			
			finish();
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(com.common.utils.R.string.sAddedCard), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText mEditText = (EditText) v;
		final int keyboard = 1;
		// keyboard is compared with itself, so this branch depends only on hasFocus.
		if (hasFocus && keyboard==keyboard) {
			String hintStr = mEditText.getHint().toString();
			// The hint is kept in the view's tag while the field has focus and is read back when
			// focus is lost, so focus must be gained before it is lost for the tag to hold the
			// hint.
			mEditText.setTag(hintStr);
			mEditText.setHint("");
			switch (v.getId()) {
			case R.id.firstNameEt:
				fNameUpHintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.LastNameEt:
				lNameUpHintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.monthEt:
				monthUphintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.yearEt:
				yearUphintTv.setVisibility(View.VISIBLE);
				break;
			case R.id.codeEt:
				codeUpHintTv.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			String tagStr = mEditText.getTag().toString();
			mEditText.setHint(tagStr);
			// A field that still holds text keeps its upper label after losing focus; INVISIBLE
			// hides an empty field's label but keeps its space in the layout.
			if (TextUtils.isEmpty(mEditText.getText())) {
				switch (v.getId()) {
				case R.id.firstNameEt:
					fNameUpHintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.LastNameEt:
					lNameUpHintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.monthEt:
					monthUphintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.yearEt:
					yearUphintTv.setVisibility(View.INVISIBLE);
					break;
				case R.id.codeEt:
					codeUpHintTv.setVisibility(View.INVISIBLE);
					break;
				}
			}

		}
	}

}
