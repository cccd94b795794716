/*
 * Shows the signed-in user's account screen: avatar, nickname, a driver-certification row and two
 * switches, one for public visibility and one for sharing position with contacts. onCreate runs
 * initView, which binds views, hides several sections, reads the stored switch states and starts a
 * background taxi check, and then initData, which loads the user from the local database and
 * applies the certification state. onResume re-reads the user and both switch states from
 * SettingUtil and registers a push receiver, which onPause unregisters. Every click goes through
 * onClick: the contact switch saves the setting and sends each contact a rebuilt permission JSON
 * on its own thread. The visibility row calls setIsVisible, which reads the profile from the
 * server and writes it back with the new flag.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.chat.logic.PermissionSetLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ContactOperDb;
import com.synoria.db.UserOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.Bimp;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.MapVisibleTipDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SettingUtil is the shared store for user id, certification state and both switch flags; the
 * fields below mirror parts of it for the views.
 */
public class UserAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView topTitle;
    private Context context;
    private Intent intent;
    private View rl_head_name;
    private View rl_payment;
    private View rl_taxi_driver, rl_myorder;
    private RelativeLayout rl_personal_page, rl_manage_place, rl_upload_header, rl_my_avatar, rl_product_page;
    private LinearLayout ll_order, ll_payment, ll_manage_place, ll_taxi_driver, ll_upload_header;
    private ImageView driver_next;
    /**
     * onActivityResult matches this code and, unless the result is RESULT_CANCELED, marks
     * certification as under review.
     */
    private final int REQUESTCODE_TAXI_DRIVER = 301;
    private SimpleDraweeView header;
    private TextView nick;
    /**
     * Set in onResume from SettingUtil.isUserType(8); it chooses whether the owner-info row opens
     * OwnerInfoActivity or OwnerRegisterActivity.
     */
    private boolean bOwner;
    private LinearLayout ownerInfoLayout;
    private TextView ownerInfoTv;
    private PushReceiver pushReceiver;
    /**
     * Local mirror of SettingUtil.isShowMeOnMap(); onClick flips it, and initView and onResume
     * reload it from the stored setting.
     */
    private boolean isShowMeOnMap;
    /**
     * Assigned in onResume, not in initData, which declares its own local userId; the QR,
     * personal-page and CTopWnd calls read this field.
     */
    private long userId;
    private ImageView contactPerImg;
    private UserInfoBean user;
    private TextView txt_certify;
    /**
     * Handles the "push.action.driver.check.no.passed" broadcast by returning to the uncertified
     * state 0: it stores 0, makes the driver row clickable again, shows the arrow and clears the
     * status text. This matches what initData does for state 0.
     */
    private PushReceiver.PushListener pushListener = new PushReceiver.PushListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("push.action.driver.check.no.passed")) {
                SettingUtil.getInstance().saveUserCertify(0);
                rl_taxi_driver.setOnClickListener(UserAccountActivity.this);
                driver_next.setVisibility(View.VISIBLE);
                txt_certify.setText("");
            }
        }
    };
    /**
     * Holds the checkbox state of MapVisibleTipDialog until its agree button saves it with
     * setVisibleTip.
     */
    private boolean visibletip;
    private RelativeLayout rl_visible;
    private ImageView isPublic;
    private RelativeLayout rl_car_driver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_user_account);
        context = this;
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        intent = getIntent();
        // This local variable hides the userId field, which is still unset until onResume runs.
        long userId = SettingUtil.getInstance().getUserId();
        user = UserOperDb.getInstance().getUserInfo(userId);
        // Falls back to the placeholder drawable when there is no stored user or the image string
        // is empty.
        if (user != null && !TextUtils.isEmpty(user.getImage())) {
            ImageLoader.loadImage(header, user.getImage());
        } else {
            ImageLoader.loadDrawable(header, com.common.utils.R.drawable.login_nophoto);
        }
        int certifyState = SettingUtil.getInstance().getUserCertify();
