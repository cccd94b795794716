/*
 * Turns raw numbers into display text: seconds become clock or remaining-time strings, and meters
 * and km/h become metric, yard or foot forms. File sizes become MB or GB, coordinates become
 * degrees, minutes and seconds, and prices are converted between four currencies. Many methods
 * read the unit, language or currency choice from SynoriaApplication or SettingUtil at call time,
 * so their output follows the setting as soon as it changes. The class keeps no state of its own.
 * Distance and time come in pairs: one method returns a joined string, the other a UnitValueBean
 * holding number and unit apart.
 */
package com.synoria.utils;

import com.synoria.map.bean.UnitValueBean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UnitConvert {
    /**
     * Maps positions 0–3 to theme codes 1, 3, 4 and 2 in that order, and any other position falls
     * back to theme 1. themeToPos is its exact inverse for these four values, so the two switches
     * must be edited together.
     */
    public static int posToTheme(int pos) {
        int theme;
        switch (pos) {
            case 0:
                theme = 1;
                break;
            case 1:
                theme = 3;
                break;
            case 2:
                theme = 4;
                break;
            case 3:
                theme = 2;
                break;
            default:
                theme = 1;
                break;

        }
        return theme;
    }

    /**
     * Inverse of posToTheme: theme 2 gives position 3 and theme 3 gives position 1. Unknown themes
     * map to position 0, the same slot theme 1 uses.
     */
    public static int themeToPos(int theme) {
        int pos;
        switch (theme) {
            case 1:
                pos = 0;
                break;
            case 2:
                pos = 3;
                break;
            case 3:
                pos = 1;
                break;
            case 4:
                pos = 2;
                break;
            default:
                pos = 0;
                break;

        }
        return pos;
    }

    // 输入时间戳返回 HH:mm 格式的时间
    public static String CalTime(long time, boolean bMGTtimezone) {

        // 实例化
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Without the flag the formatter keeps the device's default time zone, so one timestamp
        // can print different hours on different devices. With the flag the clock shown is UTC.
        if (bMGTtimezone)
        {
            format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
        // 格式化时间
        String t1 = "";

        // Date takes milliseconds since the epoch, so callers must pass milliseconds, not seconds.
        Date d1 = new Date(time);
        t1 = format.format(d1);

        return t1;
    }

    // 输入时间返回字母单位 D/h/min 等
    public static String CalRemainTime(int time) {
        String remaintime = "";
        // Splits a duration in seconds into days, hours, minutes and seconds by peeling off each
        // larger unit. Only the largest nonzero unit picks the format: 3725 is 1 h, 2 min, 5 s and
        // prints "1:02 h", 125 prints "2:05 min", and 90000 prints "1 d" and drops the remaining
        // hour.
        int dDay = time / (86400);
        int hhour = (time - dDay * 86400) / 3600;
        int mmin = (time - dDay * 86400 - hhour * 3600) / 60;
        int sec = time - dDay * 86400 - hhour * 3600 - mmin * 60;

        if (dDay > 0) {
            remaintime = dDay + " d";
        } else {
            if (hhour > 0) {
                remaintime = String.format("%d:%02d h", hhour, mmin);
            } else {
                if (mmin > 0) {
                    remaintime = String.format("%d:%02d min", mmin, sec);
                } else {
                    remaintime = "" + sec + " s";
                }
            }
        }

        return remaintime;
    }

    // 输入时间返回 分离的数字与单位
    public static UnitValueBean GetTimeValue(int time) {
        String remaintime = "";
        String unit = "s";
        // Same split and thresholds as CalRemainTime, but number and unit are kept apart, e.g. 125
        // gives number "2:05" and unit "min". m_strNumberWithUnit rejoins them with one space,
        // matching CalRemainTime's text.
        int dDay = time / (86400);
        int hhour = (time - dDay * 86400) / 3600;
        int mmin = (time - dDay * 86400 - hhour * 3600) / 60;
        int sec = time - dDay * 86400 - hhour * 3600 - mmin * 60;

        if (dDay > 0) {
            remaintime = "" + dDay;
            unit = "d";
        } else {
            if (hhour > 0) {
                remaintime = String.format("%d:%02d", hhour, mmin);
                unit = "h";
            } else {
                if (mmin > 0) {
                    remaintime = String.format("%d:%02d", mmin, sec);
                    unit = "min";
                } else {
                    remaintime = "" + sec;
                    unit = "s";
                }
            }
        }
        UnitValueBean retValue = new UnitValueBean();
        retValue.m_strNumber = remaintime;
        retValue.m_strUnit = unit;
        retValue.m_strNumberWithUnit = remaintime + " " + unit;

        return retValue;
    }

    // 速度iKm/h 转换成 英里
    public static String ChangeSpeedToMile(int speed) {
        String retStr = "";
        // Unit setting 0 keeps km/h. Settings 1, 2 and any other value divide by 1.609 km per mile
        // and round up with Math.ceil, so 100 km/h shows as 63 mph (62.15 rounded up) and a
        // positive speed never shows as 0.
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
                retStr = speed + " km/h";
                break;
            case 1:// mile
            case 2:
            default: {
                double dSpeed = speed / 1.609;
                int iMPH = (int) Math.ceil(dSpeed);
                retStr = iMPH + " mph";
            }
        }

        return retStr;
    }

    public static String ChangeSpeedToMileWithoutUnit(int speed) {
        String retStr = "";
        // Same conversion as ChangeSpeedToMile with the unit text left off. Pair it with
        // GetSpeedUnit, which picks its label from the same setting.
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
                retStr = speed + "";
                break;
            case 1:// mile
            case 2:
            default: {
                double dSpeed = speed / 1.609;
                int iMPH = (int) Math.ceil(dSpeed);
                retStr = iMPH + "";
            }
        }

        return retStr;
    }

    // 速度单位
    public static String GetSpeedUnit() {
        String str = "";
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
                str = "km/h";
                break;
            case 1:// mile
            case 2:
            default: {
                str = "mph";
            }
        }

        return str;
    }

    // 输入距离返回 带有单位的值
    public static String ChangeUnit(int dis) {
        // retStr keeps "---" only when the unit setting is outside 0–2.
        String retStr = "---";
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
            {
                // Reads dis as meters. dKm counts whole tens of kilometers, dLandKm the kilometer
                // digit below that, and iDecimal the hundreds of meters. From 10000 m up only
                // whole kilometers show (12345 gives "12 km"). From 1000 m one decimal shows
                // unless it is zero (1234 gives "1.2 km", 3050 gives "3 km"). Below that, meters
                // round down to a multiple of 5 (487 gives "485 m").
                int dKm = dis / 10000;
                int dLandKm = (dis % 10000) / 1000;
                int iDecimal = (dis % 10000 % 1000) / 100;
                int m = (dis / 5 * 5);
                if (dKm != 0) {
                    dLandKm = dKm * 10 + dLandKm;
                    retStr = dLandKm + " km";
                } else {
                    if (dLandKm != 0) {
                        if (iDecimal == 0) {
                            retStr = dLandKm + " km";
                        } else {
                            retStr = dLandKm + "." + iDecimal + " km";
                        }
                    } else {
                        retStr = m + " m";
                    }
                }
                break;
            }
            case 1:// mile
            {
                // 16093 m is ten miles and 1609.35 m one mile, so dMi counts tens of miles,
                // dMiLand the mile digit and iDecimal tenths of 161 m each (integer division after
                // the cast). 2500 m gives 1 mile with 890 m left, and 890 / 161 = 5, so "1.5 mi".
                // 20000 m gives "12 mi". Yards appear only below 161 m: 100 m is 109 yd, shown as
                // "105 yd".
                int dMi = dis / 16093;
                int dMiLand = (int) ((dis % 16093) / 1609.35);
                int iDecimal = (int) (dis % 16093 % 1609.35) / 161;
                int yd = (int) ((dis / 0.914));
                if (dMi != 0) {
                    dMiLand = dMi * 10 + dMiLand;
                    retStr = dMiLand + " mi";
                } else {
                    // Unlike the metric branch, a tenths digit alone keeps the text in miles, so
                    // 500 m shows "0.3 mi" rather than yards.
                    if (dMiLand != 0 || iDecimal != 0) {
                        if (iDecimal == 0) {
                            retStr = dMiLand + " mi";
                        } else {
                            retStr = dMiLand + "." + iDecimal + " mi";
                        }
                    } else {
                        retStr = (yd / 5 * 5) + " yd";
                    }
                }
                break;
            }
            case 2: {
                // Same mile splitting as the mile branch. Only the short-distance fallback
                // differs: it uses 0.305 m per foot, so 100 m gives 327 ft and prints "325 ft".
                int dMi = dis / 16093;
                int dMiLand = (int) ((dis % 16093) / 1609.35);
                int iDecimal = (int) (dis % 16093 % 1609.35) / 161;
                int ft = (int) ((dis / 0.305));
                if (dMi != 0) {
                    dMiLand = dMi * 10 + dMiLand;
                    retStr = dMiLand + " mi";
                } else {
                    if (dMiLand != 0 || iDecimal != 0) {
                        if (iDecimal == 0) {
                            retStr = dMiLand + " mi";
                        } else {
                            retStr = dMiLand + "." + iDecimal + " mi";
                        }
                    } else {
                        retStr = (ft / 5 * 5) + " ft";
                    }
                }
            }
            default:
                break;
        }

        return retStr;
    }

    /**
     * Altitude never switches to km or miles. It converts only to the small unit and rounds down
     * to a multiple of 5, so 1234 gives "1230 m", "1350 yd" (1234 / 0.914 = 1350.1) or "4045 ft"
     * (1234 / 0.305 = 4045.9, truncated). An unknown unit setting leaves "---".
     */
    public static String GetAltitudeDisValue(int dis) {
        String retStr = "---";
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
            {
                retStr = dis / 5 * 5 + " m";
                break;
            }
            case 1:// mile
            {
                int yd = (int) ((dis / 0.914));
                retStr = yd / 5 * 5 + " yd";
                break;
            }
            case 2: {
                int ft = (int) ((dis / 0.305));
                retStr = ft / 5 * 5 + " ft";
            }
            default:
                break;
        }

        return retStr;
    }

    // 输入距离返回 分离的数字与单位
    public static UnitValueBean GetDistanceValue(int dis) {
        String tempStr = "";
        String unitRetStr = "";
        // Mirrors ChangeUnit branch for branch but returns number and unit separately. The unit
        // starts as km or mi and switches to m, yd or ft only in the short-distance case. With an
        // unknown unit setting both parts stay empty and m_strNumberWithUnit is a single space,
        // not "---".
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
            {
                unitRetStr = "km";
                int dKm = dis / 10000;
                int dLandKm = (dis % 10000) / 1000;
                int iDecimal = (dis % 10000 % 1000) / 100;
                int m = (dis / 5 * 5);
                if (dKm != 0) {
                    dLandKm = dKm * 10 + dLandKm;
                    tempStr = "" + dLandKm;
                } else {
                    if (dLandKm != 0) {
                        if (iDecimal == 0) {
                            tempStr = "" + dLandKm;
                        } else {
                            tempStr = dLandKm + "." + iDecimal;
                        }
                    } else {
                        tempStr = m + "";
                        unitRetStr = "m";
                    }
                }
                break;
            }
            case 1:// mile
            {
                int dMi = dis / 16093;
                int dMiLand = (int) ((dis % 16093) / 1609.35);
                int iDecimal = (int) (dis % 16093 % 1609.35) / 161;
                int yd = (int) ((dis / 0.914));
                unitRetStr = "mi";
                if (dMi != 0) {
                    dMiLand = dMi * 10 + dMiLand;
                    tempStr = "" + dMiLand;
                } else {
                    if (dMiLand != 0 || iDecimal != 0) {
                        if (iDecimal == 0) {
                            tempStr = "" + dMiLand;
                        } else {
                            tempStr = dMiLand + "." + iDecimal;
                        }
                    } else {
                        tempStr = (yd / 5 * 5) + "";
                        unitRetStr = "yd";
                    }
                }
                break;
            }
            case 2: {
                int dMi = dis / 16093;
                int dMiLand = (int) ((dis % 16093) / 1609.35);
                int iDecimal = (int) (dis % 16093 % 1609.35) / 161;
                int ft = (int) ((dis / 0.305));
                unitRetStr = "mi";
                if (dMi != 0) {
                    dMiLand = dMi * 10 + dMiLand;
                    tempStr = "" + dMiLand;
                } else {
                    if (dMiLand != 0 || iDecimal != 0) {
                        if (iDecimal == 0) {
                            tempStr = "" + dMiLand;
                        } else {
                            tempStr = dMiLand + "." + iDecimal;
                        }
                    } else {
                        tempStr = (ft / 5 * 5) + "";
                        unitRetStr = "ft";
                    }
                }
            }
            default:
                break;
        }

        UnitValueBean retValue = new UnitValueBean();
        retValue.m_strNumber = tempStr;
        retValue.m_strUnit = unitRetStr;
        retValue.m_strNumberWithUnit = tempStr + " " + unitRetStr;

        return retValue;
    }

    /***
     * 米转换成码或英尺
     */
    public static int ChangeWithoutUnit(int dis) {

        // Converts meters to yards or feet by truncating division, without the multiple-of-5
        // rounding the display methods apply, so 100 m gives 109 yd or 327 ft. Metric and unknown
        // settings return dis unchanged.
        int retValue = dis;
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
                retValue = dis;
                break;
            case 1:// mile
                retValue = (int) ((dis / 0.914));
                break;
            case 2:
                retValue = (int) ((dis / 0.305));

            default:
                break;
        }

        return retValue;
    }

    // 速度 km/h 转换成 mph
    public static int changeSpeedToMiWithoutUnit(int speed) {

        // Integer form of ChangeSpeedToMile: metric returns speed as given, and every other
        // setting returns ceil(speed / 1.609).
        int retSpeed = speed;
        int unit = SynoriaApplication.getInstance().getUnit();
        switch (unit) {
            case 0:// km/ m
                break;
            case 1:// mile
            case 2:
            default: {
                double dSpeed = speed / 1.609;
                int iMPH = (int) Math.ceil(dSpeed);
                retSpeed = iMPH;
            }
        }

        return retSpeed;
    }

    public static String changeNumTODegree(double val) {
        String retString = "";
        // The sign is discarded, so -2.35 and 2.35 print the same text. Each part is truncated,
        // not rounded: 48.8566 gives 48°, then 0.8566 * 60 = 51.396 gives 51′, then 0.396 * 60 =
        // 23.76 gives 23″.
        if (val < 0)
            val = -val;
        int degrees = (int) val;

        double exactMinutes = (val - degrees) * 60;
        int minutes = (int) exactMinutes;
        double exactSeconds = (exactMinutes - minutes) * 60;
        int seconds = (int) exactSeconds;
        retString = degrees + "°" + minutes + "′" + seconds + "″";
        return retString;
    }

    /**
     * Codes 0, 1, 2 and 4 have symbols. Code 3 has no case, so it and any unknown code get the
     * default euro sign. This numbering differs from the currency setting used by getShowUnit,
     * where 3 means pound, and code 0 uses the half-width yen sign where getShowUnit uses the
     * full-width one.
     */
    public static String getPriceUnit(int nUnitType) {
        String strPriceUnit = "€";
        switch (nUnitType) {
            case 0:// tt_RMB
            {
                strPriceUnit = "¥";
                break;
            }
            case 1:// tt_Uint_US
            {
                strPriceUnit = "$";
                break;
            }
            case 2:// tt_Unit_EU
            {
                strPriceUnit = "€";
                break;
            }
            case 4:// tt_Unit_England
            {
                strPriceUnit = "£";
                break;
            }
            default:
                strPriceUnit = "€";
                break;
        }

        return strPriceUnit;
    }

    public static float getDownloadMb(long nSizeInKB) {
        // Divides by 1024 twice, so 1,572,864 gives 1.5. The value is rounded to one decimal by
        // formatting with DecimalFormat, whose default rounding is half-even, and parsing the text
        // back. If parsing throws, 0 is returned.
        double fMB = (double) nSizeInKB / 1024 / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");// 构造方法的字符格式这里如果小数不足1位,会以0补足.
        String strMB = decimalFormat.format(fMB);// format 返回的是字符串
        float fMB2 = 0;
        try
        {
            fMB2 = Float.parseFloat(strMB);
        }
        catch(Exception e)
        {

        }
        return fMB2;
    }


    public static String getFileSizeStr(long nSizeInKB, boolean bShowDecimal) {
        // nSizeInKB / 1024 gives megabytes. Above 1024 MB the text switches to gigabytes with two
        // decimals (2,097,152 KB gives "2.00 GB"), while exactly 1024 MB stays in MB. Otherwise
        // bShowDecimal chooses two decimals or a truncated whole number that is never below 1, so
        // both 512 KB and 1536 KB show "1 MB".
        double fMB = (double) nSizeInKB / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.

        String strMB = "";
        if (fMB > 1024) {
            double fGB = fMB / 1024.0;
            strMB = decimalFormat.format(fGB) + " GB";// format 返回的是字符串
        } else {
            if (bShowDecimal) {
                strMB = decimalFormat.format(fMB) + " MB";// format 返回的是字符串
            } else {
                if (fMB < 1) {
                    fMB = 1;
                }
                strMB = ((int) fMB) + " MB";
            }
        }

        return strMB;
    }

    public static String getVideoSize(long bit) {
        // Divides by 1024 once for the KB figure and again once that exceeds 1024, with one
        // decimal each. 3,145,728 gives 3072 KB and prints "3.0 MB", while 2048 prints "2.0 KB".
        double Kb = (double) bit / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String sizeText = "";
        if (Kb > 1024) {
            double Mb = Kb / 1024.0;
            sizeText = decimalFormat.format(Mb) + " MB";
        } else {
            sizeText = decimalFormat.format(Kb) + " KB";
        }
        return sizeText;
    }

    public static String showSocialNumber(int num) {
        String str = "";
        // The language setting is an option index, so it goes through Constant.LANGUAGE_LIST
        // before matching. Values below 100000 always print in full. For language 4, 123456 prints
        // "12万", and from 100000000 up the quotient by that number prints with no suffix. Other
        // languages give "123k" for 123456, and from 1000000 up the truncated millions with "m",
        // e.g. 2500000 gives "2m".
        int nOption = SettingUtil.getInstance().getLanguage();
        int nLanguage = Constant.LANGUAGE_LIST[nOption];
        switch (nLanguage)
        {
            case 4: // CHINESE_CN
            {
                if (num >= 100000000) {
                    int unit = num / 100000000;
                    str = unit + "";
                    break;
                }
                if (num >= 100000) {
                    int unit = num / 10000;
                    str = unit + "万";
                    break;
                }
                str = num + "";
                break;
            }
            default: {
                if (num >= 1000000) {
                    int unit = num / 1000000;
                    str = unit + "m";
                    break;
                }
                if (num >= 100000) {
                    int unit = num / 1000;
                    str = unit + "k";
                    break;
                }
                str = num + "";
            }
        }
        return str;
    }

    public static String getShowUnit() {
        String strPriceUnit = "";
        // Currency settings 0–3 pick the symbol. Any other value returns an empty string, which
        // the price methods then prepend or append as is.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency)
        {
            case 0: {
                strPriceUnit = "￥";
                break;
            }
            case 1: {
                strPriceUnit = "$";
                break;
            }
            case 2: {
                strPriceUnit = "€";
                break;
            }
            case 3: {
                strPriceUnit = "£";
                break;
            }
            default:
                break;
        }
        return strPriceUnit;
    }

    public static String getShowPriceWithUnit(float price, int unitFrom, boolean bShowDecimal, boolean isHaveCurrency)
    {
        // The price is first converted from unitFrom to the currency setting by getShowPrice. It
        // is then printed with two decimals by String.format, which uses the default locale's
        // separator, or rounded to a whole number by formatPrice. Language 0 or 1 puts the symbol
        // in front with no space, and language 2 puts it after with one space. With isHaveCurrency
        // false the converted number comes back bare.
        String strPrice = price + "";
        float subPrice = UnitConvert.getShowPrice(price, unitFrom);

        strPrice = subPrice + "";
        if (bShowDecimal) {
            strPrice = String.format("%.2f", subPrice);
        } else {
            int nPrice = UnitConvert.formatPrice(subPrice);
            strPrice = nPrice + "";
        }

        if (isHaveCurrency)
        {
            String unit = UnitConvert.getShowUnit();
            int language = SettingUtil.getInstance().getLanguage();
            switch (language)
            {
                case 0:
                case 1: {
                    strPrice = unit + strPrice;
                    break;
                }
                case 2: {
                    strPrice += " " + unit;
                    break;
                }
                default:
                    // 其他语言返回未换算的原始价格
                    strPrice = price + "";
                    break;
            }
        }

        return strPrice;
    }

    /***
     * price of unit --->>> unit of currency
     */
    public static float getShowPrice(float price, int unitFrom) {
        // Converts between the four currency codes of the currency setting (0 RMB, 1 USD, 2 EUR, 3
        // GBP, per the case labels) through Tools.operFloat. Each pair of currencies uses one
        // factor in both directions. The last argument is 4 when going from a lower code to a
        // higher one and 3 for the reverse. Same-currency pairs and unknown codes return price
        // unchanged.
        float unitPrice = price;
        int unitTo = SettingUtil.getInstance().getCurrency();
        switch (unitFrom) {
            case 0: {// RMB
                switch (unitTo) {
                    case 0: {
                        unitPrice = price;
                        break;
                    }
                    case 1: {
                        unitPrice = Tools.operFloat(price, 6.9175f, 4);
                        break;
                    }
                    case 2: {
                        unitPrice = Tools.operFloat(price, 7.2834f, 4);
                        break;
                    }
                    case 3: {
                        unitPrice = Tools.operFloat(price, 8.6022f, 4);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1: {// USD
                switch (unitTo) {
                    case 0: {
                        unitPrice = Tools.operFloat(price, 6.9175f, 3);
                        break;
                    }
                    case 1: {
                        unitPrice = price;
                        break;
                    }
                    case 2: {
                        unitPrice = Tools.operFloat(price, 1.061571f, 4);
                        break;
                    }
                    case 3: {
                        unitPrice = Tools.operFloat(price, 1.2488f, 4);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 2:// EUR
            {
                switch (unitTo)
                {
                    case 0: {
                        unitPrice = Tools.operFloat(price, 7.2834f, 3);
                        break;
                    }
                    case 1: {
                        unitPrice = Tools.operFloat(price, 1.061571f, 3);
                        break;
                    }
                    case 2: {
                        unitPrice = price;
                        break;
                    }
                    case 3: {
                        unitPrice = Tools.operFloat(price, 1.1574f, 4);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 3: {// GBP
                switch (unitTo) {
                    case 0: {
                        unitPrice = Tools.operFloat(price, 8.6022f, 3);
                        break;
                    }
                    case 1: {
                        unitPrice = Tools.operFloat(price, 1.2488f, 3);
                        break;
                    }
                    case 2: {
                        unitPrice = Tools.operFloat(price, 1.1574f, 3);
                        break;
                    }
                    case 3: {
                        unitPrice = price;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return unitPrice;
    }

    private static int formatPrice(float price) {
        // Rounds to the nearest whole number through DecimalFormat, whose default mode is
        // half-even, so 2.5 gives 2 and 3.5 gives 4. If the formatted text fails to parse, the
        // truncating cast stays as the result.
        int nPrice = (int) price;

        try {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            String strPrice = decimalFormat.format(price);
            nPrice = Integer.parseInt(strPrice);
        } catch (Exception e) {
        }

        return nPrice;
    }

    public static int getCurrentCurrency() {
        // Passes settings 0, 1 and 2 through unchanged, turns 3 into 1 and any other value into 0,
        // so this never returns 3.
        int retValue = 0;
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency) {
            case 0: {
                retValue = 0;
                break;
            }
            case 1: {
                retValue = 1;
                break;
            }
            case 2: {
                retValue = 2;
                break;
            }
            case 3: {
                retValue = 1;
                break;
            }
            default:
                break;
        }
        return retValue;
    }

    public static String getRequestCurrencyStr() {
        // Names the currency with an ISO 4217 three-letter code. getCurrencyByStr maps these codes
        // back to the same numbers.
        String strCurrency = "EUR";
        int currentCurrency = getCurrentCurrency();
        switch (currentCurrency)
        {
            case 0: {
                strCurrency = "CNY";
                break;
            }
            case 1: {
                strCurrency = "USD";
                break;
            }
            case 2: {
                strCurrency = "EUR";
                break;
            }
            case 3: {
                strCurrency = "GBP";
                break;
            }
        }

        return strCurrency;
    }

    public static int getCurrencyByStr(String strCurrency) {
        // The comparison is exact and case-sensitive. "CNY" and any unrecognised code give 0, and
        // a null argument throws NullPointerException from equals.
        int Currency = 0;

        if (strCurrency.equals("USD"))
            Currency = 1;
        else if (strCurrency.equals("EUR"))
            Currency = 2;
        else if (strCurrency.equals("GBP"))
            Currency = 3;

        return Currency;
    }

    public static String getPriceWithUnit(String strPrice)
    {
        String retPrice = "";

        // strPrice is parsed only to test for the marker values. If it is not a plain integer,
        // price stays 0 and the text is still shown as given. Exactly 2000 in currency 0, or 300
        // in currencies 1–3, gets a trailing "+", e.g. "$300+" for language 0 or "300 $+" for
        // language 2. Other languages, and currency settings outside 0–3, return an empty string.
        int price = 0;
        try {
            price = Integer.parseInt(strPrice);
        } catch (Exception e) {
        }

        String showUnit = "";
        int currency = SettingUtil.getInstance().getCurrency();
        showUnit = UnitConvert.getShowUnit();
        int language = SettingUtil.getInstance().getLanguage();
        switch (language)
        {
            case 0:
            case 1:
            {
                switch (currency) {
                    case 0: {
                        if (price == 2000) {
                            retPrice = showUnit + strPrice + "+";
                        } else {
                            retPrice = showUnit + strPrice;
                        }
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        if (price == 300) {
                            retPrice = showUnit + strPrice + "+";
                        } else {
                            retPrice = showUnit + strPrice;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (currency) {
                    case 0: {
                        if (price == 2000) {
                            retPrice = strPrice + " " + showUnit + "+";
                        } else {
                            retPrice = strPrice + " " + showUnit;
                        }
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        if (price == 300) {
                            retPrice = strPrice + " " + showUnit + "+";
                        } else {
                            retPrice = strPrice + " " + showUnit;
                        }
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }

        return retPrice;
    }

    public static String getPriceWithUnit(float fPrice, int nUnit) {
        // Unlike the String overload, the symbol comes from nUnit rather than the currency
        // setting, and there is no "+" marker. Languages 0 and 1 give "$12.50", while 2 and 3 put
        // a space after the symbol ("$ 12.50"). Any other language returns an empty string, and an
        // unknown nUnit leaves the symbol empty.
        String strPrice = String.format("%.2f", fPrice);
        String retPrice = "";

        String showUnit = "";
        switch (nUnit) {
            case 0: {
                showUnit = "￥";
                break;
            }
            case 1: {
                showUnit = "$";
                break;
            }
            case 2: {
                showUnit = "€";
                break;
            }
            case 3: {
                showUnit = "£";
                break;
            }
        }

        int language = SettingUtil.getInstance().getLanguage();
        switch (language)
        {
            case 0:
            case 1: {
                retPrice = showUnit + strPrice;
                break;
            }
            case 2:
            case 3: {
                retPrice = showUnit + " " + strPrice;
                break;
            }
        }

        return retPrice;
    }

}
