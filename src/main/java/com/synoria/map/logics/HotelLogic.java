/*
 * Fetches hotel price lists and room offers through HttpServicesImp, turns the JSON replies into
 * beans, and places two-step hotel bookings. Every search method hands its raw reply to a private
 * parser and reports the outcome through one of the callback interfaces declared here. On a
 * successful HTTP reply, parsing and the callback run on a newly started thread. On an HTTP
 * failure, the callback is called directly from the HTTP failure handler. The class keeps no state
 * besides its singleton, so its methods may be called in any order, except that paging through
 * more results needs the cache key and location from an earlier location search.
 */
package com.synoria.map.logics;

import android.text.TextUtils;

import com.synoria.bean.LatLngPoint;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelInfoBean;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.HotelListBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.HotelRoomCallBackBean;
import com.synoria.map.bean.HotelRoomResponseBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.RoomImageBean;
import com.synoria.map.bean.RoomImages;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.cityinfo.ParseJson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper reached through getInstance; each public method starts its own HTTP request and
 * answers only through the callback it is given.
 */
public class HotelLogic {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static HotelLogic instance;

    /**
     * Receives the parsed hotel summaries; on any failure it gets false and a null list.
     */
    public interface HotelPriceCallBack
    {
        void callBack(boolean isSuccess, List<HotelSummary> hotelList);
    }

    /**
     * Adds paging data to the result: whether more hotels exist, plus the cache key and location
     * needed by getMoreHotelPriceListByCache. Every failure path passes false, a null list and two
     * empty strings.
     */
    public interface HotelPriceCallBack2
    {
        void callBack(boolean isSuccess, List<HotelSummary> hotelList, boolean moreResultsAvailable, String cacheKey, String cacheLocation);
    }

    /**
     * Creates the instance inside a lock on the class, so concurrent first calls still share one
     * object.
     */
    public static HotelLogic getInstance()
    {
        synchronized (HotelLogic.class)
        {
            if (instance == null)
            {
                instance = new HotelLogic();
            }
        }
        return instance;
    }

