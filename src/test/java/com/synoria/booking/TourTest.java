/*
 * Drives the booking screens under Robolectric on a 2000dp-tall screen, which keeps enough
 * ListView rows laid out as children for the getChildAt indices used below. Each test starts from
 * StartApp.home() or builds an activity from an intent, clicks views, and then checks one of
 * these: the texts shown, the FilterConditionBean a filter screen returns, rows kept by
 * FilterOperDb and CartOperDb, the static cart in CartUtils, or what the partner service recorded
 * through Booking.partner(). Some setup must come first: product() before shop(), tourInCart()
 * before the order hub is built, and tourBooked() before its order is opened.
 */
package com.synoria.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.synoria.StartApp;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.db.FilterOperDb;
import com.synoria.map.OrderFragmentActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.fragments.AllOrderFragment;
import com.synoria.map.fragments.CartFragment;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.ToJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Restaurants, shops, attractions and DIY tours with their filters; a product's detail; booking a tour and its order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TourTest {

    /**
     * Reads the FilterConditionBean that a filter screen put under "filterBean" in its result
     * intent, so it only has something to read after that screen's search button has set its
     * result.
     */
    private static FilterConditionBean searched(Activity filter) {
        return (FilterConditionBean) shadowOf(filter).getResultIntent().getSerializableExtra("filterBean");
    }

    @Test
    public void restaurantsOpenFromHomeWithTheirFilter() throws Exception {
        Activity home = StartApp.home();
        // The restaurant screen lists its four kinds by name before any filter is applied.
        Activity eat = Booking.open(home, R.id.restaurant_btn);
        assertTrue(StartApp.texts(eat).containsAll(Arrays.asList("Restaurant", "Snack bar", "Brunch", "Night bars")));
        Activity filter = Booking.open(eat, R.id.layout_filter);
        Activity cuisines = Booking.open(filter, R.id.map_filter_cuisine);
        ListView list = (ListView) cuisines.findViewById(R.id.cuisine_listview);
        // The cuisine list shows the code 10001 as a row text, and the search later returns the
        // picked rows as these same integer codes.
        assertTrue(StartApp.texts(cuisines).contains("10001"));
        // Rows 1 and 3 are checked, and the search below expects 10001 and 10003, so in this list
        // row i stands for code 10000 + i.
        list.getChildAt(1).performClick();
        list.getChildAt(3).performClick();
        // The cuisine screen's own send button must confirm the picks; without it the filter would
        // return no cuisines.
        cuisines.findViewById(com.common.utils.R.id.send_btn).performClick();
        // Control goes back to the filter screen, which carries the picks into the search below.
        Booking.back(filter, cuisines);
        filter.findViewById(R.id.map_filter_search).performClick();
        // The picked codes come back through getSelectStar, in row order: 10001, then 10003.
        assertEquals(Arrays.asList(10001, 10003), searched(filter).getSelectStar());
        Booking.back(eat, filter);
        // the eat screen keeps the cuisines: its filter opens with them checked
        Activity again = Booking.open(eat, R.id.layout_filter);
        // The filter label counts the kept picks: two rows were checked, so it reads "Cuisines
        // (2)" in the app's string.
        assertTrue(StartApp.texts(again).contains(again.getString(com.common.utils.R.string.sCuisines) + " (2)"));
        ListView shown = (ListView) Booking.open(again, R.id.map_filter_cuisine).findViewById(R.id.cuisine_listview);
        // Row 3 (code 10003) is checked again when the screen reopens, and row 2, never picked, is
        // not, so the picks were carried over row by row.
        assertTrue(((android.widget.CheckBox) shown.getChildAt(3).findViewById(R.id.map_item_check)).isChecked());
        assertFalse(((android.widget.CheckBox) shown.getChildAt(2).findViewById(R.id.map_item_check)).isChecked());
    }

    @Test
    public void shopsOpenWithTheirKindsAndFilter() throws Exception {
        Activity home = StartApp.home();
        Activity shops = Booking.open(home, R.id.shopping_btn);
        assertTrue(StartApp.texts(shops).containsAll(Arrays.asList("Shopping mall", "Cosmetics", "Clothes", "Outlet stores")));
        Activity filter = Booking.open(shops, R.id.layout_filter);
        // Each filter screen has its own search id (search_btn here, searchBtn and
        // map_filter_search elsewhere), so the id must match the screen in use.
        filter.findViewById(R.id.search_btn).performClick();
        // No condition was chosen, so only the presence of a returned bean is checked.
        assertTrue(searched(filter) != null);
        Booking.back(shops, filter);
    }

    @Test
    public void attractionTicketFilterKeepsTheDayAndPeople() throws Exception {
        Activity home = StartApp.home();
        Activity visit = Booking.open(home, R.id.visit_btn);
        assertTrue(StartApp.texts(visit).containsAll(Arrays.asList("Attraction", "Night events", "Park", "Sport")));
        Activity filter = Booking.open(visit, R.id.layout_filter);
        Activity calendar = Booking.open(filter, R.id.calendar_layout);
        // Day 15 becomes the check-in date that the search returns and the filter store keeps.
        Booking.tapDay(calendar, Booking.day(15));
        Booking.back(filter, calendar);
        filter.findViewById(R.id.people_layout).performClick();
        // The people dialog is accepted as it opens, with its default counts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        filter.findViewById(R.id.searchBtn).performClick();
        assertEquals(Booking.day(15), searched(filter).getCheckIn());
        // The date also survives in the stored filter record read with getRecord(0, 4), a
        // different key pair from the (0, 3) the DIY tour test reads.
        assertEquals(Booking.day(15), FilterOperDb.getInstance().getRecord(0, 4).getCheckIn());
        Booking.back(visit, filter);
    }

    @Test
    public void diyToursOpenFromHomeWithTheTripFilter() throws Exception {
        Activity home = StartApp.home();
        Activity trips = Booking.open(home, R.id.diy_tour_btn);
        assertTrue(StartApp.texts(trips).contains("Do it yourself"));
        Activity filter = Booking.open(trips, R.id.layout_filter);
        Activity calendar = Booking.open(filter, R.id.calendar_layout);
        // Day 9 is the only condition set, and it is what the stored record must hold after the
        // search.
        Booking.tapDay(calendar, Booking.day(9));
        Booking.back(filter, calendar);
        filter.findViewById(R.id.searchBtn).performClick();
        // The stored filter record for this screen is read with getRecord(0, 3).
        assertEquals(Booking.day(9), FilterOperDb.getInstance().getRecord(0, 3).getCheckIn());
        Booking.back(trips, filter);
    }

    @Test
    public void roomDetailPutsTheRoomInTheCart() throws Exception {
        // The cart and the cart database need a logged-in user, so one is created first.
        Booking.user();
        // A stay from day 6 to day 9 spans 3 nights, which the cart line below must report.
        ReservationActivity rooms = Booking.rooms(Booking.day(6), Booking.day(9)).get();
        ((ListView) rooms.findViewById(R.id.listview_product)).getChildAt(1).performClick();
        // StartApp.next() returns the detail screen that the row click started.
        ProductDetailActivity detail = (ProductDetailActivity) StartApp.next();
        assertTrue(StartApp.texts(detail).contains("Double room"));
        detail.findViewById(R.id.textview_add).performClick();
        // Adding the room makes one line in the static cart, and that line is also written to
        // CartOperDb.
        assertEquals(1, CartUtils.cartCount);
        CartBean line = CartUtils.cartBeanList.get(0);
        assertEquals(3f, line.getNights(), 0);
        // The line's total is 360 for the 3 nights, and 360 is the unit the later count change
        // doubles.
        assertEquals(360f, line.getHotelTotalPrice(), 0.01);
        assertEquals(1, com.synoria.db.CartOperDb.getInstance().getCartList().size());
        // one more of the line in the page's cart list adds one room for its three nights
        detail.findViewById(R.id.imageview).performClick();
        // The cart list's rows exist only after the pending UI work has run, so idle() comes
        // before the list is read.
        StartApp.idle();
        Booking.plus(((ListView) detail.findViewById(R.id.mListView)).getChildAt(0).findViewById(R.id.view));
        // One more of the line takes the total from 360 to 2 × 360 = 720, shown as "$720.00".
        assertEquals("$720.00", total(detail));
    }

    /** The cart total a products page shows. */
    private static String total(Activity page) {
        // The text is the formatted string, with "$" and two decimals, not a number.
        return ((TextView) page.findViewById(R.id.textview_price)).getText().toString();
    }

    /** A product at this price put on the user's page, as the product editor sends it, and the user's products as listed. */
    private static POIDetailBookInfoBean[] product(long user, float price) throws Exception {
        // A single option row of the given price and a count of 1 makes the product that the
        // products page lists.
        ProductDetail row = new ProductDetail();
        row.setPrice(price);
        row.setCount(1);
        Booking.Reply added = new Booking.Reply();
        // The product goes to the user's own page through the same service call the product editor
        // uses; the resource type 3 must match the listing call and the ProductIntentBean in
        // shop().
        HttpServicesImp.getInstance().addOnlinePoiProduct(user, 3, 0, "Guided walk", "", "", new ArrayList<PhotoInfo>(), "", 0,
                ToJsonUtils.getProductDetailsJson(Arrays.asList(row)).toString(), null, null, added);
        // Waiting for the reply makes sure the product is stored before it is listed.
        added.get();
        Booking.Reply listed = new Booking.Reply();
        HttpServicesImp.getInstance().getOnlinePoiProducts(user, 3, listed);
        // The listing reply is parsed into the option array that a products page takes in its
        // intent.
        return PoiUtils.getProductOptions2(ToJsonUtils.parseProductInfo(listed.get()));
    }

    /** The products page of the user's page. */
    private static ReservationActivity shop(long user, POIDetailBookInfoBean[] products) {
        ProductIntentBean p = new ProductIntentBean();
        p.bookInfoBeans = products;
        // This type matches the 3 that product() used to add and list, so the page shows those
        // products.
        p.poiResourceType = 3;
        p.poiId = user;
        // setup() runs the activity through create, start and resume, so its list is filled before
        // the caller reads it.
        return Robolectric.buildActivity(ReservationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReservationActivity.class).putExtra("productIntentBean", p)).setup().get();
    }

    @Test
    public void countOfAProductInTheCartListsMovesTheTotalByItsPrice() throws Exception {
        long user = Booking.user();
        ReservationActivity shop = shop(user, product(user, 25));
        View row = ((ListView) shop.findViewById(R.id.listview_product)).getChildAt(1);
        // One unit goes into the cart from the list row, so the detail page starts at 1 × 25 =
        // "$25.00".
        Booking.plus(row.findViewById(R.id.cartview));
        row.performClick();
        ProductDetailActivity detail = (ProductDetailActivity) StartApp.next();
        assertEquals("$25.00", total(detail));
        // The detail page's cart list is opened, and one more unit there brings the total to
        // "$50.00".
        detail.findViewById(R.id.imageview).performClick();
        StartApp.idle();
        Booking.plus(((ListView) detail.findViewById(R.id.mListView)).getChildAt(0).findViewById(R.id.view));
        assertEquals("$50.00", total(detail));
        // the products page's own cart list as well
        shop.findViewById(R.id.imageview).performClick();
        StartApp.idle();
        Booking.plus(((ListView) shop.findViewById(R.id.mListView)).getChildAt(0).findViewById(R.id.view));
        // The cart is shared between both pages, so a third unit added from the products page's
        // own list gives 3 × 25 = "$75.00".
        assertEquals("$75.00", total(shop));
    }

    @Test
    public void pickupHotelsOfATourComeFromThePartnerAndAPickGoesBack() throws Exception {
        // The partner offers must be in place before the pickup screen asks for the tour's hotels.
        Booking.offers();
        Activity pickup = Robolectric.buildActivity(com.synoria.map.PickupHotelListActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), com.synoria.map.PickupHotelListActivity.class)
                .putExtra("productCode", Booking.TOUR)).setup().get();
        // The pull-to-refresh widget wraps the ListView that actually gets the adapter and the
        // clicks.
        final ListView list = ((com.pulltorefresh.library.PullToRefreshListView) pickup.findViewById(R.id.listview)).getRefreshableView();
        // The hotels load asynchronously, so the test polls until the list has an adapter before
        // it clicks.
        assertTrue(Booking.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }));
        // Picking the row at position 1 must close the screen and return the hotel's name under
        // "hotel".
        list.performItemClick(null, 1, 1);
        assertTrue(pickup.isFinishing());
        assertEquals("Hotel Lumiere", shadowOf(pickup).getResultIntent().getStringExtra("hotel"));
    }

    /** A tour line as the cart keeps it: 2 adults and a child on a day, a question to answer and two guide languages. */
    private static void tourInCart() {
        Gson gson = new Gson();
        CartBean line = new CartBean();
        line.setType(2);
        line.setName("Paris by night");
        line.bookingId = Booking.TOUR;
        line.setCheckIn(Booking.day(15));
        line.setRoomName("Evening");
        line.setRoomTypeCode("EVENING");
        line.setUnit(1);
        line.setCount(1);
        // Two price bands: 2 adults at 40 and 1 child at 25, so the line is worth 2 × 40 + 25 =
        // 105 and needs three travellers.
        line.setViatorCartBeanMap(gson.<Map<Long, ViatorCartBean>>fromJson("{'1':{'count':2,'bandName':'Adult','price':40},"
                + "'2':{'count':1,'bandName':'Child','price':25}}", new TypeToken<Map<Long, ViatorCartBean>>() {
        }.getType()));
        // One booking question with id 7 makes the checkout show one question row.
        line.setBookingQuestionses(gson.<List<ViatorBookingQuestions>>fromJson("[{'questionId':7,'title':'Dietary needs?'}]",
                new TypeToken<List<ViatorBookingQuestions>>() {
                }.getType()));
        // A LinkedHashMap keeps insertion order, so the language list offers en, then fr, and item
        // 1 picked later is fr/SERVICE_GUIDE.
        Map<String, String> guides = new LinkedHashMap<String, String>();
        guides.put("en", "en/SERVICE_GUIDE");
        guides.put("fr", "fr/SERVICE_GUIDE");
        line.setLangService(guides);
        // The line goes into the static cart that the order hub reads when it is built.
        CartUtils.addCartBean(line);
    }

    @Test
    public void tourFromTheCartIsBookedWithTravellersAnswerGuideAndCard() throws Exception {
        long user = Booking.user();
        tourInCart();
        OrderFragmentActivity hub = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
        // The hub shows the line's band total, 2 × 40 + 25 = 105, as "$105.00".
        assertTrue(StartApp.texts(hub).contains("$105.00"));
        Activity checkout = Booking.open(hub, R.id.textview_checkout);
        ViewGroup guests = (ViewGroup) checkout.findViewById(R.id.layout_people_info);
        // One name row per traveller: 2 adults and 1 child give 3 rows.
        assertEquals(3, guests.getChildCount());
        for (int i = 0; i < 3; i++) {
            ((EditText) guests.getChildAt(i).findViewById(R.id.edittext1)).setText("Guest" + i);
            ((EditText) guests.getChildAt(i).findViewById(R.id.edittext2)).setText("Doe");
        }
        Booking.type(checkout, R.id.edittext_book_phone, "0612345678");
        Booking.type(checkout, R.id.edittext_book_email, "doe@example.org");
        // Asking to pay before a guide language is picked is refused with the "please enter"
        // message naming the language service, so the toast is checked against that string with
        // its %s filled in.
        checkout.findViewById(R.id.textview_card).performClick();
        assertEquals(checkout.getString(com.common.utils.R.string.sPleaseEnter).replace("%s", checkout.getString(
                com.common.utils.R.string.sViatorLanguageService)), Booking.toast());
        Activity language = Booking.open(checkout, R.id.layout_langService);
        ListView languages = (ListView) language.findViewById(R.id.map_list);
        // Item 1 is the fr option, which the booking must carry as its languageOptionCode.
        languages.performItemClick(null, 1, 1);
        Booking.back(checkout, language);
        ((ViewGroup) checkout.findViewById(R.id.layout_booking_question)).getChildAt(0).performClick();
        Activity question = StartApp.next();
        Booking.first(question.getWindow().getDecorView(), EditText.class).setText("no nuts");
        // The top action saves the answer, and the checkout then shows it for the booking.
        question.findViewById(R.id.map_top_action).performClick();
        Booking.back(checkout, question);
        // With travellers, contacts, language and answer all set, the card button now opens the
        // payment screen.
        Activity pay = Booking.open(checkout, R.id.textview_card);
        assertTrue(Booking.payByCard(pay, "4111111111111111"));

        // The partner recorded the booking under this user, with the cart's total, the chosen
        // guide option, the typed answer and all three travellers.
        JsonObject booked = Booking.partner().tourBookingsOf(user).get(0);
        assertEquals(105.0, booked.get("totalPrice").getAsDouble(), 0.001);
        JsonObject item = booked.getAsJsonArray("itemSummaries").get(0).getAsJsonObject();
        assertEquals("fr/SERVICE_GUIDE", item.get("languageOptionCode").getAsString());
        assertEquals("no nuts", item.getAsJsonArray("bookingQuestionAnswers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals(3, item.getAsJsonArray("travellers").size());
    }

    /** A tour booked for the logged-in user, as the card payment screen books it. */
    private static void tourBooked() throws Exception {
        // A single item with one adult in band 1 is booked straight through the service, bypassing
        // the checkout screens.
        ViatorItemBean item = new ViatorItemBean();
        item.setProductCode(Booking.TOUR);
        item.setTourGradeCode("DEFAULT");
        item.setTravelDate("2030-06-01");
        ViatorTraveller adult = new ViatorTraveller();
        adult.setBandId(1);
        adult.setFirstname("Ada");
        adult.setSurname("Lovelace");
        item.setTravellers(new ArrayList<ViatorTraveller>(Arrays.asList(adult)));
        Booking.Reply booked = new Booking.Reply();
        // The booker and payment beans are left empty; only the item list carries data.
        HttpServicesImp.getInstance().bookTourgrades(new com.synoria.bean.viator.ViatorBookerBean(),
                new com.synoria.bean.viator.ViatorPayDetailBean(), new ArrayList<ViatorItemBean>(Arrays.asList(item)), booked);
        // A voucher key in the reply shows the partner accepted the booking, so an order now
        // exists for the user.
        assertTrue(booked.get().contains("voucherKey"));
    }

    @Test
    public void tourOrderShowsItsBookingAndTakesCancellationAndOtherIssues() throws Exception {
        long user = Booking.user();
        tourBooked();
        OrderFragmentActivity hub = Robolectric.buildActivity(OrderFragmentActivity.class).setup().get();
        // The booked tour is the first row of the hub's AllOrderFragment page at index 1.
        Booking.page(hub, AllOrderFragment.class, 1).performItemClick(null, 0, 0);
        Activity detail = StartApp.next();
        // tourBooked() set no name, only the tour code, so the title shown comes from the tour the
        // code names.
        assertTrue(StartApp.texts(detail).contains("Paris by night"));
        // The travel date booked in tourBooked() appears in the detail's content text.
        assertTrue(Booking.shows(detail.findViewById(R.id.textview_content), "2030-06-01"));
        Activity cancel = Booking.open(detail, R.id.layout_cancellation);
        cancel.findViewById(R.id.submit).performClick();
        // Submitting with an empty reason is refused with the "content not empty" message, and
        // nothing is cancelled.
        assertEquals(cancel.getString(com.common.utils.R.string.sAlertContentNotNull), Booking.toast());
        Booking.type(cancel, R.id.edittext, "ill");
        cancel.findViewById(R.id.submit).performClick();
        // With a reason given, the cancellation goes through, and the partner marks the item
        // CANCELLED.
        assertTrue(Booking.toastIs("cancelled"));
        JsonObject item = Booking.partner().tourBookingsOf(user).get(0).getAsJsonArray("itemSummaries").get(0).getAsJsonObject();
        assertEquals("CANCELLED", item.getAsJsonObject("bookingStatus").get("status").getAsString());
        Activity issue = Booking.open(detail, R.id.layout_issues);
        // The issues screen offers the "other issue" choice among its entries.
        assertTrue(StartApp.texts(issue).contains(issue.getString(com.common.utils.R.string.sOtherIssue)));
    }
}
