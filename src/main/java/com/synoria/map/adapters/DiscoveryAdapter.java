/*
 * Backs a ListView of discovery entries, each tied to a point of interest, showing its name,
 * distance, time and address plus a body picked by the entry's process type: a review, shared
 * photos, profile text or general contact and opening-hours info. getView reuses rows through a
 * ViewHolder whose fillView binds one bean and chooses that body. Slow work, the address lookup
 * and the zip image decode, runs on other threads and posts back to mHandler, which applies a
 * result only if the target view's position tag still matches. getCount and the delete flow both
 * shrink mList, and the list view and callback must both be set before near-end paging fires.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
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

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Position in mList is the row position throughout; tags and the delete flow rely on that.
 */
public class DiscoveryAdapter extends BaseAdapter {

	/**
	 * Caller-owned list held by reference; getCount removes entries from it and a successful
	 * delete removes one, so the caller sees both changes.
	 */
	private List<DiscoveryBean> mList;
    private Context mContext;
    /**
     * What codes for messages handled by mHandler; ADDR_CODE carries a looked-up address and
     * GET_IMGE a decoded POI bitmap.
     */
    private final int ADDR_CODE = 1;
    private final int GET_IMGE = 2;
    private final int TRIPINFO = 3;
    /**
     * Id of the user whose discoveries are listed; long-press delete is offered only when it
     * equals the logged-in user's id.
     */
    private long userId;


    /**
     * Both this and callback must be non-null for getView to report that the list is near its end.
     */
    private ListView mListView;
    private ScrollToLastCallback callback;
    public void setUserId(long userId){
        this.userId = userId;
    }

    public void setListView(ListView listView){
        this.mListView = listView;
    }

    public void setCallback(ScrollToLastCallback callback){
        this.callback = callback;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public DiscoveryAdapter(Context context, List<DiscoveryBean> list){
        mContext = context;
        mList = list;
    }
	/**
	 * Filters in place, stepping i back after each removal so the next element, which shifts into
	 * slot i, is not skipped; e.g. types [0,1,1,0] leave two entries. Because this runs on every
	 * call, getView's own calls to getCount also prune.
	 */
	@Override
	public int getCount() {
        // only items of view type 0 are shown
        for(int i = 0; i < mList.size(); i++){
            if(mList.get(i).getViewType() != 0){
                mList.remove(i--);
            }
        }
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	/**
	 * Uses the position as the id, so ids are not stable across removals.
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}



	/**
	 * Holder pattern: a fresh row is inflated and its views looked up once, then reused rows take
	 * their holder from the tag.
	 */
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            // Inflated with no parent, so the row's own layout params from the XML root are not
            // applied against the list.
            view  = LayoutInflater.from(mContext).inflate(R.layout.item_list_discovery_general, null);
            holder.imageView = (CircleImageView) view.findViewById(R.id.imageview_avart);
            holder.owerTv = (TextView) view.findViewById(com.common.utils.R.id.textview_owner);
            holder.distanceTv = (TextView) view.findViewById(R.id.textview_distance);
            holder.infoLayout = view.findViewById(R.id.layout_info);
            holder.timeTv = (TextView) view.findViewById(R.id.textview_time);
            holder.addressTv = (TextView) view.findViewById(R.id.textview_address);
            holder.avisTv = (TextView) view.findViewById(R.id.avis_tv);
            holder.likeTv = (TextView) view.findViewById(R.id.like_tv);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.experience_recycler);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            holder.descInfoTv = (CustomUrlTextView) view.findViewById(R.id.footprint_content);
            holder.likeLayout = view.findViewById(com.common.utils.R.id.layout_like);
            // Gives the description text its link-handling movement method once, when the row is
            // created.
            holder.descInfoTv.setMovementMethod();
            holder.poiImage = (ImageView) view.findViewById(R.id.imageview_normal);
            holder.watchLayout = view.findViewById(R.id.layout_watch);
			holder.reviewView = view.findViewById(R.id.layout_review);
			holder.geneInfoView = view.findViewById(R.id.information_ll);
			holder.telLayout = view.findViewById(R.id.tel);
			holder.webSiteLayout = view.findViewById(R.id.webSite);
			holder.emailLayout = view.findViewById(R.id.email);
			holder.openTimeLayout = view.findViewById(R.id.opentime);
			holder.openTimeTv = (TextView)view.findViewById(R.id.opentime_content);
			holder.telTv = (TextView)view.findViewById(R.id.tel_content);
			holder.emailTv = (TextView)view.findViewById(R.id.email_content);
			holder.webTv = (TextView)view.findViewById(R.id.webSite_content);
            holder.titleTv = (TextView) view.findViewById(R.id.item_title);
            holder.poiRecyclerView = (RecyclerView)view.findViewById(R.id.experience_recycler_top);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }


