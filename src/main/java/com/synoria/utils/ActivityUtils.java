package com.synoria.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's own stack of open screens, in the order they were created; each base screen adds
 * itself on create and removes itself on destroy.
 */
public class ActivityUtils {

	public static final List<Activity> activities = new LinkedList<Activity>();

	private static final String HOME = "com.synoria.map.TripMainActivity";
	private static final String MAP = "com.synoria.map.MapActivity";
	private static final String SEARCH = "com.synoria.map.SearchActivity";
	private static final String IMAGE_TEXT = "com.synoria.map.InformationActivity";
	private static final String DOWNLOAD = "com.synoria.worldlist.NewMapDownloadActivity";
	/** Screens opened to pick a place for another screen; closed once the place is chosen. */
	private static final String[] SPECIAL = {
			SEARCH, "com.synoria.map.SearchChildActivity", "com.synoria.map.MoreSearchActivity",
			"com.synoria.map.RecomendSearchActivity", "com.synoria.map.SubwayListActivity",
			"com.synoria.map.PlaceNearbyActivity", "com.synoria.map.CuisineListActivity"};

	public static void add(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public static boolean isUnique() {
		return activities.size() == 1;
	}

	/** Finishes every screen. */
	public static void close() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}

	public static void closeSpecial() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			for (String name : SPECIAL) {
				if (a.getClass().getName().equals(name)) {
					finish(a);
					break;
				}
			}
		}
	}

	public static void clearAllExceptLast() {
		Activity top = getTopActivity();
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a != top) finish(a);
		}
	}

	/** Keeps the home screen and finishes the others. */
	public static void clearAllExcepterSynoria() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			String name = a.getClass().getName();
			if (!name.equals(HOME) && !name.equals("com.synoria.map.Synoria")) finish(a);
		}
	}

	/** Finishes the screens above the last map screen. */
	public static void clearAllExcepterLastMap() {
		finishAbove(lastIndexOf(MAP), false);
	}

	public static boolean isExist2Map() {
		return lastIndexOf(MAP) >= 0;
	}

	/** Finishes the last map screen and the screens above it but the top one, which opens the next map. */
	public static void clearMap2Map() {
		int index = lastIndexOf(MAP);
		if (index < 0) return;
		Activity top = getTopActivity();
		List<Activity> list = new ArrayList<Activity>(activities);
		for (int i = index; i < list.size(); i++) {
			if (list.get(i) != top) finish(list.get(i));
		}
	}

	/** Back to the map (or the home screen when no map is open): the download screens and all above close. */
	public static void clearDownloadAndMap() {
		int index = lastIndexOf(MAP);
		if (index < 0) index = lastIndexOf(HOME);
		finishAbove(index, false);
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.getClass().getName().equals(DOWNLOAD)) finish(a);
		}
	}

	public static void clearImageTextAboveActivity() {
		int index = lastIndexOf(IMAGE_TEXT);
		if (index >= 0) finishAbove(index, true);
	}

	public static void back2SearchActivity(Activity activity) {
		int index = lastIndexOf(SEARCH);
		if (index >= 0) {
			finishAbove(index, false);
		} else {
			activity.finish();
		}
	}

	private static int lastIndexOf(String className) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass().getName().equals(className)) return i;
		}
		return -1;
	}

	/** Finishes the screens after index (from the start with index -1), and the one at index too when inclusive. */
	private static void finishAbove(int index, boolean inclusive) {
		List<Activity> list = new ArrayList<Activity>(activities);
		for (int i = inclusive ? index : index + 1; i < list.size(); i++) {
			if (i >= 0) finish(list.get(i));
		}
	}

	private static void finish(Activity a) {
		a.finish();
		activities.remove(a);
	}
}
