/*
 * Shows a travel book detail page: a vertical RecyclerView whose header is a photo pager with
 * author, like and share controls, followed by rows from DetailInfoItemAdapter. onCreateView
 * builds the views, then initData posts a job to SynoriaApplication.zorroHandler. That job loads
 * the POI nearest the car and sends GET_DATA or NO_DATE to mHanlder, which fills the page. Like
 * and unlike replies from SocketServiceImp come back as LIKE_CLICK and DISLIKE messages, and the
 * two sending flags block overlapping requests. A Timer-driven AutoPlayTask posts PAGE_CODE
 * messages to advance the pager until a touch, a video play or a manual page change stops it.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.db.LikeOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CircleImageView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RoundedImageView.RoundedImageView;
import com.synoria.views.TourPoiView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the menu, like and share views, routing each click by view id
 * in onClick.
 */
public class TravelBookDetailFragment extends Fragment implements View.OnClickListener {

	private View topInfoView;
	private TextView detailNameTv;
	private TextView boldPoiTitle;
	private RoundedImageView poiImg;
	private View poiImgBg;
	private ImageView detailIconBtnSocial;

	private CircleImageView userAvatarImg;
	private TextView userNameTv;
	private TextView userTimeTv;
	private ImageView preImg;
	private ImageView nextImg;
	private RecyclerView recyclerView;
	private LRecyclerViewAdapter recyclerViewAdapter;

	/**
	 * Passed by reference to PoiViewPagerAdapter; its size plus the local photo id count is the
	 * page total used by onPageSelected and AutoPlayTask.
	 */
	private List<PhotoInfo> linePicture = new ArrayList<PhotoInfo>();
	
	private PoiViewPagerAdapter poiAdapter;
	private DetailInfoItemAdapter dataAdapter;

	private Context mContext;
	/**
	 * Placeholder drawable id resolved in noPicture.
	 */
	private int resId;
	private ViewPager poiViewpager;

	private View llTakePicture;
	private POIDetailInfoBean poiDetailInfoBean;
	private InfoBarItem infoBarItem;
	private ImageView likeImg; // 第一页下方的点赞图标
	/**
	 * Running sum of every dy seen by scrollListener, compared against 20 dp to switch the top bar
	 * state.
	 */
	private int scrollY;

	/**
	 * Loaded in initData, handed to dataAdapter in fillTravelBookView and passed to
	 * TravelBookDetailActivity by jumpToTravelBook.
	 */
	private TravelBookDetailBean travelBookDetailBean;

	private View topView;

	private ImageView tripLikeImg;
	private ImageView menuViewBtn;
	private View tripLikeLayout;

	/**
	 * Resource type stored in recordBean, so local like records for this page are keyed under it.
	 */
	public final int TRIP_LIKE = -4;// 点击封面点赞type
	/**
	 * PAGE_CODE, LIKE_CLICK and DISLIKE share one switch with GET_DATA and NO_DATE, so all five
	 * codes must stay distinct.
	 */
	private final int PAGE_CODE = 6;
	private final int LIKE_CLICK = 15; // 点击点赞type
	private final int DISLIKE = 19; // 取消点赞type

	private TextView showLikeView;
	/**
	 * True when LikeOperDb already holds recordBean or a like just succeeded; onClick uses it to
	 * choose between sending a like and an unlike.
	 */
	private boolean hasLikeRecord;

	private ProgressBar likeProgress;
	/**
	 * Built in fillActionBar; added to LikeOperDb when a like succeeds and deleted from it when an
	 * unlike succeeds.
	 */
	private LikeRecordBean recordBean;
	private View topFl;
	private View topDivider;
	private LayoutInflater mInflater;
	/**
	 * Set through setDrawerClickListener; while it is null, taps on the menu button do nothing.
	 */
	private View.OnClickListener menuBtnClickListener;

