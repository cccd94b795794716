/*
 * Binds a RecyclerView list of DiscoveryBean items, choosing for each item between a full place
 * card and one of five status rows (loading, no data, load failed, footer, load more) by the
 * bean's own view type. Each card fills its header fields on the main thread, while address lookup
 * and zip image decoding run on other threads and post their results back through one Handler
 * built in the constructor. Those results carry the bind position and are applied only if the
 * target view's tag still equals it, because holders are recycled between rows. The bean's process
 * type selects one fill method, which shows or hides the review, photo-strip and general-info
 * sections. Long-press deletion and the reload and load-more rows reach outside the adapter
 * through the stored LRecyclerViewAdapter and ClickCallBack, SocketServiceImp, EventBus and
 * activity intents.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.map.DiscoveryActivity;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.DeleteDiscoveryReviewEvent;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.map.bean.NewCommentBean;
import com.synoria.map.bean.OpenOrCloseBean;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.bean.PoiGenInfoBean;
import com.synoria.map.bean.ProfileBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.MathLib;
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

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoobuzPlaceAdapter extends ListBaseAdapter<DiscoveryBean> {
    /**
     * Used for strings, resources and starting activities; several paths cast it to Activity, so
     * it must be an Activity whenever cards are bound or clicked.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Receives results from background work; it is built with the no-argument Handler constructor,
     * so it runs on the Looper of whichever thread constructs the adapter, and view updates happen
     * there.
     */
    private Handler mHandler;
    /**
     * Message codes for mHandler: ADDR_CODE carries a looked-up address, GET_IMGE a decoded bitmap
     * and TRIPINFO a title string; only their distinctness matters to the switch below.
     */
    private final int ADDR_CODE = 1;
    private final int GET_IMGE = 2222222;
    private final int TRIPINFO = 3;
    /**
     * Owner id given at construction; long-press delete is offered only when it equals the
     * signed-in id from SettingUtil, and it is passed on in the delete event and the load-more
     * intent.
     */
    private long userId;
    /**
     * Both this and lRecyclerViewAdapter are set through setRecyclerAdapter and may stay null;
     * every use checks for null first.
     */
    private ClickCallBack clickCallBack;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Each of these flags lets its fill method add an inflated view to a status row's container
     * only once per adapter instance; no code here sets them back to false, so later binds of that
     * row type leave the container as it is.
     */
    private boolean isLoadFailed = false;
    private boolean isLoadNoData = false;
    private boolean isLoadMore = false;
    private boolean isLoadingView = false;
    private boolean isFooterLoad = false;

    public BoobuzPlaceAdapter(Context context, long userId) {
        super(context);
        mContext = context;
        this.userId = userId;
        mInflater = LayoutInflater.from(context);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // msg.obj is the address TextView and arg1 the position it was bound for; the
                    // text is set only when the view's tag still equals that position. Example: a
                    // lookup starts for position 4, the view is rebound to position 9 before it
                    // finishes, the tag is now 9, 9 != 4, so nothing is written and row 9 keeps
                    // its own address.
                    case ADDR_CODE:
                        TextView tv = (TextView) msg.obj;
                        String addr = null;
                        int p = msg.arg1;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            addr = bundle.getString("addr");
                        }
                        if (addr != null && tv != null && p == (Integer) tv.getTag())
                            tv.setText(addr);
                        break;
                    // The holder arrives in the Bundle as a Serializable; the bitmap is applied
                    // only if poiImage's tag still equals the bundled position. Any exception from
                    // the cast or lookup is swallowed and the image is left as it was.
                    case GET_IMGE:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        Bundle imageBundle = msg.getData();
                        int position = imageBundle.getInt("position");
                        try {
                             ViewHolder viewHolder = (ViewHolder) imageBundle.getSerializable("holderview");
                            ImageView imgView = viewHolder.poiImage;
                            if ((Integer) imgView.getTag() == position && bitmap != null)
                                imgView.setImageBitmap(bitmap);
                        }catch (Exception e){

                        }
                        break;
                    // Same tag check as ADDR_CODE, applied to a title view; a null title leaves
                    // the view untouched.
                    case TRIPINFO:
                        TextView titleView = (TextView) msg.obj;
                        int titlePos = msg.arg1;
                        Bundle titleBundle = msg.getData();
                        String title = titleBundle.getString("title");
                        if (title != null && (Integer) titleView.getTag() == titlePos) {
                            titleView.setText(title);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Holds every view of the general card layout and refills it per bind; it implements
     * Serializable so the image loader can put the holder itself into a Bundle with
     * putSerializable.
     */
    public class ViewHolder extends SuperViewHolder implements Serializable {
        public View infoLayout;
        public TextView titleTv;
        public CircleImageView imageView;
        public TextView owerTv;
        public TextView distanceTv;
        public TextView timeTv;
        public TextView addressTv;
        public TextView avisTv;
        public TextView likeTv;
        /**
         * recyclerView is the lower photo strip, filled by the review and profile bodies;
         * poiRecyclerView is the upper strip, filled only by fillSharePhotoView.
         */
        public RecyclerView recyclerView;
        public RatingBar ratingBar;
        public CustomUrlTextView descInfoTv;
        public View likeLayout;
        public ImageView poiImage;
        public View watchLayout;
        /**
         * After any fill method at most one of reviewView and geneInfoView is visible: only
         * fillGeneInfoView shows geneInfoView, and it hides reviewView.
         */
        public View reviewView;
        public View geneInfoView;
        public View telLayout;
        public View webSiteLayout;
        public View emailLayout;
        public View openTimeLayout;
        public TextView openTimeTv, telTv, emailTv, webTv;
        public RecyclerView poiRecyclerView;

        /**
         * Looks up all views once per holder; a few IDs come from com.common.utils.R rather than
         * the app's R, and the inflated layout must contain each ID or the matching field is null.
         */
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
            likeLayout = convertView.findViewById(com.common.utils.R.id.layout_like);
            descInfoTv.setMovementMethod();
            poiImage = (ImageView) convertView.findViewById(R.id.imageview_normal);
            watchLayout = convertView.findViewById(R.id.layout_watch);
            reviewView = convertView.findViewById(R.id.layout_review);
            geneInfoView=convertView.findViewById(R.id.information_ll);
            telLayout=convertView.findViewById(R.id.tel);
            webSiteLayout=convertView.findViewById(R.id.webSite);
            emailLayout=convertView.findViewById(R.id.email);
            openTimeLayout=convertView.findViewById(R.id.opentime);
            openTimeTv=convertView.findViewById(R.id.opentime_content);
            telTv=convertView.findViewById(R.id.tel_content);
            emailTv=convertView.findViewById(R.id.email_content);
            webTv=convertView.findViewById(R.id.webSite_content);
            titleTv=convertView.findViewById(R.id.item_title);
            poiRecyclerView=convertView.findViewById(R.id.experience_recycler_top);


        }

        /**
         * Resets and fills the whole card for one bean at one position; each branch writes the
         * views it owns, so nothing from a previously bound row survives recycling. Tags on
         * addressTv, owerTv and poiImage record the position that asynchronous results must still
         * match.
         */
        public void fillView(final DiscoveryBean bean, final int position) {
            // The round avatar is always hidden and the POI image shown; the watch layout is
            // INVISIBLE rather than GONE, so it keeps its space.
            imageView.setVisibility(View.GONE);
            poiImage.setVisibility(View.VISIBLE);
            avisTv.setVisibility(View.GONE);
            addressTv.setTag(position);
            watchLayout.setVisibility(View.INVISIBLE);
            // A trip info's address replaces the bean's address, so the lookup below runs only
            // when that address is empty.
            if (bean.getTripInfo() != null) {
                bean.setAddress(bean.getTripInfo().strAddress);
            }
            // Taps on the description are forwarded to infoLayout, so the text opens the same
            // detail screen as the rest of the card.
            descInfoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoLayout.performClick();
                }
            });
            // A known address is shown at once; otherwise the lookup runs on zorroHandler and the
            // result is stored back into the bean, so later binds of this bean take the first
            // branch.
            if (!TextUtils.isEmpty(bean.getAddress())) {
                addressTv.setText(bean.getAddress());
            } else {
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored coordinates are divided by 100000 before Mercator conversion,
                        // e.g. a stored 4885660 becomes 48.8566; the cast to float comes before
                        // the division, so the result has float precision.
                        MPoint pt = MathLib.LatLon2Mercat((float) bean.getPoiLat() / 100000, (float) bean.getPoiLng() / 100000);
                        String address = CTopWnd.GetAddressByPosition(pt.x, pt.y);
                        bean.setAddress(address);
                        // The address goes back through mHandler together with the view and the
                        // bind position, because the text must be set on mHandler's thread, not on
                        // the lookup thread.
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
            infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false when the owner is not the signed-in user or there is no
                    // comment leaves the long press unconsumed and shows no dialog.
                    if (userId != SettingUtil.getInstance().getUserId() || bean.getComment() == null) {
                        return false;
                    }
                    final GeneralDialog generalDialog = new GeneralDialog(mContext);
                    generalDialog.setTitleStr(com.common.utils.R.string.sDeleteReview);
                    generalDialog.setCancelStr(com.common.utils.R.string.sCancel);
                    int[] ids = {com.common.utils.R.string.sDelete};
                    generalDialog.setItems(ids, new GeneralDialog.OnDilagItemClickLister() {
                        @Override
                        public void onClick(int i) {
                            // An index of -1 only dismisses; any other index is the single delete
                            // item.
                            if (i == -1) {
                                generalDialog.dismiss();
                            } else {
                                DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                                // The comment is checked again at click time; without one the
                                // progress dialog is closed and no row is removed.
                                if (bean.getComment() == null) {
                                    generalDialog.dismiss();
                                    DialogShowLogic.dimissDialog();
                                    return;
                                }
                                // The row is removed locally and the wrapping adapter refreshed
                                // before the server call, using the position captured when this
                                // card was bound.
                                mDataList.remove(position);
                                if (lRecyclerViewAdapter != null) {
                                    lRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                // The callback closes the progress dialog in both outcomes; on
                                // success a DeleteDiscoveryReviewEvent with the position, owner id
                                // and isDiscovery set to true is posted on the default EventBus,
                                // and on failure a toast is shown.
                                SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(),
                                        new SocketServiceImp.SendServiceCallBack3() {
                                            @Override
                                            public void callback(boolean isSuceful) {
                                                DialogShowLogic.dimissDialog();
                                                if (isSuceful) {
                                                    DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
                                                    deleteDiscoveryReviewEvent.deletePos = position;
                                                    deleteDiscoveryReviewEvent.userId = userId;
                                                    deleteDiscoveryReviewEvent.isDiscovery = true;
                                                    EventBus.getDefault().post(deleteDiscoveryReviewEvent);
                                                } else {
                                                    Tools.showToast(com.common.utils.R.string.sFailed);
                                                }
                                            }
                                        });
                                generalDialog.dismiss();
                            }

                        }
                    });
                    generalDialog.show();
                    return true;
                }
            });

            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without trip info a TripPoiInfoBean is built from the bean's scaled
                    // coordinates, its POI name and the tour POI type; with trip info that object
                    // is passed on as it is.
                    TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                    if (bean.getTripInfo() == null) {
                        MPoint pt = MathLib.LatLon2Mercat((float) bean.getPoiLat() / 100000, (float) bean.getPoiLng() / 100000);
                        tripPoiInfoBean.pointx = pt.x;
                        tripPoiInfoBean.pointy = pt.y;
                        tripPoiInfoBean.m_OrigPoitype = Constant.POI_TYPE_TOUR;
                        tripPoiInfoBean.simpleName = bean.getPoiName();

                    } else {
                        tripPoiInfoBean = bean.getTripInfo();
                    }
                    // The detail logic takes a list, so the single point is wrapped; a recommended
                    // POI type opens the full info view, any other type goes through
                    // clickHightItemIntentLogic, and both paths cast mContext to Activity.
                    List<TripPoiInfoBean> mList = new ArrayList<>();
                    mList.add(tripPoiInfoBean);
                    if (Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)) {
                        SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity) mContext, PoiLogic.getInstance().
                                tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.common.utils.R.string.sPlaces)), 1, -1);
                    } else {
                        SearchLogic.getInstance().clickHightItemIntentLogic((Activity) mContext, PoiLogic.getInstance().
                                tripPoiInfo2InfoBarList(mList, mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean, mContext.getString(com.common.utils.R.string.sPlaces)), 1, -1, 0, 0);
                    }

                }
            });

            owerTv.setText("");

            owerTv.setTag(position);
            poiImage.setTag(position);

            // The drawable at index 5 of the themed attributes becomes the image background; the
            // TypedArray is recycled right after reading, as the platform requires once a
            // TypedArray is no longer used.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
            typedArray.recycle();

            // Distance is measured from CTopWnd.GetPosition to the place, using Mercator points
            // converted from the stored lat/lng when there is no trip info, or the trip info's
            // pointx and pointy otherwise.
            MPoint mPoint = CTopWnd.GetPosition();
            if (bean.getTripInfo() == null) {
                MPoint pt = MathLib.LatLon2Mercat((float) bean.getPoiLat() / 100000, (float) bean.getPoiLng() / 100000);
                String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, pt.x, pt.y);
                distanceTv.setText(disStr);
                if (bean.getPoiName() != null)
                    owerTv.setText("" + bean.getPoiName());
                else owerTv.setText("");
                // Without trip info the icon is always the tour type's "_w" variant.
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), Constant.POI_TYPE_TOUR, mContext.getPackageName(), "_w"));

            } else {
                String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
                distanceTv.setText(disStr);
                poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));
                final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
                // Sponsor types get an icon chosen by type and icon name at once; other types keep
                // the type icon set above until a zip picture, if any, is decoded on the
                // ImageLoadZipUtils pool and posted as GET_IMGE.
                if (Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)) {
                    poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(), ""));
                } else {
                    ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Density is truncated to int, so 2.75 becomes 2 and 1.5 becomes 1; a
                            // null bitmap sends no message and the type icon stays.
                            Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                            if (bitmap != null) {
                                Message msg = new Message();
                                msg.obj = bitmap;

                                Bundle bundle = new Bundle();
                                msg.what = GET_IMGE;
                                bundle.putInt("position", position);
                                bundle.putSerializable("holderview", ViewHolder.this);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                    });

                }
                // Cards backed by trip info are labelled with the trip info's name, not the bean's
                // POI name.
                if (tripPoiInfoBean.name != null)
                    owerTv.setText(tripPoiInfoBean.name);
                else {
                    owerTv.setText("");
                }
            }
            // Creation time is integer-divided by 1000 before formatting, e.g. 90500 becomes 90.
            timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC() / 1000));

            // The process type picks the card body: 101 and 103 show a description and lower photo
            // strip from the comment or profile, 102 and 104 show an upper photo strip from POI or
            // profile photos, 105 shows general info, and any other value calls
            // fillSharePhotoView(null), which hides every optional section.
            switch (bean.getProcessType()) {
                case 101:
                    fillReviewView(bean.getComment());
                    break;
                case 102:
                        fillSharePhotoView(bean.getPoiPhotos());
                    break;
                case 103:
                    fillPoiInfo(bean.getProfile());
                    break;
                case 104:
                   fillSharePhotoView(bean.getProfilePhotos());
                   break;
                case 105:
                   fillGeneInfoView(bean.getPoiGenInfo());
                    break;
                default:
                    fillSharePhotoView(null);
                    break;
            }

        }

        /**
         * Shows the rating, like count, optional text and the comment's photos in the lower strip,
         * and always clears the upper strip; a null comment hides all of these.
         */
        private void fillReviewView(NewCommentBean bean){
            titleTv.setText(com.common.utils.R.string.sReview);
            if(null==bean){
                fillRecycleView(null,recyclerView);
                fillRecycleView(null,poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            }else{
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                avisTv.setVisibility(View.VISIBLE);
                // A rank of 0 is drawn as a full 5.0 rating; any other rank is shown as given.
                if (bean.getRank() == 0) {
                    ratingBar.setRating(5.0f);
                } else {
                    ratingBar.setRating(bean.getRank());
                }
                likeLayout.setVisibility(View.VISIBLE);
                likeTv.setText("" + bean.getLikeNum());
                reviewView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);

                }
                // Both strips are reset on every bind, because the holder's RecyclerViews keep
                // whatever adapter the previous row gave them.
                fillRecycleView(bean.getPhotos(),recyclerView);
                fillRecycleView(null,poiRecyclerView);
                if (!TextUtils.isEmpty(bean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);
                }
            }
        }


        /**
         * Hides rating, likes, general info and the review section, clears the lower strip and
         * puts the given photos in the upper strip; null or empty input hides that strip too,
         * leaving only the header fields.
         */
        private void fillSharePhotoView(List<PhotoInfo> photoInfoList){
            titleTv.setText(com.common.utils.R.string.sShareInformation);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
            fillRecycleView(null,recyclerView);
            fillRecycleView(photoInfoList,poiRecyclerView);
        }

        /**
         * Shows the general-info block with one row each for a non-empty email, phone and website,
         * each blanked and hidden when empty; opening hours appear only when the property parses,
         * and both photo strips are cleared.
         */
        private void fillGeneInfoView(PoiGenInfoBean bean){
            titleTv.setText(com.common.utils.R.string.sShareInformation);
            if(null==bean){
                fillRecycleView(null,recyclerView);
                fillRecycleView(null,poiRecyclerView);
                geneInfoView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            }else{
                geneInfoView.setVisibility(View.VISIBLE);
                reviewView.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                // Hidden up front so it stays hidden when getProperty() is null, since that case
                // has no else branch below.
                openTimeLayout.setVisibility(View.GONE);
                fillRecycleView(null,recyclerView);
                fillRecycleView(null,poiRecyclerView);
                if (!TextUtils.isEmpty(bean.getEmail())) {
                    emailLayout.setVisibility(View.VISIBLE);
                    emailTv.setText(bean.getEmail());
                } else {
                    emailTv.setText("");
                    emailLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.getTelephone())) {
                    telLayout.setVisibility(View.VISIBLE);
                    telTv.setText(bean.getTelephone());
                } else {
                    telTv.setText("");
                    telLayout.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(bean.getWebSite())) {
                    webSiteLayout.setVisibility(View.VISIBLE);
                    webTv.setText(bean.getWebSite());
                } else {
                    webTv.setText("");
                    webSiteLayout.setVisibility(View.GONE);
                }

                // The property is read through toString() and parsed as JSON; an empty string
                // hides the opening-hours row.
                if (bean.getProperty() != null) {
                    //index  0-6 代表了星期一 -- 星期天
                    if (!TextUtils.isEmpty(bean.getProperty().toString())) {
                        geneInfoView.setVisibility(View.VISIBLE);
                        openTimeLayout.setVisibility(View.VISIBLE);
                        openTimeTv.setText("");
                        // The expected shape is an "openTime" object holding a "shop" array of
                        // entries, each with a "time" array of open/close ints. For shop
                        // [{time:[{open:a,close:b}]},{time:[]}] the text becomes the index-0
                        // label, "a-b", a line break, then the index-1 label and the closed
                        // string; entries past index 6 get an empty label.
                        try {
                            // getJSONObject throws when "openTime" is missing, which lands in the
                            // catch and hides the row.
                            JSONObject openObj = new JSONObject(bean.getProperty().toString()).getJSONObject("openTime");
                            if (openObj != null) {
                                JSONArray jsonArrs = openObj.optJSONArray("shop");
                                if (jsonArrs != null && jsonArrs.length() > 0) {
                                    int len = jsonArrs.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONArray indexArrs = jsonArrs.optJSONObject(i).optJSONArray("time");
                                        openTimeTv.append(BoobuzPlaceAdapter.this.getWeekValue(i) + "  ");
                                        if (indexArrs != null && indexArrs.length() > 0) {
                                            int indexLen = indexArrs.length();
                                            for (int j = 0; j < indexLen; j++) {
                                                JSONObject timeObj = indexArrs.optJSONObject(j);
                                                OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
                                                // optInt yields 0 for a missing "open" or "close",
                                                // and DateUtils.getHourStr formats each value.
                                                openOrCloseBean.close = timeObj.optInt("close");
                                                openOrCloseBean.open = timeObj.optInt("open");
                                                openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
                                            }

                                        } else {
                                            // An entry with no time ranges shows the closed string
                                            // after its label.
                                            openTimeTv.append(mContext.getString(com.common.utils.R.string.sClosed));
                                        }
                                        // A line break separates entries, but none follows the
                                        // last one.
                                        if (i != (len - 1)) {
                                            openTimeTv.append("\n");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // On malformed JSON any partly built text is cleared and the row
                            // hidden, so a half-built schedule is never left visible.
                            e.printStackTrace();
                            openTimeLayout.setVisibility(View.GONE);
                            openTimeTv.setText("");
                        }
                    } else {
                        openTimeLayout.setVisibility(View.GONE);
                        openTimeTv.setText("");
                    }
                }

            }

        }

        /**
         * A null profile hides the review and general-info sections and both photo strips.
         */
        private void fillPoiInfo(ProfileBean bean){
            titleTv.setText(com.common.utils.R.string.sShareInformation);
            if(null==bean){
                fillRecycleView(null,recyclerView);
                fillRecycleView(null,poiRecyclerView);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            }else{
                // For a profile the rating and like rows stay hidden; the description and the
                // profile's photos in the lower strip are shown, and the upper strip is cleared.
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                ExperienceRecyclerAdapter experienceRecyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                reviewView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.getContent())) {
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                } else {
                    descInfoTv.setVisibility(View.GONE);

                }
                geneInfoView.setVisibility(View.GONE);
                fillRecycleView(null,poiRecyclerView);
                fillRecycleView(bean.getPhotos(),recyclerView);
            }

        }

        /**
         * Gives the RecyclerView a fresh horizontal CustomLayoutManager and
         * ExperienceRecyclerAdapter on every call, so a recycled strip never keeps the previous
         * row's adapter; null or empty input attaches an adapter built with null and hides the
         * strip.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView) {
            if (photoInfo == null || photoInfo.size() == 0) {
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(CustomLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter experienceRecyclerAdapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(experienceRecyclerAdapter);
                recyclerView.setHasFixedSize (true);
                recyclerView.setVisibility(View.GONE);
            } else {
                CustomLayoutManager customLayoutManager = new CustomLayoutManager(mContext);
                customLayoutManager.setOrientation(CustomLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter experienceRecyclerAdapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(customLayoutManager);
                recyclerView.setAdapter(experienceRecyclerAdapter);
                // Tapping a photo opens ImgPreviewActivity at that index with the whole list; the
                // list is cast to Serializable for the extra, so the List passed in must be a
                // Serializable implementation such as ArrayList, or the cast throws.
                experienceRecyclerAdapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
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

    }


    /**
     * Layouts are inflated in onCreateViewHolder below by view type, not from this value.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Must be called before a delete or a reload tap for the list refresh or the reload callback
     * to take place; either argument may be null.
     */
    public void setRecyclerAdapter(LRecyclerViewAdapter adapter, ClickCallBack callBack) {
        this.lRecyclerViewAdapter = adapter;
        this.clickCallBack = callBack;
    }

    /**
     * Each bean carries its own view type, so the data list mixes place cards (type 0) with status
     * rows (types 1 to 5).
     */
    @Override
    public int getItemViewType(int position) {
        return getDataList().get(position).getViewType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SuperViewHolder holder = null;
        // Types 1 to 5 all inflate review_container and differ only in what the matching fill
        // method adds to it; type 0 and any unknown type inflate the general card.
        switch (viewType) {
            default:
                View view = mInflater.inflate(R.layout.item_list_discovery_general, null);
                holder = new BoobuzPlaceAdapter.ViewHolder(view);
                break;
            case 1:
                View loadView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadView);
                break;
            case 2:
                View noDataView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(noDataView);
                break;
            case 3:
                View failedView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(failedView);
                break;
            case 4:
                View footerView = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(footerView);
                break;
            case 5:
                View loadMore = mInflater.inflate(R.layout.review_container, null);
                holder = new SuperViewHolder(loadMore);
                break;
        }
        return holder;
    }


    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {

        // The type is read from the bean again rather than from the holder; an unknown type binds
        // nothing, and a type-0 holder that is not this class's ViewHolder is left unfilled.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                if (holder instanceof BoobuzPlaceAdapter.ViewHolder) {
                    BoobuzPlaceAdapter.ViewHolder viewHolder = (BoobuzPlaceAdapter.ViewHolder) holder;
                    viewHolder.fillView(mDataList.get(position), position);
                }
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
     * Adds the load-failed view to the container once; its reload area calls
     * clickCallBack.onCallBack(0) when a callback has been set.
     */
    public void fillLoadFailed(SuperViewHolder holder, int position) {
        if (!isLoadFailed) {
            isLoadFailed = true;
            LinearLayout layout = (LinearLayout) holder.getView(R.id.reviews_container);
            View failedView = mInflater.inflate(R.layout.layout_load_fail, null, false);
            View reLoad = failedView.findViewById(R.id.layout_reload);
            reLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallBack != null) {
                        clickCallBack.onCallBack(0);
                    }
                }
            });
            layout.addView(failedView);
        }
    }

    /**
     * Adds a footer whose text is the no-more-data string, once per adapter.
     */
    public void fillNoDataView(SuperViewHolder holder, int position) {
        if (!isLoadNoData) {
            isLoadNoData = true;
            LinearLayout layout = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sNoMoreData));
            layout.addView(loadingView);

        }
    }

    /**
     * Adds a footer whose tap opens DiscoveryActivity with the owner id and the whole current data
     * list; getDataList() must return a Serializable list for the cast in the extra.
     */
    public void fillLoadMore(SuperViewHolder holder, int position) {
        if (!isLoadMore) {
            isLoadMore = true;
            LinearLayout layout = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            TextView loadText = (TextView) loadingView.findViewById(R.id.more_text);
            loadText.setText(mContext.getString(com.common.utils.R.string.sClickToGetMore));
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dIntent = new Intent(mContext, DiscoveryActivity.class);
                    dIntent.putExtra("userId", userId);
                    dIntent.putExtra("list", (Serializable) getDataList());
                    mContext.startActivity(dIntent);
                }
            });
            layout.addView(loadingView);
        }
    }

    /**
     * Adds list_footer_view with its layout's own text unchanged, once per adapter.
     */
    public void fillLoadingView(SuperViewHolder holder, int position) {
        if (!isLoadingView) {
            isLoadingView = true;
            LinearLayout layout = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.list_footer_view, null, false);
            layout.addView(loadingView);
        }
    }

    /**
     * Adds footer_view to the container once per adapter.
     */
    public void fillFooterView(SuperViewHolder holder, int position) {
        if (!isFooterLoad) {
            isFooterLoad = true;
            LinearLayout layout = (LinearLayout) holder.getView(R.id.reviews_container);
            View loadingView = mInflater.inflate(R.layout.footer_view, null, false);
            layout.addView(loadingView);
        }
    }


    /**
     * Maps 0 to 6 to the Monday to Sunday strings in order and any other index to an empty string,
     * then may shorten the name depending on the language setting.
     */
    private String getWeekValue(int index) {
        String value;
        switch (index) {
            case 0:
                value = mContext.getString(com.common.utils.R.string.sMonday);
                break;
            case 1:
                value = mContext.getString(com.common.utils.R.string.sTuesday);
                break;
            case 2:
                value = mContext.getString(com.common.utils.R.string.sWednesday);
                break;
            case 3:
                value = mContext.getString(com.common.utils.R.string.sThursday);
                break;
            case 4:
                value = mContext.getString(com.common.utils.R.string.sFriday);
                break;
            case 5:
                value = mContext.getString(com.common.utils.R.string.sSaturday);
                break;
            case 6:
                value = mContext.getString(com.common.utils.R.string.sSunday);
                break;
            default:
                return "";

        }
        // The saved language setting is used as an index into Constant.LANGUAGE_LIST, so it must
        // be within that array's bounds.
        int nLanOptionPos = SettingUtil.getInstance().getLanguage();
        int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
        // For codes 10 and 8 the name is cut to its first three characters plus a dot, so a name
        // "Monday" would become "Mon."; a name shorter than three characters makes substring
        // throw, which is caught, and the full name is returned. Other codes keep the full name.
        switch (nLan) {
            case 10:
                try {
                    value = value.substring(0, 3) + ".";
                } catch (Exception e) {

                }
                break;

            case 8:
                try {
                    value = value.substring(0, 3) + ".";
                } catch (Exception e) {

                }
                break;

        }
        return value;
    }

}
