/*
 * Static helpers that drive the taxi app's account flows. Each network method calls
 * HttpServicesImp with an anonymous callback and parses the JSON reply with Gson or org.json. It
 * writes the result into UserOperDb or SettingUtil and reports back through a listener or one of
 * the small callback interfaces declared at the bottom. Login chains its steps: login stores the
 * session, then saveUserInfo fetches the profile, downloads the avatar and starts the three Boobuz
 * profile queries, and regist runs login after a successful sign-up. The logout methods reset
 * connections and settings and send change broadcasts, while progress shows through the shared
 * DialogShowLogic dialog that many failure paths dismiss.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.FollowerOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.PushService;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.taxi.activitys.RegisterActivity;
import com.synoria.taxi.activitys.UserAccountActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.ECabDriverInfoBean;
import com.synoria.taxi.bean.GetPOIFullInforBean;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.taxi.bean.PoiInfoBean;
import com.synoria.taxi.bean.ShowUserInfoBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.AmazonS3Util;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SHA1Util;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. The network methods return before their callbacks run, so results reach the
 * caller only through the listener or callback it passes in.
 */
public class UserLogic {

    /**
     * Fetches a passenger's profile for the given driver, caches it in UserOperDb with user type 1
     * and hands it to the listener. When isSuccess is false or the request fails, nothing is
     * stored and the listener is not called.
     */
    public static void getPassengerInfo(final Context context,long driverId,final long passengerId,final UserInfoListener listener){
        HttpServicesImp.getInstance().getPassengerInfo(driverId, passengerId,new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String json, boolean isSuccess) {
                if(isSuccess){
                    Gson gson = new Gson();
                    // The user id comes from the passengerId argument rather than from the parsed
                    // reply. Fields not copied below keep the bean's defaults.
                    ShowUserInfoBean showUserInfoBean = gson.fromJson(json, ShowUserInfoBean.class);
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setUserId(passengerId);
                    userInfoBean.setUserType(1);
                    userInfoBean.setNickName(showUserInfoBean.getNickName());
                    userInfoBean.setCountryCode(showUserInfoBean.getCountryCode());
                    userInfoBean.setImage(showUserInfoBean.getImage());
                    userInfoBean.setGender(showUserInfoBean.getGender());
                    userInfoBean.setRealName(showUserInfoBean.getRealName());
                    userInfoBean.setMobile(showUserInfoBean.getMobile());
                    // The row is saved before the listener runs, so anything the listener reads
                    // back from UserOperDb already holds this profile.
                    UserOperDb.getInstance().saveUser(userInfoBean);
                    if(listener != null){
                        listener.getUserInfo(userInfoBean);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

        });
    }

    /**
     * Driver counterpart of getPassengerInfo. It passes null as the third request argument and
     * stores the profile with user type 2, adding rank, trades and plate number but not gender. On
     * any failure it dismisses the shared progress dialog instead of calling the listener.
     */
    public static void getDriverInfo(long passengerId,final long driverId,final UserInfoListener listener){
        HttpServicesImp.getInstance().getDriverInfor(passengerId, driverId,null,new HttpServicesImp.HttpRequestCallBack(){

            @Override
            public void onSuccess(String json, boolean isSuccess) {

                if(isSuccess){
                    Gson gson = new Gson();
                    ShowUserInfoBean driverInfoBean = gson.fromJson(json, ShowUserInfoBean.class);
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setUserId(driverId);
                    userInfoBean.setUserType(2);
                    userInfoBean.setRank(driverInfoBean.getRank());
                    userInfoBean.setNickName(driverInfoBean.getNickName());
                    userInfoBean.setCountryCode(driverInfoBean.getCountryCode());
                    userInfoBean.setImage(driverInfoBean.getImage());
                    userInfoBean.setRealName(driverInfoBean.getRealName());
                    userInfoBean.setTrades(driverInfoBean.getTrades());
                    userInfoBean.setPlateNum(driverInfoBean.getPlateNum());
                    userInfoBean.setMobile(driverInfoBean.getMobile());
                    UserOperDb.getInstance().saveUser(userInfoBean);
                    if(listener != null){
                        listener.getUserInfo(userInfoBean);
                    }
                }else{
                    // The listener is not called on this path, so this dismissal is what closes a
                    // dialog the caller opened.
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Loads the user's Boobuz settings and mirrors them into SettingUtil: a success flag, the
     * avatar, the city stored through setBoobuz, and the public flag.
     */
    public static void getBoobuzInfor(long userId) {
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    // The reply is parsed before isSuccess is checked. A body that is not JSON
                    // throws JSONException, which is only printed, and the success flag is then
                    // left unchanged.
                    JSONObject obj = new JSONObject(result);
                    if(isSuccess){
                        SettingUtil.getInstance().setSuccessBoobuz(true);
                        // getString throws JSONException when a key is absent. The success flag
                        // was set just before, so it stays true while the later setters are
                        // skipped.
                        String visible = obj.getString("visible");
                        String city = obj.getString("city");
                        String avatar = obj.getString("avatar");
                        SettingUtil.getInstance().setAvatar(avatar);
                        SettingUtil.getInstance().setBoobuz(city);

                        // visible is compared as text. Only exactly "true" or "false" changes the
                        // public flag, and any other value keeps the previous setting.
                        if(visible.equals("true")){
                            SettingUtil.getInstance().setIsPublic(true);
                        }
                        if(visible.equals("false")){
                            SettingUtil.getInstance().setIsPublic(false);
                        }
                    }else{
                        SettingUtil.getInstance().setSuccessBoobuz(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                SettingUtil.getInstance().setSuccessBoobuz(false);
            }
        });
    }

    /**
     * Requests the user's online POI photos, passing 3 as the second argument. It records in
     * SettingUtil whether the request succeeded and whether at least one photo came back.
     */
    public static void getPOIPhotos(long userId) {
        HttpServicesImp.getInstance().getOnlinePoiPhotoByPage(userId, 3, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String json, boolean isSuccess) {
                if(isSuccess){
                    SettingUtil.getInstance().setBoobuPhotozSuccess(true);
                    com.google.gson.Gson gson = new Gson();
                    GetPOIPhotosBean poiPhotosBean = null;
                    if(null != json){
                        // The JSON goes through CTopWnd.RevertJSONPhotoSequence before Gson parses
                        // it. The null check keeps that call from receiving null, and Gson returns
                        // null for null input, which the check below handles.
                        json = CTopWnd.RevertJSONPhotoSequence(json);
                    }
                    poiPhotosBean = gson.fromJson(json, GetPOIPhotosBean.class);

                    if(poiPhotosBean != null){
                        List<PhotoInfo> photos = poiPhotosBean.getPhotos();
                        // An empty or missing photo list counts as not filled. When the parsed
                        // bean is null, the filled flag keeps its previous value.
                        if(photos != null && photos.size() > 0){
                            SettingUtil.getInstance().setIsFilledBoobuzPhoto(true);
                        }else{
                            SettingUtil.getInstance().setIsFilledBoobuzPhoto(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

        });
    }

    /**
     * Fetches the user's full POI information through a callback that receives only the JSON
     * string. Here a null string stands for failure: the success flag is set to true only for a
     * non-null reply and is never set to false on this path.
     */
    public static void getPOIInforPhotos(long userId) {
        HttpServicesImp.getInstance().getOnlinePoiInfo(userId,3, new SocketServiceImp.SendServiceCallBack() {

            @Override
            public void callback(String json) {
                if(json != null){
                    SettingUtil.getInstance().setBoobuInfozSuccess(true);
                    com.google.gson.Gson gson = new Gson();
                    GetPOIFullInforBean fullInforBean = gson.fromJson(json, GetPOIFullInforBean.class);
                    PoiInfoBean poiInfoBean = fullInforBean.getInformation();
                    if(poiInfoBean != null){
                        String content = poiInfoBean.getContent();
                        List<PhotoInfo> photos = poiInfoBean.getPhoto();
                        // Info counts as filled only with both at least one photo and non-empty
                        // content. For example, two photos with empty content give false, and so
                        // does text with an empty photo list. When getInformation returns null,
                        // neither branch runs and the flag keeps its old value.
                        if(photos != null && photos.size() > 0 && !TextUtils.isEmpty(content)){
                            SettingUtil.getInstance().setIsFilledBoobuzInfo(true);
                        }else{
                            SettingUtil.getInstance().setIsFilledBoobuzInfo(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * Full logout from an Activity. It requests the follower list and saves it locally, restarts
     * the push service, closes the XMPP connection and tells the server. It then resets local
     * settings and rebuilds the task with MapActivity at the root and GuideLoginActivity on top.
     * The context must be an Activity, because it is cast for finish at the end.
     */
    public static void loginOut(final long userId, final Context context){
        // Synchronizing on the context makes two logout calls on the same context run one after
        // the other rather than interleaving their steps.
        synchronized (context) {
            BoobuzLogic.getInstance().getMyFollowers(
                    new BoobuzLogic.FollowCallBack(){

                        @Override
                        public void onCallback(Object obj) {
                            // A null result writes nothing, so the stored follower list keeps its
                            // previous content.
                            if (obj != null) {
                                List<FollowerBean> mList = (List<FollowerBean>) obj;
                                FollowerOperDb.getInstance().saveOrUpdateAll(mList);
                            }
                        }
                    });

            // actionStop followed by actionStart restarts the push service rather than leaving it
            // off.
            PushService.actionStop();
            PushService.actionStart();
            XmppTools.closeConnected(false);
            // With null as the callback, the server's logout result is not observed here.
            HttpServicesImp.getInstance().loginout(userId, null);

            // CTopWnd.ModifyMyselfBoobuz runs on zorroHandler's thread rather than inline, with 2
            // as its second argument. saveUserInfo posts the same call with 1.
            SynoriaApplication.zorroHandler.post(new Runnable(){

                @Override
                public void run() {
                    CTopWnd.ModifyMyselfBoobuz(userId,2);
                }
            });
            Tools.loginoutSetting(context);
            Intent intent = new Intent(SynoriaApplication.getInstance(), MapActivity.class);
            intent.setAction("android.intent.action.MAIN");
            // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts
            // MapActivity as the new root. The intent is built from the application context but
            // started through the given context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);

            // These two broadcasts tell receivers of the notification action and the unread-chat
            // action to refresh after the logout.
            Intent mIntent = new Intent();
            mIntent.setAction("db.notification.action.change");
            SynoriaApplication.getInstance().sendBroadcast(mIntent);
            Intent unreadIntent = new Intent();
            unreadIntent.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(unreadIntent);

            // GuideLoginActivity starts after MapActivity, so it sits on top of the new root. It
            // receives showPos 0 as an extra.
            Intent intent4 = new Intent(context, GuideLoginActivity.class);
            intent4.putExtra("showPos", 0);
            context.startActivity(intent4);
            ((Activity)context).finish();
        }
    }

    /**
     * Lighter logout that leaves the current screen in place. It does the same XMPP close, server
     * logout, posted Boobuz update and settings reset as loginOut, with an extra user_info_change
     * broadcast on the given context. It skips the follower save and starts no activities. The
     * push service restart comes after loginoutSetting here, not before the connection is closed.
     */
    public static void guideLoginOut(final long userId, final Context context){
        synchronized (context) {
            XmppTools.closeConnected(false);
            HttpServicesImp.getInstance().loginout(userId, null);
            SynoriaApplication.zorroHandler.post(new Runnable(){

                @Override
                public void run() {
                    CTopWnd.ModifyMyselfBoobuz(userId, 2);
                }
            });
            Tools.loginoutSetting(context);
            PushService.actionStop();
            PushService.actionStart();
            Intent intent = new Intent("user_info_change");
            context.sendBroadcast(intent);
            Intent mIntent = new Intent();
            mIntent.setAction("db.notification.action.change");
            SynoriaApplication.getInstance().sendBroadcast(mIntent);
            Intent unreadIntent = new Intent();
            unreadIntent.setAction("db.chat.action.unread.msg");
            SynoriaApplication.getInstance().sendBroadcast(unreadIntent);
        }
    }

    /**
     * 上传用户头像
     */
    public static void editAvatar(final long userId, final Context context,final BitmapCallBack callBack) {
        // The cropped image is read from the fixed path returned by getCropPath, so the crop step
        // must have written faceImage.png before this call.
        final String cropPath = getCropPath(context);
        // The S3 upload is a blocking call, so it runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty URL from uploadFile is treated as an upload failure and takes
                // the else branch.
                final String userPhoteUrl = AmazonS3Util.uploadFile(new File(cropPath),"avatar");
                if (!TextUtils.isEmpty(userPhoteUrl)) {
                    HttpServicesImp.getInstance().editAvatar(userId, userPhoteUrl,new
                            HttpServicesImp.HttpRequestCallBack() {
                                @Override
                                public void onSuccess(String json, boolean isSuccess) {
                                    if(isSuccess){
                                        // After a successful edit, the new URL is written to the
                                        // cached bean, to Tools.updateUserInfo along with the
                                        // nickname, and to the UserOperDb row, all before the
                                        // preview bitmap is decoded.
                                        final UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
                                        bean.setImage(userPhoteUrl);
                                        Tools.updateUserInfo(userId, bean.getNickName(), userPhoteUrl);
                                        UserOperDb.getInstance().updateUser(bean, userId);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // inSampleSize 2 decodes at half width and half height. A
                                        // 400x400 crop gives a 200x200 bitmap, a quarter of the
                                        // pixels.
                                        options.inSampleSize = 2;
                                        Bitmap bm = BitmapFactory.decodeFile(cropPath, options);
                                        // When decoding returns null, the callback is skipped and
                                        // only the toast reports the success.
                                        if (bm != null) {
                                            callBack.getBitmap(isSuccess,bm);
                                        }
                                        Toast.makeText(context,R.string.sAlertModifySuccess,Toast.LENGTH_SHORT).show();

                                    }else{
                                        callBack.getBitmap(isSuccess,null);
                                        Toast.makeText(context,R.string.sAlertModifyFail,Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    callBack.getBitmap(false,null);
                                    Toast.makeText(context, R.string.sAlertNetError,Toast.LENGTH_SHORT).show();
                                    DialogShowLogic.dimissDialog();
                                }
                            });
                } else {
                    // This branch runs on the worker thread, so the callback, toast and dialog
                    // dismissal are posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.getBitmap(false,null);
                            Toast.makeText(context,R.string.sAlertModifyFail,Toast.LENGTH_SHORT).show();
                            DialogShowLogic.dimissDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 获取某个用户头像地址
     */
    public static String getPath(long userId, Context context) {
        // Builds the file name from SHA1Util.Md5 applied to the id as a decimal string, placed
        // under Tools.getAvatarPath of the app's external files directory. For user 42 the result
        // is folder + Md5("42") + ".png". It returns null when getExternalFilesDir returns null,
        // which happens when external storage is unavailable.
        String path = null;
        File file = SynoriaApplication.getInstance().getExternalFilesDir(null);
        if (file != null) {
            String sourcePath = file.getAbsolutePath();
            String folder = Tools.getAvatarPath(sourcePath);
            path = folder + SHA1Util.Md5(userId + "") + ".png";
        }

        return path;
    }

    /**
     * 获取某个用户头像地址
     */
    public static String getPath(long userId, Context context,String fileType) {
        // Same naming as the getPath above but with the caller's suffix appended as given, so
        // passing ".png" yields the same path. The suffix must carry its own leading dot.
        String path = null;
        File file = SynoriaApplication.getInstance().getExternalFilesDir(null);
        if (file != null) {
            String sourcePath = file.getAbsolutePath();
            String folder = Tools.getAvatarPath(sourcePath);
            path = folder + SHA1Util.Md5(userId + "") + fileType;
        }

        return path;
    }
    /**
     * 获取裁剪后图片路径
     */
    public static String getCropPath(Context context){
        // Unlike getPath, this reads the directory from the given context and calls
        // getAbsolutePath on it directly, so external storage must be available. Every call
        // returns the same faceImage.png path, so each new crop replaces the previous one.
        return Tools.getCachePicPath(context.getExternalFilesDir(null).getAbsolutePath())+ "/faceImage.png";
    }

    /**
     * 获取相机拍摄图片路径
     */
    public static String getCameraPath(Context context){
        // Fixed cameraImage.png under the original-picture folder from Tools.getOrigalPicPath.
        // Each capture written here replaces the last.
        return Tools.getOrigalPicPath(context.getExternalFilesDir(null).getAbsolutePath())+ "/cameraImage.png";
    }

    /**
     * 获取聊天图片缓存地址
     */
    public static String getChatCachePath(Context context,String name) {
        // name goes directly after the folder from Tools.getChatCachePath, with ".png" appended,
        // so "abc" gives folder + "abc.png".
        return Tools.getChatCachePath(context.getExternalFilesDir(null).getAbsolutePath()) + name + ".png";
    }


    /**
     * 根据URL获取用户头像
     */
    public static void downloadAvatar(final Context context, String imageUrl, final UserInfoBean userBean,final CircleImageView photoImg) {
        // An existing file at targetPath is deleted first, so the file left there afterwards can
        // only come from this download.
        if(!TextUtils.isEmpty(imageUrl)) {
            final String targetPath = getPath(userBean.getUserId(),context);
            File file = new File(targetPath);
            if(file.exists()){
                file.delete();
            }
            HttpServicesImp.getInstance().downloadAvatar(imageUrl, targetPath,new HttpServicesImp.HttpDownloadCallBack(){

                @Override
                public void onSuccess(Object obj, boolean isSuccess) {
                    if(isSuccess){
                        // On success, the local path is stored on the bean and in UserOperDb
                        // through updateUserNativeImg. The Bitmap returned by the download
                        // callback is then shown directly.
                        userBean.setNativeImageUrl(targetPath);
                        UserOperDb.getInstance().updateUserNativeImg(userBean, userBean.getUserId());
                        Bitmap bitmap = (Bitmap)obj;
                        photoImg.setImageBitmap(bitmap);
                    }else{
                        Toast.makeText(context, R.string.sAlertGetUserInforFail, Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed after either outcome in onSuccess, and also in
                    // onFailure.
                    DialogShowLogic.dimissDialog();
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    DialogShowLogic.dimissDialog();
                }
            });
        }else{
            // With no URL, the default image comes from the theme's typed array at index 238.
            // getViewTyped needs the context as an Activity, and recycle releases the array after
            // use.
            final TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) context);
            photoImg.setImageDrawable(typedArray.getDrawable(238));
            typedArray.recycle();
        }
    }

    /**
     * Fetches only a user's photo and name and passes the bean to the listener without saving it,
     * unlike the other profile fetches. The id comes from the argument. Any exception while
     * parsing or inside the listener is swallowed, and on failure the listener is not called.
     */
    public static void getUserInfoById(final long userId,final UserInfoListener listener) {
        HttpServicesImp.getInstance().getUserPhotoAndNameById(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        com.google.gson.Gson gson = new Gson();
                        UserInfoBean userBean = gson.fromJson(json, UserInfoBean.class);
                        userBean.setUserId(userId);
                        if(listener != null){
                            listener.getUserInfo(userBean);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
    });
    }

    /**
     * Signs up through signIn. On success it logs in straight away with the same password, mobile
     * and country code, so the login outcome decides which callback method runs.
     */
    public static void regist(final UserInfoBean bean,final Context context, final String nationalAbb, final RegisterCallBack registerCallBack){
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertRegistering), true);
        HttpServicesImp.getInstance().signIn(bean, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString returns an empty string when code is absent, so the comparisons
                    // below fall through to the general failure toast instead of throwing.
                    String code = obj.optString("code");
                    if (isSuccess) {
                        Toast.makeText(context, R.string.sAlertRegisterSucess, Toast.LENGTH_SHORT).show();
                        // The registering dialog closes before login runs, because login then
                        // shows its own logging-in dialog through the same DialogShowLogic.
                        DialogShowLogic.dimissDialog();
                        login(bean.getPassword(), bean.getMobile(), bean.getCountryCode(), nationalAbb,context,new LoginCallBack(){

                            @Override
                            public void loginSuccess() {
                                registerCallBack.registSuccess();
                            }

                            @Override
                            public void loginFailure() {
                                registerCallBack.registFailure(true);
                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        // Code "04" shows the mobile-exists message and "11" the nickname-exists
                        // message. Any other code gives the general registration failure toast.
                        if (code.equals("04")) {
                            Tools.showToast(R.string.sAlertMobileExist);
                        } else if (code.equals("11")) {
                            Tools.showToast(R.string.sAlertNickNameExist);
                        } else {
                            Tools.showToast(R.string.sAlertRegiserFail);
                        }
                        registerCallBack.registFailure(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertRegiserFail);
                    registerCallBack.registFailure(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debuglog.i("onFailure",msg);
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
                registerCallBack.registFailure(false);
            }
        });
    }

    /**
     * Authenticates with password, mobile and country code. On success it stores the session in
     * SettingUtil and saves the credentials as the DefaultUser, then hands off to saveUserInfo,
     * whose outcome becomes loginSuccess or loginFailure. The dialog is not dismissed here on
     * success; saveUserInfo and its avatar download dismiss it on failure.
     */
    public static void login(final String password,final String mobile,final String countryCode,final String nationalAbb,final Context context,final LoginCallBack loginCallBack){
        DialogShowLogic.showDialog(context, context.getString(R.string.sAlertLogining), false);
        // DialogShowLogic.dialog is the static dialog that showDialog just created, so this must
        // come after that call. Back dismisses the dialog but returns false, so the key event
        // still passes on and the request keeps running.
        DialogShowLogic.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        HttpServicesImp.getInstance().login(password, mobile, countryCode,new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // getString throws when code is missing, so such a reply goes to the catch
                    // block and shows the wrong-login message even when isSuccess is true.
                    String code = obj.getString("code");
                    if (isSuccess) {
                        // The saved string joins region, country code and mobile. For example,
                        // "GB", "44" and "7000" are stored as "GB-44=7000".
                        SettingUtil.getInstance().saveRegionCodeMobile(nationalAbb + "-" + countryCode +"="+mobile);
                        int bitUserType = obj.getInt("userType");
                        long userId = obj.getLong("id");
                        // certify uses optInt and becomes 0 when absent, while userType and id use
                        // getInt and getLong and jump to the catch block if missing.
                        int certify = obj.optInt("certify");
                        SettingUtil.getInstance().saveBitUserType(bitUserType);
                        SettingUtil.getInstance().saveUserCertify(certify);
                        SettingUtil.getInstance().saveUserId(userId);
                        SettingUtil.getInstance().saveMobile(mobile);

                        DefaultUser dUser = new DefaultUser();
                        dUser.setCountryCode(countryCode);
                        dUser.setMobile(mobile);
                        dUser.setPassword(password);
                        UserOperDb.getInstance().saveDefaultUser(dUser);

                        saveUserInfo(userId,context,new SaveUserInfoCallBack(){

                            @Override
                            public void saveUserInfoSuccess() {
                                loginCallBack.loginSuccess();
                            }

                            @Override
                            public void saveUserInfoFailure() {
                                loginCallBack.loginFailure();
                            }
                        });
                    } else {
                        DialogShowLogic.dimissDialog();
                        // Code "02" shows the wrong-login message, and any other code shows the
                        // general login failure toast.
                        if (code.equals("02")) {
                            Tools.showToast(R.string.sAlertWrongLogin);

                        } else {
                            Tools.showToast(R.string.sAlertLoginFail);
                        }
                        loginCallBack.loginFailure();
                    }
                } catch (JSONException e) {
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertWrongLogin);
                    loginCallBack.loginFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
                loginCallBack.loginFailure();
            }
        });
    }

    /**
     * Fetches the user's own profile and writes it to UserOperDb. When there is an image URL it
     * downloads the avatar to getPath and reports success only after that download finishes; with
     * no image it succeeds at once. Regardless of the avatar result, it then starts the three
     * Boobuz queries and posts ModifyMyselfBoobuz with 1.
     */
    public static void saveUserInfo(final long userId,final Context context,final SaveUserInfoCallBack saveUserInfoCallBack){
        HttpServicesImp.getInstance().getMyselfInfoById(userId,new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String json, boolean isSuccess) {
                if (isSuccess) {
                    com.google.gson.Gson gson = new Gson();
                    UserInfoBean user = gson.fromJson(json, UserInfoBean.class);
                    user.setUserId(userId);
                    // saveUser runs unconditionally first, so the lookup that follows normally
                    // finds the row and takes the updateUser branch. saveUser runs a second time
                    // only if the lookup still returns null.
                    UserOperDb.getInstance().saveUser(user);
                    final UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
                    if (bean == null) {
                        UserOperDb.getInstance().saveUser(user);
                    } else {
                        UserOperDb.getInstance().updateUser(user,userId);
                    }
                    if(!TextUtils.isEmpty(user.getImage())){
                        // This calls the overload that takes a target path and a
                        // DownLoadAvatarCallBack, not the one that fills a CircleImageView.
                        downloadAvatar(context, user.getImage(), getPath(userId,context),new DownLoadAvatarCallBack(){

                            @Override
                            public void downLoadAvatarSuccess() {
                                saveUserInfoCallBack.saveUserInfoSuccess();

                            }

                            @Override
                            public void downLoadAvatarFailure() {
                                saveUserInfoCallBack.saveUserInfoFailure();

                            }
                        });
                    }else{
                        saveUserInfoCallBack.saveUserInfoSuccess();
                    }
                    //for boobuz photos info
                    getBoobuzInfor(userId);
                    getPOIPhotos(userId);
                    getPOIInforPhotos(userId);

                    // Posted to zorroHandler, as in the logout methods, but with 1 as the second
                    // argument, after a successful profile fetch.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.ModifyMyselfBoobuz(userId, 1);
                        }
                    });

                }else {
                    // A false isSuccess is reported as a login failure, because this method runs
                    // as the last step of login.
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
                    saveUserInfoCallBack.saveUserInfoFailure();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                DialogShowLogic.dimissDialog();
                Toast.makeText(context, R.string.sAlertNetError, Toast.LENGTH_SHORT).show();
                saveUserInfoCallBack.saveUserInfoFailure();
            }
        });
    }

    /**
     * Deletes any file already at path, then downloads to it and maps the result to the callback.
     * Unlike the other overload, it neither updates UserOperDb nor uses the returned Bitmap. The
     * toast on a false isSuccess reuses the login-failed message, matching its use from
     * saveUserInfo.
     */
    public static void downloadAvatar(final Context context,String imageUrl, String path,final DownLoadAvatarCallBack downLoadAvatarCallBack){
        File f = new File(path);
        if(f.exists()) {
            f.delete();
        }
        HttpServicesImp.getInstance().downloadAvatar(imageUrl,path,new HttpServicesImp.HttpDownloadCallBack(){

            @Override
            public void onSuccess(Object obj, boolean isSuccess) {
                if(isSuccess){
                    downLoadAvatarCallBack.downLoadAvatarSuccess();
                }else{
                    DialogShowLogic.dimissDialog();
                    Toast.makeText(context, R.string.sAlertLoginFail, Toast.LENGTH_SHORT).show();
                    downLoadAvatarCallBack.downLoadAvatarFailure();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                DialogShowLogic.dimissDialog();
                downLoadAvatarCallBack.downLoadAvatarFailure();
            }
        });
    }

    /**
     * Resets the stored user id to -1 and the mobile to an empty string. Only when the context is
     * a RegisterActivity does it also open GuideLoginActivity with showPos 0 and finish. Any
     * exception is printed and ignored, including a ClassCastException for a non-Activity context,
     * and the settings have already been cleared by then.
     */
    public static void activityFinish(Context context) {
        try {
            SettingUtil.getInstance().saveUserId(-1L);
            SettingUtil.getInstance().saveMobile("");
            Activity mActivity = (Activity)context;
            if(mActivity instanceof RegisterActivity){
                Intent intent4 = new Intent(context, GuideLoginActivity.class);
                intent4.putExtra("showPos", 0);
                context.startActivity(intent4);
                mActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When neither flag is set, it resets the task to a fresh MapActivity root, opens
     * UserAccountActivity on top with isLogin true and finishes the caller. If either flag is set,
     * it only finishes the caller. The context must be an Activity in both branches.
     */
    public static void startActivity(Context context,boolean isSubmit,boolean isSendPhotoAndText) {
        if(!isSubmit&&!isSendPhotoAndText){
            Intent intent = new Intent(SynoriaApplication.getInstance(), MapActivity.class);
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            Intent intent2 = new Intent(context,UserAccountActivity.class);
            intent2.putExtra("isLogin", true);
            context.startActivity(intent2);
            ((Activity)context).finish();
        }else{
            ((Activity)context).finish();
        }
    }

    /**
     * Copies the driver and taxi fields of a JSON object into a new ECabDriverInfoBean with opt
     * getters, so missing keys do not throw. They become NaN for the coordinates, 0 for the ints
     * and an empty string for the texts. A null object returns a bean with none of its setters
     * called.
     */
    public static ECabDriverInfoBean getECabDriverInfo(final JSONObject jsonObject) {
        ECabDriverInfoBean driverInfoBean = new ECabDriverInfoBean();
        if (jsonObject!=null){
            double taxiLat = jsonObject.optDouble("taxiLat");
            double taxiLng = jsonObject.optDouble("taxiLng");
            int taxiTimeWaiting = jsonObject.optInt("taxiTimeWaiting");
            int estimatedTimeOfArrival = jsonObject.optInt("estimatedTimeOfArrival");
            String updateDateTime = jsonObject.optString("updateDateTime");
            String carBrand = jsonObject.optString("carBrand");
            String carColor = jsonObject.optString("carColor");
            String carID = jsonObject.optString("carID");
            String carRegistration = jsonObject.optString("carRegistration");
            String driverPhone = jsonObject.optString("driverPhone");
            String driverId = jsonObject.optString("driverId");
            String currency = jsonObject.optString("currency");
            int fareAmount = jsonObject.optInt("fareAmount");

            driverInfoBean.setTaxiLat(taxiLat);
            driverInfoBean.setTaxiLng(taxiLng);
            driverInfoBean.setTaxiTimeWaiting(taxiTimeWaiting);
            driverInfoBean.setEstimatedTimeOfArrival(estimatedTimeOfArrival);
            driverInfoBean.setUpdateDateTime(updateDateTime);
            driverInfoBean.setCarBrand(carBrand);
            driverInfoBean.setCarColor(carColor);
            driverInfoBean.setCarID(carID);
            driverInfoBean.setCarRegistration(carRegistration);
            driverInfoBean.setDriverPhone(driverPhone);
            driverInfoBean.setDriverId(driverId);
            driverInfoBean.setCurrency(currency);
            // fareAmount is read as an int and stored as decimal text, so 1250 becomes "1250" and
            // a fractional value such as 12.5 is truncated to "12".
            driverInfoBean.setFareAmount(fareAmount+"");
        }
        return driverInfoBean;
    }

    /**
     * registFailure's flag tells the caller which step failed. It is true when sign-up succeeded
     * but the automatic login failed, and false when sign-up itself failed, whether from a server
     * code, a parse error or the network.
     */
    public interface RegisterCallBack{
        void registSuccess();
        void registFailure(boolean isLoginStep);
    }

    /**
     * login reports through exactly one of these per attempt, and loginSuccess comes only after
     * saveUserInfo has finished.
     */
    public interface LoginCallBack{
        void loginSuccess();
        void loginFailure();
    }

    /**
     * saveUserInfoSuccess comes only after the profile is stored and, when there is an image,
     * after the avatar download succeeds.
     */
    public interface SaveUserInfoCallBack{
        void saveUserInfoSuccess();
        void saveUserInfoFailure();
    }

    /**
     * Used by the path-based downloadAvatar overload, which calls exactly one of these per
     * download.
     */
    public interface DownLoadAvatarCallBack{
        void downLoadAvatarSuccess();
        void downLoadAvatarFailure();
    }

    /**
     * flag reports whether the avatar edit succeeded. bitmap is null on every failure path and
     * non-null whenever flag is true.
     */
    public interface BitmapCallBack{
        void getBitmap(boolean flag,Bitmap bitmap);
    }
}
