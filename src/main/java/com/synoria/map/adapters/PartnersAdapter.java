/*
 * Shows a list of trip places with a picture, a rating, a review count, a price, a coupon badge
 * and a distance. The distance is measured from a position taken once when the adapter is built.
 * Each row's holder rebinds its views on every getView and sets fresh click listeners. These pass
 * the whole current list and the clicked entry, converted by PoiLogic, to SearchLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

public class PartnersAdapter extends BaseAdapter
{
    private List<NewTripBean> mList;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Reference point for distances, read from CTopWnd.GetPosition() in the constructor. Distances
     * do not follow later moves unless a new adapter is made.
     */
    private float centerx, centery;

    public PartnersAdapter(Context context, List<NewTripBean> list)
    {
        mList = list;
        this.context = context;
        mInflater =  LayoutInflater.from(context);
        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
    }

    /**
     * Replaces the held list reference instead of copying it, and a null list shows as empty
     * through getCount.
     */
    public void setData(List<NewTripBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.restaurant_list_item, null);
            holder.imgView = (ImageView)convertView.findViewById(R.id.img);
            holder.ll_restaurant_info = convertView.findViewById(R.id.ll_restaurant_info);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.priceView = (TextView)convertView.findViewById(R.id.price);
            holder.cuisineView = (TextView) convertView.findViewById(R.id.cuisine_tv);
            holder.contentDescView = (TextView)convertView.findViewById(R.id.content);
            holder.distanceView = (TextView)convertView.findViewById(com.common.utils.R.id.distance);
            holder.resRating = (RatingBar) convertView.findViewById(R.id.hotel_rating);
            holder.resCouTextView = (TextView) convertView.findViewById(com.common.utils.R.id.coupon_text);
            holder.llRating = (RelativeLayout)convertView.findViewById(R.id.llRating);
            holder.avisTextView = (TextView)convertView.findViewById(R.id.avisNum);
            holder.cuisineTv = (TextView)convertView.findViewById(R.id.textview_cuisine);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.fillView(mList.get(position), position);
        return convertView;
    }

    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Looks up the string resource named "sTripFilter" plus the number, so 3 looks up
     * "sTripFilter3". It returns an empty string when the lookup gives 0.
     */
    public String getLocomotionString(int locomotion) {
        String strLocomotion = "";
        String stringName ="sTripFilter" + locomotion;
        int resId = Tools.getStringByName(context.getResources(), stringName, context.getPackageName());
        if (resId != 0) {
            strLocomotion = context.getString(resId);
        }
        return strLocomotion;
    }

    /**
     * Holds the row's views. fillView resets each optional view's visibility on every bind, so
     * recycled rows drop settings left by an earlier item.
     */
    public class ViewHolder{
        ImageView imgView;
        TextView nameView;
        TextView contentDescView;
        TextView cuisineView;
        TextView distanceView;
        TextView priceView;
        TextView avisTextView;
        RatingBar resRating;
        TextView resCouTextView;
        TextView cuisineTv;
        View ll_restaurant_info;
        RelativeLayout llRating;
        public void fillView(final NewTripBean bean, final int position){
            cuisineView.setVisibility(View.VISIBLE);
            avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));
            cuisineView.setText(getLocomotionString(bean.m_nLocomotion));
            contentDescView.setMaxLines(2);
            // A coupon of 100 hides the badge. Any other value shows the difference from 100 as a
            // discount, so a coupon of 80 becomes "-20%".
            if(bean.m_nCoupon == 100){
                resCouTextView.setVisibility(View.GONE);
            }else{
                resCouTextView.setVisibility(View.VISIBLE);
                resCouTextView.setText("-"+ (100-bean.m_nCoupon) + "%");
            }
            cuisineTv.setVisibility(View.GONE);
            resRating.setRating(bean.m_fRank);

            nameView.setText(bean.m_strTitle);
            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit, true, true, true);
            contentDescView.setText(bean.m_strSummary);
            String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(disStr);
            // The density is cut to a whole number, so 2.75 becomes 2 and 1.5 becomes 1, before
            // the picture is looked up.
            int screenDensity = (int)context.getResources().getDisplayMetrics().density;
            Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, screenDensity);
            // With no bitmap, the image view is cleared.
            if(bitmap != null){
                imgView.setImageBitmap(bitmap);
            }else{
                imgView.setImageDrawable(null);
            }
            // The listeners are rebuilt on each bind so they capture this row's bean and position.
            // The context must be an Activity for the casts to work.
            imgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0){
					// The full list is converted on every click, so the target receives the list
					// as it is when the user taps.
					SearchLogic.getInstance().clickItemIntentLogic((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
            ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)context, PoiLogic.getInstance().newTrip2InfoBarList(mList), PoiLogic.getInstance().newTrip2InfoBar(bean), 1, position);
                }
            });
        }
    }
}
