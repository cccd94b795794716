/*
 * Converts the app's place records into InfoBarItem and sorts recommended place lists. Most
 * converters start from a new InfoBarItem and return it with default fields when the input is
 * null; each list variant builds a new list and returns it empty for a null list. Home-page rows
 * made from recommended places are remembered in a WeakHashMap, so converting a row back gives the
 * original place for as long as the row is still referenced elsewhere. The sort methods reorder
 * the given list in place.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.beans.MainPageCommonBean;
import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.utils.Constant;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Turns the app's many kinds of place records (engine results, recommended places, trips,
 * travel books, moments, Boobuz users, history entries) into the InfoBarItem the map and the
 * detail screens show, and sorts recommended place lists.
 */
public class PoiLogic {

	private static PoiLogic instance;

	/** Home-page rows made from recommended places, with the place each one came from. */
	private final Map<MainPageCommonBean, RecommendPOIBean> commonRecSource = new WeakHashMap<MainPageCommonBean, RecommendPOIBean>();

	public static synchronized PoiLogic getInstance() {
		if (instance == null) {
			instance = new PoiLogic();
		}
		return instance;
	}

	// ---------------------------------------------------------------- recommended places

	public InfoBarItem recommendPOI2InfoBar(RecommendPOIBean bean, FilterConditionBean filterBean, String typeName, boolean showPrice) {
		// A null bean gives an item with only default fields.
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.m_strTitle;
		item.m_strSimpleName = bean.m_strTitle;
		item.m_sContent = bean.m_strSummary;
		item.m_sStaticName = bean.m_sStaticName;
		item.m_nStaticLat = bean.m_nStaticLat;
		item.m_nStaticLng = bean.m_nStaticLng;
		item.m_fx = bean.m_fPtX;
		item.m_fy = bean.m_fPtY;
		// The cast keeps only the low 32 bits of the long item id.
		item.m_nPoiId = (int) bean.m_lItemId;
		item.m_OrigPoitype = bean.m_OrigPoitype;
		item.m_poiSponsorType = bean.m_poiSponsorType;
		item.m_poiRecommendedType = bean.m_poiRecommendedType;
		item.m_sBookingId = bean.m_sBookingId == null ? "" : bean.m_sBookingId;
		// The long picture id is preferred; m_nPicId is used only when m_lPicId is 0.
		item.m_nSmallPicId = bean.m_lPicId != 0 ? bean.m_lPicId : bean.m_nPicId;
		item.m_nPackageId = bean.m_nPackageId;
		item.m_sZipFullPath = bean.m_sZipFullPath == null ? "" : bean.m_sZipFullPath;
		item.m_nLikeNum = bean.m_nLikeNumber;
		item.m_nReadNum = bean.m_nReadNumber;
		item.m_lDateTime = bean.m_lDateTime;
		item.address = bean.m_strAddress;
		item.m_bOpen = bean.m_bOpenToday;
		item.typeNameRemark = typeName == null ? "" : typeName;
		item.filterBean = filterBean;
		// For trips and travel books the item id is also the trip id, stored in both long and int
		// form.
		if (item.m_OrigPoitype == Constant.POI_TYPE_TRIP || item.m_OrigPoitype == Constant.POI_TYPE_TRAVELBOOK) {
			item.m_lTripId = bean.m_lItemId;
			item.m_nTripId = (int) bean.m_lItemId;
		}
		item.isViatorPoi = Tools.IsViatorPOI(bean.m_poiRecommendedType, bean.m_OrigPoitype);
		item.isShowPrice = showPrice;
		// Hotels with an Expedia price show that price, and every other place shows m_nPrice. When
		// showPrice is false, price and unit keep their defaults.
		if (showPrice) {
			item.showPrice = Constant.IsRecom_HOTEL(bean.m_poiRecommendedType) && bean.m_bHasExpediaPrice
					? bean.m_fExpediaPrice : bean.m_nPrice;
			item.showUnit = bean.m_nUnit;
		}
		return item;
	}

