// Stands in for the travel service of the app's backend: accounts, profiles, followers, place owners, taxi and partner-cab orders.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static backend.BackendServer.array;
import static backend.BackendServer.child;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

/**
 * Codes the app reads: "00" success; login "05" unknown account, "02" wrong password; register
 * "04" mobile taken, "11" nickname taken; profile edit "01" mobile taken, "02" nickname taken;
 * password change "04" wrong old password; orders "03" not yours/no right, "96" no such order,
 * "04" taken by another driver, "05" cancelled, "94" already picked up, "08" time already past,
 * "09" time too far ahead; "01" any other refusal. Order states: 0 waiting, 10 taken, 12 taking fee
 * paid, 20 on board, 60 price sent, 62 paid in cash, 70 paid in the app, 100/110 cancelled by the
 * passenger/driver. Pushes (see {@link BackendServer#push}): a follow ("like boobuz") and a match
 * ("match boobuz", to both) as social notifications; to the other party of a taxi order, its
 * "action" with the order as "orderBean": taken, picked up, price sent, paid in cash, paid, cancelled;
 * to a driver whose papers the review refused, "push.action.driver.check.no.passed".
 */
public class TravelService {

    /** userType bit of a driver. */
    public static final int DRIVER = 2;
    /** userType bit of a registered place owner. */
    public static final int OWNER = 8;

    private final BackendServer server;
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> boobuz = new HashMap<>();
    final Map<Long, Set<Long>> follows = new HashMap<>();
    final Map<Long, Set<Long>> bans = new HashMap<>();
    final Map<Long, JsonObject> tenants = new HashMap<>();
    final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> rides = new LinkedHashMap<>();
    final Map<String, Long> weChatCodes = new HashMap<>();
    final Set<Long> paidTrades = new LinkedHashSet<>();

    TravelService(BackendServer server) {
        this.server = server;
    }

    // ---------------- for tests ----------------

    /** Lets a WeChat authorisation code log in as this user (no WeChat server is reachable here). */
    public void registerWeChatCode(String code, long userId) {
        synchronized (server) {
            weChatCodes.put(code, userId);
        }
    }

    /** Records that the payment of this order went through (what the payment provider reports). */
    public void markTradePaid(long orderId) {
        synchronized (server) {
            paidTrades.add(orderId);
        }
    }

    /** Assigns a car and driver to a partner-cab ride, as the cab partner does. */
    public void assignCab(String rideReference, String driverId, String driverPhone, String carBrand, String carColor, String carId) {
        synchronized (server) {
            assign(rides.get(rideReference), driverId, driverPhone, carBrand, carColor, carId);
        }
    }

    private static void assign(JsonObject r, String driverId, String driverPhone, String carBrand, String carColor, String carId) {
        r.addProperty("driverId", driverId);
        r.addProperty("driverPhone", driverPhone);
        r.addProperty("carBrand", carBrand);
        r.addProperty("carColor", carColor);
        r.addProperty("carID", carId);
    }

    /** The review of a driver's papers refused them: he is no certified driver any more, and is told so. */
    public void refuseDriver(long userId) {
        synchronized (server) {
            users.get(userId).addProperty("certify", 0);
        }
        BackendServer.push(userId, obj("action", "push.action.driver.check.no.passed"));
    }

    public JsonObject user(long id) {
        synchronized (server) {
            return users.get(id);
        }
    }

    public JsonObject order(long id) {
        synchronized (server) {
            return orders.get(id);
        }
    }

    // ---------------- dispatch ----------------

