/*
 * Shows a user's moments in a RecyclerView, mixed with status rows (loading, load failed, no data,
 * load more) that are chosen by each bean's own view type. Moment rows are filled by
 * HolderView.fillView. It shows the author, the distance from the map position taken at
 * construction, the content, counters, a rating and a photo strip. The address is looked up in a
 * Runnable posted to the application's zorroHandler, and the result comes back through mHandler to
 * update the row or to share the moment. Taps open the photo preview, the contact page or the full
 * info view. A long press offers delete or share. Deletes refresh the wrapper adapter only after
 * setRecyclerAdapter has supplied it.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.FriendMomentOperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.MomentListActivty;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter over MomentBean items whose getViewType decides the row kind: 0 is a moment, and 2, 3, 4
 * and 5 are status rows built on the review_container layout.
 */
public class BoobuzMomentAdapter extends ListBaseAdapter<MomentBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Map position read once from CTopWnd in the constructor; every distance shown is measured
     * from this point, even if the map moves later.
     */
    private float centerx;
    private float centery;
    /**
     * Owner of the listed moments, passed to MomentListActivty when the load-more row is tapped.
     */
    private long userId;
    /**
     * These four flags make each status row add its child view only once, so rebinding the same
     * row does not stack duplicate footers in its container; nothing in this class clears them.
     */
    private boolean isFillLoading = false;
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    /**
     * Wrapper adapter that is notified after a delete; it stays null until setRecyclerAdapter is
     * called, and deletes then change the list without a refresh.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Receives 0 when the reload button of the load-failed row is tapped; the value is ignored
     * while this is null.
     */
    private ClickCallBack clickCallBack;
    /**
     * The what codes of the messages mHandler handles.
     */
    private final int ADDR_CODE = 1;
    /**
     * GET_ADDRESS carries a ready InfoBarItem whose address has been filled in, and mHandler
     * shares it.
     */
    private final int GET_ADDRESS = 2;

    /**
     * Reads the current map position here, so the distances stay fixed for this adapter's
     * lifetime.
     */
    public BoobuzMomentAdapter(Context context, long userId) {
        super(context);
        this.userId = userId;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        MPoint point = CTopWnd.GetPosition();
        centerx = point.x;
        centery = point.y;
    }

    /**
     * Should be called before any delete from the long-press dialog, so that removing a bean also
     * refreshes the list on screen.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter recyclerAdapter, ClickCallBack callBack) {
        lRecyclerViewAdapter = recyclerAdapter;
        clickCallBack = callBack;
    }

    @Override
    public int getLayoutId() {
        // The layouts are picked per view type in onCreateViewHolder, so no single layout id is
        // supplied here.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Lets each bean pick its own row kind, so status rows live in the same data list as the
        // moments and take up positions in it.
        return getDataList().get(position).getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuperViewHolder holder = null;
        // All four status types share one empty container layout that the fill methods add content
        // to later. Any other type, 0 included, gets a moment row.
        switch (viewType) {
            case 5: {
                View loadMore = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadMore);
                break;
            }
            case 3: {
                View loadFailed = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadFailed);
                break;
            }
            case 2: {
                View noDataView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(noDataView);
                break;
            }
            case 4: {
                View loadingView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadingView);
                break;
            }
            default: {
                View convertView = mInflater.inflate(R.layout.item_footprint_list, null);
                holder = new HolderView(convertView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // A type with no case here, such as a moment-layout row with a type other than 0, is left
        // unbound.
        switch (viewType) {
            case 0:
                if (holder instanceof HolderView) {
                    final HolderView holderView = (HolderView) holder;
                    // The position indexes mDataList directly, the same list that getItemViewType
                    // reads through getDataList.
                    holderView.fillView(mDataList.get(position), position);
                }
                break;
            case 5:
                fillLoadMore(holder, position);
                break;
            case 3:
                fillLoadFailed(holder, position);
                break;
            case 2:
                fillNoDataView(holder, position);
                break;
            case 4:
                fillLoadingView(holder, position);
                break;

        }
    }

    /**
     * Adds the plain list footer view once, as a loading indicator.
     */
    public void fillLoadingView(SuperViewHolder holder, final int position) {
        if (!isFillLoading) {
            isFillLoading = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View loading = mInflater.inflate(R.layout.list_footer_view, null, false);
            container.addView(loading);
        }
    }

    /**
     * Adds the failure layout once. Its reload button hands control back to the owner through
     * clickCallBack rather than reloading here.
     */
    public void fillLoadFailed(SuperViewHolder holder, final int position) {
        if (!isLoadFailed) {
            isLoadFailed = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View failedView = mInflater.inflate(R.layout.layout_load_fail, null, false);
            failedView.findViewById(R.id.layout_reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallBack != null) {
                        clickCallBack.onCallBack(0);
                    }
                }
            });
            container.addView(failedView);
        }
    }

    /**
     * Reuses the footer layout with its text set to the no-more-data string.
     */
    public void fillNoDataView(SuperViewHolder holder, final int position) {
        if (!isLoadNoData) {
            isLoadNoData = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sNoMoreData));
            container.addView(loadingView);
        }
    }

    /**
     * Shows the divider and a click-to-get-more text. Tapping the row opens MomentListActivty for
     * userId instead of paging inside this list.
     */
    public void fillLoadMore(SuperViewHolder holder, final int position) {
        if (!isLoadMore) {
            isLoadMore = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            loadingView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sClickToGetMore));
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MomentListActivty.class);
                    intent.putExtra("userId", userId);
                    mContext.startActivity(intent);
                }
            });
            container.addView(loadingView);
        }
    }

    /**
     * View holder for one moment row. Its views are looked up once and then rebound on each
     * fillView call, so every field must be reset per bind.
     */
    class HolderView extends SuperViewHolder {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public View infoLayout;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public TextView watchTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;

        public HolderView(View convertView) {
            super(convertView);
            imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            owerTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
            distanceTv = (TextView) convertView.findViewById(R.id.textview_distance);
            infoLayout = convertView.findViewById(R.id.layout_info);
            timeTv = (TextView) convertView.findViewById(R.id.textview_time);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            watchTv = (TextView) convertView.findViewById(R.id.watch_num_tv);
            likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            // The description is limited to two lines and ends with an ellipsis, because
            // TruncateAt.valueOf("END") is TruncateAt.END.
            descInfoTv.setMovementMethod();
            descInfoTv.setMaxLines(2);
            descInfoTv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        }

        /**
         * Rebinds a recycled row to one bean. Each view gets a value on every path, so nothing
         * from the previous bean is left on screen. It also installs the click handlers, which
         * capture this bean and position.
         */
        public void fillView(final MomentBean bean, final int position) {
            // A tap on the description is forwarded to infoLayout, so the text behaves like the
            // rest of the row.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            Tools.fillUserInfo(mContext, bean.getUserId(), owerTv, imageView, null);
            avisTv.setText(bean.getCommentNum() + mContext.getString(R.string.sAvis));
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTime() / 1000));
            // The position tag lets mHandler drop an address result that arrives after this holder
            // has been rebound to a different position.
            addressTv.setTag(position);
            // Cleared first, because a recycled row would otherwise keep the previous bean's
            // distance when this bean has no location.
            distanceTv.setText("");
            // A zero in either coordinate counts as no location. In that case the address is
            // hidden and no lookup is posted.
            if (bean.getPosX() != 0 && bean.getPosY() != 0) {
                final String disStr = SearchLogic.getInstance().getDis(bean.getPosX(), bean.getPosY(), centerx, centery);
                distanceTv.setText(disStr);
                // The address lookup runs in a Runnable on zorroHandler. The result is sent to
                // mHandler together with this TextView and the position, and mHandler checks them
                // against the tag before showing it.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), bean.getPosX(), bean.getPosY());
                        Message message = mHandler.obtainMessage();
                        message.what = ADDR_CODE;
                        message.obj = addressTv;
                        message.arg1 = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", address);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                addressTv.setVisibility(View.GONE);
                addressTv.setText("");
            }
            // The trimmed content is written back into the bean, so a text made only of spaces
            // becomes empty and hides the description.
            if(bean.getContent()!=null){
                bean.setContent(bean.getContent().trim());
            }

            if (!TextUtils.isEmpty(bean.getContent())) {
                descInfoTv.setVisibility(View.VISIBLE);
                descInfoTv.setText(bean.getContent());
            } else {
                descInfoTv.setVisibility(View.GONE);
            }

            // The shown view count is raised to at least the like count, and the bean is changed
            // too. For example, views 3 and likes 5 show and store 5 views.
            if (bean.getViewNum() < bean.getLikeNum()) {
                bean.setViewNum(bean.getLikeNum());
            }
            watchTv.setText("" + bean.getViewNum());
            likeTv.setText("" + bean.getLikeNum());
            // A moment with no comments shows a full five stars instead of its rank.
            if (bean.getCommentNum() == 0) {
                ratingBar.setRating(5);
            } else {
                ratingBar.setRating(bean.getRank());
            }
            final List<PhotoInfo> photos = bean.getAttachments();
            // When there are photos, a horizontal strip is bound to them. The click listener's own
            // position parameter is the index of the tapped photo, not the row position.
            if (photos != null && photos.size() != 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);// 当前显示数
                        intent.putExtra("linePictures", (Serializable) photos);// 所有图片列表
                        intent.putExtra("title", mContext.getString(com.common.utils.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // With no photos, an empty adapter replaces whatever a recycled row held before,
                // and the strip is hidden.
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
            // Opens the contact page for the author, passing a one-element id list.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    List<Long> userIdList = new LinkedList<Long>();
                    userIdList.add(bean.getUserId());
                    ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, bean.getUserId(), null);
                }
            });

            // Builds the list of moment rows only, skipping status rows, and publishes it as the
            // shared momentBeanList before opening the full info view.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    List<MomentBean> moments = new LinkedList();
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).getViewType() == 0) {
                            moments.add(mDataList.get(i));
                        }
                    }

                    if (SynoriaApplication.momentBeanList == null) {
                        SynoriaApplication.momentBeanList = new LinkedList();
                    }
                    SynoriaApplication.momentBeanList.clear();
                    SynoriaApplication.momentBeanList.addAll(moments);
                    // After this line the shared field refers to the moments list itself.
                    SynoriaApplication.momentBeanList = moments;

                    // The mContext cast requires the adapter to be built with an Activity.
                    // moments.get(position) uses the adapter position on the filtered list, so it
                    // matches this bean only while no status row comes before it.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().moment2InfobarList(moments, mContext, "", ""), PoiLogic.getInstance().moment2Infobar(moments.get(position), mContext, "", ""), 1, position);
                }
            });
            // A long press offers delete for the signed-in user's own moments and share for any
            // moment whose type is not 8. When neither applies, it returns false and leaves the
            // press unconsumed.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A user id of -1 from SettingUtil stops here before any dialog is built.
                    if (SettingUtil.getInstance().getUserId() == -1) {
                        return false;
                    }
                    boolean bShowDel = false;
                    boolean bShowShare = false;
                    if (SettingUtil.getInstance().getUserId() == bean.getUserId()) {
                        bShowDel = true;
                    }
                    // Examples: an own moment of type 8 gets delete only; someone else's moment of
                    // type 8 gets nothing; someone else's moment of another type gets share only.
                    if (bean.getMomentType() == 8) {
                        bShowShare = false;
                    } else {
                        bShowShare = true;
                    }
                    if (bShowDel || bShowShare) {
                        // Delete is always placed first when present, so the share option sits at
                        // index 0 or 1 depending on ownership.
                        String[] strs = null;
                        final GeneralDialog hDialog = new GeneralDialog(mContext);
                        hDialog.setTitleStr(com.common.utils.R.string.sMoments);
                        if (bShowDel) {
                            if (bShowShare) {
                                strs = new String[]{mContext.getString(com.common.utils.R.string.sDeleteMoments), mContext.getString(com.common.utils.R.string.sShare)};
                            } else {
                                strs = new String[]{mContext.getString(com.common.utils.R.string.sDeleteMoments)};
                            }

                        } else {
                            strs = new String[]{mContext.getString(com.common.utils.R.string.sShare)};
                        }

                        final String[] entries = strs;
                        hDialog.setCancelStr(com.common.utils.R.string.sCancel);
                        // The handler compares the tapped entry's text against the delete string,
                        // because the same index can mean either action.
                        hDialog.setItems(strs, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int i) {
                                switch (i) {
                                    // -1 is handled as a plain dismiss.
                                    case -1:
                                        hDialog.dismiss();
                                        break;
                                    case 0: {
                                        if (entries.length > 0) {
                                            String showStr = entries[0];
                                            if (showStr.equals(mContext.getString(com.common.utils.R.string.sDeleteMoments))) {
                                                // The bean is removed by its bound position, then
                                                // the wrapper is refreshed, the local copy is
                                                // deleted from FriendMomentOperDb, and the server
                                                // delete is sent. A toast reports the server's
                                                // result, but the local removal stands either way.
                                                mDataList.remove(position);
                                                if(lRecyclerViewAdapter!=null){
                                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                                }
                                                FriendMomentOperDb.getInstance().deleteFriendMomentBeanById(bean.getMomentId());
                                                hDialog.dismiss();
                                                HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {

                                                    @Override
                                                    public void onSuccess(String result, boolean isSuccess) {
                                                        Tools.showToast(mContext.getString(com.common.utils.R.string.sDeleteSuccess));
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException exception, String result) {
                                                        Tools.showToast(mContext.getString(com.common.utils.R.string.sDeleteFail));
                                                    }

                                                });
                                            } else {
                                                // Builds a shareable snapshot POI from the bean. The
                                                // city serves as the address until a lookup replaces
                                                // it, the content or the moments string serves as
                                                // the name, and the first attachment's thumbnail
                                                // serves as the photo.
                                                final InfoBarItem infoItem = new InfoBarItem();
                                                infoItem.poiAddress = (bean.getCity());
                                                infoItem.snapShotId = (bean.getMomentId());
                                                infoItem.m_fy = (bean.getPosY());
                                                infoItem.m_fx = (bean.getPosX());
                                                if (TextUtils.isEmpty(bean.getContent())) {
                                                    infoItem.m_strSimpleName = (mContext.getString(com.common.utils.R.string.sMoments));
                                                } else {
                                                    infoItem.m_strSimpleName = (bean.getContent());
                                                }
                                                infoItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
                                                infoItem.momentType = bean.getMomentType();
                                                if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                    infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                }
                                                // When both coordinates are set, sharing waits for
                                                // the address lookup and happens in mHandler on
                                                // GET_ADDRESS. Otherwise the item is shared at once
                                                // with the city as its address.
                                                if (infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                    SynoriaApplication.zorroHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                            infoItem.poiAddress = (address);
                                                            Message message = mHandler.obtainMessage();
                                                            message.what = GET_ADDRESS;
                                                            message.obj = infoItem;
                                                            mHandler.sendMessage(message);
                                                        }
                                                    });
                                                } else {
                                                    Tools.sharePoi(mContext, infoItem);
                                                }
                                            }
                                        }
                                        hDialog.dismiss();
                                    }
                                    break;
                                    // Given how the entry arrays are built, a second entry exists
                                    // only when both options are shown, and it is then the share
                                    // text.
                                    case 1: {
                                        if (entries.length > 1) {
                                            String showStr = entries[1];
                                            if (showStr.equals(mContext.getString(com.common.utils.R.string.sDeleteMoments))) {
                                                // The bean is removed by position and the wrapper
                                                // refreshed before the server delete is sent.
                                                mDataList.remove(position);
                                                if(lRecyclerViewAdapter!=null){
                                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                                }
                                                 hDialog.dismiss();
                                                HttpServicesImp.getInstance().deleteMoment(bean.getMomentId(), bean.getMomentType(), new HttpServicesImp.HttpRequestCallBack2() {

                                                    @Override
                                                    public void onSuccess(String result, boolean isSuccess) {
                                                        Tools.showToast(mContext.getString(com.common.utils.R.string.sDeleteSuccess));
                                                    }

                                                    @Override
                                                    public void onFailure(HttpException exception, String result) {
                                                        Tools.showToast(mContext.getString(com.common.utils.R.string.sDeleteFail));
                                                    }

                                                });
                                            } else {
                                                // Same snapshot POI as in the first branch: city as
                                                // the starting address, content or the moments
                                                // string as the name, and the first thumbnail as the
                                                // photo.
                                                final InfoBarItem infoItem = new InfoBarItem();
                                                infoItem.poiAddress = (bean.getCity());
                                                infoItem.snapShotId = (bean.getMomentId());
                                                infoItem.m_fy = (bean.getPosY());
                                                infoItem.m_fx = (bean.getPosX());
                                                if (TextUtils.isEmpty(bean.getContent())) {
                                                    infoItem.m_strSimpleName = (mContext.getString(com.common.utils.R.string.sMoments));
                                                } else {
                                                    infoItem.m_strSimpleName = (bean.getContent());
                                                }
                                                infoItem.m_OrigPoitype = Constant.POI_TYPE_SNAPSHOT;
                                                infoItem.momentType = bean.getMomentType();
                                                if (bean.getAttachments() != null && bean.getAttachments().size() > 0) {
                                                    infoItem.photoString = bean.getAttachments().get(0).getThumUrl();
                                                }
                                                // As above, both coordinates set means share after
                                                // the lookup, otherwise share right away.
                                                if (infoItem.m_fx != 0 && infoItem.m_fy != 0) {
                                                    SynoriaApplication.zorroHandler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            String address = CTopWnd.GetAddressFromDBstrWithPos(bean.getAddress(), (float) infoItem.m_fx, (float) infoItem.m_fy);
                                                            infoItem.poiAddress = (address);
                                                            Message message = mHandler.obtainMessage();
                                                            message.what = GET_ADDRESS;
                                                            message.obj = infoItem;
                                                            mHandler.sendMessage(message);
                                                        }
                                                    });
                                                } else {
                                                    Tools.sharePoi(mContext, infoItem);
                                                }
                                            }
                                        }
                                        hDialog.dismiss();
                                    }
                                    break;
                                }
                            }
                        });
                        hDialog.show();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * results posted from the zorroHandler runnables are handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // For ADDR_CODE, msg.obj is the row's address TextView, arg1 is the position it was
            // bound to, and the address is in the "addr" bundle entry.
            if (msg.what == ADDR_CODE) {
                TextView addressText = (TextView) msg.obj;
                Bundle bundle = msg.getData();
                int position = msg.arg1;
                String addr = null;
                if (bundle != null) {
                    addr = bundle.getString("addr");
                }
                // The tag is set in fillView before the lookup is posted, so the cast finds an
                // Integer. A holder tagged 7 but since rebound to 12 drops the result meant for 7.
                if (addr != null && addressText != null && position == ((Integer) addressText.getTag()).intValue()) {
                    addressText.setText(addr);
                    addressText.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == GET_ADDRESS) {
                // The item arrives with poiAddress already replaced by the looked-up address, and
                // sharing happens here.
                InfoBarItem infoItem = (InfoBarItem) msg.obj;
                Tools.sharePoi(mContext, infoItem);
            }
        }

        ;
    };
}
