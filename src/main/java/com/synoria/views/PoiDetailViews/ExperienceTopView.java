/*
 * Builds the header view for one moment: author avatar and name, text content, like, view and
 * comment counts, a resolved address, and share and navigation buttons. The three-argument
 * constructor inflates the layout and fills it at once when a MomentBean is given; otherwise
 * getExpSuccess supplies the bean later and fills it then. Like and unlike requests run on a new
 * thread, and address lookups are posted to SynoriaApplication.zorroHandler. Every result comes
 * back through mHandler, which runs on the thread that created the view, so widgets are only
 * changed there. fillActionBar must run before the like, unlike and count-update methods, because
 * it looks up the widgets they change.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.chat.activitys.ShowChatTextActivity;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.views.expression.ExpressionUtil;
import com.synoria.db.LikeOperDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.logics.MomentUtils;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceTopView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private CircleImageView userAvatarImg;
	private CustomUrlTextView content;
	private TextView timeText;
	private TextView userNameTv;
	private TextView readText;
	private InfoBarItem mInfoItem;
	private View photoView;
	private MomentBean momentBean;
	private TextView addressTextView;
	/**
	 * Message codes that tell mHandler what a Message carries: a response string for CLICK_LIKE
	 * and DISLIKE_EXPERIENCE, an address string for ADDR_CODE, and an InfoBarItem for GET_ADDRESS.
	 */
	private final int ADDR_CODE = 5;
	private final int CLICK_LIKE = 4;
	private final int DISLIKE_EXPERIENCE = 10;
	private final int GET_ADDRESS = 6;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLICK_LIKE:
				clickLikeBack((String) msg.obj);
				break;
			case DISLIKE_EXPERIENCE:
				dislikeExperience((String) msg.obj);
				break;
			case ADDR_CODE:
				// A null address from the lookup leaves the address text unchanged.
				if(msg.obj!=null){
				    addressTextView.setText(msg.obj.toString());
				}
				break;
			case GET_ADDRESS:
				// By this point the item's poiAddress already holds the resolved address, so
				// sharing can start right away.
				InfoBarItem infoBarItem = (InfoBarItem) msg.obj;
				Tools.sharePoi(mContext, infoBarItem);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Stays null until setDetailCallBack is called; until then, navigation clicks do nothing.
	 */
	private DetailViewCallBack detailCallBack;
	private View navView;
	private TextView viewNumberText;
	/**
	 * True when a local like record exists for this user and moment, or after a like succeeds. It
	 * decides whether a like-button click sends a like or an unlike.
	 */
	boolean isClickLike = false;
	private ImageView likeImg;
	private LikeRecordBean likeRecordBean;
	
	private TextView showLikeText;
	private View loadingProgress;
	/**
	 * While either flag is set, further like-button clicks are ignored, so only one request is in
	 * flight at a time.
	 */
	private boolean isLikeProcessing = false;
	private boolean isDisLikeProcessing = false;
	/**
	 * Only the three-argument constructor sets mContext and builds the layout; these two leave
	 * every child view unset.
	 */
	public ExperienceTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExperienceTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * With a null momentBean, only the layout is built; getExpSuccess fills it later.
	 */
	public ExperienceTopView(Context context, InfoBarItem infoBarItem, MomentBean momentBean) {
		super(context);
		this.mContext = context;
		this.mInfoItem = infoBarItem;
		this.momentBean = momentBean;
		initView();
		if(momentBean!=null){
			fillView();
		}
	}

	public void initView() {
		mInflater = LayoutInflater.from(mContext);
		// Inflated with no parent and added below, so the layout's root params come from this
		// LinearLayout. The description and read-count rows are hidden, though readText is still
		// kept for the comment count.
		photoView = mInflater.inflate(R.layout.poi_photo_model, null);
		 userAvatarImg = (CircleImageView) photoView.findViewById(R.id.user_img);
		 userNameTv = (TextView) photoView.findViewById(R.id.user_name_tv);
		 content = (CustomUrlTextView) photoView.findViewById(R.id.experience_content);
		photoView.findViewById(R.id.user_desc).setVisibility(View.GONE);
		photoView.findViewById(R.id.show_read_layout).setVisibility(View.GONE);
		 readText = (TextView) photoView.findViewById(R.id.read_value);
		this.addView(photoView);
	}
	
	
	/**
	 * Changes momentBean: if its like count is above its view count, the view count is raised to
	 * match. Online, the shown view count also counts this view, e.g. likeNum 7 and viewNum 5 make
	 * viewNum 7 and show 8, or 7 offline. A like count of 0 leaves the counter's layout text as it
	 * is.
	 */
	public void fillActionBar() {

		View actionBar = photoView.findViewById(R.id.actionbarLayout);
		View likeView = actionBar.findViewById(com.common.utils.R.id.layout_like);
		likeView.setOnClickListener(this);

		likeView.setVisibility(View.VISIBLE);

		photoView.findViewById(R.id.view_number_layout).setVisibility(View.VISIBLE);
		viewNumberText = (TextView) photoView.findViewById(R.id.view_number_text);
		View shareView = photoView.findViewById(R.id.layoutShare);
		  likeImg = (ImageView) actionBar.findViewById(R.id.ivLike);
		loadingProgress = actionBar.findViewById(R.id.loading_progress);
		showLikeText = (TextView) actionBar.findViewById(R.id.tvLike);
		if(momentBean.getLikeNum()!=0){
			showLikeText.setText(""+momentBean.getLikeNum());
		}
		
		if(momentBean.getLikeNum() > momentBean.getViewNum()){
			momentBean.setViewNum(momentBean.getLikeNum());
		}
		
		if (Utils.isNetworkConnected()) {
			viewNumberText.setText(momentBean.getViewNum() + 1 + "");
		} else {
			viewNumberText.setText(momentBean.getViewNum() + "");
		}
		
		navView = photoView.findViewById(R.id.layout_navigation);

		// Sharing is offered only for moment type 2; for other types the share button keeps its
		// layout visibility.
		if(momentBean.getMomentType() == 2){
			shareView.setVisibility(View.VISIBLE);
			
			shareView.setOnClickListener(this);
		}
		
		  // A like record is keyed by moment id, current user id and resource type 8. The same
		  // bean is later added to or deleted from LikeOperDb when a like or unlike succeeds.
		  likeRecordBean = new LikeRecordBean();
		likeRecordBean.setPoiId(momentBean.getMomentId());
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiResourceType(8);
		boolean hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean );
		if(hasLikeRecord){
			likeImg.setSelected(true);
			isClickLike = true;
		}
		
		likeView.setOnClickListener(this);
	}

	/**
	 * Shows the given bean's like count, or the sLike label when it is 0 or less. It also replaces
	 * likeRecordBean. A missing record does not clear a selection that is already shown.
	 */
	public void updateLikeAndReadNum(MomentBean bean) {
		if(bean !=null){
			if (bean.getLikeNum() > 0){
				showLikeText.setText("" + bean.getLikeNum());
			} else {
				showLikeText.setText(mContext.getString(com.common.utils.R.string.sLike));
			}
			
			 likeRecordBean = new LikeRecordBean();
			 likeRecordBean.setPoiId(bean.getMomentId());
			 likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
			 likeRecordBean.setPoiResourceType(8);
			boolean hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean );
			if(hasLikeRecord){
				likeImg.setSelected(true);
				isClickLike = true;
			}
		}
	}

	/**
	 * Needs mInfoItem to be non-null, since the author's user id is read from it both here and
	 * when the avatar is clicked.
	 */
	public void fillView() {
		Tools.fillUserInfo(mContext, mInfoItem.m_lBoobuzUserId, userNameTv, userAvatarImg, null);
		userAvatarImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().jump2contactInfoPage(mContext, mInfoItem.m_lBoobuzUserId, null, null,0);
				
			}
		});
		if(momentBean!=null){
		fillExperienceContent();
		}
	}

	public void fillExperienceContent() {
		// fillActionBar must come before fillAddress, because it sets navView; with navView still
		// null, the navigation button would stay hidden.
		fillActionBar();

		fillAddress();
		readText.setText(momentBean.getCommentNum()+"");
		if(TextUtils.isEmpty(momentBean.getContent())){
			content.setVisibility(View.GONE);
		}else{
			// ExpressionUtil turns the raw content into a spannable with expressions. Long-press
			// gets its plain-text form, and a tap opens ShowChatTextActivity with the raw content.
			SpannableString spanString = ExpressionUtil.getText(mContext, momentBean.getContent());
			content.setText(spanString);
			content.setVisibility(View.VISIBLE);
			content.setTextLongClick(spanString.toString());
			content.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShowChatTextActivity.class);
					intent.putExtra("text", momentBean.getContent());
					mContext.startActivity(intent);
				}
			});
		
	}
	}
	
	/**
	 * Copies position, author id and address from the bean into mInfoItem, creating one if there
	 * is none. fillView runs even for a null bean, but then only the author info is filled.
	 */
	public void getExpSuccess(MomentBean momentBean){
		this.momentBean =  momentBean;
		if(mInfoItem == null){
			mInfoItem = new InfoBarItem();
		}
		if(momentBean!=null){
			mInfoItem.m_fy =  momentBean.getPosY();
			mInfoItem.m_fx  = momentBean.getPosX();
			mInfoItem.m_lBoobuzUserId = momentBean.getUserId();
			mInfoItem.address = momentBean.getAddress();
		}
		fillView();
		
	}

	public void fillAddress() {
		addressTextView = (TextView) photoView.findViewById(R.id.show_user_address);
		// An exact 0.0 on either coordinate counts as no location, so the whole address row is
		// hidden and navigation is not offered.
		if(mInfoItem.m_fx == 0.0 || mInfoItem.m_fy == 0.0){
			photoView.findViewById(R.id.user_address_view).setVisibility(View.GONE);
		}else{
			
			if(navView != null){
				navView.setVisibility(View.VISIBLE);
				navView.setOnClickListener(this);
			}
			// Resolve the address off the UI thread, then post it back to the handler
			SynoriaApplication.zorroHandler.post(new Runnable() {
				public void run() {
					// Looks up the address from the stored address string and the coordinates,
					// narrowed to float. The result goes to mHandler as ADDR_CODE.
					String address = CTopWnd.GetAddressFromDBstrWithPos(mInfoItem.address, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy);
					mHandler.sendMessage(mHandler.obtainMessage(ADDR_CODE, address));
				}
			});
			photoView.findViewById(R.id.user_address_view).setVisibility(View.VISIBLE);
		}
	}

	public void setDetailCallBack(DetailViewCallBack detailViewCallBack) {
		detailCallBack = detailViewCallBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.layout_like:{
		
			// The like button toggles: it sends a like when none is recorded, and an unlike
			// otherwise.
			if(!isClickLike){
				likeClick();
			}else{
				dislikeExperience();
			}
			
			break;
		}
		
		case R.id.layout_navigation:
			if(detailCallBack != null){
				detailCallBack.onClick(v.getId(), mInfoItem);
			}
			break;
		case R.id.layoutShare:{
			if(momentBean != null){
				
					// Builds a new share item from the moment instead of reusing mInfoItem. The
					// title falls back to the sMoments string when the content is empty, and the
					// picture is the first attachment's thumbnail. The city stays as poiAddress
					// only when there is no location; otherwise the resolved address replaces it
					// before sharing.
					final InfoBarItem infoItem = new InfoBarItem();
					infoItem.poiAddress = momentBean.getCity();
					infoItem.snapShotId = momentBean.getMomentId();
					infoItem.m_fy =  momentBean.getPosY();
					infoItem.m_fx  = momentBean.getPosX();
					if(TextUtils.isEmpty(momentBean.getContent())){
						infoItem.m_strSimpleName = mContext.getString(com.common.utils.R.string.sMoments);
					}else{
						infoItem.m_strSimpleName = momentBean.getContent();
					}
					infoItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
					infoItem.momentType = momentBean.getMomentType();
					if(momentBean.getAttachments()!=null&&momentBean.getAttachments().size()>0){
						infoItem.photoString = momentBean.getAttachments().get(0).getThumUrl();
					}
					// Without coordinates, the item is shared at once; otherwise sharing waits for
					// the background address lookup and then runs from the GET_ADDRESS handler
					// case.
					if(infoItem.m_fx == 0.0 || infoItem.m_fy == 0.0){
						Tools.sharePoi(mContext, infoItem);
					}else{
						SynoriaApplication.zorroHandler.post(new Runnable() {
							public void run() {
								String address = CTopWnd.GetAddressFromDBstrWithPos(momentBean.getAddress(), (float)infoItem.m_fx, (float)infoItem.m_fy);
								infoItem.poiAddress = address;
								Message msg = mHandler.obtainMessage();
								msg.what = GET_ADDRESS;
								msg.obj  =infoItem;
								mHandler.sendMessage(msg);
							}
						});
					}
				}
			}
			break;
		default:
			break;
		} 
	}
	
	/**
	 * Does nothing but show a toast when offline, and returns quietly while any like or unlike is
	 * pending. Otherwise it swaps the count for a progress spinner until dislikeExperience(String)
	 * runs.
	 */
	public void dislikeExperience() {
		if(!Utils.isNetworkConnected()){
			Tools.showToast(com.common.utils.R.string.sAlertNetError);
			return;
		}
		if(isLikeProcessing || isDisLikeProcessing){
			return;
		}
		
		loadingProgress.setVisibility(View.VISIBLE);
		showLikeText.setVisibility(View.GONE);
		isDisLikeProcessing = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpServicesImp.getInstance().dislikeMoment(momentBean.getMomentId(), momentBean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2(){

					@Override
					public void onSuccess(String result, boolean fromCache) {
						// Success and failure both send the response string, so
						// dislikeExperience(String) tells them apart only by its content.
						mHandler.sendMessage(mHandler.obtainMessage(
								DISLIKE_EXPERIENCE, result));
					}

					@Override
					public void onFailure(HttpException e, String result) {
						mHandler.sendMessage(mHandler.obtainMessage(
								DISLIKE_EXPERIENCE, result));
					}
					
				});
				
			}
		}).start();
	}
	/**
	 * Always restores the count, hides the spinner and clears the pending flag first. Only a JSON
	 * response with code 1 changes state; an empty result, bad JSON or any other code shows the
	 * sSendFail toast.
	 */
	public void dislikeExperience(String result) {

		if(loadingProgress != null){
			loadingProgress.setVisibility(View.GONE);
		}
		
		if(showLikeText != null){
			showLikeText.setVisibility(View.VISIBLE);
		}
		isDisLikeProcessing = false;
		if (!TextUtils.isEmpty(result)) {
			int code;
			try {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.getInt("code");
				if (code == 1) {
					SynoriaApplication.isExperienceChanged = true;
					
					isClickLike =false;
					if(likeImg != null){
						likeImg.setSelected(false);
					}
					
					if(showLikeText != null){
						// Lowers the shown count by one, e.g. "3" becomes "2" and "1" becomes the
						// sLike label. Text that is not a number, such as that label, is reset to
						// the label.
						String likeString = showLikeText.getText().toString();
						try
						{
							int i = Integer.parseInt(likeString);
							if(i > 0){
								i--;
								if(i > 0){
									showLikeText.setText(""+i);
								}else {
									showLikeText.setText(mContext.getString(com.common.utils.R.string.sLike));
								}
							}
						} catch (Exception e)
						{
							showLikeText.setText(mContext.getString(com.common.utils.R.string.sLike));
						}
						
					}
					// The bean's like count never goes below 0. The cache and database are
					// updated, and the local like record is removed, so the next click sends a
					// like again.
					if(momentBean!=null&&momentBean.getLikeNum()>0){
						momentBean.setLikeNum(momentBean.getLikeNum()-1);
					}
					MomentUtils.updateMomentCacheAndDb(momentBean);
					LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
						
				}else{

					
					Tools.showToast(com.common.utils.R.string.sSendFail);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				Tools.showToast(com.common.utils.R.string.sSendFail);
				
			}

		} else {
			Tools.showToast(com.common.utils.R.string.sSendFail);
		}
	}
	
	/**
	 * A null result stands for a request failure, since onFailure in likeClick sends null.
	 */
	private void clickLikeBack(String result) {
		isLikeProcessing = false;
		loadingProgress.setVisibility(View.GONE);
		showLikeText.setVisibility(View.VISIBLE);
		
		if (result == null) {
			Tools.showToast(com.common.utils.R.string.sSendFail);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 1) {
				likeImg.setSelected(true);
				isClickLike = true;
				String s = showLikeText.getText().toString();
				
				// The counter shows the sLike label when there are no likes, so a first like turns
				// it into "1"; a numeric count goes up by one, e.g. "4" becomes "5".
				if(s.equals(mContext.getString(com.common.utils.R.string.sLike))){
					showLikeText.setText("1");
				}else{
					int i = Integer.parseInt(s);
					i++;
					showLikeText.setText(""+i);
				}
				
				if(momentBean!=null){
				momentBean.setLikeNum(momentBean.getLikeNum()+1);
				}
				// After the bean's count is raised, it is saved to the cache and database. The
				// like record is then stored so that later views of this moment show it as liked.
				MomentUtils.updateMomentCacheAndDb(momentBean);
				
				
				LikeOperDb.getInstance().addLikeRecord(likeRecordBean );
				SynoriaApplication.isExperienceChanged = true;
			}else{
				Tools.showToast(com.common.utils.R.string.sSendFail);
			}
			
		} catch (Exception e) {
			Tools.showToast(com.common.utils.R.string.sSendFail);
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same guards as dislikeExperience: a toast when offline, and silence while a request
	 * is pending. It then sends the like request on a new thread.
	 */
	private void likeClick() {

		if(!Utils.isNetworkConnected()){
			Tools.showToast(com.common.utils.R.string.sAlertNetError);
			return;
		}
		if(isLikeProcessing || isDisLikeProcessing){
			return;
		}
		if(loadingProgress != null){
			loadingProgress.setVisibility(View.VISIBLE);
		}
		
		if(showLikeText != null){
			showLikeText.setVisibility(View.GONE);
		}
		isLikeProcessing = true;
		new Thread(){

			@Override
			public void run() {
				super.run();

				// The callbacks run wherever HttpServicesImp calls them, so they only post to
				// mHandler. Each post carries CLICK_LIKE with the response string on success and
				// null on failure.
				HttpServicesImp.getInstance().likeMoment(momentBean.getMomentId(), momentBean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2(){

					@Override
					public void onSuccess(String result, boolean fromCache) {
						mHandler.sendMessage(mHandler.obtainMessage(
								CLICK_LIKE, result));
					}

					@Override
					public void onFailure(HttpException e, String result) {
						mHandler.sendMessage(mHandler.obtainMessage(
								CLICK_LIKE, null));
					}
					
				});
				
			}

		}.start();
	}
}
