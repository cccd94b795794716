/*
 * Shows the detail screen for one point of interest. onCreate reads an InformationJumpBean from
 * the launch intent, then builds views for the description (plain text or HTML in a WebView),
 * opening hours, a photo strip, contact rows, recommended nearby items and a "nearby" shortcut.
 * getIntentData must run before initView and initData, because both read the fields it fills;
 * initView must run before initData, because initData writes into views that initView looks up.
 * The activity registers a TTS listener and an online-data listener with singletons in onCreate
 * and removes both in onDestroy. TTS callbacks and the online info payloads reach the views
 * through mRefreshHandler messages, so view changes happen on the main thread.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.youdao.YouDaoTranslate;
import com.common.utils.youdao.YouDaoTranslateListener;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.bean.InformationJumpBean;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiFlushBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.OnLineDataListener;
import com.synoria.map.logics.POIOnlineDataLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIGenInforBean;
import com.synoria.taxi.bean.POIGenInforBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CustomScrollView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.SlideBackRecyclerView;
import com.synoria.views.SwipeBackActivity;
import com.synoria.views.TranslateDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI详情页面
 */

public class InformationActivity extends SwipeBackActivity implements OnClickListener {
	private Context mContext;
	/**
	 * Launch payload read in getIntentData; when it is null, onCreate builds no views and sets no
	 * click handlers.
	 */
	private InformationJumpBean informationJumpBean;
	/**
	 * Filled in getIntentData with id, normalised resource type and coordinates; it is created
	 * even when the intent carries no bean.
	 */
	private InfoBarItem mInfoItem;
	private int poiId;
	private long serverId;
	private String title;
	private int packageId;
	/**
	 * Set when the bean's trip id is above 0; onCreate and initView then hide the contact rows and
	 * the nearby shortcut.
	 */
	private boolean isTripPoi = false;
	private WebView mWebView;
	private TextView informationText;
	/**
	 * Comes from a separate "ttsString" intent extra; when it is empty, initView leaves the voice
	 * button without a listener.
	 */
	private String ttsString;
	/**
	 * Copied from the bean, then normalised in getIntentData: boobuz entries become 3 and the rest
	 * keep the bean value, so later type checks see the normalised number.
	 */
	private int poiResourType;
	/**
	 * Offline description with every "(null)" substring removed; it may be plain text or HTML,
	 * depending on the branch initData takes.
	 */
	private String offLineInfoContent;

	private LinearLayout resContainer;
	private LinearLayout coffeeContainer;
	private LayoutInflater mInflater;
	private MPoint mPoint;
	private CustomScrollView scrollView;
	private View back2Top;
	/**
	 * Both flags come from the original resource type before normalisation, so they still hold
	 * after poiResourType is rewritten.
	 */
	private boolean bBoobuz;
	private boolean bSnapShot;
	private long boobuzId;
	private boolean isShowShareInformation;
	private int m_nRecommendedType;
	private int m_nOrigPoiType;
	/**
	 * Only index 0 of each array is rendered, by fillInformation.
	 */
	private RecommendPOIBean[] coffeeBean;
	private RecommendPOIBean[] somethingBean;
	private BitmapUtils bitmapUtils;
	/**
	 * Contact views; initData fills them from the intent and a GENINFO message may overwrite them
	 * later.
	 */
	private View telView;
	private CustomUrlTextView telText;
	private View shareInformationView;
	/**
	 * Contact strings read in onClick; a non-empty GENINFO value replaces the intent value.
	 */
	private String telString;
	private String emailString;
	private String webSiteString;
	/**
	 * Chosen in initView and read in onClick to pick which photo page the nearby shortcut opens;
	 * isOnLinePhoto is checked first.
	 */
	private boolean isPhoto = false;
	private boolean isOnLinePhoto = false;
	private TextView emailTv;
	private TextView webTv;
	private View webSite;
	private View email;
	private View everyHotel;
	private TextView everyHotelText;
	private SlideBackRecyclerView poiInfoRecyclerView;
	private PoiInfoPhotoAdapter poiInfoPhotoAdapter;
	/**
	 * Photo list from the intent or from an INFO message; fillPoiInfoPhotos removes null entries
	 * from it in place.
	 */
	private List<PhotoInfo> onLinePhoto;
	/**
	 * m_sZipFullPath is passed to picture extraction and image preview; m_sOnlineFolderPath is
	 * used to build picture URLs in getData.
	 */
	public String m_sZipFullPath = "";
	public String m_sOnlineFolderPath = "";
	private OpenOrCloseShopTimeView openOrCloseShopTimeView;
	private View openTimeLayout;
	
	/**
	 * Handler message codes; the handler also answers to the literal 0 (image refresh) and 2
	 * (playback finished).
	 */
	private final int GENINFO=201;
	private final int INFO=202;
	private final int START_PLAY = 3;
	private final int STOP_PLAY = 4;
	private final int START_ANIM = 5;
	private final int STOP_ANIM = 6;
	/**
	 * Called with a PoiFlushBean; each modified flag triggers the matching fetch method, and a
	 * null payload is ignored.
	 */
	private OnLineDataListener dataListener =new OnLineDataListener() {
		@Override
		public void flushOnLineData(Object obj) {
			PoiFlushBean flushBean=(PoiFlushBean)obj;
			if (flushBean!=null) {
				if (flushBean.isbPoiGeneInfoModify()) {
					getPoiGeneInfo();
				}
				if (flushBean.isbPoiInfoModify()) {
					getPoiInfo();
				}
			}
		}
	};
	/**
	 * When true and the POI is not boobuz, non-photo content is rendered as HTML in the WebView.
	 */
	private boolean bLocalInfo = true;
	/**
	 * Parallel lists filled by getData: records[i] holds the picture file name and files[i] holds
	 * its online URL. openImage finds the index by name and passes the whole URL list on.
	 */
	private List<String> files=  new ArrayList<String>();
	private List<String> records=  new ArrayList<String>();
	/**
	 * Static coordinates and name are forwarded to the share screen as extras.
	 */
	public int m_nStaticLat = 0;
	public int m_nStaticLng = 0;
    /**
     * Read from the "travelBookId" extra; it is matched against TTS event ids and against
     * SynoriaApplication.informationTTSPlayId. When it is 0, startPlayInfoVoice does nothing.
     */
    private int travelBookId;
	private String staticName;
    private boolean m_bOnlinePOI = false;
    /**
     * Last animation started by startVoiceAnim, so stopVoiceAnim can stop it.
     */
    private AnimationDrawable voiceAnimation;

