// Stands in for the hotel and tour partners reached through the app's backend (their replies come back as JSON text under "response").
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.BackendServer.array;
import static backend.BackendServer.child;
import static backend.BackendServer.dbl;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

/**
 * Hotels and tours exist once a test registers them ({@link #addHotel}, {@link #addTour}). Every
 * reply has "code" "200" and the partner's answer as JSON text in "response"; a partner refusal is
 * an "EanWsError" (hotels) or a non-empty "responseObj" (tours). Dates are MM/dd/yyyy (hotels) and
 * yyyy-MM-dd (tours). getMyOrders lists a user's hotel orders ("Expedia"), tour bookings ("Viator")
 * and partner-cab rides ("Ecab"), newest first.
 */
public class PartnerService {

    private final BackendServer server;
    final Map<Long, JsonObject> hotels = new LinkedHashMap<>();
    final Map<Long, JsonObject> hotelOrders = new LinkedHashMap<>();
    final Map<Long, JsonObject> itineraries = new LinkedHashMap<>();
    final Map<String, List<JsonObject>> searchCache = new HashMap<>();
    final Map<String, JsonObject> tours = new LinkedHashMap<>();
    final Map<String, JsonObject> tourBookings = new LinkedHashMap<>();

    PartnerService(BackendServer server) {
        this.server = server;
    }

    // ---------------- for tests ----------------

    /** Registers a hotel with one room type sold at nightlyRate per room and night. */
    public void addHotel(long hotelId, String name, String address, String city, double lat, double lng, float stars,
                         String roomName, double nightlyRate, String currency) {
        synchronized (server) {
            JsonObject cards = obj("VI", "Visa", "CA", "MasterCard");
            hotels.put(hotelId, obj("hotelId", hotelId, "name", name, "address1", address, "city", city, "latitude", lat,
                    "longitude", lng, "hotelRating", stars, "roomName", roomName, "rate", nightlyRate, "currency", currency,
                    "cards", cards));
        }
    }

    /** Registers a tour: band 1 adults at adultPrice, band 2 children at childPrice. */
    public void addTour(String productCode, String title, double adultPrice, double childPrice, String currency) {
        synchronized (server) {
            tours.put(productCode, obj("productCode", productCode, "title", title, "adult", adultPrice, "child", childPrice,
                    "currency", currency));
        }
    }

    /** The hotel orders a user recorded, oldest first ("state" recorded or booked, "itineraryId" once booked). */
    public List<JsonObject> hotelOrdersOf(long userId) {
        synchronized (server) {
            return ofUser(hotelOrders.values(), userId);
        }
    }

    /** The tour bookings a user made, oldest first. */
    public List<JsonObject> tourBookingsOf(long userId) {
        synchronized (server) {
            return ofUser(tourBookings.values(), userId);
        }
    }