    /**
     * Does nothing when callBack is null, because no one could receive the result. Otherwise it
     * asks for prices of the given hotel ids, and the parsed summaries come back tagged with days.
     */
    public void getHotelPriceByList(String hotelIdList, String arrivalDate, String departureDate, int numberOfResults, String roomGroup, final int days, final HotelPriceCallBack callBack)
    {
        if (callBack != null)
        {
            // An empty or null id list is rejected at once, without a request.
            if (TextUtils.isEmpty(hotelIdList))
            {
                callBack.callBack(false, null);
            }
            else
            {
                HttpServicesImp.getInstance().searchExpediaHotelByIdList(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), hotelIdList, arrivalDate, departureDate, numberOfResults, roomGroup, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(final String result, boolean isSuccess) {
                        // Parsing runs off the HTTP callback thread, so callBack must not assume
                        // it is on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                HotelInfoBean infoBean = parseHotelList(result,days);
                                if (infoBean != null && infoBean.getHotelList() != null && infoBean.getHotelList().getHotelSummary() != null)
                                {
                                    callBack.callBack(true, infoBean.getHotelList().getHotelSummary());
                                }
                                else
                                {
                                    callBack.callBack(false, null);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        // Called on the HTTP library's callback thread, not on a new thread as in
                        // the success path.
                        callBack.callBack(false, null);
                    }
                });
            }
        }
    }

    /**
     * Returns null for any error object in the reply, for a reply without a "response" field, or
     * for any exception during parsing. Otherwise it returns the Gson-mapped HotelListResponse,
     * with days set on every summary.
     */
    private HotelInfoBean parseHotelList(String result, int days)
    {
        try {
            JSONObject object;
            // Runs the reply through ParseJson.jsonToArray once for each of the five keys, in this
            // order, before the text is parsed as a JSONObject.
            String response = ParseJson.jsonToArray(result,"\\\"HotelSummary\\\"");
            String rateInfo = ParseJson.jsonToArray(response,"\\\"RateInfo\\\"");
            String roomRate =ParseJson.jsonToArray(rateInfo,"\\\"RoomRateDetails\\\"");
            String nightRate = ParseJson.jsonToArray(roomRate,"\\\"NightlyRate\\\"");
            String surCharge = ParseJson .jsonToArray(nightRate,"\\\"Surcharge\\\"");
            // Strips every "@" from the text before it reaches JSONObject.
            surCharge = surCharge.replaceAll("@", "");
            object = new JSONObject(surCharge);
            // getString throws when "response" is absent; the catch below turns that into a null
            // result.
            String strData = object.getString("response");
            if (strData != null)
            {
                object = new JSONObject(strData);
                object = object.optJSONObject("HotelListResponse");
                if (object != null)
                {
                    // An error object always means no result, whatever its presentation message
                    // says.
                    JSONObject errorObject = object.optJSONObject("EanWsError");
                    if (errorObject != null)
                    {
                        String info = errorObject.optString("presentationMessage");
                        if (TextUtils.equals(info, "No Results Available"))
                        {
                            return null;
                        }
                        return null;
                    }
                    else
                    {
                        Gson gson = new Gson();
                        // Gson maps the whole HotelListResponse object, so paging fields such as
                        // the cache key and the more-results flag are filled too.
                        HotelInfoBean infoBean = gson.fromJson(object.toString(), HotelInfoBean.class);
                        if (infoBean != null)
                        {
                            HotelListBean listBean = infoBean.getHotelList();
                            if (listBean == null)
                            {
                                listBean = new HotelListBean();
                            }
                            List<HotelSummary> mList = listBean.getHotelSummary();
                            if (mList == null)
                            {
                                mList = new ArrayList<HotelSummary>();
                            }
                            // Each summary carries the night count so callers can work out stay
                            // totals; a missing summary list leaves nothing to tag.
                            for (int i = 0; i<mList.size(); i++)
                            {
                                mList.get(i).setDays(days);
                            }
                            return infoBean;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the stored filter for the city, falls back to default dates and a default room
     * group, and then delegates to getHotelPriceByList with up to 200 results.
     */
    public void getHotelPriceByCityByList(int cityId, String hotelIds, final HotelPriceCallBack callBack)
    {
        if (callBack != null)
        {
            long checkIn = 0;
            long checkOut = 0;
            // Used only when no stored filter record exists for the city.
            String roomGroup = "2";
            // The second argument is passed through unchanged; a null result keeps the defaults
            // above.
            DBFilterBean filterBean = FilterOperDb.getInstance().getRecord(cityId, 2);
            if (filterBean != null)
            {
                checkIn = filterBean.getCheckIn();
                checkOut = filterBean.getCheckOut();
                roomGroup = filterBean.getRoomGroup();
            }
            // A zero check-in means no dates were stored, so the stay defaults to tomorrow through
            // the day after. Both dates are derived from the current time.
            if (checkIn == 0)
            {
                Date currentDate =new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(currentDate);
                calendar.add(Calendar.DATE, 1);
                checkIn =  calendar.getTime().getTime();
                calendar.add(Calendar.DATE, 1);
                checkOut = calendar.getTime().getTime();
            }
            // Whole days between check-out and check-in, rounded to the nearest day. For example,
            // the default dates (tomorrow to the day after) give 86,400,000 / 86,400,000 = 1 night.
            int days = DateUtils.nights(checkIn, checkOut);
            // Timestamps are milliseconds, while showDate is given seconds, so both are divided by
            // 1000 and formatted as MM/dd/yyyy.
            getHotelPriceByList(hotelIds, DateUtils.showDate(checkIn/1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut/1000, "MM/dd/yyyy"), 200, roomGroup, days, callBack);
        }
    }

    /**
     * Searches hotels around a point with radius, rate, sort and category filters. Results,
     * including paging data, go to callback from a new thread.
     */
    public void getHotelPriceListByLocation(final LatLngPoint latLngPoint, int searchRadius, String searchRadiusUnit,
                                            String arrivalDate,  String departureDate, int numberOfResults, String roomGroup,boolean moreResultsAvailable,
                                            String sort, float minRate, float maxRate, String propertyCategory, final int days,final HotelPriceCallBack2 callback
    )
    {
        if (callback != null)
        {
            // latLngPoint is dereferenced here, so a null point throws before any request starts.
            HttpServicesImp.getInstance().searchExpediaHotelByLocation(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), latLngPoint.dlat,
                    latLngPoint.dlng,searchRadius,searchRadiusUnit,arrivalDate,departureDate, numberOfResults, roomGroup, moreResultsAvailable
                    , sort, minRate,maxRate, propertyCategory, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(final String result, boolean isSuccess) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HotelInfoBean infoBean = parseHotelList(result, days);
                                    if (infoBean != null && infoBean.getHotelList() != null && infoBean.getHotelList().getHotelSummary() != null) {
                                        callback.callBack(true, infoBean.getHotelList().getHotelSummary(), infoBean.isMoreResultsAvailable(), infoBean.getCacheKey(), infoBean.getCacheLocation());
                                    } else {
                                        // The paging fields are reset on failure so a caller
                                        // cannot reuse stale cache data.
                                        callback.callBack(false, null, false, "", "");
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            callback.callBack(false, null, false, "", "");
                        }
                    });
        }
    }

    /**
     * Fetches the next page of a location search. It needs the cacheKey and cacheLocation returned
     * by an earlier HotelPriceCallBack2 result.
     */
    public void getMoreHotelPriceListByCache(String cacheKey, String cacheLocation, final int days, final HotelPriceCallBack2 callback)
    {
        if (callback != null)
        {
            // Only locale, currency and the cache pair are sent; the original search filters are
            // not repeated.
            HttpServicesImp.getInstance().queryMoreHotelByLocation(Tools.getHotelLocale(), Tools.getHotelCurrencyCode(), cacheKey, cacheLocation, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(final String result, boolean isSuccess) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HotelInfoBean infoBean = parseHotelList(result, days);
                            if (infoBean != null && infoBean.getHotelList() != null && infoBean.getHotelList().getHotelSummary() != null) {
                                callback.callBack(true, infoBean.getHotelList().getHotelSummary(), infoBean.isMoreResultsAvailable(), infoBean.getCacheKey(), infoBean.getCacheLocation());
                            } else {
                                callback.callBack(false, null, false, "", "");
                            }
                        }
                    }).start();
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    callback.callBack(false, null, false, "", "");
                }
            });
        }
    }

    /**
     * isSuccess is true exactly when the bean is non-null, since searchAvailableRoom passes
     * callBackBean != null.
     */
    public interface HotelRoomCallBack
    {
        void callBack(boolean isSuccess, HotelRoomCallBackBean callBackBean);
    }

    /**
     * Builds one POIDetailBookInfoBean per room offer and sorts the offers into pay-now and
     * pay-later lists. Any exception, such as an absent availability object or an empty bed type
     * list, makes the whole result null.
     */
    private HotelRoomCallBackBean parseRoom(String result, String roomGroup, String bookId, String hotelName, long chekIn, long checkOut, String address)
    {
        HotelRoomCallBackBean callBackBean = new HotelRoomCallBackBean();
        // Removes "@" from the whole reply, then runs it through ParseJson.jsonToArray once for
        // each listed key, in this order.
        String response = ParseJson.jsonToArray(result.replaceAll("@", ""), "\\\"BedType\\\"");

        String rateInfo = ParseJson.jsonToArray(response,"\\\"RateInfo\\\"");
        String nightRate = ParseJson.jsonToArray(rateInfo,"\\\"NightlyRate\\\"");
        String roomImage = ParseJson.jsonToArray(nightRate,"\\\"RoomImage\\\"");
        String roomResponse = ParseJson.jsonToArray(roomImage,"\\\"HotelRoomResponse\\\"");
        String valueAdd = ParseJson.jsonToArray(roomResponse,"\\\"ValueAdd\\\"");
        String cancelPolicy =ParseJson.jsonToArray(valueAdd,"\\\"CancelPolicyInfo\\\"");
        String roomNightlyRate = ParseJson.jsonToArray(cancelPolicy,"\\\"NightlyRate\\\"");
        String surCharge = ParseJson.jsonToArray(roomNightlyRate,"\\\"Surcharge\\\"");
        try {
            JSONObject object;
            object = new JSONObject(surCharge);
            String strData = object.getString("response");
            JSONObject otherJso = new JSONObject(strData);
            object = otherJso.optJSONObject("HotelRoomAvailabilityResponse");
            // optString returns an empty string for an absent key, so the result joins the regular
            // and special instructions, and either part may be empty.
            String instructionText = object.optString("checkInInstructions");
            String strInstruction = "";
            if (instructionText != null)
            {
                strInstruction += instructionText;
            }
            instructionText = object.optString("specialCheckInInstructions");
            if (instructionText != null)
            {
                strInstruction += instructionText;
            }
            callBackBean.checkInInstructions = strInstruction;
            callBackBean.payLaterList = new ArrayList<POIDetailBookInfoBean>();
            callBackBean.payNowList = new ArrayList<POIDetailBookInfoBean>();
            // When there is no room array, the bean comes back with both lists empty and rooms
            // left unset.
            JSONArray array = object.optJSONArray("HotelRoomResponse");
            if (array != null && array.length() != 0)
            {
                Gson gson = new Gson();
                Type type = new TypeToken<List<HotelRoomResponseBean>>(){}.getType();
                List<HotelRoomResponseBean> mList = gson.fromJson(array.toString(), type);
                if (mList != null && mList.size() != 0)
                {
                    // One entry per room offer, in reply order; each entry is also added to the
                    // pay-now and pay-later lists as they apply.
                    POIDetailBookInfoBean[] infoBeen = new POIDetailBookInfoBean[mList.size()];
                    for (int i = 0; i<infoBeen.length; i++)
                    {
                        HotelRoomResponseBean bean = mList.get(i);
                        POIDetailBookInfoBean infoBean = new POIDetailBookInfoBean();
                        infoBean.isOnLine = false;
                        infoBean.m_bHasMultiOptions = false;
                        infoBean.m_bIsProduct = true;
                        infoBean.m_bHasOptions = false;
                        infoBean.m_bIsLocal = false;
                        infoBean.rateCode = bean.getRateCode();
                        infoBean.roomTypeCode = bean.getRoomType().getRoomCode();
                        // The first bed type becomes the default choice, so a room without bed
                        // types throws and fails the whole parse.
                        infoBean.bedTypeList = bean.getBedTypes().BedType;
                        // The caller later reads this default as the bed type to book.
                        infoBean.bedTypeBean = infoBean.bedTypeList.get(0);
                        infoBean.rateInfoBeanList = bean.getRateInfos().RateInfo;
                        infoBean.roomGroup = roomGroup;
                        infoBean.checkInInstruction = callBackBean.checkInInstructions;
                        infoBean.m_Detailinfo = bean.getDecriptionLong();
                        infoBean.m_bIsExpedia = true;
                        infoBean.m_PartnerName = bean.getDiscription();
                        infoBean.m_nMaxPeople = bean.getRateOccupancyPerRoom();
                        infoBean.m_sFreeServer = bean.getFreeServer();
                        infoBean.m_strCancelStr = bean.getCancleStr();
                        infoBean.m_strDescption = bean.getDescriptStr();
                        infoBean.hotelId = bookId;
                        infoBean.hotelName = hotelName;
                        infoBean.checkIn = chekIn;
                        infoBean.checkOut = checkOut;
                        // Any non-zero minimum guest age sets the child limit to 1; zero sets it
                        // to 0.
                        if (bean.getMinGuestAge() != 0)
                        {
                            infoBean.m_nMaxChild = 1;
                        }
                        else
                        {
                            infoBean.m_nMaxChild = 0;
                        }
                        infoBean.supplierType = bean.getSupplierType();
                        infoBean.smokingPreferences = bean.getSmokingPreferences();
                        // Image URLs are optional; when present, the first image's full-size URL
                        // also becomes the room's preview URL.
                        RoomImages roomImages = bean.getRoomImages();
                        if (roomImages != null)
                        {
                            List<RoomImageBean> imageBeanList = roomImages.RoomImage;
                            if (imageBeanList != null && imageBeanList.size()!=0)
                            {
                                List<PhotoInfo> pList = new ArrayList<PhotoInfo>();
                                for (int j = 0; j<imageBeanList.size(); j++)
                                {
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    // Full-size image uses the "_b" variant, the thumbnail keeps the original size
                                    photoInfo.setUrl(imageBeanList.get(j).url.replace("_s", "_b").replace("http://media.expedia.com", "http://images.trvl-media.com"));
                                    // Keeps the original size and changes only the host.
                                    photoInfo.setThumUrl(imageBeanList.get(j).url.replace("http://media.expedia.com", "http://images.trvl-media.com"));
                                    pList.add(photoInfo);
                                    if (j==0)
                                    {
                                        infoBean.roomUrl = photoInfo.getUrl();
                                    }
                                }
                                infoBean.m_strOnlineUrl = pList;
                                infoBean.hotelAddress = address;
                            }
                        }
                        infoBean.hotelRoomBean = bean;
                        infoBean.hotelAddress = address;
                       // An offer can land in both lists when it has rates for both payment modes,
                       // or in neither.
                       if (infoBean.getRateInfoBean(true) != null)
                       {
                           callBackBean.payNowList.add(infoBean);
                       }

                        if (infoBean.getRateInfoBean(false) != null)
                        {
                            callBackBean.payLaterList.add(infoBean);
                        }

                        // isCancel turns true as soon as any one room is refundable in at least
                        // one payment mode; it is never reset to false.
                        if (!(infoBean.isNonRefundable(true) && infoBean.isNonRefundable(false)))
                        {
                            callBackBean.isCancel = true;
                        }
                        infoBeen[i] = infoBean;
                    }
                    callBackBean.rooms = infoBeen;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes searchAvailableRoom report failure.
            return null;
        }
        return callBackBean;
    }

    /**
     * Asks for the rooms available for the stay and parses them on a new thread. hotelName,
     * hotelAddress and the booking parameters are copied into every room entry.
     */
    public void searchAvailableRoom(String bookId, long checkIn, long checkOut, String roomGroup, final String hotelName,final String hotelAddress, final HotelRoomCallBack callBack)
    {
        HttpServicesImp.getInstance().searchExpediaAvailableRoom(bookId, DateUtils.showDate(checkIn/1000, "MM/dd/yyyy"),DateUtils.showDate(checkOut/1000, "MM/dd/yyyy"), roomGroup, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(final String result,boolean isSuccess) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // checkIn and checkOut stay in milliseconds here; only the request above
                        // gets the formatted dates.
                        HotelRoomCallBackBean callBackBean = parseRoom(result, roomGroup, bookId, hotelName, checkIn, checkOut, hotelAddress);
                        if (callBack != null)
                        {
                            // Unlike the price searches, this method sends the request even when
                            // callBack is null and just drops the result.
                            callBack.callBack(callBackBean!= null, callBackBean);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(HttpException exception,String result) {
                if (callBack != null)
                {
                    callBack.callBack(false, null);
                }
            }
        });
    }

    /**
     * result carries the raw server reply, for both success and failure.
     */
    public interface HotelBookCallBack
    {
        void result(boolean isSuccess, String result);
    }

    /**
     * Books in two requests: first it submits the booking record, and only if that reply has code
     * "200" does it send the reservation with the returned order data. callBack gets true only
     * when the second reply also has code "200".
     */
    public void bookHotel(final CheckOutBean bean, ReservationInfo info, final AddressInfoBean addressInfoBean, final HotelBookCallBack callBack)
    {
        // Each booked room takes the occupancy entry of the room group at its own index, so
        // adults, children and child ages can differ per room. Rooms beyond the group take the
        // first entry.
        List<HotelPeopleSetBean> mList = Tools.getPeoleListByRooms(bean.getRoomGroup());
        final List<com.synoria.map.bean.RoomInfo> roomInfoList = new ArrayList<com.synoria.map.bean.RoomInfo>();
        // The guest list must hold at least getCount entries, or get(i) throws before any request
        // is sent.
        for (int i = 0;  i<bean.getCount(); i++)
        {
            com.synoria.map.bean.RoomInfo roomInfo = new com.synoria.map.bean.RoomInfo();
            // Guest i is the lead guest for room i.
            roomInfo.setLastName(bean.getGuestList().get(i).getLastName());
            roomInfo.setFirstName(bean.getGuestList().get(i).getFirstName());
            roomInfo.setBedTypeId(bean.getBedTypeBean().getId());
            // Example: two occupancy entries and three rooms give rooms 0 and 1 their own entries,
            // and room 2 gets entry 0.
            HotelPeopleSetBean people = mList.get(i < mList.size() ? i : 0);
            roomInfo.setChildAges(people.getChildAge());
            roomInfo.setNumberOfAdults(people.getAdultCount());
            roomInfo.setNumberOfChildren(people.getChildCount());
            // Every room is sent with the same fixed smoking preference and the same bed type id.
            roomInfo.setSmokingPreference("S");
            roomInfoList.add(roomInfo);
        }
        // Pay-now bookings are sent as "MerchantStandard", all others as "DirectAgency".
        HttpServicesImp.getInstance().submitExpediaHotelRecord(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn()/1000, "MM/dd/yyyy"),
                DateUtils.showDate(bean.getCheckOut()/1000, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency", bean.getCount(), roomInfoList, bean.getRateCode()
                , bean.getRoomTypeCode(), System.currentTimeMillis(), SettingUtil.getInstance().getUserId(), info, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                JSONObject jsob = null;
                try {
                    jsob = new JSONObject(result);
                    String code = jsob.optString("code");
                    // Code "200" means the booking record was stored and its reply carries the
                    // orderInfo needed for the reservation.
                    if (code.equals("200")) {
                        String orderInfo = jsob.optString("orderInfo");
                        Gson gson = new Gson();
                        Type type = new TypeToken<NewOrderBean>(){}.getType();
                        // orderInfo is the string form of the field; if Gson returns null here,
                        // the reservation call below throws outside the JSONException catch.
                        final NewOrderBean newOrderBean = gson.fromJson(orderInfo.toString(), type);
                        // Sends the same stay and room data again, plus the rate key, billing
                        // address, and the amount, currency, id and type from the new order.
                        HttpServicesImp.getInstance().reservExpediaHotelDirect(bean.getHotelId(), DateUtils.showDate(bean.getCheckIn()/1000, "MM/dd/yyyy"),
                                DateUtils.showDate(bean.getCheckOut()/1000, "MM/dd/yyyy"), bean.getSupplierType(), bean.isbPayNow() ? "MerchantStandard" : "DirectAgency",
                                bean.getCount(), roomInfoList, bean.getRateCode(), bean.getRoomTypeCode(), System.currentTimeMillis(), SettingUtil.getInstance().getUserId()
                                , info, bean.getRateKey(), addressInfoBean, newOrderBean.getReceiptAmount() + "",
                                newOrderBean.getCurrency(), newOrderBean.getId(), newOrderBean.getOrderType(), new HttpServicesImp.HttpRequestCallBack2() {
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String code = object.optString("code");
                                    // The outcome depends only on the code field of the
                                    // reservation reply; a reply that is not JSON counts as
                                    // failure.
                                    if (code.equals("200")) {
                                        callBack.result(true, result);
                                    } else {
                                        callBack.result(false, result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callBack.result(false, result);
                                }
                            }

                            @Override
                            public void onFailure(HttpException exception, String result) {
                                callBack.result(false, result);
                            }
                        });
                        // Returns at once so the fallback failure call below does not fire while
                        // the reservation request is still pending.
                        return;
                    } else if (code.equals("201")) {
                        callBack.result(false, result);
                        return;
                    } else {
                        callBack.result(false, result);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached when the reply is not valid JSON.
                if (callBack != null)
                {
                    callBack.result(false, result);
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                if (callBack != null)
                {
                    callBack.result(false, result);
                }
            }
        });
    }
}
