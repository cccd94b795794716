/*
 * Sends every backend request through one OkHttp client held by a lazily made singleton. Each
 * public call passes its name/value pairs to travel or social, which pick the base URL and hand
 * them to post. post builds the body and enqueues the call, and the outcome goes through deliver,
 * which reads the reply's code on the network thread and posts the callback to the main looper.
 * deliver picks the callback method by the callback's runtime type, so one path serves both
 * callback interfaces here and the two SocketServiceImp callbacks. downloadAvatar is the one GET
 * and reports through failDownload instead.
 */
package com.synoria.utils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.map.ForceLogoutActivity;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.taxi.bean.CommercialTenantBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the app's backend. Every call is a POST of a JSON object (the named arguments) to
 * base URL + method name: account, taxi, hotel and tour calls go to VersionDef.SERVICEURL, the
 * social calls (moments, online POI pages, photos, products, likes) to VersionDef.UPLOADSERVICEURL.
 * Calls that carry local pictures send the same JSON as the "params" part of a multipart body with
 * one "file" part per picture. The reply body goes to the callback on the main thread; isSuccess
 * is true when its "code" is a success code of the service ("00" travel, 1 social, "200" the
 * hotel and tour partners). A network error or an HTTP error status goes to onFailure.
 */
public class HttpServicesImp {

    /**
     * onFailure covers requests that never got a 2xx reply. onSuccess gets the raw body even when
     * isSuccess is false, so a reply with an error code still arrives here.
     */
    public interface HttpRequestCallBack {
        void onSuccess(String result, boolean isSuccess);

        void onFailure(HttpException exception, String msg);
    }

    /** Same contract as HttpRequestCallBack; taken by the social service's calls. */
    public interface HttpRequestCallBack2 extends HttpRequestCallBack {
    }

    /** onSuccess gets the decoded Bitmap of the file written to the target path. */
    public interface HttpDownloadCallBack {
        /**
         * result is the Bitmap or null, and isSuccess is false exactly when it is null.
         */
        void onSuccess(Object result, boolean isSuccess);

        void onFailure(HttpException exception, String msg);
    }

    /**
     * Content type of the plain JSON bodies; multipart bodies bring their own type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpServicesImp instance;
    /**
     * A single client lets all calls share its connection pool. A reply that takes longer than 60
     * seconds to read ends in onFailure.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS).build();
    /**
     * Bound to the main looper, so every callback, success or failure, runs on the UI thread
     * whichever thread OkHttp used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * synchronized so two threads calling at once can't each build an instance.
     */
    public static synchronized HttpServicesImp getInstance() {
        if (instance == null) {
            instance = new HttpServicesImp();
        }
        return instance;
    }

