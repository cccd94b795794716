/*
 * Builds the rows of a checkout list from a list of CheckOutBean items, with one layout for hotel
 * bookings and another for Viator tours. getView asks getItemViewType which kind the bean is, then
 * calls the matching create method. That method inflates a new row, stores its child views in a
 * holder and calls the holder's fillView. Both fillView methods add one name-entry row per adult
 * and write each typed first and last name back into the bean's guest list. The hotel holder also
 * writes each guest's chosen bed type there, so the caller can read the entered guest data from
 * the same beans when the order is submitted.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BedChooseView;
import com.lidroid.xutils.BitmapUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The view type constants must stay in the range 0 to typeCount-1, because BaseAdapter uses the
 * value from getItemViewType to index its recycle bins.
 */
public class CheckOutAdapter extends BaseAdapter{
    /**
     * Held by reference and never copied, so fillView edits to guest beans land in the caller's
     * objects.
     */
    private List<CheckOutBean> datas;
    private Context mContext;
    /**
     * Set up in the constructor with the photo path from Tools as its cache location. The hotel
     * holder uses it to load room images from a URL.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Two row kinds, hotel and Viator, matching the two values getItemViewType can return.
     */
    private final int  typeCount=2;
    private final int TYPE_VIATOR =1; //viator
    private final int TYPE_HOTEL =0;  //酒店
    public CheckOutAdapter(Context context, List<CheckOutBean> datas) {
        this.datas =datas;
        mContext = context;
        // Utils.configBitmapUtil receives the still-null field and returns the configured
        // instance, which is stored back here.
        bitmapUtils= Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception. getItem and
        // getItemViewType have no such guard and expect a non-null list.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, not a copy, so callers that change it change the adapter's
        // data.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount(){
        return typeCount;
    }

