/*
 * Shows a feed of places discovered for one user, built from a server response and local POI data.
 * The userId constructor requests the feed and parses the "info" array into DiscoveryBean objects.
 * On zorroHandler's thread it then matches each entry to a local POI through CTopWnd, and posts
 * INIT_DIS to mHandler, which inflates at most five rows into the content container. Each row is
 * filled by the entry's process type: review, photo, profile, profile photo or general info. The
 * view stays hidden until data arrives, and tapping the title opens DiscoveryActivity with the
 * whole parsed list.
 */
package com.synoria.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own click listener, but only the title row is routed to onClick; the item rows
 * get their own anonymous listeners in fillItem.
 */
public class DiscoveryView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private LinearLayout container;
    /**
     * Written once per successful response with the parsed list. It is read by the rows, by the
     * title click and by the intent extra, so it stays null until a non-empty "info" array has
     * been parsed.
     */
    private List<DiscoveryBean> discoveryList;
    /**
     * A value of 0 means no request is made; only the two-argument constructor sets a nonzero
     * value.
     */
    private long userId;

    /**
     * The view starts GONE and is made VISIBLE by fillDicovery only after at least one entry has
     * been parsed, so an empty or failed feed never shows.
     */
    public DiscoveryView(Context context, long userId) {
        super(context);
        this.userId = userId;
        this.setVisibility(GONE);
        initView(context);
    }

    /**
     * Layout-inflation constructors leave userId at 0, so getDiscovery returns without a request
     * and no rows are ever added.
     */
    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiscoveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the footprint layout, wires the title as the click target and keeps the content
     * container that fillItem appends rows to; the request starts at the end because it needs
     * container and mHandler ready.
     */
    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_boobuz_footprint, null);
        addView(view);
        view.findViewById(R.id.layout_footprint_title).setOnClickListener(this);
        container = (LinearLayout) view.findViewById(R.id.layout_footprint_content);
        ((TextView) view.findViewById(R.id.textview_title)).setText(com.common.utils.R.string.sPlaces);
        getDiscovery();
    }

    /**
     * Does nothing when userId is 0; otherwise one request is sent per construction, and the
     * result reaches the UI through the zorroHandler post and then mHandler.
     */
    private void getDiscovery() {
        if (userId != 0) {
            // The type list 101,102,103,105 matches the process types that fillItem switches on;
            // 104 has a case there but is not requested here.
            HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", 1, 20, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    // The raw response passes through CTopWnd.RevertJSONPhotoSequence before
                    // parsing, so the JSON read below is that function's output, not the raw body.
                    result = CTopWnd.RevertJSONPhotoSequence(result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray array = null;
                        array = obj.optJSONArray("info");
                        // A missing or empty "info" array leaves discoveryList untouched and posts
                        // nothing, so the view stays hidden.
                        if (array != null && array.length() != 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<DiscoveryBean>>() {
                            }.getType();
                            // Gson needs the TypeToken to keep the generic element type; a plain
                            // List.class would give maps instead of DiscoveryBean objects.
                            discoveryList = gson.fromJson(array.toString(), listType);
                            // The POI lookups run on zorroHandler's thread, and UI work is handed
                            // back through mHandler rather than done in this Runnable.
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // resolve each discovered place to a local POI, if one exists
                                    for (int i = 0; i < discoveryList.size(); i++) {
                                        DiscoveryBean discoveryBean = discoveryList.get(i);
                                        StaticPOIInfo info = new StaticPOIInfo();
                                        info.m_nStaticLat = discoveryBean.getPoiLat();
                                        info.m_nStaticLng = discoveryBean.getPoiLng();
                                        info.m_sStaticName = discoveryBean.getPoiName();
                                        int poiId = CTopWnd.GetPoiIDByStaticInfo(info);
                                        // A POI id of 0 means no local match, and tripInfo stays
                                        // null; fillItem then falls back to the bean's raw
                                        // coordinates and name.
                                        if (poiId != 0) {
                                            TripPoiInfoBean tripInfo = CTopWnd.GetTourPoiDescById(poiId);
                                            discoveryBean.setTripInfo(tripInfo);
                                        }
                                    }
                                    // Sent only after every entry has been processed, so
                                    // fillDicovery sees the tripInfo values already set.
                                    mHandler.sendEmptyMessage(INIT_DIS);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; nothing is shown and the view stays GONE.
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, which leaves the view hidden just like an empty result.
                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_footprint_title:
                // Opens the full list screen with the user id and the whole parsed list, not just
                // the five rows shown here.
                Intent dIntent = new Intent(mContext, DiscoveryActivity.class);
                dIntent.putExtra("userId", userId);
                // The list is passed as a Serializable extra, so it is null if the title is tapped
                // before a response has been parsed.
                dIntent.putExtra("list", (Serializable) discoveryList);
                mContext.startActivity(dIntent);
                break;
        }
    }


    private final int INIT_DIS = 1;
    /**
     * A Handler built without a Looper binds to the thread that constructs the view, so
     * handleMessage and the row inflation run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DIS:
                    fillDicovery();
                    break;
            }
        }
    };

    /**
     * Rows are appended to container without clearing it, so each call adds rows; it runs once per
     * successful response.
     */
    private void fillDicovery() {
        // show at most five entries
        int size = 0;
        // Caps the row count at five: 20 parsed entries give 5 rows, 3 entries give 3 rows.
        if (discoveryList.size() < 5) {
            size = discoveryList.size();
        } else {
            size = 5;
        }

        DiscoveryView.this.setVisibility(VISIBLE);
        for (int i = 0; i < size; i++) {
            fillItem(discoveryList.get(i), i);
        }
    }

    /**
     * Inflates one row, appends it to container, then fills its shared parts (address, click,
     * icon, distance, name, time) before the process-type switch picks which sub-panels are
     * visible.
     */
    private void fillItem(final DiscoveryBean bean, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
        container.addView(convertView);

        CircleImageView imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
        TextView owerTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
        TextView distanceTv = (TextView) convertView.findViewById(R.id.textview_distance);
        View infoLayout = convertView.findViewById(R.id.layout_info);

        TextView timeTv = (TextView) convertView.findViewById(R.id.textview_time);
        TextView addressTv = (TextView) convertView.findViewById(R.id.textview_address);
        TextView avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
        TextView likeTv = (TextView) convertView.findViewById(R.id.like_tv);
        RecyclerView recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
        final CustomUrlTextView descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
        // Limits the comment text to two lines ending in an ellipsis in the row; the full text is
        // reached through the info click.
        descInfoTv.setMaxLines(2);
        descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        View divider = convertView.findViewById(R.id.item_divider);
        divider.setVisibility(GONE);
        View likeLayout = convertView.findViewById(com.common.utils.R.id.layout_like);

        descInfoTv.setMovementMethod();

        final ImageView poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
        View watchLayout = convertView.findViewById(R.id.layout_watch);
        View reviewView = convertView.findViewById(R.id.layout_review);
        View geneInfoView = convertView.findViewById(R.id.information_ll);
        View telLayout = convertView.findViewById(R.id.tel);
        View webSiteLayout = convertView.findViewById(R.id.webSite);
        View emailLayout = convertView.findViewById(R.id.email);
        View openTimeLayout = convertView.findViewById(R.id.opentime);
        TextView openTimeTv = (TextView) convertView.findViewById(R.id.opentime_content);
        TextView telTv = (TextView) convertView.findViewById(R.id.tel_content);
        TextView emailTv = (TextView) convertView.findViewById(R.id.email_content);
        TextView webTv = (TextView) convertView.findViewById(R.id.webSite_content);
        final TextView titleTv = (TextView) convertView.findViewById(R.id.item_title);
        RecyclerView poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);


        // Every row shows the POI-type image instead of the round avatar, and the watch area keeps
        // its space but stays invisible.
        imageView.setVisibility(View.GONE);
        poiImage.setVisibility(View.VISIBLE);
        avisTv.setVisibility(View.GONE);
        addressTv.setTag(position);

        watchLayout.setVisibility(INVISIBLE);
        titleTv.setVisibility(View.GONE);
        // A matched POI's address overrides the one from the server, so the local data wins when
        // it exists.
        if (bean.getTripInfo() != null) {
            bean.setAddress(bean.getTripInfo().strAddress);
        }
        // Tapping the description acts like tapping the info area, so both open the same POI
        // screen.
        descInfoTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLayout.performClick();
            }
        });
        if (!TextUtils.isEmpty(bean.getAddress())) {
            addressTv.setText(bean.getAddress());
        } else {
            // With no address, it is computed on zorroHandler's thread from the position and
            // cached in the bean, then set on addressTv through runOnUiThread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Coordinates are stored as degrees times 100000, e.g. 4885660 becomes
                    // 48.8566, before the Mercator conversion; the same scaling is used for the
                    // click and distance paths below.
                    MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
                    final String address = CTopWnd.GetAddressByPosition(pt.x, pt.y);
                    bean.setAddress(address);
                    // Any exception here, including a context that is not an Activity, is
                    // swallowed and the address text is just left unset.
                    try {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addressTv.setText(address);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });

        }

        // Opens the POI details for this row, using the matched TripPoiInfoBean or, when there is
        // none, a new tour-type bean built from the row's Mercator point and name.
        infoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                if (bean.getTripInfo() == null) {
                    MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
                    tripPoiInfoBean.pointx = pt.x;
                    tripPoiInfoBean.pointy = pt.y;
                    tripPoiInfoBean.m_OrigPoitype = Constant.POI_TYPE_TOUR;
                    tripPoiInfoBean.simpleName = bean.getPoiName();
                } else {
                    tripPoiInfoBean = bean.getTripInfo();
                }
                // The search logic takes a list plus a selected item, so the single POI is wrapped
                // in a one-element list.
                List<TripPoiInfoBean> mList = new ArrayList();
                mList.add(tripPoiInfoBean);
                // Recommended POI types open the full info view, and all others go through the
                // highlighted-item path with two extra zero arguments.
                if (Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo(((Activity) mContext), PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.common.utils.R.string.sPlaces)), 1, -1);
                } else {
                    SearchLogic.getInstance().clickHightItemIntentLogic(((Activity) mContext), PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.common.utils.R.string.sPlaces)), 1, -1, 0, 0);
                }
            }
        });

        owerTv.setText("");
        owerTv.setTag(position);
        poiImage.setTag(position);

        // The POI image background comes from index 5 of the theme's typed array, and the array is
        // recycled right after, as TypedArray requires.
        TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
        poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
        typedArray.recycle();

        // The current position is passed to getDis in the same coordinate space as the POI point,
        // so both must be Mercator values.
        MPoint mPoint = CTopWnd.GetPosition();
        // Unmatched rows use the converted bean coordinates, the server name and the generic tour
        // icon.
        if (bean.getTripInfo() == null) {
            MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000f, bean.getPoiLng() / 100000f);
            distanceTv.setText(SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, pt.x, pt.y));
            if (bean.getPoiName() != null) {
                owerTv.setText("" + bean.getPoiName());
            } else {
                owerTv.setText("");
            }
            poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), Constant.POI_TYPE_TOUR, mContext.getPackageName(), "_w"));
        } else {
            distanceTv.setText(SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy));
            poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));

            final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
            // Sponsored POIs show an icon chosen by sub-type icon name; other POIs first show the
            // type icon, which a zip picture replaces if one can be decoded.
            if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
                poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(), ""));
            } else {
                // Screen density is cut to an int, e.g. 2.75 gives 2 and 0.75 gives 0, and this
                // value is passed on to the zip decoder.
                final int px = (int) mContext.getResources().getDisplayMetrics().density;
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding runs on the image thread pool; a null bitmap keeps the type
                        // icon, and the bitmap is set on the UI thread.
                        final Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, px);
                        if (bitmap != null) {
                            try {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        poiImage.setImageBitmap(bitmap);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }

            if (tripPoiInfoBean.name != null) {
                owerTv.setText(tripPoiInfoBean.name);
            } else {
                owerTv.setText("");
            }
        }

        // The creation time is divided by 1000 before formatting, e.g. 5000 becomes 5.
        timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));


        // Each process type sets its own mix of title, rating, like count, description, general
        // info and the two photo strips; the lower strip holds review or profile photos, the top
        // strip holds POI or profile-photo pictures.
        switch (bean.getProcessType()) {
            case 101://review
                titleTv.setText(com.common.utils.R.string.sReview);
                if (bean.getComment() == null) {
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                    geneInfoView.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    geneInfoView.setVisibility(View.GONE);
                    reviewView.setVisibility(View.GONE);
                } else {
                    geneInfoView.setVisibility(GONE);
                    reviewView.setVisibility(VISIBLE);
                    ratingBar.setVisibility(VISIBLE);
                    avisTv.setVisibility(VISIBLE);

                    // A rank of 0 is shown as five stars; any other rank is shown as it stands.
                    if (bean.getComment().getRank() == 0) {
                        ratingBar.setRating(5);
                    } else {
                        ratingBar.setRating(bean.getComment().getRank());
                    }
                    likeLayout.setVisibility(VISIBLE);
                    likeTv.setText(bean.getComment().getLikeNum() + "");
                    reviewView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(bean.getComment().getContent())) {
                        descInfoTv.setVisibility(VISIBLE);
                        descInfoTv.setText(bean.getComment().getContent());
                    } else {
                        descInfoTv.setVisibility(View.GONE);
                    }
                    // Review photos go to the lower strip, and the top strip is emptied and
                    // hidden.
                    fillRecycleView(bean.getComment().getPhotos(), recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                    if (!TextUtils.isEmpty(bean.getComment().getContent())) {
                        descInfoTv.setVisibility(VISIBLE);
                        descInfoTv.setText(bean.getComment().getContent());
                    } else {
                        descInfoTv.setVisibility(View.GONE);
                    }

                }
                break;
            case 102://photo
                titleTv.setText(com.common.utils.R.string.sShareInformation);
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(bean.getPoiPhotos(), poiRecyclerView);
                break;
            case 103://profile
                titleTv.setText(com.common.utils.R.string.sShareInformation);
                // With no profile, only the two strips are hidden; the other panels keep whatever
                // state the layout and earlier steps gave them.
                if (bean.getProfile() == null) {
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                } else {
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                    reviewView.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(bean.getProfile().getContent())) {
                        descInfoTv.setVisibility(VISIBLE);
                        descInfoTv.setText(bean.getProfile().getContent());
                    } else {
                        descInfoTv.setVisibility(View.GONE);
                    }
                    telLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    webSiteLayout.setVisibility(View.GONE);
                    fillRecycleView(null, poiRecyclerView);
                    fillRecycleView(bean.getProfile().getPhotos(), recyclerView);
                }
                break;
            case 104://profile photo
                titleTv.setText(com.common.utils.R.string.sShareInformation);
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(bean.getProfilePhotos(), poiRecyclerView);
                break;
            case 105://general info
                titleTv.setText(com.common.utils.R.string.sShareInformation);
                // Without general info, all info, rating and review panels are hidden; with it,
                // each contact row is shown only when its value is non-empty.
                if (bean.getPoiGenInfo() == null) {
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);

                    geneInfoView.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    ratingBar.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    geneInfoView.setVisibility(View.GONE);
                    reviewView.setVisibility(View.GONE);
                } else {
                    geneInfoView.setVisibility(View.VISIBLE);
                    reviewView.setVisibility(View.GONE);
                    ratingBar.setVisibility(GONE);
                    avisTv.setVisibility(GONE);
                    likeLayout.setVisibility(INVISIBLE);
                    // The opening-hours row starts hidden and is shown only when a non-empty
                    // property string is found below.
                    openTimeLayout.setVisibility(GONE);
                    fillRecycleView(null, recyclerView);
                    fillRecycleView(null, poiRecyclerView);
                    if (!TextUtils.isEmpty(bean.getPoiGenInfo().getEmail())) {
                        emailLayout.setVisibility(VISIBLE);
                        emailTv.setText(bean.getPoiGenInfo().getEmail());
                    } else {
                        emailTv.setText("");
                        emailLayout.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(bean.getPoiGenInfo().getTelephone())) {
                        telLayout.setVisibility(VISIBLE);
                        telTv.setText(bean.getPoiGenInfo().getTelephone());
                    } else {
                        telTv.setText("");
                        telLayout.setVisibility(GONE);
                    }
                    if (!TextUtils.isEmpty(bean.getPoiGenInfo().getWebSite())) {
                        webSiteLayout.setVisibility(VISIBLE);
                        webTv.setText(bean.getPoiGenInfo().getWebSite());
                    } else {
                        webTv.setText("");
                        webSiteLayout.setVisibility(GONE);
                    }
                    // The property is turned back into text and parsed as JSON; its
                    // "openTime.shop" array holds one entry per weekday, each with a "time" array
                    // of open/close slots.
                    if (bean.getPoiGenInfo().getProperty() != null) {
                        if (!TextUtils.isEmpty(bean.getPoiGenInfo().getProperty().toString())) {
                            geneInfoView.setVisibility(VISIBLE);
                            openTimeLayout.setVisibility(VISIBLE);
                            openTimeTv.setText("");
                            try {
                                JSONObject object = new JSONObject(bean.getPoiGenInfo().getProperty().toString());
                                // getJSONObject throws when "openTime" is missing, and that lands
                                // in the catch below, which hides the hours row.
                                JSONObject openObj = object.getJSONObject("openTime");
                                if (openObj != null) {
                                    JSONArray jsonArrs = openObj.optJSONArray("shop");
                                    if (jsonArrs != null && jsonArrs.length() > 0) {
                                        int dayCount = jsonArrs.length();
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(System.currentTimeMillis());
                                        // opening hours are listed from Monday (index 0) to Sunday (index 6)
                                        int intWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                                        // Calendar counts Sunday as 1 up to Saturday as 7, so (d +
                                        // 5) % 7 maps Monday 2 to 0, Saturday 7 to 5 and Sunday 1
                                        // to 6.
                                        JSONObject indexObj = jsonArrs.optJSONObject(intWeek);
                                        JSONArray indexArrs = indexObj != null ? indexObj.optJSONArray("time") : null;
                                        // A day with no entry (optJSONObject gives null past the
                                        // array end) or an empty "time" array is shown as closed.
                                        if (indexArrs == null || indexArrs.length() <= 0) {
                                            openTimeTv.setText(com.common.utils.R.string.sClosed);
                                        } else {
                                            int indexLen = indexArrs.length();
                                            openTimeTv.setText("");
                                            for (int j = 0; j < indexLen; j++) {
                                                JSONObject timeObj = indexArrs.optJSONObject(j);
                                                OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
                                                openOrCloseBean.close = timeObj.optInt("close");
                                                openOrCloseBean.open = timeObj.optInt("open");
                                                // Each slot is appended as open-close followed by
                                                // two spaces, so a day with two slots shows both on
                                                // one line; missing values read as 0 through optInt.
                                                openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
                                            }
                                        }
                                    }

                                }
                            } catch (JSONException e1) {
                                // On malformed JSON, the hours row is hidden and cleared, while
                                // the rest of the general info stays visible.
                                e1.printStackTrace();
                                openTimeLayout.setVisibility(GONE);
                                openTimeTv.setText("");
                            }
                        } else {
                            openTimeTv.setText("");
                            openTimeLayout.setVisibility(GONE);
                        }
                    }
                }

                break;
            // Any other process type gets only the generic title, with every optional panel and
            // both strips hidden.
            default:
                titleTv.setText(com.common.utils.R.string.sShareInformation);
                ratingBar.setVisibility(GONE);
                avisTv.setVisibility(GONE);
                likeLayout.setVisibility(INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                break;
        }
    }

    /**
     * Always installs a horizontal CustomLayoutManager and an adapter on the strip, so a later
     * call fully replaces any earlier content; visibility shows whether there are photos.
     */
    private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
        CustomLayoutManager layoutManager = null;
        ExperienceRecyclerAdapter adapter = null;
        // A click opens the image preview at the tapped index, with the whole photo list as a
        // Serializable extra so the preview can page through every photo.
        if (photoInfo != null && photoInfo.size() != 0) {
            layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("linePictures", (Serializable) photoInfo);
                    intent.putExtra("title", mContext.getString(com.common.utils.R.string.sExperienceDetail));
                    mContext.startActivity(intent);
                }
            });
            recyclerView.setVisibility(VISIBLE);
        } else {
            // Null or empty input gets an adapter over null, a fixed size, and GONE, so the empty
            // strip takes no space in the row.
            layoutManager = new CustomLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new ExperienceRecyclerAdapter(null, mContext);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(GONE);

        }
    }

}
