/*
 * Shows landmark entries in a RecyclerView as two row kinds, chosen per item by the bean's view
 * ID: title rows that show the bean's picture name, and landmark rows with a name and a picture.
 * Landmark pictures are built on the thread pool of ImageLoadZipUtils and sent as message 2 to
 * mHandler. The handler sets the bitmap only if the image view's tag still holds the same picture
 * name. Tapping a landmark image passes the whole list and the bean's original position to
 * Tools.jump2VirtualCityFromMore.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.bean.HeliVisitBean;
import com.synoria.trip.R;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.RoundedImageView.RoundedImageView;

import java.io.Serializable;
import java.util.List;

public class MoreLandmarkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private int screenDensity;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<HeliVisitBean> heliVisitBeanList;
    private HeliVisitBean currentBean;
    private int cityId;

    public static final  int TITLEVIEW = 0;
    public static final  int LANDMARK = 1;

    private List<HeliVisitBean> selectList;

    public MoreLandmarkListAdapter(Context mContext, List<HeliVisitBean> tagList,int cityId) {

        this.mContext = mContext;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Truncated to an int, so a density of 2.625 becomes 2 and 1.5 becomes 1; this value is
        // what Tools.getLandMarkBitmap receives.
        screenDensity = (int) dm.density;
        this.cityId = cityId;
        // The list is kept by reference, so changes the caller makes to it show up at the next
        // bind.
        this.heliVisitBeanList = tagList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Also stores the bean in currentBean as a side effect.
        currentBean = heliVisitBeanList.get(position);
        return currentBean.getViewID();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TitleViewHolder titleViewHolder;
        RecyclerView.ViewHolder holder;
        // Any view type other than LANDMARK, not only TITLEVIEW, gets the title layout.
        if (i == LANDMARK) {
            View view = mInflater.inflate(R.layout.item_travel_book_list, null);
            holder = new ViewHolder(view);
        } else {
            View viewTitle = mInflater.inflate(R.layout.common_sub_title, null);
            titleViewHolder = new TitleViewHolder(viewTitle);
            holder = titleViewHolder;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Recomputes the type from the same bean, so the cast below matches the holder kind that
        // onCreateViewHolder made for this type.
        if (getItemViewType(i)==LANDMARK) {
            ViewHolder holder  = (ViewHolder)viewHolder;
            holder.fillView(heliVisitBeanList.get(i));
        }else {
            TitleViewHolder holder = (TitleViewHolder) viewHolder;
            holder.fillView(heliVisitBeanList.get(i));
        }
    }
    class TitleViewHolder extends RecyclerView.ViewHolder{

        public TextView mTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(com.common.utils.R.id.top_bar_title);
        }

        public void fillView(HeliVisitBean bean){
            mTextView.setText(bean.getPicName());
        }
    }

    /**
     * Implements Serializable so the holder itself can be put into the Bundle sent to mHandler.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
        private RoundedImageView offLineImageView;
        private RoundedImageView onLineImageView;
        private TextView attractionName;
        private TextView attractionNo;

        public ViewHolder(View itemView) {
            super(itemView);
            offLineImageView = (RoundedImageView) itemView.findViewById(R.id.att_img);
            onLineImageView = (RoundedImageView) itemView.findViewById(R.id.online_att_img);
            attractionName = (TextView) itemView.findViewById(R.id.att_name);
            attractionNo = (TextView) itemView.findViewById(R.id.attr_no);
            // Only the offline image view is used; the online one stays hidden in every row.
            offLineImageView.setVisibility(View.VISIBLE);
            onLineImageView.setVisibility(View.GONE);
        }
        public void fillView(final HeliVisitBean heliVisitBean){

            // A new listener is set on each bind, so a recycled holder opens the position of the
            // bean it currently shows.
            offLineImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.jump2VirtualCityFromMore(mContext, heliVisitBeanList, heliVisitBean.getOriginalPosition(), true);
                }
            });

            if (!TextUtils.isEmpty(heliVisitBean.getLandMarkName())) {
                attractionName.setVisibility(View.VISIBLE);
                attractionName.setText(heliVisitBean.getLandMarkName());
            } else {
                attractionName.setVisibility(View.GONE);
            }
            attractionNo.setVisibility(View.GONE);
            // Shows the loading placeholder first, so a recycled row does not keep the previous
            // bean's picture while the new one loads.
            offLineImageView.setImageDrawable(mContext.getResources().getDrawable(com.common.utils.R.drawable.poiphoto_loading));
            // Must be set before the task is queued, since the task's result is accepted only when
            // its picName equals this tag.
            offLineImageView.setTag(heliVisitBean.getPicName());
            // Load the picture off the UI thread; the handler checks the tag so a recycled holder keeps its own image
            ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, with the truncated integer density from the
                    // constructor.
                    final Bitmap landmarkBitmap = Tools.getLandMarkBitmap(heliVisitBean.getPicName(), cityId, screenDensity);
                    Message msg = new Message();
                    msg.obj = landmarkBitmap;
                    Bundle b = new Bundle();
                    // Code 2 is the only one mHandler acts on; it ignores all other codes.
                    msg.what = 2;
                    b.putString("picName", heliVisitBean.getPicName());
                    b.putSerializable("holderview", ViewHolder.this);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            });

        }
    }


    /**
     * Created with no explicit Looper, so handleMessage runs on the thread that constructs the
     * adapter, normally the UI thread, where views may be changed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    Bitmap landmarkBitmap = (Bitmap) msg.obj;
                    Bundle b = msg.getData();
                    String picName = b.getString("picName");
                    ViewHolder holderVew = (ViewHolder) b.getSerializable("holderview");
                    if (holderVew != null) {
                        String picNametag = (String) holderVew.offLineImageView.getTag();
                        // Example: a holder tagged "a" is rebound and retagged "b"; the late
                        // message for "a" no longer matches, so its bitmap is dropped.
                        if (picName.equals(picNametag))
                            holderVew.offLineImageView.setImageBitmap(landmarkBitmap);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Title rows and landmark rows are counted together because both live in the same list.
     */
    public int getItemCount() {
        return heliVisitBeanList.size();
    }
}
