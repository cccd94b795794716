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
 * photos), place photos and products. Offline places are keyed by name and position.
 */
public class SocialService {

    private final BackendServer server;
    final Map<Long, JsonObject> pages = new HashMap<>();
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
        a.add(processType == 102 ? "poiPhotos" : processType == 104 ? "profilePhotos" : processType == 103 ? "profile" : "poiGenInfo", content);
        activities.add(0, a);
    }

    // ---------------- dispatch ----------------

    JsonObject call(String m, JsonObject p, List<BackendServer.Upload> uploads) {
        long uid = num(p, "userId");
        switch (m) {
            case "likeOnlinePoi": return like("poi" + num(p, "poiId"), uid, true);
            case "dislikeOnLinePoi": return like("poi" + num(p, "poiId"), uid, false);
            case "likeMoment": return moments.containsKey(num(p, "momentId")) ? like("moment" + num(p, "momentId"), uid, true) : code(0);
            case "dislikeMoment": return moments.containsKey(num(p, "momentId")) ? like("moment" + num(p, "momentId"), uid, false) : code(0);
            case "deleteMoment": return deleteMoment(uid, num(p, "momentId"));
            case "getNewMomentsByUserlist": return momentsOf(array(p, "users"), (int) num(p, "page"), (int) num(p, "count"));
            case "discoverNewFriends": return discover(uid, str(p, "categories"), (int) num(p, "page"), (int) num(p, "pageSize"));
            case "getOnlinePoiInfoList3": return infoList(array(p, "ids"));
            case "getOnlinePoiInfo":
                return known(uid) ? obj("code", 1, "information", obj("content", str(profile(uid), "content"),
                        "brief", str(profile(uid), "brief"), "photo", profile(uid).get("photos"))) : code(0);
            case "getOnlinePoiPhotoByPage": return known(uid) ? obj("code", 1, "photos", page(uid, true).get("poiPhotos")) : code(0);
            case "addOnlinePoiPhoto": return addPhotos(uid, page(uid, known(uid)).getAsJsonArray("poiPhotos"), uploads, 102);
            case "deleteOnlinePoiPhotos": return known(uid) ? removePhotos(page(uid, true).getAsJsonArray("poiPhotos"), array(p, "photos")) : code(0);
            case "updateOnlinePoiInfor": return updateInfor(uid, p, uploads);
            case "deleteOnlinePoiInforPhoto": return deleteInforPhotos(num(p, "inforId"), array(p, "photos"));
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
        JsonObject pg = pages.get(uid);
        if (pg == null) {
            pg = obj("poiId", uid, "poiResourceType", 3, "profile", obj("inforId", server.ids.incrementAndGet(), "content", "",
                    "brief", "", "photos", new JsonArray()), "poiPhotos", new JsonArray(), "products", new JsonArray());
            if (create) {
                pages.put(uid, pg);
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

    private JsonObject deleteMoment(long uid, long momentId) {
        JsonObject mo = moments.get(momentId);
        if (mo == null || num(mo, "userId") != uid) {
            return code(0);
        }
        moments.remove(momentId);
        return code(1);
    }

    private JsonObject momentsOf(JsonArray users, int page, int count) {
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement e : users) {
            ids.add(e.isJsonObject() ? num(e.getAsJsonObject(), e.getAsJsonObject().has("userId") ? "userId" : "id") : e.getAsLong());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mo : moments.values()) {
            if (ids.contains(num(mo, "userId"))) {
                JsonObject c = mo.deepCopy();
                c.addProperty("likeNum", likeCount("moment" + num(mo, "momentId")));
                list.add(0, c);
            }
        }
        return obj("code", 1, "momentObjs", slice(list, page, count));
    }

    private static JsonArray slice(List<JsonObject> list, int page, int size) {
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

    private JsonObject infoList(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            long id = e.isJsonObject() ? num(e.getAsJsonObject(), "poiId") : e.getAsLong();
            JsonObject pg = known(id) ? page(id, true) : null;
            if (pg == null) {
                continue;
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

    private JsonObject addPhotos(long uid, JsonArray into, List<BackendServer.Upload> uploads, int activityType) {
        if (!known(uid) || uploads.isEmpty()) {
            return code(0);
        }
        JsonArray added = new JsonArray();
        for (BackendServer.Upload u : uploads) {
            String url = server.store(u.name, u.bytes);
            added.add(obj("photoId", server.ids.incrementAndGet(), "url", url, "thumUrl", url, "videoUrl", ""));
        }
        into.addAll(added);
        activity(uid, activityType, added);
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

    private JsonObject updateInfor(long uid, JsonObject p, List<BackendServer.Upload> uploads) {
        if (!known(uid)) {
            return code(0);
        }
        JsonObject prof = profile(uid);
        prof.addProperty("content", str(p, "content"));
        prof.addProperty("summary", str(p, "brief"));
        prof.addProperty("brief", str(p, "brief"));
        activity(uid, 103, prof.deepCopy());
        JsonObject r = uploads.isEmpty() ? obj("code", 1, "photos", new JsonArray()) : addPhotos(uid, prof.getAsJsonArray("photos"), uploads, 104);
        r.addProperty("inforId", num(prof, "inforId"));
        return r;
    }

    private JsonObject deleteInforPhotos(long inforId, JsonArray photos) {
        for (JsonObject pg : pages.values()) {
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
