// Stands in for the social service of the app's backend: moments, online place pages, photos, products, likes, discovery feed.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.array;
import static backend.BackendServer.num;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

/**
 * Replies carry an integer "code": 1 success, 0 refused; claiming a place answers 22 when the
 * user may not own it. A user's online page (poi type 3) holds a profile (inforId, content, brief,
 * photos), place photos and products; a claimed place's page (poi type 1) holds the same, keyed
 * by its map poi id. Offline places are keyed by name and position. Moments and reviews that the
 * app queued offline arrive as rows (publishMoment, addExperience, addSnapshot); a refused row answers HTTP 400 so
 * that it stays queued. Pushes: a like or a comment on a moment to its author, a comment on a user's
 * page or a visit of it to that user, and a published moment to its author.
 */
public class SocialService {

    private final BackendServer server;
    final Map<Long, JsonObject> pages = new HashMap<>();
    final Map<Long, JsonObject> placePages = new HashMap<>();
    final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    final Map<String, Long> placeOwners = new HashMap<>();
    final Map<Long, JsonObject> moments = new LinkedHashMap<>();
    final Map<String, Set<Long>> likes = new HashMap<>();
    final List<JsonObject> activities = new ArrayList<>();

    SocialService(BackendServer server) {
        this.server = server;
    }

    // ---------------- for tests and the other services ----------------

    /** Posts a moment as the moment sender of the app does (type 2 snapshot, 8 experience...). */
    public long addMoment(long userId, int momentType, String content, double lat, double lng, String address) {
        synchronized (server) {
            long id = server.ids.incrementAndGet();
            moments.put(id, obj("momentId", id, "momentType", momentType, "userId", userId, "content", content,
                    "posX", lng, "posY", lat, "address", address, "city", "", "createTime", System.currentTimeMillis(),
                    "likeNum", 0, "commentNum", 0, "viewNum", 0, "rank", 0, "attachments", new JsonArray()));
            return id;
        }
    }

    public JsonObject page(long userId) {
        synchronized (server) {
            return page(userId, true).deepCopy();
        }
    }

    /** Adds an item to the discovery feed: 102 place photos, 103 profile, 104 profile photos, 105 general info. */
    void activity(long userId, int processType, JsonElement content) {
        JsonObject u = server.travel.users.get(userId);
        JsonObject a = obj("objId", userId, "objType", 3, "userId", userId, "processType", processType, "viewType", 0,
                "poiName", str(u, "nickName"), "poiLat", (long) (BackendServer.dbl(u, "lat") * 100000),
                "poiLng", (long) (BackendServer.dbl(u, "lng") * 100000), "createTimeUTC", System.currentTimeMillis());
        a.add(processType == 101 ? "comment" : processType == 102 ? "poiPhotos" : processType == 104 ? "profilePhotos"
                : processType == 103 ? "profile" : "poiGenInfo", content);
        activities.add(0, a);
    }

    // ---------------- dispatch ----------------

