/*
 * Builds a place card in two independent steps that meet through detailLoaded and rowsPending.
 * getDetailInfo runs the engine queries on SynoriaApplication.zorroHandler and posts the results
 * to the main-thread handler, while loadData asks for the rows. Whichever of onDetail and loadData
 * comes second calls fillRows, which rebuilds the fixed rows, then queries nearby places on the
 * engine thread and appends them in addNearby. recycleView cancels queued work and drops the
 * adapter, and the adapter null checks make any callback still in flight do nothing.
 */
package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailInfoItemAdapter;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.logics.TripLogic;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Card of a place in the map's card pager. Its detail (engine) is fetched at creation; its rows
 * (booking, information, the stops of a trip, travel book summary, reviews, places and partners
 * nearby) are built when the card is shown.
 */
public class DetailInfoItemView extends PoiCardView {
	private DetailItemClickListener clickListener;
	private RecyclerView recyclerView;
	private DetailInfoItemAdapter adapter;
	private POIDetailInfoBean poiDetailInfoBean;
	private TravelBookDetailBean travelBookDetailBean;
	private TripPoiInfoBean[] tripStops;
	/**
	 * detailLoaded is set once the detail has arrived; rowsPending records that loadData came
	 * first and the rows are still owed.
	 */
	private boolean detailLoaded, rowsPending;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so a fetch still in the queue can be removed before it starts.
	 */
	private Runnable getDetailRunn;
	private BroadcastReceiver flushReceiver;

	public DetailInfoItemView(Context context, InfoBarItem item, DetailViewCallBack callBack,
			DetailItemClickListener itemListener, boolean isShowLeftBtn, boolean isShowRightBtn, int currPos,
			boolean isSlide, int transToolType) {
		super(context, item, callBack, isShowLeftBtn, isShowRightBtn, transToolType);
		clickListener = itemListener;
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new DetailInfoItemAdapter(context, item);
		adapter.setDetailItemView(this);
		recyclerView.setAdapter(adapter);
		contentLayout.addView(recyclerView);
	}

