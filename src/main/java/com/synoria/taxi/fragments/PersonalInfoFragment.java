/*
 * Shows and edits the signed-in user's profile. It loads the user record from the local database
 * using the stored user id, fills the text views, and shows the vehicle and licence block only
 * when the driver UI is active. Each editable row starts a child screen, or the system camera,
 * gallery or crop screen, with its own request code, and onActivityResult picks the branch by that
 * code. A new avatar goes from gallery or camera to crop and then to upload. Nickname, mobile and
 * email edits write into the shared user bean and send it to the server, and password edits do the
 * same with a saved rollback value. Network callbacks post their results to a Handler, which
 * updates the views, the local database and the saved default user.
 */
package com.synoria.taxi.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.db.UserOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ChangeMobileInfoActivity;
import com.synoria.taxi.activitys.ChangePassActivity;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.bean.DefaultUser;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.utils.BitmapUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.ImageFactory;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set as the click listener on the eight rows and buttons wired in clickListener, so onClick
 * dispatches on the clicked view's id.
 */
public class PersonalInfoFragment extends Fragment implements View.OnClickListener {
    private Button logout;
    private DialogUtil headerDialog;
    private LinearLayout driver_info;
    private CircleImageView header;
    /**
     * Loaded in initData; the mobile, nickname, email and password flows write the new value into
     * this same object before the request is sent.
     */
    private UserInfoBean user;
    private RelativeLayout rl_head_photo, rl_nickname, rl_mobile, rl_email, rl_changepassword, rl_publish_boobuz;
    private TextView call_phone;
    private TextView nick_content, mobile_content, email_content, gender_content, txt_lastName, txt_firstName, txt_birthDate
            , txt_taxiDriverLic, txt_driverLicPost, txt_taxiLic, txt_taxiLicPost, txt_plateNumber, txt_constructor
            , txt_model, txt_company, txt_color, txt_passengerNum;
    /**
     * Starts as the hosting activity's intent and is overwritten by each click that launches
     * another screen.
     */
    private Intent intent;
    /**
     * Two-space separator placed between country code and number in mobile_content; the mobile
     * click splits the shown text on it, so both places must use the same value.
     */
    private String split = "  ";
    /**
     * Filled by the mobile row click and the mobile edit result; nationalAbb is written into the
     * saved region code string when the edit succeeds.
     */
    private String sCountryCode, sMobile, nationalAbb;
    /**
     * Password the user held before a change request, put back into the bean when that request
     * does not succeed.
     */
    private String prevPassword;
    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * chooses its branch by this value alone. KITKAT_LESS is the code for the gallery picker.
     */
    private final int KITKAT_LESS = 301;
    private final int CAMERA_REQUEST_CODE = 303;
    private final int RESULT_REQUEST_CODE = 304;
    private long userId;
    private final int MOBILE_REQUEST_CODE = 305;
    private final int NICK_REQUEST_CODE = 306;
    private final int EMAIL_REQUEST_CODE = 307;
    private final int CHANGEPASS_REQUEST_CODE = 308;
    /**
     * Values of msg.what for messages posted to handler from network callbacks.
     */
    private final int HANDLER_EDIT_HEADER_SUCCESS = 101;
    private final int HANDLER_EDIT_HEADER_FAILURE = 102;
    private final int HANDLER_EDIT_USERINFO_SUCCESS = 103;
    private final int HANDLER_EDIT_USERINFO_FAILURE = 104;
    private final int HANDLER_EDIT_USERPASS_SUCCESS = 105;
    private final int HANDLER_EDIT_USERPASS_FAILURE = 106;
    private LinearLayout ll_taxi_lic;
    private LinearLayout ll_taxi_post;

