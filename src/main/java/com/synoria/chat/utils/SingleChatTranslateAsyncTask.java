/*
 * Translates a one-to-one chat message off the UI thread into the language matching the app
 * locale, then updates the message row. The background step returns the translation, or null on an
 * unmatched locale, an exception or an error reply. On the UI thread, success shows the text,
 * records it in bak4 with the marker "translate" in bak5, and persists the bean through
 * ChatOperDb.updateChatMsg2. Failure hides the translation area and shows a toast.
 */
package com.synoria.chat.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.tablebean.ChatMsgBean;
import com.synoria.db.ChatOperDb;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.Locale;

import microsoft.translate.language.Language;
import microsoft.translate.translate.Translate;

public class SingleChatTranslateAsyncTask extends AsyncTask<String,Void,String>
{
    private Context context;

    /**
     * Weak references let the row and bean be collected while the request is pending; a collected
     * row skips all UI work, and a collected bean skips only the save.
     */
    private WeakReference<View> translatedView;
    private WeakReference<ChatMsgBean> weakReferenceChatMsgBean;
    public SingleChatTranslateAsyncTask(Context context, View translatedView,ChatMsgBean chatMsgBean)
    {
        this.context = context;
        this.translatedView = new WeakReference<>(translatedView);
        this.weakReferenceChatMsgBean = new WeakReference<>(chatMsgBean);
    }
    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            Locale locale = Tools.getAppLocale();
            // The locale must be exactly en, zh_CN or fr_FR. Any other value, for example fr_CA,
            // leaves result null.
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
        // Error text returned as the translation is turned into null so the failure path runs.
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
            ChatMsgBean curWeakChatMsgBean = weakReferenceChatMsgBean.get();
            LinearLayout translate_view = ((LinearLayout)rowView.findViewById(R.id.translate_view));
            translate_view.setVisibility(View.VISIBLE);
            TextView txt_translate = (TextView)rowView.findViewById(R.id.txt_msg_translate);
            TextView state_translate = (TextView)rowView.findViewById(R.id.state_translate);
            if(s!=null)
            {
                txt_translate.setVisibility(View.VISIBLE);
                state_translate.setVisibility(View.GONE);
                txt_translate.setText(s);
                if(curWeakChatMsgBean!=null)
                {
                    // bak4 holds the translated text; bak5 equal to "translate" is what
                    // ChatMsgDialog checks to offer untranslate.
                    curWeakChatMsgBean.setBak4(s);
                    curWeakChatMsgBean.setBak5("translate");
                    ChatOperDb.getInstance().updateChatMsg2(curWeakChatMsgBean);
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
