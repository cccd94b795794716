/*
 * Shows a driver's profile card above a list of driver evaluations, for the order passed in the
 * launching Intent under "orderBean". onCreate builds an empty vertical header container, reads
 * the order, and then runs initView, which sets the title and an adapter over an empty list and
 * lets showDriverInfo fill the header. The card is filled twice: first from the locally stored
 * user record for the order's to-user id, then again when UserLogic delivers the driver's info,
 * which is also written back to UserOperDb. The call and SMS buttons use the mobile number with
 * country code from whichever record was applied last.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.db.UserOperDb;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.DriverEvaListAdapter;
import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.taxi.logic.UserLogic;
import com.synoria.trip.R;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 司机评价列表
 */
public class DriverEvaListActivity extends BaseActivity{

    private Context mContext;
    /**
     * Created in onCreate before any layout is set; showDriverInfo adds the inflated driver card
     * into it, and initView attaches it to the list as a header.
     */
    private LinearLayout headView;
    private ListView evaListView;
    private OrderBean orderBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        headView = new LinearLayout(mContext);
        headView.setOrientation(LinearLayout.VERTICAL);
        setContentView(R.layout.avtivity_driver_evaluate_layout);
        // getIntentData must run before initView, because initView passes orderBean to
        // showDriverInfo; with no "orderBean" extra the field is null and the header stays empty.
        getIntentData();
        initView();
    }

    public  void getIntentData(){
        Intent intent = getIntent();
        orderBean = (OrderBean) intent.getSerializableExtra("orderBean");
    }

    private void initView(){
       TextView title =  (TextView) findViewById(com.common.utils.R.id.top_bar_title);
       title.setText(getString(com.common.utils.R.string.sDriver));

       evaListView = (ListView) findViewById(R.id.evaListView);
       List<DriverEvaBean> list = new LinkedList<>();
        DriverEvaListAdapter adapter = new DriverEvaListAdapter(mContext,list);
       evaListView.setAdapter(adapter);
       showDriverInfo(orderBean);
       // The header is added with null data and isSelectable false, so tapping it is not treated
       // as a selectable list item.
       evaListView.addHeaderView(headView,null,false);
       if (list.size()==0){
           findViewById(R.id.no_eva_view).setVisibility(View.VISIBLE);
       }
    }

    private void showDriverInfo(final OrderBean orderBean){
        //初始化头部司机信息布局
        if(orderBean != null){
            View view = LayoutInflater.from(mContext).inflate(R.layout.driver_info_layout,null);
            final TextView dirverName = (TextView)view.findViewById(R.id.name_tv);
            final TextView userScore = (TextView)view.findViewById(R.id.score_tv);
            final TextView liscenseNo = (TextView)view.findViewById(R.id.license_plate_tv);
            final TextView trades = (TextView)view.findViewById(R.id.carry_passenger_count_tv);
            final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.show_star);
            final CircleImageView userPhoto = (CircleImageView) view.findViewById(R.id.user_photo);
            final View telView = view.findViewById(R.id.rl_call);
            final View msgView = view.findViewById(R.id.rl_send_msg);
            view.findViewById(R.id.next_image).setVisibility(View.GONE);
            // Stars run from 0 to 5 in steps of a tenth, matching the one-decimal score printed
            // beside them.
            ratingBar.setMax(5);
            ratingBar.setStepSize(0.1f);
            // 先从本地数据库查询司机信息
            final UserInfoBean driverInfoBean = UserOperDb.getInstance().getUserInfo(orderBean.getToUserId());

            // With no local record, the views keep their layout defaults until the callback below
            // fills them.
            if (driverInfoBean!=null){
                dirverName.setText(driverInfoBean.getNickName());
                int totalTrades = driverInfoBean.getTrades();
                // A count above 1 uses the plural sTrades format, while 0 and 1 use sTrade; for
                // example 1 gives sTrade and 2 gives sTrades.
                trades.setText(totalTrades>1? Tools.formateString(com.common.utils.R.string.sTrades,totalTrades)
                        :Tools.formateString(com.common.utils.R.string.sTrade,totalTrades));
                liscenseNo.setText(driverInfoBean.getPlateNum());
                float rank = driverInfoBean.getRank();
                // The rank is rounded half-up to one decimal through BigDecimal: a rank of 4.25
                // becomes 4.3 and 4.75 becomes 4.8, and that value is both printed and shown as
                // stars.
                BigDecimal b1 = new BigDecimal(rank) ;
                float rate = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                userScore.setText(rate + "" );
                ratingBar.setRating(rate);
                String path = driverInfoBean.getNativeImageUrl();
                // The avatar is decoded from a locally stored file path; a null or empty path
                // leaves the layout's default image.
                if (!TextUtils.isEmpty(path)){
                    userPhoto.setImageBitmap(BitmapFactory.decodeFile(path));
                }
                // These click handlers capture the local record; the callback below replaces them
                // with handlers bound to the fetched record.
                telView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.callPhoneNumber(mContext,driverInfoBean.getMobileWithCountryCode());
                    }
                });

                msgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhoneUtils.sendSMS(mContext,driverInfoBean.getMobileWithCountryCode());
                    }
                });
            }
            // Asks UserLogic for the driver's info using the order's from and to user ids; the
            // result is cast to UserInfoBean, and a null result changes nothing.
            UserLogic.getDriverInfo(orderBean.getFromUserId(), orderBean.getToUserId(), new UserInfoListener() {
                @Override
                public void getUserInfo(Object object) {
                    final UserInfoBean driverInfoBean =  (UserInfoBean)object;
                    if (driverInfoBean != null){
                        dirverName.setText(driverInfoBean.getNickName());
                        float rank = driverInfoBean.getRank();
                        BigDecimal b1 = new BigDecimal(rank) ;
                        float rate = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        userScore.setText(rate + "" );
                        ratingBar.setRating(rate);
                        int totalTrades = driverInfoBean.getTrades();
                        trades.setText(totalTrades>1? Tools.formateString(com.common.utils.R.string.sTrades,totalTrades)
                                :Tools.formateString(com.common.utils.R.string.sTrade,totalTrades));
                        liscenseNo.setText(driverInfoBean.getPlateNum());

                        ratingBar.setRating(driverInfoBean.getRank());
                        ratingBar.setStepSize(0.1f);
                        ratingBar.setIsIndicator(true);
                        // The avatar is downloaded into userPhoto only when the fetched record
                        // names an image.
                        if(driverInfoBean.getImage()!=null)
                            UserLogic.downloadAvatar(mContext, driverInfoBean.getImage(), driverInfoBean, userPhoto);

                        telView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtils.callPhoneNumber(mContext,driverInfoBean.getMobileWithCountryCode());
                            }
                        });

                        msgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtils.sendSMS(mContext,driverInfoBean.getMobileWithCountryCode());
                            }
                        });

                        // Stores the fetched record under the order's to-user id, so the local
                        // lookup above can show it at once on a later visit.
                        UserOperDb.getInstance().updateUser(driverInfoBean,orderBean.getToUserId());
                    }
                }
            });

            // The card joins headView in this method, and the callback updates views held through
            // final references, so later updates still land in the header.
            headView.addView(view);
        }
    }

}
