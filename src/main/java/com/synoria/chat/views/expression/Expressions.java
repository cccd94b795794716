package com.synoria.chat.views.expression;

import com.synoria.trip.R;

/**
 * The chat's expressions: the picture expressions of the normal panel (a text code each, which a
 * message carries and ExpressionUtil turns back into the picture), the eight emoji sets of the
 * emoji panel and the tab icons of both panels.
 */
public class Expressions {
	/** Codes of the picture expressions, index-aligned with Imgs. */
	public static final String[] ImgNames = {"[smile]", "[grin]", "[wink]", "[love]", "[tongue]", "[surprise]", "[neutral]", "[sad]"};
	public static final Integer[] Imgs = {R.drawable.chat_exp_smile, R.drawable.chat_exp_grin, R.drawable.chat_exp_wink, R.drawable.chat_exp_love, R.drawable.chat_exp_tongue, R.drawable.chat_exp_surprise, R.drawable.chat_exp_neutral, R.drawable.chat_exp_sad};
	public static final int[] tab_imgs = {R.drawable.chat_exp_smile};
	public static final int[] tab_imgs_night = tab_imgs;
	/** History first, then one icon per emoji set. */
	public static final int[] tab_emoji_imgs = {R.drawable.chat_exp_recent, R.drawable.chat_exp_smile, R.drawable.chat_exp_grin, R.drawable.chat_exp_wink, R.drawable.chat_exp_love, R.drawable.chat_exp_tongue, R.drawable.chat_exp_surprise, R.drawable.chat_exp_neutral, R.drawable.chat_exp_sad};
	public static final int[] tab_emoji_imgs_night = tab_emoji_imgs;
	public static final String[] full_emoji_1 = {"😀", "😃", "😄", "😁", "😆", "😅", "😂", "🙂", "🙃", "😉", "😊", "😇", "😍", "😘", "😗", "😚", "😋", "😛", "😜", "😝", "🤑", "🤗", "🤔", "😐"};
	public static final String[] full_emoji_2 = {"😑", "😶", "😏", "😒", "🙄", "😬", "😌", "😔", "😪", "😴", "😷", "🤒", "🤕", "😵", "😎", "🤓", "😕", "😟", "🙁", "😮", "😯", "😲", "😳", "😦"};
	public static final String[] full_emoji_3 = {"😧", "😨", "😰", "😥", "😢", "😭", "😱", "😖", "😣", "😞", "😓", "😩", "😫", "😤", "😡", "😠", "😈", "👿", "💀", "💩", "👹", "👺", "👻", "👽"};
	public static final String[] full_emoji_4 = {"👍", "👎", "👌", "✌", "👏", "🙏", "💪", "👋", "👊", "✊", "🤘", "👈", "👉", "👆", "👇", "✋", "🖐", "👐", "🙌", "💅", "👀", "👂", "👃", "👄"};
	public static final String[] full_emoji_5 = {"❤", "💔", "💕", "💖", "💗", "💘", "💙", "💚", "💛", "💜", "💝", "💞", "💟", "💯", "💢", "💥", "💦", "💨", "💫", "💬", "💤", "🔥", "⭐", "🌟"};
	public static final String[] full_emoji_6 = {"🐶", "🐱", "🐭", "🐹", "🐰", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵", "🐔", "🐧", "🐦", "🐤", "🐺", "🐴", "🦄", "🐝", "🐛", "🐢"};
	public static final String[] full_emoji_7 = {"🍎", "🍐", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🍑", "🍍", "🍅", "🍆", "🌽", "🍞", "🧀", "🍔", "🍟", "🍕", "🌭", "🍣", "🍦", "🍰", "🍺"};
	public static final String[] full_emoji_8 = {"⚽", "🏀", "🏈", "⚾", "🎾", "🏐", "🎱", "🎯", "🎮", "🎲", "🎸", "🎹", "🎤", "🎧", "🎬", "🎨", "🚗", "🚕", "🚌", "🚲", "✈", "🚀", "⛵", "🏠"};
}
