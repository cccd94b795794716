/*
 * Renders cart entries as rows whose content depends on CartBean.getType(): type 0 hides the
 * description and photo, type 1 is a hotel booking with pay-now or pay-later pricing, and type 2
 * shows a discount with a struck-through base price. Quantity changes and deletions are not
 * applied to the list here; they are reported to the OnCountChangedListener set through
 * setOnCountChangedListener. After a login check, the checkout button opens a checkout screen
 * chosen by type, and tapping a row opens that entry's detail screen. Rows are recycled through a
 * ViewHolder tag, so the optional labels are reset before each render.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.map.ExpediaCheckOutActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.Utils;
import com.synoria.map.ViatorCheckoutActivity;
import com.synoria.map.ViatorPriceDisplayActivity;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.AddCountView;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.List;

public class CartAdapter extends BaseAdapter{

    private List<CartBean> datas;
    private Context mContext;
    private OnCountChangedListener onChangedListener;

    private BitmapUtils bitmapUtils;
    public CartAdapter(Context context, List<CartBean> datas){
        this.datas = datas;
        mContext = context;
        // The image loader is set up once per adapter with the path from Tools.getPhotoPath and is
        // used only for hotel room photos.
        bitmapUtils = Utils.configBitmapUtil(context, bitmapUtils, true, Tools.getPhotoPath(context));
    }

    @Override
    public int getCount() {
        return (datas == null ? 0 : datas.size());
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// A fresh holder view per render whose tag carries this row's price TextView, letting the
    	// count listener below update the price view it was built with.
    	View priceTagView = new View(mContext);
        ViewHolder viewHolder = null;
        
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cart,null);
            viewHolder = new ViewHolder();
            viewHolder.titleTv = (TextView)convertView.findViewById(R.id.textview_title);
            viewHolder.priceTv = (TextView)convertView.findViewById(R.id.price);
            viewHolder.desciptionTv = (TextView)convertView.findViewById(R.id.textview_content);
            viewHolder.countView = (AddCountView)convertView.findViewById(R.id.view);
            viewHolder.photoImg = (ImageView)convertView.findViewById(R.id.img);
            viewHolder.deleteImg = (ImageView)convertView.findViewById(R.id.img_delete);
            viewHolder.giftTv = (TextView)convertView.findViewById(R.id.textview_boobuz_gift);
            viewHolder.payLaterTv = (TextView)convertView.findViewById(R.id.textview_pay_later);
            viewHolder.basePriceTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_original_price);
            viewHolder.couponTv = (TextView)convertView.findViewById(com.common.utils.R.id.coupon_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        convertView.findViewById(R.id.textview_checkout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The type is read at click time from whatever entry then sits at this position;
				// type 0 entries have no checkout.
				int cartType = datas.get(position).getType();
				if (cartType == 0) {
					return;
				}
				
				// A user id of zero or less means nobody is logged in, so a login prompt is shown
				// instead.
				if (SettingUtil.getInstance().getUserId() <= 0) {
					Tools.showToast(com.common.utils.R.string.sFriendLogin);
					return;
				}
				
				Intent intent = new Intent();
				if (cartType == 1) {
					intent.setClass(mContext, ExpediaCheckOutActivity.class);
				}else if (cartType == 2) {
					intent.setClass(mContext, ViatorCheckoutActivity.class);
				}
				// The whole CartBean is passed to the checkout screen, so the cast requires
				// CartBean to be Serializable.
				intent.putExtra("cart", (Serializable)datas.get(position));
				mContext.startActivity(intent);
			}
		});
        
        priceTagView.setTag(viewHolder.priceTv);
        
        final TextView giftTv = viewHolder.giftTv;
        final TextView basePriceTv = viewHolder.basePriceTv;
        
        final CartBean bean = datas.get(position);
        // Type 2 rows swap the quantity picker for a delete icon; all other types show the picker.
        if (bean.getType() == 2) {
        	viewHolder.countView.setVisibility(View.GONE);
        	viewHolder.deleteImg.setVisibility(View.VISIBLE);
        }else {
        	viewHolder.countView.setVisibility(View.VISIBLE);
        	viewHolder.deleteImg.setVisibility(View.GONE);
        }
        
        // Reset first because a recycled view may still show the labels of a previous row; the
        // switch below turns on only what this entry needs.
        viewHolder.giftTv.setVisibility(View.GONE);
        viewHolder.payLaterTv.setVisibility(View.GONE);
        viewHolder.couponTv.setVisibility(View.GONE);
        viewHolder.basePriceTv.setVisibility(View.GONE);
        
        switch (bean.getType()) {
		case 0:
			viewHolder.desciptionTv.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the photo's space, so type 0 rows keep the same
			// layout.
			viewHolder.photoImg.setVisibility(View.INVISIBLE);
			break;

		case 1:  //hotel
			viewHolder.desciptionTv.setVisibility(View.VISIBLE);
			viewHolder.desciptionTv.setText(bean.getHotelDescrip());
			viewHolder.photoImg.setVisibility(View.VISIBLE);
			if (bean.getRoomUrl() != null) {
				bitmapUtils.display(viewHolder.photoImg, bean.getRoomUrl());
			}else {
				viewHolder.photoImg.setImageResource(com.common.utils.R.drawable.defaultroom);
			}
			
            // A zero online gross profit hides the gift label; otherwise the label shows the
            // hotel's total online gross profit with the price unit.
            if (bean.getGrossProfitOnline() == 0) {
				viewHolder.giftTv.setVisibility(View.GONE);
			}else {
                float totalGift = bean.getHotelTotalGrossProfitOnline();
				viewHolder.giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift), UnitConvert.getShowPriceWithUnit(totalGift, bean.getUnit(), true, true)));
				viewHolder.giftTv.setVisibility(View.VISIBLE);
			}
			
			// Pay-now bookings show the total price; pay-later ones show the later total plus the
			// pay-later label.
			if (bean.isbPayNow()) {
				viewHolder.payLaterTv.setVisibility(View.GONE);
				Tools.setPrice(mContext, viewHolder.priceTv, bean.getHotelTotalPrice(), bean.getUnit(), false, true, true);
			}else {
				Tools.setPrice(mContext, viewHolder.priceTv, bean.getHotelTotalLaterPrice(), bean.getUnit(), false, true, true);
				viewHolder.payLaterTv.setVisibility(View.VISIBLE);
			}
			
			// A coupon of 100 means full price with no discount; any other value shows its
			// complement as a discount, so 85 gives "-15%" beside the struck-through base price.
			if (bean.getCoupon() == 100) {
				viewHolder.couponTv.setVisibility(View.GONE);
				viewHolder.basePriceTv.setVisibility(View.GONE);
			}else {
				viewHolder.couponTv.setVisibility(View.VISIBLE);
				viewHolder.couponTv.setText("-" + (100 - bean.getCoupon()) + "%");
				viewHolder.basePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				Tools.setPrice(mContext, viewHolder.basePriceTv, bean.getHotelTotalBasePrice(), bean.getUnit(), false, true, true);
				viewHolder.basePriceTv.setVisibility(View.VISIBLE);
			}
			
			break;
			
			
			
		case 2:	//viator
			viewHolder.desciptionTv.setVisibility(View.VISIBLE);
			viewHolder.desciptionTv.setText(bean.getViatorDescrip());
			viewHolder.photoImg.setVisibility(View.VISIBLE);
			// Cleared first so a recycled row does not keep the previous entry's picture when this
			// one has none or its zip image fails to load.
			viewHolder.photoImg.setImageDrawable(null);
			
			if(bean.getPictureId() !=0){
				// Screen density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2.
				Bitmap bm = Tools.getZipPicByZipPath(bean.getPictureId(),bean.getPath(),(int) mContext.getResources().getDisplayMetrics().density);
				if (bm != null) {
					viewHolder.photoImg.setImageBitmap(bm);
				}
			}
			
			// The gift amount comes from the booking total price through Tools.operFloat with the
			// factor and precision given here; unlike the hotel gift, this label is always shown.
			viewHolder.giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift), 
					UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getViatorBookingTotalPrice(), 0.100000024f, 3), bean.getUnit(), false, true)));
			viewHolder.giftTv.setVisibility(View.VISIBLE);
			
			Tools.setPrice(mContext, viewHolder.priceTv, bean.getViatorDisplayPrice(), bean.getUnit(), false, true, true);
			
			// Shown whatever the coupon value; with a coupon of 90 the label reads "-10%" next to
			// the booking total, struck through.
			viewHolder.couponTv.setVisibility(View.VISIBLE);
			viewHolder.couponTv.setText("-" + (100 - bean.getCoupon()) + "%");
			viewHolder.basePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			Tools.setPrice(mContext, viewHolder.basePriceTv, bean.getViatorBookingTotalPrice(), bean.getUnit(), false, true, true);
			viewHolder.basePriceTv.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
        
        // Replaced on every render so the callback refers to this row's current position and bean.
        viewHolder.countView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count,boolean bAdd) {
            	CartBean data = datas.get(position);
            	// The new count is stored on the bean first, and the displayed totals are then
            	// read back from it.
            	data.setCount(count);
            	if (data.getType() == 1) {
					// hotel
            		giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift), UnitConvert.getShowPriceWithUnit(bean.getHotelTotalGrossProfitOnline(), bean.getUnit(), true, true)));
            		Tools.setPrice(mContext, basePriceTv, bean.getHotelTotalBasePrice(), bean.getUnit(), false, true, true);
            		if (bean.isbPayNow()) {
            			Tools.setPrice(mContext, (TextView)priceTagView.getTag(), bean.getHotelTotalPrice(), bean.getUnit(), false, true, true);
            		}else {
            			Tools.setPrice(mContext, (TextView)priceTagView.getTag(), bean.getHotelTotalLaterPrice(), bean.getUnit(), false, true, true);
            		}
				}else {
					// Rows that are not hotels only refresh the displayed price; the listener is
					// told afterwards in both cases.
					Tools.setPrice(mContext, (TextView)priceTagView.getTag(), data.getViatorDisplayPrice(), bean.getUnit(), false, true, true);
				}
            	if(onChangedListener!=null)
            		onChangedListener.countChange(bean, count,bAdd);
            }
        });
        
       
        
        viewHolder.titleTv.setText(bean.getName());
        viewHolder.priceTv.setVisibility(View.VISIBLE);
        viewHolder.countView.setCount(bean.getCount());
        
        
        // A deletion is reported as a count of 0 with bAdd false; removing the entry is left to
        // the listener.
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(onChangedListener!=null)
            		onChangedListener.countChange(bean, 0,false);
			}
		});
        
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Type 1 opens the product detail screen with the booking info as both the current
				// entry and the sole element of the list.
				if (bean.getType() == 1) {
					//hotel
					intent.setClass(mContext, ProductDetailActivity.class);
					ProductIntentBean productIntentBean = new ProductIntentBean();
					productIntentBean.currBookInfoBean = bean.poiDetailBookInfoBean;
					productIntentBean.bookInfoBeans = new POIDetailBookInfoBean[1];
					productIntentBean.bookInfoBeans[0] = productIntentBean.currBookInfoBean;
					intent.putExtra("productIntentBean", productIntentBean);
					mContext.startActivity(intent);
				}else if (bean.getType() == 2) {
					//viator
					intent.setClass(mContext, ViatorPriceDisplayActivity.class);
					// The bean's bookingId is sent as the product code, together with the picture
					// id, name and path used to show the entry.
					intent.putExtra("productCode", bean.bookingId);
					intent.putExtra("pictureId", bean.getPictureId());
					intent.putExtra("tripName", bean.getName());
					intent.putExtra("path", bean.getPath());
					mContext.startActivity(intent);
				}
			}
		});
        
        return convertView;
    }

    public void setOnCountChangedListener(OnCountChangedListener listener){
        this.onChangedListener = listener;
    }
      /**
       * Receives quantity changes from the picker and deletions, which arrive as count 0; bAdd
       * comes from the picker and is false for deletions.
       */
      public static interface OnCountChangedListener{
        public void countChange(CartBean cartBean , int count ,boolean bAdd);
    }
      /**
       * Caches the row's views in the convert view's tag; every field is filled once, when the row
       * layout is inflated.
       */
      public class ViewHolder{
    	  public TextView titleTv;
    	  public TextView priceTv;
    	  public TextView desciptionTv;
    	  public AddCountView countView;
    	  public ImageView photoImg;
    	  public ImageView deleteImg;
    	  public TextView giftTv;
    	  public TextView payLaterTv;
    	  public TextView basePriceTv;
    	  public TextView couponTv;
      }

}