	/** Fetches the place's detail from the engine; the rows wait for it. */
	public void getDetailInfo() {
		// A fetch still waiting in the queue is dropped, so repeated calls, such as from the
		// user-change broadcast, run one engine query; a fetch already running is not stopped.
		removeGetDetailRunn();
		getDetailRunn = new Runnable() {
			@Override
			public void run() {
				final POIDetailInfoBean bean = CTopWnd.GetPoiDetailById(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
						(float) mInfoItem.m_fy, 0, mInfoItem.m_OrigPoitype, mInfoItem.m_lOnlinePoiId, mInfoItem.next_poiId);
				final TravelBookDetailBean travelBook = Constant.POI_TYPE_TRAVELBOOK == mInfoItem.m_OrigPoitype
						? CTopWnd.GetTravelbookDetailInfoById(mInfoItem.m_nPoiId) : null;
				// The stops come from the detail's trip bean; TripLogic.getStops gets null when
				// the detail is missing or has no trip.
				final List<TripPoiInfoBean> stops = TripLogic.getStops(
						bean != null && bean.m_tripBean != null ? bean.m_tripBean.m_nPoiIds : null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// tripStops is set before onDetail, which hands it to the adapter and may
						// call fillRows.
						tripStops = stops.toArray(new TripPoiInfoBean[stops.size()]);
						onDetail(bean, travelBook);
					}
				});
			}
		};
		// Without the engine handler nothing is fetched, so detailLoaded stays false and rows
		// asked for by loadData stay pending.
		if (SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.post(getDetailRunn);
		}
	}

	private void onDetail(POIDetailInfoBean bean, TravelBookDetailBean travelBook) {
		if (adapter == null) {
			return;
		}
		// This is set even when bean is null, so a failed lookup still releases pending rows.
		detailLoaded = true;
		poiDetailInfoBean = bean;
		travelBookDetailBean = travelBook;
		if (bean != null && !TextUtils.isEmpty(bean.m_strAddress)) {
			setSubTitle(bean.m_strAddress);
		}
		adapter.setPoiDetailInfoBean(bean);
		adapter.setInformationData(bean, null);
		adapter.setReservationData(detailCallBack,
				Utils.configBitmapUtil(mContext, null, true, Tools.getPhotoPath(mContext)), this, null);
		if (travelBook != null) {
			adapter.setTravelBookbean(travelBook);
		}
		adapter.setTripInfos(tripStops);
		// Only the first detail to arrive after loadData builds the rows; later reloads just
		// update the adapter's data.
		if (rowsPending) {
			rowsPending = false;
			fillRows();
		}
	}

	public void removeGetDetailRunn() {
		if (getDetailRunn != null && SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.removeCallbacks(getDetailRunn);
		}
	}

	@Override
	protected void loadData() {
		if (adapter == null) {
			return;
		}
		if (detailLoaded) {
			fillRows();
		} else {
			rowsPending = true;
		}
	}

	private void fillRows() {
		List<DetailInfoBean> rows = adapter.getDataList();
		// The list is cleared first so a repeated call does not duplicate the fixed rows; the
		// optional rows keep the same order each time, with the last fixed row after them.
		rows.clear();
		if (Constant.IsRecommendedPoiType(mInfoItem.m_poiRecommendedType)) {
			rows.add(row(21));
		}
		rows.add(row(22));
		if (tripStops != null && tripStops.length > 0) {
			rows.add(row(20));
		}
		if (travelBookDetailBean != null) {
			rows.add(row(19));
		}
		rows.add(row(5));
		adapter.notifyDataSetChanged();
		// The id and coordinates are copied on the main thread so the engine task reads the values
		// from the moment of posting.
		final int poiId = mInfoItem.m_nPoiId;
		final float x = (float) mInfoItem.m_fx, y = (float) mInfoItem.m_fy;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				final RecommendPOIBean[] places = CTopWnd.GetPOINearbyInfo(poiId, x, y, 5);
				final RecommendPOIBean[] partners = CTopWnd.GetPOINearbyInfo(poiId, x, y, 12);
				handler.post(new Runnable() {
					@Override
					public void run() {
						addNearby(places, partners);
					}
				});
			}
		});
	}

	private void addNearby(RecommendPOIBean[] places, RecommendPOIBean[] partners) {
		// adapter is null after recycleView, when the nearby result arrives too late to show.
		if (adapter == null) {
			return;
		}
		List<DetailInfoBean> rows = adapter.getDataList();
		// Each group gets its header row only when it has results, while the closing row is added
		// even when both groups are empty.
		if (places != null && places.length > 0) {
			rows.add(row(3));
			rows.addAll(PoiUtils.placeNearby2DetailInfoBean(places, 1, mInfoItem.m_nPoiId));
		}
		if (partners != null && partners.length > 0) {
			rows.add(row(4));
			rows.addAll(PoiUtils.placeNearby2DetailInfoBean(partners, 2, mInfoItem.m_nPoiId));
		}
		rows.add(row(25));
		adapter.notifyDataSetChanged();
	}

	private static DetailInfoBean row(int viewType) {
		DetailInfoBean bean = new DetailInfoBean();
		bean.viewType = viewType;
		return bean;
	}

	/** Lowest attraction price, shown in the top strip. */
	public void setViatorPrice(PoiPriceBean priceBean) {
		// A missing or zero price leaves the price view as it was, unlike setHotelPrice, which
		// hides it.
		if (priceBean != null && priceBean.m_nPrice > 0) {
			Tools.setPrice(mContext, priceTv, priceBean.m_nPrice, priceBean.m_nUnit, true, false, true);
			priceTv.setVisibility(VISIBLE);
		}
	}

	/** Room price shown in the top strip; 0 hides it. */
	public void setHotelPrice(float price, float grossProfit, int unit) {
		if (price > 0) {
			Tools.setPrice(mContext, priceTv, price, unit, true, false, true);
			priceTv.setVisibility(VISIBLE);
		} else {
			priceTv.setVisibility(GONE);
		}
	}

	public void showBottomView(boolean show) {
		showBottomBar(show);
	}

	public void setHorizontalScrollParent(ViewPager viewPager) {
		setPager(viewPager);
	}

	public void addListener() {
		listenToPages(true);
	}

	public void removeListener() {
		listenToPages(false);
	}

	/** A change of the signed-in user reloads the detail (ownership, likes). */
	public void addFlushDataListener() {
		// This guards against registering twice; pair each call with removeFlushDataListener,
		// which clears the field so the listener can be added again.
		if (flushReceiver != null) {
			return;
		}
		flushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getDetailInfo();
			}
		};
		IntentFilter filter = new IntentFilter("user_info_change");
		filter.addAction("user_id_change");
		mContext.registerReceiver(flushReceiver, filter);
	}

	public void removeFlushDataListener() {
		if (flushReceiver != null) {
			mContext.unregisterReceiver(flushReceiver);
			flushReceiver = null;
		}
	}

	@Override
	protected void onTopInfoClick() {
		// The listener hears the tap before the base card handles it.
		if (clickListener != null) {
			clickListener.onDetailItemClick(mInfoItem);
		}
		super.onTopInfoClick();
	}

	@Override
	public void recycleView() {
		super.recycleView();
		// Queued engine fetches and main-thread callbacks are removed first; an engine task
		// already running still posts later, and its callback then finds adapter null and returns.
		removeGetDetailRunn();
		handler.removeCallbacksAndMessages(null);
		if (adapter != null) {
			adapter.destroyAdapterView();
			adapter = null;
		}
		recyclerView.setAdapter(null);
	}

	/** Told when the top strip of a place card is tapped. */
	public interface DetailItemClickListener {
		void onDetailItemClick(InfoBarItem item);
	}
}