	/**
	 * Created during field initialization, so it is bound to the looper of the thread that builds
	 * the fragment; background loads, socket callbacks and the timer all reach the views through
	 * it.
	 */
	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				// Order matters: fillActionBar assigns showLikeView and likeProgress, which the
				// like handlers use later, and fillPartnerNearby runs last so its rows come after
				// the initial travel book row.
				if (poiDetailInfoBean != null) {
					setPoiIcon(poiImg, DateUtils.isDayNight(), true);
					fillActionBar();
					fillTopView();
					fillTravelBookView();
					getPicture(poiDetailInfoBean);
					fillTitleView();
					setPoiIcon(poiImg, DateUtils.isDayNight(), false);
					fillPartnerNearby();
				}
				break;
			case NO_DATE:
				if (poiDetailInfoBean == null) {
					// A placeholder bean with category 902 lets getPicture run; without local
					// photo ids it falls to noPicture, which looks up the drawable "poiphoto_902".
					poiDetailInfoBean = new POIDetailInfoBean();
					poiDetailInfoBean.m_nPoiCategory = 902;
				}
				getPicture(poiDetailInfoBean);
				fillTitleView();
				// No POI was found, so the icon and its background are hidden.
				poiImg.setVisibility(View.GONE);
				poiImgBg.setVisibility(View.GONE);
				break;
			case PAGE_CODE:
				// setCurrentItem dispatches onPageSelected before it returns, so the flag only
				// covers this one call.
				autoPaging = true;
				poiViewpager.setCurrentItem(msg.arg1);
				autoPaging = false;
				break;
			case LIKE_CLICK:
				clickLikeCallBack((String) msg.obj);
				break;
			case DISLIKE:
				dislikeCallback((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Handles a LIKE_CLICK reply. An empty reply shows a failure toast; JSON with "code" 1 stores
	 * the like locally, selects the icon and raises the count; any other code or unparsable JSON
	 * shows the failure toast.
	 */
	private void clickLikeCallBack(String reply) {
		if (likeProgress != null)
			likeProgress.setVisibility(View.GONE);
		// Restores the count that onClick hid while the request was in flight, and clears
		// isSendingLike so the next tap is accepted.
		showLikeView.setVisibility(View.VISIBLE);
		isSendingLike = false;
		if (TextUtils.isEmpty(reply)) {
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
		}else{
			try {
				JSONObject jsonObj = new JSONObject(reply);
				int code = jsonObj.getInt("code");
				if (code == 1) {
					hasLikeRecord = true;
					LikeOperDb.getInstance().addLikeRecord(recordBean);
					if (likeImg == null)
						likeImg = (ImageView) ViewHolder.get(topView, com.synoria.trip.R.id.photo_ivLike);
					likeImg.setImageResource(R.drawable.icon_like_selected_night);
					try {
						// Example: "12" becomes "13"; text that is not a number, such as a label,
						// fails to parse and the count becomes "1".
						int likeNum = Integer.parseInt(showLikeView.getText().toString());
						likeNum++;
						showLikeView.setText("" + likeNum);
					} catch (Exception e) {
						showLikeView.setText("" + 1);
					}
					DialogShowLogic.dimissDialog();
				}else{
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sSendFail);
				}
			} catch (JSONException e) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sSendFail);
				e.printStackTrace();
			}
		}
	}

	private boolean isSendingLike = false;
	private boolean isSendingDislike = false;

	/**
	 * Handles a DISLIKE reply. The flag is cleared first, so any reply, including a failed one,
	 * re-enables like clicks.
	 */
	private void dislikeCallback(String reply) {
		isSendingDislike = false;
		if (TextUtils.isEmpty(reply)) {
			if (likeProgress != null)
				likeProgress.setVisibility(View.GONE);
			showLikeView.setVisibility(View.VISIBLE);
			Tools.showToast(R.string.sSendFail);
			DialogShowLogic.dimissDialog();
		} else if (reply != null) {
			if (likeProgress != null)
				likeProgress.setVisibility(View.GONE);
			showLikeView.setVisibility(View.VISIBLE);
			try {
				JSONObject jsonObj = new JSONObject(reply);
				int code = jsonObj.getInt("code");
				// A code other than 1 leaves the like state and count unchanged, with no toast.
				if (code == 1) {
					TypedArray typedArray = ThemeChangeLogic
							.getViewTyped((Activity) mContext);
					hasLikeRecord = false;
					LikeOperDb.getInstance().deleteLikeRecord(recordBean);
					if (likeImg != null) {
						likeImg.setImageResource(R.drawable.icon_like_night);
					}
					if (showLikeView != null) {
						// Example: "5" becomes "4", while "1" is replaced by the sLike label;
						// non-numeric text throws, and the outer catch only logs it.
						int likeNum = Integer.parseInt(showLikeView.getText()
								.toString());
						if (likeNum > 1) {
							likeNum--;
							showLikeView.setText("" + likeNum);
						} else {
							showLikeView.setText("" + mContext.getString(R.string.sLike));
						}
					}
					typedArray.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final int GET_DATA = 1;
	private static final int NO_DATE = 2;

	/**
	 * view滑动到界面顶部时设置的属性
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			scrollY = scrollY + dy;
			// A fresh TypedArray is obtained on each scroll event and recycled at the end of the
			// same call.
			final TypedArray typedArray = ThemeChangeLogic
					.getViewTyped((Activity) mContext);
			if (poiViewpager != null) {
				int defH = Tools.dp2Px(mContext, 20);
				if (scrollY > defH) {
					if (topInfoView.getAlpha() != 255) {
						poiImgBg.setBackgroundDrawable(typedArray.getDrawable(341));
						setPoiIcon(poiImg, DateUtils.isDayNight(), false);
						if (boldPoiTitle.getVisibility() == View.VISIBLE) {
							boldPoiTitle.setVisibility(View.GONE);
						}
						if (detailNameTv.getVisibility() == View.GONE) {
							detailNameTv.setVisibility(View.VISIBLE);
						}
						menuViewBtn.setImageDrawable(typedArray.getDrawable(19));
						topInfoView.getBackground().setAlpha(255);
						topFl.setBackgroundColor(0);

						topDivider.setVisibility(View.VISIBLE);
						topDivider.getBackground().setAlpha(255);
					}
				} else if (dy < defH) {
					if (topInfoView.getAlpha() != 0) {
						poiImgBg.setBackgroundResource(R.drawable.shape_poiicon_bg_night);
						setPoiIcon(poiImg, false, false);
						if (boldPoiTitle.getVisibility() == View.GONE) {
							boldPoiTitle.setVisibility(View.VISIBLE);
						}
					}
					if (detailNameTv.getVisibility() == View.VISIBLE) {
						detailNameTv.setVisibility(View.GONE);
					}
					menuViewBtn.setImageResource(R.drawable.z_menu_list_night);
					topInfoView.getBackground().setAlpha(0);
					topFl.setBackgroundResource(R.drawable.poi_top_transparent_bg);
					topDivider.setVisibility(View.GONE);
					topDivider.getBackground().setAlpha(0);
				}
			}
			typedArray.recycle();
		}
	};

	/**
	 * 图片转换监听
	 */
	private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The last index is local photo count plus online picture count minus one. Example: 3
			// local and 2 online give last index 4, so next hides and previous shows; with one
			// page, index 0 is also the last index and the first branch wins.
			if (arg0 == ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0
					: poiDetailInfoBean.m_lLocalPhotoIds.length) + (linePicture == null ? 0
					: linePicture.size())) - 1) {
				nextImg.setVisibility(View.GONE);
				preImg.setVisibility(View.VISIBLE);
			} else if (arg0 == 0) {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.GONE);
			} else {
				nextImg.setVisibility(View.VISIBLE);
				preImg.setVisibility(View.VISIBLE);
			}
			if (poiAdapter != null)
				poiAdapter.setCurrentPosition(arg0);
			// Any change of selected page stops auto-play, except the changes AutoPlayTask makes
			// through PAGE_CODE.
			if (!autoPaging)
				stopAutoPlayThread();
		}
	};

	/**
	 * mContext must be set before initView, and initView must run before initData, because the
	 * GET_DATA and NO_DATE handlers use the views that initView assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View mView = inflater.inflate(
				com.synoria.trip.R.layout.fragment_travelbook_detail, null);
		mInflater = LayoutInflater.from(mContext);
		initView(mView);
		initData();
		return mView;
	}

	/**
	 * Builds the list header from poi_photo_model; mInflater must already be set. It hides the
	 * address and description parts and wires the pager and arrows.
	 */
	public void initTopPhotoView() {
		topView = mInflater.inflate(com.synoria.trip.R.layout.poi_photo_model, null);
		topView.findViewById(com.synoria.trip.R.id.user_address_view).setVisibility(View.GONE);
		topView.findViewById(com.synoria.trip.R.id.user_desc).setVisibility(View.GONE);
		userNameTv = (TextView) topView.findViewById(com.synoria.trip.R.id.user_name_tv);
		userTimeTv = (TextView) topView.findViewById(com.synoria.trip.R.id.time_tv);
		userAvatarImg = (CircleImageView) topView.findViewById(com.synoria.trip.R.id.user_img);
		poiViewpager = (ViewPager) topView.findViewById(com.synoria.trip.R.id.poi_pager);
		poiViewpager.setOnPageChangeListener(viewPageChangeListener);
		preImg = (ImageView) topView.findViewById(com.synoria.trip.R.id.preImg);
		preImg.setOnClickListener(this);
		nextImg = (ImageView) topView.findViewById(com.synoria.trip.R.id.nextImg);
		nextImg.setOnClickListener(this);
		llTakePicture = topView.findViewById(com.synoria.trip.R.id.ll_take_pitcure);
		llTakePicture.setOnClickListener(this);
		likeImg = (ImageView) topView.findViewById(com.synoria.trip.R.id.photo_ivLike);
	}

	/**
	 * initTopPhotoView runs first because topView is added as the list header at the end.
	 */
	public void initView(View view) {
		initTopPhotoView();
		detailNameTv = (TextView) view.findViewById(com.synoria.trip.R.id.detail_TextView);
		boldPoiTitle = (TextView) view.findViewById(com.synoria.trip.R.id.poi_title);
		detailIconBtnSocial = (ImageView) view.findViewById(com.synoria.trip.R.id.detail_iconbutton_social);
		detailIconBtnSocial.setOnClickListener(this);
		
		view.findViewById(com.synoria.trip.R.id.hide_img).setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.detail_slide_left_button).setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.detail_slide_right_button).setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.poi_back_btn).setVisibility(View.GONE);
		menuViewBtn = (ImageView) view.findViewById(com.synoria.trip.R.id.menu_btn);
		menuViewBtn.setVisibility(View.VISIBLE);
		
		menuViewBtn.setOnClickListener(this);
		
		topInfoView = view.findViewById(com.synoria.trip.R.id.poi_top_view);
		
		poiImg = (RoundedImageView) view.findViewById(com.synoria.trip.R.id.poi_img);
		poiImg.setOnClickListener(this);
		
		poiImgBg = view.findViewById(com.synoria.trip.R.id.poi_img_bg);
		poiImgBg.setOnClickListener(this);
		poiImgBg.setVisibility(View.VISIBLE);
		
		topFl = view.findViewById(com.synoria.trip.R.id.top_fl);
		topFl.setOnClickListener(this);
		
		topDivider = view.findViewById(com.synoria.trip.R.id.top_divider);
		
		recyclerView = (RecyclerView) view.findViewById(com.synoria.trip.R.id.detail_recycler);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		// Placeholder item typed as a travel book with the generic title. initData replaces it
		// when a POI is found; on NO_DATE it stays, so fillTitleView shows its simple name.
		infoBarItem = new InfoBarItem();
		infoBarItem.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
		infoBarItem.m_strSimpleName = mContext.getString(R.string.sTravelBook);
		dataAdapter = new DetailInfoItemAdapter(mContext, infoBarItem);
		recyclerViewAdapter = new LRecyclerViewAdapter(dataAdapter, mContext);
		recyclerView.setAdapter(recyclerViewAdapter);
		DetailInfoBean travelBookRow =  new DetailInfoBean();
		// A single row of viewType 19 is present before any data arrives.
		travelBookRow.viewType = 19;
		dataAdapter.getDataList().add(travelBookRow);
		recyclerViewAdapter.notifyDataSetChanged();
		recyclerViewAdapter.addHeaderView(topView);
		recyclerView.addOnScrollListener(scrollListener);
	}

	/**
	 * Shows the summary, share and like controls in the header; tapping the summary opens
	 * TravelBookDetailActivity.
	 */
	public void fillActionBar() {
		View sumarry = topView.findViewById(com.synoria.trip.R.id.layoutSummary);
		likeProgress = ViewHolder.get(topView, com.synoria.trip.R.id.like_progress);
		sumarry.setVisibility(View.VISIBLE);
		sumarry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToTravelBook();
			}
		});
		
		View tripShare = topView.findViewById(com.synoria.trip.R.id.layoutShare);
		tripShare.setVisibility(View.VISIBLE);
		tripShare.setOnClickListener(this);
		
		tripLikeLayout = topView.findViewById(com.synoria.trip.R.id.photo_like_layout);
		tripLikeLayout.setVisibility(View.VISIBLE);
		tripLikeLayout.setOnClickListener(this);
		tripLikeImg = (ImageView) ViewHolder.get(topView, com.synoria.trip.R.id.photo_ivLike);
		showLikeView = (TextView) topView.findViewById(com.synoria.trip.R.id.photo_tvLike);
		// A like count of 0 leaves the layout's own text in place.
		if (poiDetailInfoBean != null && poiDetailInfoBean.m_nLikeNum != 0&& showLikeView != null) {
			showLikeView.setText("" + poiDetailInfoBean.m_nLikeNum);
		}

		recordBean = new LikeRecordBean();
		recordBean.setPoiId(infoBarItem.m_nPoiId);
		recordBean.setUserId(SettingUtil.getInstance().getUserId());
		recordBean.setPoiResourceType(infoBarItem.m_OrigPoitype);

		// This second call replaces the type set just above, so the record is keyed by POI id,
		// user id and TRIP_LIKE.
		recordBean.setPoiResourceType(TRIP_LIKE);


		// An existing local record selects the icon and sets hasLikeRecord, so the next tap sends
		// an unlike.
		if (LikeOperDb.getInstance().hasLikeRecord(recordBean)) {
			if (tripLikeImg != null)
				tripLikeImg.setImageResource(R.drawable.icon_like_selected_night);
			hasLikeRecord = true;
		}
	}

	public void fillTopView() {
		userNameTv.setText(poiDetailInfoBean.m_strUser);
		// A time of 0 or less shows an empty string.
		userTimeTv.setText(poiDetailInfoBean.m_lDateTime > 0 ? Tools
				.getChatShowTimeStr(mContext,
						poiDetailInfoBean.m_lDateTime) : "");
		// Screen density is cast to int before loading the avatar, e.g. 2.75 becomes 2.
		Tools.getPoiZipPicByPathInTask(userAvatarImg,
				Tools.getTourUserPicName(poiDetailInfoBean.m_nUserPhotoPicId),
				poiDetailInfoBean.m_sUserPhotoZipFullPath,
				(int) mContext.getResources().getDisplayMetrics().density,
				R.drawable.poiphoto_loading_s);
		userAvatarImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				com.synoria.utils.Tools.showToast(R.string.sNoPersoanlPage);
			}
		});
	}

	/**
	 * A null travel book bean leaves the adapter untouched.
	 */
	public void fillTravelBookView() {
		if (null != travelBookDetailBean) {
			dataAdapter.setTravelBookbean(travelBookDetailBean);
		}
	}

	/**
	 * The posted job reads the car position, asks CTopWnd for nearby POIs and uses only the first
	 * result to load the POI detail and travel book detail. It writes those fields before sending
	 * GET_DATA; when there are no results it sends NO_DATE instead.
	 */
	public void initData() {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint position = CTopWnd.GetCarPosition();
				RecommendPOIBean[] recommendPOIBeens = CTopWnd.GetPOINearbyInfo(0, position.x, position.y, 11);
				if(null != recommendPOIBeens && recommendPOIBeens.length > 0){
					RecommendPOIBean recBean = recommendPOIBeens[0];
					infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(recBean, null, "", false);
					poiDetailInfoBean = CTopWnd.GetPoiDetailById(infoBarItem.m_nPoiId, recBean.m_fPtX, recBean.m_fPtY, 0,
							infoBarItem.m_OrigPoitype, infoBarItem.m_lOnlinePoiId, infoBarItem.next_poiId);
					travelBookDetailBean = CTopWnd.GetTravelbookDetailInfoById(infoBarItem.m_nPoiId);
					mHanlder.sendEmptyMessage(GET_DATA);
				}else{
					mHanlder.sendEmptyMessage(NO_DATE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.synoria.trip.R.id.menu_btn:
			if (menuBtnClickListener != null) {
				menuBtnClickListener.onClick(menuViewBtn);
			}
			break;
		// Like flow: no network or a request already in flight ends with a toast. Otherwise the
		// progress bar replaces the count, and hasLikeRecord picks unlike or like. The callback
		// result is posted as a message so it is handled on mHanlder's thread.
		case com.synoria.trip.R.id.photo_like_layout:
		case com.synoria.trip.R.id.image_bottom_Like:
			if (!Tools.isNetworkConnected()) {
				Tools.showToast(R.string.sAlertNetError);
				return;
			}
			if (isSendingLike || isSendingDislike) {
				Tools.showToast(R.string.sProcessing);
				return;
			}
			if (likeProgress != null)
				likeProgress.setVisibility(View.VISIBLE);
			showLikeView.setVisibility(View.GONE);
			// 处理取消点赞
			if (hasLikeRecord) {
				isSendingDislike = true;
				// The server POI id is a field of poiDetailInfoBean, narrowed to int here.
				SocketServiceImp.disLikeOnLinePoi(infoBarItem,
						(int) poiDetailInfoBean.m_lServerPoiId,
						new SocketServiceImp.SendServiceCallBack() {
							@Override
							public void callback(String result) {
								mHanlder.sendMessage(mHanlder
										.obtainMessage(DISLIKE, result));
							}
						});
				return;
			}
			SocketServiceImp.onLinePoiLikeClick(infoBarItem,
					(int) poiDetailInfoBean.m_lServerPoiId,
					new SocketServiceImp.SendServiceCallBack() {
						@Override
						public void callback(String result) {
							mHanlder.sendMessage(mHanlder.obtainMessage(
									LIKE_CLICK, result));
						}
					});
			break;
		case com.synoria.trip.R.id.layoutShare:
			// Before sharing, the summary, the first local photo id (or 0 when there is none) and
			// the online relative path are copied into infoBarItem for Tools.sharePoi.
			if (infoBarItem != null
					&& infoBarItem.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK && poiDetailInfoBean != null) {
				infoBarItem.m_sContent = poiDetailInfoBean.m_strSummary;
				if (poiDetailInfoBean.m_lLocalPhotoIds != null
						&& poiDetailInfoBean.m_lLocalPhotoIds.length > 0)
					infoBarItem.m_nSmallPicId = poiDetailInfoBean.m_lLocalPhotoIds[0];
				else
					infoBarItem.m_nSmallPicId = 0;
				infoBarItem.m_sZipFullPath = poiDetailInfoBean.m_sOnlineRelativePath;
				Tools.sharePoi(mContext, infoBarItem);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * The share button check reads the poiDetailInfoBean and infoBarItem fields rather than the
	 * parameter, so both must be non-null.
	 */
	private void getPicture(POIDetailInfoBean detailInfoBean) {
		if (Constant.isShowShareInformationBtn(
				poiDetailInfoBean.m_lServerPoiId, infoBarItem.m_OrigPoitype,
				infoBarItem.m_lTripId,
				!TextUtils.isEmpty(poiDetailInfoBean.m_strSummary))) {
			llTakePicture.setVisibility(View.VISIBLE);
		}
		if (detailInfoBean != null) {
			poiAdapter = new PoiViewPagerAdapter(
					mContext, detailInfoBean.m_lLocalPhotoIds,
					detailInfoBean.m_nPackageId, linePicture);
			poiAdapter.setZipFullPath(detailInfoBean.m_sZipFullPath);
			poiAdapter.setLocalPhotoPaths(detailInfoBean.m_slocalPhotoPath);
			poiAdapter.setOnlineRelativePaths(detailInfoBean.m_sOnlinePhotoPaths);
			// Touching the pager or starting a video stops auto-play.
			poiViewpager.setOnTouchListener(filpperTouchListener);
			poiAdapter
					.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {
						@Override
						public void play() {
							stopAutoPlayThread();
						}
					});
			poiAdapter.setOnlineRelativePath(detailInfoBean.m_sOnlineRelativePath);
			poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {
				@Override
				public void imageClick(boolean bDoubleClick, int position,
						List<PhotoInfo> onlinePictures) {
					// A single tap opens ImgPreviewActivity at the tapped position; a double tap
					// opens ShowImageGridViewActivity with the same picture lists.
					if (!bDoubleClick) {
						Intent intent = new Intent(mContext,
								ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						intent.putExtra("title",
								infoBarItem.m_strSimpleName);
						intent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						intent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						intent.putExtra("linePictures",
								(Serializable) onlinePictures);

						intent.putExtra("zipFullPath", poiDetailInfoBean.m_sZipFullPath);
						intent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						intent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						intent.putExtra("OnlineRelativePath", poiDetailInfoBean.m_sOnlineRelativePath);
						mContext.startActivity(intent);
					} else {
						Intent flIntent = new Intent(
								mContext,
								ShowImageGridViewActivity.class);
						flIntent.putExtra("title", infoBarItem.m_strSimpleName);
						flIntent.putExtra("packageId",
								poiDetailInfoBean.m_nPackageId);
						flIntent.putExtra("localPictures",
								poiDetailInfoBean.m_lLocalPhotoIds);
						flIntent.putExtra("paths", poiDetailInfoBean.m_slocalPhotoPath);
						flIntent.putExtra("onlinePaths", poiDetailInfoBean.m_sOnlinePhotoPaths);
						flIntent.putExtra("linePictures",
								(Serializable) onlinePictures);
						flIntent.putExtra("zipFullPath",
								infoBarItem.m_sZipFullPath);
						flIntent.putExtra("OnlineRelativePath",
								poiDetailInfoBean.m_sOnlineRelativePath);
						mContext.startActivity(flIntent);
					}
				}
			});
			// Only the local photo id count decides the path: one or more sets the adapter, more
			// than one also starts auto-play, and none goes to noPicture.
			if (detailInfoBean.m_lLocalPhotoIds != null
					&& detailInfoBean.m_lLocalPhotoIds.length > 0) {
				llTakePicture.setVisibility(View.GONE);
				poiViewpager.setAdapter(poiAdapter);

				if (detailInfoBean.m_lLocalPhotoIds.length > 1) {
					nextImg.setVisibility(View.VISIBLE);
					startAutoPlayThread();
				}
			} else {
				noPicture(detailInfoBean);
			}
		}
	}

	/**
	 * 填充周边服务商
	 */
	private boolean fillPartnerNearby() {
		// Appends a viewType 5 row, then, for recommended, travel book or trip items, asks
		// TourPoiView for nearby data. Exceptions in that setup are swallowed, and the method
		// returns true on every path.
		if (null != dataAdapter && null != dataAdapter.getDataList()) {
			DetailInfoBean detailInfoBean = new DetailInfoBean();
			detailInfoBean.viewType = 5;
			dataAdapter.getDataList().add(detailInfoBean);
			recyclerViewAdapter.notifyDataSetChanged();
			try {
				if (Constant.IsRecommendedPoiType(infoBarItem.m_poiRecommendedType)
						|| Constant.POI_TYPE_TRAVELBOOK == infoBarItem.m_OrigPoitype
						|| Constant.POI_TYPE_TRIP == infoBarItem.m_OrigPoitype) {
					new TourPoiView(mContext,
							infoBarItem, new LoadDataCallBack() {
								@Override
								public void loadDataSuccess(
										List<RecommendPOIBean[]> beanList) {
									// The callback expects exactly 6 arrays, in the order partner,
									// beautify, hotel, food, ticket, shopping; any other size is
									// ignored.
									if (null != beanList && beanList.size() == 6) {
										RecommendPOIBean[] partner = beanList.get(0);
										RecommendPOIBean[] beautifyList = beanList.get(1);
										
										RecommendPOIBean[] hotel = beanList.get(2);// 住宿
										RecommendPOIBean[] food = beanList.get(3);// 餐饮
										RecommendPOIBean[] ticket = beanList.get(4);// 景点
										RecommendPOIBean[] shopping = beanList.get(5);// 购物
										
										// The beautify rows use the first item's id, or 0 when the
										// array is empty.
										List<DetailInfoBean> detailBeanList = PoiUtils.placeNearby2DetailInfoBean(beautifyList,14, beautifyList.length > 0 ? beautifyList[0].m_lItemId : 0);
										
										List<DetailInfoBean> tripDetailBeanList = PoiUtils.placeNearby2DetailInfoBean(partner,15, infoBarItem.m_lTripId);
										
										List<DetailInfoBean> hotelList = PoiUtils.placeNearby2DetailInfoBean(hotel,9, infoBarItem.m_lTripId);
										List<DetailInfoBean> foodList = PoiUtils.placeNearby2DetailInfoBean(food,8, infoBarItem.m_lTripId);
										List<DetailInfoBean> ticketList = PoiUtils.placeNearby2DetailInfoBean(ticket,7, infoBarItem.m_lTripId);
										List<DetailInfoBean> shoppingList = PoiUtils.placeNearby2DetailInfoBean(shopping,6, infoBarItem.m_lTripId);
										
										hotelList.addAll(foodList);
										hotelList.addAll(ticketList);
										hotelList.addAll(shoppingList);
										
										// Rows are appended as partner (15), beautify (14), one
										// viewType 18 row, then hotel (9), food (8), ticket (7)
										// and shopping (6).
										tripDetailBeanList.addAll(detailBeanList);
										DetailInfoBean detailTourPoiBean = new DetailInfoBean();
										detailTourPoiBean.viewType = 18;
										tripDetailBeanList.add(detailTourPoiBean);
										tripDetailBeanList.addAll(hotelList);
										
										if (null != dataAdapter) {
											dataAdapter.getDataList().addAll(tripDetailBeanList);
											recyclerViewAdapter.notifyDataSetChanged();
										}
									}
								}
							});
				}

			} catch (Exception e) {
			}
		}
		return true;
	}

	private void noPicture(POIDetailInfoBean detailInfoBean) {
		// A negative category is clamped to 0, e.g. -3 gives "poiphoto_0"; getIdentifier returns 0
		// when no drawable has that name.
		if (detailInfoBean.m_nPoiCategory < 0) {
			detailInfoBean.m_nPoiCategory = 0;
		}
		resId = getResources().getIdentifier("poiphoto_"+ detailInfoBean.m_nPoiCategory, "drawable",mContext.getPackageName());
		poiAdapter.setNoPic(true, resId);
		poiViewpager.setAdapter(poiAdapter);
	}

	/**
	 * Title precedence: remark, simple name, result text, then a type label (empty for snapshots,
	 * and no change when the label id is 0), else the sTravelBook string. Both title views always
	 * get the same text.
	 */
	private void fillTitleView() {
		if (!TextUtils.isEmpty(infoBarItem.remark)) {
			detailNameTv.setText(infoBarItem.remark);
			boldPoiTitle.setText(infoBarItem.remark);
		} else if (!TextUtils.isEmpty(infoBarItem.m_strSimpleName)) {
			detailNameTv.setText(infoBarItem.m_strSimpleName);
			boldPoiTitle.setText(infoBarItem.m_strSimpleName);
		} else if (!TextUtils.isEmpty(infoBarItem.m_strResultText)) {
			detailNameTv.setText(infoBarItem.m_strResultText);
			boldPoiTitle.setText(infoBarItem.m_strResultText);
		} else if(infoBarItem.m_OrigPoitype != 0){
			if (infoBarItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT) {
				detailNameTv.setText("");
				boldPoiTitle.setText("");
			} else {
				int poiTextId = Tools.getPoiTypeTextId(mContext.getResources(),infoBarItem.m_OrigPoitype,
						mContext.getPackageName());
				if(poiTextId != 0){
					detailNameTv.setText(mContext.getString(poiTextId));
					boldPoiTitle.setText(mContext.getString(poiTextId));
				}
			}
		}else{
			detailNameTv.setText(mContext.getString(R.string.sTravelBook));
			boldPoiTitle.setText(mContext.getString(R.string.sTravelBook));
		}
	}

	/**
	 * 设置POIIcon
	 * @param imgView
	 * @param isDayNight
	 */
	private void setPoiIcon(ImageView imgView, boolean isDayNight, boolean isLoadColor) {
		// Delegates to PoiLogic with the day or night flag.
		PoiLogic.getInstance().setDetailPagePoiIcon(mContext, imgView, infoBarItem, isDayNight);
	}
	
	/**
	 * 图文滑动线程
	 */

	private boolean isPlaying = false;
	/**
	 * Replaced on each start, because a cancelled java.util.Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private AutoPlayTask autoTask;

	/**
	 * Acts only while playing; it cancels the timer and purges its queue, leaving a cancelled
	 * Timer that startAutoPlayThread must replace.
	 */
	public void stopAutoPlayThread() {
		if (isPlaying) {
			isPlaying = false;
			if (null != timer) {
				timer.cancel();
				timer.purge();
			}
		}
	}

	public void startAutoPlayThread() {
		try {
			// Starts only when the pager has more than one page and nothing is playing;
			// pagePosition restarts at 0. Any exception, such as a pager without an adapter, is
			// swallowed.
			if (poiViewpager.getAdapter().getCount() > 1 && !isPlaying) {
				isPlaying = true;
				pagePosition = 0;
				if (null != timer) {
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				autoTask = new AutoPlayTask();
				// The first step fires at once, then one every 1500 ms.
				timer.schedule(autoTask, 0, 1500);
			}
		} catch (Exception e) {
		}
	}

	private int pagePosition = 0;
	/** True while PAGE_CODE moves the pager, so onPageSelected keeps auto-play running. */
	private boolean autoPaging;

	/**
	 * Runs on the Timer thread and only posts PAGE_CODE, so mHanlder changes the page. Example:
	 * with 3 local photos and no online pictures, the indexes go 0, 1, 2, 0, and so on.
	 */
	public class AutoPlayTask extends TimerTask {

		@Override
		public void run() {
			if (linePicture == null)
				return;
			mHanlder.sendMessage(mHanlder.obtainMessage(
					PAGE_CODE,pagePosition
							% ((poiDetailInfoBean.m_lLocalPhotoIds == null ? 0: poiDetailInfoBean.m_lLocalPhotoIds.length) + linePicture.size()),
					0));
			pagePosition++;
		}
	}

	/**
	 * Any touch stops auto-play; returning false lets the pager still handle the gesture.
	 */
	private View.OnTouchListener filpperTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			stopAutoPlayThread();
			return false;
		}
	};
	
	/**
	 * 跳转到旅游书的详情
	 */
	public void jumpToTravelBook() {
		// Passes the title, the travel book bean and the current infoBarItem as extras.
		Intent intent = new Intent();
		intent.setClass(mContext, TravelBookDetailActivity.class);
		intent.putExtra("title", infoBarItem.m_strSimpleName);
		intent.putExtra("travelBookBean", travelBookDetailBean);
		intent.putExtra("infoBarItem", infoBarItem);
		mContext.startActivity(intent);
	}
	
	/**
	 * The host supplies the action for the menu button, which onClick forwards with menuViewBtn as
	 * the view.
	 */
	public void setDrawerClickListener(View.OnClickListener onClickListener) {
		this.menuBtnClickListener = onClickListener;
	}
}
