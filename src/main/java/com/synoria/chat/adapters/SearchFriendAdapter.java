/*
 * Binds a list of user search results to list rows, each showing the user's avatar and nickname
 * with the search keyword highlighted. Callers set the keyword with setHighKey and may cap the row
 * count with setMaxCount. Avatars load through BitmapUtils, with a placeholder picked by
 * DateUtils.isDayNight. Tapping an avatar opens the contact page through ContactLogic, passing the
 * ids of every result and the tapped user's id.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
    /**
     * -1 means no cap; any other value limits getCount, so 8 results with maxCount 5 give 5 rows,
     * and 0 gives none.
     */
    private int maxCount =-1;
    private LayoutInflater mInflater;
    public class ViewHolder{
        //头像
        public CircleImageView avatarImg;
        //用户名
        public TextView userNameTv;
    }
    private List<SearchUserResultBean> datas;
    private Context mContext;
    private BitmapUtils bitmapUtils;
    private int highColor;
    private String highKey;
    public SearchFriendAdapter(Context context, List<SearchUserResultBean> list, TypedArray styledAttributes) {
        // The highlight color is read from the styled attributes at that index, falling back to
        // blue when it is not set.
        highColor = styledAttributes.getColor(181, Color.BLUE);
        datas= list;
        mContext=context;
        mInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(context));
        // The same placeholder serves as both the loading and the failed image, with a separate
        // variant for each branch of isDayNight.
        if(DateUtils.isDayNight()){
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);

        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
    }

    /**
     * Only rows bound after this call use the new keyword.
     */
    public void setHighKey(String highKey) {
        this.highKey = highKey;
    }

    public void setMaxCount(int count){
        maxCount = count;
    }

    @Override
    public int getCount() {
        // The null checks let the adapter report zero rows before a list is supplied.
        if (maxCount == -1)
            return  datas==null?0:datas.size();
        else {
            int size = datas==null?0:datas.size();
            return Math.min(size, maxCount);
        }
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is passed in; otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(com.synoria.trip.R.layout.item_contact_search_result, null);
            holder = new ViewHolder();
            holder.avatarImg=(CircleImageView)convertView.findViewById(com.synoria.trip.R.id.imageview_avart);
            holder.userNameTv=(TextView)convertView.findViewById(com.synoria.trip.R.id.textview_title);
            // Search results show only the title line, so the content line is hidden once when the
            // row is inflated.
            convertView.findViewById(com.synoria.trip.R.id.textview_content).setVisibility(View.GONE);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final SearchUserResultBean bean=datas.get(position);
        if (bean.getNickName()!=null){
            holder.userNameTv.setText(Tools.highLightStr(bean.getNickName(),highKey,highColor));
        }else {
            holder.userNameTv.setText("");
        }
        // The placeholder is set before any load so that a recycled row never keeps the previous
        // user's avatar, including when this user has no URL.
        if(DateUtils.isDayNight()){
            holder.avatarImg.setImageResource(R.drawable.login_nophoto);
        }else{
            holder.avatarImg.setImageResource(R.drawable.login_nophoto_night);
        }
        if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
            bitmapUtils.display(holder.avatarImg,bean.getAvatarUrl());
        }
        holder.avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are gathered from the whole list, including results hidden by maxCount, in
                // list order.
                List<Long> userIdList=new ArrayList<Long>();
                for(int i=0;i<datas.size();++i){
                    userIdList.add(datas.get(i).getUserId());
                }
               ContactLogic.getInstance().jump2ContactInfopage(mContext,userIdList,bean.getUserId(),null);
            }
        });
        return convertView;
    }
}