	public List<InfoBarItem> recommendPOI2InfoBarList(List<RecommendPOIBean> list, FilterConditionBean filterBean, String typeName, boolean showPrice) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (RecommendPOIBean bean : list) {
			// A null bean in the list still yields an empty item, so the output always matches the
			// input in length and order.
			items.add(recommendPOI2InfoBar(bean, filterBean, typeName, showPrice));
		}
		return items;
	}

	/** A recommended place of a booking product, to open as a place. */
	public RecommendPOIBean bookInfo2Recommend(POIDetailBookInfoBean book) {
		RecommendPOIBean bean = new RecommendPOIBean();
		if (book == null) return bean;
		// The hotel name is used as the title when present; otherwise the summary is used.
		bean.m_strTitle = !TextUtils.isEmpty(book.hotelName) ? book.hotelName : book.m_Summary;
		bean.m_strSummary = book.m_Summary;
		// The cast drops the fraction, so a price of 99.9 becomes 99.
		bean.m_nPrice = (int) book.m_fPrice;
		bean.m_nUnit = book.m_nUnit;
		bean.m_nCoupon = book.m_nCoupon;
		bean.m_fRank = book.m_fRank;
		bean.m_lPicId = book.m_lSmallPicId;
		// A nonzero trip id takes precedence over the product id. The type on the line below
		// follows the same test, so a trip is typed POI_TYPE_TRIP and a product gets type 0.
		bean.m_lItemId = book.m_lTripId != 0 ? book.m_lTripId : book.m_lProductId;
		bean.m_nPackageId = book.m_nPackageId;
		bean.m_sZipFullPath = book.m_sZipFullPath;
		bean.m_sOnlineRelativePath = book.m_sOnlineRelativePath;
		bean.m_sBookingId = book.m_sBookingId;
		bean.m_nReviewNumber = book.m_nReviewNumber;
		bean.m_OrigPoitype = book.m_lTripId != 0 ? Constant.POI_TYPE_TRIP : 0;
		return bean;
	}

	// ---------------------------------------------------------------- home page rows

	public MainPageCommonBean recommendPOI2CommonRecPOi(RecommendPOIBean bean) {
		MainPageCommonBean common = new MainPageCommonBean();
		common.setTitleName(bean.m_strTitle);
		common.m_fPtX = bean.m_fPtX;
		common.m_fPtY = bean.m_fPtY;
		common.m_lPicId = bean.m_lPicId != 0 ? bean.m_lPicId : bean.m_nPicId;
		common.m_sOnlineRelativePath = bean.m_sOnlineRelativePath;
		// The source bean is recorded so commRecPoi2RecommendPOI can return it later. WeakHashMap
		// is not thread-safe, so every access to it holds its lock.
		synchronized (commonRecSource) {
			commonRecSource.put(common, bean);
		}
		return common;
	}

	public RecommendPOIBean commRecPoi2RecommendPOI(MainPageCommonBean common) {
		RecommendPOIBean bean;
		synchronized (commonRecSource) {
			// The lookup uses MainPageCommonBean's equals and hashCode, and an entry is gone once
			// its row is no longer referenced.
			bean = commonRecSource.get(common);
		}
		// When no source is mapped, a partial bean is rebuilt from the row with only title,
		// position, picture and path; all other fields keep their defaults.
		if (bean != null) return bean;
		bean = new RecommendPOIBean();
		bean.m_strTitle = common.getTitleName();
		bean.m_fPtX = common.m_fPtX;
		bean.m_fPtY = common.m_fPtY;
		bean.m_lPicId = common.m_lPicId;
		bean.m_sOnlineRelativePath = common.m_sOnlineRelativePath;
		return bean;
	}

	public List<RecommendPOIBean> commRecPoi2RecommendPOIList(List<MainPageCommonBean> list) {
		List<RecommendPOIBean> beans = new ArrayList<RecommendPOIBean>();
		if (list == null) return beans;
		for (MainPageCommonBean common : list) beans.add(commRecPoi2RecommendPOI(common));
		return beans;
	}

	// ---------------------------------------------------------------- engine search results

	public InfoBarItem searchResult2Inforbar(SearchResultItem result, long boobuzUserId, String typeName) {
		InfoBarItem item = new InfoBarItem();
		// The type name is set even for a null result, which then carries only the Boobuz user id.
		item.typeNameRemark = typeName == null ? "" : typeName;
		if (result == null) {
			item.m_lBoobuzUserId = boobuzUserId;
			return item;
		}
		item.m_strResultText = result.m_strResultText;
		// An empty simple name falls back to the full result text.
		item.m_strSimpleName = TextUtils.isEmpty(result.m_strSimpleName) ? result.m_strResultText : result.m_strSimpleName;
		item.m_fx = result.m_fx;
		item.m_fy = result.m_fy;
		item.m_eItemCategory = result.m_eItemCategory;
		item.m_nPoiId = result.m_poiId;
		item.m_OrigPoitype = result.m_OrigPoitype;
		item.m_poiSponsorType = result.m_poiSponsorType;
		item.m_poiRecommendedType = result.m_poiRecommendedType;
		item.m_brandtype = result.m_brandtype;
		item.m_bContainHouseNumber = result.m_bContainHouseNumber;
		item.m_bPureDigitHouseBlock = result.m_bPureDigitHouseBlock;
		item.m_nPackageId = result.m_nPackageId;
		item.m_sZipFullPath = result.m_sZipFullPath == null ? "" : result.m_sZipFullPath;
		item.m_nSmallPicId = result.m_lSmallPicId;
		item.m_lTripId = result.m_lTripId;
		item.m_nTripId = (int) result.m_lTripId;
		item.poiDistance = result.m_strDistance;
		item.m_iconName = result.m_strBeginImageName == null ? "" : result.m_strBeginImageName;
		// A nonzero boobuzUserId makes any result a Boobuz item. It overrides the type copied
		// above with POI_TYPE_BOOBUZ and marks the item as the user's own when the id equals the
		// logged-in user.
		if (boobuzUserId != 0) {
			item.m_lBoobuzUserId = boobuzUserId;
			item.isBoobuz = true;
			item.isMineBoobuz = boobuzUserId == SettingUtil.getInstance().getUserId();
			item.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		}
		return item;
	}

	public List<InfoBarItem> searchResult2InforbarList(List<SearchResultItem> list, long boobuzUserId, String typeName) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (SearchResultItem r : list) items.add(searchResult2Inforbar(r, boobuzUserId, typeName));
		return items;
	}

	// ---------------------------------------------------------------- trips, travel books, details

	public InfoBarItem tripPoiInfo2InfoBar(TripPoiInfoBean bean, String typeName) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.name;
		// An empty short name falls back to the full name.
		item.m_strSimpleName = TextUtils.isEmpty(bean.simpleName) ? bean.name : bean.simpleName;
		item.m_sContent = bean.m_strSummary;
		item.m_fx = bean.pointx;
		item.m_fy = bean.pointy;
		item.m_OrigPoitype = bean.m_OrigPoitype;
		item.m_poiRecommendedType = bean.m_poiRecommendedType;
		item.m_poiSponsorType = bean.m_poiSponsorType;
		item.m_iconName = bean.m_iconName == null ? "" : bean.m_iconName;
		item.m_nSmallPicId = bean.m_lPicId;
		item.m_sZipFullPath = bean.m_sZipFullPath == null ? "" : bean.m_sZipFullPath;
		item.m_nLikeNum = bean.m_nLikeNumber;
		item.m_nReadNum = bean.m_nReadNumber;
		item.m_nPackageId = bean.m_nPackageId;
		item.address = bean.strAddress;
		item.typeNameRemark = typeName == null ? "" : typeName;
		return item;
	}

	public List<InfoBarItem> tripPoiInfo2InfoBarList(List<TripPoiInfoBean> list, String typeName) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (TripPoiInfoBean bean : list) {
			// Footer-view rows are skipped, so the output can be shorter than the input.
			if (!bean.isFooterView) items.add(tripPoiInfo2InfoBar(bean, typeName));
		}
		return items;
	}

	public InfoBarItem detailInfoBean2InfoBar(DetailInfoBean bean) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.m_strTitle;
		item.m_strSimpleName = bean.m_strTitle;
		item.m_sContent = bean.m_strSummary;
		item.m_fx = bean.m_fPtX;
		item.m_fy = bean.m_fPtY;
		item.m_OrigPoitype = bean.m_OrigPoitype;
		item.m_poiRecommendedType = bean.m_poiRecommendedType;
		item.m_poiSponsorType = bean.m_poiSponsorType;
		item.m_nSmallPicId = bean.m_lPicId;
		item.m_sZipFullPath = bean.m_sZipFullPath == null ? "" : bean.m_sZipFullPath;
		item.m_nLikeNum = bean.m_nLikeNumber;
		item.m_nReadNum = bean.m_nReadNumber;
		item.m_lDateTime = bean.m_lDateTime;
		// Price and unit are copied unconditionally here, unlike recommendPOI2InfoBar, where
		// showPrice decides.
		item.showPrice = bean.m_nPrice;
		item.showUnit = bean.m_nUnit;
		return item;
	}

	public List<InfoBarItem> detailInfoBean2InfobarList(List<DetailInfoBean> list) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (DetailInfoBean bean : list) items.add(detailInfoBean2InfoBar(bean));
		return items;
	}

	public InfoBarItem newTrip2InfoBar(NewTripBean bean) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.m_strTitle;
		item.m_strSimpleName = bean.m_strTitle;
		item.m_sContent = bean.m_strSummary;
		item.m_fx = bean.m_fPtX;
		item.m_fy = bean.m_fPtY;
		// The type is always POI_TYPE_TRIP, whatever the source bean holds.
		item.m_OrigPoitype = Constant.POI_TYPE_TRIP;
		item.m_nSmallPicId = bean.m_lPicId;
		item.m_sZipFullPath = bean.m_sZipFullPath == null ? "" : bean.m_sZipFullPath;
		item.showPrice = bean.m_nPrice;
		item.showUnit = bean.m_nUnit;
		return item;
	}

	public List<InfoBarItem> newTrip2InfoBarList(List<NewTripBean> list) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (NewTripBean bean : list) items.add(newTrip2InfoBar(bean));
		return items;
	}

	/** A travel book chapter as a place to open. */
	public InfoBarItem travelBook2InfoBarItem(TravelBookLinkBean bean) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.m_strName;
		item.m_strSimpleName = bean.m_strName;
		// One item id serves as poi id and as long and int trip id.
		item.m_nPoiId = bean.m_nItemId;
		item.m_lTripId = bean.m_nItemId;
		item.m_nTripId = bean.m_nItemId;
		item.m_nPackageId = bean.m_nPackageId;
		item.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
		return item;
	}

	// ---------------------------------------------------------------- moments, Boobuz, history

	public InfoBarItem moment2Infobar(MomentBean bean, Context context, String typeName, String remark) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_OrigPoitype = Constant.POI_TYPE_EXPERIENCE;
		// The moment id fills both experienceId and the online poi id.
		item.experienceId = bean.getMomentId();
		item.m_lOnlinePoiId = bean.getMomentId();
		item.momentType = bean.getMomentType();
		// The moment's position is copied as it is; only boobuz2InfoBarItem converts from degrees.
		item.m_fx = bean.getPosX();
		item.m_fy = bean.getPosY();
		item.m_sContent = bean.getContent();
		item.m_strResultText = bean.getContent();
		item.address = bean.getAddress();
		item.m_lBoobuzUserId = bean.getUserId();
		item.m_nLikeNum = bean.getLikeNum();
		item.m_nReadNum = bean.getViewNum();
		// createTime is multiplied by 1000, so 1500 becomes 1500000, a millisecond value.
		item.m_lDateTime = bean.getCreateTime() * 1000L;
		item.momentAttachments = bean.getAttachments();
		item.typeNameRemark = typeName == null ? "" : typeName;
		item.remark = remark == null ? "" : remark;
		return item;
	}

	public List<InfoBarItem> moment2InfobarList(List<MomentBean> list, Context context, String typeName, String remark) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (MomentBean bean : list) items.add(moment2Infobar(bean, context, typeName, remark));
		return items;
	}

	/** A Boobuz user (position in degrees) as a place on the map. */
	public InfoBarItem boobuz2InfoBarItem(BoobuzInfoBean bean, String typeName) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		// Latitude and longitude in degrees are turned into map coordinates by
		// MathLib.LatLon2Mercat.
		MPoint p = MathLib.LatLon2Mercat(bean.getLat(), bean.getLng());
		item.m_fx = p.x;
		item.m_fy = p.y;
		item.isBoobuz = true;
		item.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
		item.m_lBoobuzUserId = bean.getId();
		item.isMineBoobuz = bean.getId() == SettingUtil.getInstance().getUserId();
		item.nickName = bean.getNickname();
		item.m_strResultText = bean.getNickname();
		// The image is preferred, with the avatar as fallback when the image is empty.
		item.userAvatar = !TextUtils.isEmpty(bean.getImage()) ? bean.getImage() : bean.getAvatar();
		// Only gender 1 counts as male.
		item.m_bBoobuzMale = bean.getGender() == 1;
		try {
			// The category text is parsed as a number: "3" gives 3, and an empty or non-numeric
			// text gives 0.
			item.m_nBoobuzProfileType = TextUtils.isEmpty(bean.getCategory()) ? 0 : Integer.parseInt(bean.getCategory());
		} catch (NumberFormatException e) {
			item.m_nBoobuzProfileType = 0;
		}
		item.address = bean.getCity();
		item.typeNameRemark = typeName == null ? "" : typeName;
		return item;
	}

	public List<InfoBarItem> boobuz2InfoBarList(List<BoobuzInfoBean> list, String typeName) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		if (list == null) return items;
		for (BoobuzInfoBean bean : list) items.add(boobuz2InfoBarItem(bean, typeName));
		return items;
	}

	public InfoBarItem addrHis2Info(AdressHistoryRecordBean bean) {
		InfoBarItem item = new InfoBarItem();
		if (bean == null) return item;
		item.m_strResultText = bean.getsPlaceName();
		// An empty simple name falls back to the place name.
		item.m_strSimpleName = TextUtils.isEmpty(bean.getSimpleName()) ? bean.getsPlaceName() : bean.getSimpleName();
		item.m_eItemCategory = bean.getM_eItemCategory();
		item.m_fx = bean.getPointx();
		item.m_fy = bean.getPointy();
		item.m_nSmallPicId = bean.getM_nSmallPicId();
		item.m_poiSponsorType = bean.getM_poiSponsorType();
		item.m_OrigPoitype = bean.getM_OrigPoitype();
		item.m_sZipFullPath = bean.getM_sZipFullPath() == null ? "" : bean.getM_sZipFullPath();
		item.m_bContainHouseNumber = bean.isM_bContainHouseNumber();
		item.m_nPoiId = bean.getM_poiId();
		item.m_brandtype = bean.getM_brandtype();
		item.m_poiRecommendedType = bean.getM_poiRecommendedType();
		// The server poi id of the history entry becomes the item's online poi id.
		item.m_lOnlinePoiId = bean.getM_lServerPoiId();
		item.m_bHasOnlineInfo = bean.isbOnlinePOI();
		item.m_sStaticName = bean.getM_sStaticName();
		item.m_nStaticLat = bean.getM_nStaticLat();
		item.m_nStaticLng = bean.getM_nStaticLng();
		return item;
	}

	// ---------------------------------------------------------------- icons

	/** The place's type icon in a list row. */
	public void setPoiListImgPicture(Context context, ImageView imageView, InfoBarItem item) {
		// The icon is looked up by type and icon name. A result of 0 means no resource was found,
		// and the image view is then left unchanged.
		int id = Tools.getPoiTypeWithSubImgId(context.getResources(), item.m_OrigPoitype, item.m_iconName,
				context.getPackageName(), "");
		if (id != 0) imageView.setImageResource(id);
	}

	/** The place's type icon on a detail page, the white one at night. */
	public void setDetailPagePoiIcon(Context context, ImageView imageView, InfoBarItem item, boolean isDay) {
		// At night the "_w" suffix selects the white variant of the same icon.
		int id = Tools.getPoiTypeWithSubImgId(context.getResources(), item.m_OrigPoitype, item.m_iconName,
				context.getPackageName(), isDay ? "" : "_w");
		if (id != 0) imageView.setImageResource(id);
	}

	// ---------------------------------------------------------------- sorting

	/**
	 * Sorts recommended places: 0 keeps the order, 1 best discount, 2 price up, 3 price down,
	 * 4 stars, 5 rating, 6 distance from point (the map position when null), 7 popularity.
	 */
	public void sortSearchListHotel(int sortType, List<RecommendPOIBean> list, MPoint point) {
		// Both public sorts share one implementation, so a sort type means the same thing for
		// hotels and shopping.
		sort(sortType, list, point);
	}

	public void sortShopping(int sortType, List<RecommendPOIBean> list, MPoint point) {
		sort(sortType, list, point);
	}

	private void sort(int sortType, List<RecommendPOIBean> list, MPoint point) {
		// A null list, fewer than two entries or sort type 0 returns without touching the list.
		if (list == null || list.size() < 2 || sortType == 0) return;
		// The centre is resolved once before sorting rather than on every comparison.
		final MPoint center = point != null ? point : CTopWnd.GetPosition();
		final int type = sortType;
		Collections.sort(list, new Comparator<RecommendPOIBean>() {
			@Override
			public int compare(RecommendPOIBean a, RecommendPOIBean b) {
				switch (type) {
					case 1:
						// Ascending percent paid puts the best discount first: 70 (30% off) comes
						// before 90, and both come before 100 (no discount).
						return compareInt(coupon(a), coupon(b));
					case 2:
						return Float.compare(price(a), price(b));
					case 3:
						// Swapped arguments give descending order.
						return Float.compare(price(b), price(a));
					case 4:
						// More stars come first.
						return compareInt(b.m_nStarCuisine, a.m_nStarCuisine);
					case 5:
						return Float.compare(b.m_fRank, a.m_fRank);
					case 6:
						// Without a centre every pair compares equal, and because Collections.sort
						// is stable the order stays as it was.
						if (center == null) return 0;
						return Double.compare(MathLib.distance(center.x, center.y, a.m_fPtX, a.m_fPtY),
								MathLib.distance(center.x, center.y, b.m_fPtX, b.m_fPtY));
					case 7:
						// Likes plus reads, highest first.
						return compareInt(b.m_nLikeNumber + b.m_nReadNumber, a.m_nLikeNumber + a.m_nReadNumber);
					default:
						return 0;
				}
			}
		});
	}

	private static int compareInt(int a, int b) {
		// The comparison uses relations rather than subtraction, so values of opposite sign far
		// apart cannot overflow the result.
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	/** Percent paid after the discount; no discount counts as 100. */
	private static int coupon(RecommendPOIBean b) {
		// Values outside 1 to 100 count as no discount: 0 and 120 give 100, while 85 stays 85.
		return b.m_nCoupon <= 0 || b.m_nCoupon > 100 ? 100 : b.m_nCoupon;
	}

	private static float price(RecommendPOIBean b) {
		// The Expedia price is preferred when present, then converted by unit with
		// Tools.getPriceByUnit so that prices in different units compare alike.
		float p = b.m_bHasExpediaPrice ? b.m_fExpediaPrice : b.m_nPrice;
		return Tools.getPriceByUnit(p, b.m_nUnit);
	}
}
