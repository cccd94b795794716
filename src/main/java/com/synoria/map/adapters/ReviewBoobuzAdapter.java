/*
 * Feeds a ListView with review rows built from DiscoveryBean entries. Only entries whose view type
 * is 0 are kept, and the rest are dropped from the backing list whenever the count is read.
 * getView inflates or reuses a row and hands it to ViewHolder.fillView. Once the list view's last
 * visible row comes within 20 of the end, getView fires the scroll callback so the caller can load
 * more. fillView builds either a snapshot row (object type 2) or a user row (object type 3),
 * resolving missing addresses on zorroHandler and posting them back through the holder's Handler.
 * Deleting a review by long press goes through SocketServiceImp and, on success, trims the list
 * and posts a DeleteDiscoveryReviewEvent.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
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
import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class ReviewBoobuzAdapter extends BaseAdapter {
    private Context mContext;
    private List<DiscoveryBean> mList;
    private BitmapUtils bitmapUtils;
    /**
     * Map position captured once in the constructor from CTopWnd.GetPosition; every distance label
     * is measured from this point, so labels do not follow later movement.
     */
    private float centerx;
    private float centery;
    /**
     * Owner of the listed reviews, set through setUserId; a long press offers deletion only when
     * it equals the logged-in user id from SettingUtil, and it is copied into the delete event.
     * Until setUserId is called it stays 0.
     */
    private long userId;
    private ScrollToLastCallback callback;
    /**
     * Both setCallback and setListView must be called for the load-more check in getView to run;
     * if either is null, no callback fires.
     */
    private ListView mListView;

    public void setListView(ListView listView){
        mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ReviewBoobuzAdapter(Context context, List<DiscoveryBean> list) {
        this.mContext = context;
        this.mList = list;
        // Thumbnail loader used for the first POI photo in object type 2 rows, configured with the
        // app's photo path.
        bitmapUtils = Utils.configBitmapUtil(mContext, bitmapUtils, true, Tools.getPhotoPath(mContext));
        MPoint curPoint = CTopWnd.GetPosition();
        centerx = curPoint.x;
        centery = curPoint.y;
    }

    @Override
    public int getCount() {
        // Removes, in place, every entry whose view type is not 0, stepping i back after each
        // removal so the element that shifts into slot i is also checked; the list passed to the
        // constructor is therefore changed by this call, and getView positions index the pruned
        // list.
        for(int i=0;i<mList.size();i++){
            if(mList.get(i).getViewType() != 0){
                mList.remove(i--);
            }
        }
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is reused when the list view recycles a row, so fillView has to reset every
        // view a previous bean may have set.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.imageview_avart);
            holder.owerTv = (TextView) convertView.findViewById(com.common.utils.R.id.textview_owner);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.textview_distance);
            holder.infoLayout = convertView.findViewById(R.id.layout_info);
            holder.timeTv = (TextView) convertView.findViewById(R.id.textview_time);
            holder.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            holder.avisTv = (TextView) convertView.findViewById(R.id.avis_tv);
            holder.likeTv = (TextView) convertView.findViewById(R.id.like_tv);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            holder.descInfoTv = (CustomUrlTextView) convertView.findViewById(R.id.footprint_content);
            holder.descInfoTv.setMovementMethod();
            holder.poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            holder.watchLayout = convertView.findViewById(R.id.layout_watch);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_title);
            holder.poiRecyclerView = (RecyclerView) convertView.findViewById(R.id.experience_recycler_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fillView(mList.get(position), position);
        // Load-more check: with 50 entries, a last visible position of 30 or more (50 - 20 <=
        // last) calls onScrollToLast with the position being drawn, while 29 does not; it fires on
        // every getView call that passes the test, not just once.
        if(mListView != null && callback != null){
            int last = mListView.getLastVisiblePosition();
            if(getCount() - 20 <= last && last <= getCount()){
                callback.onScrollToLast(position);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        /**
         * Message code used when the background address lookup posts its result to mHandler.
         */
        private final int ADDR_CODE = 1;
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView addressTv;
        public TextView timeTv;
        public TextView distanceTv;
        public TextView avisTv;
        public TextView likeTv;
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public ImageView poiImage;
        public View infoLayout;
        public View watchLayout;
        public TextView titleTv;
        public RecyclerView poiRecyclerView;
        /**
         * Handler() binds to the looper of the thread that builds the holder, which is the thread
         * running getView, so address results from the background runnable are applied on that
         * thread.
         */
        private Handler mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ADDR_CODE:
                        TextView tv = (TextView) msg.obj;
                        Bundle bundle = msg.getData();
                        int position = msg.arg1;
                        String addr = null;
                        if (bundle != null) {
                            addr = bundle.getString("addr");
                        }
                        // The address TextView's tag holds the position it was last filled for; if
                        // the row was recycled for another position before the lookup finished,
                        // the positions differ and the late address is dropped.
                        if (addr != null && tv != null && position == (int) tv.getTag()) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(addr);
                        }
                        break;
                }
            };
        };

        public void fillView(final DiscoveryBean bean, final int position) {
            if(bean.getViewType() != 0)
                return;
            // Per-row state is reset first because the holder may still show a previous bean's
            // content.
            avisTv.setVisibility(View.GONE);
            // Stores the position that mHandler compares against when a background address
            // arrives.
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            descInfoTv.setText("");
            // Creation time is in milliseconds and is divided by 1000 before formatting, e.g.
            // 90000 ms becomes 90 s.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            likeTv.setText("");
            // Hides the top photo strip; in this adapter it is only ever filled with null.
            fillRecycleView(null, poiRecyclerView);
            // Object type 2 is a snapshot row with a POI image and type 3 is a user row with an
            // avatar; any other type keeps the reset above plus whatever a previous bean left in
            // the other views.
            switch (bean.getObjType()) {
                case 2:
                    addressTv.setVisibility(View.INVISIBLE);
                    titleTv.setText(com.common.utils.R.string.sMoments);
                    poiImage.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    distanceTv.setText("");
                    titleTv.setText(com.common.utils.R.string.sMoments);
                    // With no POI photos the generic snapshot type icon is shown; when no icon
                    // resource is found (id 0), the image is left unchanged.
                    if (bean.getPoiPhotos() == null) {
                        int iconId = Tools.getPoiTypeImgId(mContext.getResources(),
                                Constant.POI_TYPE_SNAPSHOT, mContext.getPackageName(), 1);

                        if (iconId != 0x0) {
                            Drawable drawable = mContext.getResources().getDrawable(iconId);
                            if (drawable != null) {
                                poiImage.setImageDrawable(mContext.getResources().getDrawable(iconId));
                            }
                        }
                    } else {
                        // If loading the first photo's thumbnail throws, the snapshot icon is
                        // shown instead, or the image is cleared when that icon id is 0.
                        try {
                            bitmapUtils.display(poiImage, bean.getPoiPhotos().get(0).getThumUrl());
                        } catch (Exception e) {
                            int iconId = Tools.getPoiTypeImgId(mContext.getResources(),
                                    Constant.POI_TYPE_SNAPSHOT, mContext.getPackageName(), 1);
                            poiImage.setImageDrawable(iconId != 0x0 ? mContext.getResources().getDrawable(iconId) : null);
                        }
                    }
                    // A coordinate of exactly 0 on either axis counts as missing: no distance is
                    // shown and the address line is hidden.
                    if (bean.getX() != 0 && bean.getY() != 0) {
                        SearchLogic singleton = SearchLogic.getInstance();
                        String distance = singleton.getDis((float) bean.getX(), (float) bean.getY(), centerx, centery);
                        distanceTv.setText(distance);
                        // A cached address is shown at once; otherwise the lookup runs on
                        // zorroHandler and the result is stored on the bean, so the next fill of
                        // this bean skips the lookup.
                        if (bean.getAddress() != null) {
                            addressTv.setVisibility(View.VISIBLE);
                            addressTv.setText(bean.getAddress());
                        } else {
                            SynoriaApplication.zorroHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs on zorroHandler's thread; the TextView is only
                                    // touched later through mHandler, which receives the position
                                    // to compare against the view's tag.
                                    String address = CTopWnd.GetAddressByPosition((float) bean.getX(), (float) bean.getY());
                                    bean.setAddress(address);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = ADDR_CODE;
                                    msg.obj = addressTv;
                                    msg.arg1 = position;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("addr", address);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    } else {
                        addressTv.setVisibility(View.GONE);
                    }
                    // The snapshot name becomes the owner line, falling back to the Moments label
                    // when it is null or empty.
                    if (!TextUtils.isEmpty(bean.getSnapshotName())) {
                        owerTv.setText(bean.getSnapshotName());
                    } else {
                        owerTv.setText(com.common.utils.R.string.sMoments);
                    }
                    break;
                // User row: the avatar and name come from Tools.fillUserInfo keyed by the object
                // id, and no address or distance is shown.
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
            // Central click handler; the description text, avatar and POI image forward their
            // clicks here through performClick.
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getObjType() == 2) {
                        Tools.jump2SnapshotPage(mContext, bean.getObjId(),
                                bean.getX(), bean.getY(), bean.getSnapshotName(), bean.getPoiPhotos() == null ? false : true);
                    }else if(bean.getObjType() == 3){
                        // A user id of -1 from SettingUtil means no one is logged in, so only a
                        // toast is shown.
                        if (SettingUtil.getInstance().getUserId() == -1) {
                            Tools.showToast(com.common.utils.R.string.sFriendLogin);
                        }else if(!SettingUtil.getInstance().getIsFilledBoobuzPhoto() && SettingUtil.getInstance().getUserId() != bean.getObjId()) {
                            int[] resId = new int[]{
                                    R.id.cancel_boobuz,  R.id.fill_boobuz
                            };
                            final DialogUtil dialogUtil= new DialogUtil(mContext, R.layout.dialog_isfilled_boobuz, resId, Gravity.CENTER, 50, 0, 50, 0);
                            dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                                @Override
                                public void onClickBack(int id) {
                                    switch (id) {
                                        case R.id.fill_boobuz:
                                            Tools.jumpToPersonalPage(mContext);
                                            dialogUtil.dismiss();
                                            break;

                                        case R.id.cancel_boobuz:
                                            dialogUtil.dismiss();
                                            break;
                                    }
                                }
                            });
                        }else {
                            Tools.jump2BoobuzPage(mContext, bean.getObjId(), true);
                        }
                    }
                }
            });

            // Returns true, consuming the long press, only when the delete dialog is shown to the
            // owner; otherwise it returns false so other handling can run.
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean isShow = false;
                    if(userId== SettingUtil.getInstance().getUserId()){
                        isShow = true;
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.common.utils.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.common.utils.R.string.sCancel);
                        int[] ids = new int[]{com.common.utils.R.string.sDelete};
                        generalDialog.setItems(ids, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int type) {
                                // A type of -1 is the dialog's cancel choice; any other value is
                                // the single Delete item.
                                if(type == -1){
                                    generalDialog.dismiss();
                                }else {
                                    DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                                    // Without a comment there is no review id to send, so the
                                    // progress dialog closes and no request is made.
                                    if (bean.getComment() == null) {
                                        generalDialog.dismiss();
                                        DialogShowLogic.dimissDialog();
                                    } else {
                                        SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId()
                                                , bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                                    @Override
                                                    public void callback(boolean success) {
                                                        DialogShowLogic.dimissDialog();
                                                        // On success, the entry at the position captured
                                                        // when the row was filled is removed. The event
                                                        // carries that position, the owner id and
                                                        // isDiscovery false for other listeners, and the
                                                        // list then redraws.
                                                        if (success) {
                                                            mList.remove(position);
                                                            DeleteDiscoveryReviewEvent event = new DeleteDiscoveryReviewEvent();
                                                            event.deletePos = position;
                                                            event.userId=userId;
                                                            event.isDiscovery=false;
                                                            EventBus.getDefault().post(event);
                                                            notifyDataSetChanged();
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
                    }
                    return isShow;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            poiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            // Without a comment, both photo strips are hidden, the rating is cleared and the text
            // is hidden.
            NewCommentBean commentBean = bean.getComment();
            if (commentBean == null) {
                ratingBar.setRating(0);
                descInfoTv.setVisibility(View.GONE);
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
            } else {
                if (commentBean.getRank() == 0) {
                    ratingBar.setRating(commentBean.getRank());
                } else {
                    ratingBar.setRating(commentBean.getRank());
                }

                if (!TextUtils.isEmpty(commentBean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(commentBean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);
                }
                // Photos show as a horizontal strip; tapping one opens ImgPreviewActivity at that
                // index with the whole list as a Serializable extra, so the cast requires the list
                // instance to implement Serializable.
                if (commentBean.getPhotos() != null && commentBean.getPhotos().size() != 0) {
                    final List<PhotoInfo> photos = commentBean.getPhotos();
                    CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photos, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(recyclerAdapter);
                    recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                            intent.putExtra("clickPos", position);
                            intent.putExtra("linePictures", (Serializable) photos);
                            mContext.startActivity(intent);
                        }
                    });
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(recyclerAdapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setVisibility(View.GONE);
                }
                // The like count is shown as a plain number; rows without a comment keep the empty
                // text set at the start of fillView.
                likeTv.setText(commentBean.getLikeNum() + "");
            }

        }

        /**
         * A non-empty list builds a horizontal strip whose taps open ImgPreviewActivity with the
         * clicked index, the list and an experience-detail title. A null or empty list installs an
         * empty adapter and hides the strip.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
            if (photoInfo != null && photoInfo.size() != 0) {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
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
            } else {
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter recyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(recyclerAdapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
