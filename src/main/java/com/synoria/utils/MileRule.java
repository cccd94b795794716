/*
 * Credits miles to a user. The new value is combined with miles still pending in SettingUtil,
 * applied to the cached user bean and uploaded, and the upload result decides whether the pending
 * amount is cleared. Nothing happens for a non-positive user id or for a user missing from
 * UserOperDb.
 */
package com.synoria.utils;

import android.content.Context;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.UserInfoBean;
import com.lidroid.xutils.exception.HttpException;

public class MileRule {
    public static void addMiles(final int milesValue, final int milesType, final Context context, final long userId){
        if(userId <= 0)
            return;
        final UserInfoBean bean = UserOperDb.getInstance().getUserInfo(userId);
        if(bean == null)
            return;
        int nOldTotalMiles = bean.getMiles();
        int nUnSendMiles = SettingUtil.getInstance().getMiles();
        // E.g. a total of 100, 5 pending and milesValue 10 give nAdd 15 and a new total of 115.
        final int nAdd = milesValue + nUnSendMiles;
        final int nNewTotalMiles = nOldTotalMiles + nAdd;
        // The bean changes in memory now, but it is written to the database only after a
        // successful upload.
        bean.setMiles(nNewTotalMiles);
        HttpServicesImp.getInstance().upLoadMiles(userId, nAdd, (short)milesType, new HttpServicesImp.HttpRequestCallBack() {

            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if(isSuccess){
                    UserOperDb.getInstance().updateUserMiles(bean, userId);
                    SettingUtil.getInstance().setMiles(0);
                    if(milesType > 1)
                        Toast.makeText(context, context.getString(R.string.sGetMileTip)+nAdd, Toast.LENGTH_SHORT).show();
                }else{
                    // A rejected or failed upload records milesValue as the pending amount, which
                    // the next call adds in.
                    SettingUtil.getInstance().setMiles(milesValue);
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                SettingUtil.getInstance().setMiles(milesValue);
            }
        });
    }
}
