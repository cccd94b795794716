package com.synoria.views.SortListView;

import com.synoria.bean.SubwayStationItemBean;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Letters for alphabetical lists: each name is filed under its first letter, accents removed
 * ("École" under E); names that start with anything else are filed under '#'.
 */
public class LetterUtil {

	public static char getHeaderLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return '#';
		}
		String first = Normalizer.normalize(name.trim().substring(0, 1), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").toUpperCase(Locale.US);
		char c = first.length() > 0 ? first.charAt(0) : '#';
		return c >= 'A' && c <= 'Z' ? c : '#';
	}

	/** Maps each letter to the index of the first station filed under it in the (sorted) list. */
	public static HashMap<Character, Integer> createLetterMap(List<?> list) {
		HashMap<Character, Integer> map = new HashMap<Character, Integer>();
		if (list == null) {
			return map;
		}
		for (int i = 0; i < list.size(); i++) {
			Object item = list.get(i);
			if (item instanceof SubwayStationItemBean) {
				char letter = getHeaderLetter(((SubwayStationItemBean) item).strName);
				if (!map.containsKey(letter)) {
					map.put(letter, i);
				}
			}
		}
		return map;
	}
}
