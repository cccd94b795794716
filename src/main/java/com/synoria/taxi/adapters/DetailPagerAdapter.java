/*
 * Builds one ViewPager detail page per map item. The view class is chosen from the item's original
 * POI type, and each page is set up for the current state of the shared up-and-down panel. Each
 * new page is stored in sparseArray under its position so callers can fetch it through getView.
 * onDestroyItem removes the page from the array and releases the listeners and pending runnables
 * that its view class registered. recycleView tears down every remaining page and sets the array
 * to null, after which newView no longer records pages.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.Constant;
import com.synoria.utils.Tools;
import com.synoria.views.BoobuzItemView;
import com.synoria.views.DetailInfoItemView;
import com.synoria.views.ExperienceItemView;
import com.synoria.views.UpAndDownRelativeLayout;

import java.util.List;

public class DetailPagerAdapter extends BasePagerAdapter<InfoBarItem> {

    private ViewPager viewPager;
    private DetailViewCallBack detailCallback;
    private UpAndDownRelativeLayout upAndDownView;
    private List<InfoBarItem> mList;
    private DetailInfoItemView.DetailItemClickListener clickListener;
    private boolean isSlide = true;
    /**
     * Position of the page first shown. Only the page at this position starts lazy loading when it
     * is built.
     */
    private int currPos;
    private int transToolType;
    /**
     * Maps a pager position to its live page view. The null checks elsewhere exist because
     * recycleView sets this field to null.
     */
    SparseArray<View> sparseArray;
    public DetailPagerAdapter(Context context, List<InfoBarItem> items, DetailViewCallBack itemCallback, DetailInfoItemView.DetailItemClickListener itemListener, UpAndDownRelativeLayout upAndDownView,
                              int currPos, boolean isSlide, int transToolType, ViewPager viewPager) {
        this.upAndDownView = upAndDownView;
        this.viewPager = viewPager;
        this.detailCallback = itemCallback;
        this.clickListener = itemListener;
        this.currPos = currPos;
        this.mList = items;
        this.isSlide = isSlide;
        this.transToolType = transToolType;
        sparseArray = new SparseArray<>();
        setItems(items);
    }

    @Override
    public View newView(Context context, int pos, InfoBarItem item) {
        int size = mList.size();
        boolean isShowLeftBtn;
        boolean isShowRightBtn;
        // Arrow visibility example with 3 items: position 0 shows only the right arrow, position 1
        // shows both, and position 2 shows only the left. A single item shows neither.
        if(size >1){
            if(pos == 0){
                isShowLeftBtn = false;
                isShowRightBtn = true;
            }else if(pos == size -1){
                isShowLeftBtn = true;
                isShowRightBtn = false;
            }else{
                isShowLeftBtn = true;
                isShowRightBtn = true;
            }
        }else{
            isShowLeftBtn = false;
            isShowRightBtn = false;
        }
        LinearLayout itemView ;
        if (item.m_OrigPoitype == Constant.POI_TYPE_BOOBUZ)
        {
            final BoobuzItemView boobuzItemView = new BoobuzItemView(context, item, detailCallback, clickListener,isShowLeftBtn,isShowRightBtn,currPos,isSlide,transToolType);
            itemView = boobuzItemView;
            boobuzItemView.setTag(pos);
            boobuzItemView.getDetailInfo();
            // With the panel shown, the top info is fully transparent, the bottom part is visible
            // and inner scrolling goes to the panel. Otherwise the page is offset 60dp from the
            // top and the top info is opaque (alpha 255). The other two branches repeat this
            // setup.
            if(upAndDownView.isShow()){
                boobuzItemView.setTopInfoAlpha(0);
                boobuzItemView.showBottom(true);
                boobuzItemView.setInnerScrollParent(upAndDownView);
            }else{
                boobuzItemView.setViewPagerMargTop(Tools.dp2Px(context,60),upAndDownView.getShowMaxH());
                boobuzItemView.setTopInfoAlpha(255);
                boobuzItemView.showBottom(false);
            }
            boobuzItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
            boobuzItemView.addTrafficToolChangeListener();
            // lazyData(300) runs only for the page at currPos, and only in portrait with the panel
            // hidden. All other pages skip it.
            if (!upAndDownView.isShow() && context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT
                    && currPos == pos) {
                boobuzItemView.lazyData(300);
            }
            if(sparseArray != null) {
                sparseArray.put(pos, itemView);
            }

        }
        else if (item.m_OrigPoitype == Constant.POI_TYPE_EXPERIENCE
                || item.m_OrigPoitype == Constant.POI_TYPE_SNAPSHOT) {
            //体验的详情
            ExperienceItemView experienceItemView = new ExperienceItemView(context, item,isShowLeftBtn,isShowRightBtn,currPos,isSlide,detailCallback,clickListener,transToolType,pos);
            if(upAndDownView.isShow()){
                experienceItemView.setTopInfoAlpha(0);
                experienceItemView.showBottomView(true);
                experienceItemView.setInnerScrollParent(upAndDownView);
            }else{
                experienceItemView.setViewPagerMargTop(Tools.dp2Px(context,60),upAndDownView.getShowMaxH());
                experienceItemView.setTopInfoAlpha(255);
                experienceItemView.showBottomView(false);
            }
            experienceItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
            experienceItemView.addListener();
            experienceItemView.setTag(pos);
            if (!upAndDownView.isShow() && context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT
                    && currPos == pos) {
                experienceItemView.lazyData(300);
            }
            itemView = experienceItemView;
            if(sparseArray != null) {
                sparseArray.put(pos, itemView);
            }
        } else {
            // Links each plain detail item to the next one in the shared list, wrapping around.
            // With 3 items, position 2 gets the id and type of item 0. Only this branch writes the
            // next_ fields.
            if(mList != null){
                if(pos == mList.size() -1){
                    mList.get(pos).next_poiId = mList.get(0).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(0).m_OrigPoitype;
                }else{
                    mList.get(pos).next_poiId = mList.get(pos+1).m_nPoiId;
                    mList.get(pos).next_poiType = mList.get(pos+1).m_OrigPoitype;
                }

            }
            final DetailInfoItemView detailInfoItemView = new DetailInfoItemView(context, item, detailCallback, clickListener,isShowLeftBtn,isShowRightBtn,currPos,isSlide,transToolType);
            detailInfoItemView.setTag(pos);
            detailInfoItemView.getDetailInfo();
            if(upAndDownView.isShow()){
                detailInfoItemView.setTopInfoAlpha(0);
                detailInfoItemView.showBottomView(true);
                detailInfoItemView.setInnerScrollParent(upAndDownView);
            }else{
                detailInfoItemView.setViewPagerMargTop(Tools.dp2Px(context,60),upAndDownView.getShowMaxH());
                detailInfoItemView.setTopInfoAlpha(255);
                detailInfoItemView.showBottomView(false);
            }
            // Only plain detail pages get the ViewPager as their horizontal scroll parent.
            detailInfoItemView.setHorizontalScrollParent(viewPager);
            detailInfoItemView.initViewP(Tools.getScreenWidth(context), upAndDownView.getShowMaxH());
            detailInfoItemView.addListener();
            detailInfoItemView.addFlushDataListener();
            if (!upAndDownView.isShow() && context.getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT
                    && currPos == pos && !item.isLandMark) {
                detailInfoItemView.lazyData(300);
            }
            if(sparseArray != null) {
                sparseArray.put(pos, detailInfoItemView);
            }
            itemView = detailInfoItemView;
        }
        return itemView;

    }

    public SparseArray<View> getViewList(){
        return sparseArray;
    }

    public View getView(int pos){
        return sparseArray.get(pos);
    }

    @Override
    public void onDestroyItem(int position, InfoBarItem item, View object) {
        // Removes the entry first, so getView returns null for a destroyed position.
        if(sparseArray != null && sparseArray.size()>0) {
            sparseArray.remove(position);
        }
        // Each branch undoes what newView registered for that view class. Plain detail pages have
        // two runnables and two listeners, boobuz pages have a runnable and a traffic listener,
        // and experience pages have one listener.
        if (object instanceof DetailInfoItemView)
        {
            DetailInfoItemView detailInfoItemView = (DetailInfoItemView) object;
            detailInfoItemView.removeLazyRunn();
            detailInfoItemView.removeGetDetailRunn();
            detailInfoItemView.removeListener();
            detailInfoItemView.removeFlushDataListener();
            detailInfoItemView.recycleView();
        }
        else if (object instanceof BoobuzItemView)
        {
            BoobuzItemView boobuzDetailItmView = (BoobuzItemView) object;
            boobuzDetailItmView.removeLazyRunn();
            boobuzDetailItmView.removeTrafficChangeListener();
            boobuzDetailItmView.recycleView();
        }
        else if (object instanceof ExperienceItemView)
        {
            ExperienceItemView footprintItemView = (ExperienceItemView) object;
            footprintItemView.removeListener();
            footprintItemView.recycleView();
        }
    }

    public void recycleView() {
        if (sparseArray.size() > 0) {
            // Walks the array from the last index down while onDestroyItem removes entries.
            // Removing key i does not shift the lower indexes still to be visited. The item
            // argument is null because onDestroyItem does not read it.
            for (int i = sparseArray.size() - 1; i >= 0; i--) {
                int key = sparseArray.keyAt(i);

                View object = sparseArray.get(key);
                onDestroyItem(key, null, object);
            }
            sparseArray.clear();
            sparseArray = null;
        }
    }
}