    JsonObject call(String m, JsonObject p, List<BackendServer.Upload> uploads) {
        long uid = num(p, "userId");
        switch (m) {
            case "likeOnlinePoi": return like("poi" + num(p, "poiId"), uid, true);
            case "dislikeOnLinePoi": return like("poi" + num(p, "poiId"), uid, false);
            case "likeMoment": return likeMoment(uid, num(p, "momentId"));
            case "dislikeMoment": return moments.containsKey(num(p, "momentId")) ? like("moment" + num(p, "momentId"), uid, false) : code(0);
            case "deleteMoment": return deleteMoment(uid, num(p, "momentId"));
            case "publishMoment": return publishMoment(p);
            case "addExperience": return addExperience(p);
            case "addSnapshot": return addSnapshot(p);
            case "deleteComment": return deleteComment(uid, num(p, "commentId"), num(p, "objType"), num(p, "objId"));
            case "getNewMomentsByUserlist":
                return momentsOf(str(p, "users").trim().isEmpty() ? null : array(p, "users"), (int) num(p, "page"), (int) num(p, "count"));
            case "discoverNewFriends": return discover(uid, str(p, "categories"), (int) num(p, "page"), (int) num(p, "pageSize"));
            case "getOnlinePoiInfoList3": return infoList(uid, array(p, "ids"));
            case "getOnlinePoiInfo":
                return known(uid) ? obj("code", 1, "information", obj("content", str(profile(uid), "content"),
                        "brief", str(profile(uid), "brief"), "photo", profile(uid).get("photos"))) : code(0);
            case "getOnlinePoiPhotoByPage": return known(uid) ? obj("code", 1, "photos",
                    slice(page(uid, true).getAsJsonArray("poiPhotos").asList(), (int) num(p, "page"), (int) num(p, "pageSize"))) : code(0);
            case "addOnlinePoiPhoto": return known(uid) ? addPhotos(uid, page(uid, true).getAsJsonArray("poiPhotos"), uploads, 102) : code(0);
            case "deleteOnlinePoiPhotos": return known(uid) ? removePhotos(page(uid, true).getAsJsonArray("poiPhotos"), array(p, "photos")) : code(0);
            case "updateOnlinePoiInfor": return updateInfor(uid, p, uploads);
            case "deleteOnlinePoiInforPhoto": return deleteInforPhotos(num(p, "poiType") == 1 ? placePages : pages, num(p, "inforId"), array(p, "photos"));
            case "getOnlinePoiProducts": return known(uid) ? obj("code", 1, "products", page(uid, true).get("products")) : code(0);
            case "getOfflinePoiProducts": return offlineProducts(p);
            case "addOnlinePoiProduct": return saveProduct(uid, p, false);
            case "updateOnlinePoiProduct": return saveProduct(uid, p, true);
            case "deleteOnlinePoiProduct": return deleteProduct(uid, num(p, "id"));
            case "amOfflinePoiOwner": return claim(uid, p);
            default: return null;
        }
    }

    private static JsonObject code(int code) {
        return obj("code", code);
    }

    private boolean known(long uid) {
        return server.travel.users.containsKey(uid);
    }

    private JsonObject page(long uid, boolean create) {
        return page(pages, uid, 3, create);
    }

    /** The page of that poi id in a map of pages (poi type 3 a user's, 1 a claimed place's); create: kept when new. */
    private JsonObject page(Map<Long, JsonObject> in, long poiId, int poiType, boolean create) {
        JsonObject pg = in.get(poiId);
        if (pg == null) {
            pg = obj("poiId", poiId, "poiResourceType", poiType, "profile", obj("inforId", server.ids.incrementAndGet(), "content", "",
                    "brief", "", "photos", new JsonArray()), "poiPhotos", new JsonArray(), "products", new JsonArray());
            if (create) {
                in.put(poiId, pg);
            }
        }
        return pg;
    }

    private JsonObject profile(long uid) {
        return page(uid, true).getAsJsonObject("profile");
    }

    // ---------------- likes and moments ----------------

    private JsonObject like(String key, long uid, boolean add) {
        if (!known(uid)) {
            return code(0);
        }
        if (!likes.containsKey(key)) {
            likes.put(key, new LinkedHashSet<Long>());
        }
        boolean changed = add ? likes.get(key).add(uid) : likes.get(key).remove(uid);
        return obj("code", changed ? 1 : 0, "likeNum", likes.get(key).size());
    }

    private int likeCount(String key) {
        return likes.containsKey(key) ? likes.get(key).size() : 0;
    }

    private JsonObject likeMoment(long uid, long momentId) {
        JsonObject mo = moments.get(momentId);
        if (mo == null) {
            return code(0);
        }
        JsonObject r = like("moment" + momentId, uid, true);
        if (num(r, "code") == 1) {
            pushMoment(mo, uid, num(mo, "momentType") == 8 ? "like experience" : "like snapshot", "likes your moment");
        }
        return r;
    }

    /** Tells the author of a moment what another user did to it (the moment's place and text go along). */
    private void pushMoment(JsonObject mo, long actor, String msgType, String what) {
        long author = num(mo, "userId");
        if (author == actor || !known(author) || !known(actor)) {
            return;
        }
        BackendServer.push(author, momentNotice(mo, msgType, actor,
                str(server.travel.users.get(actor), "nickName") + " " + what));
    }

    /** A notification about a moment (its kind msgType): the moment's id, place and text go along. */
    private JsonObject momentNotice(JsonObject mo, String msgType, long actor, String title) {
        JsonObject n = server.travel.notice(msgType, actor, num(mo, "userId"), title, str(mo, "content"));
        n.addProperty("momentId", num(mo, "momentId"));
        n.addProperty("userId", num(mo, "userId"));
        n.addProperty("objType", num(mo, "momentType"));
        n.addProperty("objId", num(mo, "momentId"));
        n.addProperty("x", BackendServer.dbl(mo, "posX"));
        n.addProperty("y", BackendServer.dbl(mo, "posY"));
        n.addProperty("summary", str(mo, "content"));
        return n;
    }