//        0表示未认证   1表示认证通过    2表示审核中
        if (certifyState == 0) {
            rl_taxi_driver.setOnClickListener(this);
        }
        else switch (certifyState) {
            case 1:
                rl_taxi_driver.setClickable(false);
                driver_next.setVisibility(View.GONE);
                break;
            case 2:
                txt_certify.setText(com.common.utils.R.string.sUnderReview);
                rl_taxi_driver.setClickable(false);
                driver_next.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A missing user leaves the nickname as the layout default.
        if (user != null)
            nick.setText(user.getNickName());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds views, sets their first visibility and switch icons, starts the taxi check, and
        // only then wires click listeners.
        topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        topTitle.setText(com.common.utils.R.string.sMyAccount);
        header = (SimpleDraweeView) findViewById(R.id.userHead);
        nick = (TextView) findViewById(R.id.nickName);
        rl_head_name = findViewById(R.id.rl_head_name);
        rl_payment = findViewById(R.id.rl_payment);
        rl_taxi_driver = findViewById(R.id.rl_taxi_driver);
        txt_certify = (TextView) findViewById(R.id.certify);
        rl_myorder = findViewById(R.id.rl_myorder);
        driver_next = (ImageView) findViewById(R.id.driver_next);
        rl_personal_page = (RelativeLayout) findViewById(R.id.rl_personal_page);
        rl_manage_place = (RelativeLayout) findViewById(R.id.rl_manage_place);

        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_payment = (LinearLayout) findViewById(R.id.ll_payment);
        ll_manage_place = (LinearLayout) findViewById(R.id.ll_manage_place);
        ll_taxi_driver = (LinearLayout) findViewById(R.id.ll_taxi_driver);
        ownerInfoLayout = (LinearLayout) findViewById(R.id.ll_owner_info);
        ownerInfoLayout.setOnClickListener(this);
        ownerInfoTv = (TextView) findViewById(R.id.textview_owner_info);

        ll_upload_header = (LinearLayout) findViewById(R.id.ll_upload_header);
        rl_upload_header = (RelativeLayout) findViewById(R.id.rl_upload_header);
        rl_my_avatar = (RelativeLayout) findViewById(R.id.rl_my_avatar);

        rl_product_page = (RelativeLayout) findViewById(R.id.rl_product_page);

        isPublic = (ImageView) findViewById(R.id.isPublic);
        rl_visible = (RelativeLayout) findViewById(R.id.rl_visible);
        findViewById(R.id.imageview_qr).setOnClickListener(this);
        rl_car_driver = (RelativeLayout) findViewById(R.id.rl_car_driver);
        // Hidden at start; nothing in this class makes it visible again.
        rl_car_driver.setVisibility(View.GONE);
        contactPerImg = (ImageView) findViewById(R.id.imageview_contact_switch);
        // The visibility switch icon is set only when Tools.isVisible() is true; otherwise it
        // keeps the layout's image.
        if (Tools.isVisible()) {
            if (SettingUtil.getInstance().getIsPublic()) {
                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
            } else {
                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
            }
        }
        // Users who already have an avatar don't see the upload-avatar section.
        if (Tools.isHaveHeader()) {
            ll_upload_header.setVisibility(View.GONE);
        }
        if (SettingUtil.getInstance().isShowMeOnMap()) {
            contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
            isShowMeOnMap = true;
        } else {
            contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
            isShowMeOnMap = false;
        }
        // These sections start hidden. Of them, only ll_taxi_driver can reappear, through
        // mHandler, when the taxi check returns true.
        ll_payment.setVisibility(View.GONE);
        ll_manage_place.setVisibility(View.GONE);
        ll_taxi_driver.setVisibility(View.GONE);
        ownerInfoLayout.setVisibility(View.GONE);
        // Returns at once; the result arrives later through mHandler.
        isShowTaxi();
        clickListener();

    }

    /**
     * 设置点击监听
     */
    private void clickListener() {
        // Each view below routes into onClick, which picks the action by view id.
        rl_head_name.setOnClickListener(this);
        rl_payment.setOnClickListener(this);
        rl_myorder.setOnClickListener(this);
        rl_personal_page.setOnClickListener(this);
        rl_manage_place.setOnClickListener(this);
        findViewById(R.id.ll_look_personal_page).setOnClickListener(this);
        rl_upload_header.setOnClickListener(this);
        rl_my_avatar.setOnClickListener(this);

        rl_product_page.setOnClickListener(this);
        rl_visible.setOnClickListener(this);
        rl_car_driver.setOnClickListener(this);
        findViewById(R.id.layout_contact).setOnClickListener(this);
        contactPerImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and the switch image share one case, so tapping either one toggles sharing.
            // setIsVisible also reaches this case through performClick.
            case R.id.layout_contact:
            case R.id.imageview_contact_switch:
                isShowMeOnMap = !isShowMeOnMap;
                if (isShowMeOnMap) {
                    contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
                } else {
                    contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
                    // Turning position sharing off while the profile is public also makes the
                    // profile non-public. The loading dialog shown here is dismissed in
                    // setIsVisible's callbacks.
                    if (SettingUtil.getInstance().getIsPublic()) {
                        DialogShowLogic.showDialog(context, context.getString(com.common.utils.R.string.sLoading), true);
                        setIsVisible(false);
                    }
                }
                // The new flag is stored before any contact update starts, so it is saved even if
                // every update fails.
                SettingUtil.getInstance().setShowMeOnMap(isShowMeOnMap);
                // update each contact's permission
                List<ContactBean> contactBeanList = ContactOperDb.getInstance().getAllContacts(SettingUtil.getInstance().getUserId());
                if (contactBeanList != null && contactBeanList.size() > 0) {
                    // Copies the flag into a final local so the threads below read the value from
                    // this tap, even if the field changes later.
                    final boolean isShow = isShowMeOnMap;
                    for (int i = 0; i < contactBeanList.size(); i++) {
                        final ContactBean bean = contactBeanList.get(i);
                        // Starts one thread per contact, so updates run off the UI thread in no
                        // set order. A failure is only logged and doesn't affect the other
                        // contacts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                String permission = bean.getPermissionToRoster();
                                boolean bAllowChat = true;
                                boolean bAllowExperience = true;
                                boolean bAllowPosition = false;
                                boolean bSeeExperience = true;
                                boolean bSeeMapPhoto = true;
                                // Defaults used for a null or "default" permission string: chat,
                                // experience and map-photo flags true, position false.
                                if (permission == null || permission.equals("default")) {
                                    bAllowChat = true;
                                    bAllowExperience = true;
                                    bAllowPosition = false;
                                    bSeeExperience = true;
                                    bSeeMapPhoto = true;
                                } else {
                                    // getBoolean throws on a missing key, so flags read before it
                                    // keep their parsed values and later ones keep the defaults.
                                    // For example, {"isCanChat":false} sets bAllowChat to false,
                                    // then throws on "isCanSeeExperience", leaving the other three
                                    // at their defaults. isSeeMapPhoto is optional and defaults to
                                    // true.
                                    try {
                                        JSONObject jPermission = new JSONObject(permission);
                                        bAllowChat = jPermission.getBoolean("isCanChat");
                                        bAllowExperience = jPermission.getBoolean("isCanSeeExperience");
                                        bAllowPosition = jPermission.getBoolean("isCanSeePos");
                                        bSeeExperience = jPermission.getBoolean("isSeeOtherExperience");
                                        bSeeMapPhoto = jPermission.optBoolean("isSeeMapPhoto", true);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                try {
                                    // Rebuilds the whole permission object so the stored flags are
                                    // kept; only isAllowContactsGetPosition comes from this
                                    // toggle.
                                    JSONObject obj = new JSONObject();
                                    obj.put("isCanChat", bAllowChat);
                                    obj.put("isCanSeeExperience", bAllowExperience);
                                    obj.put("isCanSeePos", bAllowPosition);
                                    obj.put("isSeeOtherExperience", bSeeExperience);
                                    obj.put("isSeeMapPhoto", bSeeMapPhoto);
                                    obj.put("isAllowContactsGetPosition", isShow);
                                    PermissionSetLogic.getInstance().updatePermission(bean.getUserId(), obj.toString());
                                } catch (Exception e) {
                                    // Logs the contact's nickname with the error message.
                                    Debuglog.i("userpermission", bean.getNickName() + "  失败 " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                break;
            case R.id.rl_myorder:
                intent = new Intent(context, MyOrderActivity.class);
                context.startActivity(intent);
                break;
            case R.id.rl_head_name:
                intent = new Intent(context, GuideLoginActivity.class);
                // The position passed to GuideLoginActivity comes from Tools.getGuidePosition2()
                // instead of a fixed value.
                int showPos = Tools.getGuidePosition2();
                intent.putExtra("showPos", showPos);
                context.startActivity(intent);
                break;
            case R.id.rl_payment:
                context.startActivity(new Intent(context, MyPaymentActivity.class));
                break;
            case R.id.imageview_qr:
                intent = new Intent(this, QrPreviewActivity.class);
                // Sends the userId field that onResume set.
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.rl_visible:
                // Requests the opposite of the stored public flag; setIsVisible's callbacks
                // dismiss the loading dialog on every path.
                DialogShowLogic.showDialog(context, context.getString(com.common.utils.R.string.sLoading), true);
                if (SettingUtil.getInstance().getIsPublic()) {
                    setIsVisible(false);
                } else {
                    setIsVisible(true);
                }
                break;
            case R.id.rl_upload_header:
                // Opens GuideLoginActivity at position 2 and passes the photo string's resource id
                // as "id".
                intent = new Intent(context, GuideLoginActivity.class);
                intent.putExtra("showPos", 2);
                intent.putExtra("id", com.common.utils.R.string.sSetPhoto);
                context.startActivity(intent);
                break;
            case R.id.rl_my_avatar:
                intent = new Intent(context, GuideLoginActivity.class);
                intent.putExtra("showPos", 3);
                context.startActivity(intent);
                break;
            case R.id.rl_personal_page:
                // Opens the same screen as rl_my_avatar, but only when a network is available;
                // otherwise a network-error toast is shown.
                if (Tools.isNetworkConnected()) {
                    intent = new Intent(context, GuideLoginActivity.class);
                    intent.putExtra("showPos", 3);
                    context.startActivity(intent);
                } else {
                    Tools.showToast(com.common.utils.R.string.sGPRSNetException);
                }
                break;
            case R.id.rl_product_page:
                // Bimp's count limit and selection list are static, so they are reset to a limit
                // of 5 and an empty list before the editor opens, dropping any earlier selection.
                Bimp.CAN_ADD_MAX_COUNT = 5;
                Bimp.tempSelectBitmap.clear();
                intent = new Intent(context, ProductEditActivity.class);
                intent.putExtra("type", "personal");
                context.startActivity(intent);
                break;
            case R.id.ll_look_personal_page:
                Tools.jump2BoobuzPage(UserAccountActivity.this, userId);
                break;
            case R.id.ll_owner_info:
                // bOwner is refreshed in each onResume, so this choice reflects the last time the
                // screen was shown.
                if (bOwner) {
                    startActivity(new Intent(this, OwnerInfoActivity.class));
                } else {
                    startActivity(new Intent(this, OwnerRegisterActivity.class));
                }
                break;
            case R.id.rl_manage_place:
                intent = new Intent(context, ManagePlaceActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before the request code is checked, so the certification
        // state stays as it was.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUESTCODE_TAXI_DRIVER:
                // Saves state 2 so that initData shows the row as under review the next time the
                // screen is created.
                txt_certify.setText(com.common.utils.R.string.sUnderReview);
                rl_taxi_driver.setClickable(false);
                driver_next.setVisibility(View.GONE);
                SettingUtil.getInstance().saveUserCertify(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so the screen follows any change of signed-in user.
        userId = SettingUtil.getInstance().getUserId();
        // finish() only schedules the close; the rest of this method still runs with the negative
        // id.
        if (userId < 0)
            finish();
        user = UserOperDb.getInstance().getUserInfo(userId);
        if (user != null)
            nick.setText(user.getNickName());
        if (user != null && !TextUtils.isEmpty(user.getImage())) {
            ImageLoader.loadImage(header, user.getImage());
        } else {
            ImageLoader.loadDrawable(header, com.common.utils.R.drawable.login_nophoto);
        }
        // A new receiver is made and registered on each resume and unregistered in onPause, so at
        // most one is registered at a time.
        pushReceiver = new PushReceiver(pushListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("push.action.driver.check.no.passed");
        registerReceiver(pushReceiver, filterIntent);
        bOwner = SettingUtil.getInstance().isUserType(8);
        if (bOwner) {
            ownerInfoTv.setText(com.common.utils.R.string.sManageMyBusinessInfo);
        } else {
            ownerInfoTv.setText(com.common.utils.R.string.sBecomeBusinessOwner);
        }
        // Here the inner rl_upload_header row is hidden, while initView hides the whole
        // ll_upload_header section.
        if (Tools.isHaveHeader()) {
            rl_upload_header.setVisibility(View.GONE);
        }
        // Reloads the sharing switch from storage, since setIsVisible or another screen may have
        // changed it while this one was paused.
        if (SettingUtil.getInstance().isShowMeOnMap()) {
            contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
            isShowMeOnMap = true;
        } else {
            contactPerImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
            isShowMeOnMap = false;
        }
        if (Tools.isVisible()) {
            if (SettingUtil.getInstance().getIsPublic()) {
                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
            } else {
                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in the matching onResume.
        unregisterReceiver(pushReceiver);
    }

    /**
     * 是否显示taxi服务
     */
    private void isShowTaxi() {

        // CTopWnd.IsTaxiAvailable() runs on SynoriaApplication.zorroHandler's thread. The boolean
        // is boxed into Message.obj and sent to mHandler, so the view change happens on mHandler's
        // thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isAcailable = CTopWnd.IsTaxiAvailable();
                Message msg = new Message();
                msg.obj = isAcailable;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that creates it; this field is
     * set when the activity is built. It shows the taxi section on true and never hides it on
     * false.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean taxiAvailable = (Boolean) msg.obj;
            if (taxiAvailable) {
                ll_taxi_driver.setVisibility(View.VISIBLE);
            }
        }
    };

    // 是否可见
    public void setIsVisible(final boolean isVisible) {
        // Works in two steps: it reads the profile from the server, then writes back the same
        // language, city, country, avatar and category with the visibility flag as "true" or
        // "false". The stored public flag changes only after the second call succeeds. Every
        // failure path, whether network, server-reported or JSON, dismisses the loading dialog and
        // shows a toast.
        HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (isSuccess) {
                        // getString throws when a key is missing, and the catch below turns that
                        // into the modify-failed toast. The city is stored before the edit is even
                        // sent.
                        String city = obj.getString("city");
                        SettingUtil.getInstance().setBoobuz(city);
                        String country = obj.getString("country");
                        String language = obj.getString("language");
                        String avatar = obj.getString("avatar");
                        String category = obj.getString("category");
                        HttpServicesImp.getInstance().editBoobuzInfor(SettingUtil.getInstance().getUserId(), language, city, country, avatar, category, isVisible + "",
                                new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {
                                        if (isSuccess) {
                                            if (isVisible) {
                                                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
                                                // ModifyMyselfBoobuz is posted to the same
                                                // zorroHandler thread as the taxi check, with 4 when
                                                // becoming visible and 3 when hidden.
                                                SynoriaApplication.zorroHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        CTopWnd.ModifyMyselfBoobuz(userId, 4);
                                                    }
                                                });
                                                Tools.showToast(com.common.utils.R.string.sSetVisibleSuccess);
                                                // The tip dialog appears only while getVisibleTip()
                                                // is false. Pressing agree with the box checked
                                                // stores true, so the dialog won't appear again.
                                                if (!SettingUtil.getInstance().getVisibleTip()) {
                                                    final MapVisibleTipDialog mapVisibleTipDialog = new MapVisibleTipDialog(context);
                                                    mapVisibleTipDialog.show();
                                                    mapVisibleTipDialog.setOnDialogCheckedChangeListener(new MapVisibleTipDialog.OnDialogCheckedChangeListener() {

                                                        @Override
                                                        public void onChecked(boolean b) {
                                                            visibletip = b;
                                                        }
                                                    });
                                                    mapVisibleTipDialog.setOnDialogClickListener(new MapVisibleTipDialog.OnDialogClickListener() {

                                                        @Override
                                                        public void onClick(int id) {
                                                            switch (id) {
                                                                case R.id.agree:
                                                                    SettingUtil.getInstance().setVisibleTip(visibletip);
                                                                    mapVisibleTipDialog.dismiss();
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                }
                                                // Becoming visible while position sharing is off
                                                // runs the contact-switch case in onClick, which
                                                // turns sharing on and updates every contact's
                                                // permission. Because the flag becomes true there,
                                                // that case doesn't call setIsVisible again.
                                                if (!isShowMeOnMap)
                                                    contactPerImg.performClick();
                                            } else {
                                                isPublic.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
                                                SynoriaApplication.zorroHandler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        CTopWnd.ModifyMyselfBoobuz(userId, 3);
                                                    }
                                                });
                                                Tools.showToast(com.common.utils.R.string.sSetInVisibleSuccess);
                                            }

                                            // Saved only on success, for both directions, after
                                            // the UI changes above.
                                            SettingUtil.getInstance().setIsPublic(isVisible);
                                            DialogShowLogic.dimissDialog();
                                        } else {
                                            Tools.showToast(com.common.utils.R.string.sAlertModifyFail);
                                            DialogShowLogic.dimissDialog();
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String msg) {
                                        DialogShowLogic.dimissDialog();
                                        Tools.showToast(com.common.utils.R.string.sGPRSNetException);
                                    }
                                });
                    } else {
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(com.common.utils.R.string.sAlertModifyFail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(com.common.utils.R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(com.common.utils.R.string.sGPRSNetException);
            }
        });
    }

}
