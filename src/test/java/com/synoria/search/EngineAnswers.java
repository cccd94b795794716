/*
 * Stands in for the native map engine in Robolectric tests. Static fields hold what each replaced
 * CTopWnd method returns: tests fill them before opening screens, and the @Implementation methods
 * read them when the app calls CTopWnd. Search, SearchRecommendPOIsByCategory and ShowTripOnMap
 * also append a line to asked, which tests compare as whole strings. place, tourPoi and recommend
 * build beans for the fields. reveal, shown, awaitShown, tap and tapRow find and press views by
 * their visible text, scrolling lists so that rows not yet bound can appear. reset puts every
 * field back, so one test's answers do not reach the next.
 */
package com.synoria.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the map engine answers in a test, in place of the map data it reads on a phone: the test
 * puts the places here, the app asks CTopWnd as always. Questions asked are noted in asked.
 * tapRow taps the row of a list that shows a place.
 */
@Implements(CTopWnd.class)
public class EngineAnswers {
    /**
     * Returned as it stands by Search for every keyword and type; its length alone also decides
     * HasResultInLastSearch.
     */
    public static SearchResultItem[] results = new SearchResultItem[0];
    /** What the engine completes a street (category 2) of the results with. */
    public static SearchResultItem[] complementary = new SearchResultItem[0];
    /**
     * Returned by SearchRecommendPOIsByCategory only when the category is 5; every other category
     * gets an empty array.
     */
    public static RecommendPOIBean[] recommended = new RecommendPOIBean[0];
    /** Travel books (page 2) and trips (page 1) of the area. */
    public static Map<Integer, RecommendPOIBean[]> pages = new HashMap<Integer, RecommendPOIBean[]>();
    /**
     * GetPoiTTSIntroById returns this text as bytes in the platform default charset, or null while
     * it is unset.
     */
    public static String ttsIntro;
    /**
     * Returned by GetPoiDetailById whatever id, point or types are asked for.
     */
    public static POIDetailInfoBean detail;
    /**
     * Returned by GetProducts for every place, id and type.
     */
    public static POIDetailBookInfoBean[] products = new POIDetailBookInfoBean[0];
    public static TravelBookDetailBean travelBook;
    /**
     * Tour places keyed by id: GetTourPoiDescById returns null for an id not in the map, and
     * GetRecommendInfoByPoiIds skips such ids.
     */
    public static Map<Integer, TripPoiInfoBean> tourPois = new HashMap<Integer, TripPoiInfoBean>();
    /**
     * Name-to-id table used in both directions. GetPoiIDByStaticInfo maps a name to its id, and
     * GetStaticInfoByPoiID maps an id back to a name. When two names share one id, the lookup
     * returns whichever name the HashMap iterates first.
     */
    public static Map<String, Integer> poiIds = new HashMap<String, Integer>();
    /**
     * Answer to IsPathCalcSupported for every point; it stays false unless a test sets it.
     */
    public static boolean routable;
    /**
     * Questions in the order they were asked. Tests compare these strings whole, so changing their
     * format breaks those assertions.
     */
    public static List<String> asked = new ArrayList<String>();

    @Resetter
    public static void reset() {
        results = new SearchResultItem[0];
        complementary = new SearchResultItem[0];
        recommended = new RecommendPOIBean[0];
        pages = new HashMap<Integer, RecommendPOIBean[]>();
        ttsIntro = null;
        detail = null;
        products = new POIDetailBookInfoBean[0];
        travelBook = null;
        tourPois = new HashMap<Integer, TripPoiInfoBean>();
        poiIds = new HashMap<String, Integer>();
        routable = false;
        asked = new ArrayList<String>();
    }

    /** A place as a keyword search finds it (category 1: a point of interest). */
    public static SearchResultItem place(String name, int poiId, float x, float y) {
        // The name is set as both the result text and the simple name, and the origin type is
        // always 5001. Tests that need another category or type change the returned item, as the
        // street and tour tests do.
        SearchResultItem item = new SearchResultItem();
        item.m_eItemCategory = 1;
        item.m_strResultText = name;
        item.m_strSimpleName = name;
        item.m_poiId = poiId;
        item.m_OrigPoitype = 5001;
        item.m_fx = x;
        item.m_fy = y;
        return item;
    }

    /**
     * The summary is always the name plus " summary", and the point is always (100, 200), whatever
     * the name or type.
     */
    public static TripPoiInfoBean tourPoi(String name, int type) {
        TripPoiInfoBean poi = new TripPoiInfoBean();
        poi.simpleName = name;
        poi.name = name;
        poi.m_strSummary = name + " summary";
        poi.m_OrigPoitype = type;
        poi.pointx = 100;
        poi.pointy = 200;
        return poi;
    }

