/*
 * Lets a signed-in user edit and upload their Boobuz profile: general fields (city, country,
 * language, avatar, profile category), two photo grids, an info text with its own photos, and a
 * product list. On creation it fills defaults from settings and, if a user id is stored, starts
 * three fetches whose results come back through getBoobuzInfoHandler; the loading view hides once
 * all three succeed. Edits made in child activities set "modified" flags, and submit() starts one
 * upload per modified area while marking untouched areas done at once. Each upload reports to
 * sendBoobuzInfoHandler, which fires the success callback only after all seven completion flags
 * are true. Photo picks travel to and from picker screens through Bimp's static fields.
 */
package com.synoria.taxi.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.PhotoGridViewAdapter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiOnlineInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.BoobuzInfoActivity;
import com.synoria.taxi.activitys.ChangeSingleInfoActivity;
import com.synoria.taxi.activitys.CountrySelectActivity;
import com.synoria.taxi.activitys.PoiPhotoImpreActivity;
import com.synoria.taxi.activitys.ProductEditActivity;
import com.synoria.taxi.activitys.SelectSingleActivty;
import com.synoria.taxi.adapters.ProductAdapter;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Bimp;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SendPhotoUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that handles clicks for its own row views, the two submit buttons and the login button
 * through the single onClick switch below.
 */
public class GuideUploadBoobuzFragment extends Fragment implements View.OnClickListener{

    /**
     * Hidden once all three initial fetches have succeeded, or on the first fetch failure.
     */
    private RelativeLayout loading_view;
    /**
     * Overlay shown instead of the form when no user id above zero is stored; see showView.
     */
    private View loginView;
    private Button login;
    private Button submit;

    private RelativeLayout rl_difm;
    private RelativeLayout rl_info;
    private RelativeLayout rl_city;
    private RelativeLayout rl_country;
    private RelativeLayout rl_language;
    private RelativeLayout rl_avatar;
    private RelativeLayout rl_profile;
    private CustomListView productListView;
    private TextView city_content;
    private TextView country_content;
    private TextView language_content;
    private TextView info_content;
    private TextView profile_content;
    private GridView boobuzPhotosGridView;
    private GridView boobuzInfoPhotosGridView;
    private ImageView avatar;
    /**
     * Server-side avatar number computed from bMale and avatarPosition through
     * Constant.GetAvatarNoForServer; it is sent on submit and written to settings after a full
     * success.
     */
    private int sendAvatarId;
    /**
     * Drawable ids picked by gender in initData; setAvatar reads it with a one-based position, so
     * position 1 maps to index 0.
     */
    private int[] avatarIds;
    /**
     * One-based avatar position; setAvatar treats 0 as 1.
     */
    private int avatarPosition = 1;
    /**
     * Index shared by profileIds and the profile name array, so profileIds[profilePosition] is
     * what submit sends as the category.
     */
    private int profilePosition = 1;
    private int[] profileIds;
    /**
     * True only when Tools.getGender returns 1 or an avatar result says so; it selects the avatar
     * set and feeds the server avatar number.
     */
    private boolean bMale;
    /**
     * Language code taken from Constant.LANGUAGE_LIST_STR or from the server; its display position
     * is found by a case-insensitive match against that array.
     */
    private String languageType;

    /**
     * Starts from the stored public setting and is overwritten by the server's "visible" field; it
     * is sent unchanged with the general info.
     */
    private boolean isVisible;
    /**
     * Trimmed city text captured in submit and written to settings after a full success; the fetch
     * handler uses its own local variable of the same name.
     */
    private String city;

    /**
     * Both photo adapters get the matching local and online lists at construction; the lists are
     * then changed in place and followed by notifyDataSetChanged.
     */
    private PhotoGridViewAdapter boobuzPhotoAdapter;
    private PhotoGridViewAdapter boobuzPhotoInfoAdapter;
    private ProductAdapter productAdapter;

    /**
     * Images picked on this device and not yet uploaded; they are filled from
     * Bimp.tempSelectBitmap on return from a picker.
     */
    private List<ImageItem> localBoobuzPhotos;
    private List<ImageItem> localBoobuzInfoPhotos;
    /**
     * Photos already on the server; their count decides how many more can be picked (10 minus this
     * size, never below 0).
     */
    private List<PhotoInfo> onlineBoobuzPhotos;
    private List<PhotoInfo> onlineBoobuzInfoPhotos;
    /**
     * Server photos the user removed locally; they are sent as deletions on submit and cleared
     * after a full success.
     */
    private List<PhotoInfo> delBoobuzPhotos;
    private List<PhotoInfo> delBoobuzInfoPhotos;

    /**
     * Products shown in the list. Each bean's send type is 1 for a new product, 2 for an edited
     * one and 0 once it has been added on the server.
     */
    private List<ProductInfoBean> products;
    /**
     * Rebuilt by submitProducts from send types; entries are removed as each request succeeds, so
     * an empty list means that kind of product request has finished.
     */
    private List<ProductInfoBean> updateProducts;
    private PoiOnlineInfoBean onlinePoiInfoBean;
    private List<ProductInfoBean> addProducts;
    /**
     * Ids of products deleted in the list; each is removed when its delete request succeeds.
     */
    private List<Long> delProductIds;
    /**
     * Stays 0 unless the region code matches one of three known countries, the country picker
     * returns a value, or the server sends a numeric country.
     */
    private int countryId;
    /**
     * Id of the profile info block from the server; the info photo viewer and info-photo deletion
     * both need it.
     */
    private long inforId;

    /**
     * Full info text used as the edit screen's detail; it is replaced with an empty string just
     * before sending if still null.
     */
    private String detail;
    private String brief;

    /**
     * Shared by the click handlers, each of which assigns a new Intent before starting its
     * activity.
     */
    private Intent intent;
    private UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack;

    private View productTip;

    private DialogUtil deleteProductDialog;

    /**
     * "Modified" flags: set by user edits, cleared when the matching upload succeeds. isNomodify
     * checks all seven, and submit uses each one to decide whether to start that area's request.
     */
    private boolean bBoobuzInfoPhotosModified;
    private boolean bBoobuzPhotosModified;
    private boolean bDeleteBoobuzPhotosModified;
    private boolean bDeleteBoobuzInfoPhotosModified;
    private boolean bEditBoobuzInfoModified;
    private boolean bUpdateProListModified;
    private boolean bDeleteProListModified;

    /**
     * Completion flags: each becomes true when its area's upload succeeds or when submit finds
     * nothing to send. All seven must be true before sendBoobuzInfoSuccess finishes.
     */
    private boolean bAddBoobuzPhotos;
    private boolean bAddBoobuzInfoPhotos;
    private boolean bEditBoobuzInfor;
    private boolean bDeleteProduct;
    private boolean bUpdateProducts;
    private boolean bDeleteBoobuzPhotos;
    private boolean bDeleteBoobuzInfoPhotos;

    /**
     * In-flight guards: each request method returns without sending while its flag is set. Failure
     * handlers clear the flag for their own area so a retry can run, and resetFlag clears all of
     * them after success.
     */
    private boolean bSendingBoobuzPhotos;
    private boolean bSendingBoobuzInfoPhotos;
    private boolean bSendingUpdateBoobuzInfo;
    private boolean bSendingEditBoobuzInfo;
    private boolean bSendingAddProducts;
    private boolean bSendingUpdateProducts;
    private boolean bSendingDeleteProduct;
    private boolean bSendingDeleteBoobuzPhotos;
    private boolean bSendingDeleteBoobuzInfoPhotos;

    /**
     * Record which grid launched a picker, so onResume copies Bimp.tempSelectBitmap back into the
     * right local list and then clears the flag.
     */
    private boolean bBoobuzInfoPhotosGridViewItemClick;
    private boolean bBoobuzPhotosGridViewItemClick;

    /**
     * Pager of the host activity; the login button switches it to page 0.
     */
    private ViewPager viewPager;

    /**
     * Request codes used to match onActivityResult to the screen that was started; each must stay
     * distinct within this fragment.
     */
    private final int REQUEST_CITY_CODE = 902;
    private final int REQUEST_UPDATE_PRODUCT = 901;
    private final int REQUEST_ADD_PRODUCT = 903;
    private final int REQUEST_BOOBUZINFO_CODE = 904;
    private final int REQUEST_COUNTRY_CODE = 905;
    private final int REQUEST_AVATAR_CODE = 906;
    private final int REQUEST_LANGUAGE_CODE = 907;
    private final int REQUEST_PROFILE_CODE = 908;
    public final int REQUEST_DELETE_BOOBUZ_PHOTO = 505;
    public final int REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE = 7206;

