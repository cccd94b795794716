package com.synoria.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Credit card checks of the payment forms: the card number (digits, length and Luhn sum, and the
 * prefix of the card type the hotel partner names by code) and the security code.
 */
public class CreditCardUtils {

	/** Card picture of a card type code ("VI", "CA", "AX", ...), drawable "credit_card_<code>". */
	public static int getCreditCardImageId(String code) {
		Context c = SynoriaApplication.getInstance();
		if (c == null || TextUtils.isEmpty(code)) return 0;
		return c.getResources().getIdentifier("credit_card_" + code.toLowerCase(Locale.US), "drawable", c.getPackageName());
	}

	public static boolean isCCVValid(String ccv) {
		return ccv != null && ccv.matches("[0-9]{3,4}");
	}

	public static boolean isCardNoValid(String number, String code) {
		if (number == null) return false;
		String n = number.replaceAll("[\\s-]", "");
		if (!n.matches("[0-9]{12,19}") || !luhn(n)) return false;
		if (code == null) return true;
		String c = code.toUpperCase(Locale.US);
		if (c.equals("VI") || c.equals("VISA")) return n.startsWith("4");
		if (c.equals("CA") || c.equals("MC") || c.equals("MASTERCARD")) return n.matches("5[1-5].*|2[2-7].*");
		if (c.equals("AX") || c.equals("AMEX")) return n.matches("3[47].*") && n.length() == 15;
		if (c.equals("DS") || c.equals("DISCOVER")) return n.matches("6(011|5).*");
		if (c.equals("JC")) return n.startsWith("35");
		return true;
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		boolean dbl = false;
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (dbl) {
				d *= 2;
				if (d > 9) d -= 9;
			}
			sum += d;
			dbl = !dbl;
		}
		return sum % 10 == 0;
	}
}
