/*
 * A LinearLayout that shows the trips linked to a POI. The first setData call stores the beans
 * and, if the trip array is non-null, inflates the layout and fills it. Filling writes a
 * comma-joined summary of every trip name and one row for each of the first five trips, with
 * image, stats and distance from the given point. Header, name and show-all clicks open
 * TripDetailInfoActivity, and the route-plan click hands the trip's POI ids to map route planning.
 * Row clicks go through SearchLogic with the shown trips converted to info bar items.
 */
package com.synoria.views.PoiDetailViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.tools.Jump2MapUtils;
import com.synoria.bean.MPoint;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.TripDetailInfoActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TripView extends LinearLayout implements View.OnClickListener {
    /**
     * Used to inflate views, read resources and start activities, and cast to Activity in row
     * clicks, so those clicks need an Activity context. Package access lets ShowTripOnMapTask read
     * it.
     */
    Context mContext;
    private TextView tripDescTv;
    private TripPoiInfoBean[] mTripInfoBeans;
    /**
     * Set by the first setData call; later calls return before touching any field, so the view is
     * filled at most once.
     */
    private boolean isLoad;
    private LayoutInflater mInflater;
    /**
     * Package access so ShowTripOnMapTask can read m_tripBean; onClick also sends its trip bean
     * and zip path to the detail screen.
     */
    POIDetailInfoBean poiDetailBean;
    private InfoBarItem mInfoBarItem;
    /**
     * Reference point for each row's distance; its x and y are read per row, so it must be
     * non-null when rows are filled.
     */
    private MPoint mPoint;
    private LinearLayout tripItemContainer;
    private View clickShowAllView;
    private final int FILL_TRIP = 1;
    private View viewMore;
    // refills the trip list when a FILL_TRIP message arrives
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FILL_TRIP:
                fillView(mTripInfoBeans);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Neither constructor inflates anything; the layout is only built by setData through initView.
     */
    public TripView(Context context) {
        super(context);
        mContext = context;
    }

    public TripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    /**
     * Must run before fillView, because it assigns tripDescTv, tripItemContainer and
     * clickShowAllView, which fillView uses.
     */
    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.poi_trip_layout_model_temp, null);
        this.addView(view);
        view.findViewById(R.id.trip_top_layout).setOnClickListener(this);
        view.findViewById(R.id.route_plan_view).setOnClickListener(this);
        tripDescTv = (TextView) view.findViewById(R.id.trip_name);
        tripDescTv.setOnClickListener(this);
        tripItemContainer = (LinearLayout) view.findViewById(R.id.trip_item_container);
        clickShowAllView = view.findViewById(R.id.click_show_all);
        clickShowAllView.setOnClickListener(this);
        // Looked up on this layout rather than the inflated view; this finds it because the
        // inflated view was added just above.
        viewMore = findViewById(R.id.view_more);
        TextView textTitle = (TextView) findViewById(R.id.title_text);
        textTitle.setText(mContext.getString(com.common.utils.R.string.sTrip));
    }

    public void setData(TripPoiInfoBean[] tripInfos, POIDetailInfoBean poiDetailBean, InfoBarItem infoBarItem,
            MPoint point) {
        if (isLoad) {
            return;
        } else {
            isLoad = true;
            this.mTripInfoBeans = tripInfos;
            this.poiDetailBean = poiDetailBean;
            this.mInfoBarItem = infoBarItem;
            this.mPoint = point;

        }
        // A null array leaves the view empty with no layout inflated, and since isLoad is already
        // true a later call cannot fill it.
        if (tripInfos != null) {
            initView();
            fillView(tripInfos);
        }

    }

    private void fillView(TripPoiInfoBean[] tripInfos) {
        // An empty array returns here, leaving the inflated layout with no rows.
        if (tripInfos == null || tripInfos.length <= 0) {
            return;
        }
        int len = tripInfos.length;
        // The view-more marker shows at five or more trips, while show-all is hidden at five or
        // fewer. For example, 5 trips show view-more only, and 7 trips show both with five rows.
        if (len >= 5) {
            viewMore.setVisibility(View.VISIBLE);
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // Joins every name, not just the first five, e.g. A, B, C gives "A, B, C".
        for (i = 0; i < len; i++) {
            if (i != len - 1) {// pas le dernier
                sb.append(tripInfos[i].simpleName).append(", ");
            } else {
                sb.append(tripInfos[i].simpleName);
            }
        }
        tripDescTv.setMaxLines(5);
        tripDescTv.setVisibility(View.VISIBLE);
        tripDescTv.setText(sb.toString());
        // Caps the row count at five.
        if (len > 5) {
            len = 5;
        } else {
            clickShowAllView.setVisibility(View.GONE);
        }
        // The copied list is cut to the shown rows, so row clicks receive only those trips and
        // fillItemView can detect the last row from list.size().
        List<TripPoiInfoBean> mlist = new ArrayList<TripPoiInfoBean>(Arrays.asList(tripInfos));
        mlist = mlist.subList(0, len);
        for (i = 0; i < len; i++) {
            fillItemView(mlist, tripInfos[i], i, tripItemContainer);
        }

    }

    private void fillItemView(final List<TripPoiInfoBean> list, final TripPoiInfoBean bean, int position,
            LinearLayout container) {
        View tripItemView = mInflater.inflate(R.layout.item_trip_layout, null);
        tripItemContainer.addView(tripItemView);
        // The last row hides its lower connector and the first hides its upper one; a single trip
        // at position 0 hides both.
        if (position == list.size() - 1) {// dernier
            tripItemView.findViewById(R.id.bottom_dashline).setVisibility(View.GONE);
            tripItemView.findViewById(R.id.item_divider).setVisibility(View.GONE);
        }
        if (position == 0) {// premier
            tripItemView.findViewById(R.id.top_dashline).setVisibility(View.GONE);
        }
        View contentLayout = tripItemView.findViewById(R.id.layout_fooptprint_info);
        CircleImageView tripImg = (CircleImageView) tripItemView.findViewById(R.id.img);
        TextView tripName = (TextView) tripItemView.findViewById(R.id.textview_title);
        TextView descView = (TextView) tripItemView.findViewById(R.id.textview_content);
        TextView timeView = (TextView) tripItemView.findViewById(R.id.textview_time);
        TextView distanceView = (TextView) tripItemView.findViewById(R.id.textview_distance);
        TextView likeNumber = (TextView) tripItemView.findViewById(R.id.textview_like);
        TextView readNumber = (TextView) tripItemView.findViewById(R.id.textview_read);
        RatingBar ratingBar = (RatingBar) tripItemView.findViewById(R.id.footprint_rating);
        TextView avisNumber = (TextView) tripItemView.findViewById(R.id.textview_avis);
        avisNumber.setText(bean.m_nReviewNumber + mContext.getString(R.string.sAvis));
        likeNumber.setText(bean.m_nLikeNumber + "");
        readNumber.setText(bean.m_nReadNumber + "");
        ratingBar.setRating(bean.m_fRank);
        tripName.setText(bean.simpleName);
        timeView.setVisibility(View.GONE);
        TextView numberText = (TextView) tripItemView.findViewById(R.id.text_number);
        // Rank label is 1-based: position 0 shows "#1".
        numberText.setText("#" + (position + 1));
        // The summary is trimmed, so it must be non-null.
        descView.setText(bean.m_strSummary.trim());
        // Distance is formatted by SearchLogic from the trip's coordinates to mPoint's.
        distanceView.setText(SearchLogic.getInstance().getDis(bean.pointx, bean.pointy, mPoint.x, mPoint.y));
        long nPicId = bean.m_lPicId;
        // A nonzero picture id loads the image from the bean's zip path, falling back to the
        // default drawable when no bitmap comes back. A zero id uses the icon for m_OrigPoitype,
        // or the default when no resource id is found.
        if (nPicId != 0) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Truncates density to an int, e.g. 2.75 becomes 2.
            final int pxWidth = (int) (dm.density);
            Bitmap bitmap = Tools.getZipPicByZipPath(nPicId, bean.m_sZipFullPath, pxWidth);
            if (bitmap != null) {
                tripImg.setImageBitmap(bitmap);
            } else {
                tripImg.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.z_poi_image));
            }
        } else {
            int resId = Tools.getPoiTypeImgId(mContext.getResources(), bean.m_OrigPoitype,
                    mContext.getPackageName(), 1);
            if (resId != 0) {
                tripImg.setImageDrawable(mContext.getResources().getDrawable(resId));
            } else {
                tripImg.setImageResource(com.common.utils.R.drawable.z_poi_image);
            }
        }
        // Image clicks and content clicks both convert the shown list and this bean into info bar
        // items labelled with the sMyTrip string. The image goes to clickItemIntentLogic and the
        // content area to clickItemShowFullPoiInfo.
        tripImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext,
                        PoiLogic.getInstance().tripPoiInfo2InfoBarList(list,
                                mContext.getString(com.common.utils.R.string.sMyTrip)),
                        PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,
                                mContext.getString(com.common.utils.R.string.sMyTrip)), 1, -1);
            }
        });
        contentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext,
                        PoiLogic.getInstance().tripPoiInfo2InfoBarList(list,
                                mContext.getString(com.common.utils.R.string.sMyTrip)),
                        PoiLogic.getInstance().tripPoiInfo2InfoBar(bean,
                                mContext.getString(com.common.utils.R.string.sMyTrip)), 1, -1);
            }
        });
    }

    /**
     * 点击进入myTrip 
     * 
     */

    @Override
    public void onClick(View v) {
        // These three ids read mInfoBarItem and poiDetailBean, which setData must have set first.
        switch (v.getId()) {
        case com.synoria.trip.R.id.trip_top_layout:
        case com.synoria.trip.R.id.trip_name:
        case com.synoria.trip.R.id.click_show_all:
            Intent trip = new Intent(mContext, TripDetailInfoActivity.class);
            trip.putExtra("title", mInfoBarItem.m_strSimpleName);
            trip.putExtra("newTripBean", poiDetailBean.m_tripBean);
            trip.putExtra("zipFullPath", poiDetailBean.m_sZipFullPath);
            mContext.startActivity(trip);
            break;
        case com.synoria.trip.R.id.route_plan_view:
            clickRoutePlan();
            break;
        }
    }

    /**
     * Public, so the route plan can be started from outside as well; it passes the trip's POI ids
     * straight to map route planning.
     */
    public void clickRoutePlan() {
        Jump2MapUtils.jump2MapRoutePlan(mContext, poiDetailBean.m_tripBean.m_nPoiIds);
    }

}
