/*
 * Exercises the app's trip features under Robolectric: trips and their stops, places added from
 * search, from another app's hand-over and from a place card, and the travel book and trip pages.
 * EngineAnswers is registered as a shadow. Tests fill its static fields (results, poiIds,
 * tourPois, pages, routable, travelBook, detail) before opening screens and check its asked list
 * afterwards. Trips and stops are written straight through OperDb by trip and stop, screens are
 * reached by taps from the home screen, and results are read back from OperDb, screen texts and
 * started intents. noTripsYet empties both trip tables and resets EngineAnswers before every test.
 */
package com.synoria.trip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.common.beans.AppJumpInfoBean;
import com.google.gson.Gson;
import com.squareup.timessquare.CalendarCellView;
import com.synoria.StartApp;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.DbUtilDao;
import com.synoria.db.OperDb;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.AddToMyTripActivity;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.MyTripDetailActivity;
import com.synoria.map.PlaceBrandNearbyActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.Synoria;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.TravelBookFragmentActivity;
import com.synoria.map.TripCalendarActivity;
import com.synoria.map.TripDetailInfoActivity;
import com.synoria.map.TripFilterActivity;
import com.synoria.map.TripInfoActivity;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.search.EngineAnswers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.synoria.search.EngineAnswers.awaitShown;
import static com.synoria.search.EngineAnswers.place;
import static com.synoria.search.EngineAnswers.started;
import static com.synoria.search.EngineAnswers.tap;
import static com.synoria.search.EngineAnswers.tapRow;
import static com.synoria.search.EngineAnswers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The w360dp-h800dp qualifier fixes the screen size, so lists and the calendar lay out the same
 * rows on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineAnswers.class, qualifiers = "w360dp-h800dp")
public class TripTest {

    /**
     * The tests count saved trips and stops exactly (one record, two trips, one stop each), so
     * both tables are emptied, and the engine answers are reset, before each test.
     */
    @Before
    public void noTripsYet() throws Exception {
        DbUtilDao.getDb().deleteAll(TripRecordBean.class);
        DbUtilDao.getDb().deleteAll(TripDetailBean.class);
        EngineAnswers.reset();
    }

    /**
     * Opens the trip list from the home screen's my-trip button; the screen that lists trips is
     * PlaceBrandNearbyActivity, which the assert checks.
     */
    private static Activity myTrips() throws Exception {
        StartApp.home().findViewById(R.id.my_trip_btn).performClick();
        Activity trips = StartApp.next();
        assertEquals(PlaceBrandNearbyActivity.class, trips.getClass());
        return trips;
    }

    /** Taps a day shown in the trip calendar; false when the calendar shows no such day. */
    private static boolean tapDay(View view, Calendar day) throws Exception {
        // Calendar cells carry their date in the view tag, read here through reflection;
        // setAccessible lets the call succeed even when the tag's class is not public.
        if (view instanceof CalendarCellView && view.getTag() != null) {
            java.lang.reflect.Method date = view.getTag().getClass().getMethod("getDate");
            date.setAccessible(true);
            Calendar shown = Calendar.getInstance();
            shown.setTime((java.util.Date) date.invoke(view.getTag()));
            // Only year and day of year are compared, so the time of day in either Calendar does
            // not matter.
            if (shown.get(Calendar.YEAR) == day.get(Calendar.YEAR) && shown.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                view.performClick();
                return true;
            }
        }
        // Searches depth first through every child and stops at the first cell that was clicked.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapDay(((ViewGroup) view).getChildAt(i), day))
                    return true;
        return false;
    }

    /**
     * clear() zeroes the time fields before set, so the trip time is midnight of that day; the
     * month is 0-based, as in Calendar.MAY. The id that saveTripRecord returns is put back on the
     * bean so stops can point at it.
     */
    private static TripRecordBean trip(String name, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        TripRecordBean trip = new TripRecordBean();
        trip.settPlaceName(name);
        trip.setTripTime(date.getTimeInMillis());
        trip.setId((int) OperDb.getInstance().saveTripRecord(trip));
        return trip;
    }

