/*
 * Shows a letter-indexed list of countries with their international dialling codes and returns the
 * one the user taps to the caller. The saved language picks a JSON asset of country names.
 * initData pairs each entry of IDDCodeUtils.country_to_indicative with its name, sorts the list in
 * that language's order, and keeps a separate bean for the language's home country. initView then
 * puts that bean at position 0 and binds the list to the adapter and letter index. A tap finishes
 * with RESULT_OK and two extras: "info" (name, two spaces, code) and "nationalAbb" (the map key).
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.synoria.taxi.adapters.IDDCodeAdapter;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.views.SwipeBackActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: IDDCodeActivity 
 * @Description: 选择国家地区
 */
public class IDDCodeActivity extends SwipeBackActivity {
	
	private LetterListView listView;
	private IDDCodeAdapter adapter;
	/**
	 * Filled by initData and then given the home-country bean at index 0; the adapter reads its
	 * rows from this same list, so positions in clicks index into it.
	 */
	private List<IDDCodeBean> data = new ArrayList<>();
	/**
	 * Parsed name table of the chosen language asset, looked up by the same abbreviations that key
	 * IDDCodeUtils.country_to_indicative.
	 */
	private JSONObject countryNames ;
	/**
	 * Separate bean for the home country of languages 4, 8 or 10 (CN, US or FR); for any other
	 * language it stays null and nothing is pinned at the top.
	 */
	private IDDCodeBean top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iddcode);
		initView();
	}

	private void initView() {
		listView = (LetterListView) findViewById(R.id.lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IDDCodeBean bean = (IDDCodeBean) adapter.getItem(position);
				// A tap on an entry whose name is one character long does nothing; any other tap
				// returns the selection and closes the picker.
				if (bean.getCountryName().length()==1) {
				} else {
					Intent intent = new Intent();
					// The two spaces match the split field in LoginActivity, which later takes the
					// dialling code from the first '+' of this text.
					intent.putExtra("info", bean.getCountryName()+"  "+bean.getPhoneCode());
					intent.putExtra("nationalAbb", bean.getCountryAbbreviation());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		try {
			int nLanOptionPos = SettingUtil.getInstance().getLanguage();
			// The saved setting is a position in Constant.LANGUAGE_LIST; the value found there (4,
			// 8, 10 or another) picks the asset and the sort order in initData.
			int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
			initData(nLan);
			// Added after sorting, so the home country shows first and again at its sorted place,
			// because initData also adds an ordinary bean for the same key.
			if (top!=null) {
				data.add(0, top);
			}
			adapter = new IDDCodeAdapter(data, IDDCodeActivity.this);
			listView.setAdapter(adapter);
			// Builds the side letter index from the list's current height and whether the screen
			// is in portrait.
			listView.setLetterAdapter(listView.getHeight(),getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initData(int language) throws IOException {
		InputStream inputStream ;
		// 4 loads the Chinese names, 8 the English, 10 the French; any other value falls back to
		// the English asset.
		switch (language) {
		case 4://zh&cn
			inputStream=getResources().getAssets().open("iddCode/zh.json");
			break;
		case 8://en&us
			inputStream=getResources().getAssets().open("iddCode/us.json");
			break;
		case 10://fr&fr
			inputStream=getResources().getAssets().open("iddCode/fr.json");
			break;
		default:
			inputStream=getResources().getAssets().open("iddCode/us.json");
			break;
		}
		byte[] buffer;
		try {
			// Reads the asset with a single read into a buffer sized by available(); the finally
			// block closes the stream even if the read throws.
			buffer = new byte[inputStream.available()];  
			inputStream.read(buffer);  
		} finally {
			inputStream.close();
		}
		String json = new String(buffer,"utf-8");  
		try {
			countryNames = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// One bean is built per map entry, in the map's iteration order. If a key is missing from
		// the names file, getString throws JSONException, which is logged, and the bean is still
		// added with no name set.
		for(Map.Entry<String,String> entry: IDDCodeUtils.country_to_indicative.entrySet()){
			// Matches the home country of the three known languages; for example, language 8 with
			// key US fills top.
			if ((language==4&&entry.getKey().equals("CN"))||
					(language==8&&entry.getKey().equals("US"))||
					(language==10&&entry.getKey().equals("FR"))) {
				top = new IDDCodeBean();
				top.setCountryAbbreviation(entry.getKey());
				top.setPhoneCode(entry.getValue());
				try {
					top.setCountryName(countryNames.getString(entry.getKey()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		    IDDCodeBean phoneInformation = new IDDCodeBean();
		    phoneInformation.setCountryAbbreviation(entry.getKey());
		    phoneInformation.setPhoneCode(entry.getValue());
		    try {
				String countryName = countryNames.getString(entry.getKey());
				if(countryName == null){
					phoneInformation.setCountryName("\u03b4\u05aa");
				} else {
					char firstChar = countryName.charAt(0);
		    		//Å and A
		    		if(firstChar == 197){
		    			countryName = countryName.replace('Å', 'A');
		    		}
		    		phoneInformation.setCountryName(countryName);
		    	}
				
		    	// Debug trace for that one dialling code only: it logs the name and the code of
		    	// its first character.
		    	if (entry.getValue().equals("+35818")) {
		    		Debuglog.i("char", countryName+"--"+(int)countryName.charAt(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    data.add(phoneInformation);
		}
		
		// Chinese and French names are ordered by a locale Collator and English names by plain
		// String.compareTo; any other language keeps the map's order.
		switch (language) {
		case 4://zh&cn
			final Collator cmp = Collator.getInstance(Locale.CHINA);
			Collections.sort(data, new Comparator<IDDCodeBean>() {
				@Override
				public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
					return (cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1 : (cmp.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0));
				}
			});
			break;
		case 8://en&us
			Collections.sort(data,new Comparator<IDDCodeBean>() {
				@Override
				public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
					int flag = 1;
					// When either bean or either name is null, the comparator returns 1.
					if (lhs!=null&&rhs!=null&&lhs.getCountryName()!=null&&rhs.getCountryName()!=null){
						flag = lhs.getCountryName().compareTo(rhs.getCountryName());
					}
					return flag;
				}
			});
			break;
		case 10://fr&fr
			final Collator cmp_fr = Collator.getInstance(Locale.FRANCE);
			Collections.sort(data, new Comparator<IDDCodeBean>() {
				@Override
				public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
					return (cmp_fr.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1 : (cmp_fr.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0));
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the picker without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void onClickBack(View v) {
		this.finish();
	}

	/**
	 * On a configuration change, stretches the window to the display height and rebuilds the
	 * letter index for the current orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = display.getHeight();
		getWindow().setAttributes(lp);
		listView.setLetterAdapter(listView.getHeight(),getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
}
