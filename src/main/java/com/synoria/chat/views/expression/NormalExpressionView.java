/*
 * Hosts the chat expression panel: it inflates a layout holding a tab strip, a pager and an emoji
 * button, places one Normal_ExpView page in the pager and links the tab strip to it. Taps are
 * routed in clickListener: page taps and emoji taps go out through listeners set from outside,
 * while tab taps only move the pager. init must run inflate, then initView, then clickListener,
 * because each step uses the views or adapters that the step before it creates.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.chat.adapters.ExpressionTabAdapter;
import com.synoria.chat.adapters.ExpressionViewPagerAdapter;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.views.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.List;

public class NormalExpressionView extends RelativeLayout {
    private ExpItemClickListener expItemClickListener;
    private GifItemClickListener gifItemClickListener;
    private Context context;
    private RecyclerTabLayout tab;
    private ViewPager viewPager;
    private ExpressionTabAdapter expressionTabAdapter;
    private List<View> views;
    private Normal_ExpView normal;
    private EmojiClickListener emojiClickListener;
    private ImageView emoji;
    /**
     * All three constructors call init, so the panel is built the same way whether it is created
     * from code or from XML.
     */
    @SuppressLint("NewApi")
    public NormalExpressionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NormalExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NormalExpressionView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout and returns this,
        // which is why later lookups can use either view or this.
        View view = inflater.inflate(R.layout.normal_expression_view, this);
        initView(view);
        clickListener();
    }
    private void initView(View view) {
        viewPager=(ViewPager)view.findViewById(R.id.viewpager);
        tab=(RecyclerTabLayout)findViewById(R.id.tab);
        emoji=(ImageView)findViewById(R.id.emoji);
        // The outer pager gets a single page, the Normal_ExpView, wrapped in the views list that
        // is handed to ExpressionViewPagerAdapter.
        normal=new Normal_ExpView(context);
        views =new ArrayList<>();
        views.add(normal);
        ExpressionViewPagerAdapter expressionViewPagerAdapter=
                new ExpressionViewPagerAdapter(views);
        viewPager.setAdapter(expressionViewPagerAdapter);
        // Tab icons come from Expressions.tab_imgs when DateUtils.isDayNight() returns true, and
        // from Expressions.tab_imgs_night otherwise.
        if (DateUtils.isDayNight())
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs);
        else
            expressionTabAdapter = new ExpressionTabAdapter(context, Expressions.tab_imgs_night);
        tab.setUpWithAdapterAndViewPager(expressionTabAdapter,viewPager);
        tab.setAutoSelectionMode(false);
        tab.setCurrentItem(0,false);
    }
    Gif_ExpView.GifExpressionListener gifExpressionListener=new Gif_ExpView.GifExpressionListener() {
        @Override
        public void clickGif(String body) {
            gifItemClickListener.gifItemClick(body);
        }
    };
    private void clickListener() {
        // Passes a tapped expression's image id and text on to the outer listener. That field is
        // used without a check, so setExpItemClickListener has to be called before the first tap.
        normal.setExpItemClickListener(new Normal_ExpView.ExpItemClickListener() {
            @Override
            public void expItemClick(int id,String body) {
                expItemClickListener.expItemClick(id,body);
            }
        });
        expressionTabAdapter.setOnItemClickListener(
                new ExpressionTabAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A tab tap only switches the outer pager and calls no outside listener.
                        viewPager.setCurrentItem(position);
                    }
                }
        );
        emoji.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule holds here: setEmojiClickListener must have run before the button
                // is tapped.
                emojiClickListener.emojiItemClick();
            }
        });
    }

    public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
        this.expItemClickListener = expItemClickListener;
    }

    public void setGifItemClickListener(GifItemClickListener gifItemClickListener) {
        this.gifItemClickListener = gifItemClickListener;
    }

    public void setEmojiClickListener(EmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }
    /**
     * Passes orientation changes down to the page, which resizes its pager and its grid columns.
     */
    public void onConfigurationChangedView(boolean isLandscape){
        normal.onConfigurationChangedView(isLandscape);
    }

    public interface ExpItemClickListener{
        void expItemClick(int imgResId,String body);
         }
    public interface GifItemClickListener{
        void gifItemClick(String gifPath);
         }
    public interface EmojiClickListener{
        void emojiItemClick();
    }
}
