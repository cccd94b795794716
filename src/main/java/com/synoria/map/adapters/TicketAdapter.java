/*
 * Fills a ListView with RecommendPOIBean rows. getView builds or reuses a ViewHolder, and fillView
 * binds the title, open state, rank, counts, image and the distance from the stored centre. The
 * price is looked up through CTopWnd on SynoriaApplication.zorroHandler, and the result is applied
 * on the UI thread only if the row still shows that item. The image and info area clicks turn the
 * whole list into InfoBarItems for SearchLogic, and a long press offers sharing. While a ListView
 * and a ScrollToLastCallback are both set, binding near the end of the list calls the callback.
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
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.PoiPriceBean;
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

public class TicketAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
    private List<RecommendPOIBean> mList;
    private Context context;
    private String typeName;
    private int type;
    private FilterConditionBean filterBean;
    private float centerx, centery;
    private BitmapUtils bitmapUtils;
	/**
	 * mListView and callback are used only together: if either is null, getView never calls
	 * onScrollToLast.
	 */
	private ListView mListView;
    private ScrollToLastCallback callback;
    public void setListView(ListView listView) {
        this.mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback){
        this.callback = callback;
    }

    public TicketAdapter(Context c, List<RecommendPOIBean> datas,FilterConditionBean filterBean,int type,String typeName)
    {
        mList = datas;
        context = c;
        this.typeName = typeName;
        mInflater = LayoutInflater.from(c);
        this.type = type;
        this.filterBean = filterBean;
        // bitmapUtils is still null when it is passed in, so the field holds whatever
        // configBitmapUtil returns.
        bitmapUtils = Utils.configBitmapUtil(c, bitmapUtils,true, Tools.getPhotoPath(c));
    }
    /**
     * filterBean is read by the click handlers only when a click happens, so storing it after
     * notifyDataSetChanged still reaches every row.
     */
    public void setData(List<RecommendPOIBean> data,FilterConditionBean filterBean)
    {
        mList = data;
        notifyDataSetChanged();
        this.filterBean = filterBean;
    }
    /**
     * Does not notify the list: bound rows keep the old distance text until they rebind, but
     * clicks recompute the list distances with the new centre at once.
     */
    public void setCenter(float x,float y){
        centerx = x;
        centery = y;
    }

    /**
     * point must not be null. With isLoadMoreData the items are appended; otherwise the list is
     * cleared and refilled. Both paths mutate mList in place, which is the same list object the
     * caller passed to the constructor or setData, so that list must be modifiable.
     */
    public void addDatas(List<RecommendPOIBean> data,boolean isLoadMoreData,FilterConditionBean filterBean,MPoint point){
        centerx =  point.x;
        centery = point.y;
        this.filterBean = filterBean;
        if(isLoadMoreData){
            if(data!=null&&data.size()>0){
                mList.addAll(data);
            }

        }else{
            mList.clear();
            if(data!=null&&data.size()>0){
                mList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }
    public class ViewHolder implements Serializable{
        View ll_ticket_info;
        ImageView imgView;
        TextView nameView;
        TextView priceView;
        TextView contentDescView;
        TextView distanceView;
        TextView coupTextView;
        TextView closeTv;
        RatingBar scoreRating;
        TextView openTv;
        TextView avisTextView;
        TextView readNumber,likeNumber;
        ImageView netImageView;
        TextView giftTv;
        TextView numberText;
        TextView orginalPriceText;
        View originalCouponView;

        /**
         * Called on every bind, including for recycled rows, so each view whose state depends on
         * the item is set here, not only at inflate time.
         */
        public void fillView(final RecommendPOIBean bean, final int position) {
            // An empty opening time hides both labels; otherwise isOpenToday shows exactly one of
            // open or closed.
            if (TextUtils.isEmpty(bean.m_sOpeningTime)) {
                openTv.setVisibility(View.GONE);
                closeTv.setVisibility(View.GONE);
            } else {
                if (bean.isOpenToday()) {
                    openTv.setVisibility(View.VISIBLE);
                    closeTv.setVisibility(View.GONE);
                } else {
                    openTv.setVisibility(View.GONE);
                    closeTv.setVisibility(View.VISIBLE);
                }
            }
            // The rank label is one-based: position 0 shows "#1".
            numberText.setText("#" + (position + 1));
            nameView.setText(bean.m_strTitle);
            avisTextView.setText(bean.m_nReviewNumber + context.getString(R.string.sAvis));
            readNumber.setText("" + bean.m_nReadNumber);
            likeNumber.setText("" + bean.m_nLikeNumber);
            bean.bGetAttractionPrice = false;
            // The price area is hidden before the lookup so that a recycled row does not show the
            // previous item's price while it waits.
            priceView.setVisibility(View.GONE);
            originalCouponView.setVisibility(View.GONE);
            coupTextView.setVisibility(View.GONE);
            giftTv.setVisibility(View.GONE);
            contentDescView.setMaxLines(2);
            // The item id in the coupon view's tag marks which item this row currently shows; the
            // price callback checks it.
            coupTextView.setTag(bean.m_lItemId);
            // Runs ahead of messages already waiting on zorroHandler. The views are then updated
            // through runOnUiThread, since they may only be touched on the UI thread.
            SynoriaApplication.zorroHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The long item id is narrowed to int for this lookup.
                        final PoiPriceBean poiPrice = CTopWnd.GetAttractionPriceByPoiId((int) bean.m_lItemId);
                        if (poiPrice != null) {
                            // The fetched price, unit and coupon are written onto the bean itself,
                            // so the UI runnable reads them from there.
                            bean.m_nPrice = poiPrice.m_nPrice;
                            bean.m_nUnit =poiPrice.m_nUnit ;
                            bean.m_nCoupon = poiPrice.m_nCoupon;
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the row was rebound to another item while the lookup ran,
                                    // the tag holds that item's id and this result is dropped.
                                    long curTag = (Long)coupTextView.getTag();
                                    if(curTag==bean.m_lItemId){
                                        priceView.setVisibility(View.VISIBLE);
                                        originalCouponView.setVisibility(View.VISIBLE);
                                        // A positive price shows the discounted price, the
                                        // struck-through original price, an optional gift line and
                                        // a coupon badge.
                                        if (bean.m_nPrice> 0) {
                                            float showPrice = Tools.getViatorShowPrice(bean.m_nPrice);
                                            String showPriceStr = UnitConvert.getShowPriceWithUnit(showPrice, bean.m_nUnit,false, true);
                                            priceView.setText(showPriceStr);
                                            float orginalPrice = Tools.getViatorOriPrice(bean.m_nPrice, bean.m_nCoupon);
                                            if(orginalPrice > 0){
                                                Tools.setPrice(context, orginalPriceText, orginalPrice, bean.m_nUnit,true, false, true);
                                            }
                                            float giftPrice = Tools.getViatorGiftPrice(bean.m_nPrice);
                                            if (giftPrice != 0) {
                                                String giftPriceStr = UnitConvert.getShowPriceWithUnit(giftPrice,
                                                        bean.m_nUnit ,false, true);
                                                giftTv.setText(String.format(context.getString(com.common.utils.R.string.sIncludedBoobuzGift), giftPriceStr));
                                                giftTv.setVisibility(View.VISIBLE);
                                                // When the gift line is shown, the summary is cut to
                                                // one line.
                                                contentDescView.setMaxLines(1);
                                            } else {
                                                contentDescView.setMaxLines(2);
                                                giftTv.setVisibility(View.GONE);
                                            }
                                            // m_nCoupon is replaced by the getViatorCoupon result,
                                            // and the badge shows 100 minus it: a value of 80
                                            // gives "-20%". A value of 100 or 0 hides the badge.
                                            bean.m_nCoupon = Tools.getViatorCoupon(bean.m_nPrice, bean.m_nCoupon);
                                            coupTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
                                            if (100 == bean.m_nCoupon||bean.m_nCoupon==0) {
                                                coupTextView.setVisibility(View.GONE);
                                            } else {
                                                coupTextView.setVisibility(View.VISIBLE);
                                            }

                                        }else{
                                            // A price of zero or less still goes through setPrice,
                                            // while the original price, the gift line and the
                                            // coupon are hidden.
                                            Tools.setPrice(context, priceView, bean.m_nPrice, bean.m_nUnit,true, false, true);
                                            originalCouponView.setVisibility(View.GONE);
                                            contentDescView.setMaxLines(2);
                                            giftTv.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                        }
                    }catch(Exception e){

                    }
                }
            });


            // CRLF pairs become spaces so the summary flows within the line limit set above.
            contentDescView.setText(bean.m_strSummary.replace("\r\n", " "));
            // The distance uses the centre as it is at bind time. Click handlers reuse this value
            // for the clicked item.
            final String disStr = SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(disStr);
            imgView.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            PoiUtils.setPoiListImage(context,bitmapUtils,position,bean,imgView,netImageView);
            scoreRating.setRating(bean.m_fRank);
            // Clears SynoriaApplication.jumpInfoBean and saves this item to the history. It
            // converts all of mList into InfoBarItems, gives each one its distance from the
            // current centre, and hands them with this position to SearchLogic.
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SynoriaApplication.jumpInfoBean = null;
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName,true);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    infoBarItem.poiDistance = disStr;
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    List<InfoBarItem> infoBeans = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName,true);
                    for(int i=0;i<infoBeans.size();i++) {
                        infoBeans.get(i).poiDistance = SearchLogic.getInstance().getDis(infoBeans.get(i).m_fx, infoBeans.get(i).m_fy, centerx, centery);
                    }
                    SearchLogic.getInstance().clickHightItemIntentLogic((Activity) context, infoBeans, infoBarItem, 2,
                            position, 0, type);
                }

            });
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The network image forwards to the image's handler, so tapping either image
                    // behaves the same.
                    imgView.performClick();
                }
            });
            // Builds the same data as the image click, but opens it through
            // clickItemHightShowFullPoiInfo instead of clickHightItemIntentLogic.
            ll_ticket_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SynoriaApplication.jumpInfoBean = null;
                    InfoBarItem infoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, typeName,true);
                    infoBarItem.m_strResultText = bean.m_strTitle + ", " + bean.m_strAddress;
                    infoBarItem.poiDistance = disStr;
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    SearchLogic.getInstance().saveHistoryItem(infoBarItem);
                    List<InfoBarItem> infoBeans = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, filterBean, typeName,true);
                    for(int i=0;i<infoBeans.size();i++) {
                        infoBeans.get(i).poiDistance = SearchLogic.getInstance().getDis(infoBeans.get(i).m_fx, infoBeans.get(i).m_fy, centerx, centery);
                    }
                    SearchLogic.getInstance().clickItemHightShowFullPoiInfo((Activity) context, infoBeans, infoBarItem, 2,
                            position, 0, type);
                }
            });
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new holder is built only when there is no convertView; a reused view must carry the
        // ViewHolder set as its tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_list_general, null);
            holder.imgView = (ImageView)convertView.findViewById(R.id.img);
            holder.ll_ticket_info = convertView.findViewById(R.id.layout_fooptprint_info);
            holder.nameView = (TextView)convertView.findViewById(R.id.textview_title);
            holder.priceView = (TextView)convertView.findViewById(R.id.price);
            // Visibility set here happens once per inflated view; fillView later hides the price
            // again on each bind.
            holder.priceView.setVisibility(View.VISIBLE);
            holder.contentDescView = (TextView)convertView.findViewById(R.id.textview_content);
            holder.distanceView = (TextView)convertView.findViewById(R.id.textview_distance);
            holder.coupTextView = (TextView)convertView.findViewById(com.common.utils.R.id.coupon_text);
            convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
            holder.scoreRating = (RatingBar)convertView.findViewById(R.id.footprint_rating);
            holder.avisTextView = (TextView)convertView.findViewById(R.id.textview_avis);
            holder.readNumber = (TextView)convertView.findViewById(R.id.textview_read);
            holder.likeNumber = (TextView)convertView.findViewById(R.id.textview_like);
            holder.numberText = (TextView)convertView.findViewById(com.common.utils.R.id.textview_owner);
            holder.numberText.setVisibility(View.VISIBLE);

            holder.netImageView = (ImageView)convertView.findViewById(R.id.img_net);
            holder.giftTv = (TextView) convertView.findViewById(R.id.textview_boobuz_gift);
            holder.openTv =(TextView) convertView.findViewById(com.common.utils.R.id.textview_open);
            holder.closeTv =(TextView) convertView.findViewById(com.common.utils.R.id.textview_close);
            holder.orginalPriceText = (TextView)convertView.findViewById(com.common.utils.R.id.textview_original_price);
            // The original price is drawn struck through.
            holder.orginalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.originalCouponView = convertView.findViewById(com.common.utils.R.id.layout_hotel_coupon);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();
        holder.fillView(mList.get(position), position);
        if (mListView!=null&&callback != null) {
            // The callback fires on any bind while the last visible position is within 20 of the
            // count. With 50 items and a last visible position of 35, 30 <= 35 <= 50 holds, so
            // onScrollToLast receives this position. It can fire on several binds in a row. With
            // fewer than 20 items, every last visible position of at least -1 passes the test.
            int end = mListView.getLastVisiblePosition();
            if((getCount()-20)<=end&&end<=getCount()){
                callback.onScrollToLast(position);
            }
        }

        // Re-set on every bind so that position refers to the row's current item. Returning true
        // consumes the long press.
        holder.ll_ticket_info.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final RecommendPOIBean shareBean = mList.get(position);
				final GeneralDialog dialog = new GeneralDialog(context);
				dialog.setCancelStr(com.common.utils.R.string.sCancel);
				int[] array = new int[1];
				array[0] = com.common.utils.R.string.sShare;

				// The dialog has a single item, Share, at index 0; a pos of -1 only dismisses it.
				dialog.setItems(array, new GeneralDialog.OnDilagItemClickLister() {

					@Override
					public void onClick(int pos) {
						switch (pos) {

							case 0:
								// The bean is taken when the long press opens the dialog.
								RecommendPOIBean bean = shareBean;
								// Only the type, static location, name, coordinates and address
								// are copied into a new InfoBarItem for sharing.
								InfoBarItem mInfoBarItem = new InfoBarItem();
								mInfoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
								mInfoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
								mInfoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
								mInfoBarItem.m_nStaticLat = bean.m_nStaticLat;
								mInfoBarItem.m_nStaticLng = bean.m_nStaticLng;
								mInfoBarItem.m_sStaticName = bean.m_sStaticName;
								mInfoBarItem.m_strSimpleName = bean.m_strTitle;
								mInfoBarItem.m_fx = bean.m_fPtX;
								mInfoBarItem.m_fy = bean.m_fPtY;
								mInfoBarItem.poiAddress = bean.m_strAddress;
								Tools.sharePoi(context, mInfoBarItem);
								dialog.dismiss();
								break;
							case -1:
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
 


    @Override
    public int getCount()
    {
        // A null list counts as empty, but getItem and getView still expect a non-null mList.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

}
