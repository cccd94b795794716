/*
 * Builds a map card whose content is a vertical RecyclerView showing one shared moment and its
 * reviews. loadData finds the moment in the application-wide SynoriaApplication.momentBeanList. It
 * creates the reviews adapter and wraps it so an ExperienceTopView sits above the rows, then
 * attaches the wrapper to the RecyclerView created in the constructor. recycleView later releases
 * the adapter and detaches it, and the page-listener and bottom-bar methods pass straight to the
 * base card.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.synoria.bean.DetailInfoBean;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.adapters.ExperienceDetailAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.PoiDetailViews.ExperienceTopView;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;

import java.util.List;

/**
 * Card of a shared experience (moment) in the map's card pager: the moment itself on top, its
 * reviews below. The moment comes from the list the user opened it from
 * (SynoriaApplication.momentBeanList), found by its id or else by its position.
 */
public class ExperienceItemView extends PoiCardView {
	private RecyclerView recyclerView;
	private ExperienceDetailAdapter adapter;
	private LRecyclerViewAdapter wrapper;
	/**
	 * Fallback index into momentBeanList, used only when no moment matches the item's
	 * experienceId.
	 */
	private int pos;

	public ExperienceItemView(Context context, InfoBarItem item, boolean isShowLeftBtn, boolean isShowRightBtn,
			int currPos, boolean isSlide, DetailViewCallBack callBack, DetailInfoItemView.DetailItemClickListener itemListener,
			int transToolType, int pos) {
		super(context, item, callBack, isShowLeftBtn, isShowRightBtn, transToolType);
		this.pos = pos;
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		contentLayout.addView(recyclerView);
	}

	/**
	 * Searches by id first; an experienceId of 0 skips every id match, so the position decides.
	 * Example: experienceId 0, pos 2, three moments gives the third one; pos 5 gives null.
	 */
	private MomentBean findMoment() {
		List<MomentBean> moments = SynoriaApplication.momentBeanList;
		if (moments == null) {
			return null;
		}
		for (MomentBean bean : moments) {
			if (bean != null && mInfoItem.experienceId != 0 && bean.getMomentId() == mInfoItem.experienceId) {
				return bean;
			}
		}
		return pos >= 0 && pos < moments.size() ? moments.get(pos) : null;
	}

	@Override
	protected void loadData() {
		MomentBean moment = findMoment();
		adapter = new ExperienceDetailAdapter(mContext, mInfoItem);
		adapter.setMomentBean(moment);
		ExperienceTopView topView = new ExperienceTopView(mContext, mInfoItem, moment);
		topView.setDetailCallBack(detailCallBack);
		wrapper = new LRecyclerViewAdapter(adapter);
		// The moment's top view becomes the wrapper's header, so it scrolls together with the
		// review rows.
		wrapper.addHeaderView(topView);
		// Appends one row of view type 5 after the header; the adapter decides what that row
		// shows.
		DetailInfoBean reviews = new DetailInfoBean();
		reviews.viewType = 5;
		adapter.getDataList().add(reviews);
		recyclerView.setAdapter(wrapper);
	}

	public void showBottomView(boolean show) {
		showBottomBar(show);
	}

	public void addListener() {
		listenToPages(true);
	}

	public void removeListener() {
		listenToPages(false);
	}

	@Override
	public void recycleView() {
		super.recycleView();
		// Guards against recycleView running before loadData or running twice; nulling the field
		// makes a second call skip destroyExperienceView.
		if (adapter != null) {
			adapter.destroyExperienceView();
			adapter = null;
		}
		// Detaches the wrapper so the RecyclerView no longer holds this card's adapter.
		recyclerView.setAdapter(null);
	}
}
