/*
 * Builds a side menu panel. It inflates a header layout plus a list of entries and makes itself
 * the click listener for the header, the entry rows and the header icons. In onClick it starts the
 * matching screen or jumps to another app, and records a usage id for most list entries. Owners
 * configure it after construction: initTopImageHeight and setTopImageContent for the banner,
 * setMenuViewBg for theme colors, initMenuView or setUseName/setUseAvatar for the account header,
 * and setLanguage or setMenuShowOrientation to refresh text or rebuild the list. User state is
 * read from SettingUtil and UserOperDb each time it is needed rather than kept here.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.common.utils.tools.SwitchAppUtils;
import com.synoria.CTopWnd;
import com.synoria.db.UserOperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.AttractionFragmentActivity;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.DownloadMoreBoobuzAppActivity;
import com.synoria.map.EatFragmentActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.map.LanguageActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.ShareActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripFragmentActivity;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

public class MenuView extends RelativeLayout implements View.OnClickListener {
	private Intent intent;
	private TextView eatDrinkTv;
	private TextView visitTv;
	private TextView helicopterTv;
	private TextView myTripTv;
	private TextView shoppingTv;
	private TextView menu_personal_page;
	private TextView sleepTv;
	private TextView travelBookTv;
	private TextView diyTv;
	private TextView questionTv;
	private TextView languageTv;
	private TextView shareAppTv;
	private TextView downloadMapTv;
	private TextView downloadMoreAppTv;
	private TextView userNameView;
	private Context mContext;
    /**
     * Filled in by the runnable posted in each constructor, so it reads 0 until that runnable has
     * run.
     */
    private int mapPackageID=0;
	/**
	 * Language display names, indexed by the value of the language setting; setLanguage picks the
	 * current one from here.
	 */
	private String[] languageArrs;
	private ImageView QRCodeImg;
	private ImageView mapImg;
	private ImageView bookingImg;
	private ImageView sharingImg;
	private ImageView nextImg;
	private View bottomDivider;
    private View topView;
    private MenuClickCallBack clickback;
    private SimpleDraweeView topImageView;
    private SimpleDraweeView userPhotoView;
    private TextView languageValueTv;
    private LinearLayout menuHeardContainerView;
    /**
     * Receives the themed background in setMenuViewBg.
     */
    private View menuLayoutView;
    /**
     * Set true only by setUseAvatar with a non-null bitmap; while false, setMenuViewBg puts the
     * themed placeholder into the photo view.
     */
    private boolean ishavePhoto;

	public interface MenuClickCallBack {
        @SuppressWarnings("unused")
		void onClick(int id);
    }
    public MenuView(Context context) {
		super(context);
		mContext = context;
		// The package id lookup is posted to the application handler instead of running inline, so
		// mapPackageID stays 0 until the handler runs it; initView below does not depend on it.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mapPackageID = CTopWnd.GetMapCenterPackageId();
			}
		});
        initView();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mapPackageID = CTopWnd.GetMapCenterPackageId();
			}
		});
        initView();
	}
	/**
	 * Header views must be bound before heardViewByOrientation runs, because that call ends in
	 * setLanguage, which writes to menu_personal_page, userNameView and the list labels.
	 */
	private void initView(){
		languageArrs = mContext.getResources().getStringArray(R.array.language_type);
		view = LayoutInflater.from(mContext).inflate(com.synoria.trip.R.layout.menu_view, null);
		topView = view.findViewById(com.synoria.trip.R.id.top_view);
		topView.setOnClickListener(this);
        topImageView = (SimpleDraweeView) view.findViewById(com.synoria.trip.R.id.trip_menu_top_image);
        userPhotoView = (SimpleDraweeView) view.findViewById(com.synoria.trip.R.id.user_photo);
        userNameView = (TextView) view.findViewById(com.synoria.trip.R.id.user_name);
        mapImg = (ImageView)view.findViewById(com.synoria.trip.R.id.img_switch_to_map);
        bookingImg = (ImageView)view.findViewById(com.synoria.trip.R.id.img_switch_to_booking);
        sharingImg = (ImageView)view.findViewById(com.synoria.trip.R.id.img_switch_to_sharing);
        QRCodeImg = (ImageView) view.findViewById(com.synoria.trip.R.id.imageview_qr);
        nextImg = (ImageView)view.findViewById(com.synoria.trip.R.id.user_next);
        menuHeardContainerView = (LinearLayout)view.findViewById(com.synoria.trip.R.id.menu_header_container_view);
        menu_personal_page = (TextView)view.findViewById(com.synoria.trip.R.id.menu_personal_page);
        heardViewByOrientation(menuHeardContainerView);
        menuLayoutView = view.findViewById(com.synoria.trip.R.id.menu_layout);
        // This divider id comes from the shared utils resources, not from the trip resources used
        // for the other lookups.
        bottomDivider = view.findViewById(R.id.bottom_divider);
		addView(view);
	}

    /**
     * Sets the banner height to a 16:9 ratio of the given width using integer math. For example,
     * screenWidth 1080 gives 9 * 1080 / 16 = 607, with the .5 truncated. The view's existing
     * params object is changed and then set again so the new height is laid out.
     */
    public void initTopImageHeight(int screenWidth){
        int height = 9 * screenWidth / 16;
        ViewGroup.LayoutParams layoutParams = topImageView.getLayoutParams();
        layoutParams.height = height;
        topImageView.setLayoutParams(layoutParams);
    }

    /**
     * Starts loading url into the banner and keeps the bean next to it.
     */
    public void setTopImageContent(String url, RecommendPOIBean recommendPOIBean){
        ImageLoader.loadImage(topImageView, url);
        this.recommendPOIBean = recommendPOIBean;
    }

    private RecommendPOIBean recommendPOIBean;

    /**
     * Clears the container and inflates a fresh menu_view_list into it, so each call replaces
     * every entry view. Listeners are attached again, the TextView fields are rebound to the new
     * children, and setLanguage fills their text. Both orientation branches inflate the same
     * layout.
     */
    private void heardViewByOrientation(LinearLayout menuHeardContainerView)
	{
        menuHeardContainerView.removeAllViews();
        View view = null;
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			view = LayoutInflater.from(mContext).inflate(com.synoria.trip.R.layout.menu_view_list, null);
		}
		else
		{
			view = LayoutInflater.from(mContext).inflate(com.synoria.trip.R.layout.menu_view_list, null);
		}
        menuHeardContainerView.addView(view);


		// Every entry row routes to this view's onClick, which switches on the row id.
		view.findViewById(com.synoria.trip.R.id.trip_map_download_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_helicopter_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_my_trip_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_travelbook_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_diytour_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_sleep_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_eat_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_visit_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_shop_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_question_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_language_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_download_more_app_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_share_and_update_view).setOnClickListener(this);
		view.findViewById(com.synoria.trip.R.id.trip_set_view).setOnClickListener(this);
        downloadMapTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_map_download_tv);
        helicopterTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_helicopter_tv);
        myTripTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_my_trip_tv);
        travelBookTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_travelbook_tv);
        diyTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_diytour_tv);
        sleepTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_sleep_tv);
        eatDrinkTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_eat_tv);
        visitTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_visit_tv);
        shoppingTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_shop_tv);
        downloadMoreAppTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_download_more_app_tv);
		questionTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_question_tv);
        shareAppTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_share_and_update_tv);
		languageTv = (TextView) view.findViewById(com.synoria.trip.R.id.trip_language_tv);
		languageValueTv  =(TextView) view.findViewById(com.synoria.trip.R.id.trip_language_value_tv);
		setLanguage();
		initListener();
	}
	/**
	 * Reapplies each localized label from resources, so calling it after a language change
	 * refreshes the list and header text. The user name is replaced with the login prompt only
	 * when there is no default user or loginSuccess() is below 1. Otherwise the name set earlier
	 * stays.
	 */
	public void setLanguage(){
		downloadMapTv.setText(R.string.sMapDownload);
		helicopterTv.setText(R.string.sHelicopterSightseeing);
		myTripTv.setText(R.string.sMyTrip);
		travelBookTv.setText(R.string.sTravelBook);
		diyTv.setText(R.string.sViatorDIY);
		sleepTv.setText(R.string.s3002);
		eatDrinkTv.setText(R.string.s3003);
		visitTv.setText(R.string.sVisit);
		shoppingTv.setText(R.string.s3005);
		downloadMoreAppTv.setText(R.string.sDownloadMoreBoobuzApp);
		questionTv.setText(R.string.sQuestions);
        shareAppTv.setText(R.string.sShareTheApp);
		menu_personal_page.setText(R.string.sMyAccountWithColon);
		DefaultUser user = UserOperDb.getInstance().getDefaultUser();
		if (user == null||SettingUtil.getInstance().loginSuccess() <1) {
			userNameView.setText(R.string.sTipTop1Login);
		}
		languageTv.setText(R.string.sLanguage);
		// getLanguage() is used directly as the array index, so it must lie within language_type's
		// bounds; a value past the end throws ArrayIndexOutOfBoundsException.
		languageValueTv.setText(languageArrs[SettingUtil.getInstance().getLanguage()]);

	}
	/**
	 * The header shortcut icons and the QR icon share the same onClick dispatcher as the list
	 * rows.
	 */
	private void initListener() {
		mapImg.setOnClickListener(this);
		bookingImg.setOnClickListener(this);
		sharingImg.setOnClickListener(this);
		QRCodeImg.setOnClickListener(this);
	}
	public void hideQRCodeImg(){
        if (QRCodeImg != null)
            QRCodeImg.setVisibility(View.GONE);

	}
	public void  hideMenuPersonalPage(){
        if (menu_personal_page != null)
            menu_personal_page.setVisibility(View.GONE);

	}
	public void  showMenuPersonalPage(){
        if (menu_personal_page != null)
            menu_personal_page.setVisibility(View.VISIBLE);


	}
 /**
  * Applies the current theme. Colors and drawables are read by fixed index from the themed
  * TypedArray, with opaque black as the fallback text color. The context must be an Activity
  * because of the cast. A loaded avatar is kept; the photo view gets the theme placeholder only
  * while ishavePhoto is false. The array is recycled at the end and must not be read afterwards.
  */
 public void  setMenuViewBg(Context context)
     {
	 TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
		userNameView.setTextColor(typedArray.getColor(23,0xff000000));
        menu_personal_page.setTextColor(typedArray.getColor(23,0xff000000));
        menuLayoutView.setBackgroundDrawable(typedArray.getDrawable(3));
		topView.setBackgroundDrawable(typedArray.getDrawable(48));
        if (!ishavePhoto)
		userPhotoView.setImageDrawable(typedArray.getDrawable(238));
		QRCodeImg.setImageDrawable(typedArray.getDrawable(392));
		nextImg.setImageDrawable(typedArray.getDrawable(177));
        bottomDivider.setBackgroundDrawable(typedArray.getDrawable(44));
	 typedArray.recycle();
     }

	/**
	 * Root of menu_view, assigned in initView; heardViewByOrientation uses a local variable with
	 * the same name instead.
	 */
	View view = null;
	private String currentLanguageStr  ="";

	private void HideDrawerMenu(){
		Activity activity = (Activity)mContext;
		if(activity instanceof MapActivity){
		}
	}

	/**
	 * A null bitmap is ignored, which leaves both the current image and ishavePhoto unchanged.
	 */
	public void setUseAvatar(Bitmap bitmap){
		if(bitmap != null){
            ishavePhoto = true;
            userPhotoView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Showing a name also reveals the QR icon, which initMenuView hides for signed-out users.
	 */
	public void setUseName(String useName){
		userNameView.setText(useName);
		QRCodeImg.setVisibility(View.VISIBLE);
	}
	public void setClickCallback(MenuClickCallBack clickback){
        this.clickback = clickback;
    }
	/**
	 * Dispatches on the clicked view's id. Cases that open a tracked screen set moduleId, and a
	 * non-zero moduleId is passed to StaticRecordLogic after the switch. Cases that leave it at 0
	 * record nothing: the login header, QR, the app switches, settings and share.
	 */
	@Override
	public void onClick(View v) {
		int moduleId = 0;
		switch (v.getId()) {
		case R.id.btnBack:
			HideDrawerMenu();
			break;
        case com.synoria.trip.R.id.top_view:
            // A positive stored user id counts as signed in. Then the login screen opens at
            // showPos 2 with a photo-setting string id; otherwise it opens at showPos 0.
            long userId = SettingUtil.getInstance().getUserId();
            if (userId > 0) {
            	intent = new Intent(mContext, GuideLoginActivity.class);
                intent.putExtra("showPos", 2);
                intent.putExtra("id", R.string.sSetPhoto);
                mContext.startActivity(intent);
            } else {
            	intent = new Intent(mContext, GuideLoginActivity.class);
                intent.putExtra("showPos", 0);
                mContext.startActivity(intent);
            }
            break;
        case com.synoria.trip.R.id.imageview_qr:
        	Intent i = new Intent(mContext,QrPreviewActivity.class);
        	// The stored user id is passed under the key userId.
        	i.putExtra("userId", SettingUtil.getInstance().getUserId());
        	mContext.startActivity(i);
        	break;
        // Both ids share one branch, which opens the nearby screen with showType 3.
        case com.synoria.trip.R.id.trip_view:
        case com.synoria.trip.R.id.trip_my_trip_view:
        	moduleId = 100003003;
			Intent intent = new Intent(mContext, PlaceBrandNearbyActivity.class);
			intent.putExtra("showType", 3);
			mContext.startActivity(intent);
			break;
        case com.synoria.trip.R.id.img_switch_to_map:
        	// These three icons hand off to another app by package name through SwitchAppUtils.
        	SwitchAppUtils.jump2OtherBoobuApp(mContext,"com.synoria.worldlist");
        	break;
        case com.synoria.trip.R.id.img_switch_to_booking:
        	SwitchAppUtils.jump2OtherBoobuApp(mContext,"com.synoria.booking");
            break;
        case com.synoria.trip.R.id.img_switch_to_sharing:
        	SwitchAppUtils.jump2OtherBoobuApp(mContext,"com.synoria.buz");
            break;
        case com.synoria.trip.R.id.trip_map_download_view:
        	moduleId = 100003002;
        	// The package id is read again at click time rather than taken from mapPackageID.
        	int mapPackageId = CTopWnd.GetMapCenterPackageId();
			intent = new Intent(mContext, NewMapDownloadActivity.class);
			intent.putExtra("mapPackageId", mapPackageId);
			mContext.startActivity(intent);
            break;
        case com.synoria.trip.R.id.trip_download_more_app_view:
        	moduleId = 100003011;
        	mContext.startActivity(new Intent(mContext, DownloadMoreBoobuzAppActivity.class));
            break;
        case com.synoria.trip.R.id.trip_set_view:
        	mContext.startActivity(new Intent(mContext, com.synoria.map.NewSetActivity.class));
        	break;
        case com.synoria.trip.R.id.trip_share_and_update_view:
        	mContext.startActivity(new Intent(mContext, ShareActivity.class));
            break;
        case com.synoria.trip.R.id.trip_language_view:
        	moduleId = 100003012;
			mContext.startActivity(new Intent(mContext, LanguageActivity.class));
            break;
        case com.synoria.trip.R.id.trip_question_view:
        	moduleId = 1000030013;
        	// Opens the call center through JumpUtils with the argument 1.
        	JumpUtils.jump2CallCenter(mContext, 1);
            break;
        case com.synoria.trip.R.id.trip_travelbook_view:
        	moduleId = 100003004;
			mContext.startActivity(new Intent(mContext, TravelBookFragmentActivity.class));
            break;
        case com.synoria.trip.R.id.trip_diytour_view:
        	moduleId = 100003005;
			mContext.startActivity(new Intent(mContext, TripFragmentActivity.class));
            break;
        case com.synoria.trip.R.id.trip_sleep_view:
        	moduleId = 100003006;
			mContext.startActivity(new Intent(mContext, HotelFragmentActivity.class));
            break;
		case com.synoria.trip.R.id.trip_eat_view:
        	moduleId = 100003007;
			mContext.startActivity(new Intent(mContext, EatFragmentActivity.class));
			break;
		case com.synoria.trip.R.id.trip_visit_view:
        	moduleId = 100003008;
			mContext.startActivity(new Intent(mContext, AttractionFragmentActivity.class));
			break;
		case com.synoria.trip.R.id.trip_shop_view:
        	moduleId = 100003009;
			mContext.startActivity(new Intent(mContext, CouponFragmentActivity.class));
			break;
		case com.synoria.trip.R.id.trip_helicopter_view:
        	moduleId = 1000030010;
			// The helicopter entry reuses the map screen, marked by the fromMenuView extra set to
			// 1.
			Intent intent2 = new Intent(mContext, MapActivity.class);
			intent2.putExtra("fromMenuView", 1);
			mContext.startActivity(intent2);
			break;
		default:
			break;
		}

        // Zero means there is nothing to record, so every module id assigned above must be
        // non-zero.
        if (moduleId != 0) {
            StaticRecordLogic.getInstance().addRecord(moduleId);
		}
	}
	
	/**
	 * Rebuilds the entry list for the current configuration; call this after an orientation
	 * change. Because the entries are recreated, their text is set again through setLanguage.
	 */
	public void setMenuShowOrientation(){
        heardViewByOrientation(menuHeardContainerView);
	}
	/**
	 * Refreshes the header from stored user data. Signed in (positive user id) with a saved
	 * profile: show the account link and the nickname, plus either the profile image url or the
	 * no-photo drawable when the url is empty. Signed in without a profile row: login prompt and
	 * placeholder. Signed out: login prompt and placeholder, with both the QR icon and the account
	 * link hidden. QR visibility is not changed for signed-in users.
	 */
	public void initMenuView() {
        long userId =  SettingUtil.getInstance().getUserId();
        if (userId > 0) {
            menu_personal_page.setVisibility(View.VISIBLE);
            UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getImage()))
                    ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
                else
                    ImageLoader.loadImage(userPhotoView, bean.getImage());

                userNameView.setText(bean.getNickName());
            }else {
                userNameView.setText(R.string.sTipTop1Login);
                ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
            }
        }else {
            userNameView.setText(R.string.sTipTop1Login);
            ImageLoader.loadDrawable(userPhotoView, R.drawable.login_nophoto);
            QRCodeImg.setVisibility(View.GONE);
            menu_personal_page.setVisibility(View.GONE);
        }
	}
}
