/*
 * Drives the hotel screens end to end under Robolectric, against the in-process backend whose
 * partner the shared booking helpers fill with offers. The tests cover opening the hotel list from
 * home and sorting it, the filter screen with its calendar, guest and star choices, the rooms page
 * and its change of dates, and a card booking out of the cart. Two tests replace one app method
 * with a shadow class that only records its argument, so they can check what the app asked the
 * engine for or sent the backend. The h2000dp qualifier gives a tall screen, so the list rows that
 * tests reach by child index are laid out.
 */
package com.synoria.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.synoria.CTopWnd;
import com.synoria.StartApp;
import com.synoria.db.FilterOperDb;
import com.synoria.map.HotelFilterActivity;
import com.synoria.map.HotelFragmentActivity;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.ReservationActivity;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.trip.R;
import com.synoria.views.AddCountView;
import com.synoria.views.ChooseStarDialog;
import com.synoria.views.HotelStarView;
import com.synoria.views.NewChooseStarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Hotels: the list and its filter, the rooms of a hotel, booking one through the cart and card payment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HotelTest {

    @Test
    @Config(shadows = AskedHotels.class)
    public void hotelsOpenFromHomeWithTheirKindsAndSortByPrice() throws Exception {
        Activity home = StartApp.home();
        Booking.offers();
        // A second, cheaper hotel (30 a night against HOTEL's 120) gives the price sort something
        // to reorder.
        Booking.partner().addHotel(4243, "Hostel Lune", "8 rue Oberkampf", "Paris", 48.8650, 2.3700, 2f, "Bunk bed", 30, "USD");
        // Puts the map's position at the hotels' coordinates, converted to the engine's Mercator x
        // and y, before the list opens.
        com.synoria.bean.MPoint paris = com.synoria.utils.MathLib.LatLon2Mercat(48.8566, 2.3522);
        com.synoria.CTopWnd.SetPosition(paris.x, paris.y);
        HotelFragmentActivity hotels = Booking.open(home, R.id.sleep_btn);
        // Every type tab of the list must be among the screen's texts.
        assertTrue(StartApp.texts(hotels).containsAll(java.util.Arrays.asList("All", "Hotel", "Apartment", "B&B", "Camping")));
        hotels.findViewById(R.id.layout_sort).performClick();
        // The sort menu is a PopupWindow, which the shadow application keeps as the latest one
        // shown.
        android.widget.PopupWindow sorts = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sorts.getContentView().findViewById(R.id.ll_price_low).performClick();
        // Choosing a sort closes the menu.
        assertFalse(sorts.isShowing());
        // the partner's prices came (a failed search shows the network error); the rows are the map's
        // hotels among them, which the engine stand-in does not hold
        final HotelFragmentActivity page = hotels;
        assertTrue(Booking.await(new Callable<Boolean>() {
            public Boolean call() {
                return StartApp.texts(page).contains(page.getString(com.common.utils.R.string.sNoMoreData));
            }
        }));
        // the map's rows are asked for in the partner's order: the cheapest first
        assertTrue(Booking.await(new Callable<Boolean>() {
            public Boolean call() {
                // AskedHotels records the ids; 4243 (30 a night) before HOTEL (120) is the
                // low-price-first order.
                return java.util.Arrays.equals(new long[] { 4243, Booking.HOTEL }, AskedHotels.asked);
            }
        }));
    }

    /** The engine's map data, which notes the partner's hotels that the list asks it for. */
    @Implements(CTopWnd.class)
    public static class AskedHotels {
        /**
         * The ids of the latest call, null until the list has asked; static, so the test reads
         * what the shadow saw.
         */
        static long[] asked;

        @Implementation
        protected static RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] originIds) {
            // Returning null gives the list no map rows, so the test checks only which ids were
            // asked for.
            asked = originIds;
            return null;
        }
    }

    @Test
    @Config(shadows = SentRooms.class)
    public void eachRoomIsBookedWithItsOwnGuests() throws Exception {
        // Three rooms on one cart line with room group "2|1,5": as the assertions below read it,
        // rooms are split at "|", and each part gives the adults and then child ages after a
        // comma, so room one has 2 adults and room two has 1 adult and a child aged 5.
        com.synoria.map.bean.CartBean line = new com.synoria.map.bean.CartBean();
        line.setType(1);
        line.setRoomGroup("2|1,5");
        line.setCount(3);
        line.setBedTypeBean(new com.synoria.map.bean.BedTypeBean());
        com.synoria.map.bean.CheckOutBean checkOut = new com.synoria.map.bean.CheckOutBean();
        checkOut.setCartBean(line);
        // No callback is passed; the SentRooms shadow ends the call at the backend record, and its
        // room list is read right after.
        com.synoria.map.logics.HotelLogic.getInstance().bookHotel(checkOut, new com.synoria.map.bean.ReservationInfo(),
                new com.synoria.map.bean.AddressInfoBean(), null);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Each sent room is turned into JSON, so its fields are read by their serialised names
        // whatever its class.
        JsonObject second = gson.toJsonTree(SentRooms.rooms.get(1)).getAsJsonObject();
        assertEquals(1, second.get("numberOfAdults").getAsInt());
        assertEquals("5", second.get("childAges").getAsString());
        // a room beyond the group takes the first room's guests
        assertEquals(2, gson.toJsonTree(SentRooms.rooms.get(2)).getAsJsonObject().get("numberOfAdults").getAsInt());
    }

    /** The backend's hotel record, which notes the rooms sent with it. */
    @Implements(com.synoria.utils.HttpServicesImp.class)
    public static class SentRooms {
        /**
         * The room list of the latest record call.
         */
        static List<?> rooms;

        @Implementation
        protected void submitExpediaHotelRecord(Object hotelId, String arrivalDate, String departureDate, Object supplierType,
                String rateType, Object roomCount, List<?> sent, Object rateCode, Object roomTypeCode, long time, long userId,
                com.synoria.map.bean.ReservationInfo reservation, com.synoria.utils.HttpServicesImp.HttpRequestCallBack2 cb) {
            // Only keeps the list: no request goes out and the callback is never called.
            rooms = sent;
        }
    }

    @Test
    public void hotelFilterKeepsDatesGuestsAndStarsForTheCity() throws Exception {
        Activity home = StartApp.home();
        HotelFragmentActivity hotels = Booking.open(home, R.id.sleep_btn);
        HotelFilterActivity filter = Booking.open(hotels, R.id.layout_filter);
        filter.findViewById(R.id.search_btn).performClick();
        // Without dates, the search button keeps the filter open.
        assertFalse("no search without dates", filter.isFinishing());
        Activity calendar = Booking.open(filter, R.id.calendar);
        // Check-in on day 10 and check-out on day 13 give the 3 nights checked below.
        Booking.tapDay(calendar, Booking.day(10));
        Booking.tapDay(calendar, Booking.day(13));
        Booking.back(filter, calendar);
        assertTrue(StartApp.texts(filter).contains("3 " + filter.getString(com.common.utils.R.string.sNights)));
        Activity people = Booking.open(filter, R.id.choose_people_layout);
        // One tap on the first guest stepper's plus; the saved filter then holds 3 adults.
        Booking.plus(Booking.first(people.getWindow().getDecorView(), AddCountView.class));
        // The send button closes the people screen with its result, which back then hands to the
        // filter.
        people.findViewById(com.common.utils.R.id.send_btn).performClick();
        Booking.back(filter, people);
        ((CheckBox) ((HotelStarView) filter.findViewById(R.id.star_view)).getChildAt(3)).setChecked(true);
        // The fourth star box (index 3) is saved below as star "4".
        filter.findViewById(R.id.search_btn).performClick();
        // Handing the filter's result to the list stores it in the filter database.
        Booking.back(hotels, filter);

        DBFilterBean kept = FilterOperDb.getInstance().getRecord(0, 2);
        assertEquals(Booking.day(10), kept.getCheckIn());
        assertEquals(Booking.day(13), kept.getCheckOut());
        assertEquals(3, kept.getAdultCount());
        assertEquals("4", kept.getStarListStr());
        // the hotel list opened again starts from the city's filter
        HotelFragmentActivity again = Booking.open(home, R.id.sleep_btn);
        HotelFilterActivity shown = Booking.open(again, R.id.layout_filter);
        assertTrue(StartApp.texts(shown).contains("3 " + filter.getString(com.common.utils.R.string.sNights)));
        assertTrue(((CheckBox) ((HotelStarView) shown.findViewById(R.id.star_view)).getChildAt(3)).isChecked());
    }

    @Test
    public void starChoiceDialogsHandTheirRangeToTheHotelFilter() throws Exception {
        // Each dialog hands over its low and high stars, and the filter searches every star
        // between them, both ends included: 3 to 5 gives 3, 4, 5.
        assertEquals(Arrays.asList(3, 4, 5), starsSearched(true, 3, 5));
        assertEquals(Arrays.asList(2, 3, 4), starsSearched(false, 2, 4));
    }

    /** The stars the hotel filter searches with once a star choice dialog (the newer one or the older) is done with low to high stars. */
    private static List<Integer> starsSearched(boolean newer, int low, int high) {
        // The filter needs dates before it searches, so it starts with a two-night stay from day
        // 10.
        FilterConditionBean dates = new FilterConditionBean();
        dates.setCheckIn(Booking.day(10));
        dates.setCheckOut(Booking.day(12));
        HotelFilterActivity filter = Robolectric.buildActivity(HotelFilterActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), HotelFilterActivity.class).putExtra("filterBean", dates)).setup().get();
        // The filter is passed last, as the receiver of the dialog's choice, so pressing done
        // hands the range straight to it.
        Dialog stars = newer ? new NewChooseStarDialog(filter, R.style.customDialog, low, high, false, false, filter)
                : new ChooseStarDialog(filter, R.style.customDialog, low, high, false, filter);
        stars.findViewById(R.id.star_done).performClick();
        filter.findViewById(R.id.search_btn).performClick();
        // The search's result intent carries the filter bean with the chosen stars.
        Intent searched = org.robolectric.Shadows.shadowOf(filter).getResultIntent();
        return ((FilterConditionBean) searched.getSerializableExtra("filterBean")).getSelectStar();
    }

    @Test
    public void aSecondRoomIsAddedOnThePeopleScreen() throws Exception {
        // Built with no extras, so it starts from its default rooms; adding one makes the 2 rooms
        // asserted below.
        Activity people = org.robolectric.Robolectric.buildActivity(com.synoria.map.HotelPeopleSetActivity.class).setup().get();
        StartApp.idle();
        ListView rooms = (ListView) people.findViewById(R.id.listview);
        // The last child of the list is the row that adds a room.
        rooms.getChildAt(rooms.getChildCount() - 1).performClick();
        people.findViewById(com.common.utils.R.id.send_btn).performClick();
        assertEquals(2, ((List<?>) org.robolectric.Shadows.shadowOf(people).getResultIntent().getSerializableExtra("people")).size());
    }

    @Test
    public void roomsOfAHotelAreSearchedAgainForOtherDates() throws Exception {
        StartApp.home();
        Booking.offers();
        // A one-night stay, day 5 to day 6.
        ReservationActivity rooms = Booking.rooms(Booking.day(5), Booking.day(6)).get();
        List<String> shown = StartApp.texts(rooms);
        assertTrue(shown.contains("Double room"));
        Activity calendar = Booking.open(rooms, com.common.utils.R.id.layout_filter_date);
        // New dates, day 20 to day 23 (three nights), make the page search the partner again.
        Booking.tapDay(calendar, Booking.day(20));
        Booking.tapDay(calendar, Booking.day(23));
        Booking.back(rooms, calendar);
        // The list wraps its adapter to add a header, so the rooms are read from the wrapped
        // adapter.
        final android.widget.Adapter list = ((android.widget.HeaderViewListAdapter)
                ((ListView) rooms.findViewById(R.id.listview_product)).getAdapter()).getWrappedAdapter();
        // Waits until the first room is from the new search, known by its check-in of day 20.
        Booking.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0 && ((com.synoria.bean.POIDetailBookInfoBean) list.getItem(0)).checkIn == Booking.day(20);
            }
        });
        com.synoria.bean.POIDetailBookInfoBean room = (com.synoria.bean.POIDetailBookInfoBean) list.getItem(0);
        assertEquals(Booking.day(23), room.checkOut);
        // The display price stays the nightly 120, while the chargeable total is 3 nights × 120 =
        // 360.
        assertEquals(120f, room.getHotelDisplayPrice(true), 0.001);
        assertEquals(360.0, Double.parseDouble(room.getRateInfoBean(true).ChargeableRateInfo.getNightlyRateTotal()), 0.001);
        // the rooms to pay at the hotel
        rooms.findViewById(R.id.layout_pay_select).findViewById(R.id.textview_pay_later).performClick();
        StartApp.idle();
        assertTrue(StartApp.texts(rooms).contains("\u221a " + rooms.getString(com.common.utils.R.string.sPayLater)));
    }

    @Test
    public void roomBookedFromTheCartWithACardIsInTheItinerary() throws Exception {
        long user = Booking.user();
        ActivityController<ReservationActivity> page = Booking.rooms(Booking.day(8), Booking.day(10));
        ListView list = (ListView) page.get().findViewById(R.id.listview_product);
        // Child 1 is the first room row (child 0 is the list header); its stepper's plus puts one
        // room in the cart.
        Booking.plus(list.getChildAt(1).findViewById(R.id.cartview));
        // The rooms page goes through pause, stop and destroy, and then a short sleep, before the
        // orders page is built.
        page.pause().stop().destroy();
        Thread.sleep(500);

        Activity orders = org.robolectric.Robolectric.buildActivity(com.synoria.map.OrderFragmentActivity.class).setup().get();
        assertTrue(StartApp.texts(orders).contains("Hotel Lumiere"));
        Activity checkout = Booking.open(orders, R.id.textview_checkout);
        Booking.type(checkout, R.id.edittext1, "Ada");
        Booking.type(checkout, R.id.edittext_book_phone, "0612345678");
        Booking.type(checkout, R.id.edittext_book_email, "ada@example.org");
        checkout.findViewById(R.id.textview_card).performClick();
        // Paying before the last name is filled is refused with the not-null alert.
        assertEquals(checkout.getString(com.common.utils.R.string.sAlertContentNotNull), Booking.toast());
        Booking.type(checkout, R.id.edittext2, "Lovelace");
        Activity pay = Booking.open(checkout, R.id.textview_card);
        // Two nights, day 8 to day 10, at 120 give $240.00.
        assertTrue(StartApp.texts(pay).toString().contains("$240.00"));
        // This number differs from the one accepted below only in its last digit; payByCard
        // returns false because no loading dialog appears.
        assertFalse("a wrong card number is refused", Booking.payByCard(pay, "4111111111111112"));
        // The rest of the form stays filled, so only the number is retyped before submitting
        // again.
        Booking.type(pay, R.id.edit_credit_card, "4111111111111111");
        assertTrue(Booking.submit(pay));
        assertEquals(pay.getString(com.common.utils.R.string.sSuccessPayment), Booking.toast());
        // The partner holds the order with the same total, and its itinerary has the checkout's
        // email as the customer's.
        JsonObject order = Booking.partner().hotelOrdersOf(user).get(0);
        assertEquals("240.00", order.get("totalAmount").getAsString());
        JsonObject guest = Booking.partner().itinerary(order.get("itineraryId").getAsLong()).getAsJsonObject("Customer");
        assertEquals("ada@example.org", guest.get("email").getAsString());
    }
}
