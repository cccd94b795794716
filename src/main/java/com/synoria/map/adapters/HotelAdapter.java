/*
 * Lists recommended points of interest, one row per RecommendPOIBean, showing the title, rating,
 * review and like counts, distance from a stored centre point, a discount badge and an open or
 * closed label. When hotel pricing is present, a row also shows the price, the struck original
 * price, rooms left and a gift line. getView inflates or recycles a row, and ViewHolder.fillView
 * resets it and fills it from the bean. Tapping the image or the info area converts the whole list
 * into InfoBarItems with distances and passes it to SearchLogic, and a long press offers sharing.
 * The centre and filter set through setCenter, setData or addDatas feed those distances and
 * conversions.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class HotelAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<RecommendPOIBean> mList;
    private Context context;
    private FilterConditionBean filterBean;
    /**
     * Passed unchanged to both SearchLogic click handlers.
     */
    private int type;
    /**
     * Passed to every PoiLogic conversion made by the click handlers.
     */
    private String typeName;
    /**
     * Centre used by getDis for each row's distance. It stays 0 until setCenter or addDatas sets
     * it.
     */
    private float centerx;
    private float centery;

    private BitmapUtils bitmapUtils;

    /**
     * The near-end check in getView runs only when both mListView and callback are set.
     */
    private ListView mListView;

    public void setListView(ListView listView)
    {
        mListView = listView;
    }

    private ScrollToLastCallback callback;

    public void setCallback(ScrollToLastCallback callback)
    {
        this.callback = callback;
    }

    public HotelAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterBean, int type,
                        String typeName)
    {
        mList = list;
        this.type = type;
        this.context = context;
        this.typeName = typeName;
        mInflater = LayoutInflater.from(context);
        this.filterBean = filterBean;
        // Configured once with the photo path, then reused by PoiUtils.setPoiListImage for every
        // row.
        bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
    }

    public void setData(List<RecommendPOIBean> list, FilterConditionBean filterBean)
    {
        mList = list;
        notifyDataSetChanged();
        this.filterBean = filterBean;
    }

    public void setCenter(float x, float y)
    {
        this.centerx = x;
        this.centery = y;
    }


	public List<RecommendPOIBean> getmList() {
		return mList;
	}
	
	/**
	 * Swaps the list without notifying. The caller must call notifyDataSetChanged before rows
	 * reflect it.
	 */
	public void setmList(List<RecommendPOIBean> mList) {
		this.mList = mList;
	}
	
	/**
	 * point must be non-null, and mList must be non-null and modifiable because it is edited in
	 * place. With isMoreData, a non-empty batch is appended: 20 rows plus 10 gives 30. Otherwise
	 * the list is cleared first, so 10 new items give 10 rows and a null or empty batch leaves the
	 * adapter empty.
	 */
	public void addDatas(List<RecommendPOIBean> datas, boolean isMoreData, FilterConditionBean filterBean, MPoint point)
    {
       this.filterBean = filterBean;
       centerx = point.x;
       centery = point.y;
       if(isMoreData)
       {
           if (datas != null && datas.size() > 0)
           {
               mList.addAll(datas);
           }
       }else
       {
           mList.clear();
           if (datas != null && datas.size() > 0)
           {
               mList.addAll(datas);
           }
       }
       notifyDataSetChanged();
    }
	
    /**
     * Holds one row's child views, found once in getView. Because a recycled row keeps the last
     * bean's state, fillView must set every view it may show or hide.
     */
    public class ViewHolder implements Serializable
    {
        ImageView imgView;
        ImageView netImageView;
        View llHotelInfoView;
        TextView nameView;
        TextView priceView;

        RelativeLayout llStarLayout;
        TextView contentDescView;
        TextView distanceView;
        RatingBar hotelRating;


        TextView readNumber;
        TextView avisTextView;
        TextView likeNumber;
        TextView ownerTextView;
        TextView couText;

        //hotel
        TextView giftTv;
        TextView roomRemainTv;
        View hotelCouponLayout;
        TextView hotelCouponTv;
        TextView hotelBasePriceTv;
        ImageView starView;
        View starLayout;

        TextView openTv;
        TextView closeTv;

        public void fillView(final RecommendPOIBean bean, final int position)
        {

            // Without an opening time both labels are hidden. Otherwise isOpenToday chooses which
            // single label shows.
            if(TextUtils.isEmpty(bean.m_sOpeningTime)) {
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            }else {
                if(bean.isOpenToday()) {
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                }else {
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }

            // Hidden first so a recycled row shows them only when this bean's hotel data turns
            // them on below.
            hotelCouponLayout.setVisibility(View.GONE);
            roomRemainTv.setVisibility(View.GONE);

            nameView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));


            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);

            likeNumber.setText(""+bean.m_nLikeNumber);
            contentDescView.setMaxLines(2);
            ownerTextView.setVisibility(View.GONE);
            // A star count outside 1–5 falls back to 5. The drawable is looked up by name, so
            // m_nStarCuisine 3 gives "icon_star3_night".
            if (bean.m_bHasStarCuisine) {
                starLayout.setVisibility(View.VISIBLE);

                int starIndex;
                if(bean.m_nStarCuisine >= 1 && bean.m_nStarCuisine <= 5) {
                    starIndex = bean.m_nStarCuisine;
                }else {
                    starIndex = 5;
                }

                starView.setImageResource(context.getResources().getIdentifier("icon_star" + starIndex+"_night","drawable",context.getPackageName()));

                contentDescView.setMaxLines(2);
            } else {
                starLayout.setVisibility(View.GONE);
            }


            imgView.setTag(position);

            netImageView.setTag(position);


            readNumber.setText(""+bean.m_nReadNumber);
            contentDescView.setMaxLines(2);

            giftTv.setVisibility(View.GONE);
            priceView.setVisibility(View.GONE);

            // A coupon of 100 hides the badge. Any other value shows its difference from 100, so
            // 80 gives "-20%".
            if (bean.m_nCoupon == 100) {
                couText.setVisibility(View.GONE);
            } else {
                couText.setVisibility(View.VISIBLE);
                couText.setText("-" + (100 - bean.m_nCoupon) + "%");
            }

            priceView.setText("");
            // With a summary, priceView is visible but stays empty unless getLowRate is non-null.
            // Without a summary, the row shows the no-vacancy text when bNoVacancy is set and
            // otherwise hides the price.
            if(bean.hotelSummary != null) {
            	priceView.setVisibility(View.VISIBLE);
                if(bean.hotelSummary.getLowRate() != null) {
                    try {
                        float giftPrice = bean.hotelSummary.getGrossProfitOnline();
                        float displayPrice = bean.hotelSummary.getDisplayPrice();

                        Tools.setPrice(context, priceView, displayPrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()),true,false,true);

                        int currentAlloment = bean.hotelSummary.getCurrentAlloment();
                        // Only 1–4 rooms show the rooms-left line, and exactly 1 uses the singular
                        // string. A value of 0 or 5 and up leaves the line hidden from the reset
                        // above.
                        if(currentAlloment != 0 && currentAlloment <5) {
                            roomRemainTv.setVisibility(View.VISIBLE);
                            if(currentAlloment != 1) {
                                roomRemainTv.setText(String.format(context.getString(com.common.utils.R.string.sRoomRemain),currentAlloment));
                            }else {
                                roomRemainTv.setText(com.common.utils.R.string.s1RoomRemain);
                            }
                        }

                        float basePrice = bean.hotelSummary.getBasePrice();
                        int coupon = bean.hotelSummary.getCoupon();
                        // Same rule as the row badge, using the summary's coupon. When there is a
                        // discount, the base price is struck through next to the badge, so 85
                        // gives "-15%".
                        if(coupon == 100) {
                            hotelCouponLayout.setVisibility(View.GONE);
                        }else {
                            hotelBasePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            hotelCouponLayout.setVisibility(View.VISIBLE);
                            hotelCouponTv.setText("-" + (100 - coupon) + "%");
                            Tools.setPrice(context, hotelBasePriceTv, basePrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()),false,false,true);
                        }

                        // A nonzero gift is formatted in the summary's currency, and the
                        // description is cut to one line to make room. A zero gift hides both the
                        // gift line and the rooms-left line set just above.
                        if(giftPrice != 0) {
                            String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(giftPrice, UnitConvert.getCurrencyByStr(bean.hotelSummary.getCurrencyCode()), false, true);
                            giftTv.setText(String.format(context.getString(com.common.utils.R.string.sIncludedBoobuzGift),showPriceWithUnit));
                            giftTv.setVisibility(View.VISIBLE);
                            contentDescView.setMaxLines(1);
                        }else {
                            giftTv.setVisibility(View.GONE);
                            roomRemainTv.setVisibility(View.GONE);
                            
                        }

                        // Stores the displayed price on the bean itself, so code that later reads
                        // this bean sees the price the row showed.
                        bean.m_bHasExpediaPrice = true;
                        bean.m_fExpediaPrice = displayPrice;
                    }catch(Exception ex){

                    }
                }
            }else if(bean.bNoVacancy) {
            	priceView.setVisibility(View.VISIBLE);
            	priceView.setText(com.common.utils.R.string.sNoVacancy);
            }else { 
            	priceView.setVisibility(View.GONE);
            }


            hotelRating.setRating(bean.m_fRank);

            // Turns "\r\n" line breaks into spaces so the summary runs within the row's line cap.
            String showString = bean.m_strSummary.replace("\r\n", " ");
            contentDescView.setText(showString);

            // Computed once per fill and captured, so the click handlers reuse the distance the
            // row shows.
            final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);

            distanceView.setText(disStr);
            PoiUtils.setPoiListImage(context,bitmapUtils,position,bean,imgView,netImageView);

            // Clears jumpInfoBean and builds this bean's InfoBarItem with its distance and "title,
            // address" text. It then converts the whole mList, saves the item to history and opens
            // it through clickHightItemIntentLogic. context must be an Activity for the cast.
            imgView.setOnClickListener(new android.view.View.OnClickListener()
            {

                public void onClick(View v)
                {
                    SynoriaApplication.jumpInfoBean = null;
                    InfoBarItem infoBarItem = PoiLogic.getInstance()
                            .recommendPOI2InfoBar(bean, filterBean, typeName, true);
                    infoBarItem.poiDistance = disStr;
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance()
                            .recommendPOI2InfoBarList(mList, filterBean, typeName, true);
                    // Distances are matched by index, so this assumes the converted list has the
                    // same order as mList and is no longer.
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        infoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    SearchLogic.getInstance()
                            .clickHightItemIntentLogic((Activity) context, infoBarItems, infoBarItem, 2, position, 0,type);

                }
            });

            netImageView.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Forwards to the image click so both image views open the same way.
                    imgView.performClick();
                }
            });

            // Same preparation as the image click, but it opens the item through
            // clickItemHightShowFullPoiInfo instead.
            llHotelInfoView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    SynoriaApplication.jumpInfoBean = null;
                    InfoBarItem infoBarItem = PoiLogic.getInstance()
                            .recommendPOI2InfoBar(bean, filterBean, typeName, true);
                    infoBarItem.poiDistance = disStr;
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance()
                            .recommendPOI2InfoBarList(mList, filterBean, typeName, true);
                    for (int i = 0; i < infoBarItems.size(); i++) {
                        infoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, centerx, centery);
                    }
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, infoBarItems, infoBarItem, 2,
                            position, 0,type);
                }
            });

        }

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

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // New rows come from item_list_general and all child views are looked up once. Recycled
        // rows reuse the holder kept in the tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView = (ImageView)convertView.findViewById(R.id.img);
            holder.llHotelInfoView = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView = (TextView)convertView.findViewById(R.id.textview_title);

            holder.priceView = (TextView)convertView.findViewById(R.id.price);

            holder.llStarLayout = (RelativeLayout)convertView.findViewById(R.id.llRating);
            holder.contentDescView = (TextView)convertView.findViewById(R.id.textview_content);
            holder.distanceView = (TextView)convertView.findViewById(R.id.textview_distance);
            holder.hotelRating = (RatingBar)convertView.findViewById(R.id.footprint_rating);
            holder.couText = (TextView)convertView.findViewById(R.id.percentage);
            holder.couText.setVisibility(View.VISIBLE);
            holder.avisTextView = (TextView)convertView.findViewById(R.id.textview_avis);
            holder.readNumber = (TextView)convertView.findViewById(R.id.textview_read);
            holder.likeNumber = (TextView)convertView.findViewById(R.id.textview_like);
            holder.starLayout = convertView.findViewById(R.id.layout_star);
            holder.ownerTextView = (TextView)convertView.findViewById(com.common.utils.R.id.textview_owner);
            holder.starView = (ImageView)convertView.findViewById(R.id.imageview_star);

            // Starting states for a fresh row. fillView sets both again for every bean.
            holder.starLayout.setVisibility(View.GONE);
            holder.ownerTextView.setVisibility(View.VISIBLE);

            holder.giftTv = (TextView)convertView.findViewById(R.id.textview_boobuz_gift);
            // The time label of this layout is hidden once per inflated row, and this adapter
            // never shows it again.
            convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);

            holder.netImageView = (ImageView)convertView.findViewById(R.id.img_net);

            holder.roomRemainTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_room_remain);
            holder.hotelCouponLayout = convertView.findViewById(com.common.utils.R.id.layout_hotel_coupon);
            holder.hotelCouponTv = (TextView)convertView.findViewById(com.common.utils.R.id.coupon_text);
            holder.hotelBasePriceTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_original_price);

            holder.openTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_open);
            holder.closeTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_close);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.imgView.setTag(position);
        holder.fillView(mList.get(position), position);

        // Fires when the last visible position is within 20 of the count. With 50 items and 35
        // last visible, 30 ≤ 35, so onScrollToLast gets this row's position. The check runs on
        // every getView, so it can fire many times.
        if (mListView != null && callback != null)
        {
            int end = mListView.getLastVisiblePosition();
            if (getCount() - 20 <= end && end <= getCount())
            {
                callback.onScrollToLast(position);
            }
        }
        // Opens a dialog with a single Share item. which -1 only dismisses, and 0 converts the
        // row's bean with no filter and an empty type name before sharing it.
        holder.llHotelInfoView.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                final GeneralDialog dialog = new GeneralDialog(context);
                dialog.setCancelStr(com.common.utils.R.string.sCancel);
                dialog.setItems(new int[] { com.common.utils.R.string.sShare }, new GeneralDialog.OnDilagItemClickLister()
                {

                    @Override
                    public void onClick(int which)
                    {
                        switch (which)
                        {
                        case -1:
                            dialog.dismiss();
                            break;
                        case 0:
                            // share the long-pressed row, not the dialog item index
                            RecommendPOIBean bean = mList.get(position);
                            InfoBarItem mInfoBarItem = PoiLogic.getInstance()
                                    .recommendPOI2InfoBar(bean, null, "", false);
                             Tools.sharePoi(context, mInfoBarItem);
                            dialog.dismiss();
                            break;
                        }

                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the row's click listener does not
                // also run when the finger lifts.
                return true;
            }
        });
        return convertView;
    }
}