    @Override
    public int getItemViewType(int position){
        // Only a bean type of exactly 1 maps to the hotel layout. Every other value, including 0
        // and unknown values, falls through to the Viator layout.
        CheckOutBean bean = datas.get(position);
        // bean type 1 is a hotel
        if (bean.getType() == 1){
            return TYPE_HOTEL;
        }else{
            return TYPE_VIATOR;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null only if the type matches neither case. getItemViewType returns only the two
        // handled constants, so in practice one branch always runs.
        View view = null;
        int type = getItemViewType(position);
        switch (type){
            case TYPE_VIATOR:
                view = convertView;
                view = createViatorItemView(view, position);
                break;
            case TYPE_HOTEL:
                view = convertView;
                view = createHotelView(view, position);
                break;
        }
        return view;
    }

    /**
     * Ignores convertView and inflates a new row on every call. The people and age band containers
     * therefore start empty each time, even though fillView also clears them.
     */
    private View createViatorItemView(View convertView, int position){
        ViatorViewHolder viewHolder = new ViatorViewHolder();
        // Inflating with a null parent means the root layout params from the XML are not applied
        // against the list.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_viator, null);
        viewHolder.nameTv = (TextView)view.findViewById(R.id.textview_name);
        viewHolder.taxFeeValueTv = (TextView)view.findViewById(R.id.textview_tax_price);
        viewHolder.totalVauleTv = (TextView)view.findViewById(R.id.textview_total_price);
        viewHolder.travelDateLayout = view.findViewById(R.id.layout_travel_date);
        viewHolder.optionLayout = view.findViewById(R.id.layout_options);
        viewHolder.optionTv = (TextView)view.findViewById(R.id.textview_options);
        viewHolder.childTv = (TextView)view.findViewById(R.id.textview_child_price);
        viewHolder.adultTv = (TextView)view.findViewById(R.id.textview_adult_price);
        viewHolder.travelDateTv = (TextView)view.findViewById(R.id.textview_travel_date);
        viewHolder.dateBirthLayout = view.findViewById(R.id.layout_date_birth);
        viewHolder.additionalRequestLayout = view.findViewById(R.id.layout_additional_request);
        viewHolder.poiImg = (ImageView)view.findViewById(R.id.img);
        viewHolder.ageBandLayout = (LinearLayout)view.findViewById(R.id.layout_age_band);
        viewHolder.giftTv = (TextView)view.findViewById(R.id.textview_boobuz_gift);
        viewHolder.peopleInfoLayout = (LinearLayout)view.findViewById(R.id.layout_people_info);
        // The holder is stored as the tag, but no shown code reads it back.
        view.setTag(viewHolder);
        viewHolder.fillView(datas.get(position));
        return view;
    }

    private View createHotelView(View convertView, int position){
        // Like the Viator path, this always inflates a new hotel row and never reuses convertView.
        // The surcharge and guest rows added in fillView therefore never pile up on a recycled
        // row.
        View view  = LayoutInflater.from(mContext).inflate(R.layout.item_check_out_hotel, null);
        HotelViewHolder viewHolder = new HotelViewHolder();

        viewHolder.nameTv = (TextView)view.findViewById(R.id.textview_name);
        viewHolder.addressTv = (TextView)view.findViewById(R.id.textview_address);
        viewHolder.totalVauleTv = (TextView)view.findViewById(R.id.textview_total_price);
        viewHolder.adultLayout = view.findViewById(R.id.layout_adult_price);
        viewHolder.childLayout = view.findViewById(R.id.layout_child_price);
        viewHolder.checkInLayout = view.findViewById(R.id.layout_checkIn);
        viewHolder.checkOutLayout= view.findViewById(R.id.layout_checkOut);
        viewHolder.averageLayout= view.findViewById(R.id.layout_average_price);
        viewHolder.roomLayout = view.findViewById(R.id.layout_rooms);
        viewHolder.nightLayout = view.findViewById(R.id.layout_nights);
        viewHolder.checkInTv = (TextView)view.findViewById(R.id.textview_checkIn);
        viewHolder.checkOutTv = (TextView)view.findViewById(R.id.textview_checkOut);
        viewHolder.averagePriceTv = (TextView)view.findViewById(R.id.textview_average_price);
        viewHolder.roomTv = (TextView)view.findViewById(R.id.textview_rooms);
        viewHolder.roomAreaTv = (TextView)view.findViewById(R.id.textview_roomarea);
        viewHolder.nightCountTv = (TextView)view.findViewById(R.id.textview_night_title);
        viewHolder.nightPriceTv = (TextView)view.findViewById(R.id.textview_night_price);
        viewHolder.hotelPickUpLayout= view.findViewById(R.id.layout_hotel_pick_up);
        viewHolder.dateBirthLayout= view.findViewById(R.id.layout_date_birth);
        viewHolder.additionalRequestLayout= view.findViewById(R.id.layout_additional_request);
        viewHolder.poiImg = (ImageView)view.findViewById(R.id.img);
        viewHolder.addressLayout =  view.findViewById(R.id.layout_address);

        // The check-in and check-out labels come from a shared string library and get a colon and
        // space added here, not set in the layout.
        TextView tip = (TextView)view.findViewById(R.id.checkin);
        tip.setText(mContext.getString(com.common.utils.R.string.sHotelCheckIn)+": ");
        tip = (TextView)view.findViewById(R.id.checkout);
        tip.setText(mContext.getString(com.common.utils.R.string.sHotelCheckOut)+": ");

        viewHolder.giftTv = (TextView)view.findViewById(R.id.textview_boobuz_gift);
        viewHolder.peopleInfoLayout = (LinearLayout)view.findViewById(R.id.layout_people_info);

        viewHolder.roomGroupTv = (TextView)view.findViewById(R.id.textview_roomgroup);
        viewHolder.roomTypeTv = (TextView)view.findViewById(R.id.textview_room_name);
        viewHolder.bedTypeTv = (TextView)view.findViewById(R.id.textview_bed_name);
        viewHolder.freeCancelLayout  = view.findViewById(R.id.layout_free_cancel);
        viewHolder.surChargeLayout = (LinearLayout)view.findViewById(R.id.layout_surcharge);
        viewHolder.payLaterTv = (TextView)view.findViewById(R.id.textview_pay_later);
        viewHolder.instructionLayout = view.findViewById(R.id.layout_checkin_instructions);
        viewHolder.freeCancelClickLayout = view.findViewById(R.id.layout_free_cancellation);
        viewHolder.noteLayout =view.findViewById(R.id.layout_room_note);
        viewHolder.payLaterLayout = view.findViewById(R.id.layout_pay_later);

        // Unlike the Viator path, no tag is set here. Every child view is bound above before
        // fillView reads any of them.
        viewHolder.fillView(datas.get(position));
        return view;
    }


    /**
     * Holds the child views of one hotel row. fillView fills them from one CheckOutBean, registers
     * click and text listeners that capture that bean, and writes guest input back into it.
     */
    public class HotelViewHolder{
        public TextView nameTv;
        public TextView addressTv;
        public TextView totalVauleTv;
        public View adultLayout;
        public View childLayout;
        public View checkInLayout;
        public View checkOutLayout;
        public View averageLayout;
        public View roomLayout;
        public View nightLayout;
        public TextView checkInTv;
        public TextView checkOutTv;
        public TextView averagePriceTv;
        public TextView roomTv;
        public TextView roomAreaTv;
        public TextView nightCountTv;
        public TextView nightPriceTv;
        public View hotelPickUpLayout;
        public View dateBirthLayout;
        public View additionalRequestLayout;
        public ImageView poiImg;
        public TextView giftTv;
        public LinearLayout peopleInfoLayout;
        public TextView roomGroupTv;
        public TextView roomTypeTv;
        public TextView bedTypeTv;
        public View freeCancelLayout;
        public TextView payLaterTv;
        public LinearLayout surChargeLayout;
        public View instructionLayout;
        public View freeCancelClickLayout;
        public View addressLayout;

        public View noteLayout;
        public View payLaterLayout;

        /**
         * Fills the row in sections: image, party size, bed types, surcharges, room name,
         * cancellation and check-in links, guest rows, then dates and prices. Each optional
         * section is hidden when its source data is null or empty.
         */
        public void fillView(final CheckOutBean bean){
            String url;
            // A room URL loads asynchronously through BitmapUtils. Without one, the bundled
            // default room drawable is shown at once.
            if (bean.getRoomUrl()!=null){
                url= bean.getRoomUrl();
                bitmapUtils.display(poiImg, url);
            }else{
                poiImg.setImageResource(com.common.utils.R.drawable.defaultroom);
            }
            //roomgroup
            String roomGroup;
            // With no room group on the bean, the string "2" is passed on instead, so the
            // party-size label still gets data to parse.
            if (bean.getRoomGroup() == null){
                roomGroup = "2";
            }else{
                roomGroup = bean.getRoomGroup();
            }
            // Only the first entry of the parsed list is shown. A null or empty result hides the
            // label entirely.
            List<HotelPeopleSetBean> list = Tools.getPeoleListByRooms(roomGroup);
            if(list != null && list.size() != 0){
                HotelPeopleSetBean setBean = list.get(0);
                StringBuffer sb = new StringBuffer();
                int adultCount = setBean.getAdultCount();
                if (adultCount == 1){
                    sb.append(mContext.getString(com.common.utils.R.string.s1Adult));
                }else {
                    sb.append(String.format(mContext.getString(com.common.utils.R.string.sSeveralAdults), adultCount));
                }
                int childCount = setBean.getChildCount();
                // The children part is added only when there is at least one child. For example, 2
                // adults and 1 child show the several-adults string for 2, then ", ", the
                // one-child string and the child ages in parentheses.
                if (childCount != 0) {
                    sb.append(", ");
                    if (childCount == 1) {
                        sb.append(mContext.getString(com.common.utils.R.string.s1Child));
                    } else {
                        sb.append(String.format(mContext.getString(com.common.utils.R.string.sSeveralChildren), childCount));
                    }
                    // Shows whatever getChildAge returns, inside parentheses, with no formatting
                    // applied.
                    sb.append("(" + setBean.getChildAge() + ")");
                }
                roomGroupTv.setText(sb.toString());
                roomGroupTv.setVisibility(View.VISIBLE);
            }else{
                roomGroupTv.setVisibility(View.GONE);
            }


            //bedType
            List<BedTypeBean> bedTypeList = bean.getBedTypeBeanList();
            // Joins the bed descriptions with the localized "or" string between them. For example,
            // ["King", "Twin"] becomes "King or Twin", with no separator after the last one.
            if (bedTypeList != null && bedTypeList.size() != 0){
                bedTypeTv.setVisibility(View.VISIBLE);
                StringBuffer stringBuffer = new StringBuffer();
                for(int i = 0; i < bedTypeList.size(); i++){
                    BedTypeBean typeBean = bedTypeList.get(i);
                    stringBuffer.append(typeBean.getDescription());
                    if (i != bedTypeList.size() -1){
                        stringBuffer.append(" "+mContext.getString(com.common.utils.R.string.sOr)+" ");
                    }
                }
                bedTypeTv.setText(stringBuffer.toString());

                // The note shows only when there is more than one bed type, which is also the case
                // where each guest gets a chooser below. An empty or null list hides the bed label
                // but leaves the note's visibility as the layout set it.
                if(bedTypeList.size() != 1){
                    noteLayout.setVisibility(View.VISIBLE);
                }else{
                    noteLayout.setVisibility(View.GONE);
                }
            }else{
                bedTypeTv.setVisibility(View.GONE);
            }

            //tax list
            List<Surcharge> surchargeList = bean.getSurchargeList();
            // Adds one inflated row per surcharge to the container, in list order.
            if (surchargeList != null && surchargeList.size()!= 0){
                surChargeLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i< surchargeList.size(); i++){
                    Surcharge surcharge = surchargeList.get(i);
                    View view = LayoutInflater.from(mContext).inflate(R.layout.item_surcharge, null);
                    TextView titleTv = (TextView)view.findViewById(R.id.textview_title);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTv.getLayoutParams();
                    // The shared surcharge row layout is adjusted in code: the left margin on the
                    // title is removed and the content is left-aligned.
                    params.leftMargin = 0;
                    titleTv.setLayoutParams(params);
                    TextView contentTv = (TextView)view.findViewById(R.id.textview_content);
                    contentTv.setGravity(Gravity.LEFT);
                    // A surcharge type not in this switch keeps the empty string, so its row shows
                    // the amount with a blank title.
                    String typeStr = "";

                    switch (surcharge.getType()){
                        case "ExtraPersonFee":
                            typeStr = mContext.getString(com.common.utils.R.string.sExtraPersonFee);
                            break;
                        case "HotelOccupancyTax":
                            typeStr = mContext.getString(com.common.utils.R.string.sHotelOccupancyTax);
                            break;
                        case "TaxAndServiceFee":
                            typeStr = mContext.getString(com.common.utils.R.string.sTaxRecoveryChargeAndServiceFee);
                            break;
                        case "PropertyFee":
                            typeStr = mContext.getString(com.common.utils.R.string.sPropertyFee);
                            break;
                        case "SalesTax":
                            typeStr = mContext.getString(com.common.utils.R.string.sSalesTax);
                            break;
                        case "Tax":
                            typeStr = mContext.getString(com.common.utils.R.string.sTax);
                            break;
                        case "ServiceFee":
                            typeStr = mContext.getString(com.common.utils.R.string.sServiceFee);
                            break;
                    }
                    titleTv.setText(typeStr);
                    // The surcharge amount is formatted in the current currency through
                    // Tools.setPrice, using the same flag values as every other price in this
                    // adapter.
                    Tools.setPrice(mContext, contentTv, surcharge.getAmount(), UnitConvert.getCurrentCurrency(), false, true, true);
                    surChargeLayout.addView(view);
                }

            }else{
                surChargeLayout.setVisibility(View.GONE);
            }

            //roomType
            if (!TextUtils.isEmpty(bean.getRoomName())){
                roomTypeTv.setText(bean.getRoomName());
                roomTypeTv.setVisibility(View.VISIBLE);
            }else{
                roomTypeTv.setVisibility(View.GONE);
            }

            //freecancel
            if (bean.isbFreeCancel()){
                freeCancelLayout.setVisibility(View.VISIBLE);
                freeCancelClickLayout.setVisibility(View.VISIBLE);
                // The cancellation-policy link works only when there is policy text. With free
                // cancellation but no text, the click row is hidden and only the free-cancel badge
                // stays.
                if (!TextUtils.isEmpty(bean.getCancellationPolicyStr())){
                    freeCancelClickLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the web view activity in display-only mode with the policy
                            // text and a localized title passed as extras.
                            Intent intent = new Intent(mContext, TbWebViewActivity.class);
                            intent.putExtra("title", mContext.getString(com.common.utils.R.string.sCancelPolicy));
                            intent.putExtra("isOnlyDisplay", true);
                            intent.putExtra("text", bean.getCancellationPolicyStr());
                            mContext.startActivity(intent);
                        }
                    });
                    freeCancelClickLayout.setVisibility(View.VISIBLE);
                }else{
                    freeCancelClickLayout.setVisibility(View.GONE);
                }
            }else{
                freeCancelLayout.setVisibility(View.GONE);
                freeCancelClickLayout.setVisibility(View.GONE);
            }

            //checkin instruction
            if (!TextUtils.isEmpty(bean.getCheckInInstructionStr())){
                instructionLayout.setVisibility(View.VISIBLE);
                instructionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, TbWebViewActivity.class);
                        intent.putExtra("title", mContext.getString(com.common.utils.R.string.sCheckInInstruction));
                        intent.putExtra("text", bean.getCheckInInstructionStr());
                        intent.putExtra("isOnlyDisplay", true);
                        mContext.startActivity(intent);
                    }
                });
            }else{
                instructionLayout.setVisibility(View.GONE);
            }
            // The loop reads guestList.get(i) for each adult, so the guest list must hold at least
            // getAdultCount entries. A null list or a shorter list throws here.
            final List<GuestInfoBean> guestList = bean.getGuestList();
            for(int i = 0; i< bean.getAdultCount();i++){
                final GuestInfoBean guestInfoBean = guestList.get(i);
                final int guestIndex = i;
                View peopleView = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);
                EditText editText = (EditText) peopleView.findViewById(R.id.edittext1);
                editText.setHint(com.common.utils.R.string.sFirstName);
                // Each watcher looks up the guest by its captured index on every change and stores
                // the full current text. The typed name is kept in the bean, not only in the
                // EditText.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        GuestInfoBean guestInfoBean = guestList.get(guestIndex);
                        guestInfoBean.setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                EditText editText2 = (EditText) peopleView.findViewById(R.id.edittext2);
                editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        GuestInfoBean guestInfoBean = guestList.get(guestIndex);
                        guestInfoBean.setLastName(charSequence.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                editText2.setHint(com.common.utils.R.string.sLastName);
                // These setText calls come after the watchers are attached, so they fire
                // onTextChanged and write the same stored name back. Names already held in the
                // bean reappear with no net change.
                if (!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                    editText.setText(guestInfoBean.getFirstName());
                }
                if (!TextUtils.isEmpty(guestInfoBean.getLastName())){
                    editText2.setText(guestInfoBean.getLastName());
                }
                // The chooser appears only when there are two or more bed types, and it is
                // preselected with the guest's type. With exactly one type, every guest gets that
                // type and no chooser is shown.
                if(bedTypeList != null && bedTypeList.size()> 1){
                    BedChooseView bedChooseView = (BedChooseView)peopleView.findViewById(R.id.bedchooseview);
                    bedChooseView.setVisibility(View.VISIBLE);
                    // A guest that already has a bed type keeps it. A guest with none starts on
                    // the first listed type until the user picks another.
                    if (guestInfoBean.getBedTypeBean() == null){
                        guestInfoBean.setBedTypeBean(bedTypeList.get(0));
                    }
                    // setBedList gets the id of the guest's current bed type, which the block
                    // above ensures is not null. A user pick then replaces the guest's bed type
                    // through the listener.
                    bedChooseView.setBedList(bedTypeList, guestInfoBean.getBedTypeBean().getId());
                    bedChooseView.setOnBedSelectListener(new BedChooseView.onBedSelectListener() {
                        @Override
                        public void bedSelected(BedTypeBean bedTypeBean) {
                            guestInfoBean.setBedTypeBean(bedTypeBean);
                        }
                    });
                }else if(bedTypeList != null && bedTypeList.size() == 1){
                    // Uses guestList.get(i), which is the same guest object as guestInfoBean in
                    // this pass of the loop.
                    guestList.get(i).setBedTypeBean(bedTypeList.get(0));
                }
                TextView textView = (TextView) peopleView.findViewById(R.id.textview_title);
                // Guest titles are numbered from 1. For example, the third adult gets the
                // room-guest string formatted with 3.
                textView.setText(String.format(mContext.getString(com.common.utils.R.string.sRoomGuestNumber), i+1));
                peopleInfoLayout.addView(peopleView);
            }

            nameTv.setText(bean.getTitle());
            addressTv.setText(bean.getAddress());
            // Check-in and check-out dates are formatted with DateUtils pattern TIME_FORMAT_TWO,
            // the same pattern the Viator row uses for its travel date.
            checkInTv.setText(DateUtils.getTimeStr(bean.getCheckIn(), DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(bean.getCheckOut(), DateUtils.TIME_FORMAT_TWO));
            Tools.setPrice(mContext, averagePriceTv, Tools.operFloat(bean.getPrice(), bean.getGrossProfitOnline(), 1), UnitConvert.getCurrentCurrency(), false, true, true);
            roomTv.setText(bean.getCount()+"");

            // Chooses the singular night string for exactly one night. Any other value, including
            // 0, uses the plural string with the count.
            int nightCount = bean.getNights();
            if (nightCount == 1){
                nightCountTv.setText(String.format(mContext.getString(com.common.utils.R.string.sNightStayWithColon), 1));
            }else {
                nightCountTv.setText(String.format(mContext.getString(com.common.utils.R.string.sNightsStayWithColon), nightCount));
            }
            // Pay-now and pay-later bookings compute the per-night, nights and total prices from
            // different fields, and only pay now can show the gift.
            if (bean.isbPayNow()){
                if (bean.getGrossProfitOnline() > 0){
                    // The gift is the per-night gross profit times nights times rooms. For
                    // example, 5 × 3 nights × 2 rooms = 30, formatted in the user's setting
                    // currency. A value of 0 or less hides the gift line.
                    float giftValue  = bean.getGrossProfitOnline() * bean.getNights() * bean.getCount();
                    String price = UnitConvert.getShowPriceWithUnit(giftValue, SettingUtil.getInstance().getCurrency(), true, true);
                    giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sBoobuzGift), price));
                    giftTv.setVisibility(View.VISIBLE);
                }else{
                    giftTv.setVisibility(View.GONE);
                }
                Tools.setPrice(mContext, averagePriceTv, Tools.operFloat(bean.getGrossProfitOnline(), bean.getPrice(), 1), UnitConvert.getCurrentCurrency(), false, true, true);
                // The nights price is the combined per-night value times nights times rooms.
                Tools.setPrice(mContext, nightPriceTv, Tools.operFloat(bean.getGrossProfitOnline(), bean.getPrice(), 1) * bean.getNights() * bean.getCount(), UnitConvert.getCurrentCurrency(), false, true, true);
                // The total is tax per room plus base price and gross profit each charged per
                // night per room. For example, with tax 10, price 100, gross profit 5, 2 nights
                // and 1 room: 10 + 200 + 10 = 220.
                float totalPrice = bean.getTaxFeePrice() * bean.getCount() + bean.getPrice() * bean.getNights() * bean.getCount() + bean.getGrossProfitOnline() * bean.getNights() * bean.getCount();
                Tools.setPrice(mContext, totalVauleTv, totalPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                payLaterLayout.setVisibility(View.GONE);
            }else {
                // Pay later shows getPayLaterPrice as the per-night price, and the nights price is
                // that value times nights times rooms.
                Tools.setPrice(mContext, averagePriceTv, bean.getPayLaterPrice(), UnitConvert.getCurrentCurrency(), false, true, true);
                Tools.setPrice(mContext, nightPriceTv, (bean.getPayLaterPrice() * bean.getNights() * bean.getCount()), UnitConvert.getCurrentCurrency(), false, true, true);
                // The pay-later amount is tax per room plus the pay-later price per night per
                // room. For example, tax 10, price 90, 2 nights and 2 rooms gives 20 + 360 = 380.
                float totalPrice = bean.getTaxFeePrice() * bean.getCount() + bean.getPayLaterPrice() * bean.getNights() * bean.getCount();
                // In this branch the total field is set to 0, and the computed amount is shown in
                // the pay-later text instead. That text also includes the currency unit.
                Tools.setPrice(mContext, totalVauleTv, 0, UnitConvert.getCurrentCurrency(), false, true, true);
                payLaterTv.setText(UnitConvert.getShowPriceWithUnit(totalPrice, UnitConvert.getCurrentCurrency(), true, true));
                payLaterLayout.setVisibility(View.VISIBLE);
                giftTv.setVisibility(View.GONE);
            }

            // Room area is shown as the raw string from the bean and hidden when null or empty.
            if (!TextUtils.isEmpty(bean.getRoomArea())){
                roomAreaTv.setVisibility(View.VISIBLE);
                roomAreaTv.setText(bean.getRoomArea());
            }else{
                roomAreaTv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holds the child views of one Viator tour row. Unlike the hotel holder, it has no bed-type,
     * surcharge or link sections, and its prices come from the cart map and the booking total.
     */
    public class  ViatorViewHolder{
        public TextView nameTv;
        public TextView taxFeeValueTv;
        public TextView totalVauleTv;
        public View travelDateLayout;
        public View optionLayout;
        public TextView optionTv;
        public TextView childTv;
        public TextView adultTv;
        public TextView travelDateTv;
        public View dateBirthLayout;
        public View additionalRequestLayout;
        public ImageView poiImg;
        public LinearLayout ageBandLayout;
        public TextView giftTv;
        public LinearLayout peopleInfoLayout;

        /**
         * Fills the image, adult name rows, title, travel date, option, one line per age band, and
         * the total, tax and gift values. Both container layouts are cleared before new rows are
         * added to them.
         */
        public void fillView(CheckOutBean bean){
            // A picture id of 0 skips the image. A failed decode also leaves the layout's default
            // image in place.
            if (bean.getPictureId()!=0){
                // The display density is cast to int, which drops the fraction. For example, 2.75
                // becomes 2 before it reaches the zip image loader.
                Bitmap bmp = Tools.getZipPicByZipPath(bean.getPictureId(), bean.getPath(), (int)mContext.getResources().getDisplayMetrics().density);
                if (bmp!= null){
                    poiImg.setImageBitmap(bmp);
                }
            }
            final List<GuestInfoBean> guestList = bean.getGuestList();
            // Clears any old guest rows first, so calling fillView again on the same holder does
            // not add a second set.
            peopleInfoLayout.removeAllViews();
            // The guest list must hold at least getAdultCount entries, or get(i) throws. The
            // watchers below write names into those entries by index, as in the hotel holder.
            for(int i = 0; i< bean.getAdultCount(); i++){
                final GuestInfoBean guestInfoBean = guestList.get(i);
                final int guestIndex = i;
                View peopleView = LayoutInflater.from(mContext).inflate(R.layout.item_people_info, null);
                EditText editText = (EditText) peopleView.findViewById(R.id.edittext1);
                editText.setHint(com.common.utils.R.string.sFirstName);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        GuestInfoBean guestInfoBean = guestList.get(guestIndex);
                        guestInfoBean.setFirstName(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                EditText editText2 = (EditText) peopleView.findViewById(R.id.edittext2);
                editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        GuestInfoBean guestInfoBean = guestList.get(guestIndex);
                        guestInfoBean.setLastName(charSequence.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                editText2.setHint(com.common.utils.R.string.sLastName);
                if (!TextUtils.isEmpty(guestInfoBean.getFirstName())){
                    editText.setText(guestInfoBean.getFirstName());
                }
                if (!TextUtils.isEmpty(guestInfoBean.getLastName())){
                    editText2.setText(guestInfoBean.getLastName());
                }
                TextView textView = (TextView) peopleView.findViewById(R.id.textview_title);
                // Viator guests are labeled with the localized adult string and a number starting
                // at 1, for example "Adult 2".
                textView.setText(mContext.getString(com.common.utils.R.string.sAdult)+" "+(i+1));
                peopleInfoLayout.addView(peopleView);
            }

            nameTv.setText(bean.getTitle());
            // Cleared before the age-band rows are added, for the same reason as the people
            // container.
            ageBandLayout.removeAllViews();
            travelDateTv.setText(DateUtils.getTimeStr(bean.getTravelDate(), DateUtils.TIME_FORMAT_TWO));
            // An empty or missing option shows the localized default label, not a blank field.
            if (TextUtils.isEmpty(bean.getOption())) {
                optionTv.setText(com.common.utils.R.string.sDefault);
            } else {
                optionTv.setText(bean.getOption());
            }

            // Age-band lines appear in the map's key iteration order, one per age id. A null map
            // shows no band lines.
            if (bean.getViatorCartBeanMap() != null) {

                for (Long ageId : (bean.getViatorCartBeanMap().keySet())) {
                    ViatorCartBean cartBean = bean.getViatorCartBeanMap().get(ageId);
                    View bandView = LayoutInflater.from(mContext).inflate(R.layout.item_checkout_age_band, null);
                    TextView tvTitle = (TextView) bandView.findViewById(R.id.textview_title);
                    TextView tvContent = (TextView) bandView.findViewById(R.id.textview_content);
                    tvTitle.setText(cartBean.getBandName()+": ");
                    float price = 0;
                    // Each band price is passed through Tools.operFloat with 0.9 and mode 3, then
                    // through getPriceByUnit, before display.
                    price = Tools.getPriceByUnit(Tools.operFloat(cartBean.getPrice(), 0.9f, 3), 1);
                    String priceString = "";
                    // DecimalFormat "0.00" always gives two decimals, so 12.5 shows as "12.50". If
                    // formatting throws, the price text stays empty and only the unit and count
                    // are shown.
                    try {
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        priceString = decimalFormat.format(price);

                    } catch (Exception e) {

                    }
                    // Each band line reads price, unit, " * " and the count. For example, "12.50
                    // USD * 2" if the unit from Tools.getShowUnit is USD.
                    tvContent.setText(priceString + " " + Tools.getShowUnit()+" * " + cartBean.getCount());
                    ageBandLayout.addView(bandView);
                }
            }
            float totalPrice = bean.getViatorBookingTotalPrice();

            // The gift amount comes from the booking total combined with 0.13 by Tools.operFloat
            // in mode 3. It is formatted in the user's setting currency, while the prices below
            // use the current display currency.
            String giftStr = UnitConvert.getShowPriceWithUnit(Tools.operFloat(totalPrice, 0.13f, 3), SettingUtil.getInstance().getCurrency(), true, true);
            giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sBoobuzGift), giftStr));

            Tools.setPrice(mContext, totalVauleTv, totalPrice, UnitConvert.getCurrentCurrency(), false, true, true);
            // The tax field is derived from the same total, using Tools.operFloat with 0.1 in mode
            // 3. The bean's own tax fields are not used.
            Tools.setPrice(mContext, taxFeeValueTv, Tools.operFloat(totalPrice, 0.1f, 3), UnitConvert.getCurrentCurrency(), false, true, true);
        }
    }


}
