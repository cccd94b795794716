/*
 * Builds the header panel for a user or place entry, with a photo pager that auto-plays, previous
 * and next arrows, a row of action tabs, and a follow, share and like bar. The InfoBarItem
 * constructor stores the item and click callback and then runs initView once. Callers then supply
 * photos through setPoiDetailInfoBean or getPicture, and online counts through
 * setPoiOnlineInfoBean. Like and unlike replies and Timer ticks are posted as messages to mHanler,
 * whose handleMessage updates the pager, the local like records and the counter. recyclerView
 * stops the timer and drops the pager, the adapter and the data beans.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.chat.activitys.CreateGroupActivity;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.LikeOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class BoobuzTopView extends LinearLayout implements View.OnClickListener{
	private ImageView preImg, nextImg;
	private ImageView taxiImage;
	private ViewPager mViewPager;
	private View view;
	private PoiViewPagerAdapter poiAdapter;
	private Context mContext;
	private String title;
	private POIDetailInfoBean poiDetailInfoBean;
	private PoiOnlineInfoBean onlinePoiInfoBean;
	private int numPicture;
	private int currpos;
	private InfoBarItem mInfoItem;
	private ClickCallBack callBack;
	private LikeRecordBean likeRecordBean;
	private View likeView;
	private ImageView likeImg;
	private TextView showLikeNumberText, likeValueTv;
    private ImageView followImg;
	private int informationCode;
	private ProgressBar likeProgress;
	private boolean isLike;
	private boolean showPosition = true; // Whether display location
	/**
	 * Set on the first initView call so the layout is inflated and wired only once.
	 */
	boolean isInit = false;
	/**
	 * Online photos shown before local ones count toward numPicture; setPoiDetailInfoBean reuses
	 * whatever list is stored here, which starts empty.
	 */
	private List<PhotoInfo> onlinePictures = new ArrayList<PhotoInfo>();
	private int tag;
    private int screenHeight;
    /**
     * Pager height minus 60dp, computed in initViewP.
     */
    private int viewPagerHeight;
    private int showMaxHeight;

    /**
     * Both flags are written by the follow-status callback in initShareBar; a follow click is
     * refused with a "processing" toast until isGetFollowersFinish is true.
     */
    private boolean isFollowed;
    private boolean isGetFollowersFinish = false;
    /**
     * Lets fillShareBar build the bar itself if initShareBar has not yet run.
     */
    private boolean isInitSharebar = false;

    /**
     * True while a like or unlike request is in flight; the like click is refused until the
     * matching handler result clears the flag.
     */
    private boolean isSendingLike = false;
    private boolean isSendingDislike = false;

    /**
     * Contact record between the item's user and the signed-in user; when it is null the settings
     * tab is hidden.
     */
    private ContactBean contactBean;

    private View actionPage, actionMoment, actionPlace, actionReview, actionSetting;

	/**
	 * Layout-inflation constructor; it calls initView, which reads mInfoItem.
	 */
	public BoobuzTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public BoobuzTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	/**
	 * mInfoItem must be assigned before initView, because initView reads its title fields, user id
	 * and coordinates. An item with bAlwaysShowPosition forces showPosition on; otherwise the
	 * item's own flag is used.
	 */
	public BoobuzTopView(Context context, InfoBarItem mInfoItem, ClickCallBack callBack) {
		super(context);
		this.mContext = context;
		this.mInfoItem = mInfoItem;

		if (mInfoItem.bAlwaysShowPosition) {
			showPosition = true;
		}else{
			showPosition = mInfoItem.showPosition;
		}
		this.callBack = callBack;
		initView();

	}

	/**
	 * Rebuilds the pager from this bean's local photo ids plus the stored online list. With the
	 * default empty list, only local photos are counted.
	 */
	public void setPoiDetailInfoBean(POIDetailInfoBean poiDetailInfoBean) {
		this.poiDetailInfoBean = poiDetailInfoBean;
		getPicture(poiDetailInfoBean, onlinePictures);
	}

	public void initView() {
		if (!isInit) {
			isInit = true;
			view = LayoutInflater.from(mContext).inflate(
					R.layout.boobuz_top_layout, null);
			this.addView(view);
			mViewPager = (ViewPager) ViewHolder.get(view, R.id.poi_pager);
            mViewPager.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return false;
                }

            });
            // Sets the pager height to 0.5625 of the screen width (9:16). For example, a width of
            // 1080 gives 607 (607.5 truncated). The cast requires the pager's parent in the layout
            // to be a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            params.height = (int) (width * 0.5625);
            mViewPager.setLayoutParams(params);

			mViewPager.setOnTouchListener(viewPageTouchListener);
			mViewPager.setOnPageChangeListener(viewPageChangeListener);
			// poiAdapter has not been built yet here; getPicture and noPicture attach the real
			// adapter later.
			mViewPager.setAdapter(poiAdapter);

			preImg = (ImageView) ViewHolder.get(view, R.id.preImg);
			preImg.setOnClickListener(this);
			nextImg = (ImageView) ViewHolder.get(view, R.id.nextImg);
			nextImg.setOnClickListener(this);
			// Title fallback order is remark, then simple name, then result text, then the default
			// string resource. getPicture may later replace it with the nickname.
			if (!TextUtils.isEmpty(mInfoItem.remark)) {
				title = mInfoItem.remark;
			}else if(!TextUtils.isEmpty(mInfoItem.m_strSimpleName)){
				title = mInfoItem.m_strSimpleName;
			}else if(!TextUtils.isEmpty(mInfoItem.m_strResultText)){
				title = mInfoItem.m_strResultText;
			}else{
				title = mContext.getString(com.common.utils.R.string.sBoobuz);
			}

			taxiImage = (ImageView) ViewHolder.get(view,R.id.taxi_icon_btn);
			taxiImage.setOnClickListener(this);
			// The taxi icon is hidden when a Boobuz item has both coordinates exactly zero, or
			// when the item belongs to the signed-in user. INVISIBLE keeps its space in the
			// layout.
			boolean hideTaxi = false;
			if (mInfoItem.isBoobuz && Float.compare((float) mInfoItem.m_fx,0f) == 0 && Float.compare((float) mInfoItem.m_fy, 0f)==0) {
				hideTaxi = true;
			}
			if(mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId())
				hideTaxi = true;
			if (taxiImage != null) {
				taxiImage.setVisibility(hideTaxi ? View.INVISIBLE : View.VISIBLE);
                taxiImage.setOnClickListener(this);
			}
            initActionBar();
            initShareBar();
			// An empty bean keeps poiDetailInfoBean non-null until setPoiDetailInfoBean replaces
			// it, because the follow click reads its profile type.
			poiDetailInfoBean = new POIDetailInfoBean();
		}
	}

	/**
	 * ImageView.setAlpha(int) takes 0 (transparent) to 255 (opaque).
	 */
	public void showTaxiIcon(int alpha){
		if (taxiImage != null) {
            taxiImage.setAlpha(alpha);
        }
	}
	
	/**
	 * Each listed transport type code selects one drawable from the theme's typed array. Any other
	 * code leaves the current image unchanged, and the array is recycled in every case.
	 */
	public void showDetailIconImage(int transToolTyp){
		if(taxiImage!=null){
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
			switch (transToolTyp) {
				case 0:
					taxiImage.setImageDrawable(typedArray.getDrawable(75));
					break;
				case 1:
					taxiImage.setImageDrawable(typedArray.getDrawable(77));
					break;
				case 2:
					taxiImage.setImageDrawable(typedArray.getDrawable(76));
					break;
				case 4:
					taxiImage.setImageDrawable(typedArray.getDrawable(79));
					break;
				case 6:
					taxiImage.setImageDrawable(typedArray.getDrawable(78));
					break;
				case 9:
					taxiImage.setImageDrawable(typedArray.getDrawable(74));
					break;
				default:
					break;
				
			}
			typedArray.recycle();
		}
	}
	
	/**
	 * Recomputes the pager height from the given width and stores a reduced height 60dp shorter.
	 * For example, a width of 720 gives 405 pixels; at density 2 the reduced height is 405 − 120 =
	 * 285.
	 */
	public void initViewP(int width,int showMaxHeight){
		this.showMaxHeight = showMaxHeight;
		screenHeight = Tools.getScreenHeight(mContext);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        params.height = (int) (width * 0.5625);
		int dp2px = Tools.dp2Px(mContext, 60);
		viewPagerHeight = params.height - dp2px;
        if(mViewPager!= null){
        	mViewPager.setLayoutParams(params);
        }

	}
	
	/**
	 * Moves the pager down by value pixels, keeping its height.
	 */
	public void setViewPagerMargTop(int value,int showMaxHeight){
		if(mViewPager != null){
			this.showMaxHeight = showMaxHeight;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
            params.topMargin = value;
			mViewPager.setLayoutParams(params);
		}
	}
	
	/**
	 * Wires the tab row only when the item has a nonzero user id. Otherwise the row, its bar and
	 * its background are made INVISIBLE, which leaves actionPage and the other tab fields null.
	 */
	private void initActionBar(){
		View buttonView = view.findViewById(R.id.actionbar_second);
		if(mInfoItem.m_lBoobuzUserId!=0){
			ContactOperDb contactOperDb = ContactOperDb.getInstance();
			contactBean = contactOperDb.getContact(mInfoItem.m_lBoobuzUserId, SettingUtil.getInstance().getUserId());
			buttonView.setVisibility(View.VISIBLE);
			actionPage = buttonView.findViewById(R.id.action_page);
			actionMoment = buttonView.findViewById(R.id.action_moment);
			actionPlace = buttonView.findViewById(R.id.action_place);
			actionReview = buttonView.findViewById(R.id.action_review);
            actionSetting = buttonView.findViewById(R.id.action_setting);
            // showActionSetting can make this tab visible again later.
            if(contactBean == null){
                actionSetting.setVisibility(View.GONE);
            }
            actionPage.setOnClickListener(this);
            actionMoment.setOnClickListener(this);
            actionPlace.setOnClickListener(this);
            actionReview.setOnClickListener(this);
            actionSetting.setOnClickListener(this);
		}else{
			buttonView.setVisibility(View.INVISIBLE);
			View barView = view.findViewById(R.id.layout_bar);
			barView.setVisibility(View.INVISIBLE);
            barView = view.findViewById(R.id.actionbar_bg_view);
            barView.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * The stored bean is read again by the share click to copy the profile content into the shared
     * item.
     */
    public void setPoiOnlineInfoBean(PoiOnlineInfoBean onlinePoiInfoBean) {
        this.onlinePoiInfoBean = onlinePoiInfoBean;
        fillShareBar(onlinePoiInfoBean);
    }

	/**
	 * numPicture is the online count plus the local count, with a null list or array counting as
	 * zero. For example, 2 local and 3 online photos give 5, which shows the next arrow and starts
	 * auto-play; zero photos shows a category placeholder instead.
	 */
	@SuppressLint("NewApi")
	public void getPicture(POIDetailInfoBean poiDetailInfoBean,
			List<PhotoInfo> onlinePictures) {
		this.onlinePictures = onlinePictures;
		poiAdapter = new PoiViewPagerAdapter(mContext, poiDetailInfoBean.m_lLocalPhotoIds, poiDetailInfoBean.m_nPackageId, onlinePictures);
        int nLocalPicNum = poiDetailInfoBean.m_lLocalPhotoIds == null?0:poiDetailInfoBean.m_lLocalPhotoIds.length;
        numPicture = (onlinePictures==null?0:onlinePictures.size()) + nLocalPicNum;
		if (numPicture == 0) {
			noPicture(poiDetailInfoBean);
		}else{
			// A non-empty nickname overrides the title chosen in initView and is sent to the
			// preview screens.
			if(!TextUtils.isEmpty(poiDetailInfoBean.getNickname())){
				title = poiDetailInfoBean.getNickname();
			}
			mViewPager.setAdapter(poiAdapter);
            // Playing a video stops the slide timer so the pager does not move away from it.
            poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
                @Override
                public void play() {
                    stopAutoPlayThread();
                }
            });
			poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
				@Override
				public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
					// A single tap opens the full-size preview at the tapped position; a double
					// tap opens a grid of all the photos.
					if(!bDoubleClick){
						Intent intent = new Intent(mContext,ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("title", title);
						if(poiDetailInfoBean!=null){
							intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
							intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						}
						intent.putExtra("linePictures", (Serializable) onlinePictures);
						mContext.startActivity(intent);
					}
					else{
						Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("packageId", poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures", poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures", (Serializable)onlinePictures);
						mContext.startActivity(intent);
					}
				}
			});
			
			if(numPicture > 1){
				nextImg.setVisibility(View.VISIBLE);
				startAutoPlayThread();
			}
		}
	}

	/**
	 * Negative categories are clamped to 0 before the drawable name is built. For example,
	 * category 3 looks up "poiphoto_3". getIdentifier returns 0 when no drawable by that name
	 * exists.
	 */
	private void noPicture(POIDetailInfoBean poiDetailInfoBean) {
		if (poiDetailInfoBean.m_nPoiCategory<0) {
			poiDetailInfoBean.m_nPoiCategory = 0;
		}
		int noPicResId = getResources().getIdentifier("poiphoto_"+poiDetailInfoBean.m_nPoiCategory, "drawable", mContext.getPackageName());
		poiAdapter.setNoPic(true, noPicResId);
		mViewPager.setAdapter(poiAdapter);
	}

	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The last page hides the next arrow, the first page hides the previous arrow, and any
			// middle page shows both.
			if (position == numPicture -1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			}else if(position == 0){
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			}else {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			if (poiAdapter != null) {
				poiAdapter.setCurrentPosition(position);
			}
		}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

	/**
	 * On the signed-in user's own entry, an edit-profile entry is shown. On other entries, a
	 * follow button is shown, and when loginSuccess is not -1 its icon and follow status come from
	 * an asynchronous check.
	 */
	public void initShareBar(){
        isInitSharebar = true;
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
        if(mInfoItem.m_lBoobuzUserId == SettingUtil.getInstance().getUserId()){
			ViewHolder.get(view, R.id.weight1).setVisibility(View.VISIBLE);
            View modityInfoView = ViewHolder.get(view, R.id.modifyInfoLayout);
            modityInfoView.setOnClickListener(this);
            modityInfoView.setVisibility(View.VISIBLE);
        }else{
            View layoutFollow = ViewHolder.get(view, R.id.layoutFollow);
            layoutFollow.setVisibility(View.VISIBLE);
            layoutFollow.setOnClickListener(this);
            followImg = (ImageView) ViewHolder.get(view, R.id.ivFollow);
            ViewHolder.get(view, R.id.weight1).setVisibility(View.VISIBLE);
            if(SettingUtil.getInstance().loginSuccess() != -1){
                BoobuzLogic.getInstance().isHasFollow(SettingUtil.getInstance().getUserId(), mInfoItem.m_lBoobuzUserId, new BoobuzLogic.FollowCallBack() {
                    @Override
                    public void onCallback(Object mObj) {
                        isFollowed = (Boolean) mObj;
                        if(isFollowed){
                            if(followImg != null){
                                followImg.setImageResource(com.common.utils.R.drawable.icon_followed_night);
                            }
                        }else{
                            if(followImg != null){
                                followImg.setImageResource(com.common.utils.R.drawable.icon_follow_night);
                            }
                        }
                        isGetFollowersFinish = true;
                    }
                });
            }
        }

		View shareView = ViewHolder.get(view,R.id.layoutShare);
		if(shareView != null){
			shareView.setVisibility(View.VISIBLE);
			shareView.setOnClickListener(this);
		}
		
		// below is Like initialization

		likeRecordBean = new LikeRecordBean();
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiId(mInfoItem.m_lBoobuzUserId);
		likeRecordBean.setPoiResourceType(mInfoItem.m_OrigPoitype);

		// The initial liked state comes only from the local table, not from the server.
		isLike = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
		likeView = ViewHolder.get(view, R.id.photo_like_layout);
		likeImg = (ImageView) ViewHolder.get(view, R.id.photo_ivLike);
		likeProgress = (ProgressBar) ViewHolder.get(view, R.id.like_progress);
		showLikeNumberText = (TextView) ViewHolder.get(view, R.id.photo_tvLike);
		likeView.setVisibility(View.VISIBLE);
		likeView.setOnClickListener(this);
		likeView.setVisibility(View.VISIBLE);
		if (isLike) {
			likeImg.setImageResource(com.common.utils.R.drawable.icon_like_selected_night);
		}
        typedArray.recycle();
	}
	
	/**
	 * Shows the read count and replaces the like label with the count only when it is nonzero. A
	 * zero count keeps the label text from the layout, which the like handlers treat as
	 * non-numeric.
	 */
	public void fillShareBar(PoiOnlineInfoBean bean){
        if(!isInitSharebar){
            initShareBar();
        }
        ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
		ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);
		TextView readValueTv = (TextView) ViewHolder.get(view, R.id.view_number_text);
		readValueTv.setText(bean.getReadNum()+"");
		if(bean.getLikeNum() != 0){
			showLikeNumberText.setText(bean.getLikeNum()+"");
		}
		ViewHolder.get(view, R.id.view_number_layout).setVisibility(View.VISIBLE);
		ViewHolder.get(view, R.id.weight1).setVisibility(View.GONE);
	}
	
	/**
	 * Runs on mHanler. It always restores the counter and clears the pending flag first, so a
	 * failed request also unblocks the like button. A null result means the request failed.
	 */
	public void dislikeOnLineNumber(String result){
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingDislike = false;
		if(result == null){
			Tools.showToast(com.common.utils.R.string.sSendFail);
		}else{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A code of 1 means success; any other code, or unparsable JSON, shows a
				// send-failure toast and leaves the like state unchanged.
				if(jsonObject.getInt("code") == 1){
					LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
					TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
					likeImg.setImageResource(com.common.utils.R.drawable.icon_like_night);
					typedArray.recycle();
					isLike = false;
                    if(showLikeNumberText == null){
                        showLikeNumberText = (TextView) ViewHolder.get(view, R.id.tvLike);
                    }
                    // Decrements the visible count. For example, "5" becomes "4", while "1"
                    // reaches 0 and shows the like label; a non-numeric label also falls back to
                    // the label.
                    String likeValue = showLikeNumberText.getText().toString();
                    try {
                        int likeInt = Integer.parseInt(likeValue);
                        likeInt--;
                        if(likeInt > 0){
                            showLikeNumberText.setText(likeInt + "");
                        }else{
                            showLikeNumberText.setText(mContext.getString(com.common.utils.R.string.sLike));
                        }
                    }catch (Exception e){
                        showLikeNumberText.setText(mContext.getString(com.common.utils.R.string.sLike));
                    }

				}else{
					Tools.showToast(com.common.utils.R.string.sSendFail);
				}
			} catch (JSONException e) {
				Tools.showToast(com.common.utils.R.string.sSendFail);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirror of dislikeOnLineNumber for a like reply: clears the progress spinner and the pending
	 * flag, then on code 1 records the like locally and switches the icon.
	 */
	public void fillOnLineLikeNumber(String result){
		likeProgress.setVisibility(View.GONE);
		showLikeNumberText.setVisibility(View.VISIBLE);
		isSendingLike = false;
		if(result == null){
			Tools.showToast(com.common.utils.R.string.sSendFail);
		}else{
			JSONObject jsonObject;
			int code;
			try {
				jsonObject = new JSONObject(result);
				code = jsonObject.getInt("code");
				if(code == 1){
					LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
					TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
					likeImg.setImageResource(com.common.utils.R.drawable.icon_like_selected_night);
					typedArray.recycle();
					isLike = true;
                    if(showLikeNumberText == null){
                        showLikeNumberText = (TextView) ViewHolder.get(view, R.id.tvLike);
                    }
                    // Increments the visible count. For example, "4" becomes "5"; when the text is
                    // the like label, the parse fails and the count starts at "1".
                    String likeValue = showLikeNumberText.getText().toString();
                    try {
                        int likeInt = Integer.parseInt(likeValue);
                        likeInt++;
                        showLikeNumberText.setText(likeInt + "");
                    }catch (Exception e){
                        showLikeNumberText.setText("1");
                    }
				}else{
					Tools.showToast(com.common.utils.R.string.sSendFail);
				}
			} catch (JSONException e) {
				Tools.showToast(com.common.utils.R.string.sSendFail);
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Message codes handled by mHanler; PIC_CHANGE carries the target page in arg1, and the like
	 * codes carry the reply string, or null, in obj.
	 */
	private final int PIC_CHANGE = 10;
	private final int ONLINE_LIKENUMBER = 11;
	private final int ONLINE_DISLIKENUMBER = 17;
	
	/**
	 * Receives Timer ticks and HTTP replies as messages, so pager and view changes happen on the
	 * thread that owns this handler.
	 */
	Handler mHanler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String result = (String) msg.obj;
			switch(msg.what){
			case PIC_CHANGE:
				mViewPager.setCurrentItem(msg.arg1);
				break;
			case ONLINE_LIKENUMBER:
				fillOnLineLikeNumber(result);
			break;
			case ONLINE_DISLIKENUMBER:
				dislikeOnLineNumber(result);
			break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops auto-play and then advances one page, wrapping around. For example, with 5 photos at
	 * index 4, (4 + 1) % 5 = 0.
	 */
	public void clickNextImg(){
		stopAutoPlayThread();
		mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % numPicture);
	}
	
	public void clickPreImg(){
		stopAutoPlayThread();
		mViewPager.setCurrentItem((mViewPager.getCurrentItem() - 1) % numPicture);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preImg:
			stopAutoPlayThread();
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() - 1) % numPicture);
			break;
		case R.id.nextImg:
			stopAutoPlayThread();
			mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % numPicture);
			break;
		case R.id.photo_like_layout:
			// The like button is guarded in order: network available, no request already pending,
			// then informationCode. Only after these checks does the spinner replace the counter.
			if (!Utils.isNetworkConnected()) {
				Tools.showToast(com.common.utils.R.string.sAlertNetError);
				return;
			} 
			if(isSendingLike || isSendingDislike){
				Tools.showToast(com.common.utils.R.string.sProcessing);
				return;
			}
			if (informationCode == 51) {
				Tools.showToast(com.common.utils.R.string.sNoPersoanlPage);
				return;
			}
            likeProgress.setVisibility(View.VISIBLE);
            showLikeNumberText.setVisibility(View.GONE);
            // The current isLike state decides whether an unlike or a like request is sent. Both
            // callbacks turn an unsuccessful reply into null so the handler shows the failure
            // toast.
            if (isLike) {//cancel like,sending request to server
				isSendingDislike = true;
				HttpServicesImp.getInstance().dislikeOnLinePoi(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (!isSuccess) {
							result = null;
						}
						mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER,result));
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mHanler.sendMessage(mHanler.obtainMessage(ONLINE_DISLIKENUMBER,null));
					}

				});
		 }else{
			 isSendingLike = true;
			 HttpServicesImp.getInstance().likeOnlinePoi(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (!isSuccess) {
						result = null;
					}
					mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER,result));
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					mHanler.sendMessage(mHanler.obtainMessage(ONLINE_LIKENUMBER,null));
				}
			});
		 }
		break;
		case R.id.layoutFollow:
            if(!Utils.isNetworkConnected()){
                Tools.showToast(com.common.utils.R.string.sAlertNetError);
            }else{
                long userId = SettingUtil.getInstance().loginSuccess();
                // A profile type of 0 has no personal page to follow. Otherwise, a positive
                // logged-in id is required, and the follow status must have arrived before
                // toggling.
                if(poiDetailInfoBean.m_nBoobuzProfileType == 0){
                    Tools.showToast(com.common.utils.R.string.sNoPersoanlPage);
                }else if(userId > 0){
                    if(!isGetFollowersFinish){
                        Tools.showToast(com.common.utils.R.string.sProcessing);
                    }else{
                        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
                        if(isFollowed){
                            cancelFolloewr(typedArray);
                        }else{
                            addMyFollower(typedArray);
                        }
                    }
                }else{
                    Tools.showToast(com.common.utils.R.string.sFriendLogin);
                }
            }
        	break;
		// These views only forward their id to the owner's callback, which decides the tab or taxi
		// action.
		case R.id.taxi_icon_btn:
		case R.id.action_page:
		case R.id.action_moment:
		case R.id.action_place:
		case R.id.action_review:
		case R.id.action_setting:
			if (callBack != null) {
				callBack.onCallBack(v.getId());
			}
			break;
        case R.id.layoutShare:
            if(mInfoItem!=null){
                // Sharing requires a signed-in user. The profile content, when present, is copied
                // into the item's address before the share JSON is built.
                if(SettingUtil.getInstance().getUserId()<=0){
                    Tools.showToast(com.common.utils.R.string.sFriendLogin);
                    return;
                }
                if(onlinePoiInfoBean!=null&&onlinePoiInfoBean.getProfile()!=null){
                    String content = onlinePoiInfoBean.getProfile().getContent();
                    mInfoItem.poiAddress = content;
                }
                // The JSON is built right after this call, so it includes nickName and userAvatar
                // only if fillUserInfo has run the callback by then.
                Tools.fillUserInfo(mContext,mInfoItem.m_lBoobuzUserId,null,null,new SetUserInfoCallBack() {
                    @Override
                    public void setUserInfo(String nickName, String photoUrl, long userId) {
                        mInfoItem.nickName = nickName;
                        mInfoItem.userAvatar = photoUrl;
                    }
                });
                String jsonStr = ToJsonUtils.getShareMsgJson(mInfoItem);
                Intent intent = new Intent(mContext,CreateGroupActivity.class);
                intent.putExtra("bPoi",true);
                intent.putExtra("content", jsonStr);
                mContext.startActivity(intent);
            }
            break;
		case R.id.modifyInfoLayout:
            if(Tools.isNetworkConnected()){
                Tools.jumpToPersonalPage(mContext);
            }else{
                Tools.showToast(com.common.utils.R.string.sGPRSNetException);
            }
            break;
		default:
			break;
		}
	}

	/**
	 * Updates only the icon; isFollowed is left as it is.
	 */
	public void followSuccess() {
        if(followImg != null){
            followImg.setImageResource(com.common.utils.R.drawable.icon_followed_night);
        }
    }

    public void cancelFollow() {
        if(followImg != null){
            followImg.setImageResource(com.common.utils.R.drawable.icon_follow_night);
        }
    }
	
	/**
	 * Captures the followed user's id for the local removal. The typed array is recycled on
	 * success, on refusal and on failure alike.
	 */
	private void cancelFolloewr(final TypedArray typedArray){
        final long userId = poiDetailInfoBean.m_lBoobuzUserId;
        HttpServicesImp.getInstance().cancelFollow(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    FollowerOperDb.getInstance().removeFollower(userId);
                    isFollowed = false;
                    Tools.showToast(com.common.utils.R.string.sUnfollowSuccess);
                    if(followImg != null){
                        followImg.setImageResource(com.common.utils.R.drawable.icon_follow_night);
                    }
                }
                typedArray.recycle();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                typedArray.recycle();
            }
        });
    }

    /**
     * On success, broadcasts "follower.action.change", marks the user followed and refreshes the
     * whole follower list into the local table.
     */
    private void addMyFollower(final TypedArray typedArray){
        HttpServicesImp.getInstance().addAsMyFollower(SettingUtil.getInstance().getUserId(), poiDetailInfoBean.m_lBoobuzUserId , new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
					Tools.showToast(com.common.utils.R.string.sFollowSuccess);
                    Intent followIntent = new Intent();
                    followIntent.setAction("follower.action.change");
                    SynoriaApplication.getInstance().sendBroadcast(followIntent);
                    isFollowed = true;
                    if(followImg!= null){
                        followImg.setImageResource(com.common.utils.R.drawable.icon_followed_night);
                    }
                    BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack() {
                        @Override
                        public void onCallback(Object mObj) {
                            if(mObj != null){
                                List<FollowerBean>mList = (List<FollowerBean>) mObj;
                                FollowerOperDb.getInstance().saveOrUpdateAll(mList);
                            }
                        }
                    });
                }
                typedArray.recycle();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                typedArray.recycle();
            }
        });
    }

    /**
     * isPlaying prevents a second Timer from starting; picturePos counts ticks since the last
     * start.
     */
    private boolean isPlaying = false;
	private Timer timer;
    private int picturePos;
    private AutoPlayTask autoTask;
	/**
	 * Starts only with more than one photo and no timer running, always from page 0. The first
	 * tick fires at once and then every 1500 ms; for example, 3 photos show pages 0, 1, 2, 0 and
	 * so on.
	 */
	public void startAutoPlayThread() {
		if (numPicture > 1 && !isPlaying) {
			isPlaying = true;
			picturePos = 0;
			timer = new Timer();
			autoTask = new AutoPlayTask();
			timer.schedule(autoTask, 0,1500);
		}
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so startAutoPlayThread creates a new Timer each
	 * time.
	 */
	public void stopAutoPlayThread() {
		isPlaying = false;
		if (timer!=null) {
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts the target page to mHanler instead of
	 * touching the pager directly.
	 */
	public class AutoPlayTask extends TimerTask {
		@Override
		public void run() {
			mHanler.sendMessage(mHanler.obtainMessage(PIC_CHANGE,picturePos%numPicture,0));
			picturePos++;
		}

	}

	/**
	 * Any touch on the pager stops auto-play. Returning false lets the pager still handle the
	 * swipe.
	 */
	private OnTouchListener viewPageTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			isPlaying = false;
			stopAutoPlayThread();
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
			return false;
		}
	};


	/**
	 * Removing pending PIC_CHANGE messages keeps the handler from calling setCurrentItem after
	 * mViewPager has been set to null.
	 */
	public void recyclerView(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
        autoTask = null;
		mViewPager = null;
		if(poiAdapter != null){
			poiAdapter.recycleView();
			poiAdapter = null;
		}
        onlinePoiInfoBean = null;
        onlinePictures = null;
        poiDetailInfoBean = null;
		mHanler.removeMessages(PIC_CHANGE);
	}

	/**
	 * The chosen tab gets drawable 114 and the other four get 115; an unknown id changes nothing.
	 * This requires initActionBar to have found the tabs, which happens only for a nonzero user
	 * id.
	 */
	public void changeSelectBar(int typeId) {
		TypedArray typedArray = ThemeChangeLogic
				.getViewTyped((Activity) mContext);
		switch (typeId) {
		case R.id.action_page:
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(114));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
			break;
		case R.id.action_moment:
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(114));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
			break;
		case R.id.action_place:
			actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(114));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
			break;
		case R.id.action_review:
			actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
			actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
			actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
			actionReview.setBackgroundDrawable(typedArray.getDrawable(114));
			actionSetting.setBackgroundDrawable(typedArray.getDrawable(115));
			break;
        case R.id.action_setting:
            actionMoment.setBackgroundDrawable(typedArray.getDrawable(115));
            actionPage.setBackgroundDrawable(typedArray.getDrawable(115));
            actionPlace.setBackgroundDrawable(typedArray.getDrawable(115));
            actionReview.setBackgroundDrawable(typedArray.getDrawable(115));
            actionSetting.setBackgroundDrawable(typedArray.getDrawable(114));
            break;
		default:
			break;
		}
        typedArray.recycle();
	}

	/**
	 * Reveals the settings tab that initActionBar hid when no contact record existed.
	 */
	public void showActionSetting(){
        if(actionSetting != null){
            actionSetting.setVisibility(View.VISIBLE);
        }
    }
}
