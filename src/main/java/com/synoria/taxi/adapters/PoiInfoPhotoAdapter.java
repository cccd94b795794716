/*
 * Shows a place's photos in a RecyclerView. Positions run first through the local file paths and
 * then through the online PhotoInfo list. Each cell is a square ImageView built in code and filled
 * by xUtils BitmapUtils with a path or URL. Taps are reported to the listener by position, and
 * setMaxCount caps the count and redraws.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.map.Utils;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of a place's photos: the photos on the device first (file paths), then the
 * online ones. setMaxCount limits how many are shown (0 shows all); a tap reports the position.
 */
public class PoiInfoPhotoAdapter extends RecyclerView.Adapter<PoiInfoPhotoAdapter.PhotoHolder> {
    private Context mContext;
    private List<String> localPhotos;
    private List<PhotoInfo> onlinePhotos;
    /**
     * 0, the default, means no cap.
     */
    private int maxCount;
    private BitmapUtils bitmapUtils;
    private RvOnItemClickListener listener;

    public PoiInfoPhotoAdapter(Context context, List<String> localPhotos, List<PhotoInfo> onlinePhotos) {
        mContext = context;
        this.localPhotos = localPhotos == null ? new ArrayList<String>() : localPhotos;
        this.onlinePhotos = onlinePhotos == null ? new ArrayList<PhotoInfo>() : onlinePhotos;
        // Configured once per adapter with the directory from Tools.getPhotoPath.
        bitmapUtils = Utils.configBitmapUtil(context, null, true, Tools.getPhotoPath(context));
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RvOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int count = localPhotos.size() + onlinePhotos.size();
        // For 3 local and 5 online photos, a cap of 4 gives 4 cells and a cap of 0 gives 8.
        return maxCount > 0 ? Math.min(maxCount, count) : count;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        // 90 dp in pixels, so cells keep their size across screen densities; the right margin of
        // size / 18 comes to 5 dp.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mContext.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.rightMargin = size / 18;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#eeeeee"));
        return new PhotoHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        String uri;
        // Positions below the local count index the local list, and later positions are shifted
        // down by that count: with 3 local photos, position 4 is online photo 1.
        if (position < localPhotos.size()) {
            uri = localPhotos.get(position);
        } else {
            PhotoInfo photo = onlinePhotos.get(position - localPhotos.size());
            // The thumbnail is preferred; the full URL is used only when no thumbnail is given.
            uri = TextUtils.isEmpty(photo.getThumUrl()) ? photo.getUrl() : photo.getThumUrl();
        }
        // Clears the picture a recycled cell may still show, so an empty path leaves a blank grey
        // cell.
        holder.imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(uri)) {
            bitmapUtils.display(holder.imageView, uri);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PhotoHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public interface RvOnItemClickListener {
        void onItemClick(int position);
    }
}
