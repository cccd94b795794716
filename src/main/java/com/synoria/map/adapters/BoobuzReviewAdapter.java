/*
 * Shows a user's reviews in a RecyclerView, where each DiscoveryBean carries its own view type:
 * type 0 is a review row and types 1 to 5 are status rows that all share one container layout.
 * onCreateViewHolder inflates per type, and onBindItemHolder sends each row to a fill method; the
 * status fill methods add one child view into the container. Review rows are bound by
 * ViewHolder.fillView, which resets the row, fills text, images and photo strips, and attaches tap
 * and long-press handlers. A tap opens a snapshot or user page, and a long press by the list's
 * owner deletes the review through SocketServiceImp and then posts a DeleteDiscoveryReviewEvent.
 * Missing addresses are looked up on SynoriaApplication.zorroHandler and handed back to the
 * holder's Handler, which checks the row's tag before showing them.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SocketServiceImp;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.GeneralDialog;
import com.synoria.views.RecyclerView.LRecyclerViewAdapter;
import com.synoria.views.RecyclerView.ListBaseAdapter;
import com.synoria.views.RecyclerView.SuperViewHolder;
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class BoobuzReviewAdapter extends ListBaseAdapter<DiscoveryBean> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Built in the constructor by Utils.configBitmapUtil and used only to load the first POI
     * thumbnail of snapshot entries.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Reference point for the distances shown on snapshot rows, read once from CTopWnd.GetPosition
     * in the constructor, so later position changes are not reflected until a new adapter is
     * built.
     */
    private float centerx ;
    private float centery;
    /**
     * Each status flag below is set the first time its view is added and never cleared in this
     * class, so each status view other than load-failed is built at most once per adapter.
     */
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    private boolean isFooterLoad = false;
    private boolean isLoadingView = false;
    /**
     * Outer adapter that is told to refresh after a review is deleted; it may be null, and every
     * use is null-checked.
     */
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Receives onCallBack(0) when the reload area of the load-failed row is tapped; null means the
     * tap does nothing.
     */
    private ClickCallBack clickCallBack;
    /**
     * Owner of the listed reviews: only when it equals the logged-in user does a long press offer
     * deletion, and it is also passed to DiscoveryActivity and the delete event.
     */
    private long userId;

    public BoobuzReviewAdapter(Context context, long userId) {
        super(context);
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // bitmapUtils is still null when passed here, so the field takes whatever instance
        // configBitmapUtil returns.
        this.bitmapUtils = Utils.configBitmapUtil(mContext,this.bitmapUtils, true, Tools.getPhotoPath(mContext));

        MPoint centPoint = CTopWnd.GetPosition();
        centerx = centPoint.x;
        centery = centPoint.y;
        this.userId = userId;
    }

    /**
     * Both arguments may be left unset, but then deletions do not refresh the outer list and
     * reload taps are ignored.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter adapter, ClickCallBack clickCallBack) {
        this.lRecyclerViewAdapter = adapter;
        this.clickCallBack = clickCallBack;
    }


    /**
     * The type comes from the bean itself, so status rows are beans in mDataList with viewType 1
     * to 5 and review rows use 0.
     */
    public int getItemViewType(int position) {
        return mDataList.get(position).getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SuperViewHolder holder;
        View convertView;
        // 1 loading, 2 no data, 3 load failed, 4 footer, 5 load more; anything else is a review item
        switch (viewType)
        {
            case 1:
                convertView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(convertView);
                return holder;
            case 2:
                convertView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(convertView);
                return holder;
            case 3:
                convertView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(convertView);
                return holder;
            case 4:
                convertView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(convertView);
                return holder;
            case 5:
                convertView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(convertView);
                return holder;
            default:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
                holder = new ViewHolder(convertView);
                break;
        }
        return holder;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType)
        {
            case 0:
                // A type-0 bean whose holder is not a review ViewHolder is skipped instead of
                // failing on the cast.
                if (!(holder instanceof ViewHolder)) {
                    break;
                }
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.fillView(mDataList.get(position), position);
                break;
            case 1:
                fillLoadingView(holder, position);
                break;
            case 2:
                fillNoDataView(holder, position);
                break;
            case 3:
                fillLoadFailed(holder, position);
                break;
            case 4:
                fillFooterView(holder, position);
                break;
            case 5:
                fillLoadMore(holder, position);
                break;
        }
    }

    /**
     * Adds the load-failed view, whose reload area forwards a tap to clickCallBack as
     * onCallBack(0).
     */
    public void fillLoadFailed(SuperViewHolder holder, final int position) {
        // The container keeps its children across rebinds, so without this check every bind would
        // append another copy of the view.
        LinearLayout container = holder.getView(R.id.reviews_container);
        if (container.getChildCount() == 0) {
            isLoadFailed = true;
            View view = mInflater.inflate(R.layout.layout_load_fail, null, false);
            View layout_reload = view.findViewById(R.id.layout_reload);
            layout_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallBack != null) {
                        clickCallBack.onCallBack(0);
                    }
                }
            });
            container.addView(view);
        }
    }

    /**
     * The flag is adapter-wide, so only the first holder bound with type 2 receives the
     * no-more-data text; any other holder of this type keeps an empty container.
     */
    public void fillNoDataView(SuperViewHolder holder, int position) {
        if(!isLoadNoData) {
            isLoadNoData = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View view = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) view.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sNoMoreData));
            container.addView(view);
        }
    }

    /**
     * Same once-per-adapter rule as the no-data row; the added view shows the click-to-get-more
     * text.
     */
    public void fillLoadMore(SuperViewHolder holder, int position) {
        if(!isLoadMore) {
            isLoadMore = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View view = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) view.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sClickToGetMore));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens DiscoveryActivity with the owner id, the isBoobuz flag and the whole
                    // current data list, status beans included; the Serializable cast needs the
                    // list from getDataList to be Serializable, or it throws ClassCastException.
                    Intent dIntent = new Intent(mContext, DiscoveryActivity.class);
                    dIntent.putExtra("userId", userId);
                    dIntent.putExtra("isBoobuz", true);
                    dIntent.putExtra("list", (Serializable) getDataList());
                    mContext.startActivity(dIntent);
                }
            });
            container.addView(view);
        }
    }

    /**
     * Adds the footer layout once per adapter; with a null root the attach argument has no effect
     * and the view is added by hand.
     */
    public void fillFooterView(SuperViewHolder holder, int position) {
        if(!isFooterLoad) {
            isFooterLoad = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View view = mInflater.inflate(R.layout.footer_view, null, true);
            container.addView(view);
        }
    }

    /**
     * Reuses the list footer layout without setting its text, so the layout's own text is what
     * shows while loading.
     */
    public void fillLoadingView(SuperViewHolder holder, int position) {
        if(!isLoadingView) {
            isLoadingView = true;
            LinearLayout container = holder.getView(R.id.reviews_container);
            View view = mInflater.inflate(R.layout.list_footer_view, null, false);
            container.addView(view);
        }

    }

    /**
     * Holds the views of one review row; fillView rebinds every view on each bind because holders
     * are reused for other positions.
     */
    public class ViewHolder extends SuperViewHolder {
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public View infoLayout;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public TextView likeTv;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public RecyclerView recyclerView;
        public View watchLayout;
        public ImageView poiImage;
        public TextView titleTv;
        public RecyclerView poiRecyclerView;
        public ViewHolder(View convertView) {
            super(convertView);
            imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            owerTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
            distanceTv = (TextView) convertView.findViewById(R.id.textview_distance);
            infoLayout = convertView.findViewById(R.id.layout_info);
            timeTv = (TextView) convertView.findViewById(R.id.textview_time);
            addressTv = (TextView) convertView.findViewById(R.id.textview_address);

            avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            descInfoTv.setMovementMethod();
            poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            watchLayout = convertView.findViewById(R.id.layout_watch);
            titleTv = (TextView) convertView.findViewById(R.id.item_title);
            poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);

        }


        /**
         * Resets the fields shared by all entries, fills the type-specific part by objType, wires
         * the click handlers, and then fills rating, text, photos and likes from the attached
         * comment.
         */
        public void fillView(final DiscoveryBean bean, final int position) {
            avisTv.setVisibility(View.GONE);
            // The position is stored as a tag so an address that arrives later can be dropped if
            // this view has meanwhile been rebound to another row.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            descInfoTv.setText("");
            // Integer division turns the millisecond timestamp into seconds, for example 1,234,567
            // becomes 1,234.
            long createTime = bean.getCreateTimeUTC()/1000;
            timeTv.setText(Tools.getChatShowTimeStr(mContext, createTime));
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            likeTv.setText("");
            // The top photo strip is always given an empty adapter and hidden here, because null
            // takes the empty branch of fillRecycleView.
            fillRecycleView(null, poiRecyclerView);


            // 2 = snapshot (moment), 3 = boobuz user
            switch (bean.getObjType())
            {
                // Snapshot entry: shows the POI image instead of the avatar and uses the snapshot
                // name, or the moments label, as the owner text.
                case 2:
                    addressTv.setVisibility(View.INVISIBLE);
                    titleTv.setText(com.common.utils.R.string.sMoments);
                    poiImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    distanceTv.setText("");
                    titleTv.setText(com.common.utils.R.string.sMoments);
                    // With no POI photos the snapshot type icon is used; when getPoiTypeImgId
                    // returns 0, the image view keeps whatever it showed before.
                    if (bean.getPoiPhotos() == null || bean.getPoiPhotos().size() == 0)
                    {
                        int typeId = Constant.POI_TYPE_SNAPSHOT;
                        int normalImageId = Tools.getPoiTypeImgId(mContext.getResources(), typeId, mContext.getPackageName(), 1);
                        if (normalImageId != 0) {
                            Drawable normalDraw = mContext.getResources().getDrawable(normalImageId);
                            if (normalDraw != null)
                                poiImage.setImageDrawable(mContext.getResources().getDrawable(normalImageId));
                        }
                    }
                    else {
                        try
                        {
                            // Any loader error is caught so binding carries on.
                            bitmapUtils.display(poiImage, bean.getPoiPhotos().get(0).getThumUrl());
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    // Both coordinates must be non-zero, so an entry with x or y equal to 0 shows
                    // no distance and no address.
                    if (bean.getX() != 0 && bean.getY() != 0) {
                        addressTv.setVisibility(View.GONE);
                        String dis = SearchLogic.getInstance().getDis((float) bean.getX(), (float) bean.getY(), centerx, centery);
                        distanceTv.setText(dis);

                        // A cached address is shown at once; otherwise it is looked up, and
                        // setAddress caches it on the bean so later binds skip the lookup.
                        if (bean.getAddress() != null) {
                            addressTv.setVisibility(View.VISIBLE);
                            addressTv.setText(bean.getAddress());
                        }
                        else {
                            // resolve the address off the UI thread, then post it back through mHandler
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String addr = CTopWnd.GetAddressByPosition((float) bean.getX(), (float) bean.getY());
                                    bean.setAddress(addr);

                                    // The message carries the target TextView, the position it was
                                    // requested for and the address, so mHandler can check that
                                    // they still match.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = ADDR_CODE;
                                    msg.obj = addressTv;
                                    msg.arg1 = position;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("addr", addr);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            });

                        }
                    }
                    else {
                        addressTv.setVisibility(View.GONE);
                    }

                    // An empty or null snapshot name falls back to the moments label.
                    if (TextUtils.isEmpty(bean.getSnapshotName())){
                        owerTv.setText(com.common.utils.R.string.sMoments);
                    }
                    else {
                        owerTv.setText(bean.getSnapshotName());
                    }

                    break;
                // User entry: shows the avatar and lets Tools.fillUserInfo fill name and picture
                // from objId; for any objType other than 2 or 3, the address, image, title,
                // distance and owner views keep what the previous bind set.
                case 3:
                    addressTv.setVisibility(View.GONE);
                    addressTv.setText("");
                    addressTv.setVisibility(View.GONE);
                    poiImage.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    titleTv.setText(com.common.utils.R.string.sBoobuz);
                    Tools.fillUserInfo(mContext, bean.getObjId(), owerTv, imageView, null);
                    distanceTv.setText("");

                    break;
            }
            // A tap on a snapshot opens its page, passing whether the photo list is non-null; a
            // tap on a user entry depends on the login state and on whether the viewer has filled
            // their own photo.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getObjType() == 2) {
                        Tools.jump2SnapshotPage(mContext, bean.getObjId(), bean.getX(), bean.getY(), bean.getSnapshotName(), bean.getPoiPhotos() == null ? false :true);
                    }
                    else if (bean.getObjType() == 3) {
                        // A user id of -1 is treated as not logged in, so only a toast is shown.
                        if (SettingUtil.getInstance().getUserId() == -1) {
                            Tools.showToast(com.common.utils.R.string.sFriendLogin);
                        }
                        else if (!SettingUtil.getInstance().getIsFilledBoobuzPhoto() && SettingUtil.getInstance().getUserId() != bean.getObjId()){
                            int []clickIds = new int[]{R.id.cancel_boobuz, R.id.fill_boobuz};
                            final DialogUtil dialogUtil = new DialogUtil(mContext, R.layout.dialog_isfilled_boobuz, clickIds, Gravity.CENTER,50, 0, 50,0);
                            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                                @Override
                                public void onClickBack(int clickId) {
                                    switch (clickId) {
                                        case R.id.cancel_boobuz:
                                            dialogUtil.dismiss();
                                            break;
                                        case R.id.fill_boobuz:
                                            Tools.jumpToPersonalPage(mContext);
                                            dialogUtil.dismiss();
                                            break;
                                    }
                                }
                            });
                        }
                        else {
                            Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
                        }
                    }

                }
            });

            // Deletion is offered only when the listed reviews belong to the logged-in user;
            // returning false otherwise leaves the long press unconsumed.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (userId == SettingUtil.getInstance().getUserId()) {
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.common.utils.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.common.utils.R.string.sCancel);
                        int []titles = {com.common.utils.R.string.sDelete};
                        generalDialog.setItems(titles, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int pos) {
                                // Position -1 is the dialog's cancel choice; any other position is
                                // the single delete item.
                                if (pos == -1) {
                                    generalDialog.dismiss();
                                } else {
                                    DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                                    // An entry without a comment has no review id to delete, so
                                    // both dialogs are simply closed.
                                    if (bean.getComment() == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                    } else {
                                        // The row is removed and the list refreshed before the
                                        // server replies; on failure only a toast is shown, and
                                        // the row is not put back.
                                        mDataList.remove(position);
                                        if (lRecyclerViewAdapter != null)
                                            lRecyclerViewAdapter.notifyDataSetChanged();
                                        // The delete request needs the object type, the comment
                                        // id, the object id and the POI name and coordinates.
                                        SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                            @Override
                                            public void callback(boolean isSuccess) {
                                                DialogShowLogic.dimissDialog();
                                                if (isSuccess) {
                                                    DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
                                                    // The event carries the position captured at bind
                                                    // time and marks itself as not from discovery, so
                                                    // listeners can remove the same entry elsewhere.
                                                    deleteDiscoveryReviewEvent.deletePos = position;
                                                    deleteDiscoveryReviewEvent.userId = userId;
                                                    deleteDiscoveryReviewEvent.isDiscovery = false;
                                                    EventBus.getDefault().post(deleteDiscoveryReviewEvent);
                                                } else {
                                                    Tools.showToast(com.common.utils.R.string.sFailed);
                                                }
                                            }

                                        });

                                        generalDialog.dismiss();
                                    }

                                }
                            }
                        });
                        generalDialog.show();
                        return true;
                    }
                    return false;
                }
            });
            // Avatar and POI image taps are forwarded to infoLayout so that every part of the row
            // shares one navigation rule.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            poiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    infoLayout.performClick();
                }
            });
            final NewCommentBean commentBean = bean.getComment();
            // Without a comment the rating is cleared and both photo strips are hidden; the text
            // and like views keep the blanks set at the top.
            if (commentBean == null) {
                ratingBar.setRating(0);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
            }
            else {
                if (commentBean.getRank() == 0) {
                    ratingBar.setRating(commentBean.getRank());
                }
                else {
                    ratingBar.setRating(commentBean.getRank());
                }
                // Empty or null content hides the text view rather than leaving a blank line.
                if (!TextUtils.isEmpty(commentBean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(commentBean.getContent());
                }
                else {
                    descInfoTv.setVisibility(View.GONE);
                }
                // With no comment photos the strip gets an empty adapter and is hidden, so a
                // recycled row shows no photos from an earlier entry.
                if (commentBean.getPhotos() == null || commentBean.getPhotos().size() == 0) {
                    CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setVisibility(View.GONE);
                }
                else {
                    final List<PhotoInfo> photos = commentBean.getPhotos();
                    CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    // Tapping a photo opens the preview at the tapped index with the full photo
                    // list.
                    adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            intent.putExtra("linePictures", (Serializable) photos);
                            mContext.startActivity(intent);
                        }
                    });
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Concatenating with an empty string turns the like count into text instead of
                // passing it as a resource id.
                likeTv.setText("" + commentBean.getLikeNum());
            }
        }

        /**
         * Sets up a horizontal photo strip: null or empty input gives an empty adapter and hides
         * the strip, otherwise it shows the photos, and a tap opens the preview titled as
         * experience detail.
         */
        private void fillRecycleView(List<PhotoInfo> photos, RecyclerView recyclerView) {
            if (photos == null || photos.size() == 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
            else {
                final List<PhotoInfo> photoInfo = photos;
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        intent.putExtra("linePictures", (Serializable) photoInfo);
                        intent.putExtra("title", mContext.getString(com.common.utils.R.string.sExperienceDetail));
                        mContext.startActivity(intent);
                    }
                });
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Created with no looper argument, so it runs on the looper of the thread that builds the
         * holder and applies address results that were computed on zorroHandler.
         */
        private Handler mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ADDR_CODE)
                {
                    // The TextView comes from the message rather than the holder field, so the
                    // result goes to the exact view that asked for it.
                    TextView addressTv = (TextView) msg.obj;
                    String addr = null;
                    Bundle bundle = msg.getData();
                    int pos  = msg.arg1;
                    if (bundle != null)
                        addr = bundle.getString("addr");
                    // A null address from the lookup leaves the view as it is.
                    if (addr != null && addressTv != null)
                    {
                        // only apply if the view still shows the same item
                        if(pos == (Integer)addressTv.getTag() ) {
                            addressTv.setVisibility(View.VISIBLE);
                            addressTv.setText(addr);
                        }
                    }
                }
            }
        };
        /**
         * Message code that marks address results; the handler ignores any other code.
         */
        private final int ADDR_CODE = 1;
    }
}