    /** The reply of a travel call, or null when the method is not one of this service's. */
    JsonObject call(String m, JsonObject p) {
        long uid = num(p, "userId");
        switch (m) {
            case "signIn": return signIn(child(p, "user"));
            case "login": return login(p);
            case "weChatLogin": return weChatLogin(p);
            case "loginout": return known(uid) ? set(uid, "loggedIn", false) : code("01");
            case "forgotPassword": return forgotPassword(p);
            case "getMyselfInfoById": return known(uid) ? publicUser(users.get(uid)) : code("01");
            case "getUserPhotoAndNameById":
                return known(uid) ? obj("code", "00", "nickName", str(users.get(uid), "nickName"), "image", str(users.get(uid), "image")) : code("01");
            case "editUserBaseInfo": return editUser(child(p, "user"));
            case "modifyPassword": return modifyPassword(uid, str(p, "oldPassword"), str(p, "newPassword"));
            case "editAvatar": return known(uid) ? set(uid, "image", str(p, "image")) : code("01");
            case "upLoadMiles":
                if (!known(uid)) return code("01");
                users.get(uid).addProperty("miles", num(users.get(uid), "miles") + num(p, "miles"));
                return obj("code", "00", "miles", num(users.get(uid), "miles"));
            case "updateDeviceRegion":
                if (known(uid)) {
                    users.get(uid).addProperty("region", str(p, "country"));
                    users.get(uid).addProperty("deviceLanguage", str(p, "language"));
                }
                return code("00");
            case "queryTradeStatus": return code(paidTrades.contains(num(p, "orderId")) ? "00" : "01");
            case "getBoobuzInfor": return known(uid) ? withCode(boobuz.get(uid)) : code("01");
            case "editBoobuzInfor":
            case "updateBoobuzGeneralInfor": return editBoobuz(uid, p);
            case "getBoobuzInforList": return boobuzList(p);
            case "searchUser": return searchUser(str(p, "key"), uid);
            case "getMyMatchs": return matches(uid);
            case "getMyFollowers": return followed(uid);
            case "getAroundOrders": return aroundOrders(uid, BackendServer.dbl(p, "x"), BackendServer.dbl(p, "y"));
            case "getDriverOrders": return driverOrders(uid);
            case "payOrder": return payOrder(uid, child(p, "payment"), child(p, "payMode"));
            case "addOrderComplain": return complain(uid, num(p, "orderId"), str(p, "reason"));
            case "addAsMyFollower": return follow(uid, num(p, "followId"), true);
            case "cancelFollow": return follow(uid, num(p, "followId"), false);
            case "banUser": return ban(uid, num(p, "banUserId"));
            case "getBanUserByPage": return banned(uid, (int) num(p, "page"), (int) num(p, "pageSize"));
            case "sendCommercialTenantInfo": return saveTenant(uid, child(p, "tenant"), false);
            case "updateCommercialTenantInfo": return saveTenant(uid, child(p, "tenant"), true);
            case "getCommercialTenantInfo": return tenants.containsKey(uid) ? withCode(tenants.get(uid)) : code("01");
            case "submitOrder": return submitOrder(uid, child(p, "order"));
            case "driverTakeOrder": return driverStep(uid, num(p, "orderId"), 10);
            case "payForTakeOrder": return driverStep(uid, num(p, "orderId"), 12);
            case "pickUpPassenger": return driverStep(uid, num(p, "orderId"), 20);
            case "passengerCancelOrder": return cancelOrder(uid, num(p, "orderId"), "fromUserId", 100, str(p, "reason"));
            case "driverCancelOrder": return cancelOrder(uid, num(p, "orderId"), "toUserId", 110, str(p, "reason"));
            case "getPassengerInfo": return showUser(num(p, "passengerId"));
            case "getDriverInfor": return showUser(num(p, "driverId"));
            case "prePayECabRideSucceed": return newRide(uid, child(p, "ride"));
            case "queryECabRide": return queryRide(str(p, "rideReference"));
            case "changeEcabOrderState": return rideState(str(p, "orderID"), str(p, "state"));
            case "payEcabByCash": return payRideByCash(child(p, "order"));
            case "addECabOrderComment": return addRideComment(p);
            case "getECabOrderComment": return rideComments(str(p, "rideReference"));
            default: return null;
        }
    }

    private static JsonObject code(String code) {
        return obj("code", code);
    }

    private static JsonObject withCode(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.addProperty("code", "00");
        return r;
    }

    private boolean known(long uid) {
        return users.containsKey(uid);
    }

    private JsonObject set(long uid, String key, Object value) {
        users.get(uid).add(key, BackendServer.GSON.toJsonTree(value));
        return code("00");
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject r = withCode(u);
        r.remove("password");
        r.remove("loggedIn");
        return r;
    }

