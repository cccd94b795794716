package com.synoria.taxi.logic;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.trip.R;

import java.util.Locale;

/**
 * Texts for the car details a partner cab service sends as codes (colour "BLACK", brand
 * "MERCEDES_BENZ").
 */
public class ECabUtils {

    /** The colour in the app's language for the common codes, else the code in plain words. */
    public static String getECabCarColor(Context context, String color) {
        if (isBlank(color)) {
            return "";
        }
        String code = color.trim().toUpperCase(Locale.US);
        int resId = 0;
        if (code.equals("BLACK")) resId = R.string.sCarColorBlack;
        else if (code.equals("WHITE")) resId = R.string.sCarColorWhite;
        else if (code.equals("GREY") || code.equals("GRAY")) resId = R.string.sCarColorGrey;
        else if (code.equals("SILVER")) resId = R.string.sCarColorSilver;
        else if (code.equals("BLUE")) resId = R.string.sCarColorBlue;
        else if (code.equals("RED")) resId = R.string.sCarColorRed;
        return resId != 0 ? context.getString(resId) : toWords(code);
    }

    /** The brand in plain words: "MERCEDES_BENZ" gives "Mercedes Benz". */
    public static String getECabCarBrand(Context context, String brand) {
        return isBlank(brand) ? "" : toWords(brand.trim());
    }

    private static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    private static String toWords(String code) {
        StringBuilder sb = new StringBuilder();
        for (String word : code.replace('_', ' ').replace('-', ' ').split(" ")) {
            if (word.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word.substring(0, 1).toUpperCase(Locale.US)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return sb.toString();
    }
}
