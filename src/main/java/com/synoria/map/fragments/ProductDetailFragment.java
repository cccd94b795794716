/*
 * Shows one product or hotel-room offer: a photo pager that advances itself on a timer, a
 * description shown as plain text or as HTML in a WebView, and add-to-cart controls that change
 * the static totals held in CartUtils. onCreateView reads the arguments and builds every view in
 * initView, then onActivityCreated calls initData, which fills the product views
 * (fillBoobuzProduct) or the room views (fillExpediaView) depending on bBoobuz and
 * bookInfoBean.m_bIsExpedia. Several listeners rebuild a CartBean from bookInfoBean, bPayNow, name
 * and priceValue so it can be matched against entries in CartUtils.cartBeanList. The host activity
 * reloads rooms through getNewRoomInfo and loadList, while a Timer and a background unzip thread
 * post their work to mRefreshHandler.
 */
package com.synoria.map.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.OnLineRecoJsonBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.RecommendationBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.CalendarActivity;
import com.synoria.map.CheckOutActivity;
import com.synoria.map.HotelPeopleSetActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.ProductDetailActivity;
import com.synoria.map.RecommendationsActivity;
import com.synoria.map.ReservationActivity;
import com.synoria.map.ShowImageGridViewActivity;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.adapters.PoiViewPagerAdapter;
import com.synoria.map.adapters.ProductMultiPriceSpecAdapter;
import com.synoria.map.adapters.ProductOptionsAdapter;
import com.synoria.map.adapters.ProductSinglePriceSpeAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.ProductIntentBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.ViewHolder;
import com.synoria.views.AddCountView;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomGridView;
import com.synoria.views.CustomHorizontalScrollView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomScrollView;
import com.synoria.views.HotelPaySelectView;
import com.synoria.views.MaxHeightListView;
import com.synoria.views.PoiDetailViews.ReviewsView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 商品详情
 */
@SuppressLint("ValidFragment")
public class ProductDetailFragment extends Fragment implements View.OnClickListener ,CustomScrollView.ScrollChangedListener{
    /**
     * Log tag, used when same-vendor entries that match this product are dropped.
     */
    private static final String TAG = "!!ProductDetailFragment";


    private TextView priceTv;
    private TextView couponValueTv;
    private TextView stockTv;
    private WebView mWebView;
    private TextView contentTv;
    private TextView webTv;
    private Context mContext;
    /**
     * The offer on screen, read from the arguments; loadList swaps it for the matching room from a
     * fresh search, and every cart bean and price view is rebuilt from it.
     */
    private POIDetailBookInfoBean bookInfoBean;
    private ImageView preImg, nextImg;
    private String zipFullPath;
    private ViewPager poiViewPager;
    private PoiViewPagerAdapter poiAdapter;
    private LayoutInflater mInflater;
    private OnLineRecoJsonBean onLineRecommendations;
    private RecommendationBean[] recommendationBeans;
    /**
     * Same-vendor offers; getArgumentData replaces this empty list with the argument list, which
     * leaves it null when the "bookInfoBeans" key is absent.
     */
    private List<POIDetailBookInfoBean> bookInfoBeans = new LinkedList<>();
    /**
     * Offers from other vendors; it stays an empty LinkedList unless the "otherBookInfoBeans"
     * argument holds an array.
     */
    private List<POIDetailBookInfoBean> otherVenderBeans = new LinkedList<>();
    private LinearLayout recomdContainer;
    private TextView recoScoreTextView;
    private RatingBar recRatingBar;
    private ReviewsView cusReviewView;
    private TextView terribleText;
    private TextView terribleNum;
    private ProgressBar terribleRating;
    private TextView poorText;
    private TextView poorNum;
    private ProgressBar poorRating;
    private TextView averageText;
    private TextView averageNum;
    private ProgressBar averageRating;
    private TextView goodText;
    private TextView goodNum;
    private ProgressBar goodRating;
    private TextView excellentText;
    private TextView excellentNum;
    private ProgressBar excellentRating;
    private View sameVenderLayout;
    private View otherVenderLayout;
    private AddCountView addCountView;
    private TextView addCartTv;
    private CustomGridView mGridView;

    private TextView resTitleView;
    private TextView resPriceView;
    private ImageView resPic;
    private TextView giftTv;
    private View optionView;

    /**
     * Tick counter advanced by AutoPlayTask; taken modulo the picture count it gives the next
     * page, so it may grow without limit while the page index wraps.
     */
    private int pagePosition;
    private AutoPlayTask autoTask;
    /**
     * Guard shared by startAutoPlayThread and stopAutoPlayThread, so a second start does not
     * schedule a second task and a stop without a running task does nothing.
     */
    private boolean isPlaying = false;
    /**
     * Position of the visible page in the host, from the "currPos" argument; auto-play starts only
     * when it equals pos, this fragment's own position.
     */
    private int currentPosition;
    private int pos;

    private CircleImageView productIcon;
    private long picId;

    private String iconName;
    private int poiType;
    private int packageId;
    private boolean bBoobuz;
    private long userId;

    // 当PageView被选中时调用
    private ViewPager.OnPageChangeListener viewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override // 页面正在滚动的时
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override // 页面滚动状态变化时
        public void onPageScrollStateChanged(int arg0) {}

