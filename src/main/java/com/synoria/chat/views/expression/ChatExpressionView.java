/*
 * Combines a NormalExpressionView and an EmojiExpressionView, inflated from one layout into this
 * LinearLayout, and relays their item clicks to three outer listeners set through the setters.
 * Choosing the emoji entry in the normal panel shows the emoji panel, and the emoji panel's back
 * button hides it again, so the two panels switch inside this one container. Orientation changes
 * are pushed down to both panels.
 */
package com.synoria.chat.views.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.trip.R;

public class ChatExpressionView extends LinearLayout{
	
	private NormalExpressionView normal_exp;
	public EmojiExpressionView emoji_exp;
	@SuppressLint("NewApi")
	public ChatExpressionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ChatExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatExpressionView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each constructor runs this right after super, so the child views exist before any listener
	 * is wired. Inflating with this as root attaches the layout's views directly to this
	 * container.
	 */
	private void init(Context context){
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.chat_expression_view, this);
		initView(view);
		clickListener();
	}
	
	public void onConfigurationChangedView(boolean isLandscape){
		normal_exp.onConfigurationChangedView(isLandscape);
		emoji_exp.onConfigurationChangedView(isLandscape);
	}
	
	
	private void initView(View view){
		normal_exp = (NormalExpressionView)view.findViewById(R.id.normal_exp);
		emoji_exp = (EmojiExpressionView)view.findViewById(R.id.emoji_exp);
	}
	
	private void clickListener(){
		// Each forwarding callback calls its outer listener with no null check, so the matching
		// setter must be called before the user can tap an item.
		normal_exp.setExpItemClickListener(new NormalExpressionView.ExpItemClickListener() {
			@Override
			public void expItemClick(int imgResId,String name) {
				expItemClickListener.expItemClick(imgResId, name);
			}
		});
		normal_exp.setGifItemClickListener(new NormalExpressionView.GifItemClickListener() {
			@Override
			public void gifItemClick(String name) {
				gifItemClickListener.gifItemClick(name);
			}
		});
		emoji_exp.setEmojiExpressionItemClickListener(new EmojiExpressionView.EmojiExpressionItemClickListener() {
			@Override
			public void emojiExpressionItemClick(String exp) {
				emojiItemClickListener.emojiItemClick(exp);
			}
		});
		normal_exp.setEmojiClickListener(new NormalExpressionView.EmojiClickListener() {
			@Override
			public void emojiItemClick() {
				// Only emoji_exp's visibility is toggled here; normal_exp is never hidden by this
				// class.
				emoji_exp.setVisibility(View.VISIBLE);
			}
		});
		emoji_exp.setOnBackClickListener(new EmojiExpressionView.OnBackClickListener() {
			@Override
			public void backClick() {
				emoji_exp.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Receives the image resource id and name forwarded from normal_exp. It stays null until
	 * setExpItemClickListener is called.
	 */
	private ExpItemClickListener expItemClickListener;
	
	public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
		this.expItemClickListener = expItemClickListener;
	}
	
	public interface ExpItemClickListener{
		public void expItemClick(int imgResId,String name);
	}

	private GifItemClickListener gifItemClickListener;
	
	public void setGifItemClickListener(GifItemClickListener gifItemClickListener) {
		this.gifItemClickListener = gifItemClickListener;
	}

	public interface GifItemClickListener{
		public void gifItemClick(String name);
	}
	
	private EmojiItemClickListener emojiItemClickListener;

	public void setEmojiItemClickListener(EmojiItemClickListener emojiItemClickListener) {
		this.emojiItemClickListener = emojiItemClickListener;
	}

	public interface EmojiItemClickListener{
		public void emojiItemClick(String name);
	}
}
