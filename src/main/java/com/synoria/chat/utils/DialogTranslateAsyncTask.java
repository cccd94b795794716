/*
 * Translates one string into the app's current language on a background thread. When done, it
 * dismisses the progress dialog and shows either the translation in a TranslateDialog or a failure
 * toast. doInBackground reads only params[0].
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.common.utils.R;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Tools;
import com.synoria.views.TranslateDialog;

import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class DialogTranslateAsyncTask extends AsyncTask<String, Void, String> {

	private Context context;

	public DialogTranslateAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String translatedText = null;
		try {
			Locale locale = Tools.getAppLocale();
			// Only the exact locale strings en, zh_CN and fr_FR pick a target language. Any other
			// locale, such as en_US, leaves the result null and ends in the failure toast.
			if (locale.toString().equals("en")) {
				translatedText = Translate.execute(params[0], Language.ENGLISH);
			}
			if (locale.toString().equals("zh_CN")) {
				translatedText = Translate.execute(params[0],
						Language.CHINESE_SIMPLIFIED);
			}
			if (locale.toString().equals("fr_FR")) {
				translatedText = Translate.execute(params[0], Language.FRENCH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply that contains the service's exception text counts as a failure.
		if (translatedText != null && translatedText.contains("TranslateApiException")) {
			translatedText = null;
		}
		return translatedText;
	}

	@Override
	protected void onPostExecute(String s) {
		DialogShowLogic.dimissDialog();
		if (s == null) {
			Tools.showToast(R.string.sTranslateFail);
		} else {
			TranslateDialog dialog = new TranslateDialog(context, s);
			dialog.show();
		}
	}
}
