/*
 * Translates one group-chat message in the background into the app locale's language and shows the
 * result in that message's row. doInBackground picks the target language and calls the translation
 * library. onPostExecute runs on the UI thread, fills the row's translation area and, on success,
 * stores the text in the bean and saves it through MultiChatOperDb. A null result hides the area
 * and shows a failure toast; it comes from a locale with no match, an exception or an error text.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.MultiChatMsgBean;
import com.synoria.db.MultiChatOperDb;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class MultiChatTranslateAsyncTask extends AsyncTask<String,Void,String>
{
    /**
     * Both are held weakly so a pending task does not keep a recycled row or its bean alive; once
     * the row is gone, onPostExecute does nothing.
     */
    private WeakReference<View> translatedView;
    private WeakReference<MultiChatMsgBean> weakReferenceMultiChatMsgBean;
    private Context context;
    public MultiChatTranslateAsyncTask(Context context, View translatedView,MultiChatMsgBean multiChatMsgBean)
    {
        this.translatedView = new WeakReference<>(translatedView);
        this.weakReferenceMultiChatMsgBean = new WeakReference<>(multiChatMsgBean);
        this.context = context;
    }
    @Override
    protected String doInBackground(String... params)
    {
        String result = null;

        try
        {
            // Only the locale strings en, zh_CN and fr_FR select a language. For any other, such
            // as en_US, result stays null and the task reports failure.
            Locale locale = Tools.getAppLocale();
            if(locale.toString().equals("en"))
            {
                result = Translate.execute(params[0], Language.ENGLISH);
            }
            if(locale.toString().equals("zh_CN"))
            {
                result = Translate.execute(params[0], Language.CHINESE_SIMPLIFIED);
            }
            if(locale.toString().equals("fr_FR"))
            {
                result = Translate.execute(params[0], Language.FRENCH);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A reply text that contains TranslateApiException counts as a failure and is not shown.
        if(result!=null&&result.contains("TranslateApiException"))
        {
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s)
    {
        View  rowView = translatedView.get();
        if(rowView!=null)
        {
            MultiChatMsgBean  curWeakMultiChatMsgBean = weakReferenceMultiChatMsgBean.get();
            LinearLayout translate_view = ((LinearLayout)rowView.findViewById(R.id.translate_view));
            translate_view.setVisibility(View.VISIBLE);
            TextView txt_translate = (TextView)rowView.findViewById(R.id.txt_msg_translate);
            TextView state_translate = (TextView)rowView.findViewById(R.id.state_translate);
            if(s!=null)
            {
                txt_translate.setVisibility(View.VISIBLE);
                state_translate.setVisibility(View.GONE);
                txt_translate.setText(s);
                if(curWeakMultiChatMsgBean!=null)
                {
                    // Setting bak5 to "translate" marks the message as translated; ChatMsgDialog
                    // reads this marker to show the untranslate label.
                    curWeakMultiChatMsgBean.setBak4(s);
                    curWeakMultiChatMsgBean.setBak5("translate");
                    MultiChatOperDb.getInstance().updateMUltiChatMsg2(curWeakMultiChatMsgBean);
                }
            }else
            {
                translate_view.setVisibility(View.GONE);
                state_translate.setVisibility(View.GONE);
                Tools.showToast(com.common.utils.R.string.sTranslateFail);
            }
        }
    }
}
