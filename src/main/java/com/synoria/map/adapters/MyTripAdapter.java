/*
 * Binds a list of trip points to a RecyclerView, showing each as a numbered card with name,
 * summary, rating, like, read and review counts, distance and a picture. Entries flagged
 * isFooterView get a footer layout that holds a loading view instead. Distances are measured from
 * the map position read from CTopWnd when the adapter is built. Clicks, long clicks and delete
 * taps on a card are reported through the registered OnItemClickListener, OnLongClickListener and
 * DeleteTripCallBack, each given the row's position at bind time. The listener setters can be
 * called at any time, because the row callbacks read those fields only when a tap happens.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

public class MyTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private List<TripPoiInfoBean> mList;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction; later moves of the map position do not change the distances shown.
     */
    private float centerx;
    private float centery;
    private OnItemClickListener mItemOnClickListener;
    private  OnLongClickListener onItemLongClickListener;
    private DeleteTripCallBack callBack;

    @Override
    public int getItemViewType(int position) {
        boolean isFooterView =  mList.get(position).isFooterView;
        return isFooterView ? 1 : 2;
    }

    public MyTripAdapter(Context context, List<TripPoiInfoBean> pointList, DeleteTripCallBack callBack) {
        this.mContext = context;
        // Only the x and y of this point are kept, as the centre for every distance.
        MPoint p = CTopWnd.GetPosition();
        centerx = p.x;
        centery = p.y;
        this.mList = pointList;
        this.callBack = callBack;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        MainContentViewHolder mainContentViewHolder;
        if(viewType == 1){
            // Inflated without a parent, so the layout params of the XML root are not applied to
            // the footer.
            View footerView = mInflater.inflate(R.layout.review_container, null);
            FooterViewHolder footViewHolder = new FooterViewHolder(footerView);
            holder = footViewHolder;
        }else {
            mainContentViewHolder = new MainContentViewHolder(mInflater.inflate(R.layout.item_trip_layout,parent, false));
            holder = mainContentViewHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checks the bean flag directly rather than the view type; both come from isFooterView, so
        // the cast matches the holder created for this row.
        if (mList.get(position).isFooterView){
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            footerViewHolder.fillFooterView();
        }else {
            MainContentViewHolder contentViewHolder = (MainContentViewHolder)holder;
            contentViewHolder.fillView(position);
        }
    }

    /**
     * Set on the content and image layouts of every row when the holder is created, and replaced
     * when the row is bound; it always reports position 0, whichever row was pressed.
     */
    View.OnLongClickListener longClickListener =new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(onItemLongClickListener != null){
                onItemLongClickListener.onItemLongClick(v,0);
            }
            return true;
        }
    } ;


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return mList == null ? 0 : mList.size();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;

        public FooterViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.reviews_container);
        }

        /**
         * Inflates a loading view, but adds it only when the container has no view tagged
         * footerView, so rebinding the same footer holder never adds a second one.
         */
        public void fillFooterView(){
            View loadingView = mInflater.inflate(R.layout.footer_view, null, false);
            loadingView.setTag("footerView");
            View footerView = container.findViewWithTag("footerView");
            if(footerView == null){
                container.addView(loadingView);
            }
        }
    }

    class MainContentViewHolder extends RecyclerView.ViewHolder{
        private TextView tripName;
        private TextView descView;
        private TextView timeView;
        private TextView distanceView;
        private CircleImageView tripImg;
        private View contentLayout;
        private View imgLayout;
        private TextView textNumber;

        private TextView likeNumber;
        private TextView readNumber;
        private TextView avisNumber;
        private RatingBar ratingBar;
        private View bottomDividerLine;
        private View likeLayout;
        private View readLayout;
        private View deleteTripView;
        private View rootView;
        private View topDashLine;
        private View bottomDashLine;

        public MainContentViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View itemView){
            tripName = (TextView) itemView.findViewById(R.id.textview_title);
            descView = (TextView) itemView.findViewById(R.id.textview_content);
            timeView = (TextView) itemView.findViewById(R.id.textview_time);
            distanceView = (TextView) itemView.findViewById(R.id.textview_distance);
            tripImg = (CircleImageView) itemView.findViewById(R.id.img);
            contentLayout = itemView.findViewById(R.id.layout_fooptprint_info);
            // Same id as tripImg, so the picture itself is the target of image clicks and long
            // clicks.
            imgLayout = itemView.findViewById(R.id.img);
            // These shared listeners apply only until fillView sets the per-row listeners on the
            // same views.
            contentLayout.setOnLongClickListener(longClickListener);
            imgLayout.setOnLongClickListener(longClickListener);

            likeNumber = (TextView) itemView.findViewById(R.id.textview_like);
            readNumber = (TextView) itemView.findViewById(R.id.textview_read);
            avisNumber = (TextView) itemView.findViewById(R.id.textview_avis);
            textNumber = (TextView) itemView.findViewById(R.id.text_number);

            ratingBar = (RatingBar) itemView.findViewById(R.id.footprint_rating);
            bottomDividerLine = itemView.findViewById(R.id.item_divider);
            bottomDashLine = itemView.findViewById(R.id.bottom_dashline);
            topDashLine = itemView.findViewById(R.id.top_dashline);
            likeLayout = itemView.findViewById(com.common.utils.R.id.layout_like);
            readLayout = itemView.findViewById(com.common.utils.R.id.layout_read);

            deleteTripView = itemView.findViewById(R.id.delete_trip);
            rootView = itemView.findViewById(R.id.relativeLayout1);

        }

        public void fillView(final int pos) {
            final TripPoiInfoBean resultItem = mList.get(pos);
            // Hides the top connector on the first row and the bottom one on the last list entry,
            // so dashed lines join only neighbouring cards.
            if(pos ==0){
                topDashLine.setVisibility(View.GONE);
            }else {
                topDashLine.setVisibility(View.VISIBLE);
            }
            if(pos ==mList.size()-1){
                bottomDashLine.setVisibility(View.GONE);
            }else {
                bottomDashLine.setVisibility(View.VISIBLE);
            }
            rootView.setTag(resultItem.simpleName);
            bottomDividerLine.setVisibility(View.VISIBLE);
            tripName.setText(resultItem.simpleName);
            timeView.setVisibility(View.GONE);
            // A count of -1 means no value and hides that count's layout; any other value,
            // including 0, is shown.
            if (resultItem.m_nLikeNumber != -1){
                likeNumber.setText(""+resultItem.m_nLikeNumber);
                likeLayout.setVisibility(View.VISIBLE);
            }else {
                likeLayout.setVisibility(View.GONE);
            }
            if (resultItem.m_nReadNumber != -1){
                readLayout.setVisibility(View.VISIBLE);
                readNumber.setText(""+resultItem.m_nReadNumber);
            }else {
                readLayout.setVisibility(View.GONE);
            }
            if (resultItem.m_nReviewNumber != -1){
                // The review count is followed directly by the localized sAvis string.
                avisNumber.setText(resultItem.m_nReviewNumber + mContext.getString(R.string.sAvis));
                avisNumber.setVisibility(View.VISIBLE);
            }else {
                avisNumber.setVisibility(View.GONE);
            }

            // Rows 1 to 9 get a leading hash, so pos 0 shows "#1", while pos 9 shows "10" with no
            // hash.
            if (pos+1<10){
                textNumber.setText("#"+(pos+1));
            }else {
                textNumber.setText(""+(pos+1));
            }

            ratingBar.setRating(resultItem.m_fRank);
            // m_strSummary must be non-null here, since trim() is called on it.
            descView.setText(resultItem.m_strSummary.trim());
            // Distance from the centre stored at construction, formatted by SearchLogic.
            String dis = SearchLogic.getInstance().getDis(resultItem.pointx, resultItem.pointy, centerx, centery);
            distanceView.setText(dis);


            long nPicId = resultItem.m_lPicId;

            // Picture choice: an id above 0 tries the zip picture first. With no id, or when the
            // zip picture is null, the POI type icon is used, and a resource id of 0 falls back to
            // z_poi_image.
            if (nPicId > 0){
                String name = String.valueOf(nPicId)+".jpg";
                // Decoded on the calling thread while binding; the density is truncated to an int.
                Bitmap bitmap =Tools.getZipPicByZipPath(nPicId,resultItem.m_sZipFullPath, (int)mContext.getResources().getDisplayMetrics().density);
                if (bitmap != null){
                    tripImg.setImageBitmap(bitmap);
                }else  {
                    int resId = Tools.getPoiTypeImgId(mContext.getResources(), resultItem.m_OrigPoitype, mContext.getPackageName(), 1);
                    if (resId != 0){
                        tripImg.setImageDrawable(mContext.getResources().getDrawable(resId));
                    }
                    else  {
                        tripImg.setImageResource(com.common.utils.R.drawable.z_poi_image);
                    }
                }
            }else {
                int resId = Tools.getPoiTypeImgId(mContext.getResources(), resultItem.m_OrigPoitype, mContext.getPackageName(), 1);
                if (resId != 0){
                    tripImg.setImageDrawable(mContext.getResources().getDrawable(resId));
                }
                else  {
                    tripImg.setImageResource(com.common.utils.R.drawable.z_poi_image);
                }
            }

            // Delete button visibility follows the per-item isShowDeleteView flag, so the caller
            // toggles it in the data and then rebinds.
            if (resultItem.isShowDeleteView){
                deleteTripView.setVisibility(View.VISIBLE);
            }else {
                deleteTripView.setVisibility(View.GONE);
            }
            // Captures pos from this bind, so the callbacks report the position the row had when
            // it was last bound.
            View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener!=null){
                        onItemLongClickListener.onItemLongClick(v,pos);
                    }
                    return true;
                }
            };
            // Set on the whole row and on both inner views, replacing the listeners set in
            // initView.
            itemView.setOnLongClickListener(rowLongClickListener);
            contentLayout.setOnLongClickListener(rowLongClickListener);
            imgLayout.setOnLongClickListener(rowLongClickListener);

            deleteTripView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack!=null){
                        // Only the position is passed; this adapter changes neither the list nor
                        // its notifications here.
                        callBack.deletePoint(pos);
                    }
                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemOnClickListener != null){
                        // false marks a tap on the text area; the image tap below passes true.
                        mItemOnClickListener.onItemClick(v,pos,false);
                    }
                }
            });

            imgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemOnClickListener != null){
                        mItemOnClickListener.onItemClick(v,pos,true);
                    }
                }
            });

        }

    }

    /**
     * isImageClick is true only for taps on the picture.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int pos, boolean isImageClick);
    }

    public interface  OnLongClickListener{
        void onItemLongClick(View itemView,int pos);
    }

    /**
     * Until a listener is set, row taps do nothing, because each row callback checks the field for
     * null when the tap happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mItemOnClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener){
        this.onItemLongClickListener = listener;
    }

}
