/*
 * Feeds a ListView with order rows of three kinds: taxi ("Ecab"), Viator and Expedia, chosen from
 * each MyOrderBean's type string. getView works out the row type, then either inflates a new view
 * or recycles one, and keeps the matching holder in the view's tag. That holder then copies the
 * order's fields into its views. Viator and Expedia rows share one layout, and taxi rows use
 * another. When both a ListView and a ScrollToLastCallback have been set, a row bound near the end
 * of the list reports its position to the callback.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.bean.ViatorOrderBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.List;

public class OrderAdapter extends BaseAdapter
{

    /**
     * Optional; together with mListView it enables the near-end check in getView, and without
     * either one the check is skipped.
     */
    private ScrollToLastCallback callback;
    private Context mContext;
    /**
     * The list passed to the constructor is kept and mutated in place by setData, so it must be a
     * non-null, modifiable list.
     */
    private List<MyOrderBean> mList;
    private ListView mListView;
    /**
     * Row-type codes. They must stay within 0 to getViewTypeCount() - 1, because ListView uses
     * them to index its recycle pools.
     */
    private final int ECAB_TYPE = 0;
    private final int VIATOR_TYPE = 1;
    private final int EXPEDIA_TYPE = 2;

    public OrderAdapter( Context mContext, List<MyOrderBean> mList ) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Copies the new items into the held list instead of replacing it, so the caller's original
     * list changes too. Passing the held list itself leaves it empty, because it is cleared before
     * the copy.
     */
    public void setData( List<MyOrderBean> mList ) {
        this.mList.clear();
        this.mList.addAll( mList );
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem( int position ) {
        return mList.get( position );
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type codes, so ListView only hands getView a recycled view of the same
        // type. This is what makes the casts of getTag() safe.
        return 3;
    }

    @Override
    public int getItemViewType( int position ) {
        MyOrderBean myOrderBean = mList.get( position );
        String type = myOrderBean.getType();
        if ( TextUtils.equals( type, "Ecab" ) ) {
            return ECAB_TYPE;
        } else if ( TextUtils.equals( type, "Viator" ) ) {
            return VIATOR_TYPE;
        } else if ( TextUtils.equals( type, "Expedia" ) ) {
            return EXPEDIA_TYPE;
        }
        // Any other type string falls back to BaseAdapter's default of 0, which is the same code
        // as ECAB_TYPE, so such rows are bound as taxi rows.
        return super.getItemViewType( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup viewGroup ) {

        int itemViewType = getItemViewType( position );
        ViatorHolder holder = null;
        EcabHolder ecabHolder = null;
        ExpediaHolder expediaHolder = null;

        // A new view gets its holder stored as its tag. A recycled view carries the holder created
        // for its type, so the tag is cast back by the same type code.
        if ( convertView == null ) {
            switch ( itemViewType ) {
                case ECAB_TYPE:
                    // Inflated with no parent, so the list supplies default layout params when the
                    // row is attached.
                    convertView = LayoutInflater.from( mContext ).inflate( R.layout.passenger_order_item, null );
                    ecabHolder = new EcabHolder( convertView );
                    convertView.setTag( ecabHolder );
                    break;
                case VIATOR_TYPE:
                    convertView = LayoutInflater.from( mContext ).inflate( R.layout.item_attraction_order, null );
                    holder = new ViatorHolder( convertView );
                    convertView.setTag( holder );
                    break;
                case EXPEDIA_TYPE:
                    // Same layout as Viator rows; ExpediaHolder reveals the address block that
                    // this layout otherwise leaves as inflated.
                    convertView = LayoutInflater.from( mContext ).inflate( R.layout.item_attraction_order, null );
                    expediaHolder = new ExpediaHolder( convertView );
                    convertView.setTag( expediaHolder );
                    break;
            }
        } else {
            switch ( itemViewType ) {
                case ECAB_TYPE:
                    ecabHolder = (EcabHolder) convertView.getTag();
                    break;
                case VIATOR_TYPE:
                    holder = (ViatorHolder) convertView.getTag();
                    break;
                case EXPEDIA_TYPE:
                    expediaHolder = (ExpediaHolder) convertView.getTag();
                    break;
            }
        }
        MyOrderBean myOrderBean = mList.get( position );
        switch ( itemViewType ) {
            case ECAB_TYPE:
                ecabHolder.fillView( myOrderBean );
                break;
            case VIATOR_TYPE:
                holder.fillView( myOrderBean );
                break;
            case EXPEDIA_TYPE:
                expediaHolder.fillView( myOrderBean );
                break;
        }
        // Fires when the last visible row is within 20 of the item count. Example: 50 items with
        // last visible position 35 gives 30 <= 35 <= 50, so the callback runs. It runs on every
        // bind while this holds, so the callback may be called many times for the same scroll.
        if ( mListView != null && callback != null ) {
            int lastVisiblePosition = mListView.getLastVisiblePosition();
            if ( getCount() - 20 <= lastVisiblePosition && lastVisiblePosition <= getCount() ) {
                callback.onScrollToLast( position );
            }
        }


        return convertView;
    }

    public void setCallback( ScrollToLastCallback callback ) {
        this.callback = callback;
    }

    public void setListView( ListView listView ) {
        mListView = listView;
    }

    /**
     * Binds a Viator order, which comes from MyOrderBean.getViator(), into the shared attraction
     * layout.
     */
    public class ViatorHolder
    {
        public TextView titleTv, priceTv, statusTv, contentTv, timeTv, giftTv;
        public ImageView imageView;

        public ViatorHolder( View view ) {
            contentTv = (TextView) view.findViewById( R.id.textview_content );
            titleTv = (TextView) view.findViewById( R.id.textview_title );
            statusTv = (TextView) view.findViewById( R.id.textview_stutas );
            priceTv = (TextView) view.findViewById( R.id.textview_price );
            timeTv = (TextView) view.findViewById( R.id.textview_time );
            imageView = (ImageView) view.findViewById( R.id.imageview );
            giftTv = (TextView) view.findViewById( R.id.textview_boobuz_gift );
        }

        /**
         * When the order has no Viator data, nothing is set, so a recycled row keeps the previous
         * order's text.
         */
        public void fillView( MyOrderBean myOrderBean ) {
            ViatorOrderBean viatorOrderBean = myOrderBean.getViator();

            if ( viatorOrderBean != null ) {
                contentTv.setText( viatorOrderBean.getOrderSimpleInfo( mContext ) );
                // Only the first item summary is used for the title, so the order must carry at
                // least one summary.
                titleTv.setText( viatorOrderBean.getItemSummaries().get( 0 ).getProductTitle() );
                Tools.setPrice( mContext, priceTv, viatorOrderBean.getTotalPrice(), UnitConvert.getCurrencyByStr( viatorOrderBean.getCurrencyCode() ), false, true, true );

                // The gift amount is derived from the total price through Tools.operFloat with a
                // fixed factor, and it is formatted in the order's currency below.
                float offLineReward = Tools.operFloat( viatorOrderBean.getTotalPrice(), 0.100000024F, 3 );
                timeTv.setText( Tools.getShowTimeString( mContext, myOrderBean.getCreateTime() ) );
                // Any failure while reading the booking status is swallowed, leaving statusTv
                // unchanged. The replace turns an escaped "&amp;" into "&", so "A &amp; B" becomes
                // "A & B".
                try {
                    statusTv.setText( viatorOrderBean.getItemSummaries().get( 0 ).getBookingStatus().getText().replace( "amp;", "" ) );
                } catch ( Exception e ) {
                }

                String unitStr = UnitConvert.getShowPriceWithUnit( offLineReward, UnitConvert.getCurrencyByStr( viatorOrderBean.getCurrencyCode() ), true, true );
                String formatStr = String.format( mContext.getString( com.common.utils.R.string.sBoobuzGift ), unitStr );
                giftTv.setText( formatStr );
                // Set visible on every bind, unlike the Expedia row, which can hide it.
                giftTv.setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Binds an Expedia hotel order. Unlike Viator rows, it also shows the hotel address.
     */
    public class ExpediaHolder
    {
        public TextView contentTv, titleTv, statusTv, priceTv, timeTv, addressTv, giftTv;
        public ImageView imageView;

        public ExpediaHolder( View convertView ) {
            contentTv = (TextView) convertView.findViewById( R.id.textview_content );
            titleTv = (TextView) convertView.findViewById( R.id.textview_title );
            statusTv = (TextView) convertView.findViewById( R.id.textview_stutas );
            priceTv = (TextView) convertView.findViewById( R.id.textview_price );
            timeTv = (TextView) convertView.findViewById( R.id.textview_time );
            imageView = (ImageView) convertView.findViewById( R.id.imageview );
            // Reveals the address block in the shared layout. Rows of this type are only recycled
            // as Expedia rows, so the block stays visible.
            convertView.findViewById( R.id.layout_address ).setVisibility( View.VISIBLE );
            addressTv = (TextView) convertView.findViewById( R.id.textview_address );
            giftTv = (TextView) convertView.findViewById( R.id.textview_boobuz_gift );
        }

        public void fillView( MyOrderBean myOrderBean ) {
            ExpediaOrderBean expediaOrderBean = myOrderBean.getExpedia();
            if ( expediaOrderBean != null ) {
                contentTv.setText( expediaOrderBean.getSimpleOrderInfo( mContext ) );
                titleTv.setText( expediaOrderBean.getHotelName() );
                Tools.setPrice( mContext, priceTv, expediaOrderBean.getChargeableRate(), UnitConvert.getCurrencyByStr( expediaOrderBean.getChargeableCurrency() ), false, true, true );
                statusTv.setText( expediaOrderBean.getBookingStatus() );
                addressTv.setText( expediaOrderBean.getHotelAddress() );
                // The gift line appears only when the online gross profit is non-zero, and it is
                // hidden otherwise. This matters because recycled rows may still show a previous
                // order's gift.
                if ( expediaOrderBean.getGrossProfitOnline() != 0 ) {
                    giftTv.setVisibility( View.VISIBLE );
                    // The gift amount is derived from the gross profit through Tools.operFloat
                    // with a fixed factor.
                    float originGift = Tools.operFloat( expediaOrderBean.getGrossProfitOnline(), 0.6F, 3 );
                    String unitStr = UnitConvert.getShowPriceWithUnit( originGift, UnitConvert.getCurrencyByStr( expediaOrderBean.getChargeableCurrency() ), true, true );
                    String formatStr = String.format( mContext.getString( com.common.utils.R.string.sBoobuzGift ), unitStr );
                    giftTv.setText( formatStr );
                } else {
                    giftTv.setVisibility( View.GONE );
                }
                timeTv.setText( Tools.getShowTimeString( mContext, myOrderBean.getCreateTime() ) );
            }
        }
    }

    /**
     * Binds a taxi order into its own layout, showing the date, the two street addresses and a
     * status label.
     */
    public class EcabHolder
    {
        public TextView showDate, showOrderState, showStartPos, showDesPos;

        public EcabHolder( View contentView ) {
            showDate = (TextView) contentView.findViewById( R.id.show_order_date );
            showStartPos = (TextView) contentView.findViewById( R.id.show_start_pos );
            showDesPos = (TextView) contentView.findViewById( R.id.show_des_pos );
            // The status text goes into the view with the id show_order_money.
            showOrderState = (TextView) contentView.findViewById( R.id.show_order_money );
        }

        public void fillView( MyOrderBean myOrderBean ) {
            ECabOrderBean eCabOrderBean = myOrderBean.getECab();
            // A non-zero creation time is divided by 1000 before formatting, so 5000 becomes 5.
            // Otherwise the stored date string is shown as is. If neither value is present, the
            // recycled row keeps its old date.
            if ( eCabOrderBean.getCreateTime() != 0 ) {
                String chatShowTimeStr = Tools.getChatShowTimeStr( mContext, eCabOrderBean.getCreateTime() / 1000 );
                showDate.setText( chatShowTimeStr );
            } else if ( eCabOrderBean.getCreateDate() != null ) {
                showDate.setText( eCabOrderBean.getCreateDate() );
            }

            // Builds text of the form "number name-city", for example "12 Main St-Lyon".
            String departure = eCabOrderBean.getDepStreetNum() + " " + eCabOrderBean.getDepStreetName() + "-" + eCabOrderBean.getDepCity();
            String destination = eCabOrderBean.getDesStreetNum() + " " + eCabOrderBean.getDesStreetName() + "-" + eCabOrderBean.getDepCity();
            showStartPos.setText( departure );
            showDesPos.setText( destination );
            showOrderState( mContext, showOrderState, myOrderBean.getPayStatus(), eCabOrderBean.geteCabOrderState() );
        }

        /**
         * Maps a taxi order state to a localized label. A null view or an empty state leaves the
         * label unchanged, and any unlisted state is shown raw.
         */
        public void showOrderState( Context context, TextView showState, String payState, String orderStatus ) {
            if ( showState == null ) return;
            if ( TextUtils.isEmpty( orderStatus ) ) return;
            switch ( orderStatus ) {
                // PAYED and FINISHED both show the "no comment" label.
                case "PAYED":
                    showState.setText( context.getString( com.common.utils.R.string.sNoComment ) );
                    break;
                case "COMMENTED":
                    showState.setText( context.getString( com.common.utils.R.string.sCompleted ) );
                    break;
                case "REGISTERED":
                case "VALIDATED":
                case "PENDING":
                case "SEARCHING":
                    showState.setText( context.getString( com.common.utils.R.string.sWaitingForResponse ) );
                    break;
                case "ASSIGNED":
                case "APPROACHING":
                case "IMMINENT":
                case "ARRIVED":
                    showState.setText( context.getString( com.common.utils.R.string.sWaitingForPickup ) );
                    break;
                case "ONBOARD":
                    showState.setText( context.getString( com.common.utils.R.string.sOnGoing ) );
                    break;
                case "CUSTOMERCANCELLED":
                case "NOSHOW":
                case "ABORTED":
                case "NOTSERVED":
                    showState.setText( context.getString( com.common.utils.R.string.sCanceled ) );
                    break;
                case "FINISHED":
                    showState.setText( context.getString( com.common.utils.R.string.sNoComment ) );
                    break;
                case "NOT_CREATE":
                    // payState is only read here, and it must be non-null when the state is
                    // NOT_CREATE, because equals is called on it.
                    if ( payState.equals( "NOT_PAY" ) ) {
                        showState.setText( context.getString( com.common.utils.R.string.sPending ) );
                    } else {
                        showState.setText( context.getString( com.common.utils.R.string.sNotSubmitted ) );
                    }
                    break;
                case "NOT_PAY":
                    showState.setText( context.getString( com.common.utils.R.string.sPending ) );
                    break;
                default:
                    showState.setText( orderStatus );
                    break;
            }
        }
    }
}
