/*
 * Shows a travel book's summary as a vertical list built from the TravelBookDetailBean passed in
 * the intent. Each summary part becomes one inflated block, with its first-level link as the title
 * and its second-level links as single-line rows. A tap on either kind of link is routed by its
 * m_bSubBook and m_bSubGlobalBook flags to one of three places: a web view of the book page, the
 * map with that POI, or SearchLogic's full POI info screen. onCreate reads the extras and finds
 * the container before fillSumarryContent, which needs both.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelBookLinkBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TravelBookDetailActivity extends SwipeBackActivity{
	private LinearLayout sumarryContainer;
	private Context mContext;
	private LayoutInflater mInflater;
	private String title;
	/**
	 * Must be non-null, because fillSumarryContent and jumpToWebView read its fields without a
	 * check.
	 */
	private TravelBookDetailBean travelBookDetailBean;
	private InfoBarItem mInfoItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travelbook_detail);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		initData();
		initView();
		fillSumarryContent();
	}
	/**
	 * Hides the top dividers and the section title layout, and leaves only the bottom divider
	 * visible.
	 */
	private void initView() {
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sSummary);
		sumarryContainer = (LinearLayout) findViewById(R.id.sumarry_container);
		findViewById(R.id.top_divider).setVisibility(View.GONE);
		findViewById(com.common.utils.R.id.divider_view).setVisibility(View.GONE);
		findViewById(R.id.line_divider).setVisibility(View.GONE);
		findViewById(R.id.sumarry_title_layout).setVisibility(View.GONE);
		findViewById(com.common.utils.R.id.bottom_divider).setVisibility(View.VISIBLE);
	}
	private void initData() {
		title = getIntent().getStringExtra("title");
		travelBookDetailBean = (TravelBookDetailBean) getIntent().getSerializableExtra("travelBookBean");
		mInfoItem = (InfoBarItem) getIntent().getSerializableExtra("infoBarItem");
	}
	public void fillSumarryContent() {
		//fill summary content
		TravelSummaryPartBean[] m_summary = travelBookDetailBean.m_Summary;		
		// A null or empty summary array leaves the container empty.
		if(null==m_summary || m_summary.length==0) return;
		for(int i=0;i<m_summary.length;i++){		
			View sumarryItemView = mInflater.inflate(R.layout.travel_book_sumarry_item_layout, null);
			final TravelSummaryPartBean travelSummaryPartBean = m_summary[i];
			TextView sumarryTitle = (TextView) sumarryItemView.findViewById(R.id.sumarry_title);
			sumarryTitle.setText(travelSummaryPartBean.m_1stSummary.m_strName);
			LinearLayout contentContainer = (LinearLayout)sumarryItemView.findViewById(R.id.sumarry_content_container);
			// m_2ndSummaries is read without a null check, so each part must carry an array, which
			// may be empty.
			for(int j=0;j<travelSummaryPartBean.m_2ndSummaries.length;j++){
				View sumarryText = mInflater.inflate(R.layout.travel_book_sumarry_textview, null);
				TextView textView = (TextView)sumarryText.findViewById(R.id.sumarry_text);
				// Keeps each link name on one line however long it is.
				textView.setSingleLine(true);
				final TravelBookLinkBean m_2ndSummary = travelSummaryPartBean.m_2ndSummaries[j];
				textView.setText("- " + m_2ndSummary.m_strName);
				contentContainer.addView(sumarryText);
				sumarryText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The three conditions cover every pairing of the two flags exactly once.
						// A sub-book that is not global opens the web view, a link that is not a
						// sub-book opens the map by m_nItemId, and a global sub-book opens the POI
						// info screen.
						if(m_2ndSummary.m_bSubBook && !m_2ndSummary.m_bSubGlobalBook){
							jumpToWebView(m_2ndSummary);
						}else if(!m_2ndSummary.m_bSubBook){
							jumpToMap(m_2ndSummary.m_nItemId);
						} else if(m_2ndSummary.m_bSubBook && m_2ndSummary.m_bSubGlobalBook){
							// Wraps the link as a one-item list, with that same item as the
							// selected one.
							InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(m_2ndSummary);
							List<InfoBarItem> infoBarItemList = new LinkedList<InfoBarItem>();
							infoBarItemList.add(infoBarItem);
							SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, infoBarItemList, infoBarItem, 1, 0);
						
						}
					}
				});
			}
			// Taps on the second-level rows are taken by those rows' own listeners. The rest of
			// the block follows the first-level link with the same three-way routing.
			sumarryItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TravelBookLinkBean m_1stSummary = travelSummaryPartBean.m_1stSummary;
					if(m_1stSummary.m_bSubBook && !m_1stSummary.m_bSubGlobalBook){
						jumpToWebView(m_1stSummary);
					}else if(!m_1stSummary.m_bSubBook){
						jumpToMap(m_1stSummary.m_nItemId);
					} else if(m_1stSummary.m_bSubBook && m_1stSummary.m_bSubGlobalBook){
						InfoBarItem infoBarItem = PoiLogic.getInstance().travelBook2InfoBarItem(m_1stSummary);
						List<InfoBarItem> infoBarItemList = new LinkedList<InfoBarItem>();
						infoBarItemList.add(infoBarItem);
						SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext, infoBarItemList, infoBarItem, 1, 0);
					}
				}
			});
			sumarryContainer.addView(sumarryItemView);
		}	
	
	}
	/**
	 * Passes the link's id, name, package id and HTML position. The zip path and online folder
	 * path come from travelBookDetailBean, not from the link, so they belong to the whole book.
	 */
	public void jumpToWebView(TravelBookLinkBean travelBookLinkBean) {
		Intent intent = new Intent(mContext, TbWebViewActivity.class);
		intent.putExtra("travelBookId",	travelBookLinkBean.m_nItemId);
		intent.putExtra("title", travelBookLinkBean.m_strName);
		intent.putExtra("packageId", travelBookLinkBean.m_nPackageId);
		intent.putExtra("zipFullPath", travelBookDetailBean.m_sZipFullPath);
		intent.putExtra("onlinefolderPath", travelBookDetailBean.m_sOnlineRelativePath);
		intent.putExtra("htmlPos", travelBookLinkBean.m_strHTMLPos);
		mContext.startActivity(intent);
	}
	private void jumpToMap(final int poiId) {
		// The POI lookup through CTopWnd and the launch of MapActivity both run inside a runnable
		// posted to zorroHandler.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// When ActivityUtils reports an existing map screen, clearMap2Map is called before
				// the new one is started.
				if (ActivityUtils.isExist2Map()) {
					ActivityUtils.clearMap2Map();
				}
				List<InfoBarItem> list = new ArrayList<InfoBarItem>();
				TripPoiInfoBean poiInfo = CTopWnd.GetTourPoiDescById(poiId);
				InfoBarItem infoItem = PoiLogic.getInstance()
						.tripPoiInfo2InfoBar(poiInfo, "");
				list.add(infoItem);
				Intent intent = new Intent(mContext, MapActivity.class);
				// MapActivity receives the POI both as the selected item and as a one-element
				// list, along with mode 1 and poiHighLight 1.
				intent.setAction("search_result");
				intent.putExtra("InfoBarItem", infoItem);
				intent.putExtra("InfoBarList", (Serializable) list);
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight", 1);
				mContext.startActivity(intent);
			}
		});
	}
}
