/*
 * Runs the account flows of the app: registration, login, fetching and caching the user profile,
 * avatar download and upload, two profile-status lookups, and logout. A successful sign-up goes
 * straight into login with the same credentials. Login stores the ids and type in SettingUtil and
 * a default user in UserOperDb, then calls saveUserInfo to fetch the profile and avatar before
 * reporting success. Every server result arrives through HttpServicesImp callbacks. saveUserInfo,
 * getBoobuzInfor and getOnlinePoiInfor share three static flags, and the last two report success
 * only once all three are set. Logout clears the local user data, reconnects push and broadcasts
 * the change.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.UserOperDb;
import com.synoria.map.Utils;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.activitys.RegisterActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.FileUtils;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UserUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the only state kept between calls is the three flag fields declared
 * further down.
 */
public class GuideUserLogic {
    /**
     * Shows the registering dialog and sends the sign-up request. On server success it logs in
     * with the same password, mobile and country code, then maps the login outcome to
     * registSuccess or registFailure(true). Every failure of the sign-up itself reports
     * registFailure(false).
     */
    public static void regist(final UserInfoBean bean, final Context context, final String nationalAbb, final RegisterCallBack registerCallBack) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertRegistering), true);
        // DialogShowLogic.dialog refers to the dialog that showDialog has just created, so the
        // listener must be attached after that call. Returning false leaves the key unconsumed, so
        // the dialog's own back handling still runs.
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        HttpServicesImp.getInstance().signIn(bean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                //注册成功
                if (isSuccess) {
                    Tools.showToast(R.string.sAlertRegisterSucess);
                    Debuglog.i("loginstate","registsuccess");
                    // nationalAbb is passed only so that login can store the combined region and
                    // mobile key.
                    login(bean.getPassword(), bean.getMobile(), bean.getCountryCode(), nationalAbb, context, new LoginCallBack() {
                        @Override
                        public void loginSuccess() {
                            registerCallBack.registSuccess();
                        }

                        @Override
                        public void loginFailure(String code) {
                            registerCallBack.registFailure(true);
                        }
                    });
                } else {
                    try {
                        // 注册失败判断原因
                        JSONObject obj = new JSONObject(result);
                        // optString gives an empty string when "code" is absent, which falls
                        // through to the generic failure toast. For example, {"code":"11"} shows
                        // the nickname-taken message.
                        String code = obj.optString("code");
                        if (code.equals("04")) {
                            Tools.showToast(R.string.sAlertMobileExist);
                        } else if (code.equals("11")) {
                            Tools.showToast(R.string.sAlertNickNameExist);
                        } else {
                            Tools.showToast(R.string.sAlertRegiserFail);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON skips every toast but still reaches
                        // registFailure(false) below.
                        e.printStackTrace();
                    }
                    Debuglog.i("loginstate","registfailure");
                    registerCallBack.registFailure(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // This is a transport-level failure, as opposed to the server rejecting the data
                // in onSuccess.
                Tools.showToast(R.string.sAlertNetError);
                Debuglog.i("loginstate","registnetwrong");
                registerCallBack.registFailure(false);
            }
        });
    }

    /**
     * Logs in. On success it reads the user id, type and certification from the reply and persists
     * them, then stores the credentials as the default user. It calls saveUserInfo and fires
     * loginSuccess only after the profile has been saved and the avatar handled. Any parse,
     * profile or network failure reports loginFailure with an empty code. A server rejection
     * passes on its own "code" value.
     */
    public static void login(final String password, final String mobile, final String countryCode, final String nationalAbb, final Context context , final LoginCallBack loginCallBack) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertLogining), false);
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // The same back-key listener is attached here. This time showDialog gets false as its
        // third argument, while regist passes true.
        HttpServicesImp.getInstance().login(password, mobile, countryCode, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    Debuglog.i("loginstate","loginsuccess");
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        String loginId = obj.optString("loginId");
                        // The key is built as nationalAbb-countryCode=mobile. For example, "US",
                        // "1" and "5550100" give "US-1=5550100". It is saved before the required
                        // fields are read, so it stays saved even if the getInt or getLong below
                        // throws.
                        SettingUtil.getInstance().saveRegionCodeMobile(nationalAbb + "-" + countryCode + "="
                                + mobile);
                        // getInt and getLong throw a JSONException when the field is missing,
                        // which sends control to loginFailure(""). optInt gives certify a value of
                        // 0 instead.
                        int userType = obj.getInt("userType");
                        final long userId = obj.getLong("id");

                        int userCertify = obj.optInt("certify");
                        //保存用户类型
                        SettingUtil.getInstance().saveBitUserType(userType);
                        SettingUtil.getInstance().saveUserCertify(userCertify);
                        SettingUtil.getInstance().saveUserId(userId);
                        // 登录成功插入默认登陆用户

                        DefaultUser dUser = new DefaultUser();
                        dUser.setCountryCode(countryCode);
                        dUser.setMobile(mobile);
                        dUser.setPassword(password);
                        // The credentials are stored exactly as entered, including the plain
                        // password argument.
                        UserOperDb.getInstance().saveDefaultUser(dUser);

                        saveUserInfo(userId, context, new SaveUserInfoCallBack() {
                            @Override
                            public void saveUserInfoSuccess() {
                                // The caller is told of success before the local JSON snapshot
                                // below is written.
                                loginCallBack.loginSuccess();
                                // The profile row stored by saveUserInfo is read back and enriched
                                // with this reply's loginId, the device IMEI and the fixed local
                                // avatar path. Gson then serializes it to UserUtils. If no row is
                                // found, no snapshot is written, but success has already been
                                // reported.
                                UserInfoBean user = UserOperDb.getInstance().getUserInfo(userId);
                                if (user != null) {
                                    user.setUserId(userId);
                                    user.setImei(Tools.getIemi());
                                    user.setLoginId(loginId);
                                    user.setNativeImageUrl(FileUtils
                                            .getUserHeaderNativePath(userId));
                                    // 登录成功后将用户信息保存到本地
                                    Gson gson = new Gson();
                                    String json = gson.toJson(user);
                                    UserUtils.write(json);
                                }
                            }

                            @Override
                            public void saveUserInfoFailure() {
                                // A profile or avatar failure is reported with an empty code, the
                                // same as a network failure. Callers can only tell a server
                                // rejection apart by a non-empty code.
                                loginCallBack.loginFailure("");
                            }
                        });
                    } catch (JSONException e) {
                        Debuglog.i("loginstate","loginjsonexception");
                        loginCallBack.loginFailure("");
                    }
                } else {
                    // 登录失败
                    try {
                        // getString throws when "code" is missing, and the catch below then
                        // reports an empty code.
                        String code = new JSONObject(result).getString("code");
                        loginCallBack.loginFailure(code);
                    } catch (JSONException e) {
                        Debuglog.i("loginstate","loginjsonexception");
                        loginCallBack.loginFailure("");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The network error message is logged only; the user sees a generic network toast.
                Debuglog.i("loginstate","onFailure:"+msg);
                Tools.showToast(R.string.sAlertNetError);
                loginCallBack.loginFailure("");
            }
        });
    }

    /**
     * These three flags are set true as each of the three profile loads completes. saveUserInfo
     * sets header but never clears it. Only the combined check in getBoobuzInfor and
     * getOnlinePoiInfor resets all three to false after firing success. They are unsynchronized
     * statics, and getOnlinePoiInfor writes to them from a worker thread.
     */
    private static boolean header = false;
    private static boolean boobuz = false;
    private static boolean boobuzPhoto = false;
    /**
     * Fetches the user's own profile, parses it with Gson into UserInfoBean, stores it in
     * UserOperDb, and downloads the avatar when the profile has an image URL. A server or network
     * failure reports failure, shows a toast and calls activityFinish to reset the stored user id.
     */
    public static void saveUserInfo(final long userId, final Context context , final SaveUserInfoCallBack saveUserInfoCallBack) {
        HttpServicesImp.getInstance().getMyselfInfoById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    Debuglog.i("loginstate","saveinfosuccess");
                    // 登录成后去获取个人信息
                    Gson gson = new Gson();
                    UserInfoBean user = gson.fromJson(result, UserInfoBean.class);
                    user.setUserId(userId);
                    // saveUser has already run here, so whenever that save worked, the lookup
                    // below finds the row and the same data is then written again through
                    // updateUser.
                    UserOperDb.getInstance().saveUser(user);
                    //判断一下数据库是不是有这个用户，如果没有直接添加
                    UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
                    if (bean == null) {
                        UserOperDb.getInstance().saveUser(user);
                    } else {
                        UserOperDb.getInstance().updateUser(user, userId);
                    }
                    // With an image URL, success waits for the download, and a failed download
                    // fails the whole save even though the profile is already stored. With no URL,
                    // success is reported at once.
                    if (!TextUtils.isEmpty(user.getImage())) {
                        downloadUserHead(context, user.getImage(), FileUtils.getUserHeaderNativePath(userId), new DownLoadAvatarCallBack() {
                            @Override
                            public void downLoadAvatarSuccess() {
                                header = true;
                                if (saveUserInfoCallBack != null) {
                                    saveUserInfoCallBack.saveUserInfoSuccess();
                                }
                            }

                            @Override
                            public void downLoadAvatarFailure() {
                                if (saveUserInfoCallBack != null) {
                                    saveUserInfoCallBack.saveUserInfoFailure();
                                }
                            }
                        });
                    }
                    else{
                        Debuglog.i("loginstate","downloadUserHeadSuccess_noheader");
                        header = true;
                        if (saveUserInfoCallBack != null) {
                            saveUserInfoCallBack.saveUserInfoSuccess();
                        }
                    }
                    // This is posted right after the download starts, without waiting for it, and
                    // runs whether or not the download succeeds. It passes 1 here, where
                    // loginOutSetting passes 2.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ModifyMyselfBoobuz(userId, 1);
                        }
                    });
                }else{
                    Debuglog.i("loginstate","saveUserInfoFailure");
                    if(saveUserInfoCallBack != null){
                        saveUserInfoCallBack.saveUserInfoFailure();
                    }
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();

                    //finish
                    activityFinish(context);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate","saveUserInfoonFailure:"+msg);
                if(saveUserInfoCallBack != null){
                    saveUserInfoCallBack.saveUserInfoFailure();
                }
                Tools.showToast(R.string.sAlertNetError);
                activityFinish(context);
            }
        });
    }

    public interface SaveUserInfoCallBack{
        void saveUserInfoSuccess();
        void saveUserInfoFailure();
    }
    public interface  LoginCallBack{
        void loginSuccess();
        void loginFailure(String code);
    }
    public interface  RegisterCallBack{
        void registSuccess();
        /**
         * loginFailed is true only when registration itself succeeded and the automatic login that
         * followed failed.
         */
        void registFailure(boolean loginFailed);
    }
    /**
     * Deletes any existing file at path before downloading, so the previous avatar is gone even if
     * this download fails. The return value of delete is ignored. The result reaches the caller
     * only through downLoadAvatarCallBack, which must not be null.
     */
    public static void  downloadUserHead(final Context context ,String url , final String path ,final DownLoadAvatarCallBack downLoadAvatarCallBack){
        File f = new File(path );
        if (f.exists()) {
            f.delete();
        }
        HttpServicesImp.getInstance().downloadAvatar(url, path, new HttpServicesImp.HttpDownloadCallBack() {
            @Override
            public void onSuccess(Object object, boolean isSuccess) {
                // isSuccess false means the request completed but the download was not accepted.
                // It is reported the same way as a network failure.
                if(isSuccess){
                    Debuglog.i("loginstate","downloadheadersuccess");
                    downLoadAvatarCallBack.downLoadAvatarSuccess();
                }else{
                    Debuglog.i("loginstate","downloadheaderfailure");
                    downLoadAvatarCallBack.downLoadAvatarFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate","downloadheadernetwrong");
                downLoadAvatarCallBack.downLoadAvatarFailure();
            }
        });
    }
    public interface  DownLoadAvatarCallBack{
        void downLoadAvatarSuccess();
        void downLoadAvatarFailure();
    }
    /**
     * Loads the visible, city and avatar fields and stores them in SettingUtil. It then marks its
     * own flag and, if the header and photo loads are also done, fires success once and clears all
     * three flags.
     */
    public static void  getBoobuzInfor(final long userId , final SaveUserInfoCallBack saveUserInfoCallBack){
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String data, boolean isSuccess) {
                if (isSuccess) {
                    Debuglog.i("loginstate","getBoobuzInforSuccess");
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                        // Success is recorded before the fields are read. A missing field throws,
                        // and the catch sets it back to false.
                        SettingUtil.getInstance().setSuccessBoobuz(true);
                        String visible = obj.getString("visible");
                        String city = obj.getString("city");
                        String avatar = obj.getString("avatar");
                        SettingUtil.getInstance().setAvatar(avatar);
                        SettingUtil.getInstance().setBoobuz(city);
                        // Only the exact strings "true" and "false" change the public setting. Any
                        // other value leaves the previous setting in place.
                        if (visible.equals("true")) {
                            SettingUtil.getInstance().setIsPublic(true);
                        }
                        if (visible.equals("false")) {
                            SettingUtil.getInstance().setIsPublic(false);
                        }
                        boobuz = true;
                        if(header && boobuz && boobuzPhoto) {
                            if(saveUserInfoCallBack != null){
                                saveUserInfoCallBack.saveUserInfoSuccess();
                            }
                            header = false;
                            boobuz = false;
                            boobuzPhoto = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(saveUserInfoCallBack != null){
                            saveUserInfoCallBack.saveUserInfoFailure();
                        }
                        SettingUtil.getInstance().setSuccessBoobuz(false);
                        Debuglog.i("loginstate","getBoobuzInforJSONException");
                    }
                } else {
                    Debuglog.i("loginstate","getBoobuzInforFailure");
                    if(saveUserInfoCallBack != null){
                        saveUserInfoCallBack.saveUserInfoFailure();
                    }
                    SettingUtil.getInstance().setSuccessBoobuz(true);
                    SettingUtil.getInstance().setAvatar("19");
                    SettingUtil.getInstance().setBoobuz("");
                    SettingUtil.getInstance().setIsPublic(false);
                    SettingUtil.getInstance().setSuccessBoobuz(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("loginstate","getBoobuzInforonFailure:"+msg);
                SettingUtil.getInstance().setSuccessBoobuz(false);
                if(saveUserInfoCallBack != null){
                    saveUserInfoCallBack.saveUserInfoFailure();
                }
            }
        });
    }

    /**
     * Runs only on Wi-Fi or when the 4G setting is on; otherwise it fails at once. It asks for the
     * online details of a single entry and records whether that entry has photos. It then marks
     * its own flag and applies the same all-three check as getBoobuzInfor.
     */
    public static void  getOnlinePoiInfor(final long userId ,final SaveUserInfoCallBack saveUserInfoCallBack){
        if ((Utils.isWifiOk()) || SettingUtil.getInstance().is4GLiveFuncOpen()) {
            List<BoobuzParamInfo> infoList = new ArrayList<BoobuzParamInfo>();
            BoobuzParamInfo info = new BoobuzParamInfo();
            // The entry id comes from the user id stored by login, not from the userId argument,
            // which goes to the request on its own. The request body is a one-element JSON array
            // with resource type 3.
            info.setPoiId(SettingUtil.getInstance().getUserId());
            info.setPoiResourceType(3);
            infoList.add(info);
            String jsonString = new Gson().toJson(infoList);
            HttpServicesImp.getInstance().getOnlinePoiInfoList3(userId, jsonString, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(final String data, boolean isSuccess) {
                    if (isSuccess) {
                        // The rest of the handling runs on a new thread, so every callback and
                        // flag write below happens off the thread that delivered the reply.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result from the conversion is treated as a failure, the
                                // same as a server failure.
                                String result = CTopWnd.RevertJSONPhotoSequence(data);
                                if (result != null) {
                                    SettingUtil.getInstance().setBoobuInfozSuccess(true);
                                    Debuglog.i("loginstate","getOnlinePoiInfoSuccess");
                                    try {
                                        // Only the first element of "infor" is read. A missing or
                                        // empty array records no photos but still counts as a
                                        // completed load.
                                        JSONArray infor = new JSONObject(result).optJSONArray("infor");
                                        if (infor != null && infor.length() != 0) {
                                            JSONObject object = infor.getJSONObject(0);
                                            PoiOnlineInfoBean onlinePoiInfoBean = new Gson().fromJson(object.toString(), PoiOnlineInfoBean.class);
                                            if (onlinePoiInfoBean != null) {
                                                List<PhotoInfo> photos = onlinePoiInfoBean.getPhotos();
                                                if (photos != null && photos.size() > 0) {
                                                    SettingUtil.getInstance().setIsFilledBoobuzPhoto(true);
                                                } else {
                                                    SettingUtil.getInstance().setIsFilledBoobuzPhoto(false);
                                                }
                                            }
                                            // The flag is set even when Gson gives a null bean, in
                                            // which case the photo setting keeps its previous
                                            // value.
                                            boobuzPhoto = true;
                                            if(header && boobuz && boobuzPhoto) {
                                                if(saveUserInfoCallBack != null){
                                                    saveUserInfoCallBack.saveUserInfoSuccess();
                                                }
                                                header = false;
                                                boobuz = false;
                                                boobuzPhoto = false;
                                            }
                                        } else {
                                            SettingUtil.getInstance().setIsFilledBoobuzPhoto(false);
                                            boobuzPhoto = true;
                                            if(header && boobuz && boobuzPhoto) {
                                                if(saveUserInfoCallBack != null){
                                                    saveUserInfoCallBack.saveUserInfoSuccess();
                                                }
                                                header = false;
                                                boobuz = false;
                                                boobuzPhoto = false;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Debuglog.i("loginstate","getOnlinePoiInfoJSONException");
                                        if(saveUserInfoCallBack != null){
                                            saveUserInfoCallBack.saveUserInfoFailure();
                                        }
                                        SettingUtil.getInstance().setBoobuInfozSuccess(false);
                                        e.printStackTrace();
                                    }
                                } else {
                                    Debuglog.i("loginstate","getOnlinePoiInfoFailure");
                                    if(saveUserInfoCallBack != null){
                                        saveUserInfoCallBack.saveUserInfoFailure();
                                    }
                                    SettingUtil.getInstance().setBoobuInfozSuccess(false);
                                }
                            }
                        }).start();

                    } else {
                        Debuglog.i("loginstate","getOnlinePoiInfoFailure");
                        if(saveUserInfoCallBack != null){
                            saveUserInfoCallBack.saveUserInfoFailure();
                        }
                        SettingUtil.getInstance().setBoobuInfozSuccess(false);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Debuglog.i("loginstate","getOnlinePoiInfoNetWorong");
                    if(saveUserInfoCallBack != null){
                        saveUserInfoCallBack.saveUserInfoFailure();
                    }
                    SettingUtil.getInstance().setBoobuInfozSuccess(false);
                }
            });
        }else{
            // There is no usable connection under the current settings, so nothing is requested.
            Debuglog.i("loginstate","isWifi4Gwrong");
            if(saveUserInfoCallBack != null){
                saveUserInfoCallBack.saveUserInfoFailure();
            }
            SettingUtil.getInstance().setBoobuInfozSuccess(false);
        }
    }
    /**
     * Resets the stored user id to -1 for any context. Only when the context is a RegisterActivity
     * does it open GuideLoginActivity with showPos 0 and close the register screen. A context that
     * is not an Activity throws at the cast, which the catch absorbs after the id has already been
     * reset.
     */
    private static void activityFinish(Context context){
        try {
            //重置id
            SettingUtil.getInstance().saveUserId(-1L);
            Activity activity = (Activity)context;
            if (activity instanceof RegisterActivity) {
                Intent intent = new Intent(context, GuideLoginActivity.class);
                intent.putExtra("showPos", 0);
                context.startActivity(intent);
                activity.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On a new thread, uploads the image file through AmazonS3Util, then sends the returned URL to
     * the server. On success it copies the file to the fixed avatar path and updates the stored
     * profile row and Tools' user info. An empty upload URL fails without contacting the server.
     */
    public static void upLoadUserHeader(final long userId ,final String headerNativePath , final Context context ,final UpLoadUserHeaderListener upLoadUserHeaderListener){
        new Thread(new Runnable() {

            @Override
            public void run() {
                File file = new File(headerNativePath);
                String userPhoteUrl = AmazonS3Util.uploadFile(file, file.getName());
                if (!TextUtils.isEmpty(userPhoteUrl)) {
                    HttpServicesImp.getInstance().editAvatar(userId, userPhoteUrl, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String result,boolean isSuccess) {
                            if(isSuccess){
                                // 修改头像成功后需要拷贝一份到固定位置 & 更新数据库保存的头像信息
                                FileUtils.copyFile(headerNativePath, FileUtils.getUserHeaderNativePath(userId));
                                UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
                                bean.setImage(userPhoteUrl);
                                bean.setNativeImageUrl(FileUtils.getUserHeaderNativePath(userId));
                                Tools.updateUserInfo(userId, bean.getNickName(), userPhoteUrl);
                                UserOperDb.getInstance().updateUser(bean, userId);
                                Tools.showToast(R.string.sAlertModifySuccess);
                            }else{
                                Tools.showToast(R.string.sAlertModifyFail);
                            }
                            // The listener receives the server's isSuccess in both branches, after
                            // the matching toast.
                            upLoadUserHeaderListener.uploadUserHeader(isSuccess);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Tools.showToast(R.string.sAlertNetError);
                            upLoadUserHeaderListener.uploadUserHeader(false);
                        }
                    });
                } else {
                    Tools.showToast(R.string.sAlertModifyFail);
                    upLoadUserHeaderListener.uploadUserHeader(false);
                }
            }
        }).start();
    }
    public interface UpLoadUserHeaderListener{
        void uploadUserHeader(boolean success);
    }
    /**
     * 登出
     */
    public static void guideLoginOut(final long userId ,final Context context , LoginOutCallBack loginOutCallBack){
        // The lock is held only while the request is started, not until its callbacks run.
        synchronized (context){
            HttpServicesImp.getInstance().loginout(userId, new HttpServicesImp.HttpRequestCallBack(){
                @Override
                public void onSuccess(String result,boolean isSuccess) {
                    // Local logout runs whether or not the server call succeeds, so the client
                    // always ends logged out. Only the callback tells the two cases apart.
                    loginOutSetting(context,userId);
                    loginOutCallBack.loginOutSuccess();
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    loginOutSetting(context,userId);
                    loginOutCallBack.loginOutFailure();
                }
            });
        }
    }
    /**
     * Clears the local user data, closes the chat connection, tells the native layer with 2, and
     * applies Tools' logout settings. It then reconnects push and broadcasts that the user,
     * notifications and unread chat count have changed.
     */
    public static void loginOutSetting(final Context context , final long userId){
        UserOperDb.getInstance().deleteAll();
        XmppTools.closeConnected(false);
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ModifyMyselfBoobuz(userId, 2);
            }
        });
        Tools.loginoutSetting(context);
        // 重新注册Push服务
        PushService.actionStop();
        PushService.actionStart();
        // This broadcast goes through the given context, while the two that follow go through the
        // application instance.
        Intent intent = new Intent("user_id_change");
        context.sendBroadcast(intent);
        Intent i = new  Intent();
        i.setAction("db.notification.action.change");
        SynoriaApplication.getInstance().sendBroadcast(i);
        Intent i2 = new Intent();
        i2.setAction("db.chat.action.unread.msg");
        SynoriaApplication.getInstance().sendBroadcast(i2);
        // Overwrites the JSON snapshot written at login with an empty string.
        UserUtils.write("");
    }
    public interface LoginOutCallBack{
        void loginOutSuccess();
        void loginOutFailure();
    }
}