    /**
     * Shows the login overlay when the stored user id is zero or less and hides it otherwise.
     * Before onCreateView has bound loginView the call does nothing, so callers outside the
     * fragment can invoke it at any time.
     */
    public void showView(){
        if (loginView != null){
            if (SettingUtil.getInstance().getUserId() > 0L){
                loginView.setVisibility(View.GONE);
            } else{
                loginView.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.trip.R.layout.fragment_guide_upload_boobuz, null);
        // initView has to run first because showView reads loginView, which initView binds.
        initView(view);
        showView();
        return view;
    }

    /**
     * Binds views, sets the grid column count for the current orientation, then calls initData and
     * clickListener in that order: initData needs the bound views and creates the adapters, and
     * clickListener needs the views and lists it works with.
     */
    private void initView(View view) {
        // Bimp.MAX_VIDEO_COUNT is shared static state; each picker launch below sets it to 3 again
        // before opening a picker.
        Bimp.MAX_VIDEO_COUNT  =3;
        // The pager is looked up in the host activity's layout, not in this fragment's view, so
        // the host must contain that id.
        viewPager = (ViewPager)getActivity().findViewById(com.synoria.trip.R.id.viewpager);
        loginView = view.findViewById(com.synoria.trip.R.id.login_view);
        login = (Button)view.findViewById(com.synoria.trip.R.id.login);
        loading_view  =(RelativeLayout) view.findViewById(com.synoria.trip.R.id.loading_view);
        isVisible = SettingUtil.getInstance().getIsPublic();
        rl_info = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_info);
        rl_difm = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_difm);
        submit = (Button)view.findViewById(com.synoria.trip.R.id.submit);
        productListView = (CustomListView)view.findViewById(com.synoria.trip.R.id.pro_lv);
        rl_city = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_city);
        city_content = (TextView)view.findViewById(com.synoria.trip.R.id.city_content);
        country_content = (TextView)view.findViewById(com.synoria.trip.R.id.country_content);
        rl_language = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_language);
        rl_country = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_country);
        info_content = (TextView)view.findViewById(com.synoria.trip.R.id.info_content);
        boobuzPhotosGridView = (GridView)view.findViewById(com.synoria.trip.R.id.recyclerview_top);
        boobuzInfoPhotosGridView = (GridView)view.findViewById(com.synoria.trip.R.id.recyclerview_bottom);
        // Seven columns in landscape and four in portrait; onConfigurationChanged applies the same
        // rule after a rotation.
        if (Tools.isLandscape(getActivity())) {
            boobuzPhotosGridView.setNumColumns(7);
            boobuzInfoPhotosGridView.setNumColumns(7);
        }
        else {
            boobuzPhotosGridView.setNumColumns(4);
            boobuzInfoPhotosGridView.setNumColumns(4);
        }
        language_content = (TextView)view.findViewById(com.synoria.trip.R.id.language_content);
        profile_content = (TextView)view.findViewById(com.synoria.trip.R.id.profile_content);
        rl_avatar = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_avatar);
        avatar = (ImageView)view.findViewById(com.synoria.trip.R.id.avatar);
        rl_profile = (RelativeLayout)view.findViewById(com.synoria.trip.R.id.rl_profile);
        productTip = view.findViewById(com.synoria.trip.R.id.product_tip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        initData();
        clickListener();
    }

    /**
     * Sets defaults before any server data arrives: avatar set by gender, first avatar and
     * profile, country from the stored mobile region code, language from settings. It then creates
     * the empty lists and adapters and, for a signed-in user, starts the fetch.
     */
    private void initData(){
        Bimp.isNewImageTextView = false;
        // A gender of 1 selects the male avatar set and sets bMale; any other value selects the
        // female set and leaves bMale false.
        int gender = Tools.getGender();
        if (gender == 1){
            bMale = true;
            avatarIds = Constant.boobuz_man_avatar;
        } else{
            avatarIds = Constant.boobuz_woman_avatar;
        }
        profileIds = Constant.PROFILE_TYPE_ARR;
        // With the default avatarPosition of 1 this is the server number of the first avatar in
        // the chosen set.
        sendAvatarId = Constant.GetAvatarNoForServer(bMale, avatarPosition);
        setAvatar(avatarPosition);
        profile_content.setText(getCategory(profilePosition));
        String regionCodeMobile=SettingUtil.getInstance().getRegionCodeMobile();
        // The abbreviation is the text before the first "-" within the part before the first "=";
        // for example "AB-1=xyz" gives "AB". An empty stored code skips the country step entirely.
        if (!regionCodeMobile.equals("")){
            String[] region=regionCodeMobile.split("=");
            String[] nationals = region[0].split("-");
            String nationalAbb = nationals[0];
            String countryName= IDDCodeUtils.getCountryName(getActivity(),nationalAbb);
            // countryId changes only when the looked-up name equals one of these three country
            // strings; other countries are still shown by name but keep countryId at 0.
            if (countryName.equals(getString(R.string.sCountry_1))){
                countryId = 1;
            }
            if (countryName.equals(getString(R.string.sCountry_2000000))){
                countryId = 2000000;
            }
            if (countryName.equals(getString(R.string.sCountry_7000000))){
                countryId = 7000000;
            }
            country_content.setText(countryName);
        }
        // The stored position indexes both the display array and LANGUAGE_LIST_STR, so the two
        // arrays must list languages in the same order.
        int nLanOptionPos = SettingUtil.getInstance().getLanguage();
        language_content.setText(getLanguage(nLanOptionPos));
        languageType = Constant.LANGUAGE_LIST_STR[nLanOptionPos];

        updateProducts = new ArrayList<>();
        addProducts = new ArrayList<>();
        products = new ArrayList<>();
        productAdapter = new ProductAdapter(getActivity(),products);
        // The product adapter starts with an empty list; the fetched list is handed to it later
        // through setProducts.
        productListView.setAdapter(productAdapter);

        delProductIds = new ArrayList<>();

        localBoobuzPhotos = new ArrayList<ImageItem>();
        localBoobuzInfoPhotos = new ArrayList<ImageItem>();
        onlineBoobuzPhotos = new ArrayList<>();
        onlineBoobuzInfoPhotos = new ArrayList<>();


        delBoobuzPhotos = new ArrayList<>();
        delBoobuzInfoPhotos = new ArrayList<>();

        boobuzPhotoAdapter = new PhotoGridViewAdapter(getActivity(),localBoobuzPhotos,onlineBoobuzPhotos);
        // Each grid allows 10 photos at first; after online photos load, the limit becomes 10
        // minus the online count.
        boobuzPhotoAdapter.setMaxCount(10);
        boobuzPhotoInfoAdapter = new PhotoGridViewAdapter(getActivity(),localBoobuzInfoPhotos,onlineBoobuzInfoPhotos);
        boobuzPhotoInfoAdapter.setMaxCount(10);
        boobuzPhotosGridView.setAdapter(boobuzPhotoAdapter);
        boobuzInfoPhotosGridView.setAdapter(boobuzPhotoInfoAdapter);

        // Fetches run only for a signed-in user; otherwise the form keeps the defaults set above.
        if (SettingUtil.getInstance().getUserId() > 0L){
            getInformation();
        }
    }

    private void clickListener() {
        // The activity's text_submit view and the fragment's own submit button both lead to
        // submitInformation.
        getActivity().findViewById(R.id.text_submit).setOnClickListener(this);
        submit.setOnClickListener(this);
        login.setOnClickListener(this);
        rl_info.setOnClickListener(this);
        rl_difm.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_country.setOnClickListener(this);
        rl_avatar.setOnClickListener(this);
        rl_profile.setOnClickListener(this);
        // Room left for new picks is 10 minus the online photo count, floored at 0; with 7 online
        // photos it is 3. The current local picks are copied into Bimp.tempSelectBitmap, and the
        // click flag makes onResume read the selection back whichever screen opens.
        boobuzPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bBoobuzPhotosGridViewItemClick = true;
                int max = 10-onlineBoobuzPhotos.size()<0?0:10-onlineBoobuzPhotos.size();
                Bimp.CAN_ADD_MAX_COUNT = max;
                Bimp.MAX_VIDEO_COUNT  =3;
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(localBoobuzPhotos);
                // When the local picks already fill the room (for example 3 picks with 7 online
                // photos), every cell opens the viewer. Otherwise the last cell opens the image
                // picker and any other cell opens the viewer at that position.
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("type","PersonalPOIPhotos");
                    intent.putExtra("poiId",  SettingUtil.getInstance().getUserId());
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzPhotos);
                    intent.putExtra("title", getString(R.string.sPublishPersonalPage));
                    // The viewer returns the server photos the user removed under
                    // REQUEST_DELETE_BOOBUZ_PHOTO; onActivityResult queues them for deletion.
                    startActivityForResult(intent, REQUEST_DELETE_BOOBUZ_PHOTO);
                } else if (position == boobuzPhotoAdapter.getCount() - 1) {
                    Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                    // The picker is started without a result code; its selection comes back
                    // through Bimp.tempSelectBitmap, read in onResume.
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId",  SettingUtil.getInstance().getUserId());
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzPhotos);
                    intent.putExtra("title", getString(R.string.sPublishPersonalPage));
                    intent.putExtra("type", "PersonalPOIPhotos");
                    startActivityForResult(intent, REQUEST_DELETE_BOOBUZ_PHOTO);
                }
            }
        });
        // Same flow as the personal photo grid, but for the info photos: the viewer also gets
        // isInfoPhoto, infoType and inforId, and answers under
        // REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE.
        boobuzInfoPhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bBoobuzInfoPhotosGridViewItemClick = true;
                int max = 10-onlineBoobuzInfoPhotos.size()<0?0:10-onlineBoobuzInfoPhotos.size();
                Bimp.CAN_ADD_MAX_COUNT = max;
                Bimp.MAX_VIDEO_COUNT  =3;
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
                if (Bimp.tempSelectBitmap.size() == Bimp.CAN_ADD_MAX_COUNT) {
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
                    intent.putExtra("title", getString(R.string.sInformation));
                    intent.putExtra("isInfoPhoto", true);
                    intent.putExtra("infoType", "PersonalPOIInforPhotos");
                    intent.putExtra("inforId", inforId);
                    startActivityForResult(intent, REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
                } else if (position == boobuzPhotoInfoAdapter.getCount() - 1) {
                    Intent intent = new Intent(getActivity(), LocalImageListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                } else {
                    Intent intent = new Intent(getActivity(), PoiPhotoImpreActivity.class);
                    intent.putExtra("poiId", SettingUtil.getInstance().getUserId());
                    intent.putExtra("position", position);
                    intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
                    intent.putExtra("title", getString(R.string.sInformation));
                    intent.putExtra("isInfoPhoto", true);
                    intent.putExtra("inforId", inforId);
                    intent.putExtra("infoType", "PersonalPOIInforPhotos");
                    startActivityForResult(intent, REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE);
                }
            }
        });
        // Opens the product editor with the bean and its list position; the result returns the
        // position so the edited bean replaces that same slot.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), ProductEditActivity.class);
                intent.putExtra("productinfobean", products.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent,REQUEST_UPDATE_PRODUCT);
            }
        });
        // Long press asks for deletion in a bottom dialog. Confirming queues the product's id,
        // removes the bean from the list and toggles the empty-list tip; the server delete is sent
        // only on the next submit.
        productListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                int[] ids = {com.synoria.trip.R.id.del_view, com.synoria.trip.R.id.cancel_view};
                deleteProductDialog = new DialogUtil(getActivity(), com.synoria.trip.R.layout.perpage_delprodialog, ids, Gravity.BOTTOM, 0, 0, 0, 0);
                deleteProductDialog.setTitle(getString(R.string.sDelete));
                deleteProductDialog.showDialog(new DialogUtil.DialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        switch (id) {
                            case com.synoria.trip.R.id.cancel_view:
                                deleteProductDialog.dismiss();
                                break;
                            case com.synoria.trip.R.id.del_view:
                                    ProductInfoBean bean =products.get(position);
                                    long productId = bean.getId();
                                    delProductIds.add(productId);
                                    bDeleteProListModified = true;
                                    products.remove(position);
                                    if (products.size()==0){
                                        productTip.setVisibility(View.VISIBLE);
                                    }else{
                                        productTip.setVisibility(View.GONE);
                                    }
                                    productAdapter.setProducts(products);
                                    deleteProductDialog.dismiss();
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * After a grid click, the local list for that grid is replaced by the picker's selection. The
     * info grid is checked first, and only one grid is handled per resume. The modified flag is
     * set only for a non-empty selection, so returning with no picks does not by itself count as a
     * change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bBoobuzInfoPhotosGridViewItemClick){
            localBoobuzInfoPhotos.clear();
            localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);
            if (localBoobuzInfoPhotos.size() != 0) {
                PhotoInfo photoInfo = new PhotoInfo();
                List<PhotoInfo> list = new ArrayList<>();
                list.add(photoInfo);
                bBoobuzInfoPhotosModified = true;
            }
            bBoobuzInfoPhotosGridViewItemClick = false;
            boobuzInfoPhotosNotifyDataSetChanged();
        } else if (bBoobuzPhotosGridViewItemClick){
            localBoobuzPhotos.clear();
            localBoobuzPhotos.addAll(Bimp.tempSelectBitmap);
            if (localBoobuzPhotos.size() != 0) {
                PhotoInfo photoInfo = new PhotoInfo();
                List<PhotoInfo> list = new ArrayList<>();
                list.add(photoInfo);
                bBoobuzPhotosModified = true;
            }
            bBoobuzPhotosGridViewItemClick = false;
            boobuzPhotosNotifyDataSetChanged();
        }
    }


    /**
     * Routes clicks from the row views, the login button and both submit views; each row starts a
     * child activity whose answer is handled in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.trip.R.id.submit:
                submitInformation();
                break;
            case com.synoria.trip.R.id.login:
                viewPager.setCurrentItem(0);
                break;
            // Finds the current language's position by matching languageType case-insensitively
            // and falls back to 0 when nothing matches. The loop runs over LANGUAGE_LIST but reads
            // LANGUAGE_LIST_STR, so the second array must be at least as long.
            case com.synoria.trip.R.id.rl_language:
                intent = new Intent(getActivity(), SelectSingleActivty.class);
                int nLanPos = 0;
                for (int i = 0; i < Constant.LANGUAGE_LIST.length; i++) {
                    if (languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
                    {
                        nLanPos = i;
                        break;
                    }
                }
                intent.putExtra("position", nLanPos);
                intent.putExtra("title", getString(R.string.sLanguage));
                intent.putExtra("list", (Serializable) Arrays.asList(getResources().getStringArray(R.array.language_type)));
                startActivityForResult(intent, REQUEST_LANGUAGE_CODE);
                break;
            // The editor gets the current trimmed city text; an empty answer is ignored in
            // onActivityResult.
            case com.synoria.trip.R.id.rl_city:
                intent = new Intent(getActivity(), ChangeSingleInfoActivity.class);
                intent.putExtra("title", getString(R.string.sCity));
                intent.putExtra("content", city_content.getText().toString().trim());
                intent.putExtra("hint", getString(R.string.sCity));
                startActivityForResult(intent, REQUEST_CITY_CODE);
                break;
            case com.synoria.trip.R.id.rl_country:
                intent = new Intent(getActivity(), CountrySelectActivity.class);
                startActivityForResult(intent, REQUEST_COUNTRY_CODE);
                break;
            // The selector gets the current profilePosition and the names from
            // Constant.getProfiles; the chosen position comes back in the result.
            case com.synoria.trip.R.id.rl_profile:
                intent = new Intent(getActivity(), SelectSingleActivty.class);
                intent.putExtra("position", profilePosition);
                intent.putExtra("title", getString(R.string.sProfile));
                intent.putExtra("list", (Serializable) Arrays.asList(Constant.getProfiles(getActivity())));
                startActivityForResult(intent, REQUEST_PROFILE_CODE);
                break;
            // Sets the pick room (10 minus online info photos, never below 0) and loads the
            // current local info picks into Bimp.tempSelectBitmap. The info editor then gets the
            // online photos, the detail text and the displayed info text as the brief.
            case com.synoria.trip.R.id.rl_info:
                Bimp.CAN_ADD_MAX_COUNT = 10-onlineBoobuzInfoPhotos.size()>=0?10-onlineBoobuzInfoPhotos.size():0;
                Bimp.MAX_VIDEO_COUNT  =3;
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(localBoobuzInfoPhotos);
                intent = new Intent(getActivity(), BoobuzInfoActivity.class);
                intent.putExtra("onlinePhotos", (Serializable) onlineBoobuzInfoPhotos);
                intent.putExtra("detail", detail);
                intent.putExtra("isBoobuz", true);
                intent.putExtra("brief", info_content.getText().toString().trim());
                startActivityForResult(intent, REQUEST_BOOBUZINFO_CODE);
                break;
            // New products may pick up to 5 images. The shared selection is cleared so the new
            // product starts with no images, and the current product count goes along as
            // productNum.
            case com.synoria.trip.R.id.rl_difm:
                Bimp.CAN_ADD_MAX_COUNT = 5;
                Bimp.MAX_VIDEO_COUNT  =3;
                Bimp.tempSelectBitmap.clear();
                intent = new Intent(getActivity(), ProductEditActivity.class);
                intent.putExtra("productNum",products.size());
                startActivityForResult(intent, REQUEST_ADD_PRODUCT);
                break;
            case R.id.text_submit:
                submitInformation();
                break;

        }
    }

    /**
     * Closes the activity at once when nothing has changed; otherwise asks for confirmation, and
     * only "Yes" closes it, losing unsent edits.
     */
    private void isNomodifyDialog() {
        if (isNomodify()) {
            getActivity().finish();
        } else {
            AlertDialog exitDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.sExitNoSaveTip))
                    .setPositiveButton(getActivity().getString(R.string.sYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.sNo), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
            exitDialog.show();
        }
    }

    /**
     * Puts the shared Bimp cap back to 4 and clears the shared selection so later screens do not
     * inherit this fragment's picks. It then passes the pending local images of both grids and of
     * queued products to Bimp.delSelectFile. The null checks cover a fragment destroyed before
     * initData created the lists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Bimp.CAN_ADD_MAX_COUNT = 4;
        Bimp.tempSelectBitmap.clear();
        if (localBoobuzPhotos != null){
            Bimp.delSelectFile((ArrayList)localBoobuzPhotos);
        }
        if (localBoobuzInfoPhotos != null){
            Bimp.delSelectFile((ArrayList)localBoobuzInfoPhotos);
        }
        if (addProducts != null){
            for (int i = 0; i < addProducts.size(); i++) {
                Bimp.delSelectFile(addProducts.get(i).getImages());
            }
        }
        if (updateProducts != null){
            for (int i = 0; i < updateProducts.size(); i++) {
                Bimp.delSelectFile(updateProducts.get(i).getImages());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled child screen changes
        // nothing; any other code is processed.
        if (resultCode != 0) {
            switch (requestCode) {
                case REQUEST_CITY_CODE:
                    String city = data.getStringExtra("content");
                    if(!TextUtils.isEmpty(city)){
                        city_content.setText(city);
                        bEditBoobuzInfoModified = true;
                    }
                    break;
                // A product still marked 1 (new) stays 1 after editing, so it is later added
                // rather than updated; any other send type becomes 2. For example, a product added
                // and then edited before submit keeps type 1.
                case REQUEST_UPDATE_PRODUCT:
                    int pos = data.getIntExtra("position", 0);
                    ProductInfoBean updateProduct = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                    if(updateProduct.getSendType()!=1){
                        updateProduct.setSendType(2);
                    }
                    bUpdateProListModified = true;
                    products.set(pos, updateProduct);
                    productAdapter.setProducts(products);
                    break;
                // New products are marked with send type 1 and appended; the tip is then hidden
                // because the list has at least one entry.
                case REQUEST_ADD_PRODUCT:
                    bUpdateProListModified = true;
                    ProductInfoBean product = (ProductInfoBean) data.getSerializableExtra("productInfoBean");
                    if (products == null){
                        products = new ArrayList<>();
                    }
                    product.setSendType(1);
                    products.add(product);
                    if (products.size()==0){
                        productTip.setVisibility(View.VISIBLE);
                    }else{
                        productTip.setVisibility(View.GONE);
                    }
                    productAdapter.setProducts(products);
                    break;
                // Copies the info editor's photo selection back, moves removed online photos to
                // the delete queue and stores detail and brief. The info photos count as modified
                // after every accepted return from this screen, and the text view is updated only
                // when detail is non-empty.
                case REQUEST_BOOBUZINFO_CODE:
                    Bimp.CAN_ADD_MAX_COUNT = 10-onlineBoobuzInfoPhotos.size()<0?0:10-onlineBoobuzInfoPhotos.size();
                    localBoobuzInfoPhotos.clear();
                    localBoobuzInfoPhotos.addAll(Bimp.tempSelectBitmap);
                    List<PhotoInfo> removedPhotos =(List<PhotoInfo>)data.getSerializableExtra("data");
                    if(removedPhotos!=null&&removedPhotos.size()>0){
                        onlineBoobuzInfoPhotos.removeAll(removedPhotos);
                        delBoobuzInfoPhotos.addAll(removedPhotos);
                        bDeleteBoobuzInfoPhotosModified = true;
                    }
                    boobuzPhotoInfoAdapter.notifyDataSetChanged();
                    detail = data.getStringExtra("detail");
                    brief = data.getStringExtra("brief");
                    bBoobuzInfoPhotosModified = true;
                    if (!TextUtils.isEmpty(detail)){
                        info_content.setText(detail);
                    }
                    break;
                // The picker returns a CountryBean, so both the id sent to the server and the
                // shown name come from the same selection.
                case REQUEST_COUNTRY_CODE:
                    CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
                    countryId = countryBean.getId();
                    country_content.setText(countryBean.getCountryName());
                    bEditBoobuzInfoModified = true;
                    break;
                // The result carries the avatar position and gender, from which the server avatar
                // number and the shown image are recomputed.
                case REQUEST_AVATAR_CODE:
                    avatarPosition = data.getIntExtra("position", 0);
                    bMale = data.getBooleanExtra("bMale", false);
                    sendAvatarId = Constant.GetAvatarNoForServer(bMale, avatarPosition);
                    setAvatar(avatarPosition);
                    bEditBoobuzInfoModified = true;
                    break;
                // The returned position indexes LANGUAGE_LIST_STR for the code to send, while the
                // returned text is only shown.
                case REQUEST_LANGUAGE_CODE:
                    String languageName = data.getStringExtra("content");
                    languageType = Constant.LANGUAGE_LIST_STR[data.getIntExtra("position", 0)];
                    language_content.setText(languageName);
                    bEditBoobuzInfoModified = true;
                    break;
                case REQUEST_PROFILE_CODE:
                    String profileName = data.getStringExtra("content");
                    profilePosition = data.getIntExtra("position", 0);
                    profile_content.setText(profileName);
                    bEditBoobuzInfoModified = true;
                    break;
                // Removed server info photos leave the online list (which raises the pick room)
                // and join the delete queue sent on submit.
                case REQUEST_DELETE_BOOBUZINFO_PHOTO_CODE:
                    List<PhotoInfo> deleteBoobuzInfoPhotos =(List<PhotoInfo>)data.getSerializableExtra("data");
                    if (deleteBoobuzInfoPhotos != null && deleteBoobuzInfoPhotos.size() > 0) {
                        onlineBoobuzInfoPhotos.removeAll(deleteBoobuzInfoPhotos);
                        delBoobuzInfoPhotos.addAll(deleteBoobuzInfoPhotos);
                        boobuzInfoPhotosNotifyDataSetChanged();
                        bDeleteBoobuzInfoPhotosModified = true;
                    }
                    break;
                // Same handling as for info photos, for the personal photo grid.
                case REQUEST_DELETE_BOOBUZ_PHOTO:
                    List<PhotoInfo> deleteBoobuzPhotos =(List<PhotoInfo>)data.getSerializableExtra("data");
                    if (deleteBoobuzPhotos != null && deleteBoobuzPhotos.size() > 0) {
                        onlineBoobuzPhotos.removeAll(deleteBoobuzPhotos);
                        delBoobuzPhotos.addAll(deleteBoobuzPhotos);
                        boobuzPhotosNotifyDataSetChanged();
                        bDeleteBoobuzPhotosModified = true;
                    }
                    break;
            }
        }
    }

    /**
     * An empty list marks the product step done. Otherwise each product is added with its index,
     * unless an add batch is already in flight; the guard is cleared only by a failure or by
     * resetFlag.
     */
    public void addProList(List<ProductInfoBean> list) {
        if (list.size() == 0){
            bUpdateProducts = true;
        }
        if (!bSendingAddProducts){
            bSendingAddProducts = true;
            for (int i = 0; i < list.size(); i++) {
                addPro(list.get(i),i);
            }
        }

    }
    /**
     * Same as addProList but through updatePro and the update guard.
     */
    public void updateProList(List<ProductInfoBean> list) {
        if (list.size() == 0){
            bUpdateProducts = true;
        }
        if (!bSendingUpdateProducts){
            bSendingUpdateProducts = true;
            for (int i = 0; i < list.size(); i++) {
                updatePro(list.get(i),i);
            }
        }
    }

    /**
     * Set by the host through setUploadBoobuzSuccessCallBack; invoked once per full successful
     * submit.
     */
    public interface UploadBoobuzSuccessCallBack {
        void uploadBoobuzSuccess();
    }

    /**
     * Attached to the loading dialog in submit: pressing back dismisses it and closes the activity
     * even while uploads are running. Returning false leaves the key event unconsumed.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode,
                             KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                getActivity().finish();
            }
            return false;
        }
    }

    public void setUploadBoobuzSuccessCallBack(UploadBoobuzSuccessCallBack uploadBoobuzSuccessCallBack) {
        this.uploadBoobuzSuccessCallBack = uploadBoobuzSuccessCallBack;
    }
    /**
     * Clears every completion, in-flight and modified flag so the next submit starts fresh. Only
     * sendBoobuzInfoSuccess calls it; failures clear only their own in-flight flag.
     */
    private void resetFlag(){
        bAddBoobuzPhotos = false;
        bAddBoobuzInfoPhotos = false;
        bEditBoobuzInfor = false;
        bDeleteProduct= false;
        bUpdateProducts = false;
        bDeleteBoobuzPhotos = false;
        bDeleteBoobuzInfoPhotos = false;
        bSendingBoobuzPhotos = false;
        bSendingBoobuzInfoPhotos = false;
        bSendingUpdateBoobuzInfo = false;
        bSendingEditBoobuzInfo = false;
        bSendingAddProducts = false;
        bSendingUpdateProducts = false;
        bSendingDeleteProduct= false;
        bSendingDeleteBoobuzPhotos = false;
        bSendingDeleteBoobuzInfoPhotos = false;
        bBoobuzPhotosModified = false;
        bBoobuzInfoPhotosModified = false;
        bDeleteBoobuzPhotosModified = false;
        bDeleteBoobuzInfoPhotosModified = false;
        bEditBoobuzInfoModified = false;
        bUpdateProListModified = false;
        bDeleteProListModified = false;
    }

    /**
     * The pick room is 10 minus the online photo count, floored at 0; 4 online photos give 6 and
     * 12 give 0. The adapter then redraws with the new limit.
     */
    private void boobuzInfoPhotosNotifyDataSetChanged(){
        int i = 10-onlineBoobuzInfoPhotos.size()<0?0:10-onlineBoobuzInfoPhotos.size();
        boobuzPhotoInfoAdapter.setMaxCount(i);
        boobuzPhotoInfoAdapter.notifyDataSetChanged();
    }
    private void boobuzPhotosNotifyDataSetChanged(){
        int i = 10-onlineBoobuzPhotos.size()<0?0:10-onlineBoobuzPhotos.size();
        boobuzPhotoAdapter.setMaxCount(i);
        boobuzPhotoAdapter.notifyDataSetChanged();
    }
    /**
     * True only when none of the seven modified flags is set; queued deletions count as changes
     * just like new photos or edits.
     */
    private boolean isNomodify(){
        return !bBoobuzPhotosModified&&
                !bBoobuzInfoPhotosModified&&
                !bDeleteBoobuzPhotosModified&&
                !bDeleteBoobuzInfoPhotosModified&&
                !bEditBoobuzInfoModified&&
                !bUpdateProListModified&&
                !bDeleteProListModified;
    }

    /**
     * Position is one-based, and 0 is treated as 1, so position 3 shows avatarIds[2]. Any
     * exception, such as an index past the array, is swallowed and leaves the current image as it
     * is.
     */
    private void setAvatar(int position) {
        try {
            if (position == 0) {
                position = 1;
            }
            avatar.setImageResource(avatarIds[position - 1]);
        } catch (Exception e) {

        }
    }
    /**
     * Returns an empty string when the profile array is null or empty; otherwise indexes it
     * directly, so the position must be within the array.
     */
    private String getCategory(int position) {
        String[] profiles = Constant.getProfiles(getActivity());
        return profiles != null && profiles.length != 0 ? profiles[position] : "";
    }
    /**
     * Reads the names through the application's resources, so the lookup does not depend on this
     * fragment being attached.
     */
    private String getLanguage(int position){
        String[] languages = SynoriaApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.language_type);
        return languages[position];
    }
    /**
     * Integer.parseInt throws NumberFormatException for text that is not a number.
     */
    private int getAvatarNoForClient(String avatar) {
        return Constant.GetAvatarNoForClient(Integer.parseInt(avatar));
    }
    private int getAvatarNoForServer(boolean bMale, int checked) {
        return Constant.GetAvatarNoForServer(bMale, checked);
    }
    /**
     * Reapplies the orientation's column count and, if a delete dialog has been created, sets that
     * dialog up again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Tools.isLandscape(getActivity())) {
            boobuzPhotosGridView.setNumColumns(7);
            boobuzInfoPhotosGridView.setNumColumns(7);
        }
        else {
            boobuzPhotosGridView.setNumColumns(4);
            boobuzInfoPhotosGridView.setNumColumns(4);
        }
        if (deleteProductDialog != null){
            deleteProductDialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }
    }

    /**
     * Starts three independent requests whose answers can arrive in any order. Each success sets
     * its own flag in the handler, and the loading view hides only after all three.
     */
    public void getInformation(){
        getBoobuzInfor();
        getOnlinePoiInfor();
        getProducts();
    }
    /**
     * boobuzInfo, boobuzPhoto and boobuzProduct record which fetch has succeeded.
     * getBoobuzInfoFailure stays set after the first failure, so later failures in the same
     * fragment show no further toast.
     */
    private String getBoobuzInfoState = "getboobuzinfostate";
    private boolean boobuzInfo;
    private boolean boobuzPhoto;
    private boolean boobuzProduct;
    private boolean getBoobuzInfoFailure;
    private final int HANDLER_BOOBUZ_INFO = 101;
    private final int HANDLER_BOOBUZ_PHOTO = 102;
    private final int HANDLER_BOOBUZ_PRODUCT = 103;
    private Message message;
    /**
     * The no-argument Handler is bound to the Looper of the thread that builds the fragment, so
     * network callbacks post here instead of touching views from their own threads. arg1 is 0 for
     * success and 1 for failure.
     */
    private Handler getBoobuzInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results that arrive after the fragment is detached are dropped, since the steps
            // below call getString and read the activity.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case HANDLER_BOOBUZ_INFO:
                    switch (msg.arg1) {
                        case 0:
                            try {
                                // JSONObject.getString throws JSONException when a key is missing,
                                // so an answer without any of these six fields is reported as a
                                // failed fetch.
                                JSONObject obj = new JSONObject((String) msg.obj);
                                String city = obj.getString("city");
                                String country = obj.getString("country");
                                String language = obj.getString("language");
                                String avatar = obj.getString("avatar");
                                String category = obj.getString("category");
                                String visible = obj.getString("visible");
                                boobuzInfo = true;
                                getBoobuzInfoSuccess();
                                // Stores the city through setBoobuz as soon as the info loads.
                                SettingUtil.getInstance().setBoobuz(city);
                                // A non-numeric category leaves profileId at 0. The loop keeps the
                                // last index whose type equals profileId; with no match,
                                // profilePosition keeps its old value.
                                int profileId = 0;
                                if (!TextUtils.isEmpty(category)) {
                                    try {
                                        profileId = Integer.parseInt(category);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                for (int i = 0; i < Constant.PROFILE_TYPE_ARR.length; i++) {
                                    if (Constant.PROFILE_TYPE_ARR[i] == profileId) {
                                        profilePosition = i;
                                    }
                                }
                                profile_content.setText(getCategory(profilePosition));
                                // An empty avatar keeps the default position; bMale still comes
                                // from initData, so the server number is recomputed with the local
                                // gender.
                                if (!TextUtils.isEmpty(avatar)){
                                    avatarPosition = getAvatarNoForClient(avatar);
                                }
                                sendAvatarId = getAvatarNoForServer(bMale, avatarPosition);
                                setAvatar(avatarPosition);
                                if (!TextUtils.isEmpty(visible)) {
                                    isVisible = Boolean.parseBoolean(visible);
                                }
                                // A numeric country sets countryId and shows the matching resource
                                // name; any other value leaves both unchanged.
                                if (Tools.isNumeric(country)) {
                                    countryId = Integer.parseInt(country);
                                    int id = Tools.getCountryNameTextId(SynoriaApplication.getInstance().getResources(), countryId, SynoriaApplication.getInstance().getPackageName());
                                    country_content.setText(SynoriaApplication.getInstance().getString(id));
                                }
                                city_content.setText(city);
                                // The server language becomes the code to send. Its display
                                // position falls back to 0 when no code matches.
                                languageType = language;
                                int nLanPos = 0;
                                for (int i = 0; i < Constant.LANGUAGE_LIST.length; i++) {
                                    if (languageType.compareToIgnoreCase(Constant.LANGUAGE_LIST_STR[i]) == 0)
                                    {
                                        nLanPos = i;
                                        break;
                                    }
                                }
                                language_content.setText(getLanguage(nLanPos));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Debuglog.i(getBoobuzInfoState, "getBoobuzInforJSONException=====" + e.toString());
                                getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
                // Uses only the first entry of the "infor" array. A missing or empty array leaves
                // the lists untouched but still counts as loaded.
                case HANDLER_BOOBUZ_PHOTO:
                    switch (msg.arg1) {
                        case 0:
                            try {
                                JSONObject obj = new JSONObject((String) msg.obj);
                                JSONArray array = obj.optJSONArray("infor");
                                if (array != null && array.length() != 0) {
                                    JSONObject object = array.getJSONObject(0);
                                    onlinePoiInfoBean = new Gson().fromJson(object.toString(), PoiOnlineInfoBean.class);
                                    // inforId is taken only when a profile block exists; otherwise
                                    // it keeps its previous value.
                                    if (onlinePoiInfoBean.getProfile() != null) {
                                        inforId = onlinePoiInfoBean.getProfile().getInforId();
                                    }
                                    if (onlinePoiInfoBean.getPhotos() != null) {
                                        // Server photos are appended to the online list and the
                                        // pick room shrinks to match; for example, 3 server photos
                                        // leave room for 7.
                                        onlineBoobuzPhotos.addAll(onlinePoiInfoBean.getPhotos());
                                        int i = 10 - onlineBoobuzPhotos.size() < 0 ? 0 : 10 - onlineBoobuzPhotos.size();
                                        boobuzPhotoAdapter.setMaxCount(i);
                                        boobuzPhotoAdapter.notifyDataSetChanged();
                                    }
                                    // The profile content fills both the info text view and
                                    // detail, which later seeds the info editor.
                                    ProfileBean profileBean = onlinePoiInfoBean.getProfile();
                                    if (profileBean != null) {
                                        info_content.setText(profileBean.getContent());
                                        detail = profileBean.getContent();
                                        if (profileBean.getPhotos() != null) {
                                            onlineBoobuzInfoPhotos.addAll(profileBean.getPhotos());
                                            int i = 10 - onlineBoobuzInfoPhotos.size() < 0 ? 0 : 10 - onlineBoobuzInfoPhotos.size();
                                            boobuzPhotoInfoAdapter.setMaxCount(i);
                                            boobuzPhotoInfoAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                boobuzPhoto = true;
                                getBoobuzInfoSuccess();
                            } catch (JSONException e) {
                                Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforJSONException=====" + e.toString());
                                e.printStackTrace();
                                getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
                // A null result is treated as failure. A parsed list replaces products, is sorted
                // with a ProductInfoBean instance as the comparator, and goes to the adapter; a
                // null parse gives an empty list and still counts as loaded.
                case HANDLER_BOOBUZ_PRODUCT:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result != null) {
                                products = ToJsonUtils.parseProductInfo(result);
                                if (products != null) {
                                    if (products.size() == 0) {
                                        productTip.setVisibility(View.VISIBLE);
                                    } else {
                                        productTip.setVisibility(View.GONE);
                                    }
                                    ProductInfoBean comparator = new ProductInfoBean();
                                    Collections.sort(products, comparator);
                                    productAdapter.setProducts(products);
                                } else {
                                    products = new ArrayList<>();
                                }
                                boobuzProduct = true;
                                getBoobuzInfoSuccess();
                            } else {
                                getBoobuzInfoFail(R.string.sGetFailed);
                            }
                            break;
                        case 1:
                            getBoobuzInfoFail(R.string.sGetFailed);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Closes the shared progress dialog on every failure, but shows the toast and hides the
     * loading view only for the first one.
     */
    private void getBoobuzInfoFail(int id) {
        DialogShowLogic.dimissDialog();
        if (!getBoobuzInfoFailure) {
            Tools.showToast(id);
            getBoobuzInfoFailure = true;
            loading_view .setVisibility(View.GONE);
        }
    }
    /**
     * Hides the loading view only when all three fetch flags are true.
     */
    public void getBoobuzInfoSuccess(){
        if(boobuzInfo&&boobuzPhoto&&boobuzProduct){
            loading_view.setVisibility(View.GONE);
        }
    }
    /**
     * Sends nothing unless Wi-Fi is up or the 4G setting allows it; otherwise it reports a network
     * error through the same failure path. Both failure callbacks post arg1 = 1 with the raw
     * result.
     */
    private void getBoobuzInfor() {
        if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
            HttpServicesImp.getInstance().getBoobuzInfor(SettingUtil.getInstance().getUserId(), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {

                    if (isSuccess) {
                        Debuglog.i(getBoobuzInfoState, "getBoobuzInforSuccess=====" + result);
                        message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 0, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    } else {
                        Debuglog.i(getBoobuzInfoState, "getBoobuzInforFailure=====" + result);
                        message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(getBoobuzInfoState, "getBoobuzInforFailure=====" + result);
                    message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_INFO, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }

            });
        } else {
            Debuglog.i(getBoobuzInfoState, "getBoobuzInforNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }

    }

    private void getOnlinePoiInfor() {
        if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
            // The request body is a JSON array with one BoobuzParamInfo that carries the user id
            // as the poi id and resource type 3.
            List<BoobuzParamInfo> infoList = new ArrayList<>();
            BoobuzParamInfo info = new BoobuzParamInfo();
            info.setPoiId(SettingUtil.getInstance().getUserId());
            info.setPoiResourceType(3);
            infoList.add(info);
            HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(infoList), new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(final String result, boolean isSuccess) {
                    if (isSuccess) {
                        Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforSuccess");
                        // On success the result goes through CTopWnd.RevertJSONPhotoSequence on a
                        // separate thread, and the handler gets the processed string.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String s = CTopWnd.RevertJSONPhotoSequence(result);
                                Message photoMessage = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 0, 0, s);
                                getBoobuzInfoHandler.sendMessage(photoMessage);
                            }
                        }).start();
                    } else {
                        Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforFailure=====" + result);
                        message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforonFailure=====" + result);
                    message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PHOTO, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }
            });
        } else {
            Debuglog.i(getBoobuzInfoState, "getOnlinePoiInforNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }
    }

    /**
     * Same network check as the other fetches. The success path runs the result through
     * CTopWnd.RevertJSONPhotoSequence on the callback thread and passes a null result through,
     * which the handler treats as failure.
     */
    public void getProducts() {
        if (Utils.isWifiOk() || SettingUtil.getInstance().is4GLiveFuncOpen()) {
            HttpServicesImp.getInstance().getOnlinePoiProducts(SettingUtil.getInstance().getUserId(), 3, new HttpServicesImp.HttpRequestCallBack2() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Debuglog.i(getBoobuzInfoState, "getProductsSuccess");
                        String s = result;
                        if (result != null) {
                            s = CTopWnd.RevertJSONPhotoSequence(result);
                        }
                        message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 0, 0, s);
                        getBoobuzInfoHandler.sendMessage(message);
                    } else {
                        Debuglog.i(getBoobuzInfoState, "getProductsFailure=====" + result);
                        message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
                        getBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(getBoobuzInfoState, "getProductsFailure=====" + result);
                    message = getBoobuzInfoHandler.obtainMessage(HANDLER_BOOBUZ_PRODUCT, 1, 0, result);
                    getBoobuzInfoHandler.sendMessage(message);
                }

            });
        } else {
            Debuglog.i(getBoobuzInfoState, "getProductsNetError");
            getBoobuzInfoFail(R.string.sAlertNetError);
        }

    }
    /**
     * These codes repeat some values used by getBoobuzInfoHandler, which causes no clash because
     * each handler only receives its own messages.
     */
    private String sendBoobuzInfoState = "sendboobuzinfostate";
    private final int HANDLER_SEND_BOOBUZ_INFO = 101;
    private final int HANDLER_SEND_BOOBUZ_PHOTO = 102;
    private final int HANDLER_SEND_BOOBUZ_DELETE_PHOTO = 1021;
    private final int HANDLER_SEND_BOOBUZ_INFO_PHOTO = 103;
    private final int HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO = 1031;
    private final int HANDLER_SEND_BOOBUZ_ADD_PRODUCT = 104;
    private final int HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT = 1041;
    private final int HANDLER_SEND_BOOBUZ_DELETE_PRODUCT = 1042;
    /**
     * Stays true after the first send failure, so later failures in the fragment's life dismiss
     * the dialog without another toast.
     */
    private boolean sendBoobuzInfoFailure;
    /**
     * Receives every upload result on the Looper of the thread that built the fragment. Each
     * branch either sets its completion flag and clears its modified flag before checking overall
     * success, or clears its in-flight guard and reports failure. Unlike the fetch handler it does
     * not check isAdded.
     */
    private Handler sendBoobuzInfoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Used by both editBoobuzInfor and updateBoobuzGeneralInfor, so a failure clears
                // both in-flight guards.
                case HANDLER_SEND_BOOBUZ_INFO:
                    switch (msg.arg1) {
                        case 0:
                            bEditBoobuzInfor = true;
                            bEditBoobuzInfoModified = false;
                            sendBoobuzInfoSuccess();
                            break;
                        case 1:
                            bSendingEditBoobuzInfo = false;
                            bSendingUpdateBoobuzInfo = false;
                            sendBoobuzInfoFailure(R.string.sSendFail);
                            break;
                    }
                    break;
                // A null result, a code of 22 or unreadable JSON counts as failure, and a code of
                // 1 as success. Any other code takes neither branch and leaves the step pending.
                case HANDLER_SEND_BOOBUZ_PHOTO:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result == null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + result);
                                bSendingBoobuzPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }else{
                                try {
                                    JSONObject josnObject = new JSONObject(result);
                                    int resultCode = josnObject.getInt("code");
                                    if (resultCode == 22) {
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + result);
                                        bSendingBoobuzPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    } else if (resultCode == 1) {
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoSuccess=====" + result);
                                        bAddBoobuzPhotos = true;
                                        bBoobuzPhotosModified = false;
                                        sendBoobuzInfoSuccess();
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + e.toString());
                                    e.printStackTrace();
                                    bSendingBoobuzPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                }
                            }
                            break;
                    }
                    break;
                // Only a code of 1 counts as success. The sender turns any unsuccessful answer
                // into null, which fails here.
                case HANDLER_SEND_BOOBUZ_DELETE_PHOTO:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if(result==null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + result);
                                bSendingDeleteBoobuzPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }else{
                                try {
                                    JSONObject josnObject = new JSONObject(result);
                                    int resultCode = josnObject.getInt("code");
                                    if (resultCode == 1) {
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoSuccess=====" + result);
                                        bDeleteBoobuzPhotos = true;
                                        bDeleteBoobuzPhotosModified = false;
                                        sendBoobuzInfoSuccess();
                                    }else{
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + result);
                                        bSendingDeleteBoobuzPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzPhotoFailure=====" + e.toString());
                                    e.printStackTrace();
                                    bSendingDeleteBoobuzPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                }
                            }
                            break;
                    }
                    break;
                // Any non-null result counts as success; the response body is not checked here.
                case HANDLER_SEND_BOOBUZ_INFO_PHOTO:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoPhotoSuccess=====" + result);
                                bAddBoobuzInfoPhotos = true;
                                bBoobuzInfoPhotosModified = false;
                                sendBoobuzInfoSuccess();
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoPhotoFailure=====" + result);
                                bSendingBoobuzInfoPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                // Only a code of 1 counts as success, and a null result from the sender's failure
                // callback fails the step.
                case HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result == null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + result);
                                bSendingDeleteBoobuzInfoPhotos = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }else{
                                try {
                                    JSONObject josnObject = new JSONObject(result);
                                    int resultCode = josnObject.getInt("code");
                                    if (resultCode == 1) {
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoSuccess=====" + result);
                                        bDeleteBoobuzInfoPhotos = true;
                                        sendBoobuzInfoSuccess();
                                    }else{
                                        Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + result);
                                        bSendingDeleteBoobuzInfoPhotos = false;
                                        sendBoobuzInfoFailure(R.string.sSendFail);
                                    }
                                } catch (JSONException e) {
                                    Debuglog.i(sendBoobuzInfoState, "sendBoobuzInfoDeletePhotoFailure=====" + e.toString());
                                    bSendingDeleteBoobuzInfoPhotos = false;
                                    sendBoobuzInfoFailure(R.string.sSendFail);
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                    break;
                // addPro and updatePro always post arg1 = 0 and signal failure with a null result,
                // so only the 0 branch exists for the product steps.
                case HANDLER_SEND_BOOBUZ_ADD_PRODUCT:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzAddProductSuccess=====" + result);
                                // The product step is marked done and the overall success check
                                // runs only when addProducts and updateProducts are empty.
                                if (addProducts.size() == 0 && updateProducts.size() == 0){
                                    bUpdateProducts = true;
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                // A failed add clears both product guards, because submitProducts
                                // runs adds and updates under the update guard.
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzAddProductFailure=====" + result);
                                bSendingAddProducts = false;
                                bSendingUpdateProducts = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                case HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzUpdateProductSuccess=====" + result);
                                // The product step is marked done and the overall success check
                                // runs only when updateProducts and addProducts are empty.
                                if (updateProducts.size() == 0 && addProducts.size() == 0){
                                    bUpdateProducts = true;
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzUpdateProductFailure=====" + result);
                                bSendingUpdateProducts = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
                // Every successful delete clears the modified flag, but overall success is checked
                // only once delProductIds is empty, after the last delete.
                case HANDLER_SEND_BOOBUZ_DELETE_PRODUCT:
                    switch (msg.arg1) {
                        case 0:
                            String result = (String) msg.obj;
                            if (result != null){
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzDeleteProductSuccess=====" + result);
                                bDeleteProduct  = true;
                                bDeleteProListModified = false;
                                if (delProductIds.size() == 0){
                                    sendBoobuzInfoSuccess();
                                }
                            }else{
                                Debuglog.i(sendBoobuzInfoState, "sendBoobuzDeleteProductFailure=====" + result);
                                bSendingDeleteProduct = false;
                                sendBoobuzInfoFailure(R.string.sSendFail);
                            }
                            break;
                    }
                    break;
            }
        }
    };
    /**
     * Finishes a submit once all seven areas report done: it resets every flag, notifies the host,
     * stores settings, sets user type 16 and clears the pending local and delete lists. The
     * callback must be set before a submit can complete. With user type 16 stored, later submits
     * use editBoobuzInfor instead of updateBoobuzGeneralInfor.
     */
    public void sendBoobuzInfoSuccess(){
        if (bAddBoobuzPhotos&&
                bAddBoobuzInfoPhotos&&
                bEditBoobuzInfor&&
                bDeleteProduct&&
                bUpdateProducts&&
                bDeleteBoobuzPhotos&&
                bDeleteBoobuzInfoPhotos){
            resetFlag();
            uploadBoobuzSuccessCallBack.uploadBoobuzSuccess();
            Tools.showToast(R.string.sSendSuccess);
            SettingUtil.getInstance().setBoobuz(city);
            SettingUtil.getInstance().setBoobuz(""+sendAvatarId);
            SettingUtil.getInstance().saveUserType(16);
            // The online list already includes the photos uploaded by sendPoiPhoto, so the flag
            // reflects the state after this submit.
            if(onlineBoobuzPhotos.size()>0){
                SettingUtil.getInstance().setIsFilledBoobuzPhoto(true);
            }else{
                SettingUtil.getInstance().setIsFilledBoobuzPhoto(false);
            }
            delBoobuzPhotos.clear();
            localBoobuzPhotos.clear();delBoobuzInfoPhotos.clear();
            localBoobuzInfoPhotos.clear();
            DialogShowLogic.dimissDialog();
        }
    }
    /**
     * Closes the progress dialog on every send failure; the toast appears only the first time.
     */
    public void sendBoobuzInfoFailure(int id){
        DialogShowLogic.dimissDialog();
        if (!sendBoobuzInfoFailure){
            Tools.showToast(id);
            sendBoobuzInfoFailure = true;
        }
    }
    /**
     * With nothing modified, shows a toast and sends nothing; otherwise starts the upload.
     */
    private void submitInformation() {
        if (isNomodify()) {
            Tools.showToast(R.string.sNoModification);
        } else {
            submit();
        }
    }
    /**
     * Shows the loading dialog with a back-key handler that closes the activity. It snapshots the
     * city and starts one request per modified area, marking unmodified areas done straight away.
     * Because results reach the handler only after this method returns, the all-done check runs
     * with every area's flag already settled.
     */
    private void submit() {
        DialogShowLogic.showDialog(getActivity(), getString(R.string.sLoading), false);
        DialogShowLogic.dialog.setOnKeyListener(new DialogOnKeyListener());
        city = city_content.getText().toString().trim();
        // With user type 16 stored, the info goes through editBoobuzInfor with string arguments;
        // otherwise through updateBoobuzGeneralInfor with numeric ones. Both report under
        // HANDLER_SEND_BOOBUZ_INFO.
        if (SettingUtil.getInstance().isUserType(16)){
            if (bEditBoobuzInfoModified){
                editBoobuzInfor(SettingUtil.getInstance().getUserId(),languageType,city ,countryId+"",sendAvatarId+"",profileIds[profilePosition]+"",  isVisible);
            }else{
                bEditBoobuzInfor = true;
            }
        } else{
            if (bEditBoobuzInfoModified){
                updateBoobuzGeneralInfor(SettingUtil.getInstance().getUserId(),languageType,city ,countryId,sendAvatarId,profileIds[profilePosition],isVisible);
            }else{
                bEditBoobuzInfor = true;
            }
        }
        if (bBoobuzPhotosModified){
            sendPoiPhoto();
        } else{
            bAddBoobuzPhotos = true;
        }
        if (bDeleteBoobuzPhotosModified){
            deletePOIPhotos();
        } else{
            bDeleteBoobuzPhotos = true;
        }
        if (bBoobuzInfoPhotosModified){
            sendPoiInfoPhoto();
        } else{
            bAddBoobuzInfoPhotos = true;
        }
        if (bDeleteBoobuzInfoPhotosModified){
            delPoiInfoPhotos();
        } else{
            bDeleteBoobuzInfoPhotos = true;
        }
        if (bDeleteProListModified){
            deleteProList();
        } else{
            bDeleteProduct = true;
        }
        if (bUpdateProListModified){
            submitProducts();
        } else{
            bUpdateProducts = true;
        }
    }

    /**
     * Rebuilds the add and update queues from each product's send type (1 = add, 2 = update) and
     * starts one request per queued product with its list index. Products with type 0 are skipped,
     * and the update guard covers both kinds.
     */
    private void submitProducts(){
        if (products.size() == 0){
            bUpdateProducts = true;
        }
        if (!bSendingUpdateProducts){
            bSendingUpdateProducts = true;
            addProducts.clear();
            updateProducts.clear();
            for (int i = 0; i < products.size(); i++) {
                ProductInfoBean product = products.get(i);
                switch (product.getSendType()) {
                    case 1:
                        addProducts.add(product);
                        addPro(product,i);
                        break;
                    case 2:
                        updateProducts.add(product);
                        updatePro(product,i);
                        break;
                }
            }
        }
    }

    /**
     * The in-flight guard stops a second edit request until the first fails or a full success
     * resets it. isVisible is sent as the text "true" or "false".
     */
    private void editBoobuzInfor(long userId,String language, String city, String country, String avatar, String category, boolean isVisible) {
        if (!bSendingEditBoobuzInfo){
            bSendingEditBoobuzInfo = true;
            HttpServicesImp.getInstance().editBoobuzInfor(userId,language, city, country, avatar, category, isVisible + "", new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Debuglog.i(sendBoobuzInfoState, "editBoobuzInforSuccess");
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    } else {
                        Debuglog.i(sendBoobuzInfoState, "editBoobuzInforFailure=====" + result);
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(sendBoobuzInfoState, "editBoobuzInforFailure=====" + result);
                    message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }
    }
    /**
     * Same guard pattern as editBoobuzInfor, but sends country, avatar and category as ints and
     * visibility as a boolean.
     */
    private void updateBoobuzGeneralInfor(long userId,String language, String city, int country, int avatar, int category, boolean isVisible) {
        if (!bSendingUpdateBoobuzInfo){
            bSendingUpdateBoobuzInfo = true;
            HttpServicesImp.getInstance().updateBoobuzGeneralInfor(userId,language, city, country, avatar, category, isVisible, new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean isSuccess) {
                    if (isSuccess) {
                        Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforSuccess=====" + result);
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 0, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    } else {
                        Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforFailure=====" + result);
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String result) {
                    Debuglog.i(sendBoobuzInfoState, "updateBoobuzGeneralInforFailure=====" + result);
                    message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO, 1, 0, result);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Uploads the local personal photos with resource type 3. On a non-null result the callback
     * passes the local list to Bimp.delSelectFile and appends the returned photo infos to the
     * online list before posting; the handler then judges the result's code.
     */
    private void sendPoiPhoto(){
        if (!bSendingBoobuzPhotos) {
            bSendingBoobuzPhotos = true;
            HttpServicesImp.getInstance().addOnlinePoiPhoto(localBoobuzPhotos, SettingUtil.getInstance().getUserId(), 3, new SocketServiceImp.SendServiceCallBack2() {
                @Override
                public void callback(String result, List<PhotoInfo> datas) {
                    if (result != null) {
                        Bimp.delSelectFile(localBoobuzPhotos);
                        onlineBoobuzPhotos.addAll(datas);
                    }
                    message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_PHOTO, 0, 0, result);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * With an empty delete queue the step is marked done at once. Otherwise an unsuccessful answer
     * or a failure is posted as null, which the handler reports as a failed deletion.
     */
    private void deletePOIPhotos() {
        if (!bSendingDeleteBoobuzPhotos){
            bSendingDeleteBoobuzPhotos = true;
            if (delBoobuzPhotos.size() != 0)
                HttpServicesImp.getInstance().deleteOnlinePoiPhotos(delBoobuzPhotos, SettingUtil.getInstance().getUserId(), 3, new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        } else {
                            message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, null);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PHOTO, 0, 0, null);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                });
            else {
                bDeleteBoobuzPhotos = true;
            }
        }
    }

    /**
     * Sends the local info photos together with the detail and brief texts in one request; null
     * texts become empty strings first. Returned photo infos are appended to the online info list
     * only when both the result and the data are non-null.
     */
    private void sendPoiInfoPhoto(){
        if (!bSendingBoobuzInfoPhotos){
            bSendingBoobuzInfoPhotos = true;
            if (brief == null) {
                brief = "";
            }
            if (detail == null) {
                detail = "";
            }
            HttpServicesImp.getInstance().updateOnlinePoiInfor((ArrayList) localBoobuzInfoPhotos, SettingUtil.getInstance().getUserId(), 3, detail, brief, new SocketServiceImp.SendServiceCallBack2() {
                @Override
                public void callback(String result, List<PhotoInfo> datas) {
                    if (result != null) {
                        if (datas != null) {
                            onlineBoobuzInfoPhotos.addAll(datas);
                        }
                    }
                    message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_PHOTO, 0, 0, result);
                    sendBoobuzInfoHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Deletes by inforId rather than user id. An empty queue marks the step done at once;
     * onSuccess passes the result through regardless of isSuccess, and the handler checks its
     * code.
     */
    private void delPoiInfoPhotos() {
        if (!bSendingDeleteBoobuzInfoPhotos){
            bSendingDeleteBoobuzInfoPhotos = true;
            if (delBoobuzInfoPhotos.size() != 0)
                HttpServicesImp.getInstance().deleteOnlinePoiInforPhoto(delBoobuzInfoPhotos, inforId, 3, new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0, result);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(HttpException exception, String result) {
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_INFO_DELETE_PHOTO, 0, 0,null);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }
                });
            else{
                bDeleteBoobuzInfoPhotos = true;
            }
        }
    }

    //****************product section******************
    // a non-null result in the message marks success for the handler
    public void addPro(final ProductInfoBean bean, final int position) {
        // Images are uploaded first. Null entries are dropped, and any mismatch in count fails the
        // product; with 3 images and one null upload, 2 != 3 and a null result is posted.
        SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
            @Override
            public void success(List<PhotoInfo> datas) {
                datas.removeAll(Collections.singleton(null));
                if (datas.size() != bean.getImages().size()){
                    message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0, null);
                    sendBoobuzInfoHandler.sendMessage(message);
                }else{
                    // After a successful add the bean leaves the add queue, gets send type 0 and
                    // takes the server id (optLong gives 0 when "id" is missing). Its uploaded
                    // photos replace the local images, and it is written back at its original list
                    // position.
                    HttpServicesImp.getInstance().addOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getOrderNum(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), null, null, new HttpServicesImp.HttpRequestCallBack2() {
                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess){
                                addProducts.remove(bean);
                                bean.setSendType(0);
                                try {
                                    bean.setId(new JSONObject(result).optLong("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                bean.getImages().clear();
                                List<PhotoInfo> photos = bean.getPhotos();
                                photos.addAll(datas);
                                bean.setPhotos(photos);
                                products.set(position, bean);
                                if (addProducts.size() == 0){
                                    // When the add queue is empty the result becomes a non-null
                                    // placeholder so the handler sees success; earlier adds pass
                                    // the server's result on.
                                    result = "  ";
                                }
                            }else{
                                result = null;
                            }
                            message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0, result);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_ADD_PRODUCT, 0, 0, null);
                            sendBoobuzInfoHandler.sendMessage(message);
                        }
                    });
                }
            }
        });

    }

    /**
     * Builds one callback for both paths. Without new images, the existing photos are sent
     * directly; otherwise images are uploaded, any null upload fails the product, and the new
     * photos are placed before the existing ones before sending.
     */
    public void updatePro(final ProductInfoBean bean,final int position) {
        HttpServicesImp.HttpRequestCallBack2 callBack = new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess){
                    updateProducts.remove(bean);
                    // A successful update leaves the update queue; once the queue is empty a
                    // non-null placeholder result marks success, and an unsuccessful answer is
                    // posted as null.
                    if (updateProducts.size() == 0){
                        result = "  ";
                    }
                    if (bean.getImages().size() != 0){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bimp.delSelectFile(bean.getImages());
                            }
                        }).start();
                    }
                    products.set(position, bean);
                }else{
                    result = null;
                }
                message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, result);
                sendBoobuzInfoHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, null);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        };

        if (bean.getImages().size() == 0) {
            HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), bean.getPhotos(), bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", callBack);
        } else {
            SendPhotoUtils.uploadPhotos(bean.getImages(), "product", new SendPhotoUtils.SendPhotoCallback() {
                @Override
                public void success(List<PhotoInfo> datas) {
                    datas.removeAll(Collections.singleton(null));
                    if (datas.size() != bean.getImages().size()){
                        message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_UPDATE_PRODUCT, 0, 0, null);
                        sendBoobuzInfoHandler.sendMessage(message);
                    }else {
                        bean.getImages().clear();
                        datas.addAll(bean.getPhotos());
                        bean.setPhotos(datas);
                        HttpServicesImp.getInstance().updateOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, bean.getId(), bean.getProductName(), bean.getKeyWords(), bean.getDescription(), datas, bean.getUrl(), bean.getCategory(), ToJsonUtils.getProductDetailsJson(bean.getProductDetails()).toString(), "", "", callBack);
                    }
                }
            });
        }
    }


    /**
     * An empty queue marks the step done. Otherwise one delete request per queued id starts,
     * unless a batch is already in flight.
     */
    public void deleteProList() {
        if (delProductIds.size() == 0){
            bDeleteProduct = true;
        }
        if (!bSendingDeleteProduct){
            bSendingDeleteProduct = true;
            for (int i = 0; i < delProductIds.size(); i++) {
                deletePro(delProductIds.get(i));
            }
        }
    }


    public void deletePro(final long productId) {
        HttpServicesImp.getInstance().deleteOnlinePoiProduct(SettingUtil.getInstance().getUserId(), 3, productId, new HttpServicesImp.HttpRequestCallBack2() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess){
                    // Long.valueOf makes this List.remove(Object), which removes the id by value;
                    // a bare long would widen to nothing and call remove(int) by index instead.
                    delProductIds.remove(Long.valueOf(productId));
                    if (delProductIds.size() == 0){
                        // Only the last delete turns the result into a non-null placeholder;
                        // earlier successes pass the server's result on, and an unsuccessful
                        // answer becomes null.
                        result = " ";
                    }
                }else{
                    result = null;
                }
                message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0, result);
                sendBoobuzInfoHandler.sendMessage(message);
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                message = sendBoobuzInfoHandler.obtainMessage(HANDLER_SEND_BOOBUZ_DELETE_PRODUCT, 0, 0, null);
                sendBoobuzInfoHandler.sendMessage(message);
            }
        });
    }
}