    /** The reply's "code" as text, "" when the reply has none. */
    public String getServerRetCode(String result) {
        // Malformed text or a reply that is not a JSON object lands in the catch and yields "".
        // For example, {"code":"00"} gives "00", {"code":200} gives "200" and {"msg":"x"} gives
        // "".
        try {
            JsonElement code = JsonParser.parseString(result).getAsJsonObject().get("code");
            return code == null || code.isJsonNull() ? "" : code.getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The account was taken over by another login: tells the user and offers to log in again. */
    public void showAlert() {
        // Starts from the application context rather than an Activity, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(SynoriaApplication.getInstance(), ForceLogoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SynoriaApplication.getInstance().startActivity(intent);
    }

    private long myId() {
        // Read at each call, so every request that sends myId() carries whichever user is stored
        // at that moment.
        return SettingUtil.getInstance().getUserId();
    }

    /**
     * Posts kv (name, value, name, value...) as a JSON object to url, with the files (if any) as a
     * multipart body, and hands the reply to cb on the main thread.
     */
    private void post(String url, List<File> files, final Object cb, Object... kv) {
        Request request;
        try {
            JsonObject params = new JsonObject();
            // Arguments are read in pairs: an even index is a name and the next index its value,
            // and an unpaired last element is skipped. Gson converts each value by its runtime
            // type: numbers stay numbers, Strings become JSON strings, and beans and lists become
            // objects and arrays.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                params.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
            }
            RequestBody body = RequestBody.create(JSON, params.toString());
            // With pictures the JSON body is replaced rather than extended: the same JSON goes as
            // the "params" text part, and each File goes as a "file" part named after the file.
            if (files != null && files.size() > 0) {
                MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("params", params.toString());
                for (File f : files) {
                    multi.addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
                }
                body = multi.build();
            }
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            deliver(cb, null, e.toString());
            return;
        }
        // enqueue runs the call on OkHttp's threads, so post returns at once. Both methods below
        // run off the main thread until deliver hands over.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    // The body is read in full before finally closes the response, and a read
                    // error is reported as a failure.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliver(cb, null, e.toString());
                    return;
                } finally {
                    response.close();
                }
                // A non-2xx status passes a null result, so deliver reports a failure whose
                // message is the status and the body text, e.g. "500 <body>".
                deliver(cb, response.isSuccessful() ? text : null, response.code() + " " + text);
            }
        });
    }

    private void deliver(final Object cb, final String result, final String error) {
        if (cb == null) {
            return;
        }
        // Computed before posting, on the network thread, so JSON parsing stays off the main
        // thread. A failed request has a null result, which gives an empty code and ok false.
        final String code = result == null ? "" : getServerRetCode(result);
        // One check covers the success codes of every service. Anything else, including "0" or a
        // missing code, gives false.
        final boolean ok = "00".equals(code) || "1".equals(code) || "200".equals(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // HttpRequestCallBack2 extends HttpRequestCallBack, so this first branch handles
                // it too. The two SocketServiceImp callbacks get null both on a network failure
                // and on a reply whose code is not a success code, so they can't tell those cases
                // apart.
                if (cb instanceof HttpRequestCallBack) {
                    if (result == null) {
                        ((HttpRequestCallBack) cb).onFailure(new HttpException(error), error);
                    } else {
                        ((HttpRequestCallBack) cb).onSuccess(result, ok);
                    }
                } else if (cb instanceof SocketServiceImp.SendServiceCallBack) {
                    ((SocketServiceImp.SendServiceCallBack) cb).callback(ok ? result : null);
                } else if (cb instanceof SocketServiceImp.SendServiceCallBack2) {
                    ((SocketServiceImp.SendServiceCallBack2) cb).callback(ok ? result : null, ok ? photos(result) : null);
                }
            }
        });
    }

    /** The "photos" array of a reply as PhotoInfo records. */
    private List<PhotoInfo> photos(String result) {
        List<PhotoInfo> list = new ArrayList<>();
        // Only called when the code was a success, so result has already parsed as a JSON object.
        // A missing "photos" key or one that is not an array gives an empty list.
        JsonElement arr = JsonParser.parseString(result).getAsJsonObject().get("photos");
        if (arr != null && arr.isJsonArray()) {
            for (JsonElement e : arr.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                PhotoInfo p = new PhotoInfo();
                // Absent fields default to 0 or "" rather than null.
                p.setPhotoId(o.has("photoId") ? o.get("photoId").getAsLong() : 0L);
                p.setUrl(o.has("url") ? o.get("url").getAsString() : "");
                p.setThumUrl(o.has("thumUrl") ? o.get("thumUrl").getAsString() : "");
                p.setVideoUrl(o.has("videoUrl") ? o.get("videoUrl").getAsString() : "");
                list.add(p);
            }
        }
        return list;
    }

    private static List<File> files(List<ImageItem> items) {
        List<File> list = new ArrayList<>();
        // A null list gives an empty list, and post treats an empty list as no pictures. Each item
        // contributes only its source path.
        if (items != null) {
            for (ImageItem item : items) {
                list.add(new File(item.getSourcePath()));
            }
        }
        return list;
    }

    /**
     * Both helpers pass null files, so only the calls that invoke post directly with files send
     * multipart bodies.
     */
    private void travel(String method, Object cb, Object... kv) {
        post(VersionDef.SERVICEURL + method, null, cb, kv);
    }

    private void social(String method, Object cb, Object... kv) {
        post(VersionDef.UPLOADSERVICEURL + method, null, cb, kv);
    }

    // ---------------- account ----------------

    public void login(String password, String mobile, String countryCode, HttpRequestCallBack cb) {
        travel("login", cb, "password", password, "mobile", mobile, "countryCode", countryCode);
    }

    public void signIn(UserInfoBean bean, HttpRequestCallBack cb) {
        travel("signIn", cb, "user", bean);
    }

    public void forgotPassword(String email, String mobile, String countryCode, HttpRequestCallBack cb) {
        travel("forgotPassword", cb, "email", email, "mobile", mobile, "countryCode", countryCode);
    }

    public void loginout(long userId, HttpRequestCallBack cb) {
        // Sends only the id, with no token or password.
        travel("loginout", cb, "userId", userId);
    }

    public void weChatLogin(String code, String appId, String nickName, String image, String imei, String deviceToken,
                            String deviceType, HttpRequestCallBack cb) {
        travel("weChatLogin", cb, "code", code, "appId", appId, "nickName", nickName, "image", image, "imei", imei,
                "deviceToken", deviceToken, "deviceType", deviceType);
    }

    public void getMyselfInfoById(long userId, HttpRequestCallBack cb) {
        travel("getMyselfInfoById", cb, "userId", userId);
    }

    public void getUserPhotoAndNameById(long userId, HttpRequestCallBack cb) {
        travel("getUserPhotoAndNameById", cb, "userId", userId);
    }

    public void editUserBaseInfo(UserInfoBean bean, HttpRequestCallBack cb) {
        travel("editUserBaseInfo", cb, "user", bean);
    }

    public void modifyPassword(long userId, String oldPassword, String newPassword, HttpRequestCallBack cb) {
        travel("modifyPassword", cb, "userId", userId, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public void editAvatar(long userId, String image, HttpRequestCallBack cb) {
        travel("editAvatar", cb, "userId", userId, "image", image);
    }

    /** Fetches url into path; onSuccess gets the decoded Bitmap (isSuccess false if it is no image). */
    public void downloadAvatar(final String url, final String path, final HttpDownloadCallBack cb) {
        Request request;
        try {
            // A Request.Builder with no body is a GET. An unparsable url fails here and reaches
            // onFailure without a network call.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            failDownload(cb, e.toString());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failDownload(cb, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body closes the response and fails with e.g. "HTTP
                // 404", and nothing is written to path.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    failDownload(cb, "HTTP " + response.code());
                    return;
                }
                File file = new File(path);
                // Creates missing parent folders so the copy has somewhere to write.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try {
                    FileUtils.copy(response.body().byteStream(), file);
                } catch (IOException e) {
                    // A failed copy removes the partial file, so a later decode can't pick up half
                    // an image.
                    file.delete();
                    failDownload(cb, e.toString());
                    return;
                } finally {
                    response.close();
                }
                // Decoding runs on the network thread after the response is closed. A file that
                // isn't an image decodes to null, which the callback sees as isSuccess false.
                final Object bitmap = BitmapFactory.decodeFile(path);
                // Without a callback the file is still saved; only the notice is skipped.
                if (cb == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(bitmap, bitmap != null);
                    }
                });
            }
        });
    }

    private void failDownload(final HttpDownloadCallBack cb, final String error) {
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error text goes both into the HttpException and as msg.
                cb.onFailure(new HttpException(error), error);
            }
        });
    }

    public void upLoadMiles(long userId, int miles, short milesType, HttpRequestCallBack cb) {
        // milesType is a short and goes as a JSON number.
        travel("upLoadMiles", cb, "userId", userId, "miles", miles, "milesType", milesType);
    }

    public void updateDeviceRegion(HttpRequestCallBack cb) {
        // Country and language come from the device's default Locale at call time, so en_GB sends
        // "GB" and "en".
        travel("updateDeviceRegion", cb, "userId", myId(), "country", Locale.getDefault().getCountry(),
                "language", Locale.getDefault().getLanguage());
    }

    public void queryTradeStatus(long userId, long orderId, HttpRequestCallBack cb) {
        travel("queryTradeStatus", cb, "userId", userId, "orderId", orderId);
    }

    // ---------------- boobuz profile, followers, bans ----------------

    public void getBoobuzInfor(long userId, HttpRequestCallBack cb) {
        travel("getBoobuzInfor", cb, "userId", userId);
    }

    public void editBoobuzInfor(long userId, String language, String city, String country, String avatar, String category,
                                String visible, HttpRequestCallBack cb) {
        travel("editBoobuzInfor", cb, "userId", userId, "language", language, "city", city, "country", country,
                "avatar", avatar, "category", category, "visible", visible);
    }

    public void updateBoobuzGeneralInfor(long userId, String language, String city, int country, int avatar, int category,
                                         boolean visible, HttpRequestCallBack cb) {
        // The ints and the boolean are turned into text first, so they go as JSON strings: country
        // 5 and visible true become "5" and "true".
        travel("updateBoobuzGeneralInfor", cb, "userId", userId, "language", language, "city", city, "country", "" + country,
                "avatar", "" + avatar, "category", "" + category, "visible", "" + visible);
    }

    /** userIds: one id or ids separated by commas. */
    public void getBoobuzInforList(String userIds, HttpRequestCallBack cb) {
        travel("getBoobuzInforList", cb, "userIds", userIds);
    }

    public void searchUser(String key, HttpRequestCallBack cb) {
        // The searching user is added from myId(), so the caller passes only the search text.
        travel("searchUser", cb, "key", key, "userId", myId());
    }

    public void getMyMatchs(long userId, HttpRequestCallBack cb) {
        travel("getMyMatchs", cb, "userId", userId);
    }

    public void addAsMyFollower(long userId, long followId, HttpRequestCallBack cb) {
        travel("addAsMyFollower", cb, "userId", userId, "followId", followId);
    }

    public void cancelFollow(long userId, long followId, HttpRequestCallBack cb) {
        travel("cancelFollow", cb, "userId", userId, "followId", followId);
    }

    public void getMyFollowers(long userId, HttpRequestCallBack cb) {
        travel("getMyFollowers", cb, "userId", userId);
    }

    public void banUser(long userId, long banUserId, HttpRequestCallBack cb) {
        travel("banUser", cb, "userId", userId, "banUserId", banUserId);
    }

    public void getBanUserByPage(long userId, int page, int pageSize, HttpRequestCallBack cb) {
        travel("getBanUserByPage", cb, "userId", userId, "page", page, "pageSize", pageSize);
    }

    /** The user's orders of one source ("Expedia", "Viator", "Ecab"; "" for all), newest first: reply "orders". */
    public void getMyOrders(long userId, String type, int page, int pageSize, HttpRequestCallBack cb) {
        // type "" asks for orders of all sources.
        travel("getMyOrders", cb, "userId", userId, "type", type, "page", page, "pageSize", pageSize);
    }

    // ---------------- place owner ----------------

    public void sendCommercialTenantInfo(CommercialTenantBean bean, HttpRequestCallBack cb) {
        travel("sendCommercialTenantInfo", cb, "userId", myId(), "tenant", bean);
    }

    public void getCommercialTenantInfo(HttpRequestCallBack cb) {
        travel("getCommercialTenantInfo", cb, "userId", myId());
    }

    public void updateCommercialTenantInfo(CommercialTenantBean bean, HttpRequestCallBack cb) {
        travel("updateCommercialTenantInfo", cb, "userId", myId(), "tenant", bean);
    }

    public void amOfflinePoiOwner(String staticName, long lat, long lng, String name, String licenseNumber,
                                  String licensePostcode, HttpRequestCallBack2 cb) {
        // lat and lng are longs here, so they go as whole JSON numbers.
        social("amOfflinePoiOwner", cb, "userId", myId(), "staticName", staticName, "lat", lat, "lng", lng, "name", name,
                "licenseNumber", licenseNumber, "licensePostcode", licensePostcode);
    }

    // ---------------- social: people, moments, likes ----------------

    public void discoverNewFriends(long userId, String gender, String categories, int page, int pageSize, HttpRequestCallBack2 cb) {
        social("discoverNewFriends", cb, "userId", userId, "gender", gender, "categories", categories, "page", page,
                "pageSize", pageSize);
    }

    /** usersJson: JSON array of user ids. */
    public void getNewMomentsByUserlist(String usersJson, long time, int page, int count, HttpRequestCallBack2 cb) {
        // usersJson is a String, so it goes as a JSON string holding the array text, e.g.
        // "users":"[3,7]", not as a nested array.
        social("getNewMomentsByUserlist", cb, "users", usersJson, "time", time, "page", page, "count", count);
    }

    public void likeMoment(Object momentId, Object momentType, HttpRequestCallBack2 cb) {
        // momentId and momentType are Object, so their JSON type follows what the caller passes: a
        // Long becomes a number, a String a quoted string.
        social("likeMoment", cb, "userId", myId(), "momentId", momentId, "momentType", momentType);
    }

    public void dislikeMoment(Object momentId, Object momentType, HttpRequestCallBack2 cb) {
        social("dislikeMoment", cb, "userId", myId(), "momentId", momentId, "momentType", momentType);
    }

    public void deleteMoment(Object momentId, Object momentType, HttpRequestCallBack2 cb) {
        social("deleteMoment", cb, "userId", myId(), "momentId", momentId, "momentType", momentType);
    }

    public void likeOnlinePoi(long poiId, int poiType, HttpRequestCallBack2 cb) {
        social("likeOnlinePoi", cb, "userId", myId(), "poiId", poiId, "poiType", poiType);
    }

    public void deleteComment(long commentId, int objType, long objId, HttpRequestCallBack2 cb) {
        social("deleteComment", cb, "userId", myId(), "commentId", commentId, "objType", objType, "objId", objId);
    }

    public void dislikeOnLinePoi(long poiId, int poiType, HttpRequestCallBack2 cb) {
        social("dislikeOnLinePoi", cb, "userId", myId(), "poiId", poiId, "poiType", poiType);
    }

    // ---------------- social: online POI page of a user ----------------

    /** idsJson: JSON array of {poiId, poiResourceType}. */
    public void getOnlinePoiInfoList3(long userId, String idsJson, HttpRequestCallBack2 cb) {
        // idsJson also goes as a single JSON string, as usersJson does above.
        social("getOnlinePoiInfoList3", cb, "userId", userId, "ids", idsJson);
    }

    public void getOnlinePoiInfo(long userId, int poiType, SocketServiceImp.SendServiceCallBack cb) {
        // Takes a SendServiceCallBack, so it receives the reply text only when the code is a
        // success, and null otherwise.
        social("getOnlinePoiInfo", cb, "userId", userId, "poiType", poiType);
    }

    public void getOnlinePoiPhotoByPage(long userId, int poiType, HttpRequestCallBack2 cb) {
        // Without page arguments the JSON has no page or pageSize keys at all.
        social("getOnlinePoiPhotoByPage", cb, "userId", userId, "poiType", poiType);
    }

    public void getOnlinePoiPhotoByPage(long userId, int poiType, int page, int pageSize, HttpRequestCallBack2 cb) {
        social("getOnlinePoiPhotoByPage", cb, "userId", userId, "poiType", poiType, "page", page, "pageSize", pageSize);
    }

    public void addOnlinePoiPhoto(List<ImageItem> photos, long userId, int poiType, SocketServiceImp.SendServiceCallBack2 cb) {
        // One of two picture uploads: photos become "file" parts, and the SendServiceCallBack2
        // also gets the reply's "photos" array as PhotoInfo records on success.
        post(VersionDef.UPLOADSERVICEURL + "addOnlinePoiPhoto", files(photos), cb, "userId", userId, "poiType", poiType);
    }

    public void deleteOnlinePoiPhotos(List<PhotoInfo> photos, long userId, int poiType, HttpRequestCallBack2 cb) {
        // photos is a list of PhotoInfo beans, which Gson writes as a JSON array of their fields.
        social("deleteOnlinePoiPhotos", cb, "userId", userId, "poiType", poiType, "photos", photos);
    }

    public void updateOnlinePoiInfor(List<ImageItem> photos, long userId, int poiType, String detail, String brief,
                                     SocketServiceImp.SendServiceCallBack2 cb) {
        // Also multipart; detail is sent under the key "content".
        post(VersionDef.UPLOADSERVICEURL + "updateOnlinePoiInfor", files(photos), cb, "userId", userId, "poiType", poiType,
                "content", detail, "brief", brief);
    }

    public void deleteOnlinePoiInforPhoto(List<PhotoInfo> photos, long inforId, int poiType, HttpRequestCallBack2 cb) {
        // Unlike deleteOnlinePoiPhotos, the user comes from myId() and the target is named by
        // inforId.
        social("deleteOnlinePoiInforPhoto", cb, "userId", myId(), "inforId", inforId, "poiType", poiType, "photos", photos);
    }

    // ---------------- social: products ----------------

    public void getOnlinePoiProducts(long userId, int poiType, HttpRequestCallBack2 cb) {
        social("getOnlinePoiProducts", cb, "userId", userId, "poiType", poiType);
    }

    public void getOfflinePoiProducts(String staticName, long lat, long lng, HttpRequestCallBack2 cb) {
        social("getOfflinePoiProducts", cb, "staticName", staticName, "lat", lat, "lng", lng);
    }

    public void addOnlinePoiProduct(long userId, int poiType, Object orderNum, Object productName, Object keyWords,
                                    Object description, List<PhotoInfo> photos, Object url, Object category,
                                    String productDetails, String price, String currency, HttpRequestCallBack2 cb) {
        // orderNum and the other Object arguments keep the JSON type of the value passed, while
        // price and currency are Strings and go as JSON strings.
        social("addOnlinePoiProduct", cb, "userId", userId, "poiType", poiType, "orderNum", orderNum, "productName", productName,
                "keyWords", keyWords, "description", description, "photos", photos, "url", url, "category", category,
                "productDetails", productDetails, "price", price, "currency", currency);
    }

    public void updateOnlinePoiProduct(long userId, int poiType, Object productId, Object productName, Object keyWords,
                                       Object description, List<PhotoInfo> photos, Object url, Object category,
                                       String productDetails, String price, String currency, HttpRequestCallBack2 cb) {
        // The product is named under the key "id", as in deleteOnlinePoiProduct.
        social("updateOnlinePoiProduct", cb, "userId", userId, "poiType", poiType, "id", productId, "productName", productName,
                "keyWords", keyWords, "description", description, "photos", photos, "url", url, "category", category,
                "productDetails", productDetails, "price", price, "currency", currency);
    }

    public void deleteOnlinePoiProduct(long userId, int poiType, long productId, HttpRequestCallBack2 cb) {
        social("deleteOnlinePoiProduct", cb, "userId", userId, "poiType", poiType, "id", productId);
    }

    // ---------------- taxi orders ----------------

    public void submitOrder(OrderBean order, HttpRequestCallBack cb) {
        travel("submitOrder", cb, "userId", myId(), "order", order);
    }

    public void driverTakeOrder(long driverId, long orderId, int state, HttpRequestCallBack cb) {
        // The driver calls send the driver's id under "userId", so the server gets the same key
        // for drivers and passengers.
        travel("driverTakeOrder", cb, "userId", driverId, "orderId", orderId, "state", state);
    }

    public void payForTakeOrder(long driverId, long orderId, int state, HttpRequestCallBack cb) {
        travel("payForTakeOrder", cb, "userId", driverId, "orderId", orderId, "state", state);
    }

    public void pickUpPassenger(long driverId, long orderId, int state, HttpRequestCallBack cb) {
        travel("pickUpPassenger", cb, "userId", driverId, "orderId", orderId, "state", state);
    }

    public void passengerCancelOrder(long userId, long orderId, int state, String reason, HttpRequestCallBack cb) {
        travel("passengerCancelOrder", cb, "userId", userId, "orderId", orderId, "state", state, "reason", reason);
    }

    public void driverCancelOrder(long driverId, long orderId, int state, String reason, HttpRequestCallBack cb) {
        travel("driverCancelOrder", cb, "userId", driverId, "orderId", orderId, "state", state, "reason", reason);
    }

    public void getPassengerInfo(long driverId, long passengerId, HttpRequestCallBack cb) {
        travel("getPassengerInfo", cb, "userId", driverId, "passengerId", passengerId);
    }

    public void getDriverInfor(long passengerId, long driverId, String orderId, HttpRequestCallBack cb) {
        // orderId is a String here, so it goes as a JSON string, unlike the long order ids of the
        // other taxi calls.
        travel("getDriverInfor", cb, "userId", passengerId, "driverId", driverId, "orderId", orderId);
    }

    /** A payment step of a trip; payment.state tells which (60 price sent, 62 cash, 70 paid). payMode may be null. */
    public void payOrder(PaymentBean payment, DefaultPaymentModeBean payMode, HttpRequestCallBack cb) {
        // Gson writes both beans field by field.
        travel("payOrder", cb, "userId", myId(), "payment", payment, "payMode", payMode);
    }

    /** Orders waiting for a driver around the mercator point x/y; the reply's "orders" array. */
    public void getAroundOrders(long driverId, float x, float y, HttpRequestCallBack cb) {
        // x and y are floats and go as JSON numbers.
        travel("getAroundOrders", cb, "userId", driverId, "x", x, "y", y);
    }

    /** The orders a driver has taken and not yet closed; the reply's "orders" array. */
    public void getDriverOrders(long driverId, HttpRequestCallBack cb) {
        travel("getDriverOrders", cb, "userId", driverId);
    }

    public void addOrderComplain(long userId, long orderId, String reason, HttpRequestCallBack cb) {
        travel("addOrderComplain", cb, "userId", userId, "orderId", orderId, "reason", reason);
    }

    public void addECabOrderComment(String rideReference, long userId, String driverId, int grade, String comment, HttpRequestCallBack cb) {
        travel("addECabOrderComment", cb, "rideReference", rideReference, "userId", userId, "driverId", driverId,
                "grade", grade, "comment", comment);
    }

    // ---------------- partner cabs ----------------

    public void queryECabRide(Object userId, String rideReference, HttpRequestCallBack cb) {
        travel("queryECabRide", cb, "userId", userId, "rideReference", rideReference);
    }

    public void prePayECabRideSucceed(ECabOrderBean order, HttpRequestCallBack cb) {
        travel("prePayECabRideSucceed", cb, "userId", myId(), "ride", order);
    }

    public void payEcabByCash(NewOrderInfoBean order, HttpRequestCallBack cb) {
        travel("payEcabByCash", cb, "userId", myId(), "order", order);
    }

    public void changeEcabOrderState(String orderId, String state, HttpRequestCallBack cb) {
        // The key is "orderID" with a capital D, unlike the "orderId" of the other calls, and
        // state is a String.
        travel("changeEcabOrderState", cb, "orderID", orderId, "state", state);
    }

    public void getECabOrderComment(String rideReference, long userId, String driverId, HttpRequestCallBack cb) {
        travel("getECabOrderComment", cb, "rideReference", rideReference, "userId", userId, "driverId", driverId);
    }

    // ---------------- hotels ----------------

    public void searchExpediaHotelByIdList(String locale, String currencyCode, String hotelIdList, String arrivalDate,
                                           String departureDate, int numberOfResults, String roomGroup, HttpRequestCallBack cb) {
        travel("searchExpediaHotelByIdList", cb, "locale", locale, "currencyCode", currencyCode, "hotelIdList", hotelIdList,
                "arrivalDate", arrivalDate, "departureDate", departureDate, "numberOfResults", numberOfResults, "roomGroup", roomGroup);
    }

    public void searchExpediaHotelByLocation(String locale, String currencyCode, double latitude, double longitude,
                                             int searchRadius, String searchRadiusUnit, String arrivalDate, String departureDate,
                                             int numberOfResults, String roomGroup, boolean moreResultsAvailable, String sort,
                                             float minRate, float maxRate, String propertyCategory, HttpRequestCallBack cb) {
        // minRate and maxRate are floats and moreResultsAvailable is a boolean, so they go as a
        // JSON number and a boolean; the dates go as the Strings given.
        travel("searchExpediaHotelByLocation", cb, "locale", locale, "currencyCode", currencyCode, "latitude", latitude,
                "longitude", longitude, "searchRadius", searchRadius, "searchRadiusUnit", searchRadiusUnit,
                "arrivalDate", arrivalDate, "departureDate", departureDate, "numberOfResults", numberOfResults,
                "roomGroup", roomGroup, "moreResultsAvailable", moreResultsAvailable, "sort", sort, "minRate", minRate,
                "maxRate", maxRate, "propertyCategory", propertyCategory);
    }

    public void queryMoreHotelByLocation(String locale, String currencyCode, String cacheKey, String cacheLocation,
                                         HttpRequestCallBack cb) {
        travel("queryMoreHotelByLocation", cb, "locale", locale, "currencyCode", currencyCode, "cacheKey", cacheKey,
                "cacheLocation", cacheLocation);
    }

    public void searchExpediaAvailableRoom(String hotelId, String arrivalDate, String departureDate, String roomGroup,
                                           HttpRequestCallBack cb) {
        travel("searchExpediaAvailableRoom", cb, "hotelId", hotelId, "arrivalDate", arrivalDate, "departureDate", departureDate,
                "roomGroup", roomGroup);
    }

    public void getExpediaPaymode(String locale, String currencyCode, String hotelId, String supplierType, String rateType,
                                  HttpRequestCallBack cb) {
        travel("getExpediaPaymode", cb, "locale", locale, "currencyCode", currencyCode, "hotelId", hotelId,
                "supplierType", supplierType, "rateType", rateType);
    }

    /** Records the order before the booking; the reply's "orderInfo" is the new order. */
    public void submitExpediaHotelRecord(Object hotelId, String arrivalDate, String departureDate, Object supplierType,
                                         String rateType, Object roomCount, List<?> rooms, Object rateCode, Object roomTypeCode,
                                         long time, long userId, ReservationInfo reservation, HttpRequestCallBack2 cb) {
        // Posted to the travel URL although it takes an HttpRequestCallBack2; deliver treats both
        // callback types the same way.
        travel("submitExpediaHotelRecord", cb, "hotelId", hotelId, "arrivalDate", arrivalDate, "departureDate", departureDate,
                "supplierType", supplierType, "rateType", rateType, "roomCount", roomCount, "rooms", rooms, "rateCode", rateCode,
                "roomTypeCode", roomTypeCode, "time", time, "userId", userId, "reservation", reservation);
    }

    public void reservExpediaHotelDirect(Object hotelId, String arrivalDate, String departureDate, Object supplierType,
                                         String rateType, Object roomCount, List<?> rooms, Object rateCode, Object roomTypeCode,
                                         long time, long userId, ReservationInfo reservation, Object rateKey,
                                         AddressInfoBean address, String amount, Object currency, Object orderId, Object orderType,
                                         HttpRequestCallBack2 cb) {
        // Carries the record fields plus the payment data in one call. amount is a String, so it
        // goes as a JSON string.
        travel("reservExpediaHotelDirect", cb, "hotelId", hotelId, "arrivalDate", arrivalDate, "departureDate", departureDate,
                "supplierType", supplierType, "rateType", rateType, "roomCount", roomCount, "rooms", rooms, "rateCode", rateCode,
                "roomTypeCode", roomTypeCode, "time", time, "userId", userId, "reservation", reservation, "rateKey", rateKey,
                "address", address, "amount", amount, "currency", currency, "orderId", orderId, "orderType", orderType);
    }

    /** Books a recorded order once it is paid. */
    public void reservExpediaHotel(String orderId, String orderType, HttpRequestCallBack cb) {
        travel("reservExpediaHotel", cb, "userId", myId(), "orderId", orderId, "orderType", orderType);
    }

    public void queryExpediaItineray(long itineraryId, String email, HttpRequestCallBack cb) {
        travel("queryExpediaItineray", cb, "itineraryId", itineraryId, "email", email);
    }

    public void cancelExpediaReservation(Object orderId, String supplier, Object confirmationNumber, String reason,
                                         HttpRequestCallBack cb) {
        travel("cancelExpediaReservation", cb, "orderId", orderId, "supplier", supplier, "confirmationNumber",
                confirmationNumber, "reason", reason);
    }

    // ---------------- tours ----------------

    public void bookCalculateprice(List<CalculateItem> items, HttpRequestCallBack cb) {
        // items is written as a JSON array of CalculateItem objects, with the user added from
        // myId().
        travel("bookCalculateprice", cb, "userId", myId(), "items", items);
    }

    public void bookTourgrades(ViatorBookerBean booker, ViatorPayDetailBean payDetail, List<ViatorItemBean> items,
                               HttpRequestCallBack cb) {
        travel("bookTourgrades", cb, "userId", myId(), "booker", booker, "payDetail", payDetail, "items", items);
    }

    public void bookPast(Object voucherKey, HttpRequestCallBack cb) {
        travel("bookPast", cb, "voucherKey", voucherKey);
    }

    /** type: "CANCEL" or "AMEND". */
    public void bookMybookingsMsg(Object itineraryId, Object itemId, String type, String message, HttpRequestCallBack cb) {
        travel("bookMybookingsMsg", cb, "itineraryId", itineraryId, "itemId", itemId, "type", type, "message", message);
    }

    public void pickupHotels(String productCode, HttpRequestCallBack cb) {
        // productCode is the only argument, so no user id is sent.
        travel("pickupHotels", cb, "productCode", productCode);
    }
}