	/**
	 * Runs on the main thread, so listeners and worker threads send messages here instead of
	 * touching views themselves.
	 */
	private final Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case 0: {
                    // Assigns each img element's src to its own value, which makes the page fetch
                    // the images again, and forces the images visible with display:block.
                    mWebView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");for(var i=0;i<objs.length;i++)  {    var imgSrc =objs[i].getAttribute(\"src\");     objs[i].setAttribute(\"src\",imgSrc);    objs[i].setAttribute(\"style\",\"display:block;\");}})()");
                    Debuglog.i("pic", "加载图片");
                    break;
                }
                // GENINFO parses the JSON into GetPOIGenInforBean. Each non-empty telephone,
                // website or email replaces the stored string and shows its row; empty values
                // leave the earlier state alone.
                case GENINFO:{
                    // A null payload skips all parsing.
                    String str = (String) msg.obj;
                    if(str!=null) {
                        Gson gson = new Gson();
                        GetPOIGenInforBean infoBean = gson.fromJson(str, GetPOIGenInforBean.class);
                        POIGenInforBean geneInfoBean = null;
                        if(infoBean!=null){
                            geneInfoBean = infoBean.information;
                        }
                        if(geneInfoBean!=null){
                            if(!TextUtils.isEmpty(geneInfoBean.getTelephone())){
                                telText.setText(geneInfoBean.getTelephone());
                                telString = geneInfoBean.getTelephone();
                                // The tel row gets its listener here because the intent may have
                                // had no number, in which case initData did not set one.
                                telView.setOnClickListener(InformationActivity.this);
                                telView.setVisibility(View.VISIBLE);
                            }
                            if(!TextUtils.isEmpty(geneInfoBean.getWebsite())){
                                webTv.setText(geneInfoBean.getWebsite());
                                webSiteString = geneInfoBean.getWebsite();
                                webSite.setVisibility(View.VISIBLE);
                            }
                            if(!TextUtils.isEmpty(geneInfoBean.getEmail())){
                                emailString = geneInfoBean.getEmail();
                                email.setVisibility(View.VISIBLE);
                                emailTv.setText(geneInfoBean.getEmail());
                            }
                        }
                    }
                    break;
                }
                // INFO carries the full information JSON, which this case reads twice: once with
                // org.json for opening hours and once with Gson for content and photos.
                case INFO:{
                    String str = (String) msg.obj;
                    if(str!=null) {
                        {
                            try {
                                // Walks information.property.openTime; if a key along that path is
                                // missing, JSONException is caught and printed, and the Gson parse
                                // below still runs.
                                JSONObject result = (new JSONObject(str)).getJSONObject("information").getJSONObject("property").getJSONObject("openTime");
                                if (result!=null){
                                    openTimeLayout.setVisibility(View.VISIBLE);
                                    openOrCloseShopTimeView.setOpenCloseTime(result.toString());
                                }else if (informationJumpBean.offlineOpentime == null){
                                    openTimeLayout.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        Gson gson = new Gson();
                        GetPOIFullInforBean infoBean = gson.fromJson(str, GetPOIFullInforBean.class);
                        PoiInfoBean information = null;
                        if(infoBean!=null){
                            information = infoBean.information;
                        }
                        if(information!=null){
                            String content = "";
                            // Non-empty online content is shown as plain text and the WebView is
                            // hidden; empty content hides both views.
                            if(!TextUtils.isEmpty(information.getContent())) {
                                mWebView.setVisibility(View.GONE);
                                content = information.getContent();
                                informationText.setVisibility(View.VISIBLE);
                                informationText.setText(content);
                            }else{
                                mWebView.setVisibility(View.GONE);
                                informationText.setVisibility(View.GONE);
                            }
                            // Replaces whatever photo list the intent supplied, then rebuilds the
                            // strip.
                            onLinePhoto = information.getPhoto();
                            fillPoiInfoPhotos();
                        }
                    }
                    break;
                }
                case START_PLAY:
                    startPlayInfoVoice();
                    break;

                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;

                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
                // Sent by ttsListener when playback completes; it resets the icon and stops TTS,
                // the same as STOP_PLAY.
                case 2:
                    stopPlayInfoVoice();
                    break;
			}
		}
	};

    /**
     * Registers both listeners before reading the intent, so they are registered even without a
     * bean; onDestroy removes them in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
        mContext = this;
        // Snapshot of the current position, used later as the origin for each recommended item's
        // distance.
        mPoint = CTopWnd.GetPosition();
        POIOnlineDataLogic.getInstance().addRecListener(dataListener);
        getIntentData();
        if (informationJumpBean != null) {
            initView();
            initData();
            // Runs after initData because initData may have shown these rows; for trip POIs this
            // hides them again.
            if (isTripPoi){
                webSite.setVisibility(View.GONE);
                everyHotel.setVisibility(View.GONE);
                telView.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            }
            if(isShowShareInformation){
                shareInformationView.setVisibility(View.VISIBLE);
            }else{
                shareInformationView.setVisibility(View.GONE);
            }
            // Opens OwnPlaceEditActivity for a result, passing the POI id widened to long, the
            // names, the static coordinates and the online info bean.
            shareInformationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OwnPlaceEditActivity.class);
                    intent.putExtra("poiId", (long)poiId);
                    intent.putExtra("poiName", title);
                    intent.putExtra("staticPoiName", staticName);
                    intent.putExtra("staticLng", m_nStaticLng);
                    intent.putExtra("staticLat", m_nStaticLat);
                    intent.putExtra("bShowProduct",false);
                    intent.putExtra("poiOnlineInfo", informationJumpBean.getPoiOnlineInfoBean());
                    ((Activity) mContext).startActivityForResult(intent, 206);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
        POIOnlineDataLogic.getInstance().removeRecListener(dataListener);
    }


    /**
     * Copies the bean's values into fields and the info item; nothing is set when the intent has
     * no "informationJumpBean" extra.
     */
    private void getIntentData() {
        mInfoItem =new InfoBarItem();
        Intent intent = getIntent();
        informationJumpBean = (InformationJumpBean) intent.getSerializableExtra("informationJumpBean");
        if (informationJumpBean != null) {
            poiId = informationJumpBean.getPoiId();
            serverId=informationJumpBean.getServerId();
            title = informationJumpBean.getTitle();
            // Any trip id above 0 marks the POI as part of a trip.
            if (informationJumpBean.getTripId() > 0) {
                isTripPoi = true;
            }
            poiResourType=informationJumpBean.getReourceType();
            if (poiResourType==Constant.POI_TYPE_BOOBUZ) {
                bBoobuz =true;
            }

            if (poiResourType==Constant.POI_TYPE_SNAPSHOT) {
                bSnapShot =true;
            }

            isShowShareInformation = informationJumpBean.isShowShare();
            // Normalises the type: boobuz becomes 3, type 2 stays 2 and reloads serverId, and
            // anything else keeps the bean value. For example, a snapshot POI keeps its own type,
            // with bSnapShot set above.
            if (bBoobuz) {
                boobuzId =informationJumpBean.getBoobuzUserId();
                poiResourType= 3;
            }else if (poiResourType== 2) {
                serverId=informationJumpBean.getServerId();
                poiResourType=2;
            }else {
                poiResourType = informationJumpBean.getReourceType();
            }
            // Strips literal "(null)" text from the content; the null check keeps a missing
            // description null.
            if (informationJumpBean.getOffLineInfoContent() != null) {
                offLineInfoContent = informationJumpBean.getOffLineInfoContent().replace("(null)", "");
            }
            bLocalInfo = informationJumpBean.isbLocalInfo();
            packageId = informationJumpBean.getPackageId();
            onLinePhoto = informationJumpBean.getOnLinePhotoList();
            m_nRecommendedType = informationJumpBean.getM_nRecommendedType();
            m_nOrigPoiType = informationJumpBean.getM_nOrigPoiType();
            coffeeBean = informationJumpBean.getCoffeeBean();
            somethingBean = informationJumpBean.getSomethingBean();
            telString = informationJumpBean.getTel();
            emailString = informationJumpBean.getEmail();
            webSiteString = informationJumpBean.getWebSite();

            staticName = informationJumpBean.getStaticPoiName();
            m_nStaticLat = informationJumpBean.getM_nStaticLat();
            m_nStaticLng = informationJumpBean.getM_nStaticLng();
            m_bOnlinePOI = informationJumpBean.isM_bOnlinePOI();
            m_sZipFullPath = informationJumpBean.getM_sZipFullPath();
            m_sOnlineFolderPath = informationJumpBean.getM_sOnlineFolderPath();
            float mx = informationJumpBean.getX();
            float my = informationJumpBean.getY();

            // The info item carries the normalised type, not the bean's original type.
            mInfoItem.m_nPoiId = poiId;
            mInfoItem.m_OrigPoitype = poiResourType;
            mInfoItem.m_fx = mx;
            mInfoItem.m_fy = my;

            // travelBookId and ttsString come from their own intent extras, not from the bean.
            travelBookId = intent.getIntExtra("travelBookId", 0);
            ttsString = intent.getStringExtra("ttsString");
        }
    }

    /**
     * Fills content, hours, photos and contact rows from intent data; it needs the views from
     * initView and the fields from getIntentData.
     */
    private void initData() {
		// Opening-hours order: offline hours containing "shop" come first, then non-empty
		// openTimeJson, otherwise the row is hidden. An INFO message can show it later.
		if(informationJumpBean.offlineOpentime !=null && informationJumpBean.offlineOpentime.contains("shop")) {
			openTimeLayout.setVisibility(View.VISIBLE);
			openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.offlineOpentime);
		}else if(!TextUtils.isEmpty(informationJumpBean.getOpenTimeJson())){
			openTimeLayout.setVisibility(View.VISIBLE);
			openOrCloseShopTimeView.setOpenCloseTime(informationJumpBean.getOpenTimeJson().toString());
		}else{
			openTimeLayout.setVisibility(View.GONE);
		}
		// Content routing: photo-text types get plain text; local, non-boobuz content becomes HTML
		// in the WebView; everything else is plain text. Empty content skips all three.
		if(!TextUtils.isEmpty(offLineInfoContent)){
			if (Constant.IsPhotoTextPOIType(poiResourType)) {
				informationText.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				informationText.setText(offLineInfoContent);
			}else {
				if(bLocalInfo&&!bBoobuz) {
					// Adds the HTML header before getData rewrites the image tags and loads the
					// page.
					offLineInfoContent = Tools.convertHtmlWithHeader(offLineInfoContent);
					informationText.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					getData(offLineInfoContent, packageId);
					mWebView.getSettings().setJavaScriptEnabled(true);
					// Exposes openImage to page scripts under the name "imagelistner", which the
					// page's JavaScript must use.
					mWebView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
					mWebView.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onJsAlert(android.webkit.WebView view, java.lang.String url, java.lang.String message, android.webkit.JsResult result) {
							return super.onJsAlert(view, url, message, result);
						}
					});
				}else{
					informationText.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					informationText.setText(offLineInfoContent);

					// Only boobuz and snapshot text gets the long-press menu with cancel, copy and
					// translate.
					if(bBoobuz||bSnapShot){
						informationText.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {

								DelDialog delDialog = new DelDialog(mContext);
								delDialog.showCopyView(new DelDialog.DelDialogCallback() {
									@Override
									public void onClickBack(int id) {
										switch (id){
											case R.id.cancel_view:
												delDialog.dismiss();
												break;

											case R.id.copy_view:

												ClipboardManager cm = (ClipboardManager)
														mContext.getSystemService(Context.CLIPBOARD_SERVICE);
												// Copies the trimmed description, the same text that
												// translate sends.
												cm.setText(offLineInfoContent.trim());
												Tools.showToast(com.common.utils.R.string.sCopySuccess);
												delDialog.dismiss();
												break;

											case R.id.translate_view:

												// Picks the target-language label by exact locale
												// string: "en", "zh_CN" or "fr_FR". Any other
												// locale, such as en_US, keeps the default label,
												// which is also used as the source label.
												Locale locale = Tools.getAppLocale();
												String toLan = "自动";
												if(locale.toString().equals("en")){
													toLan = "英文";
												}
												if(locale.toString().equals("zh_CN")){
													toLan = "中文";
												}
												if(locale.toString().equals("fr_FR")){
													toLan = "法文";
												}
												YouDaoTranslate.translate(offLineInfoContent.trim(), "自动", toLan, new YouDaoTranslateListener() {
													@Override
													public void translateSuccess(String result) {

														TranslateDialog dialog = new TranslateDialog(mContext, result);
														dialog.show();
													}

													// A failed translation shows nothing.
													@Override
													public void translateFailure() {

													}
												});
												// The menu closes right away; the translation dialog
												// appears later from the callback.
												delDialog.dismiss();
												break;
										}
									}
								});
								return true;
							}
						});
					}
				}
			}
		}
		// Builds the photo strip from the intent list; an INFO message may rebuild it.
		fillPoiInfoPhotos();
		// Website and email rows are only ever shown here, never hidden, so an empty value leaves
		// the layout default. The tel row is set explicitly both ways.
		if(!TextUtils.isEmpty(webSiteString)){
			webSite.setVisibility(View.VISIBLE);
			webTv.setText(webSiteString);
		}
		if(!TextUtils.isEmpty(emailString)){
			email.setVisibility(View.VISIBLE);
			emailTv.setText(emailString);
		}
		if (TextUtils.isEmpty(telString)){
			telView.setVisibility(View.GONE);
		}else{
			telView.setVisibility(View.VISIBLE);
			telText.setText(telString);
			telView.setOnClickListener(this);
		}
	}

	/**
	 * Looks up every view that initData and the handler write to, wires the click listeners, adds
	 * the recommended items, and decides the nearby shortcut's label and visibility.
	 */
	private void initView() {
		openTimeLayout = findViewById(R.id.layout_horaire);
		openOrCloseShopTimeView = (OpenOrCloseShopTimeView)findViewById(R.id.opentime_view);

		resContainer = (LinearLayout) findViewById(R.id.restaurant_container);
		coffeeContainer = (LinearLayout) findViewById(R.id.coffee_container);
		mInflater = LayoutInflater.from(mContext);
		back2Top = findViewById(R.id.back2top_img);
		back2Top.setOnClickListener(this);
		scrollView = (CustomScrollView) findViewById(R.id.information_scroll);
		scrollView.setOnScrollChangedListener(new CustomScrollView.ScrollChangedListener() {
			
			@Override
			public void onScollChanged(int l, int t, int oldl, int oldt) {
				// Shows the back-to-top button once vertical scroll passes 10 and hides it at 10
				// or less; events with no vertical change are ignored. For example, t=11 shows it
				// and t=10 hides it.
				if (t!=oldt&&t>10) {
					if (back2Top.getVisibility()==View.GONE) {
						back2Top.setVisibility(View.VISIBLE);
					}
				}else if (t!=oldt&&t<=10) {
					if (back2Top.getVisibility()==View.VISIBLE) {
						back2Top.setVisibility(View.GONE);
					}
				}
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);
		TextView titleView = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		// The title bar gets a fixed string resource, not the POI title, and only when a title was
		// passed.
		if (title != null) {
			titleView.setText(com.common.utils.R.string.sInformation);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new TourWebViewClient(this));
		// Color 0 is fully transparent, so the layout background shows through the HTML.
		mWebView.setBackgroundColor(0);
		informationText = (TextView) findViewById(R.id.information_desc);
		shareInformationView = findViewById(R.id.share_information);
		webSite = findViewById(R.id.webSite);
		webSite.setOnClickListener(this);
		webTv = (TextView) findViewById(R.id.textview_webSite);
		email = findViewById(R.id.email);
		emailTv = (TextView) findViewById(R.id.textview_email);
		email.setOnClickListener(this);
		telView = findViewById(R.id.tel);
		telText = (CustomUrlTextView) telView.findViewById(R.id.tel_text);
		poiInfoRecyclerView = (SlideBackRecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		poiInfoRecyclerView.setLayoutManager(layoutManager);
		// Placeholder adapter with no data until fillPoiInfoPhotos installs a real one.
		poiInfoRecyclerView.setAdapter(new PoiInfoPhotoAdapter(mContext, null, null));
		// Must come after resContainer, coffeeContainer and mInflater are set, since
		// fillInformation inflates items into them.
		fillInformation();
		everyHotel = findViewById(R.id.every_hotel_nearby_layout);
		everyHotel.setOnClickListener(this);
		everyHotelText = (TextView) findViewById(R.id.every_hotel_text);
		// Chooses the nearby label from the recommended type; several types share one label, such
		// as 14 and 20 to 22 for shopping. A poiId of 0 hides the shortcut.
		if (poiId != 0) {
			switch (m_nRecommendedType) {
			case 10:
				everyHotelText.setText(com.common.utils.R.string.sEveryTourNearby);
				break;
			case 12:
				everyHotelText.setText(com.common.utils.R.string.sEveryRestNearby);
				break;
			case 13:
				everyHotelText.setText(com.common.utils.R.string.sEveryPlayNearby);
				break;
			case 14:
			case 20:
			case 21:
			case 22:
				everyHotelText.setText(com.common.utils.R.string.sEveryShoppingNearby);
				break;
			case 15:
				everyHotelText.setText(com.common.utils.R.string.sEverySportNearby);
				break;
			case 11:
			case 16:
			case 17:
			case 18:
			case 19:
				everyHotelText.setText(com.common.utils.R.string.sEveryHotelNearby);
				break;
			default:
				// Traffic-sign, boobuz-origin and photo-text POIs get no shortcut. Other types get
				// a generic label built from their type name; if no name resource is found (id 0),
				// the layout text stays.
				if (Constant.IsTrafficSignPoi(m_nOrigPoiType) || m_nOrigPoiType == Constant.POI_TYPE_BOOBUZ||Constant.IsPhotoTextPOIType(poiResourType)){
					everyHotel.setVisibility(View.GONE);
				}else {
					int textResId = Tools.getPoiTypeTextId(getResources(), m_nOrigPoiType, getPackageName());
					if (textResId != 0) {
						everyHotelText.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby), mContext.getString(textResId)));
					}
				}
				break;
			}
		}
		else {
			everyHotel.setVisibility(View.GONE);
		}
		// Later checks override earlier ones in order: boobuz forces the shortcut visible, then
		// photo-text types force it visible and set the onClick flag, then road-related and trip
		// POIs hide it. For example, a trip boobuz POI ends up hidden.
		if (bBoobuz) {
			everyHotel.setVisibility(View.VISIBLE);
			everyHotelText.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby),mContext.getString(com.common.utils.R.string.sBoobuz)));
		}
		if(Constant.IsOnlinePhotoTextPOI(poiResourType,poiId,serverId)){
			isOnLinePhoto = true;
			everyHotel.setVisibility(View.VISIBLE);
			everyHotelText.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby), mContext.getString(com.common.utils.R.string.sMoments)));
		}else if (Constant.IsPhotoTextPOIType(poiResourType)) {
			isPhoto = true;
			everyHotel.setVisibility(View.VISIBLE);
			everyHotelText.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby),mContext.getString(com.common.utils.R.string.sPhotoNearby)));
		}
		if (Constant.IsRoadRelatedPoiType(poiResourType)){
			everyHotel.setVisibility(View.GONE);
		}
		if (isTripPoi){
			everyHotel.setVisibility(View.GONE);
		}
		// The voice button is only wired when there is text to read.
		informationVoice = (ImageView) findViewById(com.common.utils.R.id.infor_tts_btn);
		if (!TextUtils.isEmpty(ttsString)){
			informationVoice.setVisibility(View.VISIBLE);
			informationVoice.setOnClickListener(this);
			// Any playback in progress starts the animation at once; the posted check below then
			// corrects it from the real speaking state.
			if (SynoriaApplication.informationTTSPlayId!=0){
				startVoiceAnim();
			}
            // JavaIsSpeaking is queried on zorroHandler's thread and the answer is applied on the
            // UI thread, so the icon matches the actual TTS state.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final boolean isSpeaking = SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSpeaking){
                                startVoiceAnim();
                            }else{
                                stopVoiceAnim();
                            }
                        }
                    });
                }
            });
		}
	}
	private ImageView informationVoice;
	/**
	 * Chooses the day or night animated drawable; the cast requires that drawable to be an
	 * AnimationDrawable.
	 */
	public void startVoiceAnim(){
		if(DateUtils.isDayNight()){
			informationVoice.setImageResource(com.common.utils.R.drawable.information_voice_anim);
			voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
			voiceAnimation.start();
		} else {
			informationVoice.setImageResource(com.common.utils.R.drawable.information_voice_anim_night);
			voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
			voiceAnimation.start();
		}
	}
	/**
	 * Does nothing when travelBookId is 0; otherwise it animates the icon and starts TTS for that
	 * id with ttsString.
	 */
	public void startPlayInfoVoice(){
		if(travelBookId!=0){
			startVoiceAnim();
			PoiUtils.startInformationTTS(travelBookId, ttsString);
		}
	}
	/**
	 * Stops the current animation if one was started, then restores the static icon from the
	 * theme's typed array at index 477, recycling the array afterwards.
	 */
	public void stopVoiceAnim(){
		if(voiceAnimation != null)
			voiceAnimation.stop();
		TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(this);
		informationVoice.setImageDrawable(typeArrayed.getDrawable(477));
		typeArrayed.recycle();
	}
	/**
	 * Resets the icon first, then stops TTS.
	 */
	public void stopPlayInfoVoice(){
		stopVoiceAnim();
		PoiUtils.stopInformationTTS();
	}

	/**
	 * Ignores null events and events for other ids. A finished event sends 2 and a playing event
	 * sends START_ANIM; anything else sends STOP_PLAY, which also stops TTS.
	 */
	InformationTTSListener ttsListener = new InformationTTSListener() {
		@Override
		public void ttsStatusChanged(DetailInfoEventBean eventBean) {
			if (eventBean != null){
				if (eventBean.getPoiId() == travelBookId){
					if (eventBean.isComplete()){
						mRefreshHandler.sendEmptyMessage(2);
					}else if (eventBean.isPlaying()){
						mRefreshHandler.sendEmptyMessage(START_ANIM);
					}else {
						mRefreshHandler.sendEmptyMessage(STOP_PLAY);
					}
				}
			}
		}
	};
	// 添加我的TRIP
	private void addMyTrip(final RecommendPOIBean newTripBean, final LinearLayout infoResCoffTripContainer) {
		// Inflates one recommended trip row into resContainer, not into the container argument.
		// Its image opens the POI through clickItemIntentLogic and its info block through
		// clickItemShowFullPoiInfo.
		View itemView = mInflater.inflate(R.layout.item_list_general, null);
		resContainer.addView(itemView);
		final TextView title = (TextView) itemView.findViewById(R.id.textview_title);
		final TextView content = (TextView) itemView.findViewById(R.id.textview_content);
		final ImageView imgView = (ImageView) itemView
				.findViewById(R.id.img);
		final TextView distance = (TextView) itemView
				.findViewById(R.id.textview_distance);
		final RatingBar rating = (RatingBar) itemView
				.findViewById(R.id.footprint_rating);
		final TextView likeNumber = (TextView) itemView
				.findViewById(R.id.textview_like);
		final TextView readNumber = (TextView) itemView
				.findViewById(R.id.textview_read);
		likeNumber.setText("" + newTripBean.m_nLikeNumber);
		readNumber.setText("" + newTripBean.m_nReadNumber);
		
		TextView couponText = (TextView) itemView
				.findViewById(R.id.percentage);
		couponText.setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		
		rating.setRating(newTripBean.m_fRank);
		TextView textAvis = (TextView) itemView.findViewById(R.id.textview_avis);
		textAvis.setText(newTripBean.m_nReviewNumber +mContext.getString(R.string.sAvis));
		final ImageView netImageView = (ImageView) itemView.findViewById(R.id.img_net);

		// One BitmapUtils is created lazily and shared by every recommended row.
		if(bitmapUtils==null){
			bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils,true, Tools.getPhotoPath(mContext));
		}
		if (newTripBean.m_lPicId != 0) {
			// Drops the last character of the relative path and appends "s/". For example, "a/b/"
			// becomes "a/bs/". An empty path would throw here, so a non-zero picture id needs a
			// non-empty path.
			String pathStr = newTripBean.m_sOnlineRelativePath.substring(0,newTripBean.m_sOnlineRelativePath.length()-1)+"s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, newTripBean.m_lPicId + "",false), new BitmapLoadCallBack<ImageView>() {
				
				@Override
				public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
					
				}
				
				@Override
				public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {
					// A successfully loaded network image replaces the local zip image.
					if (bitmap!=null) {
						imgView.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						netImageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		// Tapping the network image acts like tapping the local image, so both open the same
		// screen.
		netImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imgView.performClick();
			}
		});

		// A coupon of 100 means no discount and hides the badge; otherwise it shows the reduction,
		// so 80 gives "-20%".
		if (newTripBean.m_nCoupon == 100) {
			couponText.setVisibility(View.GONE);
		} else {
			couponText.setVisibility(View.VISIBLE);
			couponText.setText("-" + (100 - newTripBean.m_nCoupon) + "%");
		}
		TextView priceView = (TextView) itemView.findViewById(R.id.price);
		priceView.setVisibility(View.VISIBLE);
		Tools.setPrice(mContext,priceView, newTripBean.m_nPrice,newTripBean.m_nUnit, true, true,true);
		title.setText(newTripBean.m_strTitle);
		content.setText(newTripBean.m_strSummary.trim());
		// Distance from the position captured in onCreate, not a live location.
		String disStr = SearchLogic.getInstance().getDis(newTripBean.m_fPtX, newTripBean.m_fPtY, mPoint.x, mPoint.y);
		distance.setText(disStr);
		
		// Screen density truncated to an int; for example, 2.75 becomes 2.
		int iPicSize = (int) mContext.getResources().getDisplayMetrics().density;
		Bitmap bitmap = Tools.getZipPicByZipPath(newTripBean.m_lPicId,newTripBean.m_sZipFullPath, iPicSize);
		if (bitmap != null) {
			imgView.setImageBitmap(bitmap);
		}
		// Single-item list, because the click logic takes a list plus the selected item.
		final List<RecommendPOIBean> tripBeanList = new LinkedList<RecommendPOIBean>();
		tripBeanList.add(newTripBean);
		imgView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList( tripBeanList,null,"",false),PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null,"",false),1,-1);	
			}
		});
		itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList( tripBeanList,null,"",false),PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null,"",false),1,-1);
			}
		});
	}

	/**
	 * Shows the recommendation header when either array has items. The first "something" item is
	 * drawn as a trip row or a restaurant row depending on its original type, and the first coffee
	 * item as a coffee row.
	 */
	private void fillInformation() {
		if((coffeeBean!=null&&coffeeBean.length>0)||(somethingBean!=null&&somethingBean.length>0)){
			findViewById(R.id.recommendation_title).setVisibility(View.VISIBLE);
		}
		if(somethingBean!=null){
			if (somethingBean.length>0) {
				RecommendPOIBean recommendPOIBean = somethingBean[0];
				if(recommendPOIBean.m_OrigPoitype== Constant.POI_TYPE_TRIP){
					addMyTrip(recommendPOIBean, resContainer);
				}else{
					addRestaurant(recommendPOIBean, resContainer);
				}
			}
		}

		if(coffeeBean!=null){
			if (coffeeBean.length>0) {
				addCoffee(coffeeBean[0], coffeeContainer);
			}
		}
	}

	/**
	 * Themes the HTML text color, rewrites each local jpg img tag into a full-width online image,
	 * fills records and files for openImage, then loads the result into the WebView.
	 */
	private void getData(String sourcecontent,int nPackageId) {
		String s = ThemeChangeLogic.setWebviewTextColor(sourcecontent);

		String unzippicfolder= Tools.getTourUnzipPath(getExternalFilesDir(null).getAbsolutePath(), nPackageId);

		int nPicIdStart = 0;
		// A tag is found from "<img src" to ".jpg\"/>"; the id is the text between the first quote
		// after the start and ".jpg". For example, <img src="123.jpg"/> gives id "123" and record
		// "123.jpg".
		String sPicIdStartTag = "<img src";
		String sPicIdMiddleTag = "\"";
		String sPicIdEndTag = ".jpg\"/>";
		
		ArrayList<String> zippicnames= new ArrayList<String>();

		
		  // 遍历搜索
		  while((nPicIdStart = s.indexOf(sPicIdStartTag, nPicIdStart)) >= 0)
		  {
			  int nPicMiddle = s.indexOf(sPicIdMiddleTag,nPicIdStart) + 1;
		      int nPicIdEnd = s.indexOf(sPicIdEndTag, nPicIdStart);
		      if (nPicMiddle >= 0 && nPicIdEnd >= 0) {
		    	  String strPicId = s.substring(nPicMiddle, nPicIdEnd);
		    	  String strPicIdString= strPicId + ".jpg";
		    	  records.add(strPicIdString);
		    	  String uzpicname=unzippicfolder+strPicIdString;
		    	  File fzpic=new File(uzpicname);
		    	  // The URL is built from m_sOnlineFolderPath and the id, so files and records
		    	  // stay index-aligned.
		    	  files.add(Tools.getOnlinePicUrl(m_sOnlineFolderPath,strPicId,false));
				  String imghtml = "<img src=\"" + Tools.getOnlinePicUrl(m_sOnlineFolderPath,strPicId,false)
						  + "\" width=100% " + " onerror=\"this.style.display='none';\"" + "/>";
		    	  s = s.substring(0, nPicIdStart) + imghtml + s.substring(sPicIdEndTag.length() + nPicIdEnd );
		    	  // Resume right after the inserted tag, where a tag that follows at once starts. The
		    	  // inserted tag also starts with "<img src", so rescanning it would repeat this
		    	  // replacement without end.
		    	  nPicIdStart += imghtml.length();
		      }
		      else {// not found.
		    	  // Without a closing ".jpg\"/>", the scan moves one character on and looks for
		    	  // the next start tag.
		    	  nPicIdStart += 1;
		      }
		  }

		// Loaded with an empty base URL, so image sources must be absolute URLs like the ones
		// built above.
		mWebView.loadDataWithBaseURL("", s, "text/html", "UTF-8","");
	}

	/**
	 * Bridge object that initData registers with the WebView; page script calls openImage with an
	 * image source.
	 */
	@SuppressLint("JavascriptInterface")
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Takes the text after the last slash as the file name and finds it in records. For
		 * example, "folder/123.jpg" gives "123.jpg". When found, it opens the picture preview at
		 * that index with the full URL list; unknown names do nothing.
		 */
		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			if (img != null) {
				int slashIndex = img.lastIndexOf("/");
				String picName = img.substring(slashIndex + 1, img.length());
				if (picName != null) {
					int position = records.indexOf(picName);
					if (position != -1) {
						Intent intent = new Intent(InformationActivity.this, WebViewPicturePreviewActivity.class);
						intent.putExtra("files", (Serializable) files);
						intent.putExtra("position", position);
						intent.putExtra("title", title);
						startActivity(intent);
					}
				}
			}
		}

	}

	/**
	 * 解压缩线程
	 */
	private class unzipThread extends Thread {
		/**
		 * Worker thread that extracts the named pictures from m_sZipFullPath into the target
		 * folder, then asks the handler to refresh the WebView images.
		 */
		private ArrayList<String> m_picnames;
		private String m_unzippicfolder;
		private int m_nPackageId;

		public unzipThread(ArrayList<String> picnames, String unzippicfolder,
				int nPackageId) {
			m_picnames = picnames;
			m_unzippicfolder = unzippicfolder;
			m_nPackageId = nPackageId;
		}

		@Override
		public void run() {
			Debuglog.i("pic", "进入解压图片");
			Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder,
					m_sZipFullPath);

			// Sends refresh message 0 three times, at about 100, 600 and 1600 ms after extraction.
			// If the thread is interrupted, the remaining sends are skipped.
			try {
				Thread.sleep(100);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(500);
				mRefreshHandler.sendEmptyMessage(0);
				Thread.sleep(1000);
				mRefreshHandler.sendEmptyMessage(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Debuglog.i("pic", "完成解压图片");
		}
	}

	/**
	 * Dispatches by view id for the contact rows, the nearby shortcut, back-to-top and the voice
	 * button.
	 */
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case R.id.tel:
			PhoneUtils.callPhoneNumber(mContext,telString);
			break;

		case R.id.webSite:
			PhoneUtils.openWebPage(mContext,webSiteString);
			break;

		case R.id.email:
			PhoneUtils.sendEmail(mContext,emailString);
			break;

		case R.id.every_hotel_nearby_layout:
			// Priority for the nearby shortcut: boobuz, then online photo (page 2), then photo
			// (page 3), then a POI list page.
			if (bBoobuz) {
				mContext.startActivity(new Intent(mContext,
						BoobuzFragmentActivity.class));
			} else if (isOnLinePhoto) {
				Intent intent = new Intent(mContext,
						PhotoFragmentActivity.class);
				intent.putExtra("selectPage", 2);
				mContext.startActivity(intent);
			} else if (isPhoto) {
				Intent intent = new Intent(mContext,
						PhotoFragmentActivity.class);
				intent.putExtra("selectPage", 3);
				mContext.startActivity(intent);
			} else {
				int nCasePoiType = 0;
				int nCaseRecommendedType = 0;
				// Maps the recommended type to a pair of codes for JumpToPoiListPage. For example,
				// 16 gives 3002 and 50; unlisted types pass 0 and 0.
				switch (m_nRecommendedType) {
				case 11:
				case 16:
				case 17:
				case 18:
				case 19:
					nCaseRecommendedType = 3002;
					nCasePoiType = 50;
					break;
				case 12:
					nCaseRecommendedType = 3003;
					nCasePoiType = 51;
					break;
				case 13:
					nCaseRecommendedType = 3004;
					nCasePoiType = 62;
					break;
				case 14:
				case 20:
				case 21:
				case 22:
					nCaseRecommendedType = 3005;
					nCasePoiType = 71;
					break;
				case 10:
					nCaseRecommendedType = 3001;
					nCasePoiType = 100;
					break;
				case 15:
					nCaseRecommendedType = 3004;
					nCasePoiType = 4401;
					break;
				default:
					break;
				}
				PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext,m_nOrigPoiType, nCaseRecommendedType, nCasePoiType);
			}
			break;
		case R.id.back2top_img:
			// Jumps to the top and hides the button directly, because scrollTo alone may not hide
			// it.
			scrollView.scrollTo(0, 0);
			if (back2Top.getVisibility()==View.VISIBLE) {
				back2Top.setVisibility(View.GONE);
			}
			break;
		case com.common.utils.R.id.infor_tts_btn:
            // Checks the speaking state off the UI thread. If this POI's text is playing, it
            // stops; in every other case it sends START_PLAY.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SynoriaApplication.m_topWnd.JavaIsSpeaking()){
                        // stop play
                        if (SynoriaApplication.informationTTSPlayId == travelBookId){
                            mRefreshHandler.sendEmptyMessage(STOP_PLAY);
                        }else {
                            mRefreshHandler.sendEmptyMessage(START_PLAY);
                        }
                    }else {
                        mRefreshHandler.sendEmptyMessage(START_PLAY);
                    }
                }
            });
			break;

		default:
			break;
		}
	}

	/**
	 * POI相册
	 */
	private void fillPoiInfoPhotos() {
		// Removes null entries from the shared list in place, then shows a strip only when items
		// remain. An empty or null list hides the strip.
		if (onLinePhoto != null) {
			onLinePhoto.removeAll(Collections.singleton(null));
			if (onLinePhoto.size() > 0) {
				poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, onLinePhoto);
				poiInfoRecyclerView.setVisibility(View.VISIBLE);
				// Passes a max count of 0 to the adapter.
				poiInfoPhotoAdapter.setMaxCount(0);
				poiInfoPhotoAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						// The preview gets the whole list and the tapped position, plus the zip
						// path used to find local pictures.
						intent.putExtra("linePictures", (Serializable) onLinePhoto);
						intent.putExtra("title", title);
						intent.putExtra("zipFullPath", m_sZipFullPath);
						mContext.startActivity(intent);
					}
				});
				poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
			} else {
				poiInfoRecyclerView.setVisibility(View.GONE);
			}
		} else {
			poiInfoRecyclerView.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void addRestaurant(final RecommendPOIBean restaurantBean, final LinearLayout infoResCoffTripContainer) {
		View itemView = mInflater.inflate(R.layout.item_list_general, null);
		infoResCoffTripContainer.addView(itemView);
		itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
		final TextView resLikeNumber=(TextView)itemView.findViewById(R.id.textview_like);
		final TextView readNumber=(TextView)itemView.findViewById(R.id.textview_read);
		TextView cuisineTv = (TextView) itemView.findViewById(com.common.utils.R.id.textview_owner);
		TextView resTitle = (TextView) itemView.findViewById(R.id.textview_title);
		TextView resPrice = (TextView) itemView.findViewById(R.id.price);
		resPrice.setVisibility(View.VISIBLE);
		RatingBar resRating = (RatingBar) itemView.findViewById(R.id.footprint_rating);
		final TextView resCoupon = (TextView) itemView.findViewById(R.id.percentage);
		resCoupon.setVisibility(View.VISIBLE);
		TextView resDistance = (TextView) itemView.findViewById(R.id.textview_distance);
		TextView resContent = (TextView) itemView.findViewById(R.id.textview_content);
		final ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
		TextView avisText = (TextView) itemView.findViewById(R.id.textview_avis);
		final ImageView netImageView = (ImageView) itemView.findViewById(R.id.img_net);
		if (bitmapUtils==null) {
			bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils,true, Tools.getPhotoPath(mContext));
		}
		if (restaurantBean.m_lPicId!=0) {
			String pathStr = restaurantBean.m_sOnlineRelativePath.substring(0,restaurantBean.m_sOnlineRelativePath.length()-1)+"s/";
			bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr,restaurantBean.m_lPicId+"",false), new BitmapLoadCallBack<ImageView>(){
				@Override
				public void onLoadCompleted(ImageView imageView, String uri,Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					if (bitmap!=null) {
						imgView.setVisibility(View.GONE);
						netImageView.setVisibility(View.VISIBLE);
						netImageView.setImageBitmap(bitmap);
					}
				}
				@Override
				public void onLoadFailed(ImageView imageView, String uri,Drawable drawable) {
				}
			});
		}
		netImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imgView.performClick();
			}
		});
		avisText.setText(restaurantBean.m_nReviewNumber + mContext.getString(R.string.sAvis));
		resLikeNumber.setText(""+restaurantBean.m_nLikeNumber);
		readNumber.setText(""+restaurantBean.m_nReadNumber);
		resTitle.setText(restaurantBean.m_strTitle);
		// Overwritten by setPrice two lines below.
		resPrice.setText("" + restaurantBean.m_nPrice);
		resRating.setRating(restaurantBean.m_fRank);
		Tools.setPrice(mContext,resPrice, restaurantBean.m_nPrice,restaurantBean.m_nUnit, true, true,true);
		if (restaurantBean.m_bHasStarCuisine) {
			String strCusineString = "";
			try {
				// Looks up a string resource named "s" plus the cuisine number, so 7 gives "s7".
				// When no such resource exists, the id is 0, getString throws, the exception is
				// caught and logged, and the label stays empty.
				int resid = mContext.getResources().getIdentifier("s"+restaurantBean.m_nStarCuisine, "string", mContext.getPackageName());
				strCusineString += mContext.getString(resid);
			} catch (Exception e1) {
				Debuglog.d("zorro1", "s" + restaurantBean.m_nStarCuisine);
			}
			cuisineTv.setText(strCusineString);
		}

		if (restaurantBean.m_nCoupon == 100) {
			resCoupon.setVisibility(View.GONE);
		} else {
			resCoupon.setVisibility(View.VISIBLE);
			resCoupon.setText("-" + (100 - restaurantBean.m_nCoupon) + "%");
		}
		// Windows line breaks in the summary become spaces, so the summary renders as one block of
		// text.
		resContent.setText(restaurantBean.m_strSummary.replace("\r\n", " "));
		String disStr = SearchLogic.getInstance().getDis(restaurantBean.m_fPtX,restaurantBean.m_fPtY, mPoint.x, mPoint.y);
		resDistance.setText(disStr);
		Bitmap bitmap = Tools.getZipPicByZipPath(restaurantBean.m_lPicId,restaurantBean.m_sZipFullPath, (int) mContext
                .getResources().getDisplayMetrics().density);
		if (bitmap!=null) {
			imgView.setImageBitmap(bitmap);
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
					mList.add(restaurantBean);
					SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, new FilterConditionBean(),"",false),PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(),"",false),1,-1);
				}
			});
		}
		itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
				mList.add(restaurantBean);
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, new FilterConditionBean(),"",false),PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, new FilterConditionBean(),"",false),1,-1);
			}
		});
	}


	/**
	 * Builds a coffee row from a different layout: the divider is shown, the coupon is always
	 * hidden, and the cuisine label is a fixed string. Only the local zip picture is used, and the
	 * image click is set only when that picture loads.
	 */
	private void addCoffee(final RecommendPOIBean coffeeBean, final LinearLayout infoResCoffTripContainer) {
		View itemView = mInflater.inflate(R.layout.restaurant_list_item, null);
		infoResCoffTripContainer.addView(itemView);
		itemView.findViewById(R.id.item_divider).setVisibility(View.VISIBLE);
		TextView resTitle = (TextView) itemView.findViewById(R.id.name);
		TextView resPrice = (TextView) itemView.findViewById(R.id.price);
		RatingBar resRating = (RatingBar) itemView
				.findViewById(R.id.hotel_rating);
		TextView resCusName = (TextView) itemView.findViewById(R.id.cuisine_tv);
		TextView resCoupon = (TextView) itemView.findViewById(com.common.utils.R.id.coupon_text);
		TextView resDistance = (TextView) itemView.findViewById(com.common.utils.R.id.distance);
		TextView resContent = (TextView) itemView.findViewById(R.id.content);
		final ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
		TextView view1 = (TextView) itemView.findViewById(R.id.avisNum);
		resCoupon.setVisibility(View.GONE);
		resTitle.setText(coffeeBean.m_strTitle);
		resRating.setRating(coffeeBean.m_fRank);
		Tools.setPrice(mContext,resPrice, coffeeBean.m_nPrice,coffeeBean.m_nUnit, true, true,true);
		resCusName.setText(mContext.getText(com.common.utils.R.string.s53));
		
		resContent.setText(coffeeBean.m_strSummary.replace("\r\n", " "));

		Bitmap bitmap = Tools.getZipPicByZipPath(coffeeBean.m_lPicId,coffeeBean.m_sZipFullPath, (int) mContext
                .getResources().getDisplayMetrics().density);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到Poi详情
					List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
					mList.add(coffeeBean);
					SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null,"",false),PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null,"",false),1,-1);
				}
			});
		}
		
		String disStr = SearchLogic.getInstance().getDis(coffeeBean.m_fPtX,coffeeBean.m_fPtY,  mPoint.x,  mPoint.y);
		resDistance.setText(disStr);
		// ViewHolder.get looks up the info block; tapping it opens the full POI info for this
		// single item.
		ViewHolder.get(itemView, R.id.ll_restaurant_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
				mList.add(coffeeBean);
				SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null,"",false),PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null,"",false),1,-1);
			}
		});
	}

	private void getPoiInfo(){
	}
	
	public void getPoiGeneInfo(){
		if(Utils.isWifiOk() || (SettingUtil.getInstance().is4GLiveFuncOpen() )) {
		}
	}

	/**
	 * Returns resources for the app's chosen locale rather than the system one; mContext is this
	 * activity, so every getString and getResources call here uses that locale.
	 */
	@Override
	public Resources getResources() {
		return Tools.getResource(Tools.getAppLocale());
	}
}
