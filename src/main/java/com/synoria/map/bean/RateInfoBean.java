package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One rate of a hotel room as the hotel search answers it. A room may carry one rate to pay now
 * (rateType "MerchantStandard") and one to pay at the hotel (any other rate type).
 */
public class RateInfoBean implements Serializable {
    public static final String RATE_TYPE_PAY_NOW = "MerchantStandard";

    public ChargeableRateInfo ChargeableRateInfo;
    public String rateType;
    public String rateKey;
    public boolean nonRefundable;
    public String cancellationPolicy;
    public int currentAllotment;
    /** Gift paid back to the user per night and room, in the rate's currency. */
    public String grossProfitOnline;

    public boolean isPayNow() {
        return rateType == null || RATE_TYPE_PAY_NOW.equals(rateType);
    }

    /** Prices of the rate; amounts are decimal strings in currencyCode. */
    public static class ChargeableRateInfo implements Serializable {
        private String total;
        private String surchargeTotal;
        private String nightlyRateTotal;
        private String averageRate;
        private String averageBaseRate;
        private String currencyCode;
        private NightlyRatesPerRoom NightlyRatesPerRoom;
        private Surcharges Surcharges;

        public String getTotal() {
            return total;
        }

        public String getSurchargeTotal() {
            return surchargeTotal;
        }

        public String getNightlyRateTotal() {
            return nightlyRateTotal;
        }

        public String getAverageRate() {
            return averageRate;
        }

        public String getAverageBaseRate() {
            return averageBaseRate;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public NightlyRatesPerRoom getNightlyRatesPerRoom() {
            return NightlyRatesPerRoom;
        }

        public Surcharges getSurcharges() {
            return Surcharges;
        }
    }

    public static class NightlyRatesPerRoom implements Serializable {
        public List<NightlyRateBean> NightlyRate;
    }

    public static class Surcharges implements Serializable {
        public List<Surcharge> Surcharge;
    }
}