    private JsonObject byMobile(String mobile, String countryCode) {
        for (JsonObject u : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(str(u, "mobile"))
                    && (countryCode.isEmpty() || str(u, "countryCode").isEmpty() || countryCode.equals(str(u, "countryCode")))) {
                return u;
            }
        }
        return null;
    }

    private boolean nickTaken(String nick, long except) {
        for (JsonObject u : users.values()) {
            if (!nick.isEmpty() && nick.equalsIgnoreCase(str(u, "nickName")) && num(u, "userId") != except) {
                return true;
            }
        }
        return false;
    }

    // ---------------- accounts ----------------

    private JsonObject signIn(JsonObject bean) {
        String mobile = str(bean, "mobile");
        if (mobile.isEmpty() || str(bean, "password").isEmpty()) {
            return code("01");
        }
        if (byMobile(mobile, str(bean, "countryCode")) != null) {
            return code("04");
        }
        if (nickTaken(str(bean, "nickName"), -1)) {
            return code("11");
        }
        long id = server.ids.incrementAndGet();
        JsonObject u = bean.deepCopy();
        u.addProperty("userId", id);
        u.addProperty("id", id);
        if (num(u, "userType") <= 0) {
            u.addProperty("userType", 1);
        }
        u.addProperty("certify", num(u, "certify"));
        u.addProperty("miles", num(u, "miles"));
        u.addProperty("createTime", System.currentTimeMillis());
        users.put(id, u);
        boobuz.put(id, obj("userId", id, "city", "", "country", "", "language", "en", "avatar", "19", "category", "0", "visible", "false"));
        BackendServer.registerChatAccount(id, str(bean, "password"));
        return obj("code", "00", "id", id);
    }

    private JsonObject login(JsonObject p) {
        JsonObject u = byMobile(str(p, "mobile"), str(p, "countryCode"));
        if (u == null) {
            return code("05");
        }
        if (!str(u, "password").equals(str(p, "password"))) {
            return code("02");
        }
        return session(u);
    }

    private JsonObject session(JsonObject u) {
        String loginId = UUID.randomUUID().toString();
        u.addProperty("loginId", loginId);
        u.addProperty("loggedIn", true);
        return obj("code", "00", "id", num(u, "userId"), "userType", num(u, "userType"), "certify", num(u, "certify"), "loginId", loginId);
    }

    private JsonObject weChatLogin(JsonObject p) {
        Long id = weChatCodes.remove(str(p, "code"));
        if (id == null || !known(id)) {
            return code("01");
        }
        JsonObject u = users.get(id);
        JsonObject r = session(u);
        r.addProperty("sameDevice", str(p, "imei").equals(str(u, "imei")) ? 1 : 0);
        r.addProperty("pwd", str(u, "password"));
        r.addProperty("imageurl", str(u, "image"));
        return r;
    }

    /** The reset goes to the account's email, so the mobile and the email given must be those of one account. */
    private JsonObject forgotPassword(JsonObject p) {
        String email = str(p, "email");
        JsonObject u = byMobile(str(p, "mobile"), str(p, "countryCode"));
        if (u == null || email.isEmpty() || !email.equalsIgnoreCase(str(u, "email"))) {
            return code("01");
        }
        u.addProperty("passwordResetRequested", System.currentTimeMillis());
        return code("00");
    }

    private JsonObject editUser(JsonObject bean) {
        long uid = num(bean, "userId");
        if (!known(uid)) {
            return code("01");
        }
        JsonObject other = byMobile(str(bean, "mobile"), str(bean, "countryCode"));
        if (other != null && num(other, "userId") != uid) {
            return code("01");
        }
        if (nickTaken(str(bean, "nickName"), uid)) {
            return code("02");
        }
        JsonObject u = users.get(uid);
        for (Map.Entry<String, JsonElement> e : bean.entrySet()) {
            if (!e.getValue().isJsonNull() && !e.getKey().equals("password") && !e.getKey().equals("userId")) {
                u.add(e.getKey(), e.getValue());
            }
        }
        return code("00");
    }

    private JsonObject modifyPassword(long uid, String oldPass, String newPass) {
        if (!known(uid) || newPass.isEmpty()) {
            return code("01");
        }
        if (!str(users.get(uid), "password").equals(oldPass)) {
            return code("04");
        }
        users.get(uid).addProperty("password", newPass);
        return code("00");
    }

    // ---------------- profiles, followers, bans ----------------

    private JsonObject editBoobuz(long uid, JsonObject p) {
        if (!known(uid)) {
            return code("01");
        }
        JsonObject b = boobuz.get(uid);
        for (String k : new String[]{"language", "city", "country", "avatar", "category", "visible"}) {
            if (p.has(k) && !p.get(k).isJsonNull()) {
                b.addProperty(k, str(p, k));
            }
        }
        b.addProperty("updateTime", System.currentTimeMillis());
        server.social.activity(uid, 105, obj("city", str(b, "city"), "country", str(b, "country"), "language", str(b, "language")));
        return code("00");
    }

    /** A user as the people lists show it. */
    JsonObject person(long id, long viewer) {
        JsonObject u = users.get(id);
        JsonObject b = boobuz.get(id);
        return obj("id", id, "userId", id, "nickname", str(u, "nickName"), "nickName", str(u, "nickName"), "image", str(u, "image"),
                "gender", num(u, "gender"), "miles", num(u, "miles"), "avatar", str(b, "avatar"), "category", str(b, "category"),
                "city", str(b, "city"), "lat", BackendServer.dbl(u, "lat"), "lng", BackendServer.dbl(u, "lng"),
                "updateTime", num(b, "updateTime"), "rank", BackendServer.dbl(u, "rank"),
                "isMyFollower", follows.containsKey(viewer) && follows.get(viewer).contains(id));
    }

    private JsonObject boobuzList(JsonObject p) {
        JsonArray list = new JsonArray();
        for (String s : str(p, "userIds").split(",")) {
            try {
                long id = Long.parseLong(s.trim());
                if (known(id)) {
                    list.add(person(id, 0));
                }
            } catch (NumberFormatException e) {
                // skip
            }
        }
        return obj("code", "00", "boobuzInfo", list);
    }

    private JsonObject searchUser(String key, long viewer) {
        JsonArray list = new JsonArray();
        String k = key.trim().toLowerCase();
        for (JsonObject u : users.values()) {
            long id = num(u, "userId");
            if (!k.isEmpty() && (str(u, "nickName").toLowerCase().contains(k) || k.equals(str(u, "mobile")))
                    && !(bans.containsKey(id) && bans.get(id).contains(viewer))) {
                list.add(person(id, viewer));
            }
        }
        return obj("code", "00", "results", list);
    }

    /** Matches: users who follow each other. */
    private JsonObject matches(long uid) {
        if (!known(uid)) {
            return code("01");
        }
        JsonArray list = new JsonArray();
        Set<Long> mine = follows.containsKey(uid) ? follows.get(uid) : new LinkedHashSet<Long>();
        for (long other : mine) {
            if (known(other) && follows.containsKey(other) && follows.get(other).contains(uid)) {
                list.add(person(other, uid));
            }
        }
        return obj("code", "00", "results", list);
    }

    /** The users this user follows. */
    private JsonObject followed(long uid) {
        if (!known(uid)) {
            return code("01");
        }
        JsonArray list = new JsonArray();
        for (long other : following(uid)) {
            if (known(other)) {
                list.add(person(other, uid));
            }
        }
        return obj("code", "00", "followers", list);
    }

    private JsonObject follow(long uid, long other, boolean add) {
        if (!known(uid) || !known(other) || uid == other) {
            return code("01");
        }
        if (!follows.containsKey(uid)) {
            follows.put(uid, new LinkedHashSet<Long>());
        }
        boolean changed = add ? follows.get(uid).add(other) : follows.get(uid).remove(other);
        if (changed && add) {
            String nick = str(users.get(uid), "nickName");
            BackendServer.push(other, notice("like boobuz", uid, other, "New follower", nick + " follows you"));
            if (following(other).contains(uid)) {
                BackendServer.push(other, notice("match boobuz", uid, other, "New match", "You and " + nick + " follow each other"));
                BackendServer.push(uid, notice("match boobuz", other, uid, "New match",
                        "You and " + str(users.get(other), "nickName") + " follow each other"));
            }
        }
        return code(changed ? "00" : "01");
    }

    /**
     * A social notification from user "from" to user "to": its kind (msgType, e.g. "like boobuz"),
     * the sender's name and picture, a title and a text.
     */
    JsonObject notice(String msgType, long from, long to, String title, String content) {
        JsonObject u = users.get(from);
        return obj("msgType", msgType, "from", from, "to", to, "nickName", str(u, "nickName"), "image", str(u, "image"),
                "title", title, "content", content, "time", System.currentTimeMillis());
    }

    /** Followers list of a user (those it follows), for the other services. */
    Set<Long> following(long uid) {
        return follows.containsKey(uid) ? follows.get(uid) : new LinkedHashSet<Long>();
    }

    private JsonObject ban(long uid, long other) {
        if (!known(uid) || !known(other) || uid == other) {
            return code("01");
        }
        if (!bans.containsKey(uid)) {
            bans.put(uid, new LinkedHashSet<Long>());
        }
        bans.get(uid).add(other);
        return code("00");
    }

    private JsonObject banned(long uid, int page, int pageSize) {
        JsonArray list = new JsonArray();
        int size = pageSize <= 0 ? 50 : pageSize;
        int from = (Math.max(page, 1) - 1) * size;
        int i = 0;
        for (long id : bans.containsKey(uid) ? bans.get(uid) : new LinkedHashSet<Long>()) {
            if (i >= from && i < from + size && known(id)) {
                list.add(obj("userId", id, "nickName", str(users.get(id), "nickName"), "image", str(users.get(id), "image")));
            }
            i++;
        }
        return obj("code", "00", "userInfo", list);
    }

    // ---------------- place owners ----------------

    private JsonObject saveTenant(long uid, JsonObject bean, boolean update) {
        if (!known(uid) || (update && !tenants.containsKey(uid)) || (!update && tenants.containsKey(uid))) {
            return code("01");
        }
        tenants.put(uid, bean.deepCopy());
        users.get(uid).addProperty("userType", num(users.get(uid), "userType") | OWNER);
        return code("00");
    }

    boolean isOwner(long uid) {
        return tenants.containsKey(uid);
    }

    // ---------------- taxi orders ----------------

    private JsonObject submitOrder(long uid, JsonObject bean) {
        long from = num(bean, "fromUserId") > 0 ? num(bean, "fromUserId") : uid;
        if (!known(from)) {
            return code("01");
        }
        long time = num(bean, "time");
        long now = System.currentTimeMillis();
        if (time > 0 && time < now - 10 * 60 * 1000L) {
            return code("08");
        }
        if (time > now + 30L * 24 * 3600 * 1000) {
            return code("09");
        }
        long id = server.ids.incrementAndGet();
        JsonObject o = bean.deepCopy();
        o.addProperty("orderId", id);
        o.addProperty("fromUserId", from);
        o.addProperty("toUserId", 0);
        o.addProperty("state", 0);
        orders.put(id, o);
        return obj("code", "00", "id", id);
    }

    /** Takes (10), pays the taking fee (12) or picks up (20) an order as its driver. */
    private JsonObject driverStep(long driver, long orderId, int state) {
        JsonObject o = orders.get(orderId);
        if (o == null) {
            return code("96");
        }
        if (!known(driver) || (num(users.get(driver), "userType") & DRIVER) == 0) {
            return code("03");
        }
        if (num(o, "state") >= 100) {
            return code("05");
        }
        long taker = num(o, "toUserId");
        if (state == 10) {
            if (taker != 0 && taker != driver) {
                return code("04");
            }
            o.addProperty("toUserId", driver);
        } else if (taker != driver) {
            return code("03");
        } else if (num(o, "state") >= state) {
            return code(state == 20 ? "94" : "01");
        }
        o.addProperty("state", state);
        if (state == 10) {
            pushOrder(num(o, "fromUserId"), "push.action.driver.take.order", o);
        } else if (state == 20) {
            pushOrder(num(o, "fromUserId"), "push.action.picked_up_passenger", o);
        }
        return code("00");
    }

    /** Tells a party of a taxi order what happened to it: the action and the order as it is now. */
    private static void pushOrder(long to, String action, JsonObject order) {
        BackendServer.push(to, obj("action", action, "orderBean", order.deepCopy()));
    }

    private JsonObject cancelOrder(long uid, long orderId, String role, int state, String reason) {
        JsonObject o = orders.get(orderId);
        if (o == null) {
            return code("96");
        }
        if (num(o, role) != uid) {
            return code("03");
        }
        if (num(o, "state") >= 100) {
            return code("05");
        }
        o.addProperty("state", state);
        o.addProperty("cancleReason", reason);
        pushOrder(num(o, "fromUserId".equals(role) ? "toUserId" : "fromUserId"), "push.action.order.canceled", o);
        return code("00");
    }

    /**
     * A payment step (payment.state), each once the passenger is on board and until the order is
     * paid: 60 the driver sends the price of the trip, 62 the driver confirms he was paid in cash,
     * 70 the passenger paid in the app (the driver's price or an amount of his own).
     */
    private JsonObject payOrder(long uid, JsonObject payment, JsonObject payMode) {
        JsonObject o = orders.get(num(payment, "orderId"));
        if (o == null) {
            return code("96");
        }
        int state = (int) num(payment, "state");
        int now = (int) num(o, "state");
        boolean driver = num(o, "toUserId") == uid, passenger = num(o, "fromUserId") == uid;
        if (now >= 100) {
            return code("05");
        }
        boolean byDriver = state == 60 || state == 62;
        if (byDriver ? !driver : !passenger) {
            return code("03");
        }
        boolean allowed = (state == 60 || state == 62 || state == 70) && now >= 20 && now <= 60;
        if (!allowed || (state != 62 && BackendServer.dbl(payment, "price") <= 0)) {
            return code("01");
        }
        if (BackendServer.dbl(payment, "price") > 0) {
            o.addProperty("price", BackendServer.dbl(payment, "price"));
            o.addProperty("currency", num(payment, "currency"));
        }
        o.addProperty("state", state);
        if (state == 70) {
            o.addProperty("payStyle", num(payMode, "style"));
            pushOrder(num(o, "toUserId"), "push.action.passenger.success.pay.trip", o);
        } else {
            pushOrder(num(o, "fromUserId"), state == 60 ? "push.action.driver.input.trip.price" : "push.action.driver.has.cash.receipts", o);
        }
        return obj("code", "00", "orderId", num(o, "orderId"), "state", state);
    }

    private JsonObject complain(long uid, long orderId, String reason) {
        JsonObject o = orders.get(orderId);
        if (o == null) {
            return code("96");
        }
        if (num(o, "fromUserId") != uid && num(o, "toUserId") != uid) {
            return code("03");
        }
        if (reason.trim().isEmpty()) {
            return code("01");
        }
        JsonArray list = o.has("complaints") ? o.getAsJsonArray("complaints") : new JsonArray();
        list.add(obj("userId", uid, "reason", reason, "time", System.currentTimeMillis()));
        o.add("complaints", list);
        return code("00");
    }

    /** Waiting orders whose departure is within AROUND_KM of the driver's mercator point x/y, nearest first. */
    private JsonObject aroundOrders(long driver, double x, double y) {
        if (!known(driver) || (num(users.get(driver), "userType") & DRIVER) == 0) {
            return code("03");
        }
        double lng = Math.toDegrees(x / 6378137.0), lat = Math.toDegrees(2 * Math.atan(Math.exp(y / 6378137.0)) - Math.PI / 2);
        java.util.List<JsonObject> near = new java.util.ArrayList<>();
        for (JsonObject o : orders.values()) {
            double km = km(lat, lng, BackendServer.dbl(o, "depY"), BackendServer.dbl(o, "depX"));
            if (num(o, "state") == 0 && num(o, "fromUserId") != driver && km <= AROUND_KM) {
                JsonObject c = o.deepCopy();
                c.addProperty("passengeNum", num(o, "passengerNum"));
                c.addProperty("distance", km * 1000);
                near.add(c);
            }
        }
        java.util.Collections.sort(near, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(BackendServer.dbl(a, "distance"), BackendServer.dbl(b, "distance"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject o : near) {
            list.add(o);
        }
        return obj("code", "00", "orders", list);
    }

    static final double AROUND_KM = 30;

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The orders this driver has taken, newest first (the list opens each by its state). */
    private JsonObject driverOrders(long driver) {
        if (!known(driver)) {
            return code("01");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : orders.values()) {
            if (num(o, "toUserId") == driver) {
                list.add(o.deepCopy());
            }
        }
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        return obj("code", "00", "orders", newest);
    }

    private JsonObject showUser(long id) {
        if (!known(id)) {
            return code("01");
        }
        JsonObject u = users.get(id);
        int trades = 0;
        for (JsonObject o : orders.values()) {
            if (num(o, "toUserId") == id && num(o, "state") >= 20 && num(o, "state") < 100) {
                trades++;
            }
        }
        return obj("code", "00", "userId", id, "nickName", str(u, "nickName"), "countryCode", str(u, "countryCode"),
                "image", str(u, "image"), "gender", num(u, "gender"), "realName", (str(u, "firstName") + " " + str(u, "lastName")).trim(),
                "mobile", str(u, "mobile"), "plateNum", str(u, "plateNum"), "rank", BackendServer.dbl(u, "rank"), "trades", trades);
    }

    // ---------------- partner cabs ----------------

    private JsonObject newRide(long uid, JsonObject bean) {
        if (!known(uid)) {
            return code("01");
        }
        long oid = server.ids.incrementAndGet();
        String ref = "R" + oid;
        JsonObject r = bean.deepCopy();
        r.addProperty("oid", oid);
        r.addProperty("orderID", "" + oid);
        r.addProperty("rideReference", ref);
        r.addProperty("rideReferencePartner", "P" + oid);
        r.addProperty("userId", uid);
        r.addProperty("state", "PREPAYED");
        if (num(r, "createTime") <= 0) {
            r.addProperty("createTime", System.currentTimeMillis());
        }
        r.add("comments", new JsonArray());
        rides.put(ref, r);
        return obj("code", "00", "orderID", "" + oid, "rideReference", ref, "rideReferencePartner", "P" + oid);
    }

    private JsonObject queryRide(String ref) {
        JsonObject r = rides.get(ref);
        if (r == null) {
            return code("01");
        }
        JsonObject ride = obj("oid", num(r, "oid"), "state", str(r, "state"), "carBrand", str(r, "carBrand"),
                "carColor", str(r, "carColor"), "carID", str(r, "carID"), "driverPhone", str(r, "driverPhone"),
                "driverId", str(r, "driverId"), "fareAmount", str(r, "fareAmount"), "currency", str(r, "currency"));
        return obj("code", "00", "ride", ride);
    }

    /** A ride by our order id or by the cab partner's reference of it. */
    private JsonObject rideByOrderId(String orderId) {
        for (JsonObject r : rides.values()) {
            if (str(r, "orderID").equals(orderId) || str(r, "rideReferencePartner").equals(orderId)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject rideState(String orderId, String state) {
        JsonObject r = rideByOrderId(orderId);
        if (r == null || state.isEmpty()) {
            return code("01");
        }
        r.addProperty("state", state);
        return code("00");
    }

    private JsonObject payRideByCash(JsonObject bean) {
        JsonArray list = array(bean, "list");
        JsonObject r = list.size() == 0 ? null : rideByOrderId("" + num(list.get(0).getAsJsonObject(), "id"));
        if (r == null) {
            return code("01");
        }
        r.addProperty("state", "PAYED");
        r.addProperty("payment", "cash");
        return code("00");
    }

    private JsonObject addRideComment(JsonObject p) {
        JsonObject r = rides.get(str(p, "rideReference"));
        if (r == null) {
            return code("01");
        }
        if (num(r, "userId") != num(p, "userId") || num(p, "grade") < 1 || num(p, "grade") > 5) {
            return code("03");
        }
        String text = p.has("comment") ? str(p, "comment") : str(p, "content");
        r.getAsJsonArray("comments").add(obj("content", text, "grade", num(p, "grade"), "userId", num(p, "userId"),
                "driverId", str(p, "driverId"), "time", System.currentTimeMillis(),
                "createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
        r.addProperty("state", "COMMENTED");
        return code("00");
    }

    /** The comments of a ride: "comments" for the comment list, "root" for the order screen. */
    private JsonObject rideComments(String ref) {
        JsonObject r = rides.get(ref);
        return r == null ? code("01") : obj("code", "00", "comments", r.getAsJsonArray("comments"), "root", r.getAsJsonArray("comments"));
    }
}
