/*
 * Builds a paged emoji picker: a ViewPager of nine Emoji_ExpView pages, with a RecyclerTabLayout
 * to switch between them. The first page holds recently used emojis read from ExpressionOperDb,
 * and the rest hold fixed sets from Expressions. Tapping an emoji on any page goes through one
 * shared callback. That callback forwards the emoji outward and, unless the value is "delete",
 * records it in the history database, trims the history and sends a broadcast announcing the
 * change. The back button is relayed to a listener, and orientation changes are passed to each
 * page.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.chat.bean.ExpressionBean;
import com.synoria.db.ExpressionOperDb;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmojiExpressionView extends LinearLayout {

    private Context context = null;

    private ImageView back;

    private List<Emoji_ExpView> viewList = new ArrayList<Emoji_ExpView>();

    private List<View> views;

    private ViewPager viewPager;

    private RecyclerTabLayout tab;

    private ExpressionTabAdapter expressionTabAdapter;

    private Emoji_ExpView emoji_hitory;

    private Emoji_ExpView emoji_1;

    private Emoji_ExpView emoji_2;

    private Emoji_ExpView emoji_3;

    private Emoji_ExpView emoji_4;

    private Emoji_ExpView emoji_5;

    private Emoji_ExpView emoji_6;

    private Emoji_ExpView emoji_7;

    private Emoji_ExpView emoji_8;

    /**
     * Encodings of the recent emojis, newest first. It stays null when the database returns no
     * history list, and the history page is then built from that null.
     */
    private String[] historyExpsArray;

    public EmojiExpressionView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EmojiExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiExpressionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.emoji_expression_view,
                EmojiExpressionView.this);
        initView(view);
        clickListener();
    }

    @SuppressWarnings("deprecation")
    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tab = (RecyclerTabLayout) view.findViewById(R.id.tab);
        back = (ImageView) view.findViewById(R.id.back);
        views = new ArrayList<View>();

        List<ExpressionBean> historyExps = ExpressionOperDb.getInstance().getHistoryExp();
         if(historyExps != null) {
             // Sorts by time, newest first. For times 100 and 200 the comparator returns 1 for
             // (100, 200), so the entry at 200 comes first.
             Collections.sort(historyExps, new Comparator<ExpressionBean>() {
                 @Override
                 public int compare(ExpressionBean arg0, ExpressionBean arg1) {
                     return arg0.getTime() < arg1.getTime() ? 1 : (arg0.getTime() == arg1.getTime() ? 0 : -1);
                 }
             });

             historyExpsArray = new String[historyExps.size()];
             for (int i = 0; i < historyExps.size(); i++) {
                 historyExpsArray[i] = historyExps.get(i).getEncoding();
             }
         }

        emoji_hitory = new Emoji_ExpView(context, historyExpsArray);
        emoji_1 = new Emoji_ExpView(context, Expressions.full_emoji_1);
        emoji_2 = new Emoji_ExpView(context, Expressions.full_emoji_2);
        emoji_3 = new Emoji_ExpView(context, Expressions.full_emoji_3);
        emoji_4 = new Emoji_ExpView(context, Expressions.full_emoji_4);
        emoji_5 = new Emoji_ExpView(context, Expressions.full_emoji_5);
        emoji_6 = new Emoji_ExpView(context, Expressions.full_emoji_6);
        emoji_7 = new Emoji_ExpView(context, Expressions.full_emoji_7);
        emoji_8 = new Emoji_ExpView(context, Expressions.full_emoji_8);

        views.add(emoji_hitory);
        views.add(emoji_1);
        views.add(emoji_2);
        views.add(emoji_3);
        views.add(emoji_4);
        views.add(emoji_5);
        views.add(emoji_6);
        views.add(emoji_7);
        views.add(emoji_8);

        ExpressionViewPagerAdapter expressionViewPagerAdapter = new ExpressionViewPagerAdapter(
                views);
        viewPager.setAdapter(expressionViewPagerAdapter);

        // Picks one of the two tab image sets from DateUtils.isDayNight(). A true result uses
        // tab_emoji_imgs; otherwise the night set is used.
        if (DateUtils.isDayNight()) {
            expressionTabAdapter = new ExpressionTabAdapter(context,
                    Expressions.tab_emoji_imgs);
        } else {
            expressionTabAdapter = new ExpressionTabAdapter(context,
                    Expressions.tab_emoji_imgs_night);
        }
        tab.setUpWithAdapterAndViewPager(expressionTabAdapter, viewPager);
        tab.setAutoSelectionMode(false);
        // Opens on the first fixed set (index 1) when there is no history, so the user does not
        // land on an empty page; otherwise it opens on history.
        if (historyExps == null ||historyExps.size() == 0) {
            tab.setCurrentItem(1, false);
        } else {
            tab.setCurrentItem(0, false);
        }

    }

    /**
     * Replaces the history page's content. Null or empty input is ignored, so this method cannot
     * clear the history page.
     */
    public void initHistoryExp(String[] emojis) {
        if (emojis == null || emojis.length == 0)
            return;
        historyExpsArray = emojis;
        emoji_hitory.initHistoryEmoji(emojis);
    }

    public List<View> getViews() {
        return views;
    }

    private void clickListener() {
        // All nine pages share the one emojiItemClickListener field. It is already set at this
        // point because instance field initializers run right after super() returns, before init
        // is called.
        emoji_hitory.setEmojiItemClickListener(emojiItemClickListener);
        emoji_1.setEmojiItemClickListener(emojiItemClickListener);
        emoji_2.setEmojiItemClickListener(emojiItemClickListener);
        emoji_3.setEmojiItemClickListener(emojiItemClickListener);
        emoji_4.setEmojiItemClickListener(emojiItemClickListener);
        emoji_5.setEmojiItemClickListener(emojiItemClickListener);
        emoji_6.setEmojiItemClickListener(emojiItemClickListener);
        emoji_7.setEmojiItemClickListener(emojiItemClickListener);
        emoji_8.setEmojiItemClickListener(emojiItemClickListener);
        expressionTabAdapter
                .setOnItemClickListener(new ExpressionTabAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        viewPager.setCurrentItem(position);
                    }
                });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the outer back listener without a null check, so setOnBackClickListener
                // must be called before the button can be tapped.
                onBackClickListener.backClick();
            }
        });
    }

    /**
     * Passes the orientation to each of the nine pages in turn.
     */
    public void onConfigurationChangedView(boolean isLandscape){
        emoji_hitory.onConfigurationChangedView(isLandscape);
        emoji_1.onConfigurationChangedView(isLandscape);
        emoji_2.onConfigurationChangedView(isLandscape);
        emoji_3.onConfigurationChangedView(isLandscape);
        emoji_4.onConfigurationChangedView(isLandscape);
        emoji_5.onConfigurationChangedView(isLandscape);
        emoji_6.onConfigurationChangedView(isLandscape);
        emoji_7.onConfigurationChangedView(isLandscape);
        emoji_8.onConfigurationChangedView(isLandscape);
    }

    /**
     * Forwards every tap first, including "delete", and then updates the history only for other
     * values.
     */
    Emoji_ExpView.EmojiItemClickListener emojiItemClickListener = new Emoji_ExpView.EmojiItemClickListener() {
        @Override
        public void emojiItemClick(String exp) {
            emojiExpressionItemClickListener
                    .emojiExpressionItemClick(exp);
            if(!exp.equals("delete")) {
                // Deleting any existing row before inserting a fresh one with the current time
                // moves a reused emoji to the top of the history instead of keeping two rows.
                if (ExpressionOperDb.getInstance().isExist(exp)) {
                    ExpressionOperDb.getInstance().delete(exp);
                }
                ExpressionBean bean = new ExpressionBean();
                bean.setEncoding(exp);
                bean.setTime(System.currentTimeMillis());
                ExpressionOperDb.getInstance().insert(bean);

                // Re-reads the whole history after the insert so the trim below sees the new
                // entry. The list is sorted newest first with the same comparator as in initView.
                List<ExpressionBean> beans = ExpressionOperDb.getInstance().getHistoryExp();
                Collections.sort(beans, new Comparator<ExpressionBean>() {
                    @Override
                    public int compare(ExpressionBean arg0, ExpressionBean arg1) {
                        return arg0.getTime() < arg1.getTime() ? 1 : (arg0.getTime() == arg1.getTime() ? 0 : -1);
                    }
                });
                // keep only the 46 most recent emojis in the history
                for (int i = 0; i < beans.size(); i++) {
                    // With 50 entries, indexes 0 to 45 are skipped, and the four oldest at 46 to
                    // 49 are deleted by encoding.
                    if (i < 46){
                        continue;
                    }
                    ExpressionOperDb.getInstance().delete(beans.get(i).getEncoding());
                }

                // Sent through the application context so receivers registered anywhere in the app
                // can reload recent emojis. This view does not refresh emoji_hitory itself here.
                Intent intent = new Intent("com.action.recent_emoji_change");
                SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        }
    };

    /**
     * Notified when the back image is clicked; ChatExpressionView uses it to hide this view.
     */
    private OnBackClickListener onBackClickListener;

    public void setOnBackClickListener(
            OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        public void backClick();
    }

    /**
     * Receives every tapped emoji string, including "delete". It must be set before the first tap,
     * since it is called without a check.
     */
    private EmojiExpressionItemClickListener emojiExpressionItemClickListener;

    public void setEmojiExpressionItemClickListener(
            EmojiExpressionItemClickListener emojiExpressionItemClickListener) {
        this.emojiExpressionItemClickListener = emojiExpressionItemClickListener;
    }

    public interface EmojiExpressionItemClickListener {
        public void emojiExpressionItemClick(String name);
    }
}
