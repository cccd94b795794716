/*
 * Keeps a table of international dialling codes by country and finds country names in the app's
 * language. The code table is parsed once when the class loads into a fixed map that keeps the
 * table's order. getCountryName picks a JSON asset from the saved language setting and looks the
 * code up there. It falls back to the platform's locale data when there is no asset or no name.
 */
package com.synoria.taxi.logic;

import android.content.Context;

import com.synoria.utils.Constant;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * International dialling codes by country (ISO 3166 two-letter code to "+code"), and country
 * names in the app's language.
 */
public class IDDCodeUtils {

    /**
     * Entries are comma-separated, each a two-letter country code followed directly by its
     * dialling code with the plus sign; several countries can share one dialling code.
     */
    private static final String CODES = "AD+376,AE+971,AF+93,AG+1268,AI+1264,AL+355,AM+374,AO+244,AR+54,AS+1684,"
            + "AT+43,AU+61,AW+297,AZ+994,BA+387,BB+1246,BD+880,BE+32,BF+226,BG+359,BH+973,BI+257,BJ+229,"
            + "BM+1441,BN+673,BO+591,BR+55,BS+1242,BT+975,BW+267,BY+375,BZ+501,CA+1,CD+243,CF+236,CG+242,"
            + "CH+41,CI+225,CK+682,CL+56,CM+237,CN+86,CO+57,CR+506,CU+53,CV+238,CW+599,CY+357,CZ+420,DE+49,"
            + "DJ+253,DK+45,DM+1767,DO+1809,DZ+213,EC+593,EE+372,EG+20,ER+291,ES+34,ET+251,FI+358,FJ+679,"
            + "FM+691,FO+298,FR+33,GA+241,GB+44,GD+1473,GE+995,GF+594,GH+233,GI+350,GL+299,GM+220,GN+224,"
            + "GP+590,GQ+240,GR+30,GT+502,GU+1671,GW+245,GY+592,HK+852,HN+504,HR+385,HT+509,HU+36,ID+62,"
            + "IE+353,IL+972,IN+91,IQ+964,IR+98,IS+354,IT+39,JM+1876,JO+962,JP+81,KE+254,KG+996,KH+855,"
            + "KI+686,KM+269,KN+1869,KP+850,KR+82,KW+965,KY+1345,KZ+7,LA+856,LB+961,LC+1758,LI+423,LK+94,"
            + "LR+231,LS+266,LT+370,LU+352,LV+371,LY+218,MA+212,MC+377,MD+373,ME+382,MG+261,MH+692,MK+389,"
            + "ML+223,MM+95,MN+976,MO+853,MP+1670,MQ+596,MR+222,MS+1664,MT+356,MU+230,MV+960,MW+265,MX+52,"
            + "MY+60,MZ+258,NA+264,NC+687,NE+227,NG+234,NI+505,NL+31,NO+47,NP+977,NR+674,NU+683,NZ+64,"
            + "OM+968,PA+507,PE+51,PF+689,PG+675,PH+63,PK+92,PL+48,PM+508,PR+1787,PS+970,PT+351,PW+680,"
            + "PY+595,QA+974,RE+262,RO+40,RS+381,RU+7,RW+250,SA+966,SB+677,SC+248,SD+249,SE+46,SG+65,"
            + "SI+386,SK+421,SL+232,SM+378,SN+221,SO+252,SR+597,SS+211,ST+239,SV+503,SX+1721,SY+963,SZ+268,"
            + "TC+1649,TD+235,TG+228,TH+66,TJ+992,TL+670,TM+993,TN+216,TO+676,TR+90,TT+1868,TV+688,TW+886,"
            + "TZ+255,UA+380,UG+256,US+1,UY+598,UZ+998,VA+379,VC+1784,VE+58,VG+1284,VI+1340,VN+84,VU+678,"
            + "WF+681,WS+685,YE+967,YT+262,ZA+27,ZM+260,ZW+263";

    /** Country code to dialling code, e.g. "FR" to "+33". */
    public static final Map<String, String> country_to_indicative;

    static {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String entry : CODES.split(",")) {
            // Splits on the fixed two-letter prefix, so "FR+33" gives the key "FR" and the value
            // "+33"; if a key came twice, put would keep the later value.
            map.put(entry.substring(0, 2), entry.substring(2));
        }
        // Callers get a read-only view, so the shared static table cannot be changed after
        // loading.
        country_to_indicative = Collections.unmodifiableMap(map);
    }

    /**
     * Name of the country with the given code in the app's language, read from the same
     * iddCode/<language>.json asset as the country list; the platform's name when the asset lacks it.
     */
    public static String getCountryName(Context context, String nationalAbb) {
        if (nationalAbb == null) {
            return "";
        }
        String file;
        int pos = SettingUtil.getInstance().getLanguage();
        // A language index outside LANGUAGE_LIST falls back to 8, which matches neither case, so
        // us.json is read.
        switch (pos >= 0 && pos < Constant.LANGUAGE_LIST.length ? Constant.LANGUAGE_LIST[pos] : 8) {
            case 4:
                file = "iddCode/zh.json";
                break;
            case 10:
                file = "iddCode/fr.json";
                break;
            default:
                file = "iddCode/us.json";
                break;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(file);
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            // When read returns -1 on an empty asset, Math.max gives a length of 0; the empty text
            // makes JSONObject throw, and the catch leads to the platform fallback.
            String name = new JSONObject(new String(buffer, 0, Math.max(read, 0), "utf-8")).optString(nationalAbb);
            // optString returns "" when the code is absent, which also goes on to the platform
            // fallback.
            if (name.length() > 0) {
                return name;
            }
        } catch (Exception e) {
            // no asset for this language: fall back to the platform's country names
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when the asset is missing, unreadable or lacks the code, and formatted for the
        // app's locale.
        return new Locale("", nationalAbb).getDisplayCountry(Tools.getAppLocale());
    }
}