    /**
     * Views must be bound before initData runs, because initData writes into them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.trip.R.layout.fragment_personal_info, null);
        intent = getActivity().getIntent();
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        header = (CircleImageView) view.findViewById(com.synoria.trip.R.id.userHead);
        rl_head_photo = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_head_photo);
        rl_nickname = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_nickname);
        rl_mobile = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_mobile);
        rl_email = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_email);
        rl_changepassword = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_changepassword);
        rl_publish_boobuz = (RelativeLayout) view.findViewById(com.synoria.trip.R.id.rl_publish_boobuz);
        nick_content = (TextView) view.findViewById(com.synoria.trip.R.id.nickname_content);
        mobile_content = (TextView) view.findViewById(com.synoria.trip.R.id.mobile_content);
        email_content = (TextView) view.findViewById(com.synoria.trip.R.id.email_content);
        gender_content = (TextView) view.findViewById(com.synoria.trip.R.id.gender_content);
        txt_lastName = (TextView) view.findViewById(com.synoria.trip.R.id.txt_lastName);
        txt_firstName = (TextView) view.findViewById(com.synoria.trip.R.id.txt_firstName);
        txt_birthDate = (TextView) view.findViewById(com.synoria.trip.R.id.txt_birthDate);
        txt_taxiDriverLic = (TextView) view.findViewById(com.synoria.trip.R.id.txt_driver_license_num);
        txt_driverLicPost = (TextView) view.findViewById(com.synoria.trip.R.id.txt_driver_license_post);
        txt_taxiLic = (TextView) view.findViewById(com.synoria.trip.R.id.txt_taxi_license_num);
        txt_taxiLicPost = (TextView) view.findViewById(com.synoria.trip.R.id.txt_taxi_license_post);
        txt_plateNumber = (TextView) view.findViewById(com.synoria.trip.R.id.txt_plate_number);
        txt_constructor = (TextView) view.findViewById(com.synoria.trip.R.id.txt_constructor);
        txt_model = (TextView) view.findViewById(com.synoria.trip.R.id.txt_model);
        txt_company = (TextView) view.findViewById(com.synoria.trip.R.id.txt_company);
        txt_color = (TextView) view.findViewById(com.synoria.trip.R.id.txt_color);
        txt_passengerNum = (TextView) view.findViewById(com.synoria.trip.R.id.txt_passenger_number);
        driver_info = (LinearLayout) view.findViewById(com.synoria.trip.R.id.driver_info);
        logout = (Button) view.findViewById(com.synoria.trip.R.id.logout);
        call_phone = (TextView) view.findViewById(com.synoria.trip.R.id.call_phone);


        // These two rows are hidden in initData when the taxi licence number equals the literal
        // "cardriver".
        ll_taxi_lic = (LinearLayout) view.findViewById(com.synoria.trip.R.id.ll_taxi_lic);
        ll_taxi_post = (LinearLayout) view.findViewById(com.synoria.trip.R.id.ll_taxi_post);
        clickListener();
    }

    /**
     * Reads the stored user id, loads that user's record and shows the cached avatar if its file
     * exists; otherwise the header keeps its layout image. A null record leaves every text view
     * unfilled.
     */
    public void initData() {
        userId = SettingUtil.getInstance().getUserId();
        user = UserOperDb.getInstance().getUserInfo(userId);
        //本地图片
        String nativeImgUrl = UserLogic.getPath(userId, getActivity());
        // Checks both for an empty path and for a missing file, so decodeFile only runs on a file
        // that exists.
        if (!TextUtils.isEmpty(nativeImgUrl) && new File(nativeImgUrl).exists()) {
            header.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
        }
        if (SettingUtil.getInstance().isDriverUI()) {
            driver_info.setVisibility(View.VISIBLE);
        } else {
            driver_info.setVisibility(View.GONE);
        }
        if (user != null) {
            setText(user);
        }
        // The null check comes first because equals is then called on the licence number.
        if (user != null && user.getTaxiLicenseNum() != null) {
            if (user.getTaxiLicenseNum().equals("cardriver")) {
                ll_taxi_lic.setVisibility(View.GONE);
                ll_taxi_post.setVisibility(View.GONE);
            }
        }

    }