        // Binding happens before the paging check, so the row is filled even if the callback then
        // loads more data.
        final DiscoveryBean bean = mList.get(i);

        holder.fillView(bean, i);
        if(mListView !=null && callback!= null){
            int end = mListView.getLastVisiblePosition();
            // Fires when the last visible row lies within the final 20 positions; e.g. with 50
            // items, a last visible position of 32 gives 30 <= 32 <= 50, so onScrollToLast gets
            // the position being bound.
            if(getCount() - 20 <= end && end<= getCount()){
                callback.onScrollToLast(i);
            }
        }





		return view;
	}

    /**
     * Serializable only so the image loader can pass the holder to mHandler inside a Bundle.
     */
    public class ViewHolder implements Serializable {
		public CircleImageView imageView;
		public TextView owerTv;
		public TextView distanceTv;
		public View infoLayout;
		public TextView timeTv;
		public TextView addressTv;
		public TextView  avisTv;
		public TextView likeTv;
		public RecyclerView recyclerView;
		public RatingBar ratingBar;
		public CustomUrlTextView descInfoTv;
		public View likeLayout;
		public ImageView poiImage;
		public View watchLayout;
		public View reviewView;
		public View geneInfoView;
		public View telLayout;
		public View webSiteLayout;
		public View emailLayout;
		public View openTimeLayout;
		public TextView openTimeTv;
		public TextView telTv;
		public TextView emailTv;
		public TextView webTv;
        public TextView titleTv;
        public RecyclerView poiRecyclerView;


        /**
         * Binds only entries of view type 0 and leaves the row untouched for any other type.
         * Position tags set here on addressTv, owerTv and poiImage let late async results detect a
         * row reused for another position.
         */
        public void fillView(final DiscoveryBean bean, final int i){

            if(bean.getViewType() == 0){

                imageView.setVisibility(View.GONE);
                poiImage.setVisibility(View.VISIBLE);
                avisTv.setVisibility(View.GONE);
                // Tagged before the lookup is posted so mHandler can compare the tag with the
                // message's position.
                addressTv.setTag(i);
                watchLayout.setVisibility(View.INVISIBLE);

                // A trip-info address replaces the bean's own, and the fallback lookup below then
                // runs only if that address is empty.
                if(bean.getTripInfo() != null){
                    bean.setAddress(bean.getTripInfo().strAddress);
                }

                // Tapping the text forwards to infoLayout, so it opens the same POI screen as
                // tapping the header.
                descInfoTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoLayout.performClick();
                    }
                });

                if(!TextUtils.isEmpty(bean.getAddress())){
                    addressTv.setText(bean.getAddress());
                }else{
                    // Runs the reverse lookup on zorroHandler instead of the binding thread; the
                    // result is stored in the bean so a later bind of the same entry shows it
                    // directly.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // POI latitude and longitude are divided by 100000 before conversion,
                            // so e.g. 4885000 becomes 48.85 for LatLon2Mercat.
                            MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.f, bean.getPoiLng() / 100000.f);
                            String address = CTopWnd.GetAddressByPosition(pt.x, pt.y);
                            bean.setAddress(address);
                            // Sends the TextView and position rather than setting the text here,
                            // so the UI change happens on mHandler's thread and is dropped if the
                            // row was recycled.
                            Message message = mHandler.obtainMessage();
                            message.what = ADDR_CODE;
                            message.obj = addressTv;
                            message.arg1 = i;
                            Bundle bundle = new Bundle();
                            bundle.putString("addr", address);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    });

                }

                // Returning false when no dialog is shown lets the long press go to other
                // handlers.
                infoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View view) {
                        if(userId != SettingUtil.getInstance().getUserId()){
                            return false;
                        }
                        if(bean.getComment() == null){
                            return false;
                        }
                        final GeneralDialog generalDialog = new GeneralDialog(mContext);
                        generalDialog.setTitleStr(com.common.utils.R.string.sDeleteReview);
                        generalDialog.setCancelStr(com.common.utils.R.string.sCancel);
                        int[] ids = {com.common.utils.R.string.sDelete};
                        // The dialog has one item, delete; pos -1 is treated as the cancel action
                        // and only dismisses.
                        generalDialog.setItems(ids, new GeneralDialog.OnDilagItemClickLister() {
                            @Override
                            public void onClick(int pos) {
                                if(pos == -1) {
                                    generalDialog.dismiss();
                                }else{
                                        // The progress dialog is shown before the comment is
                                        // re-checked, so the null branch must dismiss it too.
                                        DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                                        if (bean.getComment() == null){
                                            generalDialog.dismiss();
                                            DialogShowLogic.dimissDialog();
                                            return;
                                        }
                                        // Identifies the review by its comment id, object type and
                                        // id, and the POI's name and coordinates.
                                        SocketServiceImp.deleteReview(mContext, bean.getObjType(), bean.getComment().getId(), bean.getObjId(), bean.getPoiName(), bean.getPoiLat(), bean.getPoiLng(), new SocketServiceImp.SendServiceCallBack3() {
                                            @Override
                                            public void callback(boolean b) {
                                                DialogShowLogic.dimissDialog();
                                                if(!b){
                                                    Tools.showToast(com.common.utils.R.string.sFailed);
                                                }else{
                                                    // Removes by the position captured when the row was
                                                    // bound; the event carries the same index and the
                                                    // owner id so other listeners can drop the matching
                                                    // item.
                                                    mList.remove(i);

                                                    DeleteDiscoveryReviewEvent deleteDiscoveryReviewEvent = new DeleteDiscoveryReviewEvent();
                                                    deleteDiscoveryReviewEvent.deletePos = i;
                                                    deleteDiscoveryReviewEvent.userId = userId;
                                                    deleteDiscoveryReviewEvent.isDiscovery = true;
                                                    EventBus.getDefault().post(deleteDiscoveryReviewEvent);

                                                    notifyDataSetChanged();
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

				// Opens the POI screen: entries without trip info get a minimal bean built from
				// their coordinates, name and the fixed type code 0x322, otherwise the stored trip
				// info is used.
				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        TripPoiInfoBean tripPoiInfoBean = new TripPoiInfoBean();
                        if(bean.getTripInfo() == null) {
                            MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat()/ 100000.f, bean.getPoiLng() / 100000.f);

                            tripPoiInfoBean.pointx = pt.x;
                            tripPoiInfoBean.pointy = pt.y;
                            tripPoiInfoBean.m_OrigPoitype = 0x322;

                            tripPoiInfoBean.simpleName =  bean.getPoiName();
                        }else{
                            tripPoiInfoBean = bean.getTripInfo();
                        }

                        // Local list shadows the adapter's mList; it only wraps the single bean
                        // for the info-bar conversion.
                        List<TripPoiInfoBean> mList  = new ArrayList<TripPoiInfoBean>();
                        mList.add(tripPoiInfoBean);

                        // Recommended POI types open the full info view; others go through the
                        // highlight intent path. The context is cast to Activity, so the adapter
                        // needs an Activity context.
                        if(Constant.IsRecommendedPoiType(tripPoiInfoBean.m_poiRecommendedType)){
                            SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList,mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean,mContext.getString(com.common.utils.R.string.sPlaces)), 1,-1);
                        }else{
                            SearchLogic.getInstance().clickHightItemIntentLogic((Activity)mContext,PoiLogic.getInstance().tripPoiInfo2InfoBarList(mList,mContext.getString(com.common.utils.R.string.sMyTrip)), PoiLogic.getInstance().tripPoiInfo2InfoBar(tripPoiInfoBean,mContext.getString(com.common.utils.R.string.sPlaces)), 1, -1, 0, 0);
                        }

					}
				});

                // Cleared first so a reused row never shows the previous entry's name while this
                // one loads.
                owerTv.setText("");
                owerTv.setTag(i);
                poiImage.setTag(i);
                // Attribute index 5 of the theme's typed array gives the icon background; the
                // array is recycled right after the read.
                TypedArray typedArray= ThemeChangeLogic.getViewTyped((Activity) mContext);
                poiImage.setBackgroundDrawable(typedArray.getDrawable(5));
                typedArray.recycle();

                // Distance is from the current map position; entries without trip info convert
                // their scaled lat/lng to Mercator first, as in the address lookup.
                MPoint mPoint = CTopWnd.GetPosition();
                if(bean.getTripInfo() == null){
                    MPoint pt = MathLib.LatLon2Mercat(bean.getPoiLat() / 100000.f, bean.getPoiLng() / 100000.f);
                    String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, pt.x, pt.y);
                    distanceTv.setText(disStr);
                    if(bean.getPoiName() != null){
                        owerTv.setText(bean.getPoiName() + "");
                    }else{
                        owerTv.setText("");
                    }

                    // Without trip info the icon comes from the same 0x322 type code used when
                    // opening the POI.
                    poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), 0x322, mContext.getPackageName(), "_w"));
                }else{
                    String disStr = SearchLogic.getInstance().getDis(mPoint.x, mPoint.y, bean.getTripInfo().pointx, bean.getTripInfo().pointy);
                    distanceTv.setText(disStr);
                    poiImage.setImageResource(Tools.getPoiTypeImgId(mContext.getResources(), bean.getTripInfo().m_OrigPoitype, mContext.getPackageName(), "_w"));
                    final TripPoiInfoBean tripPoiInfoBean = bean.getTripInfo();
                    // Sponsor POIs show a bundled subtype icon named by m_iconName and skip the
                    // zip picture decode.
                    if(Constant.isSponsorType(tripPoiInfoBean.m_poiSponsorType)){
                        poiImage.setImageResource(Tools.getPoiTypeWithSubImgId(mContext.getResources(), tripPoiInfoBean.m_OrigPoitype, tripPoiInfoBean.m_iconName, mContext.getPackageName(), ""));
                    }else{
                        ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Density is truncated to an int, e.g. 2.75 becomes 2, before the
                                // zip picture is decoded.
                                int screenDensity = (int)mContext.getResources().getDisplayMetrics().density;
                                Bitmap bitmap = Tools.getZipPicByZipPath(tripPoiInfoBean.m_lPicId, tripPoiInfoBean.m_sZipFullPath, screenDensity);
                                // A failed decode sends nothing, leaving the type icon set above
                                // in place.
                                if (bitmap == null) return;
                                Message msg = new Message();
                                msg.obj = bitmap;
                                Bundle bundle = new Bundle();
                                msg.what = GET_IMGE;
                                bundle.putInt("position", i);
                                // The holder travels with the message so mHandler updates this
                                // row's poiImage, subject to its position tag check.
                                bundle.putSerializable("holderview", ViewHolder.this);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        });
                    }

                    if(tripPoiInfoBean.name != null){
                        owerTv.setText(tripPoiInfoBean.name);
                    }else{
                        owerTv.setText("");
                    }

                }

                // createTimeUTC is in milliseconds and the formatter takes seconds, e.g. 5000 ms
                // becomes 5.
                timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getCreateTimeUTC()/1000));
                // Process type picks the body: 101 review, 102 POI photos, 103 profile text and
                // photos, 104 profile photos, 105 general info; any other value shows the photo
                // layout with no photos.
                switch (bean.getProcessType()){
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


        }


        /**
         * With no comment every body part is hidden. Otherwise the rating, review block and like
         * count are shown, with the review's photos in the lower strip and the top strip cleared.
         */
        private void fillReviewView(final NewCommentBean bean){
            titleTv.setText(com.common.utils.R.string.sReview);
            if(bean == null){
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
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
                // A rank of 0 is shown as a full five-star rating instead of an empty bar.
                if(bean.getRank() == 0){
                    ratingBar.setRating(5);
                }else{
                    ratingBar.setRating(bean.getRank());
                }
                likeLayout.setVisibility(View.VISIBLE);
                likeTv.setText(bean.getLikeNum() + "");
                reviewView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getContent())){
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                }else{
                    descInfoTv.setVisibility(View.GONE);
                }
                fillRecycleView(bean.getPhotos(), recyclerView);
                fillRecycleView(null, poiRecyclerView);

                if(!TextUtils.isEmpty(bean.getContent())){
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());
                }else{
                    descInfoTv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows only the top photo strip; an empty or null list hides it too, leaving just the
         * header and title.
         */
        private void fillSharePhotoView(List<PhotoInfo> photoInfos) {
            titleTv.setText(com.common.utils.R.string.sShareInformation);
            ratingBar.setVisibility(View.GONE);
            avisTv.setVisibility(View.GONE);
            likeLayout.setVisibility(View.INVISIBLE);
            geneInfoView.setVisibility(View.GONE);
            reviewView.setVisibility(View.GONE);
            fillRecycleView(null, recyclerView);
            fillRecycleView(photoInfos, poiRecyclerView);
        }

        /**
         * Each contact line is shown only when its value is non-empty and is cleared otherwise, so
         * a reused row keeps no stale value.
         */
        private void fillGeneInfoView(final PoiGenInfoBean bean) {
            titleTv.setText(com.common.utils.R.string.sShareInformation);
			if (bean == null) {
				fillRecycleView(null, recyclerView);
				fillRecycleView(null, poiRecyclerView);
				geneInfoView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				geneInfoView.setVisibility(View.GONE);
				reviewView.setVisibility(View.GONE);
			} else {
				geneInfoView.setVisibility(View.VISIBLE);
				reviewView.setVisibility(View.GONE);
				ratingBar.setVisibility(View.GONE);
				avisTv.setVisibility(View.GONE);
				likeLayout.setVisibility(View.INVISIBLE);
				// Opening hours start hidden and appear only when the property block below parses
				// into text.
				openTimeLayout.setVisibility(View.GONE);
				fillRecycleView(null, recyclerView);
				fillRecycleView(null, poiRecyclerView);

				if(!TextUtils.isEmpty(bean.getEmail())){
					emailLayout.setVisibility(View.VISIBLE);
					emailTv.setText(bean.getEmail());
				}else{
					emailTv.setText("");
					emailLayout.setVisibility(View.GONE);
				}

				if(!TextUtils.isEmpty(bean.getTelephone())){
					telLayout.setVisibility(View.VISIBLE);
					telTv.setText(bean.getTelephone());
				}else{
					telTv.setText("");
					telLayout.setVisibility(View.GONE);
				}

				if(!TextUtils.isEmpty(bean.getWebSite())){
					webSiteLayout.setVisibility(View.VISIBLE);
					webTv.setText(bean.getWebSite());
				}else{
					webTv.setText("");
					webSiteLayout.setVisibility(View.GONE);
				}

				// Expects property text holding an "openTime" object with a "shop" array: one
				// entry per weekday starting Monday, each with a "time" array of open/close pairs.
				if(bean.getProperty() != null){
					if(!TextUtils.isEmpty(bean.getProperty().toString())){
						geneInfoView.setVisibility(View.VISIBLE);
						openTimeLayout.setVisibility(View.VISIBLE);
						openTimeTv.setText("");
						try {
							JSONObject jsonObject=new JSONObject(bean.getProperty().toString());
							// getJSONObject throws when "openTime" is absent, which lands in the
							// catch and hides the hours line.
							JSONObject openObj=jsonObject.getJSONObject("openTime");
							if(openObj != null){
								JSONArray jsonArrs = openObj.optJSONArray("shop");
								if(jsonArrs != null && jsonArrs.length() > 0){
									int len = jsonArrs.length();
									// Builds one line per day; e.g. an entry with two time pairs
									// gives the day name, then both ranges each formatted by
									// DateUtils.getHourStr, separated by spaces.
									for (int i = 0; i < len ; i++) {
										JSONArray indexArrs = jsonArrs.optJSONObject(i).optJSONArray("time");
										openTimeTv.append(getWeekValue(i) + "  ");
										if(indexArrs != null && indexArrs.length() > 0){
											int indexLen = indexArrs.length();
											for (int j = 0; j < indexLen ; j++) {
												JSONObject timeObj = indexArrs.optJSONObject(j);
												OpenOrCloseBean openOrCloseBean = new OpenOrCloseBean();
												openOrCloseBean.close = timeObj.optInt("close");
												openOrCloseBean.open = timeObj.optInt("open");
												openTimeTv.append(DateUtils.getHourStr(openOrCloseBean.open) + "-" + DateUtils.getHourStr(openOrCloseBean.close) + "  ");
											}
										}else{
											// A day with no time pairs shows the closed label
											// instead of ranges.
											openTimeTv.append(mContext.getString(com.common.utils.R.string.sClosed));
										}

										// Newlines go only between days, so the text has no
										// trailing blank line.
										if(i != len - 1){
											openTimeTv.append("\n");
										}
									}
								}
							}

						} catch (JSONException e) {
							// On malformed JSON the partly built hours text is cleared and the
							// line hidden.
							e.printStackTrace();
							openTimeLayout.setVisibility(View.GONE);
							openTimeTv.setText("");
						}
					}else{
						openTimeLayout.setVisibility(View.GONE);
						openTimeTv.setText("");
					}
				}
			}
        }

        /**
         * Shows the profile's text in the review block and its photos in the lower strip, with
         * rating and likes hidden; a null profile hides the whole body.
         */
        private void fillPoiInfo(ProfileBean bean){
            titleTv.setText(com.common.utils.R.string.sShareInformation);
            if(bean == null){
                fillRecycleView(null, recyclerView);
                fillRecycleView(null, poiRecyclerView);
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                geneInfoView.setVisibility(View.GONE);
                reviewView.setVisibility(View.GONE);
            }else{
                ratingBar.setVisibility(View.GONE);
                avisTv.setVisibility(View.GONE);
                likeLayout.setVisibility(View.INVISIBLE);
                new ExperienceRecyclerAdapter(null, mContext);
                reviewView.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(bean.getContent())){
                    descInfoTv.setVisibility(View.VISIBLE);
                    descInfoTv.setText(bean.getContent());

                }else{
					descInfoTv.setVisibility(View.GONE);
                }
				geneInfoView.setVisibility(View.GONE);
				fillRecycleView(null, poiRecyclerView);
                fillRecycleView(bean.getPhotos(), recyclerView);
            }
        }




        /**
         * Sets a new horizontal layout manager and adapter on every bind, so a reused row never
         * keeps the previous entry's photos. An empty or null list hides the strip.
         */
        private void fillRecycleView(final List<PhotoInfo> photoInfo, RecyclerView recyclerView){
            if(photoInfo == null || photoInfo.size() == 0){
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);//将布局管理器设置为横向排列
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setHasFixedSize(true);
                recyclerView.setVisibility(View.GONE);
            }else{
                CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);//将布局管理器设置为横向排列
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photoInfo, mContext);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Opens the photo preview at the tapped index with the whole list and a
                        // fixed title.
                        Intent intent = new Intent(mContext, ImgPreviewActivity.class);
                        intent.putExtra("clickPos", position);
                        // The list is passed as a Serializable extra, so the list given here must
                        // be Serializable.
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
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the adapter.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case ADDR_CODE:
                    TextView addressView = (TextView)message.obj;
                    Bundle bundle = message.getData();
                    int position = message.arg1;
                    String addr = null;
                    if(bundle != null)
                        addr = bundle.getString("addr");
                    // Applies the address only if the TextView's position tag still equals the
                    // requested one; a row recycled for another position keeps its own text.
                    if(addr != null && addressView != null && position == (Integer)addressView.getTag()){
                        addressView.setText(addr);
                    }
                    break;
                case GET_IMGE:
                    Bitmap bitmap = (Bitmap)message.obj;
                    Bundle imageBundle = message.getData();
                    int pos = imageBundle.getInt("position");

                    // The holder is read back from the bundle to find the poiImage the decode was
                    // started for.
                    ViewHolder holder = (ViewHolder) imageBundle.getSerializable("holderview");
                    ImageView poiImg = holder.poiImage;
                    // Same recycling check as for addresses: the bitmap is set only if poiImage is
                    // still tagged with the decoded position.
                    if((Integer)poiImg.getTag() == pos && bitmap != null){
                        poiImg.setImageBitmap(bitmap);
                    }
                    break;
                case TRIPINFO:
                    TextView poiName = (TextView)message.obj;
                    int p = message.arg1;
                    String poiNameStr = message.getData().getString("title");
                    if(poiNameStr != null && (Integer)poiName.getTag() == p){
                        poiName.setText(poiNameStr);
                    }
                    break;
            }
        }
    };

	/**
	 * Maps 0 to 6 onto Monday through Sunday labels; any other index gives an empty string.
	 */
	private String getWeekValue(int i) {
		String weekStr = "";
		switch (i) {
			case 0:
				weekStr = mContext.getString(com.common.utils.R.string.sMonday);
				break;
			case 1:
				weekStr = mContext.getString(com.common.utils.R.string.sTuesday);
				break;
			case 2:
				weekStr = mContext.getString(com.common.utils.R.string.sWednesday);
				break;
			case 3:
				weekStr = mContext.getString(com.common.utils.R.string.sThursday);;
				break;
			case 4:
				weekStr = mContext.getString(com.common.utils.R.string.sFriday);;
				break;
			case 5:
				weekStr = mContext.getString(com.common.utils.R.string.sSaturday);;
				break;
			case 6:
				weekStr = mContext.getString(com.common.utils.R.string.sSunday);;
				break;
			default:
				return "";
		}

		// Reads the language setting as an index into LANGUAGE_LIST to get the language code.
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		// For codes 10 and 8 the label is cut to three characters plus a dot, e.g. "Monday"
		// becomes "Mon."; a label shorter than three characters throws, and the catch keeps it
		// whole.
		if(nLan == 10 || nLan == 8){
			try {
				weekStr = weekStr .substring(0, 3) + ".";
			} catch (Exception e) {}
		}
		return weekStr;
	}
}