    /**
     * Builds an unsaved stop linked to the trip by its id; the caller saves it. The name is also
     * mapped to poiId in EngineAnswers.poiIds so engine lookups by name give that id.
     */
    private static TripDetailBean stop(TripRecordBean trip, String name, int poiId) {
        TripDetailBean stop = new TripDetailBean();
        stop.setParentID(trip.getId());
        stop.setName(name);
        stop.setM_sStaticName(name);
        stop.setM_PoiId(poiId);
        EngineAnswers.poiIds.put(name, poiId);
        return stop;
    }

    /**
     * Rome is saved first, but Lyon's later date must put it above Rome in the list.
     */
    @Test
    public void myTripsListsTheSavedTripsLatestDateFirstAndOpensOne() throws Exception {
        trip("Rome", 2027, Calendar.MAY, 2);
        TripRecordBean lyon = trip("Lyon", 2027, Calendar.SEPTEMBER, 14);
        Activity trips = myTrips();
        List<String> shown = StartApp.texts(trips);
        // Dates are shown as dd.MM.yyyy, so 2 May 2027 becomes "02.05.2027".
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("My trip", "Create trip", "Lyon", "14.09.2027", "Rome", "02.05.2027")));
        assertTrue(shown.indexOf("Lyon") < shown.indexOf("Rome"));

        tapRow(trips, R.id.map_list, "Lyon");
        Activity info = StartApp.next();
        assertEquals(TripInfoActivity.class, info.getClass());
        assertTrue(StartApp.texts(info).containsAll(Arrays.asList("Lyon", "14.09.2027")));
        // The info screen receives the tapped record itself, as the "tripRecord" extra with the
        // same id.
        assertEquals(lyon.getId(), ((TripRecordBean) info.getIntent().getSerializableExtra("tripRecord")).getId());
    }

    @Test
    public void createATripWithItsDayThenEditIt() throws Exception {
        tapRow(myTrips(), R.id.map_list, "Create trip");
        Activity create = StartApp.next();
        assertEquals(CreateMyTripActivity.class, create.getClass());
        assertTrue(StartApp.texts(create).contains("Create trip"));
        // Sending with an empty name shows a toast and keeps the create screen open.
        create.findViewById(R.id.send_btn).performClick();
        assertEquals("Enter a trip name", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Normandy");
        create.findViewById(R.id.layout_edit_date).performClick();
        Activity calendar = StartApp.next();
        assertEquals(TripCalendarActivity.class, calendar.getClass());
        // Yesterday is tapped first and must be refused. Adding 3 then lands two days after today,
        // which must be accepted and close the calendar.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -1);
        tapDay(calendar.getWindow().getDecorView(), day);
        assertFalse("a past day is refused", calendar.isFinishing());
        day.add(Calendar.DAY_OF_YEAR, 3);
        assertTrue(tapDay(calendar.getWindow().getDecorView(), day));
        assertTrue(calendar.isFinishing());
        // Hands the calendar's result code and intent to the create screen's activity result,
        // which the test must deliver itself before the chosen date appears there.
        shadowOf(create).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        String dayText = new SimpleDateFormat("dd.MM.yyyy").format(day.getTime());
        assertEquals(dayText, ((TextView) create.findViewById(R.id.trip_edit_date)).getText().toString());

        create.findViewById(R.id.send_btn).performClick();
        assertTrue(create.isFinishing());
        Activity detail = StartApp.next();
        assertEquals(MyTripDetailActivity.class, detail.getClass());
        assertTrue(StartApp.texts(detail).contains("Normandy"));
        // Exactly one record is saved, with the chosen day, so the date survives the round trip
        // through the calendar and the database.
        List<TripRecordBean> saved = OperDb.getInstance().geTripRecordBeans();
        assertEquals(1, saved.size());
        assertEquals(dayText, new SimpleDateFormat("dd.MM.yyyy").format(saved.get(0).getTripTime()));

        // Tapping the detail screen's title opens the editor already filled with the name and
        // date.
        detail.findViewById(R.id.top_bar_title).performClick();
        Activity edit = StartApp.next();
        assertTrue(StartApp.texts(edit).containsAll(Arrays.asList("Edit my trip", "Normandy", dayText)));
        ((EditText) edit.findViewById(R.id.trip_edit_name)).setText("Normandy coast");
        edit.findViewById(R.id.send_btn).performClick();
        assertTrue(edit.isFinishing());
        // Saving the edit changes the existing record in place: the count stays 1 and the list
        // shows the new name.
        assertEquals(1, OperDb.getInstance().geTripRecordBeans().size());
        assertTrue(StartApp.texts(myTrips()).containsAll(Arrays.asList("Normandy coast", dayText)));
    }

    @Test
    public void tripStopsAreNumberedInOrderAndShownOnTheMap() throws Exception {
        TripRecordBean paris = trip("Paris", 2027, Calendar.JUNE, 1);
        // Stops are saved as Louvre (7), Orsay (3), Eiffel (5), so the numbering follows saved
        // order, not poi id.
        OperDb.getInstance().saveAllTripDetail(Arrays.asList(stop(paris, "Louvre", 7), stop(paris, "Orsay", 3), stop(paris, "Eiffel", 5)));
        tapRow(myTrips(), R.id.map_list, "Paris");
        Activity info = StartApp.next();
        awaitShown(info, "3. Eiffel");
        List<String> shown = StartApp.texts(info);
        assertTrue(shown.toString(), shown.indexOf("1. Louvre") < shown.indexOf("2. Orsay") && shown.indexOf("2. Orsay") < shown.indexOf("3. Eiffel"));

        // without the map of the area no route can be planned
        info.findViewById(R.id.route_plan).performClick();
        // Waits for any toast to appear, because the route check reports its refusal without
        // starting a screen.
        StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("Route planning is not supported here", ShadowToast.getTextOfLatestToast());
        // Once the engine reports the area as routable, the same button starts the map with action
        // "my_trip" and showRoute set, and asks the engine to show the poi ids in stop order, [7,
        // 3, 5].
        EngineAnswers.routable = true;
        info.findViewById(R.id.route_plan).performClick();
        Intent map = started();
        assertEquals("my_trip", map.getAction());
        assertTrue(map.getBooleanExtra("showRoute", false));
        assertTrue(EngineAnswers.asked.contains("ShowTripOnMap [7, 3, 5]"));

        // Tapping a stop row starts a place screen whose InfoBarItem carries the stop's plain
        // name, without its number.
        tapRow(info, R.id.listView, "2. Orsay");
        assertEquals("Orsay", ((InfoBarItem) started().getSerializableExtra("InfoBarItem")).m_strResultText);
    }

    @Test
    public void addPlacesToATripFromTheSearchAndFromTheBookingApp() throws Exception {
        final TripRecordBean paris = trip("Paris", 2027, Calendar.JUNE, 1);
        SearchResultItem guide = place("Paris guide", 9, 10, 20);
        // The guide result carries type 902, which the later tap expects to be refused as a trip
        // stop.
        guide.m_OrigPoitype = 902;
        EngineAnswers.results = new SearchResultItem[] { place("Louvre Museum", 7, 100, 200), guide };
        EngineAnswers.poiIds.put("Louvre Museum", 7);
        tapRow(myTrips(), R.id.map_list, "Paris");
        // The trip view opens the stops screen, which starts the search screen by itself; that is
        // why next() is called twice.
        StartApp.next().findViewById(R.id.trip_view).performClick();
        Activity stops = StartApp.next();
        Activity search = StartApp.next();
        assertEquals(SearchActivity.class, search.getClass());
        type(search, "paris");
        // The refused result leaves the search open; the accepted Louvre result closes it, appears
        // as stop 1 and gives the trip-added toast.
        tapRow(search, R.id.search_result_listView, "Paris guide");
        assertEquals("This place cannot be added to a trip", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        tapRow(search, R.id.search_result_listView, "Louvre Museum");
        assertTrue(search.isFinishing());
        awaitShown(stops, "1. Louvre Museum");
        assertEquals("Paris added to my trip", ShadowToast.getTextOfLatestToast());

        // Searching again from the stops screen and picking the same place gives only the "Added
        // to trip" toast and leaves the stop count at 1, so a place already in the trip is not
        // added twice.
        stops.findViewById(R.id.map_top_action).performClick();
        search = StartApp.next();
        type(search, "paris");
        tapRow(search, R.id.search_result_listView, "Louvre Museum");
        assertTrue(StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "Added to trip".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(1, OperDb.getInstance().getTripDetailBeans(paris.getId()).size());

        // the place card of the booking app hands its place over, as Android brings this app back;
        // a place the engine does not know is added to no trip
        EngineAnswers.poiIds.put("Orsay", 3);
        EngineAnswers.tourPois.put(3, EngineAnswers.tourPoi("Orsay", 5001));
        Activity add = null;
        // "Nowhere" has no poi id in EngineAnswers, so it is expected to fail first; "Orsay" (id
        // 3) then goes through the same launch.
        for (String name : new String[] { "Nowhere", "Orsay" }) {
            AppJumpInfoBean jump = new AppJumpInfoBean();
            jump.setAction("click_add_trip_jump");
            jump.setFromPackageName("com.synoria.booking");
            jump.setM_sStaticName(name);
            // The launcher intent with CLEAR_TOP and BROUGHT_TO_FRONT flags, carrying the
            // hand-over as JSON in "jumpInfo", is expected to open AddToMyTripActivity.
            add = StartApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), Synoria.class.getName())
                    .putExtra("jumpInfo", new Gson().toJson(jump))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            assertEquals(AddToMyTripActivity.class, add.getClass());
            tapRow(add, R.id.trip_list_view, "Paris");
            final Activity adding = add;
            StartApp.await(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return adding.isFinishing();
                }
            });
            // The unknown place shows "Failed" and saves no stop, neither under trip id 0 nor
            // under Paris, which still has only the Louvre.
            if (name.equals("Nowhere")) {
                assertEquals("Failed", ShadowToast.getTextOfLatestToast());
                assertTrue(OperDb.getInstance().getTripDetailBeans(0).isEmpty());
                assertEquals(1, OperDb.getInstance().getTripDetailBeans(paris.getId()).size());
            }
        }
        // Stops come back in the order they were added: the Louvre from the search first, then
        // Orsay from the hand-over.
        List<TripDetailBean> saved = OperDb.getInstance().getTripDetailBeans(paris.getId());
        assertEquals("Louvre Museum", saved.get(0).getName());
        assertEquals("Louvre Museum", saved.get(0).getM_sStaticName());
        assertEquals(48000007, saved.get(0).getM_nStaticLat());
        assertEquals(2000007, saved.get(0).getM_nStaticLng());
        assertEquals("Orsay", saved.get(1).getSimpleName());
        // add refers to the last loop's screen, the Orsay hand-over, which closed with the
        // trip-added toast.
        assertTrue(add.isFinishing());
        assertEquals("Paris added to my trip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceAlreadyInATripGoesToANewTripAloneAndLeavesTheOldOneAsItWas() throws Exception {
        TripRecordBean paris = trip("Paris", 2027, Calendar.JUNE, 1);
        OperDb.getInstance().saveAllTripDetail(Arrays.asList(stop(paris, "Orsay", 3)));
        EngineAnswers.tourPois.put(3, EngineAnswers.tourPoi("Orsay", 5001));
        InfoBarItem orsay = new InfoBarItem();
        orsay.m_nPoiId = 3;
        orsay.m_strResultText = "Orsay";
        // The add screen is built directly with an InfoBarItem for poi 3, the id Paris already has
        // as a stop, and tapping Paris gives only the "Added to trip" toast.
        Activity add = org.robolectric.Robolectric.buildActivity(AddToMyTripActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddToMyTripActivity.class).putExtra("infoBarItem", orsay)).setup().get();
        tapRow(add, R.id.trip_list_view, "Paris");
        assertEquals("Added to trip", ShadowToast.getTextOfLatestToast());

        // Creating a new trip from this screen puts Orsay into the new Lyon trip alone. Paris
        // keeps its single stop, and each of the two trips ends with one stop.
        add.findViewById(R.id.create_trip_btn).performClick();
        Activity create = StartApp.next();
        ((EditText) create.findViewById(R.id.trip_edit_name)).setText("Lyon");
        create.findViewById(R.id.send_btn).performClick();
        assertTrue(StartApp.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "Lyon added to my trip".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertEquals(1, OperDb.getInstance().getTripDetailBeans(paris.getId()).size());
        List<TripRecordBean> trips = OperDb.getInstance().geTripRecordBeans();
        assertEquals(2, trips.size());
        for (TripRecordBean trip : trips)
            assertEquals(1, OperDb.getInstance().getTripDetailBeans(trip.getId()).size());
    }

    @Test
    public void theTripFilterHandsItsConditionsBackAsAnAcceptedResult() throws Exception {
        // Opened with an empty FilterConditionBean and request code 1000; searching must close the
        // screen with RESULT_OK and a FilterConditionBean in "filterBean".
        Activity filter = org.robolectric.Robolectric.buildActivity(TripFilterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TripFilterActivity.class).putExtra("filterBean", new FilterConditionBean()).putExtra("requestCode", 1000)).setup().get();
        filter.findViewById(R.id.search_btn).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertTrue(shadowOf(filter).getResultIntent().getSerializableExtra("filterBean") instanceof FilterConditionBean);
    }

    /**
     * Builds a travel-book link; subBook marks a link that opens another summary level or page,
     * rather than a place.
     */
    private static TravelBookLinkBean link(String name, int id, boolean subBook) {
        TravelBookLinkBean link = new TravelBookLinkBean();
        link.m_strName = name;
        link.m_nItemId = id;
        link.m_bSubBook = subBook;
        return link;
    }

    @Test
    public void travelBooksListTheAreasBooksAndABookOpensItsSummaryAndLinks() throws Exception {
        // Page key 2 holds the travel-book list; both entries carry type 902.
        EngineAnswers.pages.put(2, new RecommendPOIBean[] { EngineAnswers.recommend("Paris in three days", 40, 902),
                EngineAnswers.recommend("Loire castles", 41, 902) });
        TravelBookLinkBean history = link("History", 12, true);
        // The link's HTML position names an entry inside the book's zip; the page screen is
        // expected to load that entry's text, found at pages/history.html, into its web view.
        history.m_strHTMLPos = "history.html#start";
        TravelSummaryPartBean castles = new TravelSummaryPartBean();
        castles.m_1stSummary = link("Castles", 11, true);
        castles.m_2ndSummaries = new TravelBookLinkBean[] { link("Chambord", 7, false), history };
        EngineAnswers.travelBook = new TravelBookDetailBean();
        EngineAnswers.travelBook.m_Summary = new TravelSummaryPartBean[] { castles };
        // The zip is written to the app's files directory and its path set on the book detail, so
        // the book's pages come from a real file.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "loire.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        zip.putNextEntry(new ZipEntry("pages/history.html"));
        zip.write("<p>Built in the 16th century.</p>".getBytes("UTF-8"));
        zip.close();
        EngineAnswers.travelBook.m_sZipFullPath = book.getPath();
        // Link id 7 is mapped to a place named "Chambord castle", the name the place screen must
        // carry when the Chambord link is tapped.
        EngineAnswers.tourPois.put(7, EngineAnswers.tourPoi("Chambord castle", 5001));
        EngineAnswers.detail = new POIDetailInfoBean();

        StartApp.home().findViewById(R.id.travel_book_btn).performClick();
        Activity books = StartApp.next();
        assertEquals(TravelBookFragmentActivity.class, books.getClass());
        awaitShown(books, "Paris in three days");
        tap(books, "Loire castles", R.id.layout_fooptprint_info);
        Activity card = StartApp.next();
        assertEquals("Loire castles", ((InfoBarItem) card.getIntent().getSerializableExtra("InfoBarItem")).m_strResultText);
        awaitShown(card, "- Castles");
        tap(card, "- Castles", 0);
        Activity summary = StartApp.next();
        assertEquals(TravelBookDetailActivity.class, summary.getClass());
        assertTrue(StartApp.texts(summary).containsAll(Arrays.asList("Castles", "- Chambord", "- History")));
        tap(summary, "- History", 0);
        Activity page = StartApp.next();
        assertEquals(TbWebViewActivity.class, page.getClass());
        assertTrue(StartApp.texts(page).contains("History"));
        WebView web = (WebView) page.findViewById(R.id.map_tb_webview);
        // The web view receives the zip entry's HTML through loadDataWithBaseURL, so the check
        // reads the last data passed to that call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Built in the 16th century."));
        tap(summary, "- Chambord", 0);
        assertEquals("Chambord castle", ((InfoBarItem) started().getSerializableExtra("InfoBarItem")).m_strResultText);
    }

    @Test
    public void aTripsCardListsItsStopsAndItsPageShowsThemOnTheMap() throws Exception {
        // Page key 1 holds the trip list, with one entry of type 901. The place detail's trip bean
        // lists poi ids 7 and 3, which give the stop names in that order.
        EngineAnswers.pages.put(1, new RecommendPOIBean[] { EngineAnswers.recommend("Seine walk", 60, 901) });
        EngineAnswers.tourPois.put(7, EngineAnswers.tourPoi("Louvre Museum", 5001));
        EngineAnswers.tourPois.put(3, EngineAnswers.tourPoi("Orsay", 5001));
        EngineAnswers.detail = new POIDetailInfoBean();
        EngineAnswers.detail.m_tripBean = new NewTripBean();
        EngineAnswers.detail.m_tripBean.m_strSummary = "Along the river";
        EngineAnswers.detail.m_tripBean.m_nPoiIds = new int[] { 7, 3 };

        StartApp.home().findViewById(R.id.diy_tour_btn).performClick();
        Activity trips = StartApp.next();
        awaitShown(trips, "Seine walk");
        tap(trips, "Seine walk", R.id.layout_fooptprint_info);
        Activity card = StartApp.next();
        // The card joins the stop names with a comma in poi order and numbers them #1 before #2.
        awaitShown(card, "Louvre Museum, Orsay");
        List<String> shown = StartApp.texts(card);
        assertTrue(shown.toString(), shown.indexOf("#1") < shown.indexOf("#2"));
        card.findViewById(R.id.trip_name).performClick();
        Activity page = StartApp.next();
        assertEquals(TripDetailInfoActivity.class, page.getClass());
        awaitShown(page, "Orsay");
        shown = StartApp.texts(page);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Seine walk", "Along the river")));
        assertTrue(shown.indexOf("Louvre Museum") < shown.indexOf("Orsay"));
        // The page's Map entry starts the map with action "my_trip" and asks the engine to show
        // the ids [7, 3] in the trip's order.
        tap(page, "Map", 0);
        assertEquals("my_trip", started().getAction());
        assertTrue(EngineAnswers.asked.contains("ShowTripOnMap [7, 3]"));
    }
}