    /** A moment the app queued (SendMomentBean row: its photos are files on the device, kept by name). */
    private JsonObject publishMoment(JsonObject row) {
        return publish(num(row, "userId"), num(row, "momentType") == 8 ? 8 : 2, str(row, "content"), BackendServer.dbl(row, "posX"),
                BackendServer.dbl(row, "posY"), num(row, "createTime"), new JsonArray(), str(row, "photoPaths"));
    }

    /** An experience the app queued (ExperienceSaveBean row, its photos already uploaded: "photos" their addresses). */
    private JsonObject addExperience(JsonObject row) {
        JsonArray attachments = new JsonArray();
        for (JsonElement e : array(row, "photos")) {
            String url = e.getAsString();
            attachments.add(obj("photoId", server.ids.incrementAndGet(), "url", url, "thumUrl", url, "videoUrl", ""));
        }
        return publish(num(row, "userId"), 8, str(row, "content"), BackendServer.dbl(row, "x"), BackendServer.dbl(row, "y"),
                num(row, "createTime"), attachments, "");
    }

    /** Keeps a moment of a known user that has a text or photos; its author is told it is published. */
    private JsonObject publish(long uid, int type, String content, double x, double y, long time, JsonArray attachments, String photoPaths) {
        if (!known(uid) || (content.trim().isEmpty() && attachments.size() == 0 && photoPaths.isEmpty())) {
            return code(0);
        }
        long id = server.ids.incrementAndGet();
        JsonObject mo = obj("momentId", id, "momentType", type, "userId", uid, "content", content, "posX", x, "posY", y,
                "address", "", "city", "", "createTime", time > 0 ? time : System.currentTimeMillis(),
                "likeNum", 0, "commentNum", 0, "viewNum", 0, "rank", 0, "attachments", attachments, "photoPaths", photoPaths);
        moments.put(id, mo);
        BackendServer.push(uid, momentNotice(mo, type == 8 ? "experience published" : "snapshot published",
                uid, "Your moment is published"));
        return obj("code", 1, "momentId", id);
    }

    /**
     * A review the app queued (SendSnapshotBean row) on a moment (objType 2/8) or a user's page
     * (objType 3): kept as a comment; a known author's review joins the discovery feed and the
     * owner of what it is about is told.
     */
    private JsonObject addSnapshot(JsonObject row) {
        if (row.size() == 0) {
            return code(0);
        }
        long uid = num(row, "userId"), objType = num(row, "objType"), objId = num(row, "objId");
        long id = server.ids.incrementAndGet();
        JsonObject c = obj("id", id, "userId", uid, "objType", objType, "objId", objId, "content", str(row, "content"),
                "rank", BackendServer.dbl(row, "rank"), "likeNum", 0, "photos", array(row, "photos"),
                "createTime", System.currentTimeMillis(), "row", row.deepCopy());
        comments.put(id, c);
        if (!known(uid)) {
            return obj("code", 1, "commentId", id);
        }
        activity(uid, 101, obj("id", id, "rank", BackendServer.dbl(c, "rank"), "content", str(c, "content"),
                "photos", c.get("photos"), "likeNum", 0));
        activities.get(0).addProperty("objType", objType);
        activities.get(0).addProperty("objId", objId);
        JsonObject mo = (objType == 2 || objType == 8) ? moments.get(objId) : null;
        if (mo != null) {
            mo.addProperty("commentNum", num(mo, "commentNum") + 1);
            pushMoment(mo, uid, objType == 8 ? "comment experience" : "comment snapshot", "commented on your moment");
        } else if (objType == 3 && objId != uid && known(objId)) {
            String nick = str(server.travel.users.get(uid), "nickName");
            BackendServer.push(objId, server.travel.notice("comment boobuz", uid, objId,
                    nick + " reviewed your page", str(c, "content")));
        }
        return obj("code", 1, "commentId", id);
    }

