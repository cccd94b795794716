/*
 * Binds a list of recommended POI beans to list rows that show a title, price, rating, summary,
 * counters, a discount badge and a distance from a stored center point. getView reuses rows
 * through a ViewHolder kept in the row tag and fills it from the bean at that position. When a
 * ListView and a ScrollToLastCallback have both been set, getView also reports positions that are
 * bound while the last visible row is near the end. addDatas appends to the list or replaces it,
 * and it updates the filter and the center. Row taps turn the whole list into InfoBarItems with
 * distances and pass them to SearchLogic, and a long press offers sharing.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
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
import com.synoria.utils.Debuglog;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class RestaurantAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendPOIBean> mList;
    private String typeName;
    private int type;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private FilterConditionBean filterBean;
    /**
     * The reference point that is passed with each bean's coordinates to SearchLogic.getDis to
     * make the distance text. It stays 0 until setCenter or addDatas sets it.
     */
    private float centerx;
    private float centery;
    /**
     * The callback and mListView are both optional, and the near-end check in getView runs only
     * when both are set.
     */
    private ScrollToLastCallback callback;
    private ListView mListView;

    public void setListView(ListView mlistView) {
        this.mListView = mlistView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    /**
     * The list is held by reference, so addDatas later clears and extends the caller's own list.
     * addDatas needs the list to be non-null.
     */
    public RestaurantAdapter(Context context, List<RecommendPOIBean> list, FilterConditionBean filterBean, int type, String typeName) {
        super();
        this.type = type;
        this.mList = list;
        this.typeName = typeName;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.filterBean = filterBean;
        // The field is still null when it is passed here, and the returned instance is the one
        // PoiUtils.setPoiListImage later uses for row images.
        this.bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true,Tools.getPhotoPath(context));
    }

    /**
     * Replaces the whole list reference, whereas addDatas edits the held list in place. The new
     * filter is used only by later click conversions.
     */
    public void setData(List<RecommendPOIBean> mList, FilterConditionBean filterBean) {
        this.mList =mList;
        notifyDataSetChanged();
        this.filterBean = filterBean;
    }

    /**
     * No refresh is triggered, so rows already on screen keep their old distance text until they
     * are bound again.
     */
    public void setCenter(float x, float y) {
        this.centerx = x;
        this.centery = y;
    }

    /**
     * When isMoreData is true the page is appended; otherwise the held list is cleared first, so a
     * null or empty page leaves the adapter empty. For example, 10 items plus a page of 5 gives 15
     * when appending and 5 when replacing. point must be non-null because its x and y are read
     * unconditionally.
     */
    public void addDatas(List<RecommendPOIBean> list,
                         boolean isMoreData,
                         FilterConditionBean filter,
                         MPoint point) {
        this.filterBean = filter;
        this.centerx = point.x;
        this.centery = point.y;
        if (isMoreData) {
            if (list!=null && list.size()>0) {
                mList.addAll(list);
            }
        }else {
            mList.clear();
            if (list!=null && list.size()>0) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view can be built before any data arrives.
        return (mList==null)?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not tied to beans and shift when the list is
        // replaced.
        return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The lookups and the fixed visibility changes (price and discount shown, time hidden)
        // happen only when a new row is inflated. The holder is then stored as the tag for reuse.
        if (convertView==null) {
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img);
            holder.ll_restaurant_info = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView = (TextView) convertView.findViewById(R.id.textview_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.price);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.contentDescView = (TextView) convertView.findViewById(R.id.textview_content);
            holder.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
            holder.resRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
            holder.resCouTextView = (TextView) convertView.findViewById(R.id.percentage);
            holder.resCouTextView.setVisibility(View.VISIBLE);
            holder.resRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
            holder.avisTextView = (TextView) convertView.findViewById(R.id.textview_avis);
            holder.cuisineTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
            convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
            holder.readNumber=(TextView) convertView.findViewById(R.id.textview_read);
            holder.likeNumber=(TextView) convertView.findViewById(R.id.textview_like);
            holder.netImageView=(ImageView) convertView.findViewById(R.id.img_net);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        // The tag is set again on every bind because a recycled row can move to a different
        // position.
        holder.imgView.setTag(position);
        holder.fillView(mList.get(position), position);
        // Notify the callback when the list is scrolled close to its end
        if (mListView != null && callback != null) {
            int lastVisibleItem = mListView.getLastVisiblePosition();
            // For example, with 50 items and a last visible row of 35, 50-20=30 is at most 35, so
            // the callback gets the position being bound; with a last visible row of 25 it does
            // not. Every bind inside that window calls the callback again.
            if (getCount() - 20 <= lastVisibleItem && lastVisibleItem <= getCount()) {
                callback.onScrollToLast(position);
            }
        }

        // A new listener is attached on every bind so the long press uses this row's captured
        // position, and the bean is read from the list only when the click happens.
        holder.ll_restaurant_info.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final GeneralDialog dialog = new GeneralDialog(context);
                dialog.setCancelStr(com.common.utils.R.string.sCancel);
                dialog .setItems(new int[] {com.common.utils.R.string.sShare},
                        new GeneralDialog.OnDilagItemClickLister() {
                    @Override
                    public void onClick(int item) {
                        switch (item) {
                            // -1 only dismisses the dialog; 0 is the single Share entry in the
                            // items array.
                            case -1:
                                dialog.dismiss();
                                break;
                            case 0:
                                RecommendPOIBean b = mList.get(position);
                                // Only location, names and address are copied into a new
                                // InfoBarItem for Tools.sharePoi, instead of the full
                                // recommendPOI2InfoBar conversion that the tap handlers use.
                                InfoBarItem mInfoBarItem = new InfoBarItem();
                                mInfoBarItem.m_OrigPoitype=b.m_OrigPoitype;
                                mInfoBarItem.m_nStaticLat=b.m_nStaticLat;
                                mInfoBarItem.m_nStaticLng=b.m_nStaticLng;
                                mInfoBarItem.m_sStaticName=b.m_sStaticName;
                                mInfoBarItem.m_strSimpleName=b.m_strTitle;
                                mInfoBarItem.m_fx=b.m_fPtX;
                                mInfoBarItem.m_fy=b.m_fPtY;
                                mInfoBarItem.poiAddress=b.m_strAddress;
                                Tools.sharePoi(context,mInfoBarItem);
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });
        return convertView;
    }


    /**
     * Caches the child views of one row. fillView reads the adapter's context, center, filter,
     * list and type, so it works only as an inner instance.
     */
    public class ViewHolder implements Serializable{
        ImageView imgView,netImageView;
        TextView resCouTextView;
        TextView nameView;
        TextView priceView;
        TextView contentDescView;
        TextView distanceView;
        TextView readNumber;
        TextView likeNumber;
        RatingBar resRating;
        TextView avisTextView;
        TextView cuisineTv;
        View ll_restaurant_info;
        public void fillView(final RecommendPOIBean bean, final int position) {
            avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));
            readNumber.setText(bean.m_nReadNumber+"");
            likeNumber.setText(bean.m_nLikeNumber+"");
            if (!bean.m_bHasStarCuisine) {
                cuisineTv.setVisibility(View.GONE);
                contentDescView.setMaxLines(2);
            } else {
                String strCusineString = "";
                try {
                    // The resource name is "s" followed by the star-cuisine number, looked up
                    // among the app's string resources. An unknown name gives id 0, which makes
                    // getString throw; the name is then logged and the text stays empty.
                    strCusineString += context.getString(context.getResources().getIdentifier("s" + bean.m_nStarCuisine, "string", context.getPackageName()));
                } catch (Exception e) {
                    Debuglog.d("zorro1", "s" + bean.m_nStarCuisine);
                }
                cuisineTv.setVisibility(View.VISIBLE);
                cuisineTv.setText(strCusineString);
                contentDescView.setMaxLines(2);
            }
            // Whatever the cuisine branch set, this view ends up visible with the 1-based rank;
            // for example, position 0 shows "#1".
            cuisineTv.setVisibility(View.VISIBLE);
            cuisineTv.setText("#" + (position + 1));
            // m_nCoupon is treated as the percent still paid. 100 hides the badge, and 80 shows
            // "-20%".
            if (bean.m_nCoupon == 100) {
                resCouTextView.setVisibility(View.GONE);
            } else {
                resCouTextView.setVisibility(View.VISIBLE);
                resCouTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
            }
            resRating.setRating(bean.m_fRank);
            nameView.setText(bean.m_strTitle);
            Tools.setPrice(context, priceView, bean.m_nPrice,bean.m_nUnit, true, true,true);
            // m_strSummary must be non-null. CRLF pairs become spaces so that the two-line limit
            // shows more text.
            contentDescView.setText(bean.m_strSummary.replace("\r\n", " "));
            // Computed once per bind with the center that is current at that moment, and shared by
            // both click listeners through this final variable.
            final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, RestaurantAdapter.this.centerx, RestaurantAdapter.this.centery);
            distanceView.setText(disStr);
            // These visibilities are reset before PoiUtils.setPoiListImage runs, so a recycled row
            // starts from the same state as a fresh one.
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            PoiUtils.setPoiListImage(context, bitmapUtils, position, bean, imgView, netImageView);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the image converts and saves the tapped bean to history, converts
                    // the whole list, and opens it through clickHightItemIntentLogic. The row-info
                    // tap below does the same but calls clickItemHightShowFullPoiInfo.
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, RestaurantAdapter.this.typeName, false);
                    infoBarItem.poiDistance = disStr;
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    // Each item in the full list receives its own distance from the center.
                    List<InfoBarItem> allInfoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, RestaurantAdapter.this.typeName, false);
                    // The loop indexes mList with i, so it relies on recommendPOI2InfoBarList
                    // returning items in the same order as mList and no more of them than mList
                    // holds.
                    for (int i = 0; i < allInfoBarItems.size(); i++) {
                        allInfoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, RestaurantAdapter.this.centerx, RestaurantAdapter.this.centery);
                    }
                    // The context is cast to Activity, so the adapter must be created with an
                    // Activity context for taps to work.
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) context, allInfoBarItems, infoBarItem, 2, position, 0, type);
                }
            });
            ll_restaurant_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, RestaurantAdapter.this.typeName, false);
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    infoBarItem.poiDistance = disStr;
                    List<InfoBarItem> allInfoBarItems = PoiLogic.getInstance().recommendPOI2InfoBarList(mList,filterBean,RestaurantAdapter.this.typeName,false);
                    for (int i = 0; i < allInfoBarItems.size(); i++) {
                        allInfoBarItems.get(i).poiDistance = SearchLogic.getInstance().getDis(mList.get(i).m_fPtX, mList.get(i).m_fPtY, RestaurantAdapter.this.centerx, RestaurantAdapter.this.centery);
                    }
                    SearchLogic.getInstance()
                            .clickItemHightShowFullPoiInfo((Activity) context,allInfoBarItems,infoBarItem, 2, position,0, type);
                }
            });
            // A tap on the network image is forwarded to imgView, so both images lead to the same
            // screen.
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imgView.performClick();
                }
            });
        }


    }

}