    private void clickListener() {
        rl_head_photo.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_changepassword.setOnClickListener(this);
        rl_publish_boobuz.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    /**
     * Writes the mobile as country code, the two-space split and then the number; for example code
     * 33 and number 612345678 give "33  612345678", which the mobile click splits back into two
     * parts. Gender values 0, 1 and 2 map to unknown, male and female, and any other value leaves
     * the previous text in place.
     */
    private void setText(UserInfoBean user) {
        nick_content.setText(user.getNickName());
        mobile_content.setText(user.getCountryCode() + split + user.getMobile());
        email_content.setText(user.getEmail());
        if (user.getGender() == 0) {
            gender_content.setText(R.string.sUnknown);
        } else if (user.getGender() == 1) {
            gender_content.setText(R.string.sMale);
        } else if (user.getGender() == 2) {
            gender_content.setText(R.string.sFemale);
        }
        txt_lastName.setText(user.getLastName());
        txt_firstName.setText(user.getFirstName());
        txt_birthDate.setText(DateUtils.getTimeStr(user.getBirthDate(),"yyyy-MM-dd"));
        txt_taxiDriverLic.setText(user.getDriverLicenseNum());
        txt_driverLicPost.setText(user.getDriverLicensePostcode());
        txt_taxiLic.setText(user.getTaxiLicenseNum());
        txt_taxiLicPost.setText(user.getTaxiLicensePostcode());
        txt_plateNumber.setText(user.getPlateNum());
        txt_constructor.setText(user.getConstructor());
        txt_model.setText(user.getModel());
        txt_company.setText(user.getCompany());
        txt_color.setText(user.getColor());
        // Concatenated with an empty string so the int is shown as text; setText(int) would treat
        // it as a string resource id.
        txt_passengerNum.setText("" + user.getSeatNum());
    }


    /**
     * Each branch that launches a screen stores its Intent in the shared intent field and passes
     * its own request code, so the result comes back to onActivityResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.synoria.trip.R.id.rl_head_photo:
                // The three tappable views of the bottom-sheet layout; the dialog callback
                // receives the id of the one that was tapped.
                int[] ids = new int[]{com.synoria.trip.R.id.header_selectlocal,com.synoria.trip.R.id.header_camera,com.synoria.trip.R.id.header_cancel};
                // Kept in a field so onConfigurationChanged can lay the dialog out again.
                headerDialog = new DialogUtil(getActivity(), com.synoria.trip.R.layout.personal_info_dialog_header, ids, Gravity.BOTTOM, 0, 0, 0, 0);
                headerDialog.showDialog(new DialogUtil.DialogCallback(){

                    @Override
                    public void onClickBack(int id) {

                                switch (id){
                                    case com.synoria.trip.R.id.header_camera:
                                        //打开拍照界面;
                                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes the photo to the path from
                                        // getCameraPath, and the CAMERA_REQUEST_CODE branch reads
                                        // that same path back.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File( UserLogic.getCameraPath(getActivity()))));
                                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                        headerDialog.dismiss();
                                        break;
                                    case com.synoria.trip.R.id.header_selectlocal:
                                        //从相册里选取;
                                        intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // The result arrives under KITKAT_LESS, whose branch
                                        // passes the picked Uri on to the crop screen.
                                        startActivityForResult(intent, KITKAT_LESS);
                                        headerDialog.dismiss();
                                        break;
                                    case com.synoria.trip.R.id.header_cancel:
                                        headerDialog.dismiss();
                                        break;
                                }
                    }
                });
                break;
            case com.synoria.trip.R.id.rl_nickname:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sNickname));
                intent.putExtra("content", nick_content.getText().toString());
                intent.putExtra("hint", getString(R.string.sNickname));
                startActivityForResult(intent, NICK_REQUEST_CODE);
                break;
            case com.synoria.trip.R.id.rl_mobile:
                intent = new Intent(getActivity(), ChangeMobileInfoActivity.class);
                // The shown text must split into exactly two parts. If no record was loaded, the
                // view is empty, "" splits into one part, and nothing is launched.
                String[] mobile = (mobile_content.getText().toString()).split(split);
                if (mobile.length == 2) {
                    sCountryCode = mobile[0];
                    sMobile = mobile[1];
                    intent.putExtra("countryCode", sCountryCode);
                    intent.putExtra("mobile", sMobile);
                    startActivityForResult(intent, MOBILE_REQUEST_CODE);
                }
                break;
            case com.synoria.trip.R.id.rl_email:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sEmail));
                intent.putExtra("inputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                intent.putExtra("content", email_content.getText().toString());
                intent.putExtra("hint", getString(R.string.sEmail));
                startActivityForResult(intent, EMAIL_REQUEST_CODE);
                break;
            case com.synoria.trip.R.id.rl_changepassword:
                intent = new Intent(getActivity(), ChangePassActivity.class);
                startActivityForResult(intent, CHANGEPASS_REQUEST_CODE);
                break;
            case com.synoria.trip.R.id.rl_publish_boobuz:
                Tools.jumpToPersonalPage(getActivity());
                break;
            case com.synoria.trip.R.id.call_phone:
                // The number is taken from the view's own visible text, trimmed.
                String number = call_phone.getText().toString().trim();
                PhoneUtils.callPhoneNumber(getActivity(), number);
                break;
            case com.synoria.trip.R.id.logout:
                UserLogic.loginOut(userId, getActivity());
                break;
        }
    }

    /**
     * Returns early only on RESULT_CANCELED; any other result code goes on to the branch chosen by
     * request code. For avatars, KITKAT_LESS and CAMERA_REQUEST_CODE both lead to startPhotoZoom,
     * whose result returns as RESULT_REQUEST_CODE and starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case KITKAT_LESS:
                Uri uri = data.getData();
                startPhotoZoom(uri);
                break;
            case RESULT_REQUEST_CODE:
                // The crop result is saved to the crop path only when data is present, but
                // modifyHeader starts the upload either way.
                if (data != null) {
                    getImageToView(data);//保存图片到指定文件夹
                }
                modifyHeader(userId, getActivity());

                break;
            case CAMERA_REQUEST_CODE:
                File tempFile = new File(UserLogic.getCameraPath(getActivity()));
                // Rewrites the camera photo in place, with the same source and target path, before
                // it is cropped.
                BitmapUtils.generateMiddleBmp(tempFile.getAbsolutePath(),tempFile.getAbsolutePath(), 1024, 70);
                startPhotoZoom(Uri.fromFile(tempFile));
                break;
            case MOBILE_REQUEST_CODE:
                // The mobile screen returns the number under et_content and the country code under
                // regionId; nationalAbb is kept in the field for the success handler.
                String et_content = data.getStringExtra("et_content");
                String regionId = data.getStringExtra("regionId");
                nationalAbb = data.getStringExtra("nationalAbb");
                if (user == null) break;
                user.setCountryCode(regionId);
                user.setMobile(et_content);
                // Type 1 tells the success handler to refresh the mobile view and the saved
                // default user.
                editUserBaseInfo(user, 1);
                break;
            case NICK_REQUEST_CODE:
                String nick = data.getStringExtra("content");
                if (user == null) break;
                user.setNickName(nick);
                // Type 2 makes the success handler refresh only the nickname view.
                editUserBaseInfo(user, 2);
                break;
            case EMAIL_REQUEST_CODE:
                // Checks both data and the returned value, so a null email sends no request.
                if (data != null) {
                    String email = data.getStringExtra("content");
                    if (email != null && user != null){
                        user.setEmail(email);
                        editUserBaseInfo(user, 3);
                    }
                }
                break;
            case CHANGEPASS_REQUEST_CODE:
                String newPassword = data.getStringExtra("new_password");
                String oldPassword = data.getStringExtra("old_password");
                if (user == null) break;
                // Saved before the bean is overwritten, so the callbacks in modifyPassword can
                // restore it.
                prevPassword = user.getPassword();
                user.setPassword(newPassword);
                modifyPassword(oldPassword, user);
                break;
        }

    }

    /**
     * Created with no Looper argument, so it runs on the thread that creates the fragment; the
     * network callbacks post here so that view updates happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_EDIT_HEADER_SUCCESS:
                    // obj carries the uploaded avatar bitmap. It is shown and then written to the
                    // user's local avatar path, the same path initData reads on the next start.
                    Bitmap bit = (Bitmap) msg.obj;
                    header.setImageBitmap(bit);
                    saveBitmap(bit, UserLogic.getPath(userId, getActivity()));
                    DialogShowLogic.dimissDialog();
                    break;
                case HANDLER_EDIT_HEADER_FAILURE:
                    DialogShowLogic.dimissDialog();
                    break;
                case HANDLER_EDIT_USERINFO_SUCCESS:
                    // arg1 is the type given to editUserBaseInfo: 1 for mobile, 2 for nickname, 3
                    // for email.
                    UserInfoBean bean = (UserInfoBean) msg.obj;
                    int type = msg.arg1;
                    Tools.showToast(R.string.sAlertModifySuccess);
                    switch (type) {
                        case 1:
                            String mobile = bean.getCountryCode() + split + bean.getMobile();
                            mobile_content.setText(mobile);
                            // Saved as abbreviation-code=number; for example abbreviation AB, code
                            // 33 and number 612345678 give "AB-33=612345678".
                            SettingUtil.getInstance().saveRegionCodeMobile(nationalAbb + "-" + bean.getCountryCode() + "=" + bean.getMobile());
                            DefaultUser defaultUser = UserOperDb.getInstance().getDefaultUser();
                            defaultUser.setCountryCode(bean.getCountryCode());
                            defaultUser.setMobile(bean.getMobile());
                            // The default user is cleared and saved again rather than updated in
                            // place.
                            UserOperDb.getInstance().clearDefaultUser();
                            UserOperDb.getInstance().saveDefaultUser(defaultUser);
                            break;
                        case 2:
                            nick_content.setText(bean.getNickName());
                            break;
                        case 3:
                            email_content.setText(bean.getEmail());
                            break;
                    }
                    // Whichever field changed, the whole bean is written to the database, passed
                    // to Tools.updateUserInfo with its nickname and image, and announced by a
                    // user_info_change broadcast.
                    UserOperDb.getInstance().updateUser(bean, bean.getUserId());

                    Tools.updateUserInfo(userId, bean.getNickName(), bean.getImage());

                    Intent intent = new Intent("user_info_change");
                    SynoriaApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                    break;
                // Stores the bean locally and copies the new password into the saved default user
                // with the same clear-then-save step; the progress dialog is dismissed in
                // modifyPassword, not here.
                case HANDLER_EDIT_USERPASS_SUCCESS:
                    UserInfoBean pass_bean = (UserInfoBean) msg.obj;
                    UserOperDb.getInstance().updateUser(pass_bean, pass_bean.getUserId());
                    DefaultUser  defaultUser = UserOperDb.getInstance().getDefaultUser();
                    defaultUser.setPassword(pass_bean.getPassword());
                    UserOperDb.getInstance().clearDefaultUser();
                    UserOperDb.getInstance().saveDefaultUser(defaultUser);
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog and asks UserLogic to upload the avatar. The callback only posts to
     * handler, which dismisses the dialog on success and on failure.
     */
    private void modifyHeader(long userId, Context context) {
        DialogShowLogic.showDialog(getActivity(), getActivity().getString(R.string.sAlertPhotoUploading), true);
        UserLogic.editAvatar(userId, getActivity(), new UserLogic.BitmapCallBack() {
            @Override
            public void getBitmap(boolean isSuccess, Bitmap bit) {
                if (isSuccess) {
                    handler.sendMessage(handler.obtainMessage(HANDLER_EDIT_HEADER_SUCCESS, bit));
                } else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_EDIT_HEADER_FAILURE));
                }
            }
        });
    }

    /**
     * Opens the crop action with a 1:1 aspect and a 200 by 200 output, asks for the image both as
     * returned data and as a file at the crop path, and receives the result under
     * RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        // The same crop path that getImageToView reads back and compresses again.
        String cropPath = UserLogic.getCropPath(getActivity());
        Uri cropPathUri = Uri.fromFile(new File(cropPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPathUri);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Runs only when the result carries extras. It then reads the image from the crop path file
     * rather than from the extras, and has ImageFactory write a compressed copy back to that same
     * path with the argument 15. I/O errors are printed, and the upload still follows in
     * onActivityResult.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            try {
                String cropPath = UserLogic.getCropPath(getActivity());
                Uri cropPathUri = Uri.fromFile(new File(cropPath));

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cropPathUri);
                ImageFactory factory = new ImageFactory();
                factory.compressAndGenImage(bitmap, UserLogic.getCropPath(getActivity()), 15);//保存我们裁剪后的图片到文件;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Deletes any existing file first and then writes the bitmap as PNG. PNG is lossless, so
     * Bitmap.compress ignores the quality value of 90.
     */
    public void saveBitmap(Bitmap bm, String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the avatar dialog out again at the bottom after a configuration change, if the dialog
     * has been created at least once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (headerDialog != null){
            headerDialog.initdialog(getActivity(),Gravity.BOTTOM, 0, 0, 0, 0);
        }
    }

    /**
     * Sends the whole bean; on success it posts HANDLER_EDIT_USERINFO_SUCCESS with type in arg1
     * and the bean in obj. On a failed result, code 01 shows the mobile-exists toast, 02 the
     * nickname-exists toast, and any other code a general failure toast. The progress dialog is
     * dismissed on every path: success, failure, JSON error and network error.
     */
    private void editUserBaseInfo(final UserInfoBean bean, final int type) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sAlertSubmiting), true);
        HttpServicesImp.getInstance().editUserBaseInfo(bean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                try {
                    // Parsed before isSuccess is checked, so a body that is not JSON goes to the
                    // catch even on success, and no success message is posted.
                    String code = new JSONObject(result).optString("code");
                    if (isSuccess) {
                        Message msg = handler.obtainMessage(HANDLER_EDIT_USERINFO_SUCCESS, type, 0, bean);
                        handler.sendMessage(msg);
                    } else {
                        if (code.equals("01")) {
                            Tools.showToast(R.string.sAlertMobileExist);
                        } else if (code.equals("02")) {
                            Tools.showToast(R.string.sAlertNickNameExist);
                        } else {
                            Tools.showToast(R.string.sAlertModifyFail);
                        }
                    }
                    DialogShowLogic.dimissDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertModifyFail);
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * Sends the user id, the old password and the bean's new password. On failure, a JSON error or
     * a network error, the bean's password is set back to prevPassword; on success the handler
     * stores it.
     */
    private void modifyPassword(String oldPassword, final UserInfoBean bean) {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sAlertSubmiting), true);
        HttpServicesImp.getInstance().modifyPassword(SettingUtil.getInstance().getUserId(),
                oldPassword, bean.getPassword(), new HttpServicesImp.HttpRequestCallBack() {

                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        try {
                            // Checked separately from isSuccess, so a 04 result with isSuccess
                            // false shows both the wrong-old-password toast and the failure toast.
                            if (new JSONObject(result).optString("code").equals("04")) {
                                Tools.showToast(R.string.sAlertWrongOldPassword);
                            }
                            if (isSuccess){
                                Message msg = handler.obtainMessage(HANDLER_EDIT_USERPASS_SUCCESS, bean);
                                handler.sendMessage(msg);
                                Tools.showToast(R.string.sAlertModifySuccess);
                            }else {
                                bean.setPassword(prevPassword);
                                Tools.showToast(R.string.sAlertModifyFail);
                            }
                            DialogShowLogic.dimissDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bean.setPassword(prevPassword);
                            DialogShowLogic.dimissDialog();
                            Tools.showToast(R.string.sAlertModifyFail);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        bean.setPassword(prevPassword);
                        DialogShowLogic.dimissDialog();
                        Tools.showToast(R.string.sAlertNetError);
                    }
                });
    }


}