    /** Its author, or the user whose page it is on, may delete a comment; it leaves the discovery feed too. */
    private JsonObject deleteComment(long uid, long commentId, long objType, long objId) {
        JsonObject c = comments.get(commentId);
        if (c == null || (objType != 0 && num(c, "objType") != objType) || (objId != 0 && num(c, "objId") != objId)
                || !(num(c, "userId") == uid || (num(c, "objType") == 3 && num(c, "objId") == uid)) || uid <= 0) {
            return code(0);
        }
        comments.remove(commentId);
        for (int i = activities.size() - 1; i >= 0; i--) {
            JsonObject a = activities.get(i);
            if (num(a, "processType") == 101 && num(a.getAsJsonObject("comment"), "id") == commentId) {
                activities.remove(i);
            }
        }
        JsonObject mo = moments.get(num(c, "objId"));
        if (mo != null && (num(c, "objType") == 2 || num(c, "objType") == 8)) {
            mo.addProperty("commentNum", Math.max(0, num(mo, "commentNum") - 1));
        }
        return code(1);
    }

    private JsonObject deleteMoment(long uid, long momentId) {
        JsonObject mo = moments.get(momentId);
        if (mo == null || num(mo, "userId") != uid) {
            return code(0);
        }
        moments.remove(momentId);
        return code(1);
    }

