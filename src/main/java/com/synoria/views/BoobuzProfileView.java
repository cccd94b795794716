/*
 * Shows a profile panel for a point of interest. The InfoBarItem constructor inflates the layout
 * and decides once whether the GPS row may appear. setPoiDetailBean then stores the detail bean
 * and fills the panel. fillProfile shows the last-visit, mile and GPS sections only when the bean
 * carries a nonzero user id, and it delegates the mile and profile text to fillMile. fillMile can
 * also be called on its own with a BoobuzInfoBean to fill in the city and last-visit time. The
 * context, inflater and panel are all set only by the InfoBarItem constructor.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.utils.ViewHolder;

public class BoobuzProfileView extends LinearLayout {

    /**
     * Used for the inflater, the time text and package-name lookups; only the InfoBarItem
     * constructor assigns it.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private InfoBarItem mInfoItem;
    private POIDetailInfoBean poiDetailInfoBean;
    /**
     * Root of the inflated layout; fillMile always searches this view, whatever view fillProfile
     * was given.
     */
    private View profileView;
    //是否显示位置信息
    private boolean showPosition = false;

    /**
     * The XML constructors set no context, inflater or panel, so the fill methods need the
     * InfoBarItem constructor.
     */
    public BoobuzProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoobuzProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BoobuzProfileView(Context context, InfoBarItem infoItem) {
        super(context);
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mInfoItem = infoItem;
        // bAlwaysShowPosition forces the GPS row on; otherwise the item's own showPosition
        // decides. This is read once here.
        if (infoItem.bAlwaysShowPosition)
            showPosition = true;
        else
            showPosition = infoItem.showPosition;
        initView();
    }

    /**
     * Refills right away; a null bean leaves the panel as it was, because fillProfile does nothing
     * on null.
     */
    public void setPoiDetailBean(POIDetailInfoBean poiDetailBean) {
        this.poiDetailInfoBean = poiDetailBean;
        fillProfile(profileView);
    }

    private void initView() {
        // Inflated with no parent, so the layout root's XML layout params are dropped and addView
        // gives it default LinearLayout params.
        profileView = mInflater.inflate(R.layout.boobuz_profile_layout, null, false);
        addView(profileView);
    }

    public void fillProfile(View view) {
        if (poiDetailInfoBean != null) {
            // A user id of 0 means no user, and all three user sections are hidden.
            if (poiDetailInfoBean.m_lBoobuzUserId != 0) {
                view.findViewById(R.id.layout_last_visit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.like_miles).setVisibility(View.VISIBLE);

                //show gps Location
                View gpsLayout = ViewHolder.get(view, R.id.gps_layout);
                if (showPosition)
                    gpsLayout.setVisibility(View.VISIBLE);
                else
                    gpsLayout.setVisibility(View.GONE);

                TextView lastGPSTv = ViewHolder.get(view, R.id.gps_value);
                // The address is written even when the GPS row is hidden, so it is ready if the
                // row is shown later.
                lastGPSTv.setText(poiDetailInfoBean.m_strAddress);
                //show mile
                fillMile(poiDetailInfoBean, null);
            } else {
                view.findViewById(R.id.layout_last_visit).setVisibility(View.GONE);
                view.findViewById(R.id.gps_layout).setVisibility(View.GONE);
                view.findViewById(R.id.like_miles).setVisibility(View.GONE);
            }
        }
    }

    public void fillMile(POIDetailInfoBean poiDetailInfoBean, BoobuzInfoBean bean) {
        final TextView mileValue = ViewHolder.get(profileView, R.id.boobuz_miles_value);
        TextView cityValueTv = profileView.findViewById(R.id.textview_city_value);
        TextView lastVisitTv = profileView.findViewById(R.id.textview_last_visit);
        if (bean != null) {
            // An empty city or a zero update time leaves the earlier text in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(bean.getCity()))
                cityValueTv.setText(bean.getCity());
            if (bean.getUpdateTime() != 0)
                lastVisitTv.setText(Tools.getChatShowTimeStr(mContext, bean.getUpdateTime() / 1000));
        }

        if (poiDetailInfoBean != null) {
            // Hat type 0 shows the numeric mile count (for example 42 shows "42") and hides the
            // image; any other type shows an image chosen by sex and hat type instead.
            if (poiDetailInfoBean.m_nBoobuzHatType == 0) {
                mileValue.setText("" + poiDetailInfoBean.m_nBoobuzMilesValue);
                mileValue.setVisibility(View.VISIBLE);
                profileView.findViewById(R.id.boobuz_miles_img).setVisibility(View.GONE);
            } else {
                mileValue.setVisibility(View.GONE);
                ImageView mileImg = ViewHolder.get(profileView, R.id.boobuz_miles_img);
                mileImg.setVisibility(View.VISIBLE);
                String mileImgString = Tools.getBoobuzHatPic(poiDetailInfoBean.m_bBoobuzMale, poiDetailInfoBean.m_nBoobuzHatType);
                try {
                    // The drawable is looked up by name in this package. An unknown name gives id
                    // 0, whose lookup throws; the exception is caught and the image keeps its
                    // previous drawable.
                    mileImg.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(mileImgString, "drawable", mContext.getPackageName())));
                } catch (Exception e) {
                }
            }

            final TextView profileTv = ViewHolder.get(profileView, R.id.profile_value);
            // The profile text is resolved from the profile type through Tools.
            profileTv.setText(Tools.getBoobuzProfileTextId(getResources(), poiDetailInfoBean.m_nBoobuzProfileType, mContext.getPackageName()));
        }
    }
}
