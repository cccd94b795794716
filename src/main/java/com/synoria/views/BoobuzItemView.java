package com.synoria.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.synoria.CTopWnd;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.trip.R;
import com.synoria.taxi.bean.GetPOIPhotosBean;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiDetailViews.BoobuzMomentView;

/**
 * Card of a user (boobuz) in the map's card pager: the user's top view (photos, follow, tabs), the
 * user's profile when the page tab is chosen, and the user's moments.
 */
public class BoobuzItemView extends PoiCardView {
	private BoobuzTopView topView;
	private BoobuzProfileView profileView;
	private BoobuzMomentView momentView;
	private Handler handler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver trafficReceiver;

	public BoobuzItemView(Context context, InfoBarItem item, DetailViewCallBack callBack,
			DetailInfoItemView.DetailItemClickListener itemListener, boolean isShowLeftBtn, boolean isShowRightBtn,
			int currPos, boolean isSlide, int transToolType) {
		super(context, item, callBack, isShowLeftBtn, isShowRightBtn, transToolType);
		topView = new BoobuzTopView(context, item, new ClickCallBack() {
			@Override
			public void onCallBack(int id) {
				selectTab(id);
			}
		});
		topView.showDetailIconImage(transToolType);
		profileView = new BoobuzProfileView(context, item);
		listenToPages(true);
	}

	/** Fetches the user's detail from the engine for the photos and the profile. */
	public void getDetailInfo() {
		if (SynoriaApplication.zorroHandler == null) {
			return;
		}
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				final POIDetailInfoBean bean = CTopWnd.GetPoiDetailById(mInfoItem.m_nPoiId, (float) mInfoItem.m_fx,
						(float) mInfoItem.m_fy, 0, Constant.POI_TYPE_BOOBUZ, mInfoItem.m_lOnlinePoiId, mInfoItem.next_poiId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bean != null && topView != null) {
							topView.setPoiDetailInfoBean(bean);
							profileView.setPoiDetailBean(bean);
							getOnlinePhotos(bean);
						}
					}
				});
			}
		});
	}

	/** The photos the user put online for the page join the map-data photos of the top view. */
	private void getOnlinePhotos(final POIDetailInfoBean bean) {
		HttpServicesImp.getInstance().getOnlinePoiPhotoByPage(mInfoItem.m_lBoobuzUserId, 3, new HttpServicesImp.HttpRequestCallBack2() {
			@Override
			public void onSuccess(String json, boolean isSuccess) {
				GetPOIPhotosBean photos = isSuccess && json != null ? new Gson().fromJson(json, GetPOIPhotosBean.class) : null;
				if (photos != null && photos.getPhotos() != null && !photos.getPhotos().isEmpty() && topView != null) {
					topView.getPicture(bean, photos.getPhotos());
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
			}
		});
	}

	@Override
	protected void loadData() {
		LinearLayout header = new LinearLayout(mContext);
		header.setOrientation(LinearLayout.VERTICAL);
		header.addView(topView);
		header.addView(profileView);
		momentView = new BoobuzMomentView(mContext, mInfoItem.m_lBoobuzUserId);
		momentView.addHeaderView(header);
		contentLayout.addView(momentView);
		selectTab(R.id.action_moment);
	}

	/** The page tab shows the profile above the moments, the moment tab only the moments. */
	private void selectTab(int id) {
		if (momentView == null || (id != R.id.action_page && id != R.id.action_moment)) {
			return;
		}
		topView.changeSelectBar(id);
		profileView.setVisibility(id == R.id.action_page ? View.VISIBLE : View.GONE);
	}

	/** Folded and unfolded cards differ in the top view's picture offset. */
	@Override
	public void setViewPagerMargTop(int value, int showMaxHeight) {
		super.setViewPagerMargTop(value, showMaxHeight);
		topView.setViewPagerMargTop(0, showMaxHeight);
	}

	@Override
	public void initViewP(int width, int showMaxHeight) {
		super.initViewP(width, showMaxHeight);
		topView.initViewP(width, showMaxHeight);
	}

	public void showBottom(boolean show) {
		showBottomBar(show);
	}

	/** A change of the public transport settings redraws the icon of the card's transport. */
	public void addTrafficToolChangeListener() {
		if (trafficReceiver != null) {
			return;
		}
		trafficReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				topView.showDetailIconImage(transToolType);
			}
		};
		mContext.registerReceiver(trafficReceiver, new IntentFilter("com.action.public.transport.type.cahnge"));
	}

	public void removeTrafficChangeListener() {
		if (trafficReceiver != null) {
			mContext.unregisterReceiver(trafficReceiver);
			trafficReceiver = null;
		}
	}

	@Override
	public void recycleView() {
		super.recycleView();
		handler.removeCallbacksAndMessages(null);
		if (momentView != null) {
			momentView.recyclerView();
			momentView = null;
		}
		topView.recyclerView();
	}
}
