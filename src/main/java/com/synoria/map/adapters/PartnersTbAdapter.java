/*
 * Shows travel-book entries as rows with a title, a city, a date, a summary and a picture. The
 * user-name and distance views are hidden on every bind. setData swaps the list reference and
 * refreshes the list. getView reuses a row's holder from its tag and refills all of its fields.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.NewTravelBookBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

public class PartnersTbAdapter extends BaseAdapter
{
    private List<NewTravelBookBean> mList;
    private Context context;
    private LayoutInflater mInflater;

    public PartnersTbAdapter(Context context, List<NewTravelBookBean> list)
    {
        mList = list;
        this.context = context;
        mInflater =  LayoutInflater.from(context);
    }

    /**
     * Replaces the held list reference, and a null list shows as empty through getCount.
     */
    public void setData(List<NewTravelBookBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friends_list_item, null);
            holder.imgView = (ImageView)convertView.findViewById(R.id.img);
            holder.titleNameView = (TextView)convertView.findViewById(R.id.title_name);
            holder.userNameView = (TextView)convertView.findViewById(R.id.user_name);
            holder.cityNameView = (TextView)convertView.findViewById(R.id.city_name);
            // The time view's id comes from the hei.permission R class, not from the app's own R
            // class.
            holder.timeView = (TextView)convertView.findViewById(hei.permission.R.id.time);
            holder.contentDescView = (TextView)convertView.findViewById(R.id.content);
            holder.distanceView = (TextView)convertView.findViewById(com.common.utils.R.id.distance);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.fillView(mList.get(position));
        return convertView;
    }

    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public Object getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public class ViewHolder{
        ImageView imgView;
        TextView titleNameView;
        TextView userNameView;
        TextView cityNameView;
        TextView timeView;
        TextView contentDescView;
        TextView distanceView;
        /**
         * Hides the user name and distance on each bind, so every row shows the same fields.
         */
        public void fillView(NewTravelBookBean bean){
            titleNameView.setText(bean.m_strTitle);
            userNameView.setVisibility(View.GONE);

            cityNameView.setText(bean.m_strCity);
            // The timestamp is formatted with the pattern "dd.MM.yyyy" by DateUtils.second2Str.
            timeView.setText(DateUtils.second2Str(bean.m_lDateTime, "dd.MM.yyyy"));
            contentDescView.setText(bean.m_strSummary);
            distanceView.setVisibility(View.GONE);
            // The density is cut to a whole number, so 2.75 becomes 2, before the picture is
            // looked up in its zip.
            int screenDensity = (int)context.getResources().getDisplayMetrics().density;
            Bitmap bitmap = Tools.getZipPicByZipPath(bean.m_nPicId, bean.m_sZipFullPath, screenDensity);
            // Without a bitmap, the image is cleared.
            if(bitmap != null){
                imgView.setImageBitmap(bitmap);
            }else{
                imgView.setImageDrawable(null);
            }
        }
    }
}
