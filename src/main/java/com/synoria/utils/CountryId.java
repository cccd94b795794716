package com.synoria.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The map engine's country ids (names in R.string.sCountry_<id>) and their ISO country codes.
 */
public class CountryId {

	public static final Map<Integer, String> COUNTRY_ID_CODE = new LinkedHashMap<Integer, String>();

	static {
		COUNTRY_ID_CODE.put(1, "CN");
		COUNTRY_ID_CODE.put(2000000, "GB");
		COUNTRY_ID_CODE.put(7000000, "FR");
	}
}
