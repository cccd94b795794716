/*
 * Holds booking details for a product or hotel room, mostly as public fields, and derives hotel
 * figures from rateInfoBeanList. Each hotel method takes bPayNow, picks a rate through
 * getRateInfoBean and reads from it; price strings pass through parse. With no matching rate,
 * numbers come back 0, strings and lists null, isNonRefundable true, getHotelCoupon 100 and
 * getHotelUnit m_nUnit; methods that read ChargeableRateInfo treat a null one the same way.
 */
package com.synoria.bean;

import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.HotelRoomResponseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.UnitConvert;
import java.io.Serializable;
import java.util.List;

public class POIDetailBookInfoBean implements Serializable {
    public boolean m_bIsProduct;
    public float m_fPrice;
    public boolean m_bIsExpedia;
    /**
     * Unlike the public fields around it, this coupon and the two private prices below have
     * getters and no setters.
     */
    private int viatorCoupon;
    /**
     * getHotelCoupon neither reads nor writes m_nCoupon; it computes a rate's coupon afresh on
     * each call.
     */
    public int m_nCoupon;
    public boolean isOnLine;
    public int m_nUnit;
    private float viatorShowPrice;
    private float viatorOriPrice;
    public String m_PartnerName;
    public int m_nMaxPeople;
    public boolean m_bIsLocal;
    public long m_lSmallPicId;
    public String m_sZipFullPath;
    /**
     * Starts as an empty list, while bedTypeList, rateInfoBeanList and options start null, so
     * photos can be added without a null check.
     */
    public List<PhotoInfo> m_strOnlineUrl = new java.util.ArrayList<PhotoInfo>();
    public ProductDetail[] m_priceInfoBeans;
    public boolean m_bHasMultiPrice;
    public int m_nLowPricePosition;
    public boolean m_bHasMultiOptions;
    public String[][] m_MultiOptionsArray;
    public long m_lTripId;
    public long m_lProductId;
    public String rateCode;
    public String roomTypeCode;
    public boolean m_bHasOptions;
    public List<BedTypeBean> bedTypeList;
    public BedTypeBean bedTypeBean;
    public List<RateInfoBean> rateInfoBeanList;
    public String roomGroup;
    public String checkInInstruction;
    public String m_Detailinfo;
    public String m_sFreeServer;
    public String m_strCancelStr;
    public String m_strDescption;
    public String hotelId;
    public String hotelName;
    public long checkIn;
    public long checkOut;
    public int m_nMaxChild;
    public String supplierType;
    public String smokingPreferences;
    public String roomUrl;
    public String hotelAddress;
    public HotelRoomResponseBean hotelRoomBean;
    public long[] m_lLocalPhotoIds;
    public String roomArea;
    public int m_nPackageId;
    public String m_sOnlineRelativePath;
    public String m_url;
    public List<List<String>> options;
    public int[] m_localInfoPhotoIds;
    public long m_lBigPicId;
    public int m_nReviewNumber;
    public float m_fRank;
    public int m_nRank1Total;
    public int m_nRank2Total;
    public int m_nRank3Total;
    public int m_nRank4Total;
    public int m_nRank5Total;
    public float m_fSurchargeTotal;
    public int m_nCount;
    public String m_sBookingId;
    public int m_nSelectCount;
    public String m_Summary;

    public int getViatorCoupon() {
        return viatorCoupon;
    }

    public float getViatorShowPrice() {
        return viatorShowPrice;
    }

    public float getViatorOriPrice() {
        return viatorOriPrice;
    }

    /** The room's rate for paying now (bPayNow) or at the hotel, or null when it has none. */
    public RateInfoBean getRateInfoBean(boolean bPayNow) {
        if (rateInfoBeanList == null) {
            return null;
        }
        // Takes the first match in list order and skips null entries, so when two rates share a
        // payment mode the later one is never returned.
        for (RateInfoBean bean : rateInfoBeanList) {
            if (bean != null && bean.isPayNow() == bPayNow) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Example: "12.5" gives 12.5, while null or "abc" gives 0 instead of an exception.
     */
    private static float parse(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Average price per night of the chosen rate. */
    public float getHotelDisplayPrice(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        return bean == null || bean.ChargeableRateInfo == null ? 0 : parse(bean.ChargeableRateInfo.getAverageRate());
    }

    /** Average price per night before the hotel's discount. */
    public float getHotelBasePrice(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        if (bean == null || bean.ChargeableRateInfo == null) {
            return 0;
        }
        float base = parse(bean.ChargeableRateInfo.getAverageBaseRate());
        // A base of 0 or less also falls back; with base "abc" and average "80" both prices are
        // 80, so getHotelCoupon reports 100.
        return base > 0 ? base : parse(bean.ChargeableRateInfo.getAverageRate());
    }

    /** The display price as a percentage of the base price: 100 without a discount, 85 for "-15%". */
    public int getHotelCoupon(boolean bPayNow) {
        float base = getHotelBasePrice(bPayNow);
        float price = getHotelDisplayPrice(bPayNow);
        // A base of 0 or less, or a price not below it, means no discount; checking this first
        // also avoids dividing by zero.
        if (base <= 0 || price >= base) {
            return 100;
        }
        // Example: price 133 on base 200 gives 66.5, which Math.round takes up to 67.
        return Math.round(price * 100 / base);
    }

    /** Currency of the chosen rate as a unit code. */
    public int getHotelUnit(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        if (bean == null || bean.ChargeableRateInfo == null) {
            return m_nUnit;
        }
        return UnitConvert.getCurrencyByStr(bean.ChargeableRateInfo.getCurrencyCode());
    }

    public float getGrossProfitOnline(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        // grossProfitOnline is read from the rate itself, so a missing ChargeableRateInfo does not
        // zero it.
        return bean == null ? 0 : parse(bean.grossProfitOnline);
    }

    public boolean isNonRefundable(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        return bean == null || bean.nonRefundable;
    }

    /** Taxes and fees of the whole stay. */
    public float getSurchargeTotal(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        // Separate from the public m_fSurchargeTotal field, which this method neither reads nor
        // writes.
        return bean == null || bean.ChargeableRateInfo == null ? 0 : parse(bean.ChargeableRateInfo.getSurchargeTotal());
    }

    public String getCancellationPolicyStr(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        // Reads the rate's cancellationPolicy, not the m_strCancelStr field.
        return bean == null ? null : bean.cancellationPolicy;
    }

    public List<Surcharge> getSurchargeList(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        // Any null link in the chain, from the rate to the surcharges wrapper, gives null; the
        // inner Surcharge list is returned as held, not copied.
        if (bean == null || bean.ChargeableRateInfo == null || bean.ChargeableRateInfo.getSurcharges() == null) {
            return null;
        }
        return bean.ChargeableRateInfo.getSurcharges().Surcharge;
    }

    public String getRateKey(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        return bean == null ? null : bean.rateKey;
    }

    /** Rooms left at this rate. */
    public int getCurrentAlloment(boolean bPayNow) {
        RateInfoBean bean = getRateInfoBean(bPayNow);
        // Reads currentAllotment from the rate itself, so it needs no ChargeableRateInfo.
        return bean == null ? 0 : bean.currentAllotment;
    }
}