        @Override // 当新的页面被选中时调用
        public void onPageSelected(int arg0) {
            // Last page index is the local photo count plus the online URL count minus one, with a
            // null source counting as 0. For example 2 local and 3 online pictures give index 4:
            // there the next arrow hides, on page 0 the previous arrow hides, and every page in
            // between shows both.
            if (arg0 == (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0 : bookInfoBean.m_strOnlineUrl.size()) - 1) {
                nextImg.setVisibility(View.GONE);
                preImg.setVisibility(View.VISIBLE);
            } else if (arg0 == 0) {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.GONE);
            } else {
                nextImg.setVisibility(View.VISIBLE);
                preImg.setVisibility(View.VISIBLE);
            }
            // The adapter receives currentPosition from the arguments, not arg0, the page just
            // selected.
            poiAdapter.setCurrentPosition(currentPosition);
        }
    };

    private TextView cartCountTv;
    private TextView cartPriceTv;
    private ImageView cancelTipImageView;
    private View cartsView;
    private MaxHeightListView cartListView;
    private CartAdapter cartAdapter;
    /**
     * Cart line that stands for this page, used by resetCart to look up how many units are already
     * in the cart; resetCartBean rebuilds it whenever the room or pay mode changes.
     */
    private CartBean cartBean;
    private ProductSinglePriceSpeAdapter singlePriceSpeAdapter;
    private ProductMultiPriceSpecAdapter multiPriceSpecAdapter;
    /**
     * Option string of the current selection, values joined with ";" as in "Red;S".
     */
    private String selectOptionStr;
    /**
     * Cart and room name: the partner name alone, or "Partner(opt1;opt2)" when the product has
     * selectable options. It is part of what identifies a cart line when lines are compared.
     */
    private String name;
    private long productId;
    /**
     * Unit price of the selected option, copied from the matching ProductDetail. countSelect
     * multiplies it by the number of nights to move the cart total.
     */
    private float priceValue;

    private CustomHorizontalScrollView sameVenderScrollView;
    private CustomHorizontalScrollView otherVenderScrollView;
    private View sameVenderLeftBtn;
    private View sameVenderRightBtn;
    private View otherVenderLeftBtn;
    private View otherVenderRightBtn;

    private TextView adultTv;
    private TextView childTv;

    private View failView;
    private View noVacancyView;
    private View filterLayout;
    private TextView checkInTv;
    private TextView checkOutTv;
    /**
     * Chooses the pay-now or pay-later rate that every bookInfoBean rate getter is asked for. The
     * pay selector flips it, and fillExpediaView forces it when only one of the two rates exists.
     */
    private boolean bPayNow = true;

    private HotelPaySelectView paySelectView;
    private View priceLayout;

    /**
     * cartView and cartEmptyView are switched as a pair: the full bar while CartUtils.cartCount is
     * non-zero, the empty bar while it is zero.
     */
    private View cartView;
    private View cartEmptyView;
    BitmapUtils bUtils;
    private View loadingBar;
    private View cartLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is captured before anything else because initView and every click handler
        // use it, and several handlers cast it to Activity or to ProductDetailActivity.
        mContext = getActivity();
        // The arguments must be read before initView, which dereferences bookInfoBean straight
        // away.
        getArgumentData();
        // Inflated with no parent, so the root's layout params from XML are dropped; the root is
        // also kept in the view field for later lookups.
        view = inflater.inflate(R.layout.fragment_product_detail, null);
        initView(view);
        return view;
    }

    /**
     * Root view kept so that fillExpediaView, fillBoobuzProduct and createCartsView can find
     * children after onCreateView has returned.
     */
    private View view;
    /**
     * Expects a non-null arguments bundle. Missing primitive keys read as 0 or false, and missing
     * object keys read as null.
     */
    private void getArgumentData() {
        Bundle bundle = getArguments();
        bBoobuz = bundle.getBoolean("bBoobuz");
        bookInfoBean = (POIDetailBookInfoBean) bundle.getSerializable("bookInfoBean");
        bookInfoBeans = (List<POIDetailBookInfoBean>) bundle.getSerializable("bookInfoBeans");
        userId = bundle.getLong("userId");
        currentPosition = bundle.getInt("currPos");
        pos = bundle.getInt("position");
        picId = bundle.getLong("pictureId");
        iconName = bundle.getString("iconName");
        poiType = bundle.getInt("poiType");
        packageId = bundle.getInt("packageId");
        zipFullPath = bundle.getString("zipFullPath");
        // The array is copied into an ArrayList so the list can change size, which the fixed-size
        // view returned by Arrays.asList would not allow.
        POIDetailBookInfoBean[] otherVenders = (POIDetailBookInfoBean[]) bundle.getSerializable("otherBookInfoBeans");
        if (otherVenders != null) {
            otherVenderBeans = new ArrayList<POIDetailBookInfoBean>(Arrays.asList(otherVenders));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * bBoobuz forces the product layout. Otherwise m_bIsExpedia chooses the room layout with pay
     * options, and anything else falls back to the product layout.
     */
    private void initData() {
        if (bBoobuz) {
            fillBoobuzProduct();
        } else {
            if (!bookInfoBean.m_bIsExpedia) {
                fillBoobuzProduct();
            } else {
                fillExpediaView();
            }
        }
    }

    /**
     * Set at the start of initView. loadList and getNewRoomInfo do nothing until then, because the
     * views they touch are still null.
     */
    private boolean isLoad = false;

    private void initView(View view) {

        isLoad = true;
        mInflater = LayoutInflater.from(mContext);
        productIcon = (CircleImageView) view.findViewById(R.id.product_icon);
        recomdContainer = (LinearLayout) ViewHolder.get(view, R.id.reviews_container);

        preImg = (ImageView) ViewHolder.get(view, R.id.preImg);
        preImg.setOnClickListener(this);

        nextImg = (ImageView) ViewHolder.get(view, R.id.nextImg);
        nextImg.setOnClickListener(this);


        poiViewPager = (ViewPager) ViewHolder.get(view, R.id.poi_pager);
        contentTv = (TextView) ViewHolder.get(view, R.id.textview_product_content);
        addCartTv = (TextView) ViewHolder.get(view, R.id.textview_add);
        stockTv = (TextView) ViewHolder.get(view, R.id.textview_stock);
        // Adds one unit as a new cart line, swaps the add button for the counter set to 1, and
        // then redraws the cart bar from CartUtils.cartCount and cartPrice as they stand after
        // addCartBean.
        addCartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartBean cartBean = new CartBean();
                // For room offers the line carries the hotel, the stay dates and the rate details
                // for the current bPayNow; for products it carries only name, id, unit price and
                // unit.
                if (bookInfoBean.m_bIsExpedia) {
                    cartBean.setHotelId(bookInfoBean.hotelId);
                    cartBean.setName(bookInfoBean.hotelName);
                    cartBean.setType(1);
                    cartBean.setCheckIn(bookInfoBean.checkIn);
                    cartBean.setCheckOut(bookInfoBean.checkOut);
                    cartBean.setRoomName(name);
                    cartBean.setAddress(bookInfoBean.hotelAddress);
                    cartBean.setPrice(bookInfoBean.getHotelBasePrice(bPayNow));
                    cartBean.setRateCode(bookInfoBean.rateCode);
                    cartBean.setRoomUrl(bookInfoBean.roomUrl);
                    cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
                    cartBean.setUnit(bookInfoBean.getHotelUnit(bPayNow));
                    cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
                    cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
                    cartBean.setSupplierType(bookInfoBean.supplierType);
                    cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
                    cartBean.setRoomGroup(bookInfoBean.roomGroup);
                    cartBean.setbPayNow(bPayNow);
                    cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
                    cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
                    cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
                    cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
                    cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
                    cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
                    cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
                    cartBean.setRoomArea(bookInfoBean.roomArea);
                    cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
                    // When paying now, the display price is the cart price; when paying later, the
                    // price is 0 and the amount is stored as payLaterPrice, so a pay-later room
                    // does not add to the amount due now.
                    if (bPayNow) {
                        cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    } else {
                        cartBean.setPrice(0);
                        cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    }
                    cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
                    cartBean.poiDetailBookInfoBean = bookInfoBean;
                } else {
                    cartBean.setName(name);
                    cartBean.setProductId(productId);
                    cartBean.setPrice(priceValue);
                    cartBean.setUnit(bookInfoBean.m_nUnit);
                }
                cartBean.setCount(1);

                CartUtils.addCartBean(cartBean);
                v.setVisibility(View.GONE);
                addCountView.setVisibility(View.VISIBLE);

                addCountView.setCount(1);

                // The same toggle appears in every handler that changes the cart: a non-zero count
                // shows the full bar with count and formatted total, and zero shows the empty bar.
                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }

                    cartCountTv.setText("" + CartUtils.cartCount);

                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }
            }
        });
        webTv = (TextView) view.findViewById(R.id.textview_web);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiViewPager.getLayoutParams();
        // Pager height is 9/16 of the screen width; a 1080 px wide screen gives (int)(1080 ×
        // 0.5625) = 607 px.
        params.height = (int) (Tools.getScreenWidth(mContext) * 0.5625);
        poiViewPager.setLayoutParams(params);

        poiViewPager.setOnPageChangeListener(viewPageChangeListener);
        // Any touch stops the slideshow. Returning false leaves the event to the pager, so swiping
        // still works.
        poiViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                stopAutoPlayThread();

                return false;
            }
        });

        optionView = view.findViewById(R.id.layout_specification);
        // Tapping the product icon closes the host activity, just as the back button does.
        productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        });

        TextView proName = (TextView) view.findViewById(R.id.product_name);
        proName.setText(bookInfoBean.m_PartnerName);
        priceTv = (TextView) view.findViewById(R.id.price_value);
        couponValueTv = (TextView) view.findViewById(R.id.coupon_value);

        poiAdapter = new PoiViewPagerAdapter(mContext, bookInfoBean.m_lLocalPhotoIds, bookInfoBean.m_nPackageId, bookInfoBean.m_strOnlineUrl);
        poiAdapter.setZipFullPath(bookInfoBean.m_sZipFullPath);
        poiAdapter.setOnlineRelativePath(bookInfoBean.m_sOnlineRelativePath);
        // Picture count is the local photo ids (a null array counts as 0) plus the online URLs;
        // this line and the arrow handlers read m_strOnlineUrl without a null check.
        int size = (bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size();
        // The next arrow is shown only when there are two or more pictures.
        if (size > 1) {
            nextImg.setVisibility(View.VISIBLE);
        }
        if (size == 0) {
            // With no pictures, the adapter shows a placeholder drawable found by its resource
            // name.
            int resId = getResources().getIdentifier("defaultroom", "drawable", mContext.getPackageName());
            poiAdapter.setNoPic(true, resId);
        }
        poiViewPager.setAdapter(poiAdapter);
        poiAdapter.setOnVideoPlayListener(new PoiViewPagerAdapter.OnVideoPlayListener() {

            @Override
            public void play() {
                // pause the slideshow
                stopAutoPlayThread();
            }
        });
        // A single tap opens the full-screen preview at the tapped picture; a double tap opens the
        // grid of all pictures. Both tap kinds stop the slideshow first.
        poiAdapter.setOnImageClickListener(new PoiViewPagerAdapter.OnImageClickListener() {

            @Override
            public void imageClick(boolean bDoubleClick, int position, List<PhotoInfo> onlinePictures) {
                // pause the slideshow
                stopAutoPlayThread();
                if (!bDoubleClick) {
                    Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                    intent.putExtra("clickPos", position);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    intent.putExtra("linePictures", (Serializable) onlinePictures);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ShowImageGridViewActivity.class);
                    intent.putExtra("isSnap", false);
                    intent.putExtra("title", bookInfoBean.m_PartnerName);
                    intent.putExtra("packageId", bookInfoBean.m_nPackageId);
                    intent.putExtra("localPictures", bookInfoBean.m_lLocalPhotoIds);
                    intent.putExtra("linePictures", (Serializable) onlinePictures);
                    intent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    intent.putExtra("OnlineRelativePath", bookInfoBean.m_sOnlineRelativePath);
                    mContext.startActivity(intent);
                }
            }

        });
        // Only the fragment whose position argument equals currPos starts its slideshow.
        if (currentPosition == pos) {
            startAutoPlayThread();
        }
        View descName = view.findViewById(R.id.description_name);
        if (!TextUtils.isEmpty(bookInfoBean.m_Detailinfo)) {
            // HTML goes to the WebView for room offers, or for local text that starts with
            // "<Html>" (the match is case-sensitive). All other text goes into the plain TextView.
            if ((bookInfoBean.m_bIsLocal && bookInfoBean.m_Detailinfo.startsWith("<Html>")) || bookInfoBean.m_bIsExpedia) {
                mWebView = (WebView) view.findViewById(R.id.wvDescriptionContent);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient());
                mWebView.setBackgroundColor(0);
                mWebView.setVisibility(View.VISIBLE);
                if (bookInfoBean.m_bIsExpedia) {
                    // Room descriptions are wrapped with a header and recoloured for the theme,
                    // then loaded directly; local HTML goes through getData so its image tags
                    // point at unzipped files.
                    mWebView.loadDataWithBaseURL("", ThemeChangeLogic.setWebviewTextColor(Tools.convertHtmlWithHeader(bookInfoBean.m_Detailinfo)), "text/html", "UTF-8", "");
                } else {
                    getData(bookInfoBean.m_Detailinfo, bookInfoBean.m_nPackageId);
                }
            } else {
                contentTv.setText(bookInfoBean.m_Detailinfo);
            }
            descName.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
            descName.setVisibility(View.GONE);
        }
        // The website row appears only when a URL is present, and tapping it hands the URL to
        // PhoneUtils.openWebPage.
        if (!TextUtils.isEmpty(bookInfoBean.m_url)) {
            View websiteLayout = view.findViewById(R.id.webSite);
            websiteLayout.setVisibility(View.VISIBLE);
            webTv.setText(bookInfoBean.m_url);
            websiteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneUtils.openWebPage(mContext, bookInfoBean.m_url);
                }
            });
        }

        cartBean = new CartBean();
        cartBean.setProductId(bookInfoBean.m_lProductId);

        addCountView = (AddCountView) view.findViewById(R.id.add_count_view);
        // Runs when the counter changes. It rebuilds this page's cart line and moves the shared
        // count by one and the shared total by priceValue × nights. It then replaces the stored
        // line with one carrying the new count, or drops the line and brings back the add button
        // when the count reaches 0.
        addCountView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count, boolean bAdd) {
                CartBean cartBean = new CartBean();
                if (bookInfoBean.m_bIsExpedia) {
                    cartBean.setHotelId(bookInfoBean.hotelId);
                    cartBean.setName(bookInfoBean.hotelName);
                    cartBean.setType(1);
                    cartBean.setCheckIn(bookInfoBean.checkIn);
                    cartBean.setCheckOut(bookInfoBean.checkOut);
                    cartBean.setRoomName(name);
                    cartBean.setPrice(priceValue);
                    cartBean.setRateCode(bookInfoBean.rateCode);
                    cartBean.setRoomUrl(bookInfoBean.roomUrl);
                    cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
                    cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
                    cartBean.setAddress(bookInfoBean.hotelAddress);
                    cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
                    cartBean.setSupplierType(bookInfoBean.supplierType);
                    cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
                    cartBean.setRoomGroup(bookInfoBean.roomGroup);
                    cartBean.poiDetailBookInfoBean = bookInfoBean;
                    cartBean.setUnit(bookInfoBean.getHotelUnit(bPayNow));
                    cartBean.setbPayNow(bPayNow);
                    cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
                    cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
                    cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
                    cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
                    cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
                    cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
                    cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
                    cartBean.setRoomArea(bookInfoBean.roomArea);
                    cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
                    if (bPayNow) {
                        cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    } else {
                        cartBean.setPrice(0);
                        cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    }
                    cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
                } else {
                    cartBean.setName(name);
                    cartBean.setProductId(productId);
                    cartBean.setPrice(priceValue);
                    cartBean.setUnit(bookInfoBean.m_nUnit);
                }

                // Both amounts go through Float.toString into BigDecimal so their decimal text is
                // added exactly. For example, a total of 10.5 plus 3.2 × 2 nights gives "10.5" +
                // "6.4" = 16.9.
                BigDecimal b2 = new BigDecimal(Float.toString(priceValue * cartBean.getNights()));
                BigDecimal b1 = new BigDecimal(Float.toString(CartUtils.cartPrice));

                if (bAdd) {
                    CartUtils.cartCount++;
                    CartUtils.cartPrice = b1.add(b2).floatValue();
                } else {
                    CartUtils.cartCount--;
                    CartUtils.cartPrice = b1.subtract(b2).floatValue();

                }
                // Removal finds the existing line through CartBean.equals. A line with the new
                // count is then appended at the end of the list; with count 0 none is added back.
                CartUtils.cartBeanList.remove(cartBean);

                if (count == 0) {
                    addCountView.setVisibility(View.GONE);
                    addCartTv.setVisibility(View.VISIBLE);
                } else {
                    cartBean.setCount(count);

                    CartUtils.cartBeanList.add(cartBean);

                }

                if (CartUtils.cartCount != 0) {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }

                    cartCountTv.setText("" + CartUtils.cartCount);

                    Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
                } else {
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The counter starts at 1, matching the single unit the add button puts in the cart.
        addCountView.setCount(1);

        view.findViewById(com.common.utils.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) mContext;
                activity.finish();
            }
        });
        // productId must be set here, before initData runs, because fillBoobuzProduct builds the
        // review view from it.
        productId = bookInfoBean.m_lProductId;
        mGridView = (CustomGridView) view.findViewById(R.id.griview_specification);
        // Options appear only for non-local products that are flagged as having options and whose
        // option list is non-null; the grid shows one option group per row.
        if (bookInfoBean.m_bHasOptions && !bookInfoBean.m_bIsLocal && bookInfoBean.options != null) {
            mGridView.setNumColumns(1);
            ProductOptionsAdapter optionsAdapter = new ProductOptionsAdapter(bookInfoBean.options, mContext);
            optionsAdapter.setOnOptionsChangedListener(new ProductOptionsAdapter.OnOptionsChangedListener() {
                @Override
                public void changed(String options) {
                    CartBean cartBean = new CartBean();

                    // Changing an option changes the product name and so its cart identity. The
                    // counter shows that variant's count when a line with the same name and id is
                    // already in the cart, and the add button otherwise.
                    name = bookInfoBean.m_PartnerName + "(" + options + ")";

                    selectOptionStr = options;

                    cartBean.setName(name);
                    cartBean.setProductId(productId);
                    if (CartUtils.cartBeanList.contains(cartBean)) {
                        addCountView.setVisibility(View.VISIBLE);
                        addCartTv.setVisibility(View.GONE);
                        addCountView.setCount(CartUtils.getProductCount(cartBean));
                    } else {
                        addCountView.setVisibility(View.GONE);
                        addCartTv.setVisibility(View.VISIBLE);
                    }
                    // Price, discount and stock follow the ProductDetail whose size_desc equals
                    // the option string; with no match, the previous values stay on screen.
                    ProductDetail detail = getDetailByOption(options);
                    if (detail != null) {
                        priceValue = detail.getPrice();
                        priceTv.setText(Tools.getDisplayPrice(detail.getPrice()));
                        // The discount is shown as its complement; a detail discount of 80
                        // displays as "-20%".
                        couponValueTv.setText("-" + (100 - detail.getDiscount()) + "%");
                        stockTv.setText("" + detail.getCount());
                    }
                }
            });

            // The default selection takes the first value of each option group, joined with ";".
            // For example [[Red, Blue], [S, M]] gives "Red;S", so every group needs at least one
            // value.
            String options = "";

            if (bookInfoBean.options != null) {
                for (int i = 0; i < bookInfoBean.options.size(); i++) {
                    if (i == bookInfoBean.options.size() - 1) {
                        options += bookInfoBean.options.get(i).get(0);
                    } else {
                        options += bookInfoBean.options.get(i).get(0) + ";";
                    }

                }
            }
            selectOptionStr = options;
            mGridView.setAdapter(optionsAdapter);
            name = bookInfoBean.m_PartnerName + "(" + options + ")";
            ProductDetail detail = getDetailByOption(options);
            if (detail != null) {
                priceValue = detail.getPrice();
                priceTv.setText(Tools.getDisplayPrice(detail.getPrice()));
                couponValueTv.setText("-" + (100 - detail.getDiscount()) + "%");
                stockTv.setText("" + detail.getCount());
            }
        } else {
            name = bookInfoBean.m_PartnerName;
        }

        // Initial cart line for this page, which resetCart uses in onResume. For room offers it
        // carries the same fields as the lines the add button creates.
        cartBean.setProductId(productId);
        if (bookInfoBean.m_bIsExpedia) {
            cartBean.setHotelId(bookInfoBean.hotelId);
            cartBean.setName(bookInfoBean.hotelName);
            cartBean.setRoomGroup(bookInfoBean.roomGroup);
            cartBean.setType(1);
            cartBean.setCheckIn(bookInfoBean.checkIn);
            cartBean.setCheckOut(bookInfoBean.checkOut);
            cartBean.setRoomName(name);
            cartBean.setPrice(priceValue);
            cartBean.setRateCode(bookInfoBean.rateCode);
            cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
            cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
            cartBean.setRoomUrl(bookInfoBean.roomUrl);
            cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
            cartBean.setSupplierType(bookInfoBean.supplierType);
            cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
            cartBean.setAddress(bookInfoBean.hotelAddress);
            cartBean.poiDetailBookInfoBean = bookInfoBean;

            cartBean.setbPayNow(bPayNow);
            cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
            cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
            cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
            cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
            cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
            cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
            cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
            cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
            cartBean.setRoomArea(bookInfoBean.roomArea);
            cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
            if (bPayNow) {
                cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
            } else {
                cartBean.setPrice(0);
                cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
            }
        }

        cartView = view.findViewById(R.id.layout_cart);
        cartEmptyView = view.findViewById(R.id.layout_cart_empty);

        view.findViewById(R.id.imageview).setOnClickListener(this);
        view.findViewById(R.id.layout_delall).setOnClickListener(this);
        view.findViewById(R.id.view_translucent).setOnClickListener(this);

        cartPriceTv = (TextView) view.findViewById(R.id.textview_price);
        view.findViewById(R.id.textview_total);
        view.findViewById(R.id.layout_price).setOnClickListener(this);
        TextView buyTv = (TextView) view.findViewById(R.id.button_buy);
        buyTv.setOnClickListener(this);

        cartCountTv = (TextView) view.findViewById(R.id.textview_count2);
        cartsView = view.findViewById(R.id.cart_list);
        view.findViewById(R.id.button_buy).setOnClickListener(this);

        loadingBar = view.findViewById(com.common.utils.R.id.progress_img);
        failView = view.findViewById(R.id.textview_load_failed);
        // Tapping the failure text asks the host activity to search rooms again, so mContext must
        // be a ProductDetailActivity.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProductDetailActivity) mContext).getExpediaAvailableRoom();
            }
        });
        noVacancyView = view.findViewById(R.id.textview_no_vacancy);
        priceLayout = view.findViewById(R.id.layout_hotel_price);
        filterLayout = view.findViewById(com.common.utils.R.id.filter_layout);
        checkInTv = (TextView) view.findViewById(com.common.utils.R.id.show_pre_date);
        checkOutTv = (TextView) view.findViewById(com.common.utils.R.id.show_lat_date);
        adultTv = (TextView) view.findViewById(R.id.textview_adult_count);
        childTv = (TextView) view.findViewById(R.id.textview_child_count);
        if (bookInfoBean.m_bIsExpedia) {
            filterLayout.setVisibility(View.VISIBLE);
            checkInTv.setText(DateUtils.getTimeStr(bookInfoBean.checkIn, DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(bookInfoBean.checkOut, DateUtils.TIME_FORMAT_TWO));

            // A null room group falls back to "2" before the people list is built; the first
            // room's adult and child counts are then shown.
            String roomGroup = bookInfoBean.roomGroup;
            if (roomGroup == null) {
                roomGroup = "2";
            }
            HotelPeopleSetBean bean = Tools.getPeoleListByRooms(roomGroup).get(0);
            adultTv.setText("" + bean.getAdultCount());
            childTv.setText("" + bean.getChildCount());
        }
        view.findViewById(com.common.utils.R.id.layout_filter_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar opens with the current stay dates. The result is delivered to the
                // host activity, because startActivityForResult is called on the activity with
                // PAGE_CODE 202.
                Intent intent = new Intent(mContext, CalendarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("firstdate", new Date(bookInfoBean.checkIn));
                bundle.putSerializable("lastdate", new Date(bookInfoBean.checkOut));
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, PAGE_CODE);
            }
        });
        view.findViewById(com.common.utils.R.id.layout_filter_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The people picker gets the current room list and returns to the host activity
                // with request code 203.
                Intent intent = new Intent(mContext, HotelPeopleSetActivity.class);
                intent.putExtra("list", (Serializable) Tools.getPeoleListByRooms(bookInfoBean.roomGroup));
                ((Activity) mContext).startActivityForResult(intent, 203);
            }
        });

        cartLayout = view.findViewById(R.id.layout_cart_ee);

        paySelectView = (HotelPaySelectView) view.findViewById(R.id.layout_pay_select);
        // The page is refilled only when the pay mode really changes, so the same choice made
        // twice does not rebuild the cart line.
        paySelectView.setOnHotelPayModeChangeListener(new HotelPaySelectView.OnHotelPayModeChangeListener() {
            @Override
            public void payModeChange(boolean isPayNow) {
                if (bPayNow != isPayNow) {
                    bPayNow = isPayNow;
                    fillExpediaView();
                }
            }
        });
        view.findViewById(R.id.imageView_cancel_tip).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetCart();
    }

    /**
     * Brings this page's button or counter and the cart bar into line with CartUtils. A non-zero
     * count sets the counter value only, without changing which of the two controls is visible.
     * Any exception is caught and dropped.
     */
    public void resetCart() {
        try {
            int count = CartUtils.getProductCount(cartBean);
            if (count == 0) {
                addCartTv.setVisibility(View.VISIBLE);
                addCountView.setVisibility(View.GONE);
            } else {
                addCountView.setCount(count);
            }

            if (CartUtils.cartCount != 0) {
                if (cartEmptyView.getVisibility() == View.VISIBLE) {
                    cartEmptyView.setVisibility(View.GONE);
                }
                if (cartView.getVisibility() == View.GONE) {
                    cartView.setVisibility(View.VISIBLE);
                }

                cartCountTv.setText("" + CartUtils.cartCount);

                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);
            } else {
                if (cartEmptyView.getVisibility() == View.GONE) {
                    cartEmptyView.setVisibility(View.VISIBLE);
                }
                if (cartView.getVisibility() == View.VISIBLE) {
                    cartView.setVisibility(View.GONE);
                }
                cartsView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 202 serves as both the calendar request code and the Handler message code for a pager page
     * change.
     */
    private final int PAGE_CODE = 202;

    /**
     * Fills a horizontal strip of vendor offers. At most 6 items fit across in landscape and 3 in
     * portrait, and at least 1. Each item gets (screen width − 60 dp) / that number: a 1080 px
     * screen at density 3 gives (1080 − 180) / 3 = 300 px.
     */
    private void addVenderView(View view, List<POIDetailBookInfoBean> mList, boolean sameView) {
        int len = mList.size();
        if (sameView) {
            sameVenderScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.same_vender_scrollview);
            // The scroll view is told the full list size, read before entries that are not
            // products are removed below.
            sameVenderScrollView.setItemNum(len);
        } else {
            otherVenderScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.reservation_scrollview);
            otherVenderScrollView.setItemNum(len);
        }
        Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            if (len > 6) {
                len = 6;
            }
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            if (len > 3) {
                len = 3;
            }
        }
        if (len == 0) {
            len = 1;
        }
        int screenWidth = Tools.getScreenWidth(mContext);
        LinearLayout reseContainer = (LinearLayout) ViewHolder.get(view, R.id.reservation_container);
        int scrollViewWidth = screenWidth - Tools.dp2Px(mContext, 60);

        int imageWidth = scrollViewWidth / len;
        if (sameView) {
            sameVenderScrollView.setItemWidth(imageWidth);
        } else {
            otherVenderScrollView.setItemWidth(imageWidth);
        }

        if (sameView) {
            sameVenderLeftBtn = view.findViewById(R.id.same_vender_left_btn);
            sameVenderRightBtn = view.findViewById(R.id.same_vender_right_btn);
            sameVenderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollRight();
                    }
                }
            });
            sameVenderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sameVenderScrollView != null) {
                        sameVenderScrollView.scrollLeft();
                    }
                }
            });
            sameVenderScrollView.setLeftView(sameVenderLeftBtn);
            sameVenderScrollView.setRightView(sameVenderRightBtn);
            // The right arrow starts visible only when there are more than 3 entries; otherwise
            // both arrows are hidden.
            if (mList.size() > 3) {
                sameVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                sameVenderRightBtn.setVisibility(View.GONE);
                sameVenderLeftBtn.setVisibility(View.GONE);
            }
        } else {
            otherVenderLeftBtn = view.findViewById(R.id.res_left_btn);
            otherVenderRightBtn = view.findViewById(R.id.res_right_btn);
            otherVenderRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollRight();
                    }
                }
            });
            otherVenderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (otherVenderScrollView != null) {
                        otherVenderScrollView.scrollLeft();
                    }
                }
            });
            otherVenderScrollView.setLeftView(otherVenderLeftBtn);
            otherVenderScrollView.setRightView(otherVenderRightBtn);

            if (mList.size() > 3) {
                otherVenderRightBtn.setVisibility(View.VISIBLE);
            } else {
                otherVenderRightBtn.setVisibility(View.GONE);
                otherVenderLeftBtn.setVisibility(View.GONE);
            }
        }

        // Entries that are not products are removed from the passed list in place, and i-- keeps
        // the next entry from being skipped.
        for (int i = 0; i < mList.size(); i++) {
            final POIDetailBookInfoBean detailBookInfoBean = mList.get(i);
            if (!detailBookInfoBean.m_bIsProduct) {
                mList.remove(i);
                i--;
                continue;
            }

            View resView = mInflater.inflate(R.layout.reservation_item_layout, null);
            resTitleView = (TextView) ViewHolder.get(resView, R.id.reservation_name);
            resPriceView = (TextView) ViewHolder.get(resView, R.id.reservation_price);
            resPic = (ImageView) ViewHolder.get(resView, R.id.reservation_pic);

            Tools.setPrice(mContext, resPriceView, detailBookInfoBean.m_fPrice, detailBookInfoBean.m_nUnit, false, true, true);

            resTitleView.setText(detailBookInfoBean.m_PartnerName);
            TextView couponText = (TextView) ViewHolder.get(resView, com.common.utils.R.id.coupon_text);
            if (detailBookInfoBean.m_nCoupon != 100) {
            }
            couponText.setVisibility(View.GONE);
            resPriceView.setVisibility(View.GONE);
            String name = detailBookInfoBean.m_PartnerName;
            name = name.replace(".", "_");
            Bitmap bookInfoBitmap;
            if (detailBookInfoBean.m_bIsProduct) {
                // The thumbnail is decoded from the offer's zip at the screen density cast to int,
                // so a density of 2.75 is passed as 2.
                bookInfoBitmap = Tools.getZipPicByZipPath(detailBookInfoBean.m_lSmallPicId, detailBookInfoBean.m_sZipFullPath
                        , (int) mContext.getResources().getDisplayMetrics().density);
            } else {
                bookInfoBitmap = Tools.getZipPartnerPicByZipPath(detailBookInfoBean.m_lSmallPicId, detailBookInfoBean.m_sZipFullPath
                        , (int) mContext.getResources().getDisplayMetrics().density);
            }
            if (resPic != null && bookInfoBitmap != null) {
                resPic.setImageBitmap(bookInfoBitmap);
            }
            reseContainer.addView(resView);
            ViewGroup.LayoutParams layoutParams = resView.getLayoutParams();
            layoutParams.width = imageWidth;
            resView.setLayoutParams(layoutParams);
            // Copied into a final local so the click listener created in the loop can read it.
            final boolean isSameVender = sameView;
            resView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped offer opens in a new detail activity. A same-vendor item passes
                    // both lists; an other-vendor item passes only the other-vendor list as its
                    // main list.
                    Intent reserIntent = new Intent(mContext, ProductDetailActivity.class);
                    ProductIntentBean bean = new ProductIntentBean();
                    if (isSameVender) {
                        bean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);

                        if (otherVenderBeans != null) {
                            bean.otherBookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        }
                    } else {
                        bean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                        bean.otherBookInfoBeans = null;
                    }
                    bean.iconName = iconName;
                    bean.packageId = packageId;
                    bean.poiResourceType = bBoobuz?3:1;
                    bean.smallPicId = picId;
                    bean.poiRecommendedType = poiType;
                    bean.currBookInfoBean = detailBookInfoBean;
                    bean.title = bookInfoBean.m_PartnerName;
                    reserIntent.putExtra("productIntentBean", bean);
                    mContext.startActivity(reserIntent);

                }
            });

        }
    }

    /**
     * Each local info photo is decoded from the zip and shown at 80 × 80 dp. A tap previews the
     * single big picture m_lBigPicId rather than the photo tapped.
     */
    private void addDescImage(LinearLayout container, final POIDetailBookInfoBean bookInfoBean) {
        View view = mInflater.inflate(R.layout.show_image_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.show_image);

        for (int i = 0; i < bookInfoBean.m_localInfoPhotoIds.length; i++) {
            int picId = bookInfoBean.m_localInfoPhotoIds[i];
            Bitmap bitmap = Tools.getZipPicByZipPath(picId, bookInfoBean.m_sZipFullPath
                    , (int) mContext.getResources().getDisplayMetrics().density);
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = Tools.dp2Px(mContext, 80);
            layoutParams.height = Tools.dp2Px(mContext, 80);
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent imagIntent = new Intent(mContext, ImgPreviewActivity.class);
                    imagIntent.putExtra("clickPos", 0);
                    imagIntent.putExtra("isSnap", false);
                    imagIntent.putExtra("localPictures", new long[]{bookInfoBean.m_lBigPicId});
                    imagIntent.putExtra("title", bookInfoBean.m_PartnerName);
                    imagIntent.putExtra("zipFullPath", bookInfoBean.m_sZipFullPath);
                    startActivity(imagIntent);
                }
            });
            container.addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.imageview:
            case R.id.layout_price:
                // The cart list is built lazily on the first tap and shown. Later taps toggle it,
                // refreshing the adapter each time it is shown again.
                if (cartListView == null) {
                    createCartsView();
                    cartsView.setVisibility(View.VISIBLE);
                } else {
                    if (cartsView.getVisibility() == View.GONE) {
                        cartsView.setVisibility(View.VISIBLE);
                        cartAdapter.notifyDataSetChanged();
                    } else if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.button_buy:
                //跳转结算页面
                Intent intent = new Intent(mContext, CheckOutActivity.class);
                // Checkout receives only the shared total; the lines themselves stay in
                // CartUtils.cartBeanList.
                intent.putExtra("price", CartUtils.cartPrice);
                startActivity(intent);
                break;
            case R.id.preImg:
                // The arrows cancel the timer directly and leave isPlaying set, so a later
                // startAutoPlayThread call does nothing until stopAutoPlayThread clears it.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                poiViewPager.setCurrentItem(
                        (poiViewPager.getCurrentItem() - 1) % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size())
                );
                break;
            case R.id.nextImg:
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                // Next wraps with a modulo over the picture count; on page 2 of 5 it goes to 3,
                // and 4 would go to 0.
                poiViewPager.setCurrentItem(
                        (poiViewPager.getCurrentItem() + 1) % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size())
                );
                break;
            case R.id.view_translucent:
                if (cartsView.getVisibility() == View.VISIBLE) {
                    cartsView.setVisibility(View.GONE);
                }
                break;
            case R.id.layout_delall:
                deleteCart();
                break;
            case R.id.imageView_cancel_tip:
                // The cancellation policy for the current pay mode opens in a read-only text
                // screen, but only when it is not empty.
                String cancelStr = bookInfoBean.getCancellationPolicyStr(bPayNow);
                if (!TextUtils.isEmpty(cancelStr)) {
                    Intent cancelIntent = new Intent(mContext, TbWebViewActivity.class);
                    cancelIntent.putExtra("title", mContext.getString(com.common.utils.R.string.sCancelPolicy));
                    cancelIntent.putExtra("text", cancelStr);
                    cancelIntent.putExtra("isOnlyDisplay", true);
                    mContext.startActivity(cancelIntent);
                }
                break;
            case R.id.same_vender_title:
                Intent resIntent = new Intent(mContext, ReservationActivity.class);
                ProductIntentBean bean = new ProductIntentBean();
                bean.bookInfoBeans = bookInfoBeans.toArray(new POIDetailBookInfoBean[bookInfoBeans.size()]);
                bean.iconName = iconName;
                bean.packageId = packageId;
                bean.poiResourceType = bBoobuz?3:1;
                bean.smallPicId = picId;
                bean.poiRecommendedType = poiType;
                bean.title = bookInfoBean.m_PartnerName;
                resIntent.putExtra("productIntentBean", bean);
                startActivity(resIntent);
                break;
            case R.id.other_vender_title:
                Intent venderIntent = new Intent(mContext, ReservationActivity.class);
                ProductIntentBean productIntentBean = new ProductIntentBean();
                productIntentBean.bookInfoBeans = otherVenderBeans.toArray(new POIDetailBookInfoBean[otherVenderBeans.size()]);
                productIntentBean.iconName = iconName;
                productIntentBean.packageId = packageId;
                productIntentBean.poiResourceType = bBoobuz?3:1;
                productIntentBean.smallPicId = picId;
                productIntentBean.poiRecommendedType = poiType;
                productIntentBean.title = bookInfoBean.m_PartnerName;
                productIntentBean.otherBookInfoBeans = null;
                venderIntent.putExtra("productIntentBean", productIntentBean);
                startActivity(venderIntent);
                break;
            case R.id.ll_recommend_top_view:
                Intent recomdIntent = new Intent(mContext, RecommendationsActivity.class);
                // The product id is rebuilt as a long from its own string form, so the extra
                // always has the long type.
                recomdIntent.putExtra("poiId", Long.parseLong("" + bookInfoBean.m_lProductId));
                recomdIntent.putExtra("isPoi", false);
                recomdIntent.putExtra("bProduct", true);
                recomdIntent.putExtra("title", bookInfoBean.m_PartnerName);
                recomdIntent.putExtra("poiDetailBean", bookInfoBean);
                recomdIntent.putExtra("poiType", 0);
                mContext.startActivity(recomdIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer and the review loading here keeps them from touching views that have
        // been destroyed.
        super.onDestroyView();
        recycleView();
    }
    /** 将描述中的图片替换为本地解压路径后加载，缺失的图片在后台解压 */
    private  void getData(String sourcecontent,int nPackageId)
    {
        // Paragraph tags are turned into line breaks before the image tags are rewritten.
        String s = ThemeChangeLogic.setWebviewTextColor(sourcecontent.replace("<p>", "").replace("</p>", "<br>"));
        // Images are looked up in this package's unzip folder under the app's external files
        // directory.
        String unzippicfolder = Tools.getTourUnzipPath(mContext.getExternalFilesDir(null).getAbsolutePath(), nPackageId);

        int nPicIdStart = 0;
        String sPicIdStartTag = "<img src";
        String sPicIdMiddleTag = "\"";
        String sPicIdEndTag = ".jpg\"/>";

        ArrayList<String> tourRoutePic = new ArrayList<String>();

        // Each tag of the form <img src="ID.jpg"/> is replaced. For <img src="12.jpg"/> the text
        // between the first quote and the .jpg"/> ending is "12", giving "12.jpg". Every "<img
        // src" needs that ending after it, because a missing one makes substring throw.
        while(true)
        {
            nPicIdStart = s.indexOf(sPicIdStartTag, nPicIdStart);

            if(nPicIdStart < 0)
                break;

            int nPicMiddle = s.indexOf(sPicIdMiddleTag, nPicIdStart) + 1;
            int nPicIdEnd = s.indexOf(sPicIdEndTag, nPicIdStart);
            String strPicIdString = s.substring(nPicMiddle, nPicIdEnd) + ".jpg";

            String imghtml;
            // An image that is already unzipped is shown at full width. A missing one is queued
            // for unzipping and inserted hidden with display:none, so the page does not show a
            // broken image.
            if( (new File(unzippicfolder + strPicIdString)).exists())
            {
                imghtml = "<img src=\"file://"+unzippicfolder+strPicIdString+"\" width=100%/>";
            }
            else
            {
                tourRoutePic.add(strPicIdString);
                imghtml = "<img src=\"file://"+unzippicfolder+strPicIdString+"\" width=100% style=\"display:none;\"/>";
            }

            int imgHtmlLength = imghtml.length();
            s = s.substring(0, nPicIdStart) + imghtml + s.substring(nPicIdEnd + sPicIdEndTag.length());
            // The search resumes after the inserted tag, because the new tag also contains "<img
            // src" and would be matched again.
            nPicIdStart = nPicIdStart+imgHtmlLength;
        }

        mWebView.loadDataWithBaseURL("",s, "text/html", "UTF-8", "");

        // The page loads before the missing images exist. The unzip thread later sends message 0
        // so the page reveals them.
        if(!tourRoutePic.isEmpty())
        {
            unzipThread mUnZipThread = new unzipThread(tourRoutePic, unzippicfolder,nPackageId);
            mUnZipThread.start();
        }
    }

    @Override
    public void onScollChanged(int l, int t, int oldl, int oldt) {

    }

    /**
     * A review view for products, keyed by the productId in effect when it is called, with no
     * preloaded data.
     */
    private void fillReview() {
        InfoBarItem mInfobarItem = new InfoBarItem();
        mInfobarItem.bProduct = true;
        mInfobarItem.productId = productId;
        cusReviewView = new ReviewsView(mContext, mInfobarItem);
        cusReviewView.setPoiInfoBeanData(null);
        recomdContainer.addView(cusReviewView);

    }

    /**
     * Each bar's maximum is the total review count and its progress is that rank's count; 10
     * excellent out of 40 reviews fills a quarter. Rank 1 maps to terrible through rank 5 to
     * excellent, and a rank with no reviews is greyed.
     */
    private void fillScoreContent(POIDetailBookInfoBean poiDetailInfoBean) {
        terribleRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        goodRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        averageRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        poorRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        excellentRating.setMax(poiDetailInfoBean.m_nReviewNumber);
        recRatingBar.setRating(poiDetailInfoBean.m_fRank);
        String avis = mContext.getString(R.string.sAvis);
        recoScoreTextView.setText(poiDetailInfoBean.m_nReviewNumber + "" + avis);
        if (poiDetailInfoBean.m_nRank1Total == 0) {
            terribleText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
            terribleNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank2Total == 0) {
            poorText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
            poorNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank3Total == 0) {
            averageText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
            averageNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank4Total == 0) {
            goodText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
            goodNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
        }
        if (poiDetailInfoBean.m_nRank5Total == 0) {
            excellentText.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
            excellentNum.setTextColor(mContext.getApplicationContext().getResources().getColor(com.common.utils.R.color.gray2));
        }
        excellentNum.setText("" + poiDetailInfoBean.m_nRank5Total);
        goodNum.setText("" + poiDetailInfoBean.m_nRank4Total);
        averageNum.setText("" + poiDetailInfoBean.m_nRank3Total);
        poorNum.setText("" + poiDetailInfoBean.m_nRank2Total);
        terribleNum.setText("" + poiDetailInfoBean.m_nRank1Total);
        excellentRating.setProgress(poiDetailInfoBean.m_nRank5Total);
        goodRating.setProgress(poiDetailInfoBean.m_nRank4Total);
        averageRating.setProgress(poiDetailInfoBean.m_nRank3Total);
        poorRating.setProgress(poiDetailInfoBean.m_nRank2Total);
        terribleRating.setProgress(poiDetailInfoBean.m_nRank1Total);
    }

    /**
     * At most 5 reviews are shown. The container is hidden when the array is null or empty.
     */
    private void addRecommendation(ViewGroup container, RecommendationBean[] recommBeans) {
        if (recommBeans != null && recommBeans.length > 0) {
            recomdContainer.setVisibility(View.VISIBLE);

            int len = recommBeans.length;
            if (len > 5) {
                len = 5;
            }
            for (int i = 0; i < len; i++) {
                RecommendationBean bean = recommBeans[i];
                View recommView = mInflater.inflate(R.layout.recommendations_item_layout, null);
                TextView titleView = (TextView) ViewHolder.get(recommView, R.id.rec_title);
                TextView nameView = (TextView) ViewHolder.get(recommView, R.id.rec_name);
                TextView timeView = (TextView) ViewHolder.get(recommView, R.id.rec_time);
                TextView tecInfoView = (TextView)ViewHolder.get(recommView, R.id.rec_info);
                final RecyclerView recyclerView = (RecyclerView) recommView.findViewById(R.id.rec_recycler);
                final CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                // 水平方向
                layoutManager.setOrientation(0);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(new ArrayList<>(), mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                CircleImageView imageView = (CircleImageView) ViewHolder.get(recommView, R.id.rec_image);
                RatingBar ratingBar = (RatingBar) ViewHolder.get(recommView, R.id.rec_score);
                ratingBar.setRating(bean.m_fRank);
                titleView.setText(bean.m_strTitle);
                nameView.setText(bean.m_strUser);
                // Online review timestamps are divided by 1000 before formatting; local ones are
                // passed unchanged.
                if (bean.isOnLineReco) {

                    timeView.setText(Tools.getShowTimeString(mContext, bean.m_lDateTime / 1000));
                } else {
                    timeView.setText(Tools.getShowTimeString(mContext, bean.m_lDateTime));
                }
                tecInfoView.setText(bean.m_strContent);

                // Online reviews load the user's name and avatar through Tools.fillUserInfo. Local
                // reviews decode the avatar from the zip and fall back to a theme drawable when it
                // is missing, recycling the typed array afterwards.
                if (bean.isOnLineReco) {
                    Tools.fillUserInfo(mContext, bean.m_nUserId, nameView, imageView, null);
                } else {
                    Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_nUserPhotoPicId, bookInfoBean.m_sZipFullPath
                            , (int) mContext.getResources().getDisplayMetrics().density);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        TypedArray typedArray=ThemeChangeLogic.getViewTyped((Activity) mContext);
                        imageView.setImageBitmap(null);
                        imageView.setImageDrawable(typedArray.getDrawable(238));
                        typedArray.recycle();
                    }
                }
                recommView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent recomdIntent = new Intent(mContext, RecommendationsActivity.class);
                        recomdIntent.putExtra("poiId", Long.parseLong("" + bookInfoBean.m_lProductId));
                        recomdIntent.putExtra("isPoi", false);
                        recomdIntent.putExtra("title", bookInfoBean.m_PartnerName);
                        recomdIntent.putExtra("bProduct", true);
                        recomdIntent.putExtra("poiDetailBean", bookInfoBean);
                        recomdIntent.putExtra("poiType", 0);
                        mContext.startActivity(recomdIntent);
                    }
                });
                container.addView(recommView);
            }
        } else {
            recomdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only a running slideshow is stopped. A cancelled Timer cannot be scheduled again, so
     * startAutoPlayThread creates a new one.
     */
    public void stopAutoPlayThread() {
        // 停止自动轮播定时器
        if (isPlaying) {
            isPlaying = false;
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Starts only with two or more pictures and when nothing is already playing. It restarts from
     * page 0 and ticks at once, then every 1500 ms.
     */
    public void startAutoPlayThread() {
        if (bookInfoBean == null) {
            return;
        }

        if (((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + bookInfoBean.m_strOnlineUrl.size() > 1) && !isPlaying) {
            isPlaying = true;
            pagePosition = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            autoTask = new AutoPlayTask();
            timer.schedule(autoTask, 0, 1500);
        }
    }


    /**
     * Runs on the Timer's own thread and only posts the target page to mRefreshHandler, which
     * changes the pager on the handler's thread. With 3 pictures the ticks give pages 0, 1, 2, 0
     * and so on.
     */
    public class AutoPlayTask extends TimerTask {
        public void run() {
            mRefreshHandler.sendMessage(mRefreshHandler.obtainMessage(PAGE_CODE, pagePosition % ((bookInfoBean.m_lLocalPhotoIds == null ? 0 : bookInfoBean.m_lLocalPhotoIds.length) + (bookInfoBean.m_strOnlineUrl == null ? 0 : bookInfoBean.m_strOnlineUrl.size())), 0));
            pagePosition++;
        }
    }

    private Timer timer = new Timer();
    /**
     * Message 0 runs a script that reassigns every img src and sets it to display:block, so images
     * hidden by getData show once unzipped. PAGE_CODE moves the pager to arg1.
     */
    private final Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mWebView.loadUrl("javascript:(function(){" +
                            "var objs = document.getElementsByTagName(\"img\");" +
                            "for(var i=0;i<objs.length;i++)  " +
                            "{    " +
                            "var imgSrc =objs[i].getAttribute(\"src\");     " +
                            "objs[i].setAttribute(\"src\",imgSrc);" +
                            "objs[i].setAttribute(\"style\",\"display:block;\");" +
                            "}" +
                            "})()");
                    Debuglog.i("pic", "加载图片");
                    break;
                case PAGE_CODE:
                    if (poiViewPager != null) {
                        poiViewPager.setCurrentItem(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void createCartsView() {
        cartListView = (MaxHeightListView) view.findViewById(R.id.mListView);
        // The cart list grows with its content up to half the screen height; the adapter works
        // directly on the shared CartUtils.cartBeanList.
        cartListView.setListViewHeight(Tools.getScreenHeight(mContext) * 1 / 2);
        cartAdapter = new CartAdapter(mContext, CartUtils.cartBeanList);
        cartAdapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
            @Override
            public void countChange(CartBean datas, int count, boolean bAdd) {
                // This page's line is rebuilt so it can be compared with the changed line; only
                // when they are equal does this page's button or counter follow the change.
                CartBean cartBean = new CartBean();

                if (bookInfoBean.m_bIsExpedia) {
                    cartBean.setHotelId(bookInfoBean.hotelId);
                    cartBean.setName(bookInfoBean.hotelName);
                    cartBean.setType(1);
                    cartBean.setCheckIn(bookInfoBean.checkIn);
                    cartBean.setCheckOut(bookInfoBean.checkOut);
                    cartBean.setRoomName(name);
                    cartBean.setPrice(priceValue);
                    cartBean.setRateCode(bookInfoBean.rateCode);
                    cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
                    cartBean.setRoomUrl(bookInfoBean.roomUrl);
                    cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
                    cartBean.setAddress(bookInfoBean.hotelAddress);
                    cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
                    cartBean.setSupplierType(bookInfoBean.supplierType);
                    cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
                    cartBean.setRoomGroup(bookInfoBean.roomGroup);
                    cartBean.setUnit(bookInfoBean.getHotelUnit(bPayNow));
                    cartBean.poiDetailBookInfoBean = bookInfoBean;
                    cartBean.setbPayNow(bPayNow);
                    cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
                    cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
                    cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
                    cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
                    cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
                    cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
                    cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
                    cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
                    cartBean.setRoomArea(bookInfoBean.roomArea);
                    cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
                    if (bPayNow) {
                        cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    } else {
                        cartBean.setPrice(0);
                        cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
                    }
                } else {
                    cartBean.setName(name);
                    cartBean.setProductId(productId);
                    cartBean.setPrice(priceValue);
                    cartBean.setUnit(bookInfoBean.m_nUnit);
                }

                // A line counted down to 0 is removed from the shared list at once and the list is
                // redrawn.
                if (count == 0) {
                    CartUtils.cartBeanList.remove(datas);
                    cartAdapter.notifyDataSetChanged();
                }

                if (datas.equals(cartBean)) {

                    if (count == 0) {
                        addCartTv.setVisibility(View.VISIBLE);
                        addCountView.setVisibility(View.GONE);
                    } else {
                        addCartTv.setVisibility(View.GONE);
                        addCountView.setVisibility(View.VISIBLE);
                        addCountView.setCount(count);
                    }
                }

                // One unit of the line moves the total, as the product's own counter adds it: type 1
                // the price times nights, type 2 the display price, any other type its price.
                float price = 0;
                if (datas.getType() == 1) {
                    price = datas.getNights() * datas.getPrice();
                } else if (datas.getType() == 2) {
                    price = datas.getViatorDisplayPrice();
                } else {
                    price = datas.getPrice();
                }


                // Exact decimal adjustment again: a total of 20.0 less one line of 7.35 gives
                // "20.0" − "7.35" = 12.65.
                BigDecimal b2 = new BigDecimal(Float.toString(price));
                BigDecimal b1 = new BigDecimal(Float.toString(CartUtils.cartPrice));

                if (bAdd) {
                    CartUtils.cartCount++;
                    CartUtils.cartPrice = b1.add(b2).floatValue();
                } else {
                    CartUtils.cartCount--;
                    CartUtils.cartPrice = b1.subtract(b2).floatValue();
                }

                cartCountTv.setText("" + CartUtils.cartCount);

                Tools.setPrice(mContext, cartPriceTv, CartUtils.cartPrice, UnitConvert.getCurrentCurrency(), false, true, true);

                // When the last unit goes, the list, the bar and the empty bar are switched so
                // that only the empty bar remains.
                if (CartUtils.cartCount == 0) {
                    if (cartsView.getVisibility() == View.VISIBLE) {
                        cartsView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.VISIBLE) {
                        cartView.setVisibility(View.GONE);
                    }
                    if (cartEmptyView.getVisibility() == View.GONE) {
                        cartEmptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cartEmptyView.getVisibility() == View.VISIBLE) {
                        cartEmptyView.setVisibility(View.GONE);
                    }
                    if (cartView.getVisibility() == View.GONE) {
                        cartView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
    }

    /**
     * 删除购物车
     */
    public void deleteCart() {
        CartUtils.cartBeanList.clear();
        cartAdapter.notifyDataSetChanged();
        if (cartsView.getVisibility() == View.VISIBLE) {
            cartsView.setVisibility(View.GONE);
        }
        if (cartView.getVisibility() == View.VISIBLE) {
            cartView.setVisibility(View.GONE);
        }

        if (cartEmptyView.getVisibility() == View.GONE) {
            cartEmptyView.setVisibility(View.VISIBLE);
        }

        CartUtils.cartCount = 0;
        CartUtils.cartPrice = 0;

        addCartTv.setVisibility(View.VISIBLE);
        addCountView.setVisibility(View.GONE);
    }

    /**
     * Linear search by exact string match against each price entry's size_desc. It returns the
     * first match, or null when none matches; m_priceInfoBeans must not be null.
     */
    private ProductDetail getDetailByOption(String option) {
        for (int i = 0; i < bookInfoBean.m_priceInfoBeans.length; i++) {
            ProductDetail detail = bookInfoBean.m_priceInfoBeans[i];
            if (detail.getSize_desc().equals(option)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Can run more than once, since cancelling a Timer that is already cancelled has no further
     * effect. It also stops any pending review loading.
     */
    public void recycleView() {
        if (timer != null) {
            timer.cancel();
            timer.purge();

        }
        isPlaying = false;
        if (cusReviewView != null) {
            cusReviewView.removeLoadRunnable();
        }

    }

    /**
     * Both rates present: the selector is shown. Only one present: bPayNow is forced to it and the
     * selector is hidden. Neither present: bPayNow keeps its value and the no-vacancy text
     * replaces the price block before anything else is filled.
     */
    private void fillExpediaView() {
        if (bookInfoBean.getRateInfoBean(true) != null && bookInfoBean.getRateInfoBean(false) != null) {
            paySelectView.setVisibility(View.VISIBLE);
        } else {
            if (bookInfoBean.getRateInfoBean(true) != null) {
                bPayNow = true;
                paySelectView.setPayStatus(bPayNow);
            } else if (bookInfoBean.getRateInfoBean(false) != null) {
                bPayNow = false;
                paySelectView.setPayStatus(bPayNow);
            }
            paySelectView.setVisibility(View.GONE);
        }
        if (bookInfoBean.getRateInfoBean(bPayNow) == null) {
            noVacancyView.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            return;
        } else {

            noVacancyView.setVisibility(View.GONE);
            // The cart line is rebuilt before the rest of the views, because the rate and pay mode
            // it copies may have just changed.
            resetCartBean();
            priceLayout.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.layout_expedia).setVisibility(View.VISIBLE);

        TextView adultCountTv = (TextView) view.findViewById(com.common.utils.R.id.txt_show_adultes_count);
        adultCountTv.setText("" + bookInfoBean.m_nMaxPeople);

        TextView childCountTv = (TextView) view.findViewById(com.common.utils.R.id.txt_show_child_count);
        childCountTv.setText("" + bookInfoBean.m_nMaxChild);

        TextView freeServer = (TextView) view.findViewById(R.id.textview_free);
        if (!TextUtils.isEmpty(bookInfoBean.m_sFreeServer)) {
            freeServer.setVisibility(View.VISIBLE);
            freeServer.setText(bookInfoBean.m_sFreeServer);
        } else {
            freeServer.setVisibility(View.GONE);
        }

        TextView nameTv = (TextView) view.findViewById(R.id.type_name);
        nameTv.setText(com.common.utils.R.string.sRoomPriceWithColon);

        TextView taxPrice = (TextView) view.findViewById(R.id.textview_tax_price_value);
        // The tax line reads the bean's m_fSurchargeTotal field, while the cart line uses
        // getSurchargeTotal for the current pay mode.
        Tools.setPrice(mContext, taxPrice, bookInfoBean.m_fSurchargeTotal, UnitConvert.getCurrentCurrency(), false, true, true);

        TextView payLaterTv = (TextView) view.findViewById(R.id.textview_pay_later_1);
        giftTv = (TextView) view.findViewById(R.id.textview_boobuz_gift);
        giftTv.setVisibility(View.VISIBLE);
        View boobuzGiftLayout = view.findViewById(R.id.layout_boobuz_gift);
        boobuzGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.jump2BoobuzGiftInstruction(mContext, false);
            }
        });
        // The included-gift line appears only when the rate's gross profit is positive, formatted
        // in the currency from the settings.
        if (bookInfoBean.getGrossProfitOnline(bPayNow) > 0) {
            String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(bookInfoBean.getGrossProfitOnline(bPayNow), SettingUtil.getInstance().getCurrency(), false, true);
            giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sIncludedBoobuzGift), showPriceWithUnit));
            boobuzGiftLayout.setVisibility(View.VISIBLE);
        } else {
            boobuzGiftLayout.setVisibility(View.GONE);
        }
        Tools.setPrice(mContext, priceTv, bookInfoBean.getHotelDisplayPrice(bPayNow), bookInfoBean.getHotelUnit(bPayNow), false, false, true);
        if (bPayNow) {
            payLaterTv.setVisibility(View.GONE);
        } else {
            payLaterTv.setVisibility(View.VISIBLE);
        }

        TextView descriptionTv = (TextView) view.findViewById(R.id.textview_expedia_description);
        if (!TextUtils.isEmpty(bookInfoBean.m_strDescption)) {
            descriptionTv.setText(bookInfoBean.m_strDescption);
            descriptionTv.setVisibility(View.VISIBLE);
        } else {
            descriptionTv.setVisibility(View.GONE);
        }

        TextView originalPriceTv = (TextView) view.findViewById(com.common.utils.R.id.textview_original_price);
        int coupon = bookInfoBean.getHotelCoupon(bPayNow);
        // A coupon of 0 or 100 means no strike-through price and no badge; 85 shows the struck
        // base price with "-15%".
        if (coupon != 0 && coupon != 100) {
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originalPriceTv.setVisibility(View.VISIBLE);
            Tools.setPrice(mContext, originalPriceTv, bookInfoBean.getHotelBasePrice(bPayNow), UnitConvert.getCurrentCurrency(), false, false, true);
            couponValueTv.setText("-" + (100 - coupon) + "%");
        } else {
            originalPriceTv.setVisibility(View.GONE);
            couponValueTv.setVisibility(View.GONE);
        }
        int roomRemain = bookInfoBean.getCurrentAlloment(bPayNow);
        // Rooms left are shown for any non-zero count below 5; 3 uses the formatted plural string
        // and 1 the singular one.
        if (roomRemain != 0 && roomRemain < 5) {
            TextView roomRemainTv = (TextView) view.findViewById(com.common.utils.R.id.textview_room_remain);
            roomRemainTv.setVisibility(View.VISIBLE);
            if (roomRemain != 1) {
                roomRemainTv.setText(String.format(mContext.getString(com.common.utils.R.string.sRoomRemain), roomRemain));
            } else {
                roomRemainTv.setText(com.common.utils.R.string.s1RoomRemain);
            }
        }
        View cancelLayout = view.findViewById(R.id.layout_cancel);
        if (bookInfoBean.isNonRefundable(bPayNow)) {
            cancelLayout.setVisibility(View.GONE);
        } else {
            cancelLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives a fresh room search from the host. Null shows the retry text, an empty list shows
     * no vacancy, and otherwise the room with the same roomTypeCode and rateCode (a null-tolerant
     * match) becomes bookInfoBean and the page is refilled.
     */
    public void loadList(String roomGroup, long checkIn, long checkOut, List<POIDetailBookInfoBean> mList) {
        if (isLoad) {
            checkInTv.setText(DateUtils.getTimeStr(checkIn, DateUtils.TIME_FORMAT_TWO));
            checkOutTv.setText(DateUtils.getTimeStr(checkOut, DateUtils.TIME_FORMAT_TWO));
            HotelPeopleSetBean bean = Tools.getPeoleListByRooms(roomGroup).get(0);
            adultTv.setText("" + bean.getAdultCount());
            childTv.setText("" + bean.getChildCount());
            loadingBar.setVisibility(View.GONE);
            filterLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            // The room group is written to the current bean before the match. When a match
            // replaces bookInfoBean, the new bean's own roomGroup is used from then on.
            bookInfoBean.roomGroup = roomGroup;
            if (mList == null) {
                failView.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
            } else if (mList.size() == 0) {
                noVacancyView.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
            } else {
                boolean bHasRoom = false;
                POIDetailBookInfoBean poiDetailBookInfoBean = null;
                for (int i = 0; i < mList.size(); i++) {
                    POIDetailBookInfoBean bookInfoBean = mList.get(i);
                    if (TextUtils.equals(bookInfoBean.roomTypeCode, this.bookInfoBean.roomTypeCode) && TextUtils.equals(bookInfoBean.rateCode, this.bookInfoBean.rateCode)) {
                        bHasRoom = true;
                        poiDetailBookInfoBean = bookInfoBean;
                        break;
                    }
                }
                if (bHasRoom) {
                    this.bookInfoBean = poiDetailBookInfoBean;
                    priceLayout.setVisibility(View.VISIBLE);
                    cartLayout.setVisibility(View.VISIBLE);
                    resetCartBean();
                    fillExpediaView();
                } else {
                    priceLayout.setVisibility(View.GONE);
                    noVacancyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Puts the room section into its loading state before the host starts a search; loadList later
     * hides the spinner and shows the result.
     */
    public void getNewRoomInfo() {
        if (isLoad) {
            paySelectView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            noVacancyView.setVisibility(View.GONE);
            priceLayout.setVisibility(View.GONE);
            failView.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds this page's cart line for the current room and pay mode without setting productId.
     * It then shows the counter with the stored count, or the add button when none are in the
     * cart.
     */
    private void resetCartBean() {
        cartBean = new CartBean();
        cartBean.setHotelId(bookInfoBean.hotelId);
        cartBean.setName(bookInfoBean.hotelName);
        cartBean.setRoomGroup(bookInfoBean.roomGroup);
        cartBean.setType(1);
        cartBean.setCheckIn(bookInfoBean.checkIn);
        cartBean.setCheckOut(bookInfoBean.checkOut);
        cartBean.setRoomName(name);
        cartBean.setRateCode(bookInfoBean.rateCode);
        cartBean.setRoomTypeCode(bookInfoBean.roomTypeCode);
        cartBean.setTaxPrice(bookInfoBean.getSurchargeTotal(bPayNow));
        cartBean.setRoomUrl(bookInfoBean.roomUrl);
        cartBean.setBedTypeBean(bookInfoBean.bedTypeBean);
        cartBean.setSupplierType(bookInfoBean.supplierType);
        cartBean.setSmokingPreferences(bookInfoBean.smokingPreferences);
        cartBean.setAddress(bookInfoBean.hotelAddress);
        cartBean.poiDetailBookInfoBean = bookInfoBean;
        cartBean.setbPayNow(bPayNow);
        cartBean.setBasePrice(bookInfoBean.getHotelBasePrice(bPayNow));
        cartBean.setCoupon(bookInfoBean.getHotelCoupon(bPayNow));
        cartBean.setbFreeCancel(!bookInfoBean.isNonRefundable(bPayNow));
        cartBean.setCancellationPolicyStr(bookInfoBean.getCancellationPolicyStr(bPayNow));
        cartBean.setSurchargeList(bookInfoBean.getSurchargeList(bPayNow));
        cartBean.setGrossProfitOnline(bookInfoBean.getGrossProfitOnline(bPayNow));
        cartBean.setCheckInInstruction(bookInfoBean.checkInInstruction);
        cartBean.setBedTypeBeanList(bookInfoBean.bedTypeList);
        cartBean.setRoomArea(bookInfoBean.roomArea);
        cartBean.setRateKey(bookInfoBean.getRateKey(bPayNow));
        if (bPayNow) {
            cartBean.setPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
        } else {
            cartBean.setPrice(0);
            cartBean.setPayLaterPrice(bookInfoBean.getHotelDisplayPrice(bPayNow));
        }
        int count = CartUtils.getProductCount(cartBean);
        if (count == 0) {
            addCartTv.setVisibility(View.VISIBLE);
            addCountView.setVisibility(View.GONE);
        } else {
            addCountView.setCount(count);
            addCartTv.setVisibility(View.GONE);
            addCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the product review view and hides the price and stock rows. With a positive userId it
     * shows the cached avatar at once, then fetches the user record and downloads the avatar into
     * the same icon.
     */
    private void fillBoobuzProduct() {
        InfoBarItem mInfobarItem = new InfoBarItem();
        mInfobarItem.bProduct = true;
        mInfobarItem.productId = productId;
        cusReviewView = new ReviewsView(mContext, mInfobarItem);
        cusReviewView.setPoiInfoBeanData(null);
        recomdContainer.addView(cusReviewView);

        stockTv.setText("" + bookInfoBean.m_nCount);
        view.findViewById(R.id.llPrice).setVisibility(View.GONE);
        view.findViewById(R.id.layout_stock).setVisibility(View.GONE);
        if(userId>0){
            Tools.fillUserInfo(mContext, userId, null,productIcon, null);
            UserLogic.getUserInfoById(userId, new UserInfoListener() {
                @Override
                public void getUserInfo(Object obj) {
                    UserInfoBean userInfoBean = (UserInfoBean) obj;
                    UserLogic.downloadAvatar(mContext, userInfoBean.getImage(), userInfoBean, productIcon);
                }
            });
        }

    }

    /**
     * Shows the shop price and discount, hiding the badge when the coupon is 100. It fills the
     * same-vendor and other-vendor strips from copies of the lists with the current product id
     * removed, hiding each strip when nothing is left.
     */
    private void fillShopProduct() {
        priceValue = bookInfoBean.m_fPrice;
        if (bookInfoBean.m_nCoupon == 100) {
            couponValueTv.setVisibility(View.GONE);
        } else {
            couponValueTv.setVisibility(View.VISIBLE);
            couponValueTv.setText("-" + (100 - bookInfoBean.m_nCoupon) + "%");
        }
        optionView.setVisibility(View.GONE);
        sameVenderLayout = ViewHolder.get(view, R.id.same_vender);
        otherVenderLayout = ViewHolder.get(view, R.id.other_vender);

        // The whole vendor block is hidden when there are no same-vendor offers or the offer is
        // not local.
        if (bookInfoBeans == null || bookInfoBeans.size() == 0 || !bookInfoBean.m_bIsLocal) {
            ViewHolder.get(view, R.id.layout_vender).setVisibility(View.GONE);
        } else {
            View sameVendar = view.findViewById(R.id.same_vender_scroll);

            View sameVendarView = sameVendar.findViewById(R.id.same_vender_scroll);
            List<POIDetailBookInfoBean> sameVenderBeans = new LinkedList<>();
            sameVenderBeans.addAll(bookInfoBeans);

            for (int i = 0; i < sameVenderBeans.size(); i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = sameVenderBeans.get(i);
                if (poiDetailBookInfoBean.m_lProductId == bookInfoBean.m_lProductId) {
                    Log.i(TAG, "removeVenderView-->: " + i + " name: " + poiDetailBookInfoBean.m_PartnerName);
                    sameVenderBeans.remove(i);
                    i--;
                }
            }
            if (sameVenderBeans.size() == 0) {
                sameVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(sameVendarView, sameVenderBeans, true);
                sameVendar.setVisibility(View.VISIBLE);
            }
        }
        if (otherVenderBeans == null || otherVenderBeans.size() == 0) {
            ViewHolder.get(view, R.id.other_vender_title).setVisibility(View.GONE);
        } else {
            View otherVender = view.findViewById(R.id.other_vender_scroll);
            View otherVenderView = otherVender.findViewById(R.id.other_vender_scroll);
            otherVender.setVisibility(View.VISIBLE);

            List<POIDetailBookInfoBean> otherBeans = new LinkedList<>();
            otherBeans.addAll(otherVenderBeans);

            for (int i = 0; i < otherBeans.size(); i++) {
                POIDetailBookInfoBean poiDetailBookInfoBean = otherBeans.get(i);
                if (poiDetailBookInfoBean.m_lProductId == bookInfoBean.m_lProductId) {
                    otherBeans.remove(i);
                    i--;
                }
            }

            if (otherBeans.size() == 0) {
                otherVenderLayout.setVisibility(View.GONE);
            } else {
                addVenderView(otherVenderView, otherBeans, false);
            }
        }
    }

    /**
     * Unzips the missing description images off the main thread, then asks the page to reveal them
     * three times: after 100 ms, 600 ms and 1600 ms in total. An interrupt skips the remaining
     * requests.
     */
    private class unzipThread extends Thread
    {
        private ArrayList<String> m_picnames;
        private String m_unzippicfolder;
        private int m_nPackageId;
        public unzipThread(ArrayList<String> picnames, String unzippicfolder,int nPackageId)
        {
            m_picnames = picnames;
            m_unzippicfolder = unzippicfolder;
            m_nPackageId = nPackageId;
        }

        public void run()
        {
            Debuglog.i("pic", "进入解压图片");
            // Reads the zip path from the fragment's current bookInfoBean, not from a value passed
            // to the constructor.
            Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder,bookInfoBean.m_sZipFullPath);
            try {
                Thread.sleep(100);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(500);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(1000);
                mRefreshHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debuglog.i("pic", "完成解压图片");
        }
    }
}