    /**
     * The point is derived from the id so that each id lands somewhere else. Id 21 gives (1021,
     * 2021) and id 22 gives (1022, 2022).
     */
    public static RecommendPOIBean recommend(String title, long id, int origType) {
        RecommendPOIBean bean = new RecommendPOIBean();
        bean.m_strTitle = title;
        bean.m_strSummary = title + " summary";
        bean.m_lItemId = id;
        bean.m_OrigPoitype = origType;
        bean.m_fPtX = 1000 + id;
        bean.m_fPtY = 2000 + id;
        return bean;
    }

    /** The shown text view with this text; a list is scrolled to it when it is further down. */
    public static TextView reveal(Activity activity, String text) {
        // Runs StartApp.idle before looking, as it does after every scroll below, so the search
        // sees the views after pending work.
        StartApp.idle();
        View root = activity.getWindow().getDecorView();
        // The whole screen is searched first; lists are scrolled only when the text is not found
        // there.
        TextView found = shown(root, text);
        List<ViewGroup> lists = new ArrayList<ViewGroup>();
        // Collects visible ListViews and adapter-backed RecyclerViews in depth-first order, so
        // outer lists are tried before nested ones.
        lists(root, lists);
        // Each list is stepped through one position at a time and the loop stops at the first
        // match. For example, text in row 25 of a 30-row list is found after 26 scrolls. Only rows
        // the list has bound exist as views, which is why scrolling is needed at all.
        for (int l = 0; found == null && l < lists.size(); l++) {
            ViewGroup list = lists.get(l);
            // Any ViewGroup here is either a ListView or a RecyclerView with an adapter, because
            // lists() admits nothing else. The item count is therefore read from whichever of the
            // two it is.
            int count = list instanceof ListView ? ((ListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
            for (int i = 0; found == null && i < count; i++) {
                if (list instanceof ListView)
                    ((ListView) list).setSelection(i);
                else
                    ((RecyclerView) list).scrollToPosition(i);
                StartApp.idle();
                // Only the scrolled list is searched here, not the rest of the screen.
                found = shown(list, text);
            }
        }
        // The result is null when no list holds the text, and the lists stay scrolled to wherever
        // the last step left them.
        return found;
    }

    /** Waits until the screen shows the text (answers come on other threads); fails after ten seconds. */
    public static TextView awaitShown(final Activity activity, final String text) throws Exception {
        // Polls a plain search and a scrolling reveal together, since the text may sit in a row
        // that is not bound yet.
        if (!StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return shown(activity.getWindow().getDecorView(), text) != null || reveal(activity, text) != null;
            }
        }))
            throw new AssertionError(text + " not in " + StartApp.texts(activity));
        // Calls reveal again to return the view itself, scrolling a list to it when only scrolling
        // found it.
        return reveal(activity, text);
    }

    /** Types a keyword into the search screen and waits for the engine's answer to be shown. */
    public static void type(final Activity search, String key) throws Exception {
        ((android.widget.EditText) search.findViewById(com.synoria.trip.R.id.search_edit)).setText(key);
        // The engine's answer counts as shown once the progress image is no longer VISIBLE.
        StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(com.synoria.trip.R.id.progress_img).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** The screen the app opened last; some open it from a background thread. */
    public static android.content.Intent started() throws Exception {
        // Robolectric records started activities instead of launching them.
        // peekNextStartedActivity leaves the intent queued while getNextStartedActivity removes
        // it, so each call returns the next intent in start order.
        final org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication());
        StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return app.peekNextStartedActivity() != null;
            }
        });
        return app.getNextStartedActivity();
    }

    /**
     * A RecyclerView without an adapter is skipped, because reveal reads the item count from the
     * adapter. A hidden list is not collected, but its children are still walked.
     */
    private static void lists(View view, List<ViewGroup> out) {
        if ((view instanceof ListView || view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null)
                && view.getVisibility() == View.VISIBLE)
            out.add((ViewGroup) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), out);
    }

    /** The shown text view with this text, or null. */
    public static TextView shown(View root, String text) {
        // Only VISIBLE counts: an INVISIBLE or GONE view ends the walk for its whole subtree.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // The text must match whole and exactly, case included. The first match in depth-first
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the row of a list that shows the text, as the list reports a tap on a row. */
    public static void tapRow(Activity activity, int listId, String text) {
        View view = reveal(activity, text);
        if (view == null)
            throw new AssertionError(text + " not in " + StartApp.texts(activity));
        // Climbs from the text view to the direct child of the view with listId, which is the row.
        // The cast below requires that parent to be a ListView.
        while (view.getParent() != null && ((View) view.getParent()).getId() != listId)
            view = (View) view.getParent();
        ListView list = (ListView) view.getParent();
        int position = list.getPositionForView(view);
        // The tap goes through the list's item-click path with the row's own position and item id,
        // so the list's item-click listener handles it, not the text view.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /**
     * Taps the part of the screen that holds the shown text and listens to taps: the view with
     * this id next to the text in its row, or with id 0 the nearest around it that listens.
     */
    public static void tap(Activity activity, String text, int id) {
        View view = reveal(activity, text);
        if (view == null)
            throw new AssertionError(text + " not in " + StartApp.texts(activity));
        // With id 0 the climb stops at the nearest view that has a click listener, starting with
        // the text view itself. Otherwise it stops at the first ancestor that contains a view with
        // that id, and that view is clicked.
        while (id == 0 ? !view.hasOnClickListeners() : view.findViewById(id) == null)
            view = (View) view.getParent();
        (id == 0 ? view : view.findViewById(id)).performClick();
    }

    @Implementation
    protected static SearchResultItem[] Search(String keyword, boolean bDynamic, boolean bTrip, int type) {
        // The keyword, trip flag and type are logged but do not change the answer; bDynamic is
        // neither logged nor used.
        asked.add("Search " + keyword + " trip=" + bTrip + " type=" + type);
        return results;
    }

    @Implementation
    protected static SearchResultItem[] ComplementarySearch(String keyword, boolean bDynamic, int resultIndex, boolean bTrip) {
        // Gives the same completion for every street and result index, and logs nothing.
        return complementary;
    }

    @Implementation
    protected static boolean HasResultInLastSearch() {
        // True whenever results is non-empty, whatever keyword was searched last.
        return results.length > 0;
    }

    @Implementation
    protected static RecommendPOIBean[] SearchRecommendPOIsByCategory(int category, String keyword) {
        asked.add("Recommend " + category + " " + keyword);
        return category == 5 ? recommended : new RecommendPOIBean[0];
    }

    @Implementation
    protected static RecommendPOIBean[] GetTravelbookByPageType(int pageType) {
        // A page type missing from pages gets an empty array, never null.
        return pages.containsKey(pageType) ? pages.get(pageType) : new RecommendPOIBean[0];
    }

    @Implementation
    protected static byte[] GetPoiTTSIntroById(int poiId) {
        return ttsIntro == null ? null : ttsIntro.getBytes();
    }

    @Implementation
    protected static StaticPOIInfo GetStaticInfoByPoiID(int poiId) {
        // Id 7 under the name "Chez Marie" gives m_nStaticLat 48000007 and m_nStaticLng 2000007.
        // An id not in poiIds gives null.
        for (Map.Entry<String, Integer> known : poiIds.entrySet()) {
            // The Integer is unboxed against the int, so values are compared, not references.
            if (known.getValue() == poiId) {
                StaticPOIInfo info = new StaticPOIInfo();
                info.m_sStaticName = known.getKey();
                info.m_nStaticLat = 48000000 + poiId;
                info.m_nStaticLng = 2000000 + poiId;
                return info;
            }
        }
        return null;
    }

    @Implementation
    protected static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, int type, int origPoiType,
            long onlinePoiId, int nextPoiId) {
        return detail;
    }

    @Implementation
    protected static POIDetailBookInfoBean[] GetProducts(int poiId, int origPoiType, int recommendedType) {
        return products;
    }

    @Implementation
    protected static TravelBookDetailBean GetTravelbookDetailInfoById(int poiId) {
        return travelBook;
    }

    @Implementation
    protected static TripPoiInfoBean GetTourPoiDescById(int poiId) {
        return tourPois.get(poiId);
    }

    @Implementation
    protected static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] ids) {
        List<RecommendPOIBean> found = new ArrayList<RecommendPOIBean>();
        // Ids without a tour place are dropped, so the array can be shorter than ids. Each bean
        // comes from recommend, which takes its point from the id.
        for (int id : ids)
            if (tourPois.containsKey(id))
                found.add(recommend(tourPois.get(id).simpleName, id, tourPois.get(id).m_OrigPoitype));
        return found.toArray(new RecommendPOIBean[found.size()]);
    }

    @Implementation
    protected static boolean IsPathCalcSupported(float x, float y) {
        return routable;
    }

    @Implementation
    protected static int GetPoiIDByStaticInfo(StaticPOIInfo info) {
        // A null info or an unknown name gives 0.
        Integer id = info == null ? null : poiIds.get(info.m_sStaticName);
        return id == null ? 0 : id;
    }

    @Implementation
    protected static void ShowTripOnMap(int[] poiIds) {
        // Only logs the ids in their order, for example "ShowTripOnMap [3, 7]".
        asked.add("ShowTripOnMap " + java.util.Arrays.toString(poiIds));
    }
}
