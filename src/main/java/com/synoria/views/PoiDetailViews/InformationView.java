/*
 * Builds the information section of a point-of-interest detail page: a summary, website, email and
 * phone rows, opening times, a photo strip, a "nearby" link, up to two recommendation cards and a
 * button that reads an intro aloud. Construction inflates the layout and fetches the spoken intro
 * on SynoriaApplication.zorroHandler. setOffineData then fills the section from the offline bean
 * and, for non-Boobuz types, queries nearby recommendations. setOnlineBaseData and
 * setOnlinePhotoData lay online values over that and write them back into the same
 * POIDetailInfoBean, so they need setOffineData to have run first. Work done on zorroHandler hands
 * its results back as mHandler messages, and view changes happen in mHandler's handleMessage.
 * Playback status from InformationTTSLogic arrives through ttsListener as animation messages for
 * this POI only.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.BoobuzFragmentActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.InformationActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.activitys.OwnPlaceEditActivity;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.OpenOrCloseShopTimeView;
import com.synoria.views.TranslateDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick, switched on view id, serves the share button, the description and opening-time
 * rows, the phone, website and email rows, the nearby link and the voice button. Every row
 * registers this view as its listener.
 */
public class InformationView extends LinearLayout  implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Root of the inflated layout. It is attached to this LinearLayout only under the condition in
     * initView, and every findViewById below searches it.
     */
    private View view;

    private OpenOrCloseShopTimeView openOrCloseShopTimeView;

    /**
     * Online opening-time JSON taken from the bean's property object in fillOnlineBaseInfo. It is
     * null until then, and it is forwarded to InformationActivity when not null.
     */
    private String openTimeJson;

    private TextView infoDescTv;
    private CustomUrlTextView telValueTv;
    private TextView webValueTv;
    private TextView emailValueTv;
    private TextView everyHotelTv;

    /**
     * Nearby recommendation arrays written by getData on zorroHandler and read when
     * GET_DATA_SUCCESS arrives. Only element 0 of each becomes a card, but both whole arrays are
     * passed on to InformationActivity.
     */
    private RecommendPOIBean[] coffeeBean;
    private RecommendPOIBean[] somethingBean;
    /**
     * Tracks whether the share button is visible so that the same flag can be passed in the
     * InformationActivity jump bean.
     */
    private boolean isShowShare;
    private View dividerLine;
    private View everyHotelLayout;

    /**
     * These three row views are set only when fillOffineView showed the row. fillOnlineBaseInfo
     * checks them for null to decide between updating the text and revealing the row.
     */
    private View webSiteView;
    private View emailView;
    private View telView;
    private View openTimeLayout;
    private View shareInfoView;
    private View recyclerviewLayout;
    /**
     * Last profile passed to setOnlinePhotoData. onClick forwards its photo list when it is not
     * null.
     */
    private ProfileBean onLinePoiInfoBean;

    private POIDetailInfoBean mPoiDetailInfoBean;
    private FilterConditionBean mFilterBean;
    private MPoint mPoint;

    /**
     * Animation started most recently by startVoiceAnim. Each start replaces it, and stopVoiceAnim
     * stops whichever one is current.
     */
    private AnimationDrawable voiceAnimation;
    private ImageView informationVoice;

    private View informationLayout;
    private RecyclerView poiInfoRecyclerView;
    /**
     * Spoken intro text, filled by the GET_TTS_STRING message. While it is empty the voice button
     * stays as the layout left it and startPlayInfoVoice does nothing.
     */
    private String ttsString;
    /**
     * Created lazily by the first recommendation card that has an online picture, then shared by
     * later cards.
     */
    private BitmapUtils bitmapUtils;
    private PoiOnlineInfoBean poiOnlineInfoBean;

    /**
     * The POI this view shows. Its m_nPoiId filters TTS events, keys the native queries and
     * identifies the playback owner in the voice-button toggle.
     */
    private InfoBarItem mInfoItem;

    /**
     * Receives TTS status for every POI and ignores events whose id differs from this view's POI.
     * It only posts messages, so the icon changes run in mHandler's handleMessage and not in the
     * caller's thread.
     */
    InformationTTSListener ttsListener = new InformationTTSListener() {

        @Override
        public void ttsStatusChanged(DetailInfoEventBean eventBean) {
            if(eventBean != null){
                if(eventBean.getPoiId() == mInfoItem.m_nPoiId){
                    // Completion is checked first. A finished event therefore takes the
                    // TTS_COMPLETE path, which also calls PoiUtils.stopInformationTTS, even if the
                    // playing flag is also set.
                    if(eventBean.isComplete()){
                        mHandler.sendEmptyMessage(TTS_COMPLETE);
                    }else if(eventBean.isPlaying()){
                        mHandler.sendEmptyMessage(START_ANIM);
                    }else{
                        mHandler.sendEmptyMessage(STOP_ANIM);
                    }
                }

            }

        }
    };


    /**
     * Message codes for mHandler. Each one maps to one case in handleMessage and must stay
     * distinct.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int TTS_COMPLETE = 2;
    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int GET_TTS_STRING = 5;
    private final int START_ANIM = 6;
    private final int STOP_ANIM = 7;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this view. Runnables on zorroHandler report back only through this handler.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Shows the recommendation heading if either array has items. It then appends at
                // most one coffee card followed by at most one card from somethingBean.
                case GET_DATA_SUCCESS:
                    LinearLayout infoResCoffTripContainer = (LinearLayout)view.findViewById(R.id.information_res_coff_trip_container);
                    if((coffeeBean != null && coffeeBean.length > 0) ||(somethingBean != null && somethingBean.length > 0)){
                        view.findViewById(R.id.recommendation_place).setVisibility(View.VISIBLE);
                    }
                    if(coffeeBean != null && coffeeBean.length > 0){
                        addCoffee(coffeeBean[0], infoResCoffTripContainer);
                    }
                    if(somethingBean != null && somethingBean.length > 0){
                        RecommendPOIBean recommendPOIBean = somethingBean[0];
                        // The first item's original POI type picks the card layout: the trip card
                        // for Constant.POI_TYPE_TRIP, the restaurant card for every other type.
                        if(recommendPOIBean.m_OrigPoitype == Constant.POI_TYPE_TRIP){
                            addMyTrip(recommendPOIBean, infoResCoffTripContainer);
                        }else{
                            addRestaurant(recommendPOIBean, infoResCoffTripContainer);
                        }

                    }
                    break;
                case TTS_COMPLETE:
                    stopPlayInfoVoice();
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                case GET_TTS_STRING:
                    // A null or empty string leaves the button's visibility unchanged. Only
                    // non-empty text makes the button visible.
                    ttsString = (String) msg.obj;
                    if(!TextUtils.isEmpty(ttsString)){
                        informationVoice.setVisibility(View.VISIBLE);
                    }
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
            }
        }
    };

    /**
     * Used when the view is inflated from XML. It does not register ttsListener; only the
     * InfoBarItem constructor does that.
     */
    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * mInfoItem must be assigned before initView, which reads its type and id. The listener added
     * here is removed only by removeListener.
     */
    public InformationView(Context context, InfoBarItem infoBarItem) {
        super(context);
        mContext = context;
        mInfoItem = infoBarItem;

        initView();
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
    }

    /**
     * Inflates the layout, wires the voice button, divider, opening-time row and photo strip,
     * attaches the root under a condition, and starts the asynchronous lookup of the spoken intro.
     */
    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // Inflated with a null parent, so it is attached separately by addView below, and only
        // under that condition.
        view = mInflater.inflate(R.layout.poi_information_layout_temp, null);

        informationVoice = (ImageView) view.findViewById(com.common.utils.R.id.infor_tts_btn);
        informationVoice.setOnClickListener(this);
        dividerLine = view.findViewById(R.id.information_divider);
        // For Boobuz items the divider is hidden.
        if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ){
            dividerLine.setVisibility(View.GONE);
        }

        openTimeLayout = view.findViewById(R.id.layout_horaire);
        openTimeLayout.setOnClickListener(this);
        openOrCloseShopTimeView = (OpenOrCloseShopTimeView) view.findViewById(R.id.opentime_view);

        informationLayout = view.findViewById(R.id.ll_information_desc);
        poiInfoRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_info_photo);
        recyclerviewLayout = view.findViewById(R.id.recyclerview_ll);

        CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiInfoRecyclerView.setLayoutManager(layoutManager);
        // Placeholder adapter with no photos and a max count of 0. fillOnlineInfoPhotos replaces
        // it once online photos arrive.
        final PoiInfoPhotoAdapter poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, null);
        poiInfoPhotoAdapter.setMaxCount(0);
        poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);

        // The root is attached only for a non-zero POI id or the Boobuz type. Otherwise the
        // children are still configured but nothing is displayed.
        if(mInfoItem.m_nPoiId != 0 || Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype)
            addView(view);

        // The native intro lookup runs on zorroHandler. A null byte array becomes an empty string,
        // which keeps the button hidden. new String(bytes) decodes with the platform default
        // charset.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {

                byte[] tts = CTopWnd.GetPoiTTSIntroById(mInfoItem.m_nPoiId);
                String ttsStr = tts == null ? "" : new String (tts);
                Message msg = new Message();
                msg.what = GET_TTS_STRING;
                msg.obj = ttsStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Does nothing when the intro text is empty. The animation starts before the TTS request so
     * the button reacts at once; later status events drive START_ANIM and STOP_ANIM through
     * ttsListener.
     */
    public void startPlayInfoVoice(){
        if(!TextUtils.isEmpty(ttsString)){
            startVoiceAnim();
            PoiUtils.startInformationTTS(mInfoItem.m_nPoiId, ttsString);
        }
    }

    /**
     * Picks the day or night animation according to DateUtils.isDayNight(). The cast to
     * AnimationDrawable requires both drawables to be animation lists. Each call stores a new
     * reference in voiceAnimation.
     */
    public void startVoiceAnim(){
        if(DateUtils.isDayNight()){
            informationVoice.setImageResource(com.common.utils.R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }else{
            informationVoice.setImageResource(com.common.utils.R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice.getDrawable();
            voiceAnimation.start();
        }
    }

    /**
     * Stops the current animation if there is one, then resets the icon from the theme's typed
     * array and recycles the array, as TypedArray requires. It casts mContext to Activity, so the
     * view must live in an Activity.
     */
    public void stopVoiceAnim(){
        if(voiceAnimation != null){
            voiceAnimation.stop();
        }
        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity)mContext);
        informationVoice.setImageDrawable(typeArrayed.getDrawable(477));
        typeArrayed.recycle();
    }

    /**
     * Stops both the icon animation and the TTS playback itself. The TTS_COMPLETE and STOP_PLAY
     * messages both end up here.
     */
    public void stopPlayInfoVoice(){
        stopVoiceAnim();

        PoiUtils.stopInformationTTS();
    }


    /**
     * Only stored; it is read when the share screen or InformationActivity is opened.
     */
    public void setPoiOnlineInfo(PoiOnlineInfoBean poiOnlineInfoBean) {
        this.poiOnlineInfoBean = poiOnlineInfoBean;
    }

    /**
     * Makes setOffineData run once per view: any later call, whatever its arguments, is ignored.
     * For Boobuz items the offline fill happens but no nearby query is made.
     */
    private boolean isLoaded = false;
    public void setOffineData(POIDetailInfoBean poiDetailInfoBean, FilterConditionBean filterBean, MPoint point) {
        if(!isLoaded){
            isLoaded = true;
            mPoiDetailInfoBean = poiDetailInfoBean;
            mFilterBean = filterBean;
            mPoint = point;
            fillOffineView();
            if(Constant.POI_TYPE_BOOBUZ != mInfoItem.m_OrigPoitype)
                getData();
        }
    }

    /**
     * Queued with postAtFrontOfQueue, so it runs ahead of work already waiting on zorroHandler.
     * The last argument of GetPOINearbyInfo differs by item type for somethingBean (7 for type
     * 15243, 9 otherwise), while coffeeBean always uses 8. The fields are written on zorroHandler
     * and read after GET_DATA_SUCCESS.
     */
    public void getData() {
        SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if(mInfoItem.m_OrigPoitype == 15243){
                    somethingBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 7);
                }else{
                    somethingBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 9);
                }
                coffeeBean = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 8);
                mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
            }
        });
    }

    /**
     * Drops only a GET_DATA_SUCCESS message that is already queued. A query still running on
     * zorroHandler sends its message afterwards.
     */
    public void removeLoadRunnable() {
        mHandler.removeMessages(GET_DATA_SUCCESS);
    }


    /**
     * Undoes the registration made in the InfoBarItem constructor, so ttsListener, and through it
     * this view, is no longer registered with InformationTTSLogic.
     */
    public void removeListener() {
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
    }

    /**
     * A null bean is ignored and leaves the offline values on screen.
     */
    public void setOnlineBaseData(PoiGenInfoBean genBean){
        if(genBean != null){
            fillOnlineBaseInfo(genBean);
        }
    }

    /**
     * Handles website, email and phone the same way. A non-empty online value either replaces the
     * text of a row the offline fill already showed, or reveals the row and wires its click. The
     * value is then written into mPoiDetailInfoBean so that later clicks and InformationActivity
     * use it. Empty online values leave the offline rows as they were.
     */
    private void fillOnlineBaseInfo(PoiGenInfoBean genBean){
        if(genBean != null){
            String website = genBean.getWebSite();
            if(!TextUtils.isEmpty(website)){
                if(webSiteView != null){
                    webValueTv.setText(website);
                }else{
                    View webSite = view.findViewById(R.id.webSite);
                    webSite.setOnClickListener(this);
                    webSite.setVisibility(View.VISIBLE);
                    webValueTv = (TextView) view.findViewById(R.id.textview_website);
                    webValueTv.setText(website);
                }
                mPoiDetailInfoBean.m_strWebsite = website;
            }
            String emailStr = genBean.getEmail();
            if(!TextUtils.isEmpty(emailStr)){
                if(emailView != null){
                    emailValueTv.setText(emailStr);
                }else{
                    View email = view.findViewById(R.id.email);
                    email.setOnClickListener(this);
                    email.setVisibility(View.VISIBLE);
                    emailValueTv = (TextView) view.findViewById(R.id.textview_email);
                    emailValueTv.setText(emailStr);
                }
                mPoiDetailInfoBean.m_strEmail = emailStr;
            }

            String telStr = genBean.getTelephone();
            if(!TextUtils.isEmpty(telStr)){
                // telView is null when the offline bean set m_bShowTelOnTop, but a non-empty
                // online phone number still reveals the row here.
                if(telView != null){
                    telValueTv.setText(telStr);
                }else{
                    View tel = view.findViewById(R.id.tel);
                    tel.setVisibility(View.VISIBLE);
                    telValueTv = (CustomUrlTextView) view.findViewById(R.id.tel_text);
                    telValueTv.setText(telStr);
                    tel.setOnClickListener(this);
                }
                mPoiDetailInfoBean.m_telephone = telStr;
            }

            // The online openTime is read only when the bean has a property object and the offline
            // opening time is empty or lacks "shop". For example, an offline value of "shop..."
            // keeps openTimeJson null.
            if(genBean.getProperty() != null && (TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) || !mPoiDetailInfoBean.m_sOpeningTime.contains("shop"))){
                try {
                    // The property is turned into a string and parsed again. optString returns ""
                    // for a missing key, so a missing openTime leaves the layout unchanged. A
                    // malformed property throws JSONException, which is printed and swallowed.
                    JSONObject pro = new JSONObject(genBean.getProperty().toString());
                    openTimeJson =  pro.optString("openTime");
                    if(!TextUtils.isEmpty(openTimeJson)){
                        openTimeLayout.setVisibility(VISIBLE);
                        openOrCloseShopTimeView.setOpenCloseTime(openTimeJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                openTimeLayout.setVisibility(GONE);
                openTimeJson = null;
            }



        }
    }


    /**
     * Any JSONException from the fill is printed and swallowed, which leaves the view partly
     * updated.
     */
    public void setOnlinePhotoData(ProfileBean onlinePoiInfoBean) {
        try {
            fillOnlineInfoPhotos(onlinePoiInfoBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-empty online content replaces the visible description and overwrites the bean's summary
     * and description, and marks the bean as not local. For the photos, a null or empty list hides
     * the strip. A list with entries has its nulls removed first.
     */
    private void fillOnlineInfoPhotos(ProfileBean onlinePoiInfoBean) throws JSONException {
        if(onlinePoiInfoBean != null){
            onLinePoiInfoBean = onlinePoiInfoBean;
            String content = onlinePoiInfoBean.getContent();
            if(!TextUtils.isEmpty(content)){
                informationLayout.setVisibility(VISIBLE);
                infoDescTv.setVisibility(VISIBLE);
                infoDescTv.setText(content.trim());

                mPoiDetailInfoBean.m_strSummary = onLinePoiInfoBean.getSummary();
                mPoiDetailInfoBean.m_strDescription = onLinePoiInfoBean.getContent();
                mPoiDetailInfoBean.m_bLocalInfo = false;
            }


            final List<PhotoInfo> listPhoto = onlinePoiInfoBean.getPhotos();
            if(listPhoto != null && listPhoto.size() > 0){
                // Removes null entries in place from the list returned by getPhotos. For example,
                // [p1, null, p2] shows two photos, while [null] shrinks to empty and the strip is
                // neither shown nor hidden.
                listPhoto.removeAll(Collections.singleton(null));
                if(listPhoto.size() > 0){
                    recyclerviewLayout.setVisibility(VISIBLE);
                    final PoiInfoPhotoAdapter poiInfoPhotoAdapter = new PoiInfoPhotoAdapter(mContext, null, listPhoto);
                    poiInfoPhotoAdapter.setMaxCount(0);
                    poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
                    // Opens ImgPreviewActivity at the tapped position with the whole list. The
                    // Serializable cast requires the list implementation to be serializable.
                    poiInfoPhotoAdapter.setOnItemClickListener(new PoiInfoPhotoAdapter.RvOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            intent.putExtra("linePictures", (Serializable) listPhoto);
                            intent.putExtra("title", mInfoItem.m_strSimpleName);
                            intent.putExtra("zipFullPath", mInfoItem.m_sZipFullPath);
                            mContext.startActivity(intent);
                        }
                    });
                    poiInfoRecyclerView.setAdapter(poiInfoPhotoAdapter);
                }
            }else{
                recyclerviewLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Needs a non-null mPoiDetailInfoBean; without one nothing here runs and infoDescTv stays
     * unset. It settles the share button, shows the summary, adds the long-press menu for Boobuz
     * and snapshot items, and, for items outside a trip, sets up the nearby link, contact rows and
     * opening time.
     */
    private void fillOffineView() {

        if(mPoiDetailInfoBean != null){
            //information
            infoDescTv = (TextView)view.findViewById(R.id.information_desc);
            infoDescTv.setOnClickListener(this);
            view.findViewById(R.id.information_desc_layout).setOnClickListener(this);

            shareInfoView = view.findViewById(R.id.share_information);
            // The last argument is true when there is a summary, or when the offline opening time
            // contains "shop".
            if(Constant.isShowShareInformationBtn(mPoiDetailInfoBean.m_lServerPoiId,mInfoItem.m_OrigPoitype,mInfoItem.m_lTripId, !TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary)||(!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime)&& mPoiDetailInfoBean.m_sOpeningTime.contains("shop")))){
                shareInfoView.setVisibility(VISIBLE);
                isShowShare = true;
            }
            // setIsShowShareInfo may have run before this fill, when shareInfoView was still null,
            // so only its code was recorded. A recorded 22 forces the button hidden; any other
            // code leaves the decision above standing.
            if(updatePoiCode == 22){
                shareInfoView.setVisibility(View.GONE);
                isShowShare = false;
            }
            shareInfoView.setOnClickListener(this);
            if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_strSummary)){
                infoDescTv.setText(mPoiDetailInfoBean.m_strSummary.trim());
                infoDescTv.setVisibility(VISIBLE);
                informationLayout.setVisibility(VISIBLE);



                // Only Boobuz and snapshot items get the long-press dialog on the summary, which
                // offers cancel, copy and translate.
                if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ || mInfoItem.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT){
                    infoDescTv.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            final DelDialog delDialog = new DelDialog(mContext);
                            delDialog.showCopyView(new DelDialog.DelDialogCallback() {
                                @Override
                                public void onClickBack(int id) {
                                    switch (id){
                                        case R.id.cancel_view:
                                            delDialog.dismiss();
                                            break;
                                        case R.id.copy_view:
                                            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                                            // The trimmed summary goes to the clipboard, matching
                                            // the text shown in infoDescTv.
                                            cm.setText(mPoiDetailInfoBean.m_strSummary.trim());
                                            Tools.showToast(com.common.utils.R.string.sCopySuccess);
                                            delDialog.dismiss();
                                            break;
                                        case R.id.translate_view:
                                            // Locale.toString() is compared exactly, so a locale
                                            // such as "en_GB" or "fr_CA" matches none of the three
                                            // and keeps the automatic target label.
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

                                            // The source language is always the automatic label. A
                                            // failure shows nothing. The menu is dismissed right
                                            // away, without waiting for the result, and a
                                            // successful translation opens its own
                                            // TranslateDialog.
                                            YouDaoTranslate.translate(mPoiDetailInfoBean.m_strSummary.trim(), "自动", toLan, new YouDaoTranslateListener(){
                                                @Override
                                                public void translateSuccess(String translateStr) {
                                                    TranslateDialog dialog = new TranslateDialog(mContext, translateStr);
                                                    dialog.show();
                                                }

                                                @Override
                                                public void translateFailure() {

                                                }
                                            });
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

            // When the item has a non-zero trip id, the nearby link is hidden and the website,
            // email, phone and opening-time rows are never set up.
            if(mInfoItem.m_lTripId != 0){
                view.findViewById(R.id.every_hotel_nearby_layout).setVisibility(GONE);
            }else{
                //every hotel nearby
                everyHotelLayout = view.findViewById(R.id.every_hotel_nearby_layout);
                // The nearby link is shown for a non-zero POI id whose type is neither a traffic
                // sign nor photo-text, and always for Boobuz items.
                if((mInfoItem.m_nPoiId != 0 && !Constant.IsTrafficSignPoi(mInfoItem.m_OrigPoitype) && !Constant.IsPhotoTextPOIType(mInfoItem.m_OrigPoitype)) || (Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype)){
                    everyHotelLayout.setVisibility(VISIBLE);
                    everyHotelLayout.setOnClickListener(this);
                    everyHotelTv = (TextView)view.findViewById(R.id.every_hotel_text);
                    setEveryHotelText(mPoiDetailInfoBean);
                }else{
                    everyHotelLayout.setVisibility(GONE);
                }


                //web site
                if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_strWebsite)){
                    webSiteView = view.findViewById(R.id.webSite);
                    webSiteView.setOnClickListener(this);
                    webSiteView.setVisibility(View.VISIBLE);
                    webValueTv = (TextView) view.findViewById(R.id.textview_website);
                    webValueTv.setText(mPoiDetailInfoBean.m_strWebsite);
                }

                //email
                if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_strEmail)){
                    emailView = view.findViewById(R.id.email);
                    emailView.setOnClickListener(this);
                    emailView.setVisibility(View.VISIBLE);
                    emailValueTv = (TextView) view.findViewById(R.id.textview_email);
                    emailValueTv.setText(mPoiDetailInfoBean.m_strEmail);
                }

                //telephone
                if(mPoiDetailInfoBean.m_bShowTelOnTop){//dont need to show tel number

                }else if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_telephone)){
                    telView = view.findViewById(R.id.tel);
                    telView.setVisibility(View.VISIBLE);
                    telValueTv = (CustomUrlTextView) view.findViewById(R.id.tel_text);
                    telValueTv.setText(mPoiDetailInfoBean.m_telephone);
                    telView.setOnClickListener(this);
                }

                // The offline opening time is shown only when it contains "shop", and that string
                // is handed to OpenOrCloseShopTimeView.
                if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_sOpeningTime) && mPoiDetailInfoBean.m_sOpeningTime.contains("shop")){
                    openTimeLayout.setVisibility(View.VISIBLE);
                    openOrCloseShopTimeView.setOpenCloseTime(mPoiDetailInfoBean.m_sOpeningTime.toString());
                }else{
                    openTimeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Boobuz items get the generic nearby format filled with the Boobuz label. Other items choose
     * the text from m_nRecommendedType, using the same groups as the nearby case in onClick, so
     * the two switches must change together. Unmatched types fall back to the original POI type.
     */
    private void setEveryHotelText(POIDetailInfoBean poiDetailBean) {
        int recommendType = poiDetailBean.m_nRecommendedType;
        everyHotelLayout.setVisibility(VISIBLE);
        if(mInfoItem.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ){
            everyHotelTv.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby), mContext.getString(com.common.utils.R.string.sBoobuz)));
        }else{
            switch (recommendType) {
                case 10:
                    everyHotelTv.setText(com.common.utils.R.string.sEveryTourNearby);
                    break;
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                    everyHotelTv.setText(com.common.utils.R.string.sEveryHotelNearby);
                    break;
                case 12:
                    everyHotelTv.setText(com.common.utils.R.string.sEveryRestNearby);
                    break;
                case 13:
                    everyHotelTv.setText(com.common.utils.R.string.sEveryPlayNearby);
                    break;
                case 14:
                case 20:
                case 21:
                case 22:
                    everyHotelTv.setText(com.common.utils.R.string.sEveryShoppingNearby);
                    break;
                case 15:
                    everyHotelTv.setText(com.common.utils.R.string.sEverySportNearby);
                    break;
                // Photo-text types keep the layout's default text. Traffic-sign types hide only
                // the text view, not its row. For other types the label comes from the type's
                // resource id, and an id of 0 leaves the text unchanged.
                default:// other
                    int nNearbyPoiType = poiDetailBean.m_nOrigPoiType;
                    if((Constant.IsPhotoTextPOIType(nNearbyPoiType))){

                    }else if(Constant.IsTrafficSignPoi(nNearbyPoiType)){
                        everyHotelTv.setVisibility(GONE);
                    }else{
                        int textResId = Tools.getPoiTypeTextId(getResources(), nNearbyPoiType, mContext.getPackageName());
                        if(textResId != 0){
                            everyHotelTv.setText(String.format(mContext.getString(com.common.utils.R.string.sEveryNearby), mContext.getString(textResId)));
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Appends one restaurant card to the container. imgView gets the zip picture, and netImageView
     * replaces it only when an online thumbnail loads with a non-null bitmap. A tap on the online
     * image is forwarded to imgView's click handler.
     */
    private void addRestaurant(final RecommendPOIBean restaurantBean, LinearLayout infoResCoffTripContainer){
        View itemView = mInflater.inflate(R.layout.item_list_general, null);
        infoResCoffTripContainer.addView(itemView);
        itemView.findViewById(R.id.textview_time).setVisibility(GONE);
        TextView resLikeNumber = (TextView)itemView.findViewById(R.id.textview_like);
        TextView readNumber = (TextView) itemView.findViewById(R.id.textview_read);
        TextView cuisineTv = (TextView) itemView.findViewById(com.common.utils.R.id.textview_owner);
        TextView resTitle = (TextView) itemView.findViewById(R.id.textview_title);
        TextView resPrice = (TextView) itemView.findViewById(R.id.price);
        resPrice.setVisibility(VISIBLE);
        RatingBar resRating = (RatingBar) itemView.findViewById(R.id.footprint_rating);
        TextView resCoupon = (TextView) itemView.findViewById(R.id.percentage);
        resCoupon.setVisibility(VISIBLE);
        TextView resDistance = (TextView) itemView.findViewById(R.id.textview_distance);
        TextView resContent = (TextView) itemView.findViewById(R.id.textview_content);
        final ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
        final TextView avisText = (TextView) itemView.findViewById(R.id.textview_avis);
        avisText.setText(restaurantBean.m_nReviewNumber + mContext.getString(R.string.sAvis));
        final ImageView netImageView = (ImageView) itemView.findViewById(R.id.img_net);
        if(bitmapUtils == null){
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if(restaurantBean.m_lPicId != 0){
            // The thumbnail folder is the online relative path without its last character plus
            // "s/". For example, "a/b/" becomes "a/bs/".
            String pathStr = restaurantBean.m_sOnlineRelativePath.substring(0, restaurantBean.m_sOnlineRelativePath.length()-1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, restaurantBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if(bitmap != null){
                        imgView.setVisibility(GONE);
                        netImageView.setVisibility(VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        }
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });

        resLikeNumber.setText(""+ restaurantBean.m_nLikeNumber);
        readNumber.setText(""+ restaurantBean.m_nReadNumber);
        resTitle.setText(restaurantBean.m_strTitle);
        // Tools.setPrice runs two lines later on the same view, so its formatted price replaces
        // this raw number.
        resPrice.setText(""+ restaurantBean.m_nPrice);
        resRating.setRating(restaurantBean.m_fRank);
        Tools.setPrice(mContext, resPrice, restaurantBean.m_nPrice, restaurantBean.m_nUnit, true, true, true);
        if(restaurantBean.m_bHasStarCuisine){
            String strCusineString = "";
            try {
                // Looks up a string resource named "s" plus the cuisine number. If it is missing,
                // getIdentifier returns 0 and getString throws; the exception is caught, logged,
                // and the cuisine text becomes empty.
                strCusineString += mContext.getString(mContext.getResources().getIdentifier("s"+restaurantBean.m_nStarCuisine, "string", mContext.getPackageName()));
            } catch (Exception e) {
                Debuglog.d("zorro1", "s"+restaurantBean.m_nStarCuisine);
            }
            cuisineTv.setText(strCusineString);
        }
        // A coupon of 100 means no discount and hides the badge. Otherwise the badge shows the
        // difference: a coupon of 80 displays "-20%".
        if(restaurantBean.m_nCoupon == 100){
            resCoupon.setVisibility(GONE);
        }else{
            resCoupon.setVisibility(VISIBLE);
            resCoupon.setText("-"+ (100-restaurantBean.m_nCoupon) +"%");
        }
        // Line breaks written as "\r\n" become spaces so that the summary reads as one run.
        resContent.setText(restaurantBean.m_strSummary.replace("\r\n", " "));
        // The distance is measured from mPoint, which setOffineData supplies, so cards must not be
        // built before that call.
        resDistance.setText(SearchLogic.getInstance().getDis(restaurantBean.m_fPtX, restaurantBean.m_fPtY, mPoint.x, mPoint.y));
        // The display density is truncated to an int: a density of 2.625 is passed as 2.
        Tools.getPoiZipPicByPathInTask(imgView, restaurantBean.m_lPicId, restaurantBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.common.utils.R.drawable.poiphoto_loading_s);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(restaurantBean);
                // A tap on the image opens the item through clickItemIntentLogic with a
                // one-element list. A tap on the info block uses clickItemShowFullPoiInfo instead.
                // Restaurant cards pass mFilterBean, while coffee and trip cards pass null.
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, mFilterBean, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, mFilterBean, "", false), 1, -1);
            }
        });

        itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(restaurantBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, mFilterBean, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(restaurantBean, mFilterBean, "", false), 1, -1);
            }
        });



    }

    /**
     * Builds the coffee card from the restaurant list item. The coupon badge is always hidden, the
     * cuisine label is a fixed string, and there is no online thumbnail.
     */
    private void addCoffee(final RecommendPOIBean coffeeBean, LinearLayout infoResCoffTripContainer){
        View itemView = mInflater.inflate(R.layout.restaurant_list_item, null);
        infoResCoffTripContainer.addView(itemView);
        TextView resTitle = (TextView) itemView.findViewById(R.id.name);
        TextView resPrice = (TextView) itemView.findViewById(R.id.price);
        RatingBar resRating = (RatingBar) itemView.findViewById(R.id.hotel_rating);
        TextView resCusName = (TextView) itemView.findViewById(R.id.cuisine_tv);
        TextView resCoupon = (TextView) itemView.findViewById(com.common.utils.R.id.coupon_text);
        TextView resDistance = (TextView) itemView.findViewById(com.common.utils.R.id.distance);
        TextView resContent = (TextView) itemView.findViewById(R.id.content);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.img);
        resCoupon.setVisibility(View.GONE);
        resTitle.setText(coffeeBean.m_strTitle);
        resRating.setRating(coffeeBean.m_fRank);
        Tools.setPrice(mContext, resPrice, coffeeBean.m_nPrice, coffeeBean.m_nUnit, true, true, true);
        resCusName.setText(mContext.getText(com.common.utils.R.string.s53));
        resContent.setText(coffeeBean.m_strSummary.replace("\r\n", " "));
        Tools.getPoiZipPicByPathInTask(imageView, coffeeBean.m_lPicId, coffeeBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.common.utils.R.drawable.poiphoto_loading_s);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(coffeeBean);
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "", false), 1, -1);
            }
        });
        resDistance.setText(SearchLogic.getInstance().getDis(coffeeBean.m_fPtX, coffeeBean.m_fPtY, mPoint.x, mPoint.y));


        View llRestaurantInfo = ViewHolder.get(view, R.id.ll_restaurant_info);
        llRestaurantInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<RecommendPOIBean> mList = new LinkedList<RecommendPOIBean>();
                mList.add(coffeeBean);
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(coffeeBean, null, "", false), 1, -1);
            }
        });

    }

    /**
     * Mirrors the restaurant card, including the coupon arithmetic and the online-thumbnail swap.
     * The summary here is only trimmed, and one single-element list is shared by both click
     * handlers.
     */
    private void addMyTrip(final RecommendPOIBean newTripBean, LinearLayout infoResCoffTripContainer){
        View itemView = mInflater.inflate(R.layout.item_list_general, null);
        infoResCoffTripContainer.addView(itemView);
        TextView title = (TextView) itemView.findViewById(R.id.textview_title);
        TextView content = (TextView)itemView.findViewById(R.id.textview_content);
        final ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
        TextView distance = (TextView) itemView.findViewById(R.id.textview_distance);
        RatingBar rating = (RatingBar) itemView.findViewById(R.id.footprint_rating);
        TextView likeNumber = (TextView) itemView.findViewById(R.id.textview_like);
        TextView readNumber = (TextView) itemView.findViewById(R.id.textview_read);
        likeNumber.setText(""+ newTripBean.m_nLikeNumber);
        readNumber.setText(""+ newTripBean.m_nReadNumber);
        final TextView couponText = (TextView) itemView.findViewById(R.id.percentage);
        couponText.setVisibility(VISIBLE);
        itemView.findViewById(R.id.textview_time).setVisibility(View.GONE);
        rating.setRating(newTripBean.m_fRank);

        final TextView textAvis = (TextView) itemView.findViewById(R.id.textview_avis);
        textAvis.setText(newTripBean.m_nReviewNumber + mContext.getString(R.string.sAvis));

        if(newTripBean.m_nCoupon == 100){
            couponText.setVisibility(GONE);
        }else{
            couponText.setVisibility(VISIBLE);
            couponText.setText("-"+ (100-newTripBean.m_nCoupon) +"%");
        }

        final ImageView netImageView = (ImageView) itemView.findViewById(R.id.img_net);
        if(bitmapUtils == null){
            bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        }
        if(newTripBean.m_lPicId != 0){
            String pathStr = newTripBean.m_sOnlineRelativePath.substring(0, newTripBean.m_sOnlineRelativePath.length()-1) + "s/";
            bitmapUtils.display(netImageView, Tools.getOnlinePicUrl(pathStr, newTripBean.m_lPicId + "", false), new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    if(bitmap != null){
                        imgView.setVisibility(GONE);
                        netImageView.setVisibility(VISIBLE);
                        netImageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                }
            });
        }
        netImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                imgView.performClick();
            }
        });

        TextView priceView = (TextView) itemView.findViewById(R.id.price);
        priceView.setVisibility(VISIBLE);
        Tools.setPrice(mContext, priceView, newTripBean.m_nPrice, newTripBean.m_nUnit, true, true, true);
        title.setText(newTripBean.m_strTitle);
        content.setText(newTripBean.m_strSummary.trim());
        distance.setText(SearchLogic.getInstance().getDis(newTripBean.m_fPtX, newTripBean.m_fPtY, mPoint.x, mPoint.y));

        Tools.getPoiZipPicByPathInTask(imgView, newTripBean.m_lPicId, newTripBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density, com.common.utils.R.drawable.poiphoto_loading_s);
        final List<RecommendPOIBean> tripBeanList = new LinkedList<>();
        tripBeanList.add(newTripBean);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);
            }
        });

        itemView.findViewById(R.id.layout_fooptprint_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().recommendPOI2InfoBarList(tripBeanList, null, "", false), PoiLogic.getInstance().recommendPOI2InfoBar(newTripBean, null, "", false), 1, -1);
            }
        });
    }

    /**
     * Code 1 shows the share button and any other code hides it. The code is kept in updatePoiCode
     * because fillOffineView may run later and would otherwise apply its own rule; it checks that
     * field for 22.
     */
    private int updatePoiCode = -1;
    public void setIsShowShareInfo(int code) {
        updatePoiCode = code;
        if(code == 1){
            isShowShare = true;
            if(shareInfoView != null)
                shareInfoView.setVisibility(VISIBLE);
        }else{
            isShowShare = false;
            if(shareInfoView != null)
                shareInfoView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_information:
                Intent shareIntent = new Intent();
                shareIntent.setClass(mContext, OwnPlaceEditActivity.class);
                shareIntent.putExtra("poiId", mPoiDetailInfoBean.m_lServerPoiId);
                shareIntent.putExtra("poiDetail", mPoiDetailInfoBean);
                shareIntent.putExtra("poiName", mInfoItem.m_strSimpleName);
                shareIntent.putExtra("staticPoiName", mPoiDetailInfoBean.m_sStaticName);
                shareIntent.putExtra("staticLng", mPoiDetailInfoBean.m_nStaticLng);
                shareIntent.putExtra("staticLat", mPoiDetailInfoBean.m_nStaticLat);
                shareIntent.putExtra("poiOnlineInfo", poiOnlineInfoBean);
                shareIntent.putExtra("bShowProduct", false);
                ((Activity)mContext).startActivityForResult(shareIntent, 206);
                break;
            case R.id.information_desc:
            case R.id.layout_horaire:
            case R.id.information_desc_layout:
                // A description containing "href=" opens in the web-view activity. Any other
                // description opens InformationActivity with a jump bean built from the offline,
                // online and recommendation data gathered so far.
                if(!TextUtils.isEmpty(mPoiDetailInfoBean.m_strDescription) && mPoiDetailInfoBean.m_strDescription.contains("href=")){
                    Intent intent1 = new Intent(mContext, TbWebViewActivity.class);
                    intent1.putExtra("title", mInfoItem.m_strSimpleName);
                    intent1.putExtra("packageId", mPoiDetailInfoBean.m_nPackageId);
                    intent1.putExtra("zipFullPath", mPoiDetailInfoBean.m_sZipFullPath);
                    intent1.putExtra("onlinefolderPath", mPoiDetailInfoBean.m_sOnlineRelativePath);
                    intent1.putExtra("text", mPoiDetailInfoBean.m_strDescription);
                    intent1.putExtra("travelBookId", mInfoItem.m_nPoiId);
                    intent1.putExtra("ttsString", ttsString);
                    mContext.startActivity(intent1);
                }else{
                    Intent infoIntent = new Intent(mContext, InformationActivity.class);
                    InformationJumpBean jumpBean = new InformationJumpBean();
                    jumpBean.setTitle(mInfoItem.m_strSimpleName);
                    if(openTimeJson != null){
                        jumpBean.setOpenTimeJson(openTimeJson.toString());
                    }
                    jumpBean.setShowShare(isShowShare);
                    jumpBean.offlineOpentime = mPoiDetailInfoBean.m_sOpeningTime;
                    jumpBean.setCoffeeBean(coffeeBean);
                    jumpBean.setSomethingBean(somethingBean);
                    jumpBean.setReourceType(mInfoItem.m_OrigPoitype);
                    jumpBean.setTripId(mInfoItem.m_lTripId);
                    jumpBean.setOffLineInfoContent(mPoiDetailInfoBean.m_strDescription);
                    jumpBean.setbLocalInfo(mPoiDetailInfoBean.m_bLocalInfo);
                    jumpBean.setPackageId(mPoiDetailInfoBean.m_nPackageId);
                    // The photo list is added only once setOnlinePhotoData has delivered a
                    // profile.
                    if(onLinePoiInfoBean != null)
                        jumpBean.setOnLinePhotoList(onLinePoiInfoBean.getPhotos());
                    jumpBean.setM_nOrigPoiType(mPoiDetailInfoBean.m_nOrigPoiType);
                    jumpBean.setM_nRecommendedType(mPoiDetailInfoBean.m_nRecommendedType);
                    // The phone is read from the row's text, which may already hold the online
                    // number. It stays unset when no row was ever shown.
                    if(telValueTv != null)
                        jumpBean.setTel(telValueTv.getText().toString());
                    jumpBean.setWebSite(mPoiDetailInfoBean.m_strWebsite);
                    jumpBean.setEmail(mPoiDetailInfoBean.m_strEmail);
                    jumpBean.setPoiId(mInfoItem.m_nPoiId);
                    jumpBean.setServerId(mInfoItem.m_lOnlinePoiId);
                    jumpBean.setStaticPoiName(mPoiDetailInfoBean.m_sStaticName);
                    jumpBean.setM_nStaticLat(mPoiDetailInfoBean.m_nStaticLat);
                    jumpBean.setM_nStaticLng(mPoiDetailInfoBean.m_nStaticLng);
                    jumpBean.setM_bOnlinePOI(mPoiDetailInfoBean.m_bOnlinePOI);
                    jumpBean.setM_sZipFullPath(mPoiDetailInfoBean.m_sZipFullPath);
                    // Replaces the package id set from mPoiDetailInfoBean a few lines above, so
                    // the item's package id is the one sent.
                    jumpBean.setPackageId(mInfoItem.m_nPackageId);
                    jumpBean.setX((float) mInfoItem.m_fx);
                    jumpBean.setY((float) mInfoItem.m_fy);
                    jumpBean.setPoiOnlineInfoBean(poiOnlineInfoBean);
                    infoIntent.putExtra("travelBookId", mInfoItem.m_nPoiId);
                    infoIntent.putExtra("ttsString", ttsString);
                    infoIntent.putExtra("informationJumpBean", jumpBean);
                    mContext.startActivity(infoIntent);
                }
                break;

            case R.id.tel:
                // These rows are clickable only once revealed, and revealing a row also assigns
                // its text view, so the text reads below find their views set.
                PhoneUtils.callPhoneNumber(mContext, telValueTv.getText().toString());
                break;

            case R.id.webSite:
                PhoneUtils.openWebPage(mContext, webValueTv.getText().toString());
                break;

            case R.id.email:
                PhoneUtils.sendEmail(mContext, emailValueTv.getText().toString());
                break;

            case R.id.every_hotel_nearby_layout:
                // Boobuz items open their own list screen. Other items map their recommended type
                // to a category and subtype pair; types matching no case pass 0 and 0. For
                // example, type 17 maps to 3002 and 50.
                if(Constant.POI_TYPE_BOOBUZ == mInfoItem.m_OrigPoitype){
                    mContext.startActivity(new Intent(mContext, BoobuzFragmentActivity.class));
                }else{
                    int recommendType = mPoiDetailInfoBean.m_nRecommendedType;
                    int category = 0;
                    int subType = 0;
                    switch (recommendType) {
                        case 10:
                            category = 3001;
                            subType = 100;
                            break;
                        case 11:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            category = 3002;
                            subType = 50;
                            break;
                        case 12:
                            category = 3003;
                            subType = 51;
                            break;
                        case 13:
                            category = 3004;
                            subType = 62;
                            break;
                        case 14:
                        case 20:
                        case 21:
                        case 22:
                            category = 3005;
                            subType = 71;
                            break;
                        case 15:
                            category = 3004;
                            subType = 4401;
                            break;
                    }
                    PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, mPoiDetailInfoBean.m_nOrigPoiType, category, subType);
                }
                break;
            case com.common.utils.R.id.infor_tts_btn:
                // Whether the engine is speaking is checked on zorroHandler. If it is speaking
                // this POI's intro, the tap stops playback; if it is idle or speaking another POI,
                // the tap starts this one. Either way the result is carried back as a message to
                // mHandler.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(SynoriaApplication.m_topWnd.JavaIsSpeaking()){
                            if(SynoriaApplication.informationTTSPlayId == mInfoItem.m_nPoiId){
                                mHandler.sendEmptyMessage(STOP_PLAY);
                            }else{
                                mHandler.sendEmptyMessage(START_PLAY);
                            }
                        }else{
                            mHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });
                break;
        }
    }
}