    /** The moments of these users (null: of everyone, the public feed), newest first. */
    private JsonObject momentsOf(JsonArray users, int page, int count) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : users == null ? new JsonArray() : users) {
            ids.add(e.isJsonObject() ? num(e.getAsJsonObject(), e.getAsJsonObject().has("userId") ? "userId" : "id") : e.getAsLong());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mo : moments.values()) {
            if (users == null || ids.contains(num(mo, "userId"))) {
                JsonObject c = mo.deepCopy();
                c.addProperty("likeNum", likeCount("moment" + num(mo, "momentId")));
                list.add(0, c);
            }
        }
        return obj("code", 1, "momentObjs", slice(list, page, count));
    }

    private static JsonArray slice(List<? extends JsonElement> list, int page, int size) {
        JsonArray out = new JsonArray();
        int n = size <= 0 ? list.size() : size;
        int from = (Math.max(page, 1) - 1) * n;
        for (int i = from; i < list.size() && i < from + n; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private JsonObject discover(long uid, String categories, int page, int pageSize) {
        Set<String> types = new LinkedHashSet<>();
        for (String s : categories.split(",")) {
            types.add(s.trim());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : activities) {
            long owner = num(a, "userId");
            JsonObject b = server.travel.boobuz.get(owner);
            if (owner != uid && types.contains(str(a, "processType")) && "true".equals(str(b, "visible"))) {
                list.add(a);
            }
        }
        return obj("code", 1, "info", slice(list, page, pageSize));
    }

    // ---------------- online place pages ----------------

    /** The pages asked for; the owner of a user's page that another known user reads is told ("read boobuz"). */
    private JsonObject infoList(long viewer, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            long id = e.isJsonObject() ? num(e.getAsJsonObject(), "poiId") : e.getAsLong();
            boolean place = e.isJsonObject() && num(e.getAsJsonObject(), "poiResourceType") == 1;
            JsonObject pg = place ? placePages.get(id) : known(id) ? page(id, true) : null;
            if (pg == null) {
                continue;
            }
            if (!place && viewer != id && known(viewer)) {
                String nick = str(server.travel.users.get(viewer), "nickName");
                BackendServer.push(id, server.travel.notice("read boobuz", viewer, id, "Page visit", nick + " read your page"));
            }
            JsonObject c = pg.deepCopy();
            c.addProperty("likeNum", likeCount("poi" + id));
            c.addProperty("talkNum", 0);
            c.addProperty("readNum", 0);
            c.addProperty("rank", 0);
            c.add("photos", c.get("poiPhotos"));
            c.addProperty("content", str(c.getAsJsonObject("profile"), "content"));
            out.add(c);
        }
        return obj("code", 1, "infor", out);
    }

    /** Keeps the uploaded pictures in into; a user's page (activityType > 0) shows them in the discovery feed. */
    private JsonObject addPhotos(long uid, JsonArray into, List<BackendServer.Upload> uploads, int activityType) {
        if (uploads.isEmpty()) {
            return code(0);
        }
        JsonArray added = new JsonArray();
        for (BackendServer.Upload u : uploads) {
            String url = server.store(u.name, u.bytes);
            added.add(obj("photoId", server.ids.incrementAndGet(), "url", url, "thumUrl", url, "videoUrl", ""));
        }
        into.addAll(added);
        if (activityType > 0) {
            activity(uid, activityType, added);
        }
        return obj("code", 1, "photos", added);
    }

    private static JsonObject removePhotos(JsonArray from, JsonArray which) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : which) {
            ids.add(num(e.getAsJsonObject(), "photoId"));
        }
        int removed = 0;
        for (int i = from.size() - 1; i >= 0; i--) {
            if (ids.contains(num(from.get(i).getAsJsonObject(), "photoId"))) {
                from.remove(i);
                removed++;
            }
        }
        return code(removed > 0 ? 1 : 0);
    }

    /** The profile of a user's page (poi type 3, "userId" the user) or of a claimed place's page (poi type 1, "userId" the place's poi id). */
    private JsonObject updateInfor(long uid, JsonObject p, List<BackendServer.Upload> uploads) {
        boolean place = num(p, "poiType") == 1;
        if (place ? uid <= 0 : !known(uid)) {
            return code(0);
        }
        JsonObject prof = place ? page(placePages, uid, 1, true).getAsJsonObject("profile") : profile(uid);
        prof.addProperty("content", str(p, "content"));
        prof.addProperty("summary", str(p, "brief"));
        prof.addProperty("brief", str(p, "brief"));
        if (!place) {
            activity(uid, 103, prof.deepCopy());
        }
        JsonObject r = uploads.isEmpty() ? obj("code", 1, "photos", new JsonArray())
                : addPhotos(uid, prof.getAsJsonArray("photos"), uploads, place ? 0 : 104);
        r.addProperty("inforId", num(prof, "inforId"));
        return r;
    }

    private JsonObject deleteInforPhotos(Map<Long, JsonObject> in, long inforId, JsonArray photos) {
        for (JsonObject pg : in.values()) {
            if (num(pg.getAsJsonObject("profile"), "inforId") == inforId) {
                return removePhotos(pg.getAsJsonObject("profile").getAsJsonArray("photos"), photos);
            }
        }
        return code(0);
    }

    // ---------------- products and place owners ----------------

    private JsonObject saveProduct(long uid, JsonObject p, boolean update) {
        if (!known(uid)) {
            return code(0);
        }
        JsonArray products = page(uid, true).getAsJsonArray("products");
        long id = update ? num(p, "id") : server.ids.incrementAndGet();
        JsonObject prod = p.deepCopy();
        prod.remove("userId");
        prod.addProperty("id", id);
        prod.add("photos", array(p, "photos"));
        // the app sends the price rows as JSON text; they are kept, and given back, as rows
        if (p.has("productDetails") && p.get("productDetails").isJsonPrimitive()) {
            prod.add("productDetails", com.google.gson.JsonParser.parseString(p.get("productDetails").getAsString()));
        }
        for (int i = 0; i < products.size(); i++) {
            if (num(products.get(i).getAsJsonObject(), "id") == id) {
                products.set(i, prod);
                return obj("code", 1, "id", id);
            }
        }
        if (update) {
            return code(0);
        }
        products.add(prod);
        return obj("code", 1, "id", id);
    }

    private JsonObject deleteProduct(long uid, long id) {
        JsonArray products = page(uid, known(uid)).getAsJsonArray("products");
        for (int i = 0; i < products.size(); i++) {
            if (num(products.get(i).getAsJsonObject(), "id") == id) {
                products.remove(i);
                return code(1);
            }
        }
        return code(0);
    }

    private static String placeKey(JsonObject p) {
        return str(p, "staticName") + "@" + num(p, "lat") + "," + num(p, "lng");
    }

    private JsonObject offlineProducts(JsonObject p) {
        Long owner = placeOwners.get(placeKey(p));
        return owner == null ? obj("code", 1, "products", new JsonArray()) : obj("code", 1, "products", page(owner, true).get("products"));
    }

    /** A registered owner may claim a place nobody else owns. */
    private JsonObject claim(long uid, JsonObject p) {
        String key = placeKey(p);
        Long owner = placeOwners.get(key);
        if (!server.travel.isOwner(uid) || (owner != null && owner != uid)) {
            return code(22);
        }
        placeOwners.put(key, uid);
        return obj("code", 1, "poiId", uid);
    }
}
