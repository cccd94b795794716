/*
 * Shows one attraction booking from the MyOrderBean passed in the intent: onCreate reads the bean,
 * binds the views, fills the title, status and gift row, then loads the full order detail.
 * getOrderDetail first shows a copy cached in OrderOperDb, or a loading dialog if there is none,
 * then always asks the server and replaces the text with the fresh detail. The voucher, amendment
 * and cancellation rows act only once that fresh detail is stored in viatorOrderDetailBean. A
 * draggable partner button opens the agreement screen on a tap, and its position is kept inside
 * the container size reported by the size listener.
 */
package com.synoria.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.com.google.gson.Gson;
import com.synoria.bean.viator.OrderItemSummary;
import com.synoria.bean.viator.ViatorOrderDetailBean;
import com.synoria.db.OrderOperDb;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.UserAgreementActivity;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

public class AttractionOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	private TextView nameTv, contentTv, payStatusTv, giftTv;
	private ImageView mImageView;
	private ViatorOrderDetailBean viatorOrderDetailBean;
	private MyOrderBean bean;
	private RelativeLayout.LayoutParams alertImgBtnParams;
	private View giftLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attraction_detail);
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		bean = (MyOrderBean) getIntent().getSerializableExtra("MyOrderBean");
	}

	public ImageButton alertWinImg;


	/**
	 * Raw screen coordinates of the pointer at the previous ACTION_DOWN or ACTION_MOVE, so each
	 * move shifts the button by the change since the last event rather than since the press.
	 */
	private int lastX, lastY;
	/**
	 * Container size, set by the size listener in initView; the drag clamping keeps the button
	 * inside it.
	 */
	private int screenWidth, screenHeight;
	/**
	 * Largest margins that keep the 60dp button inside the container, used when the configuration
	 * changes.
	 */
	private int maxLeftMargin, maxTopMargin;
	/**
	 * True when the last gesture ended within 5px of where it started; the click listener opens
	 * the agreement screen only then.
	 */
	private boolean clickormove;
	/**
	 * Raw coordinates at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private int downX, downY;
	/**
	 * Shows the partner button with the Expedia or Viator image and makes it draggable; bExpedia
	 * also picks the agreement type, 5 or 6, sent on a tap.
	 */
	public void showFloatButton(final boolean bExpedia) {
		alertWinImg = (ImageButton) this.findViewById(R.id.alert_window_imagebtn);
		alertWinImg.setVisibility(View.VISIBLE);
		alertWinImg.setBackgroundResource(bExpedia ? R.drawable.partner_expedia : R.drawable.partner_viator);

		alertWinImg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:{
						lastX = (int)event.getRawX();
						lastY = (int)event.getRawY();
						downX = lastX;
						downY = lastY;
					}
					break;
					case MotionEvent.ACTION_MOVE:{
						int dx = (int)event.getRawX() - lastX;
						int dy = (int)event.getRawY() - lastY;

						// All four edges shift by the change, then each axis is clamped; when an
						// edge crosses the container, the opposite edge is recomputed from the
						// view size. For example, left 10 with dx -30 gives left -20, so left
						// becomes 0 and right becomes the width, such as 120.
						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;

						if(left < 0){
							left = 0;
							right = left + v.getWidth();
						}
						if(right > screenWidth){
							right = screenWidth;
							left = right - v.getWidth();
						}
						if(top < 0){
							top = 0;
							bottom = top + v.getHeight();
						}
						if(bottom > screenHeight){
							bottom = screenHeight;
							top = bottom - v.getHeight();
						}
						v.layout(left, top, right, bottom);
						// The reference point is updated only after the move, so the next event's
						// change counts from this one.
						lastX = (int)event.getRawX();
						lastY = (int)event.getRawY();
					}
					break;
					case MotionEvent.ACTION_UP:{
						// a move of at most 5px counts as a click
						if(Math.abs((int)(event.getRawX() - downX)) > 5 || Math.abs((int)(event.getRawY() - downY)) > 5){
							clickormove = false;
						}else{
							clickormove = true;
						}
						// layout() lasts only until the next layout pass, so the final position is
						// stored as margins in new 60dp params; onConfigurationChanged later
						// clamps these same params.
						alertImgBtnParams = new RelativeLayout.LayoutParams(Tools.dip2px(AttractionOrderDetailActivity.this, 60), Tools.dip2px(AttractionOrderDetailActivity.this, 60));
						alertImgBtnParams.leftMargin = v.getLeft();
						alertImgBtnParams.topMargin = v.getTop();
						Debuglog.i("buttonmargin", "onTounch leftMargin="+v.getLeft()+",topMargin="+v.getTop());
						alertImgBtnParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
						v.setLayoutParams(alertImgBtnParams);
					}
					break;
				}
				// Returning false lets the view's own touch handling run, so the click listener
				// still fires on release and reads the clickormove value set just above.
				return false;
			}
		});

		alertWinImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (clickormove){
					Intent intent = new Intent(AttractionOrderDetailActivity.this, UserAgreementActivity.class);
					intent.putExtra("type", bExpedia ? 5 : 6);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * After 100ms, pulls the button back inside the container if its saved margins are now too
	 * large. For example, with maxLeftMargin 900, a leftMargin of 950 becomes 900 and a leftMargin
	 * of 400 is kept. Nothing happens until the button has been released once, because the params
	 * are created at ACTION_UP.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (alertImgBtnParams != null) {
					int leftMargin = alertImgBtnParams.leftMargin;
					int topMargin = alertImgBtnParams.topMargin;
					Debuglog.i("buttonmargin", "leftMargin=" + leftMargin + ",topMargin=" + topMargin);
					if (maxTopMargin <= topMargin) {
						alertImgBtnParams.topMargin = maxTopMargin;
					} else {
						alertImgBtnParams.topMargin = topMargin;
					}

					if (maxLeftMargin <= leftMargin) {
						alertImgBtnParams.leftMargin = maxLeftMargin;
					}else {
						alertImgBtnParams.leftMargin = leftMargin;
					}
					Debuglog.i("buttonmargin", "maxLeft=" + maxLeftMargin + ",maxTop=" + maxTopMargin + ",leftMargin=" + alertImgBtnParams.leftMargin + ",topMargin=" + alertImgBtnParams.topMargin);
					alertImgBtnParams.setMargins(alertImgBtnParams.leftMargin, alertImgBtnParams.topMargin, 0, 0);
					alertWinImg.setLayoutParams(alertImgBtnParams);
				}
			}
		}, 100);
	}


	private void initView() {
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sBooking);
		nameTv = (TextView) findViewById(R.id.textview_title);
		mImageView = (ImageView) findViewById(R.id.imageview);
		contentTv = (TextView) findViewById(R.id.textview_content);
		payStatusTv = (TextView) findViewById(R.id.textview_stutas);
		findViewById(R.id.layout_voucher).setOnClickListener(this);
		findViewById(R.id.layout_amendment).setOnClickListener(this);
		findViewById(R.id.layout_cancellation).setOnClickListener(this);
		findViewById(R.id.layout_issues).setOnClickListener(this);

		giftTv = (TextView) findViewById(R.id.textview_boobuz_gift);
		giftLayout = findViewById(R.id.layout_boobuz_gift);
		giftLayout.setOnClickListener(this);

		// The container's size changes feed the drag bounds and the maximum margins; the 60dp
		// matches the button params set at ACTION_UP.
		CustomRelativeLayout customRelativeLayout = (CustomRelativeLayout) findViewById(com.common.utils.R.id.fragment_layout);
		customRelativeLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				screenWidth = w;
				screenHeight = h;
				maxLeftMargin = w - Tools.dip2px(AttractionOrderDetailActivity.this, 60);
				maxTopMargin = h - Tools.dip2px(AttractionOrderDetailActivity.this, 60);
			}
		});

		// This screen always uses Viator's image and agreement type 6.
		showFloatButton(false);
	}

	/**
	 * The title and status come from the first item summary of the order's viator data.
	 */
	private void initData() {
		nameTv.setText(bean.getViator().getItemSummaries().get(0).getProductTitle());
		// Removing "amp;" turns "&amp;" into "&". For example, "A &amp; B" becomes "A & B".
		payStatusTv.setText(bean.getViator().getItemSummaries().get(0).getBookingStatus().getText().replace("amp;", ""));
		float price = bean.getViator().getTotalPrice();
		// A zero total hides the gift row. Otherwise Tools.operFloat builds the gift amount from
		// the total, a fixed factor and 3, and it is shown in the order's own currency.
		if (price != 0){
			String result = UnitConvert.getShowPriceWithUnit(Tools.operFloat(price, 0.100000024f, 3), UnitConvert.getCurrencyByStr(bean.getViator().getCurrencyCode()), true, true);
			giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), result));
			giftTv.setVisibility(View.VISIBLE);
			giftLayout.setVisibility(View.VISIBLE);
		}else {
			giftTv.setVisibility(View.GONE);
			giftLayout.setVisibility(View.GONE);
		}

		getOrderDetail();
	}

	/**
	 * Voucher, amendment and cancellation do nothing while the fetched detail is null; the voucher
	 * also needs a non-empty URL, which opens in BrowserActivity. The issues row passes only the
	 * list bean.
	 */
	public void onClick(View v) {
		Intent  intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_voucher:
			if (viatorOrderDetailBean == null)
				return;
			intent.setClass(this, BrowserActivity.class);
			String url = viatorOrderDetailBean.getItemSummaries().get(0).getVoucherURL();
			if (TextUtils.isEmpty(url))
				return;
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.layout_amendment:
			if (viatorOrderDetailBean == null)
				return;
			// Amendment and cancellation open the same screen. Only the cancellation adds the
			// "isCancel" extra.
			intent.setClass(this, AttractionCancellationActivity.class);
			intent.putExtra("MyOrderBean", bean);
			intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
			startActivity(intent);
			break;
		case R.id.layout_cancellation:
			if (viatorOrderDetailBean == null)
				return;
			intent.setClass(this, AttractionCancellationActivity.class);
			intent.putExtra("MyOrderBean", bean);
			intent.putExtra("ViatorOrderDetailBean", viatorOrderDetailBean);
			intent.putExtra("isCancel", true);
			startActivity(intent);
			break;
		case R.id.layout_issues:
			intent.setClass(this, AttractionOtherIssueActivity.class);
			intent.putExtra("AttractionOrderBean", bean);
			startActivity(intent);
			break;
			case R.id.layout_boobuz_gift:
				Tools.jump2BoobuzGiftInstruction(this, false);
				break;
		default:
			break;
		}

	}

	/**
	 * When a cached detail exists for the voucher key it is shown at once; otherwise a loading
	 * dialog appears. The server request follows in both cases, so a cached copy gets refreshed.
	 */
	private void getOrderDetail() {
		final ViatorOrderDetailBean localItineraryBean = OrderOperDb.getInstance().getViatorDetail(bean.getViator().getVoucherKey());
		if (localItineraryBean == null) {
			DialogShowLogic.showDialog(this, getString(com.common.utils.R.string.sLoading), false);
			DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// With no cached detail there is nothing to show, so Back closes both the
					// dialog and the screen.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						finish();
					}
					return false;
				}
			});
		}else {
			if (contentTv != null)
				contentTv.setText(localItineraryBean.getOrderInfo(this));
		}
		HttpServicesImp.getInstance().bookPast(bean.getViator().getVoucherKey(), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				Debuglog.i("viator", result);
				try {
					DialogShowLogic.dimissDialog();
					JSONObject jsonObject = new JSONObject(result);
					// Only code "200" with a data object counts: the response field is parsed
					// again as JSON from its string form, the data is mapped with Gson, saved
					// under its voucher key and shown, and the method returns.
					if (TextUtils.equals(jsonObject.optString("code"), "200")) {
						JSONObject json = new JSONObject(jsonObject.optString("response"));
						JSONObject dataJson = json.optJSONObject("data");
						if (dataJson != null) {
							Gson gson = new Gson();
							viatorOrderDetailBean = gson.fromJson(dataJson.toString(), ViatorOrderDetailBean.class);
							OrderOperDb.getInstance().saveOrUpdateViatorDetail(viatorOrderDetailBean.getVoucherKey(), viatorOrderDetailBean);
							if (contentTv != null)
								contentTv.setText(viatorOrderDetailBean.getOrderInfo(AttractionOrderDetailActivity.this));
							return;
						}
					}

				}catch (Exception e) {
					e.printStackTrace();
				}

				// A non-200 code, missing data or a parse error reaches here; the screen closes
				// only when no cached copy is shown, so otherwise the cached text stays.
				if (localItineraryBean == null) {
					DialogShowLogic.dimissDialog();
					finish();
				}
			}

			@Override
			public void onFailure(HttpException exception, String result) {
				// Same rule as after a failed parse: the cached view stays if there is one,
				// otherwise the screen closes.
				if (localItineraryBean == null) {
					DialogShowLogic.dimissDialog();
					finish();
				}
				Debuglog.i("viator", result);
			}
		});

	}

}