    /** The records whose "userId" is that user, in their order. */
    private static List<JsonObject> ofUser(Iterable<JsonObject> records, long userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            if (num(r, "userId") == userId) {
                out.add(r);
            }
        }
        return out;
    }

    public JsonObject itinerary(long itineraryId) {
        synchronized (server) {
            return itineraries.get(itineraryId);
        }
    }

    // ---------------- dispatch ----------------

    JsonObject call(String m, JsonObject p) {
        switch (m) {
            case "searchExpediaHotelByIdList": return hotelList(byIds(str(p, "hotelIdList")), p);
            case "searchExpediaHotelByLocation": return hotelList(near(p), p);
            case "queryMoreHotelByLocation": return more(p);
            case "searchExpediaAvailableRoom": return rooms(p);
            case "getExpediaPaymode": return payModes(num(p, "hotelId"));
            case "submitExpediaHotelRecord": return recordOrder(p);
            case "reservExpediaHotelDirect": return book(hotelOrders.get(num(p, "orderId")), p);
            case "reservExpediaHotel": return book(hotelOrders.get(num(p, "orderId")), null);
            case "queryExpediaItineray": return queryItinerary(num(p, "itineraryId"), str(p, "email"));
            case "cancelExpediaReservation": return cancelHotel(str(p, "confirmationNumber"));
            case "bookCalculateprice": return calculate(array(p, "items"));
            case "bookTourgrades": return bookTours(p);
            case "bookPast": return tourBooking(str(p, "voucherKey"));
            case "bookMybookingsMsg": return bookingMessage(p);
            case "pickupHotels": return pickupHotels(str(p, "productCode"));
            case "getMyOrders": return myOrders(num(p, "userId"), str(p, "type"), (int) num(p, "page"), (int) num(p, "pageSize"));
            default: return null;
        }
    }

    private static JsonObject partner(String key, JsonElement answer) {
        return obj("code", "200", "response", obj(key, answer).toString());
    }

    private static JsonObject eanError(String key, String message) {
        return partner(key, obj("EanWsError", obj("category", "RESULT_NULL", "presentationMessage", message)));
    }

    // ---------------- hotels ----------------

    private static int nights(String arrival, String departure) {
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            long d = (f.parse(departure).getTime() - f.parse(arrival).getTime()) / (24 * 3600 * 1000L);
            return (int) Math.max(1, d);
        } catch (ParseException e) {
            return 1;
        }
    }

    private static int roomCount(JsonObject p) {
        long n = num(p, "roomCount");
        if (n <= 0) {
            n = str(p, "roomGroup").isEmpty() ? 1 : str(p, "roomGroup").split("\\|").length;
        }
        return (int) Math.max(1, n);
    }

    private List<JsonObject> byIds(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (String s : list.split(",")) {
            try {
                JsonObject h = hotels.get(Long.parseLong(s.trim()));
                if (h != null) {
                    out.add(h);
                }
            } catch (NumberFormatException e) {
                // skip
            }
        }
        return out;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> near(JsonObject p) {
        final double lat = dbl(p, "latitude"), lng = dbl(p, "longitude");
        double radius = dbl(p, "searchRadius") <= 0 ? 50 : dbl(p, "searchRadius");
        if ("MI".equalsIgnoreCase(str(p, "searchRadiusUnit"))) {
            radius *= 1.609;
        }
        double min = dbl(p, "minRate"), max = dbl(p, "maxRate");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : hotels.values()) {
            double rate = dbl(h, "rate");
            if (km(lat, lng, dbl(h, "latitude"), dbl(h, "longitude")) <= radius && rate >= min && (max <= 0 || rate <= max)) {
                out.add(h);
            }
        }
        final String sort = str(p, "sort");
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (sort.startsWith("PRICE")) {
                    int c = Double.compare(dbl(a, "rate"), dbl(b, "rate"));
                    return sort.contains("REVERSE") ? c : -c;
                }
                if (sort.startsWith("QUALITY")) {
                    return Double.compare(dbl(b, "hotelRating"), dbl(a, "hotelRating"));
                }
                return Double.compare(km(lat, lng, dbl(a, "latitude"), dbl(a, "longitude")), km(lat, lng, dbl(b, "latitude"), dbl(b, "longitude")));
            }
        });
        return out;
    }

    private static JsonObject chargeable(double rate, int nights, int rooms, String currency) {
        JsonArray nightly = new JsonArray();
        for (int i = 0; i < nights; i++) {
            nightly.add(obj("rate", rate, "baseRate", rate, "promo", false));
        }
        return obj("averageRate", rate, "averageBaseRate", rate, "nightlyRateTotal", rate * nights, "surchargeTotal", 0,
                "total", rate * nights * rooms, "maxNightlyRate", rate, "currencyCode", currency,
                "NightlyRatesPerRoom", obj("size", nights, "NightlyRate", nightly), "Surcharges", obj("size", 0, "Surcharge", new JsonArray()));
    }

    private static JsonObject rateInfo(JsonObject h, int nights, int rooms, String rateType) {
        return obj("nonRefundable", false, "rateType", rateType, "promo", false, "rateChange", false,
                "rateKey", "K" + num(h, "hotelId") + rateType,
                "cancellationPolicy", "Free cancellation before arrival.",
                "RoomGroup", obj("Room", obj("numberOfAdults", 2, "numberOfChildren", 0, "rateKey", "K" + num(h, "hotelId"))),
                "ChargeableRateInfo", chargeable(dbl(h, "rate"), nights, rooms, str(h, "currency")));
    }

    private static JsonObject summary(JsonObject h, int nights, int rooms) {
        JsonObject s = obj("hotelId", num(h, "hotelId"), "name", str(h, "name"), "address1", str(h, "address1"), "city", str(h, "city"),
                "latitude", dbl(h, "latitude"), "longitude", dbl(h, "longitude"), "hotelRating", dbl(h, "hotelRating"),
                "lowRate", dbl(h, "rate"), "highRate", dbl(h, "rate"), "rateCurrencyCode", str(h, "currency"), "supplierType", "E");
        JsonObject details = obj("roomTypeCode", "RT" + num(h, "hotelId"), "rateCode", "RC" + num(h, "hotelId"),
                "roomDescription", str(h, "roomName"), "RateInfos", obj("size", 1, "RateInfo", rateInfo(h, nights, rooms, "MerchantStandard")));
        s.add("RoomRateDetailsList", obj("RoomRateDetails", details));
        return s;
    }

    private JsonObject hotelList(List<JsonObject> found, JsonObject p) {
        int nights = nights(str(p, "arrivalDate"), str(p, "departureDate"));
        int rooms = roomCount(p);
        int n = num(p, "numberOfResults") <= 0 ? 20 : (int) num(p, "numberOfResults");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : found) {
            rows.add(summary(h, nights, rooms));
        }
        return listPage(rows, n);
    }

    private JsonObject listPage(List<JsonObject> rows, int n) {
        if (rows.isEmpty()) {
            return eanError("HotelListResponse", "No Results Available");
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < rows.size() && i < n; i++) {
            page.add(rows.get(i));
        }
        boolean more = rows.size() > n;
        String key = "";
        if (more) {
            key = "C" + server.ids.incrementAndGet();
            searchCache.put(key, new ArrayList<>(rows.subList(n, rows.size())));
            searchCache.get(key).add(0, obj("pageSize", n));
        }
        return partner("HotelListResponse", obj("moreResultsAvailable", more, "cacheKey", key, "cacheLocation", more ? "local" : "",
                "HotelList", obj("size", page.size(), "activePropertyCount", rows.size(), "HotelSummary", page)));
    }

    private JsonObject more(JsonObject p) {
        List<JsonObject> rest = searchCache.remove(str(p, "cacheKey"));
        if (rest == null) {
            return eanError("HotelListResponse", "No Results Available");
        }
        int n = (int) num(rest.remove(0), "pageSize");
        return listPage(rest, n);
    }

    private JsonObject rooms(JsonObject p) {
        JsonObject h = hotels.get(num(p, "hotelId"));
        if (h == null) {
            return eanError("HotelRoomAvailabilityResponse", "No Results Available");
        }
        int nights = nights(str(p, "arrivalDate"), str(p, "departureDate"));
        int rooms = roomCount(p);
        JsonArray rates = new JsonArray();
        rates.add(rateInfo(h, nights, rooms, "MerchantStandard"));
        rates.add(rateInfo(h, nights, rooms, "DirectAgency"));
        JsonObject room = obj("rateCode", "RC" + num(h, "hotelId"), "roomTypeCode", "RT" + num(h, "hotelId"),
                "rateDescription", str(h, "roomName"), "roomTypeDescription", str(h, "roomName"), "supplierType", "E",
                "rateOccupancyPerRoom", 2, "quotedOccupancy", 2, "minGuestAge", 0, "smokingPreferences", "NS",
                "RoomType", obj("roomCode", "RT" + num(h, "hotelId"), "description", str(h, "roomName"), "descriptionLong", str(h, "roomName")),
                "BedTypes", obj("size", 1, "BedType", obj("id", "1", "description", "1 double bed")),
                "RateInfos", obj("size", 2, "RateInfo", rates), "ValueAdds", obj("size", 0, "ValueAdd", new JsonArray()),
                "RoomImages", obj("size", 0, "RoomImage", new JsonArray()));
        return partner("HotelRoomAvailabilityResponse", obj("hotelId", num(h, "hotelId"), "hotelName", str(h, "name"),
                "arrivalDate", str(p, "arrivalDate"), "departureDate", str(p, "departureDate"), "checkInInstructions", "",
                "specialCheckInInstructions", "", "size", 1, "HotelRoomResponse", room));
    }

    private JsonObject payModes(long hotelId) {
        JsonObject h = hotels.get(hotelId);
        if (h == null) {
            return eanError("HotelPaymentResponse", "No Results Available");
        }
        JsonArray types = new JsonArray();
        for (Map.Entry<String, JsonElement> e : h.getAsJsonObject("cards").entrySet()) {
            types.add(obj("code", e.getKey(), "name", e.getValue().getAsString()));
        }
        return partner("HotelPaymentResponse", obj("PaymentType", types));
    }

    private JsonObject recordOrder(JsonObject p) {
        JsonObject h = hotels.get(num(p, "hotelId"));
        if (h == null || num(p, "userId") <= 0) {
            return obj("code", "400", "msg", "unknown hotel or user");
        }
        long id = server.ids.incrementAndGet();
        int nights = nights(str(p, "arrivalDate"), str(p, "departureDate"));
        String amount = String.format(Locale.US, "%.2f", dbl(h, "rate") * nights * roomCount(p));
        JsonObject order = obj("id", id, "orderType", "Hotel", "userId", num(p, "userId"), "hotelId", num(h, "hotelId"),
                "arrivalDate", str(p, "arrivalDate"), "departureDate", str(p, "departureDate"), "roomCount", roomCount(p),
                "receiptAmount", amount, "totalAmount", amount, "currency", str(h, "currency"), "state", "recorded",
                "reservation", child(p, "reservation"), "createTime", System.currentTimeMillis());
        hotelOrders.put(id, order);
        return obj("code", "200", "orderInfo", order);
    }

    private JsonObject book(JsonObject order, JsonObject p) {
        if (order == null) {
            return eanError("HotelRoomReservationResponse", "No such order");
        }
        if (order.has("itineraryId")) {
            return eanError("HotelRoomReservationResponse", "Order already booked");
        }
        JsonObject h = hotels.get(num(order, "hotelId"));
        JsonObject guest = p == null ? child(order, "reservation") : child(p, "reservation");
        String email = str(guest, "email").isEmpty() && p != null ? str(child(p, "address"), "email") : str(guest, "email");
        long itineraryId = server.ids.incrementAndGet();
        String confirmation = "CF" + itineraryId;
        int nights = nights(str(order, "arrivalDate"), str(order, "departureDate"));
        JsonObject rates = obj("RateInfo", rateInfo(h, nights, (int) num(order, "roomCount"), "MerchantStandard"));
        JsonObject conf = obj("confirmationNumber", confirmation, "arrivalDate", str(order, "arrivalDate"),
                "departureDate", str(order, "departureDate"), "status", "CF", "nights", nights, "hotelId", num(h, "hotelId"),
                "rateCode", "RC" + num(h, "hotelId"), "roomTypeCode", "RT" + num(h, "hotelId"), "roomDescription", str(h, "roomName"),
                "numberOfAdults", 2, "RateInfos", rates, "ReservationGuest", obj("firstName", str(guest, "firstName"),
                        "lastName", str(guest, "lastName")), "Hotel", summary(h, nights, (int) num(order, "roomCount")));
        JsonArray confs = new JsonArray();
        confs.add(conf);
        JsonObject itinerary = obj("itineraryId", itineraryId, "orderId", num(order, "id"), "creationDate",
                new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new java.util.Date()), "itineraryStartDate", str(order, "arrivalDate"),
                "itineraryEndDate", str(order, "departureDate"), "Customer", obj("email", email, "firstName", str(guest, "firstName"),
                        "lastName", str(guest, "lastName")), "HotelConfirmation", confs);
        itineraries.put(itineraryId, itinerary);
        order.addProperty("itineraryId", itineraryId);
        order.addProperty("state", "booked");
        JsonArray numbers = new JsonArray();
        numbers.add(confirmation);
        return partner("HotelRoomReservationResponse", obj("itineraryId", itineraryId, "confirmationNumbers", numbers,
                "reservationStatusCode", "CF", "processedWithConfirmation", true, "email", email, "hotelName", str(h, "name"),
                "arrivalDate", str(order, "arrivalDate"), "departureDate", str(order, "departureDate"),
                "RateInfos", rates));
    }

    private JsonObject queryItinerary(long itineraryId, String email) {
        JsonObject it = itineraries.get(itineraryId);
        if (it == null || !email.equalsIgnoreCase(str(it.getAsJsonObject("Customer"), "email"))) {
            return eanError("HotelItineraryResponse", "No itinerary found");
        }
        return partner("HotelItineraryResponse", obj("Itinerary", it));
    }

    private JsonObject cancelHotel(String confirmation) {
        for (JsonObject it : itineraries.values()) {
            for (JsonElement e : it.getAsJsonArray("HotelConfirmation")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "confirmationNumber").equals(confirmation)) {
                    if (!"CF".equals(str(c, "status"))) {
                        return eanError("HotelRoomCancellationResponse", "Reservation already cancelled");
                    }
                    String number = "CX" + server.ids.incrementAndGet();
                    c.addProperty("status", "CX");
                    c.addProperty("cancellationNumber", number);
                    return partner("HotelRoomCancellationResponse", obj("cancellationNumber", number));
                }
            }
        }
        return eanError("HotelRoomCancellationResponse", "No such reservation");
    }

    // ---------------- tours ----------------

    private static JsonObject tourPartner(JsonElement data, String refusal) {
        return obj("code", "200", "response", obj("data", data, "responseObj", refusal).toString());
    }

    private JsonObject calculate(JsonArray items) {
        JsonArray summaries = new JsonArray();
        double total = 0;
        String currency = "";
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject tour = tours.get(str(item, "productCode"));
            if (tour == null) {
                return obj("code", "400", "msg", "unknown product " + str(item, "productCode"));
            }
            Map<Long, Integer> bands = new LinkedHashMap<>();
            for (JsonElement t : array(item, "travellers")) {
                long band = num(t.getAsJsonObject(), "bandId");
                bands.put(band, bands.containsKey(band) ? bands.get(band) + 1 : 1);
            }
            JsonArray ageBands = new JsonArray();
            double price = 0;
            for (Map.Entry<Long, Integer> b : bands.entrySet()) {
                ageBands.add(obj("ageBandId", b.getKey(), "count", b.getValue(), "description", b.getKey() == 1 ? "Adult" : "Child"));
                price += b.getValue() * dbl(tour, b.getKey() == 1 ? "adult" : "child");
            }
            total += price;
            currency = str(tour, "currency");
            summaries.add(obj("productCode", str(item, "productCode"), "productTitle", str(tour, "title"), "travelDate", str(item, "travelDate"),
                    "tourGradeCode", str(item, "tourGradeCode"), "travellerAgeBands", ageBands, "price", price, "currencyCode", currency));
        }
        return tourPartner(obj("itinerary", obj("itemSummaries", summaries, "totalPrice", total, "currencyCode", currency)), "");
    }

    private JsonObject bookTours(JsonObject p) {
        JsonArray items = array(p, "items");
        if (items.size() == 0) {
            return obj("code", "400", "msg", "nothing to book");
        }
        long itineraryId = server.ids.incrementAndGet();
        String voucher = "V" + itineraryId;
        JsonArray summaries = new JsonArray();
        double total = 0;
        String currency = "";
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject tour = tours.get(str(item, "productCode"));
            if (tour == null) {
                return obj("code", "400", "msg", "unknown product " + str(item, "productCode"));
            }
            double price = 0;
            for (JsonElement t : array(item, "travellers")) {
                price += dbl(tour, num(t.getAsJsonObject(), "bandId") == 1 ? "adult" : "child");
            }
            total += price;
            currency = str(tour, "currency");
            JsonObject s = item.deepCopy();
            s.addProperty("itemId", server.ids.incrementAndGet());
            s.addProperty("productTitle", str(tour, "title"));
            s.addProperty("price", price);
            s.add("bookingStatus", obj("status", "CONFIRMED", "text", "Confirmed", "confirmed", true, "cancelled", false));
            summaries.add(s);
        }
        JsonObject booking = obj("itineraryId", itineraryId, "voucherKey", voucher, "userId", num(p, "userId"),
                "createTime", System.currentTimeMillis(),
                "bookingDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()), "totalPrice", total,
                "currencyCode", currency, "booker", child(p, "booker"), "itemSummaries", summaries);
        tourBookings.put(voucher, booking);
        return tourPartner(booking, "");
    }

    private JsonObject tourBooking(String voucher) {
        JsonObject b = tourBookings.get(voucher);
        return b == null ? obj("code", "404", "msg", "no such voucher") : tourPartner(b, "");
    }

    private JsonObject bookingMessage(JsonObject p) {
        long itineraryId = num(p, "itineraryId"), itemId = num(p, "itemId");
        String type = str(p, "type");
        for (JsonObject b : tourBookings.values()) {
            if (num(b, "itineraryId") != itineraryId) {
                continue;
            }
            for (JsonElement e : b.getAsJsonArray("itemSummaries")) {
                JsonObject item = e.getAsJsonObject();
                if (num(item, "itemId") == itemId) {
                    if ("CANCEL".equals(type)) {
                        item.add("bookingStatus", obj("status", "CANCELLED", "text", "Cancelled", "confirmed", false, "cancelled", true));
                    }
                    JsonArray msgs = item.has("messages") ? item.getAsJsonArray("messages") : new JsonArray();
                    msgs.add(obj("type", type, "message", str(p, "message")));
                    item.add("messages", msgs);
                    String text = "CANCEL".equals(type) ? "Booking item " + itemId + " cancelled" : "Request for item " + itemId + " received";
                    return tourPartner(new com.google.gson.JsonPrimitive(text), "");
                }
            }
        }
        return tourPartner(null, "no such booking item");
    }

    // ---------------- the user's orders ----------------

    private JsonObject myOrders(long userId, String type, int page, int pageSize) {
        if (userId <= 0 || server.travel.user(userId) == null) {
            return obj("code", "01");
        }
        List<JsonObject> list = new ArrayList<>();
        if (type.isEmpty() || "Expedia".equals(type)) {
            for (JsonObject o : hotelOrdersOf(userId)) {
                list.add(obj("id", num(o, "id"), "type", "Expedia", "createTime", num(o, "createTime"),
                        "payStatus", o.has("itineraryId") ? "PAYED" : "NOT_PAY", "expedia", hotelOrder(o)));
            }
        }
        if (type.isEmpty() || "Viator".equals(type)) {
            for (JsonObject b : tourBookingsOf(userId)) {
                JsonObject first = b.getAsJsonArray("itemSummaries").get(0).getAsJsonObject();
                list.add(obj("id", num(b, "itineraryId"), "type", "Viator", "createTime", num(b, "createTime"), "payStatus", "PAYED",
                        "viator", b, "attractionName", str(first, "productTitle"), "price", dbl(b, "totalPrice"),
                        "currencyCode", str(b, "currencyCode"), "travelDate", str(first, "travelDate")));
            }
        }
        if (type.isEmpty() || "Ecab".equals(type)) {
            for (JsonObject r : ofUser(server.travel.rides.values(), userId)) {
                JsonObject ride = r.deepCopy();
                ride.remove("comments");
                ride.addProperty("eCabOrderState", str(r, "state"));
                ride.addProperty("carId", str(r, "carID"));
                String state = str(r, "state");
                list.add(obj("id", num(r, "oid"), "type", "Ecab", "createTime", num(r, "createTime"),
                        "payStatus", "PAYED".equals(state) || "COMMENTED".equals(state) ? "PAYED" : "PREPAYED", "ECab", ride));
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, "createTime"), num(a, "createTime"));
            }
        });
        int size = pageSize <= 0 ? 20 : pageSize;
        JsonArray out = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < list.size() && out.size() < size; i++) {
            out.add(list.get(i));
        }
        return obj("code", "00", "orders", out);
    }

    /** A hotel order as the order list shows it: the booking's hotel, dates, price and confirmation state. */
    private JsonObject hotelOrder(JsonObject o) {
        JsonObject h = hotels.get(num(o, "hotelId"));
        JsonObject it = itineraries.get(num(o, "itineraryId"));
        JsonObject conf = it == null ? new JsonObject() : it.getAsJsonArray("HotelConfirmation").get(0).getAsJsonObject();
        return obj("orderId", "" + num(o, "id"), "itineraryId", num(o, "itineraryId"), "confirmationNumbers", str(conf, "confirmationNumber"),
                "email", it == null ? str(child(o, "reservation"), "email") : str(it.getAsJsonObject("Customer"), "email"),
                "processedWithConfirmation", it != null, "reservationStatusCode", str(conf, "status"), "supplierType", "E",
                "numberOfRoomsBooked", num(o, "roomCount"), "arrivalDate", str(o, "arrivalDate"), "departureDate", str(o, "departureDate"),
                "hotelName", str(h, "name"), "hotelAddress", str(h, "address1"), "hotelCity", str(h, "city"),
                "roomDescription", str(h, "roomName"), "rateOccupancyPerRoom", 2, "chargeableRate", dbl(o, "totalAmount"),
                "chargeableCurrency", str(o, "currency"), "grossProfitOnline", "0");
    }

    private JsonObject pickupHotels(String productCode) {
        if (!tours.containsKey(productCode)) {
            return obj("code", "404", "msg", "unknown product");
        }
        JsonArray list = new JsonArray();
        for (JsonObject h : hotels.values()) {
            list.add(obj("id", num(h, "hotelId"), "name", str(h, "name"), "address", str(h, "address1"), "city", str(h, "city")));
        }
        return tourPartner(list, "");
    }
}
